/*
 * Lazy singleton that remembers certain blog screens in a list so closeActivity can finish them
 * all at once.
 */
package com.calvivik.view.blog;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 记录博客模块打开的Activity，以便一并关闭
 */
public class BlogActivityUtil {
    private static BlogActivityUtil instance;
    private static LinkedList<Activity> activitys;

    public static BlogActivityUtil getInstance(){
        if(instance == null){
            instance = new BlogActivityUtil();
            activitys = new LinkedList<Activity>();
        }

        return instance;
    }
    private BlogActivityUtil(){}


    public void addActivity(Activity activity){
        // Only these five activity types are recorded; any other activity passed in is ignored.
        if(activity instanceof BlogMyAttentionActivty ||
                activity instanceof BlogAttentionMeActivity ||
                activity instanceof OthersBlogActivity ||
                activity instanceof SelectPictureActivity ||
                activity instanceof SelectPictureBucketActivity){
        activitys.add(activity);
        }
    }

    public void closeActivity(){
        // poll removes each entry as it goes, so the list is empty afterwards; activities already
        // finishing are simply dropped.
        while (activitys.size() != 0){
            Activity temp = activitys.poll();
            if(!temp.isFinishing()){
                temp.finish();
            }
        }
    }

}
