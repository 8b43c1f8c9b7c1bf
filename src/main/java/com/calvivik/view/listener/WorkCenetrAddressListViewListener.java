/*
 * Handles taps on rows of a swipe list in one of two modes chosen by setOrganization. In
 * organisation mode the tap goes to the organisation and/or group adapter, and the contact they
 * return is written to the RecentBrowse table on a background task, which then sets a preference
 * flag. Otherwise the row's map is read from listData; it is handed to the fragment in select
 * mode, or turned into a ContactItem to open the address screen. Positions are shifted by
 * offsetIndex before any lookup, and the setters must run before the first tap because
 * onClickFrontView reads only these fields.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.adapter.WorkCenterGroupAdapter;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.widget.BaseSwipeListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkCenetrAddressListViewListener extends BaseSwipeListViewListener {
	
	private List<Map<String,String>> listData;
	
	private WorkCenterOrganizationAdapter organizationAdapter;
	
	private WorkCenterGroupAdapter groupAdapter; 
	
	/**
	 * Number of list positions before the first data row; a tap at list position 3 reads index 2
	 * with the default of 1.
	 */
	private int offsetIndex = 1;
	
	private boolean isOrganization;
	
	private Activity activity;

	private boolean isSelectMode;
	
	/**
	 * Static, so it is shared by every instance and resolved from the navigation items only while
	 * it is still empty.
	 */
	private static String schdualScopeId = "";
	private BaseFragment baseFragment;
	
	/** Browsing (not select mode), as the organisation search of the old pickers uses it. */
	public WorkCenetrAddressListViewListener(Activity context,ArrayList<Map<String,String>> datas) {
		this(context, datas, false);
	}

	public WorkCenetrAddressListViewListener(Activity context,ArrayList<Map<String,String>> datas,boolean isBrowser) {
		this.activity = context;
		this.listData = datas;
		this.isSelectMode = isBrowser;
		// The scope id is computed once and kept for all later instances, so a change to the
		// navigation items afterwards is not picked up here.
		if(ActivityUtil.isNull(schdualScopeId)){
			schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		}
	}
	
	@Override
	public void onClickFrontView(int pos) {
		try {
			// If both adapters are set, both receive the click, and the group adapter's item is
			// the one recorded as recent.
			if(isOrganization){
				ContactItem contactItem = null;
				if(organizationAdapter != null){
					contactItem = organizationAdapter.doClick(pos - offsetIndex);
				}
				if(groupAdapter != null){
					contactItem = groupAdapter.doClick(pos - offsetIndex);
				}
				updateRecent(contactItem);
			}else{
				// A null or empty listData yields null, while an index outside the list throws;
				// the catch below prints that exception and nothing opens.
				Map<String,String> detailItem = getPeople(pos - offsetIndex);
				// Select mode passes the row to the fragment as is, even when it is null, and
				// skips the null check below.
				if(isSelectMode && baseFragment != null){	
					baseFragment.doOtherClick(detailItem);
				}else{
					if(detailItem == null || detailItem.isEmpty()){
						return;
					}
					// The map keys must match the row keys exactly, case included; a missing key
					// just leaves that field null.
					ContactItem address = new ContactItem();
					address.id = detailItem.get("ID");
					address.mobile = detailItem.get("mobile");
					address.telephone = detailItem.get("tel");
					address.email = detailItem.get("email");
					address.lastname = detailItem.get("Name");
					address.dept = detailItem.get("DepartmentName");
					address.subcom = detailItem.get("SubCompanyName");
					address.jobtitle = detailItem.get("title");
					address.msgerurl = detailItem.get("HeaderURL");
					address.manager = detailItem.get("managerName");
					address.status = detailItem.get("statusName");
					address.pyName = detailItem.get("PYName");
					address.location = detailItem.get("locationName");
					address.masterId = detailItem.get("belongto");
					ActivityUtil.openAddress(activity, address);
					ActivityUtil.updateRecent(detailItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null contact is ignored, so a tap the adapters do not resolve records nothing.
	 */
	private void updateRecent(final ContactItem contactItem) {
		if(contactItem == null)
			return;
		
		new AsyncTask<ContactItem, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(ContactItem... params) {
				try {
					// params[0] is the contact given to execute; the two trailing nulls passed
					// there are not read.
					ContactItem item = params[0];
					// The delete and the insert share one transaction, so the contact's ID ends up
					// in a single row; if either step throws, endTransaction rolls back because
					// setTransactionSuccessful was never reached.
					EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
					try {
						// sqlEscapeString quotes the id as an SQL string literal, and
						// String.valueOf turns a null id into the text null.
						EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID="+DatabaseUtils.sqlEscapeString(String.valueOf(item.id)));
						Map<String, String> row = new HashMap<String, String>();
						row.put("ID", item.id);
						EM_DBHelper.getEMDBHelper().insert("RecentBrowse", row);
						EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
					} finally {
						EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Runs on the UI thread after the background work, and flags the recent list as
				// stale only when the write succeeded.
				if(success){
					EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
				}
			}
			
		}.execute(contactItem, null, null);
	}

	public void setListData(List<Map<String,String>> listData) {
		this.listData = listData;
	}

	public void setOrganization(boolean isOrganization) {
		this.isOrganization = isOrganization;
	}

	public void setOrganizationAdapter(WorkCenterOrganizationAdapter organizationAdapter){
		this.organizationAdapter = organizationAdapter;
	}
	
	public void setGroupAdapter(WorkCenterGroupAdapter groupAdapter) {
		this.groupAdapter = groupAdapter;
	}
	
	public void setOffsetIndex(int offsetIndex) {
		this.offsetIndex = offsetIndex;
	}
	
	
	private Map<String, String> getPeople(int pos) {
		if(listData != null && !listData.isEmpty()){
			return listData.get(pos);
		}
		return null;
	}

	public void setBaseFragment(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}
	
}
