/*
 * Holds the viewing scope of the current user in one shared instance. Callers first store the
 * workflow context with setDecentralizeData and setGroupChatFlag. getDecentralizeData then posts
 * that context to the server and fills the visible-person and department lists, which
 * shouldShowPerson and shouldShowSub read. This state lasts until clearDecentralizeData or clear
 * resets it. The request reads the fields as they stand when it is called, so the context must be
 * set beforehand.
 */
package com.calvivik.view.util;

import com.valberen.view.fragment.AddressFragment;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
import com.calvivik.view.sqlite.SQLTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限组件
 *
 */
public class DecentralizeUtil
{
    private static DecentralizeUtil instance;
    
    private DecentralizeUtil()
    {
    	
    }
    
    /**
     * Creates the shared instance on first use; every caller then works on the same fields.
     */
    public static DecentralizeUtil getInstance()
    {
    	if(instance == null)
    	{
    		instance = new DecentralizeUtil();
    	}
    	return instance;
    }
    
    /**
     * Sent as the userid request field. When it is empty at setDecentralizeData time, it is taken
     * from Constants.contactItem.
     */
    private String userid;
    
    public void setUserid(String userid)
    {
    	this.userid = userid;
    }
    
    /**
     * Set true by any failed fetch and reset only in clearDecentralizeData, so a later successful
     * fetch leaves it true.
     */
    public boolean isException = false;
    
    public String cmd;
    
    public String wfid;						//流程ID
    public String currentnodeid;			//当前节点ID
    
    public String forwardflag;				//类型
    public String bdf_fieldid;
    public String bdf_viewtype;
    /**
     * Filled from the server's showAll flag; while it is true, every person and department is
     * visible.
     */
    public boolean showall;
    public String groupChatFlag;
    
    /**
     * 被查看人
     */
    private List<String> list;
    
    /**
     * Extra query parameters keyed by name; only the first value of each list is sent.
     */
    private Map<String,List<String>> custom = new HashMap<String, List<String>>();
    
