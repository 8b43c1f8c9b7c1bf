package com.calvivik.view.blog;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.blog.adapter.BlogHomePageAdapter;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.blog.listener.BlogTabsSelectListener;
import com.calvivik.view.blog.listener.UpdataUnReadNumListener;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.BadgeView;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BlogHomePageFragment
 * @Description: 首页展示
 * 
 */

public class BlogHomePageFragment extends BlogBaseFragment implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, RefreshableListView.ListViewScrollListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException, PinnedHeaderListView.PinnedHeaderAdapterListener
{

	private AnimationDrawable loadingAnim;
	private View load_view;
	private PinnedHeaderListView mListView;
	private BlogHomePageAdapter mAdapter;
	
	/**展示的数据*/
	private List<BlogInfo> datas = new ArrayList<BlogInfo>();

	/** Remark：Tab选择监听器 */
	private BlogTabsSelectListener blogTabsSelectListener;
	
	/** 数据请求成功*/
	private static final int REQUEST_CODE_SUCCESS = 100;
	
	/** 重新加载数据*/
	private static final int REQUEST_CODE_RELOGIN = 101;

	/** 数据请求失败*/
	private static final int REQUEST_CODE_FAILURE = 102;
	
	/** 当前页*/
	private int currentIndex = 1;
	/** 共有多少页*/
	private int pageCount;
	/** remark:Rootview*/
	private View rootView;
	/** remark:是否有下一页*/
	private boolean hasNext;
	/** remark:是否已经加载过一次*/
	private boolean mHasLoadedOnce = false;
	/** remark：未读数量*/
	private int unReadNum;
	/** remark：Tab上的数量展示View*/
	private BadgeView badgeView;
	/** remark:当前日期的年份*/
	private int year;
	/** remark:当前日期的月份*/
	private int month;
	/** remark:当前日期的日*/
	private int day;
	private Calendar calendar;
	private View headerView;
	
	/**计算未读数量的回调接口*/
	private UpdataUnReadNumListener unReadNumListener = new UpdataUnReadNumListener(){

		/**
		 * 未读数量减一
		 */
		@Override
		public void updata(String isNewStr, int position) {
			if(datas == null || position >= datas.size()){
				return;
			}
			if("1".equals(isNewStr)){
				datas.get(position).setIsNew("1");
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				unReadNum--;
				setUnReadNum();
			}
		}

		@Override
		public void onException(Exception e) {
			
		}
		
	};
	
	/** 处理数据请求结果 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQUEST_CODE_SUCCESS:
					datas.clear();
					if(msg.obj != null)
					datas.addAll((List<BlogInfo>) msg.obj);
					loadingAnim.stop();
					load_view.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					setUnReadNum();
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
					mListView.setHasNext(hasNext);
					mListView.onRefreshComplete();
					break;
				case REQUEST_CODE_RELOGIN:
					initDatas();
					break;
				case REQUEST_CODE_FAILURE:
					loadingAnim.stop();
					load_view.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mListView.onRefreshComplete();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	* 方法描述：  设置Tab选择监听器
	* @param   
	* @return 
	* @see   BlogHomePageFragment
	 */
	public void setBlogTabsSelectListener(BlogTabsSelectListener blogTabsSelectListener)
	{
		this.blogTabsSelectListener = blogTabsSelectListener;
	}
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        super.onCreateView(inflater, container, savedInstanceState);  
        //当前的Fragment是否可见  
        setUserVisibleHint(true);  
        
        if(rootView == null) {  
            rootView = inflater.inflate(R.layout.blog_main_page_view, container, false);
            //初始化View
            initViews();
            initParmas();
            initListView();
            //加载数据
            initDatas();
            registerListener();
        }  
	   
	    ViewGroup parent = (ViewGroup) rootView.getParent();  
	    if(parent != null) {  
	        parent.removeView(rootView);  
	    } 
	    
