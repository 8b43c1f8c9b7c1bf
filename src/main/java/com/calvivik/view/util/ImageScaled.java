/*
 * Enlarges a bitmap for display: it shows the original, scales it up, re-encodes the result as
 * JPEG under a size target and shows the decoded copy.
 */
package com.calvivik.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageScaled {

    private static String TAG = "ImageScaled";

    /**
     * 内存图片放大
     * @param imgView
     * @param obj
     */
    public static void ShowScaledGid(ImageView imgView , Object obj){
        // A null object leaves the ImageView untouched; a non-Bitmap object fails at the cast
        // below.
        if(obj == null){
            return;
        }
        Bitmap mBitmap=(Bitmap)obj;
        imgView.setImageBitmap(mBitmap);
        Matrix mMatrix=new Matrix(); //创建一个图片新矩阵对象
        float mWidth=8.0f; //设置新图片的x轴边长
        float mHigh=9.0f; //设置新图片的y轴边长
        // Width is scaled by 8 and height by 9, so a 40x40 image becomes 320x360.
        mMatrix.postScale(mWidth, mHigh); //设置新图片的x轴和y轴的比例
        Bitmap mScaledGroup=Bitmap.createBitmap(mBitmap,0,0,mBitmap.getWidth(), mBitmap.getHeight(),mMatrix,true); //创建了放大后的bmp
        // The view gets the bitmap decoded from the JPEG bytes, not mScaledGroup, which is why the
        // scaled bitmap can be recycled right after.
        imgView.setImageBitmap(CompressImage(mScaledGroup)); //将放大后的bitmap放到ImageView中显示
        if(mScaledGroup!=null && !mScaledGroup.isRecycled()){ //检测放大后的bmp是否还在
            mScaledGroup.recycle(); //释放bmp
        }

        System.gc();
    }


    /**
     * 压缩图片，尽量使其小于5kb
     * @param image
     * @return
     */
    private static Bitmap CompressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        Log.i(TAG, "[compressImage]image size==" + baos.toByteArray().length / 1024 );
        // Quality starts at 100 and the loop exits once quality drops below 90, so at most two
        // passes run: one at 100 and one at 90. The size check uses integer kilobytes, so anything
        // under 6144 bytes counts as 5 KB and passes. The logged quality is 10 below the last
        // value used.
        while (baos.toByteArray().length / 1024 > 5 && quality >= 90) {  //循环判断如果压缩后图片是否大于5kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里按quality%压缩，把压缩后的数据存放到baos中
            quality -= 10;//每次都减少10
        }
        Log.i(TAG, "[compressImage]compress quality==" + quality +"...image size==" + baos.toByteArray().length/1024 );
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // decodeStream returns null if the bytes cannot be decoded, and that null is what the view
        // then shows.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
