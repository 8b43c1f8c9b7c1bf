/*
 * Process-wide in-memory cache of per-user field maps, keyed by user id and kept in insertion
 * order. doData adds, replaces or removes one entry, getDatas exposes the live map, and clear
 * empties it.
 */
package com.calvivik.view.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class HrmNetDateUtil
{
    
    /**
     * 缓存人力资源信息
     */
    private Map<String, Map<String, String>> datas = new LinkedHashMap<String, Map<String,String>>();

    private HrmNetDateUtil(){}
    
    private static HrmNetDateUtil instance;

    public static HrmNetDateUtil getInstance()
    {
        if(instance == null)
        {
            instance = new HrmNetDateUtil();
        }
        return instance;
    }
    /**
     * 人力资源信息操作
     * @param isAdd
     * @param userId
     * @param data
     */
    public synchronized void doData(boolean isAdd, String userId, Map<String, String> data)
    {
    	// The old entry is removed first, so re-adding a user moves it to the end of the order.
    	// isAdd false or null data only removes, and empty user ids are ignored.
    	try
    	{
    		if(StringUtil.isNotEmpty(userId))
        	{
        		datas.remove(userId);
        		if(isAdd && data != null)
        		{
        			datas.put(userId, data);
        		}
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void clear()
    {
    	try
    	{
    	    datas.clear();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Returns the live map itself, so callers see later changes and their own edits change the
     * cache.
     */
    public Map<String, Map<String, String>> getDatas()
    {
    	if(datas == null)
    	{
    		datas = new LinkedHashMap<String, Map<String,String>>();
    	}
        return datas;
    }
    
}
