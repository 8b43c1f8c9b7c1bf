/*
 * Tracks the detection frame with the highest smooth quality seen so far and, on request, encodes
 * it into two byte arrays, dataFull and dataCrop. It also holds one face byte array that later
 * non-null writes don't replace. onDestory resets all of this so tracking can start over.
 */
package com.lorvalix.live.util;

import android.graphics.Rect;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.bean.FaceInfo;

public class FaceQualityUtil {
    public byte[] dataFull;
    public byte[] dataCrop;
    public DetectionFrame mDetectionFrame;

    private float quality = 0;

    /**
     * 保留人脸质量最好的帧
     */
    public void faceQuality(DetectionFrame frame) {
        if(null == frame){
            return;
        }
        FaceInfo frameInfo = frame.getFaceInfo();
        if(null == frameInfo){
            return;
        }
        // Because of <=, a later frame of equal quality replaces the kept one; since quality
        // starts at 0, the first frame with non-negative quality is always kept.
        if(quality <= frameInfo.smoothQuality){
            quality = frameInfo.smoothQuality ;
            mDetectionFrame = frame;
        }
    }

    /**
     * Does nothing until faceQuality has kept a frame; the two calls differ only in the boolean
     * after the Rect.
     */
    public void getBestImage(int orientation) {
        if(null == mDetectionFrame){
            return;
        }

        Rect rect = new Rect();
        dataFull = mDetectionFrame.getImageData(rect, false, 75, orientation, false, false,
                0);
        Rect rect2 = new Rect();
        dataCrop = mDetectionFrame.getImageData(rect2, true, 75, orientation, false, false,
                0);
    }

    public void onDestory() {
        dataFull = null;
        dataCrop = null;
        quality = 0;
        mDetectionFrame = null;
        qualityFaceData = null;
    }

    private byte[] qualityFaceData;

    /**
     * 存储一张人脸数据，已有数据时不覆盖（传入null可清空）
     */
    public void setQualityFaceData(byte[] localData) {
        if(null == qualityFaceData || null == localData) {
            qualityFaceData = localData;
        }
    }

    /**
     * 获取存储的人脸数据
     */
    public byte[] getQualityFaceData() {
        return qualityFaceData;
    }
}
