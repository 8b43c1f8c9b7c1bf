package com.calvivik.view.util;

import android.content.Context;

import com.calvivik.view.EMobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileObjCache {
	/**
     * 判断缓存是否存在
     * 
     * @param cachefile
     * @return
     */
    private static boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        // getFileStreamPath resolves the name in the same private directory that openFileOutput
        // and openFileInput use.
        File data = EMobileApplication.mApplication.getFileStreamPath(cachefile);
        if (data.exists()){
            exist = true;
        }
        return exist;
    }
    
	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 */
	public static boolean saveObject(Serializable ser, String file) {
            boolean isSuccess = false;
    		FileOutputStream fos = null;
    		ObjectOutputStream oos = null;
    		try {
    			fos = EMobileApplication.mApplication.openFileOutput(file, Context.MODE_PRIVATE);
    			oos = new ObjectOutputStream(fos);
    			oos.writeObject(ser);
    			oos.flush();
    			// Set only after writeObject and flush both complete, so any exception leaves the
    			// result false.
    			isSuccess = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			// Close errors are ignored. This includes the null stream left when opening or
    			// wrapping failed, whose NullPointerException is caught here.
    			try {
    				oos.close();
    			} catch (Exception e) {
    			}
    			try {
    				fos.close();
    			} catch (Exception e) {
    			}
    		}
    		return isSuccess;
	}
    
    /**
     * 读取对象 
     * 
     * @param file
     * @return
     */
    public static Serializable readObject(String file ) {
            if (!isExistDataCache(file)) {
                return null;
            }
    		
    		FileInputStream fis = null;
    		ObjectInputStream ois = null;
    		try {  
    			fis = EMobileApplication.mApplication.openFileInput(file);
    			ois = new ObjectInputStream(fis);
    			return (Serializable) ois.readObject();
    		} catch (FileNotFoundException e) {
    		} catch (Exception e) {
    			e.printStackTrace();
    			// 反序列化失败 - 删除缓存文件
    			if (e instanceof InvalidClassException) {
    				File data = EMobileApplication.mApplication.getFileStreamPath(file);
    				data.delete();
    			}
    		} finally {
    			try {
    				ois.close();
    			} catch (Exception e) {
    			}
    			try {
    				fis.close();
    			} catch (Exception e) {
    			}
    		}
    		return null;
    }
}
