/*
 * Holds process-wide static settings for hardware initialisation: an Android Context, a hardware
 * type string and a hardware password. Each value is read and written through a matching pair of
 * static getter and setter.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.Context;

/**
 * @desc 这个类是用来设置  硬件初始化的时候用途
 */
public class PKIConstant {
	/**
	 * Starts as null, so getAndroidContext returns null until setAndroidContext has been called.
	 */
	private static Context Jcontext = null;
	
    private static String JHardType = "";
	private static String JHardPassword = "";
	
    public static Context getAndroidContext() {
    	return Jcontext;
    }

    public static void setAndroidContext(Context context) {
        PKIConstant.Jcontext = context;
    }
    
    
    
    public static String getJHardType() {
    	return JHardType;
    }

    public static void setJHardType(String JHardType) {
    	PKIConstant.JHardType = JHardType;
    }
    
    
    
    public static String getJHardPassword() {
    	return JHardPassword;
    }

    public static void setJHardPassword(String JHardPassword) {
    	PKIConstant.JHardPassword = JHardPassword;
    }
}
