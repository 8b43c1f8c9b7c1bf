/*
 * Process-wide holder of selected group ids, shared through one lazily created instance that
 * callers add to and remove from.
 */
package com.calvivik.view.util;

import java.util.HashMap;
import java.util.Map;

/**
 *  记录已选中的分组id
 */
public class HrmSelectedUtil {
	private static HrmSelectedUtil hrmselectedutil = null;
	private Map<String,String> groupList = new HashMap<String,String>();
	private HrmSelectedUtil(){}

    public static HrmSelectedUtil getInstance(){
        if(hrmselectedutil == null){
        	hrmselectedutil = new HrmSelectedUtil();
        }
        return  hrmselectedutil;
    }
    
    public void addGroupId(String mId){
    	// The id is both key and value, so adding the same id twice keeps a single entry.
    	groupList.put(mId, mId);
    }
    
    public void removeGroupId(String mId){
    	groupList.remove(mId);
    }

	/**
	 * Returns the live map, so changes made through it affect every other user of the singleton.
	 */
	public Map<String,String> getGroupList(){
		return groupList;
	}
}