        return rootView;  
    } 
    
	private void initParmas()
	{
		calendar = Calendar.getInstance();
		//当前日期的年月日
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	* 方法描述：  设置Tab上的数量View
	* @param   
	* @return 
	* @see   BlogHomePageFragment
	 */
	public void setBadgeView(BadgeView badgeView)
	{
		this.badgeView = badgeView;
	}
    
    /**
     * 
    * 方法描述：   第一次和下拉刷新的接口
    * @return void
     */
    private void initDatas()
    {
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				 JSONObject jsonResponse = null;
				  List<BlogInfo> mlist = null;
				try
				{
					jsonResponse = sendRequest(currentIndex, 1);
					//主页数据
					mlist = jsonToObject(jsonResponse, 1);
					if(mHandler != null)
					{
						mHandler.obtainMessage(REQUEST_CODE_SUCCESS, mlist).sendToTarget();
					}
				}
				catch (Exception e)
				{
					showException(jsonResponse, 1, e);
				}
				
			}
		}).start();
	}
    
    private JSONObject sendRequest(int i, int dataSource) throws Exception
    {
    	JSONObject jsonResponse = EMobileHttpClientData.getBlogMainInfos(Constants.contactItem.id, moduleid, scopeid, String.valueOf(10), String.valueOf(i), dataSource);
        return jsonResponse;
    }
    
    /**
     * 
    * 方法描述：   设置Tab上的数量
    * @return void
     */
    private void setUnReadNum()
    {
		if(badgeView != null)
		{
			if(unReadNum > 0)
			{
				if(unReadNum < 100)
				{
					try
					{
						badgeView.setText(String.valueOf(unReadNum));
					}
					catch (NumberFormatException nfe)
					{

					}
				}
				else
				{
					badgeView.setText("99+");
				}
				badgeView.show();
			}
			else
			{
				badgeView.hide();
			}
		}
	}

    /**
     * 初始化View
    * 方法描述：  
    * @param   
    * @return 
    * @see   BlogHomePageFragment
     */
	private void initViews()
	{
		load_view = rootView.findViewById(R.id.load_view);	
		loadingAnim = (AnimationDrawable) rootView.findViewById(R.id.anim).getBackground();
		mListView = (PinnedHeaderListView) rootView.findViewById(R.id.blog_mian_page_view_listview);
		load_view.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		loadingAnim.start();
	}
	
	/**
	 * 
	* @Title: jsonToObject
	* @Description: 将请求到的JsonObject  转化为数据
	* @param json
	* @param pageType
	* @return ArrayList<BlogInfo>
	* @throws
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<BlogInfo> jsonToObject(JSONObject json, int pageType) throws Exception
	{
		ArrayList<BlogInfo> infoList = new ArrayList<BlogInfo>();

		BlogInfo mBlogInfo = null;
		if(pageType == 1)
		{
			try
			{
				JSONArray menuItemCount = json.getJSONArray("menuItemCount");
				String count = (String) menuItemCount.get(0);
				unReadNum = Integer.valueOf(count);
			} catch (Exception e) {
				//数量无请求信息不处理
			}
			
		}
		pageCount = Integer.valueOf(json.getString("pagecount"));
		currentIndex = Integer.valueOf(json.getString("pageindex"));
		hasNext = Integer.valueOf(json.getString("ishavenext").trim()) == 1;
		
		JSONArray discussList = json.getJSONArray("discussList");
		for (int i = 0; i < discussList.length(); i++) {
			JSONObject info = discussList.getJSONObject(i);
			
			mBlogInfo = new BlogInfo();
			
			mBlogInfo.setId(info.getString("id"));
			mBlogInfo.setImageUrl(info.getString("imageurl"));
			mBlogInfo.setUserId(info.getString("userid"));
			mBlogInfo.setName(info.getString("username"));
			mBlogInfo.setDuty(info.getString("jobtitle"));
			mBlogInfo.setManagerId(info.getString("managerid"));
			mBlogInfo.setIsNew(info.getString("isnew"));
			//blog的原文创建时间
			mBlogInfo.setCreateDate(info.getString("createdate"));
			mBlogInfo.setCreateTime(info.getString("createtime"));
			mBlogInfo.setIsReplenish(info.getString("isReplenish"));
			
			//心情信息字段
			try{
				JSONObject appItemVo = info.getJSONObject("appItemVo");
				mBlogInfo.setMood(appItemVo.getString("id"));
			}catch (Exception e) {
				mBlogInfo.setMood(null);
			}
			
			//优先拿htmlstr，为空时拿content
			JSONObject contentsInfo = null;
			String htmlstr = "";
			if(info != null){
				contentsInfo = info.getJSONObject("contents");
				if(contentsInfo != null){
					htmlstr = ActivityUtil.getDataFromJson(contentsInfo, "htmlstr");
				}
			}
			if(ActivityUtil.isNull(htmlstr)){
				htmlstr = ActivityUtil.getDataFromJson(info, "content");
			}
			if(htmlstr.contains("<div")){
				htmlstr = htmlstr.replace("<div", "<br");
			}
			if(htmlstr.contains("<div/>")){
				htmlstr = htmlstr.replace("C<div", "<br/>");
			}
			mBlogInfo.setContent(htmlstr);
			
			mBlogInfo.setExponent(info.getString("score"));
			mBlogInfo.setIsHasLocation(info.getString("isHasLocation"));
			mBlogInfo.setLastUpdatetime(info.getString("lastUpdatetime"));
			mBlogInfo.setWorkDate(info.getString("workdate"));
			
			ArrayList<DiscussInfo> dataList = new ArrayList<DiscussInfo>();
			DiscussInfo dInfo = null;
		
			try
			{
				JSONObject jj = info.getJSONObject("contents");
				String htmlStr = jj.getString("htmlstr");
				if(htmlStr.contains("<div")){
					htmlStr = htmlStr.replace("<div", "<br");
				}
				if(htmlStr.contains("<div/>")){
					htmlStr = htmlStr.replace("<div", "<br/>");
				}
				mBlogInfo.setHtmlContent(htmlStr);
				mBlogInfo.setTextContent(jj.getString("textstr"));
				mBlogInfo.setImageIds(jj.getString("imageids"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				JSONArray jsonlocationList = info.getJSONArray("locationList");
				if(jsonlocationList != null){
					ArrayList<BlogLocation> blogLocationList = new ArrayList<BlogLocation>();
					for (int j = 0; j < jsonlocationList.length(); j++) {
						JSONObject json_location = jsonlocationList.getJSONObject(j);
						BlogLocation blogLocation = new BlogLocation();
						blogLocation.setLocationAddress(json_location.getString("locationName"));
						blogLocation.setCreateTime(json_location.getString("createtime"));
						String locationStr = json_location.getString("location");
						if(locationStr != null){
							String[] locations = locationStr.split(",");
							blogLocation.setLatitude(locations[0]);
							blogLocation.setLongitude(locations[1]);
						}
						blogLocationList.add(blogLocation);
					}
					mBlogInfo.setLocationList(blogLocationList);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			
			
			JSONArray discusInfo = info.getJSONArray("replyVoArray");
			for (int j = 0; j < discusInfo.length(); j++) 
			{
				JSONObject jsonDiscuss = discusInfo.getJSONObject(j);
				dInfo = new DiscussInfo();
				dInfo.setBeDiscussantId(jsonDiscuss.getString("bediscussantid"));
				dInfo.setComeFrom(jsonDiscuss.getString("comefrom"));
				dInfo.setCommentType(jsonDiscuss.getString("commentType"));
				dInfo.setContent(jsonDiscuss.getString("content"));
				dInfo.setCreateDate(jsonDiscuss.getString("createdate"));
				dInfo.setCreateTime(jsonDiscuss.getString("createtime"));
				dInfo.setDiscussantId(jsonDiscuss.getString("discussid"));
				dInfo.setId(jsonDiscuss.getString("id"));
				dInfo.setImageUrl(jsonDiscuss.getString("imageurl"));
				dInfo.setName(jsonDiscuss.getString("username"));
				dInfo.setUserId(jsonDiscuss.getString("userid"));
				
				dInfo.setWorkDate(jsonDiscuss.getString("workdate"));
				
				mBlogInfo.setComeFrom(info.getString("comefrom"));
				dataList.add(dInfo);
			}
			
			mBlogInfo.setDiscussInfos(dataList);
			infoList.add(mBlogInfo);
		}
		
		return infoList;
	}
	
	/**
	* 方法描述：  初始化ListView的操作
	* @param   
	* @return 
	 */
	private void initListView()
	{
		if(mAdapter != null)
		{return;}
		mListView.setVisibility(View.GONE);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.blog_listview_item_header, mListView, false);
		//默认隐藏
		headerView.setVisibility(View.GONE);
		mListView.setPinnedHeader(headerView);
		mAdapter =  new BlogHomePageAdapter(getActivity(), moduleid, scopeid, datas, unReadNumListener);
		//Tab选择监听器
		mAdapter.setBlogTabsSelectListener(blogTabsSelectListener);
		//自带的悬浮监听器
		mListView.setPinnedHeaderAdapterListener(this);

		//listView使用的adapter
		mListView.setAdapter(mAdapter);
		//设置刷新Listener
		mListView.setonRefreshListener(this);
		//加载更多数据Listener
		mListView.setLoadMoreDataListener(this);
		//加载更多数据异常的回调Listener
		mListView.setLoadMoreDataListenerException(this);
		//设置滚动
		mListView.setListViewScrollListener(this);	

		

	}

	
	private void registerListener()
	{
		
	}

	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	@Override
	public void onDestroyView(){
		if(mListView != null){
			mListView.setVisibility(View.GONE);
		}
		super.onDestroyView();
	}
	
	
	@Override
	protected void onReceiveResponse(Intent intent)
	{
		if(intent != null)
		{
			int requestCode = intent.getIntExtra("RequestCode", -1);
			if(requestCode == 900)
			{
				DiscussInfo discussInfo = (DiscussInfo) intent.getSerializableExtra("DiscussInfo");
				String workdate = intent.getStringExtra("WorkDate");
				String userid = intent.getStringExtra("BlogId");
				
				if(datas != null && discussInfo != null)
				{
					for (BlogInfo blogInfos : datas)
					{
						if(blogInfos.getWorkDate().equals(workdate) && blogInfos.getUserId().equals(userid))
						{
							List<DiscussInfo> discussInfos = blogInfos.getDiscussInfos();
							if(discussInfos == null)
							{
								discussInfos = new ArrayList<DiscussInfo>();
							}
							discussInfos.add(discussInfo);
							
							if(mAdapter != null)
							{
								mAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
				
			}
			else if (requestCode == 701)
			{
				if(blogTabsSelectListener != null)
				{
					blogTabsSelectListener.selectTabs(1);
				}
				
			}
			else if (requestCode == 401)
			{
				String ID = intent.getStringExtra("ID");
				for (BlogInfo info : datas)
				{
					List<DiscussInfo> discussInfos = info.getDiscussInfos();
					for (DiscussInfo discussInfo : discussInfos)
					{
						if(discussInfo.getId().equals(ID))
						{
							discussInfos.remove(discussInfo);
							break;
						}
					}
				}
				
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
			else if (requestCode == 801)
			{
				BlogInfo blogInfo = (BlogInfo) intent.getSerializableExtra("BlogInfo");
				String workdate = intent.getStringExtra("WorkDate");
				String userid = intent.getStringExtra("BlogId");
				int type = intent.getIntExtra("OperationType", -1);
				
				//修改操作
				if(type == 2){
					for (int i = 0; i < datas.size(); i++)
					{
						if(datas.get(i).getWorkDate().equals(workdate) && datas.get(i).getUserId().equals(userid))
						{
							datas.set(i, blogInfo);
							if(mAdapter != null)
							{
								mAdapter.addAll(datas);
								mListView.setAdapter(mAdapter);
							}
							break;
						}
					}
				} 
			}
			
		}
		
	}

	/**
	 * ＃public abstract void onScroll (AbsListView view, int firstVisibleItem,
	 * int visibleItemCount, int totalItemCount) 当你滑动ListView的时候调 这个方法
	 * 触发这个方法里边 相应的处理效果 可以放在这里操作（一般放header收缩效果） view – 当前嵌入OnScrollListener的AdapterView
     *                     firstVisibleItem – 当前可以看到的第一个header的索引值.
     *                     visibleItemCount – 可以看到header item的数量
	 * totalItemCount – ListView中项目的总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		if (firstVisibleItem < datas.size())
		{
			if (view instanceof PinnedHeaderListView)
			{
				((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
			}
		}
		
		
	}

	/**
	 * ＃public abstract void onScrollStateChanged (AbsListView view, int
	 * scrollState) 当你滑动ListView的时候调用 这个接口 参数说明：– view参数 是当前的ListView
	 * scrollState参数是当前状态滚动状态 ListView已经停止滚动
	 * SCROLL_STATE_FLING屏幕处于按起的惯性滚屏状态
	 * SCROLL_STATE_TOUCH_SCROLL屏幕处于被触摸并滑动状态 只需要写下你要的状态处理方法 不等同于手势识别方法
	 * 手势方法的意思是 这个方法是判定整个的过程状态  onScrollStateChanged,但是，手势识别是一个过程中的
	 * 一系列的按下 滑动 或者其它操作的总称
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void moreDataException(Exception exception)
	{
		currentIndex--;
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception
	{
		if(!hasNext)
		{
			mListView.setHasNext(false);
			return null;
		}
		mListView.setHasNext(true);
		
		currentIndex++;
		JSONObject jsonResponse = sendRequest(currentIndex, 2);
		try
		{
			return jsonToObject(jsonResponse, 2);
		}
		catch (Exception e)
		{
			showException(jsonResponse, 2, e);
		}
		return null;	
	}
	

	@Override
	public void onRefresh()
	{
		//先隐藏悬浮头部
	    mListView.controlPinnedHeader(-1);
		currentIndex = 1;
		initDatas();
	}
	
	@Override
	protected void doAfterReceiveErrorData(int requestType)
	{
		if(requestType == 1)
		{
			if(mHandler != null)
			mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
		}
		else if(requestType == 2)
		{
			currentIndex--;
		}
		
	}
	
	/**
	 * 
	* 方法描述：  根据发布日期返回悬浮头部的状态：0不显示，1显示，2上推
	* @param   
	* @return 
	* @see   BlogHomePageFragment
	 */
	@Override
	public int getPinnedHeaderState(int position)
	{
	   if(datas.size() == 0)
	   {
		   return 0;
	   }
	    if (position < 0 || position > datas.size()) 
	   {
	        return 0;
	   }
	    BlogInfo blogInfo = null;
      try
      {
 	     blogInfo = datas.get(position - 1);
	  }
     catch (Exception e)
	  {
 	     return 0;
	  }
 	
	  String date = blogInfo.getCreateDate();
	  String[] dates = date.split("-");
	  String ye = dates[0];
	  String mo = dates[1];
	  String da = dates[2];
	  
	  int y = Integer.valueOf(ye);
	  int m = Integer.valueOf(mo);
	  int d = Integer.valueOf(da);
	  //当天发布的不显示悬浮头部
      if( year == y && month == m && day == d)
      {
          return 0;
      }
      boolean isMove = isMove(position - 1);
      if(isMove)
      {
          return 2;
      }
	  return 1;
	    
      
	}
	
	/**
	* 方法描述： 比较相邻的两条数据是否是同一天发布的
	* @param   
	* @return 
	* @see   BlogHomePageFragment
	 */
	private boolean isMove(int position)
	{
		 BlogInfo blogInfo;
	     BlogInfo blogInfoNext;
	  try
	  {
	     blogInfo = datas.get(position);
	 	 blogInfoNext = datas.get(position + 1);
	 	
	 	if(blogInfo == null || blogInfoNext == null)
	 	{
	 		return false;
	 	}
	  }
      catch (Exception e)
	  {
        return false;
      }
      
	  String date = blogInfo.getCreateDate();
	  String dateNext = blogInfoNext.getCreateDate();
	  if(date == null || dateNext == null)
	  {
		  return false;
	  }
	  if(!date.equals(dateNext))
	  {
		  return true;
	  }
	  
	  return false;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		if(position > 0){
			String text = "";
			String date = null;
			try {
				date = datas.get(position - 1).getCreateDate();
				String[] dates = date.split("-");
				String ye = dates[0];
				String mo = dates[1];
				String da = dates[2];
				
				int y = Integer.valueOf(ye);
				int m = Integer.valueOf(mo);
				int d = Integer.valueOf(da);
				if(!(year == y && month == m && day == d)){
					text = String.format(getResources().getString(R.string.blog_home_page_divider_info), m, d, !CalUtil.isYesterday(y, m, d) && !CalUtil.isTheDayBeforeYesterday(y,m,d)? CalUtil.getWeekFromYearMonthDay(y, m, d,1) :  CalUtil.isYesterday(y, m, d) ? getResources().getString(R.string.yesterday) : getResources().getString(R.string.the_day_before_yesterday));
					
				}else{
					text = null;
					mListView.controlPinnedHeader(-1);
					
				}

			} catch (Exception e) {
				
			}
			if(!TextUtils.isEmpty(text)){
				//让TextView等页面元素持有和数据相对应的属性
				((TextView) header.findViewById(R.id.header)).setText(text);
			}
		}else{
			mListView.controlPinnedHeader(-1);
			
		}
	}
}
