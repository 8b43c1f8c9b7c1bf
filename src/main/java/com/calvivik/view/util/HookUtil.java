/*
 * Checks whether the running process shows signs of the Xposed or Substrate hooking frameworks. It
 * uses three independent tests: known installed packages, libraries mapped into this process, and
 * frames on the current call stack. isHook runs all three and reports true if any one matches.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HookUtil {
    
    public static boolean isHook(Context context){
        
        // All three checks run before the results are combined, so each one's cost is paid even
        // when an earlier one has already matched.
        boolean b1 = findHookAppName(context);
        boolean b2 = findHookAppFile();
        boolean b3 = findHookStack();
        
        return (b1 || b2 || b3);
    }
    
    private static boolean findHookAppName(Context c) {
        boolean ret = false;

        PackageManager pm = c.getPackageManager();

        // Compares every installed package name with three known names; the first exact match
        // returns true.
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : appList)
        {
            String packageName = ai.packageName;
            if (packageName.equals("de.robv.android.xposed.installer"))
            {
                return true;
            }
            if (packageName.equals("com.saurik.substrate"))
            {
                return true;
            }
            if(packageName.equals("info.papdt.swipeback")) {
            	return true;
            }
        }

        return ret;
    }
    
    private static boolean findHookAppFile() {
        boolean ret = false;
        try{
            Set<String> libraries = new HashSet<>();
            // /proc/<pid>/maps lists this process's memory mappings, one per line, with the mapped
            // file path as the last field.
            String mapsFilename = "/proc/" + android.os.Process.myPid() + "/maps";

            BufferedReader reader = new BufferedReader(new FileReader(mapsFilename));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only mappings ending in .so or .jar are kept. The text after the last space is
                // the path, and the set removes repeats.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            reader.close();
            // A path containing either marker counts as hooked.
            for (String library : libraries) {
                if(library.contains("com.saurik.substrate")){
                    return true;
                }
                if (library.contains("XposedBridge.jar")) {
                    return true;
                }
            }
        }catch(Exception e){
            // An unreadable maps file, or any other error, is treated as no hook found.
            return false;
        }
        return ret;
    }
    
    //模拟个异常，然后捕捉回溯信息
    private static boolean findHookStack() {
        boolean ret = false;
        try
        {
            // Throwing and catching here captures the current call path as a stack trace.
            throw new Exception("findhook");//这个地方回溯信息存在Xposed的调用信息
        }
        catch (Exception e)
        {
            // A second ZygoteInit frame, or one of the listed Substrate or Xposed frames, returns
            // true.
            int zygoteInitCallCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace())
            {
                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit"))
                {
                    zygoteInitCallCount++;
                    if (zygoteInitCallCount == 2)
                    {
                        return true;
                    }
                }
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") && stackTraceElement.getMethodName().equals("invoked"))
                {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("main"))
                {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("handleHookedMethod"))
                {
                    return true;
                }
            }
        }
        return ret;
    }

}
