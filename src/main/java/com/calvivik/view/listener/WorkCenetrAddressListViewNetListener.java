/*
 * Handles taps on a contact list in two modes. When the organization flag is set, the tap goes to
 * each organization or group adapter that has been set, and the contact returned is recorded in
 * the RecentBrowse table on a background task. Otherwise the tapped row of listData is either
 * handed to the fragment (select mode with a fragment) or turned into a ContactItem, opened
 * through ActivityUtil and recorded as recent. The list position is shifted by offsetIndex before
 * any data lookup, so header rows are skipped.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.adapter.WorkCenterGroupAdapter;
import com.calvivik.view.adapter.WorkCenterGroupNetAdapter;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
import com.calvivik.view.adapter.WorkCenterOrganizationNetAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表点击监听器
 */
public class WorkCenetrAddressListViewNetListener implements AdapterView.OnItemClickListener
{
	private Activity activity;
	private ArrayList<Map<String, String>> listData;
	private WorkCenterOrganizationAdapter organizationAdapter;
	private WorkCenterGroupAdapter groupAdapter;
	private WorkCenterGroupNetAdapter groupNetAdapter;
	private WorkCenterOrganizationNetAdapter organizationNetAdapter;
	private boolean isOrganization;
	/**
	 * 数据和列表头偏移量
	 */
	private int offsetIndex = 1;
	/**
	 * 选择模式
	 */
	private boolean isSelectMode;
	private BaseFragment baseFragment;
	/**
	 * The static schdualScopeId is shared by all instances and is computed from the application's
	 * nav items only while it is still empty, so later instances reuse the first result.
	 */
	public WorkCenetrAddressListViewNetListener(Activity activity, ArrayList<Map<String, String>> listData, boolean isSelectMode)
	{
		this.activity = activity;
		this.listData = listData;
		this.isSelectMode = isSelectMode;
		if(ActivityUtil.isNull(schdualScopeId)){
			schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		}
	}
	
	/**
	 * 触发列表点击事件
	 * 
	 * @Description:
	 * @param position
	 */
	public void onClickFrontView(int position)
	{
		// Every data index is position minus offsetIndex; with the default offset of 1, tapping
		// list position 3 selects data row 2. Any exception thrown here, including an out-of-range
		// row, is caught below and only printed.
		try
		{
			if (isOrganization)
			{
				ContactItem ci = null;
				// The adapters are tried in a fixed order and each non-null one overwrites ci, so
				// if several are set the organization net adapter's result is the one recorded.
				if(organizationAdapter!=null){
					ci = organizationAdapter.doClick(position - offsetIndex);
				}
				if(groupAdapter!=null){
					ci = groupAdapter.doClick(position - offsetIndex);
				}
				if(groupNetAdapter!=null){
					ci = groupNetAdapter.doClick(position - offsetIndex);
				}
				if(organizationNetAdapter!=null)
					ci = organizationNetAdapter.doClick(position - offsetIndex);
				updateRecent(ci);
			} else
			{
				//在全部人员中点击
				Map<String, String> people = getPeople( position - offsetIndex );
				// In select mode the row map goes to the fragment even when it is null, because
				// the null and empty check below applies only to the browse path.
				if(isSelectMode&&baseFragment!=null){
					baseFragment.doOtherClick(people);
				}else{
					if(people==null||people.isEmpty()) return;
					// Copies the row's keys into a ContactItem; any key absent from the row leaves
					// the matching field null.
					ContactItem ci = new ContactItem();
					ci.id = people.get("ID");
					ci.mobile = people.get("mobile");
					ci.telephone = people.get("tel");
					ci.email = people.get("email");
					ci.lastname = people.get("Name");
					ci.dept = people.get("DepartmentName");
					ci.subcom = people.get("SubCompanyName");
					ci.jobtitle = people.get("title");
					ci.msgerurl = people.get("HeaderURL");
					ci.manager = people.get("managerName");
					ci.status = people.get("statusName");
					ci.pyName = people.get("PYName");
					ci.location = people.get("locationName");
					ci.masterId = people.get("belongto");
					ActivityUtil.openAddress(activity, ci);
					ActivityUtil.updateRecent(people);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Null contacts are ignored. The database work runs off the UI thread: any RecentBrowse row
	 * with this ID is deleted and a fresh one inserted, so repeated taps keep one row per ID.
	 */
	private void updateRecent(ContactItem ci){
		if(ci==null) return;
		new AsyncTask<ContactItem, Void, Boolean>()
		{
			protected Boolean doInBackground(ContactItem... cisParams)
			{
				try{
					ContactItem ci = cisParams[0];
					
					// Delete and insert share one transaction; endTransaction in the finally block
					// commits only if setTransactionSuccessful was reached, otherwise both steps
					// are rolled back.
					EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
					try{
						EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("RecentBrowse", "ID=?", new String[] { ci.id });// 删除则同步数据库
						Map<String, String> item = new HashMap<String, String>();
						item.put("ID", ci.id);
						EM_DBHelper.getEMDBHelper().insert("RecentBrowse", item);
						EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
					}finally{
						EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();// 事务结束
					}
					
					return true;
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
				
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// The preference flag is written only when the background work returned true, and
				// commit() saves it synchronously on the UI thread.
				if(result)
					EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
			}
		}.execute(ci, null, null);
	}

	/**
	 * @Description: 设置数据
	 * @param listData
	 */
	public void setListData(ArrayList<Map<String, String>> listData)
	{
		this.listData = listData;
	}
	
	/**
	 * 
	 * @Description: 是否是选项
	 * @param isOrganization
	 */
	public void setOrganization(boolean isOrganization){
		this.isOrganization = isOrganization;
	}

	/**
	 * @Description: 设置选项适配器
	 */
	public void setOrganizationAdapter(WorkCenterOrganizationAdapter organizationAdapter){
		this.organizationAdapter = organizationAdapter;
	}
	public void setOrganizationNetAdapter(WorkCenterOrganizationNetAdapter organizationNetAdapter){
		this.organizationNetAdapter = organizationNetAdapter;
	}
	
	/**
	 * @Description: 设置分组适配器
	 */
	public void setGroupAdapter(WorkCenterGroupAdapter groupAdapter){
		this.groupAdapter = groupAdapter;
	}
	/**
	 * Stores the group net adapter consulted by organization-mode taps.
	 */
	public void WorkCenterGroupNetAdapter(WorkCenterGroupNetAdapter groupNetAdapter){
		this.groupNetAdapter = groupNetAdapter;
	}
	
	/**
	 * 
	 * @Description: 设置偏移量
	 * @param offsetIndex
	 */
	public void setOffsetIndex( int offsetIndex )
	{
		this.offsetIndex = offsetIndex;
	}

	/**
	 * 
	 * @Description: 获取人员数据
	 * @param pos
	 * @return
	 */
	private Map<String, String> getPeople( int pos )
	{
		// Returns null for a missing or empty list; otherwise get throws for an index outside the
		// list, which the caller's catch absorbs.
		if(listData==null||listData.isEmpty()) return null;
		return listData.get(pos);
	}

	private static String schdualScopeId = "";
	
	public void setBaseFragment(BaseFragment baseFragment){
		this.baseFragment = baseFragment;
	}

	/**
	 * Passes the raw adapter-view position on; offset handling happens in onClickFrontView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		onClickFrontView( position );
	}
	
}