    /**
     * Stores the request context. custom replaces the map reference rather than copying the map,
     * so clearing it later empties the caller's map.
     */
    public void setDecentralizeData(String wfid, String currentNodeID, String forwardflag, String bdf_fieldid, String bdf_viewtype,String cmd,Map<String,List<String>> custom)
    {
        if(StringUtil.isEmpty(userid))
        {
        	// A failure reading the contact id is printed and leaves userid unchanged.
        	try {
            	userid = Constants.contactItem.id;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        this.wfid = wfid;
        this.currentnodeid = currentNodeID;
        this.forwardflag = forwardflag;
        this.bdf_fieldid = bdf_fieldid;
        this.bdf_viewtype = bdf_viewtype;
        this.cmd = cmd;
        this.custom = custom;
    }
    
    public void setGroupChatFlag(String groupChatFlag){
    	
    	this.groupChatFlag = groupChatFlag;
    }
    
    public String getDecentralizeData()
    {
        String errorInfo = null;
        try
        {
        	// An empty cmd falls back to the default command name.
        	if(StringUtil.isEmpty(cmd))
        	{
        		cmd = "getHrmAppDetachIds";
        	}
        	// Builds the plugin URL from the stored server address after dropping its /client.do
        	// suffix.
        	String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/hrm/hrmBrowserInterface.jsp?cmd="+cmd;
        	

        	try {
				// Each custom entry with a non-empty list is appended as key=firstValue without
				// URL encoding. A failure here is printed and the request still goes out.
				if(custom != null && !custom.isEmpty()){
					for(Map.Entry<String, List<String>> entry : custom.entrySet()){
						
						List<String> list = entry.getValue();
						if(list != null && !list.isEmpty()){
							
							url +="&"+entry.getKey()+"="+list.get(0);
						}
					}
				}
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}

        	// Seven form fields are sent. Only userid is replaced by an empty string when null;
        	// the others are sent as stored.
        	BasicNameValuePair[] nvps = new BasicNameValuePair[7];
	        nvps[0] = new BasicNameValuePair("userid", userid != null ? userid : "");
	        nvps[1] = new BasicNameValuePair("wfid",wfid);
	        nvps[2] = new BasicNameValuePair("currentnodeid", currentnodeid);
	        nvps[3] = new BasicNameValuePair("forwardflag", forwardflag);
	        nvps[4] = new BasicNameValuePair("bdf_fieldid", bdf_fieldid);
	        nvps[5] = new BasicNameValuePair("bdf_viewtype", bdf_viewtype);
	        nvps[6] = new BasicNameValuePair("groupChatFlag",groupChatFlag);
	        
            JSONObject json = EMobileApplication.mClient.postAndGetJson(url, nvps);
            // A null response means the request failed, so the localized permission error is
            // returned instead of null.
            if (json == null)
            {
            	isException = true;
                return EMobileApplication.mApplication.getString(R.string.request_perssion_err);
            }
            String code = ActivityUtil.getDataFromJson(json, "status");
            // Status -1 is a server-reported error; its message is returned with the code appended
            // in parentheses.
            if ("-1".equals(code))
            {
            	isException = true;
                return ActivityUtil.getDataFromJson(json, "message") + "(" + code + ")";
            }
            // getJSONArray throws when userAppInfo is absent, which lands in the catch below. Only
            // the first element is read. When the array is empty, the previous list and
            // departMentIds are kept.
            JSONArray dec = json.getJSONArray("userAppInfo");
            if(dec != null && dec.length() > 0)
            {
            	JSONObject decJson = dec.getJSONObject(0);
            	showall = "true".equals(ActivityUtil.getDataFromJson(decJson, "showAll"));
            	if(list == null)
            	{
            		list = new ArrayList<String>();
            	}
            	// Both collections are emptied before refilling, so a new fetch never mixes with
            	// earlier results.
            	list.clear();
            	
            	if(departMentIds == null)
            	{
            		departMentIds = new CopyOnWriteArrayList<String>();
            	}
            	departMentIds.clear();
            	if(!showall)
            	{
            		String resourceids = ActivityUtil.getDataFromJson(decJson, "resourceids");
            		// Each comma-separated resource id becomes a visible person, and that person's
            		// department is looked up in the local SQLite store. People without a stored
            		// department add nothing, and a department shared by several people is added
            		// once per person.
            		String [] ids = resourceids.split(",");
            		if(ids != null && ids.length > 0)
            		{
            			for(String s : ids)
            			{
            				list.add(s);
            				String departMentId = SQLTransaction.getInstance().querDepartMentIdByPersonId(s);
            				if(StringUtil.isNotEmpty(departMentId))
            				{
            					departMentIds.add(departMentId);
            				}
            			}
            		}
            	}
            	
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isException = true;
            errorInfo = EMobileApplication.mApplication.getString(R.string.request_perssion_err);
        }
        // null signals success; any non-null value is a message meant for the user.
        return errorInfo;
    }
    
    /**
     * Departments of the visible people. Because this is a copy-on-write list, contains reads a
     * snapshot while the list is being refilled.
     */
    private List<String> departMentIds = new CopyOnWriteArrayList<String>();
    
    /**
     * 判断是否可显示此下级机构
     * @param departMentId
     * @return
     */
    public boolean shouldShowSub(String departMentId)
    {
    	// Filtering is bypassed only when a config exists and has decentralisation turned off; a
    	// null config keeps filtering on.
    	if(Constants.config != null && !Constants.config.isUseDecentralize)
    	{
    		return true;
    	}
    	if(showall)
    	{
    		return true;
    	}
    	try
    	{
    		// Until a fetch fills this list it is empty, so only showall or the config check can
    		// allow a department.
    		if(departMentIds.contains(departMentId))
    		{
    			return true;
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * 判断该人是否可以显示
     * @param personId
     * @return
     */
    public boolean shouldShowPerson(String personId)
    {
        if(Constants.config != null && !Constants.config.isUseDecentralize)
        {
            return true;
        }
        if(showall)
        {
            return true;
        }
        try
        {
            // list is null before the first successful fetch and after clearDecentralizeData. The
            // resulting NullPointerException is caught and the person is hidden.
            if(list.contains(personId))
            {
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 清空数据
     */
    public void clearDecentralizeData()
    {
    	// Context strings are reset to empty rather than null, so the next request sends empty
    	// values unless setDecentralizeData runs again.
    	wfid = "";
        currentnodeid = "";
        forwardflag = "";
        bdf_fieldid = "";
        bdf_viewtype = "";
        cmd = "";
        groupChatFlag = "";
        
        isException = false;
        showall = false;
        if(list != null)
        {
        	list.clear();
        }
        // With list nulled, shouldShowPerson hides everyone until the next fetch, unless showall
        // or the config allows them.
        list = null;
        // Also empties the shared user and organization caches held by other classes, and drops
        // the organization cache reference entirely.
        if(AddressFragment.allUserList != null){
           AddressFragment.allUserList.clear();
        }
        if(WorkCenterOrganizationAdapter.allsCache != null){
        	WorkCenterOrganizationAdapter.allsCache.clear();
         }
        WorkCenterOrganizationAdapter.allsCache = null;
        if(custom != null){
        	custom.clear();
        }
        if(departMentIds != null)
        {
        	departMentIds.clear();
        }
    }
    
    public void clear()
    {
    	// Resets the user id as well as all scope data.
    	this.userid = "";
    	clearDecentralizeData();
    }

	public String getUserid() {
		return userid;
	}

}
