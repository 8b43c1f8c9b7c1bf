/*
 * Holds the state of a handwritten-signature screen in one shared instance: per-page stroke lists,
 * per-page finished bitmaps, a pen colour that defaults to red, and a flag telling whether the
 * user has written. isEmpty consults the stroke map when the flag is set and the bitmap map
 * otherwise. It and the clearing methods examine only page keys 0, 1 and 2. removeAll recycles
 * bitmaps, clears strokes and resets the flag.
 */
package com.calvivik.view.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvivik.view.widget.GriffitiView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多中的 手写签名 单页面图片点笔痕管理
 */

public class HandSighManager {
    private int lines;
    private int color = Color.rgb(255, 0, 0);

    /**
     * 完成后生成的图片 key模式
     */
    public Map<Integer, List<Bitmap>> mangPageDatas = new LinkedHashMap<>();
    /**
     * 分笔签中的记录
     */
    public Map<Integer, List<GriffitiView.DrawPath>> GriffitiDatas = new LinkedHashMap<>();
    public static HandSighManager instance;
    /**
     * 我是否书写过
     */
    private boolean iswritingflag = false;

    private HandSighManager() {
    }

    public static HandSighManager getInstance() {
        if (instance == null) {
            instance = new HandSighManager();
        }
        return instance;
    }

    public boolean isIswritingflag() {
        return iswritingflag;
    }

    public void setIswritingflag(boolean iswritingflag) {
        this.iswritingflag = iswritingflag;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Map<Integer, List<GriffitiView.DrawPath>> getGriffitiDatas() {
        return GriffitiDatas;
    }

    /**
     * A null map is ignored, so these setters never set the field to null.
     */
    public void setGriffitiDatas(Map<Integer, List<GriffitiView.DrawPath>> griffitiDatas) {
        if (griffitiDatas != null)
            GriffitiDatas = griffitiDatas;
    }

    public Map<Integer, List<Bitmap>> getMangPageDatas() {
        return mangPageDatas;
    }

    public void setMangPageDatas(Map<Integer, List<Bitmap>> mangPageDatas) {
        if (mangPageDatas != null)
            this.mangPageDatas = mangPageDatas;
    }

    /**
     * 是不是空的
     */
    public boolean isEmpty() {
        // Starts true and turns false at the first of pages 0 to 2 that holds data. For example,
        // with the flag set and strokes only under key 3, the result stays true.
        boolean isTre = true;
        if (iswritingflag) {
            if (GriffitiDatas == null || GriffitiDatas.isEmpty()) {
                //为空
                isTre = true;
            } else {
                for (int i = 0; i < 3; i++) {
                    if (GriffitiDatas.get(i) == null || GriffitiDatas.get(i).isEmpty()) {
                        // 空的
                    } else {
                        isTre = false;
                        break;
                    }
                }
            }
        } else {
            if (mangPageDatas == null || mangPageDatas.isEmpty()) {
            } else {
                for (int i = 0; i < 3; i++) {
                    if (mangPageDatas.get(i) == null || mangPageDatas.get(i).isEmpty()) {
                        //空的
                    } else {
                        isTre = false;
                        break;
                    }
                }
            }
        }
        return isTre;
    }

    /**
     * 回收所有页面的图片
     */
    public void removeAllMoreBitmap() {

        // Bitmaps are recycled but left in their lists. The map keeps its entries, so isEmpty,
        // when the flag is false, can still report pages with content.
        if (mangPageDatas != null && !mangPageDatas.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                List<Bitmap> page = mangPageDatas.get(i);
                for (int j = 0; j < (page != null ? page.size() : 0); j++) {
                    Bitmap bmap = page.get(j);
                    if (bmap != null)
                        bmap.recycle();
                }
            }
        }
    }

    /**
     * 清除所有的笔画
     */
    public void removAllSingleHistory() {
        if (GriffitiDatas != null && !GriffitiDatas.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                List<GriffitiView.DrawPath> paths = GriffitiDatas.get(i);
                if (paths != null && !paths.isEmpty()) {
                    for (GriffitiView.DrawPath dp : paths) {
                    }
                    // Each page list is emptied in place. The map keys remain, and isEmpty treats
                    // them the same as absent pages.
                    paths.clear();
                }
            }
        }
    }

    /**
     * 释放所有图片和笔画
     */
    public void removeAll() {
        removeAllMoreBitmap();
        removAllSingleHistory();
        // Resetting the flag makes the next isEmpty look at the bitmap map.
        iswritingflag = false;
    }
}
