/*
 * Shows a table of status entries grouped by node. On resume, a background thread fetches JSON
 * text from a URL built from the server address. It parses each top-level key into a node name
 * with a list of entries, then messages a main-thread Handler that builds the node tab strip and
 * the row list. Parsed data is shared through two maps: nodeMap maps names to entries, and
 * localNode maps tab positions to names, with position 0 reserved for an aggregate of every node.
 * Each list row has its own horizontal scroll view, and all of them are kept in mHScrollViews so
 * that scrolling one moves the others in step with the header.
 */
package com.calvivik.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.StatueBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.CHScrollView;
import com.calvivik.view.widget.NavigationHorizontalScrollView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StateActivity extends BaseLoginedActivity{
	
	/**
	 * Rows shown by the list. Each map holds username, status, intervel, receivingTime,
	 * operateTime and color. A new list replaces it on every tab change.
	 */
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>(1);
	private NavigationHorizontalScrollView mHorizontalScrollView;
	private NavigationAdapter navAdapter;
	private SimpleAdapter bottomAdapter;
	private Context context;
	/**
	 * Tab position of the first node whose JSON key was wrapped in @ marks. It stays 0 when no key
	 * was marked, which selects the aggregate tab.
	 */
	private int currIndex;
	/**
	 * Message code the loader thread sends to the handler once parsing has produced at least one
	 * node.
	 */
	private static int UPDATA_FORM_DATA = 0x16;
	/**
	 * Keys keep insertion order: first the placeholder for the aggregate tab, then the JSON keys
	 * in the order read.
	 */
	private Map<String,List<StatueBean>> nodeMap = new LinkedHashMap<String, List<StatueBean>>(1);
	/**
	 * Maps tab position to node name. Position 0 is the aggregate label and positions from 1
	 * upward follow JSON key order, so they match the navigation adapter's positions.
	 */
	private Map<Integer,String> localNode = new LinkedHashMap<Integer, String>(1);
	private ListView mListView;
	private String currNode;
	private String url;
	private View top;
	private View loading;
	private AnimationDrawable loadingAnim;
	private boolean isNewWorkFlow;
	public boolean hasLoadedData;
	/**
	 * Volatile because both the loader thread and the main thread write it. It blocks a second
	 * load while one is running.
	 */
	private volatile boolean isLoading;
	int i = 0;
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		// Views are set up only when the base class accepts creation; otherwise false is returned
		// and nothing is inflated.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.state);
			initViews();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load is retried on every resume until one succeeds. initData's guard ignores calls
		// while a load is still running.
		if(!hasLoadedData){
			initData(FlowActivity.satueUrl,FlowActivity.isLoaded);
		}
	}

	/**
	 * The synchronized check-and-set of isLoading lets at most one loader thread start. A null or
	 * empty tail does nothing.
	 */
	private synchronized void  initData(final String urlTail,final boolean isLoaded) {
		if(navAdapter == null && urlTail != null && !"".equals(urlTail) && !hasLoadedData && !isLoading){
			isLoading = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						EMobileHttpClient mClient = EMobileHttpClient.getInstance(StateActivity.this);
						// The URL is built once and then reused by later attempts.
						if(url == null){
							String serverAdd = Constants.serverAdd.replace("/client.do", "");
							url = serverAdd + urlTail;
						}
						String statueStr = mClient.getStringData(url);
						ByteArrayInputStream inputStream = new ByteArrayInputStream(statueStr.getBytes());
						InputStreamReader samc = new InputStreamReader(inputStream, "UTF-8");
						// Clearing first drops any nodes from an earlier attempt. The placeholder
						// at 0 makes the parsed nodes start at position 1.
						nodeMap.clear();
						localNode.clear();
						List<StatueBean> userStatueList = new ArrayList<StatueBean>();
						nodeMap.put("全部", userStatueList);
						localNode.put(0, getString(R.string.all));
						readJsonStream(samc);
						// A size of 1 means only the placeholder is present. No message is sent,
						// so the loading view stays as it is, but isLoading is reset so a later
						// resume can try again.
						if(nodeMap == null || nodeMap.isEmpty() || nodeMap.size() <= 1){
							isLoading = false;
							return;
						}
						Message msg1 = new Message();
						msg1.what = UPDATA_FORM_DATA;
						handler.sendMessage(msg1);
					} catch (Exception e) {
						e.printStackTrace();
						isLoading = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(loading != null){
									loading.setVisibility(View.GONE);
								}
								if(loadingAnim != null){
									loadingAnim.stop();
								}
								ExceptionWorkAndToast.ExceptionToast(StateActivity.this, e);
							}
						});
					}
				}

				

				// Expects one top-level object whose values are all arrays of entry objects; any
				// other shape throws. Example: {"A":[…],"@B@":[…]} puts A at 1 and B at 2, with
				// currNode "B" and currIndex 2.
				private void readJsonStream(InputStreamReader samc)
						throws IOException {
					JsonReader reader = new JsonReader(samc);
					reader.beginObject();
					int index = 1;
					while (reader.hasNext()) {
						String name = reader.nextName();
						  List<StatueBean> msgs = readMessagesArray(reader);
						  // Only the first marked key is taken, and replace removes every @ in it.
						  // Later marked keys keep their @ marks.
						  if(currNode == null && name != null && name.startsWith("@") && name.endsWith("@")){
							  name = name.replace("@", "");
							  currNode = name;
							  currIndex = index;
						  }
						  // A repeated name replaces the earlier list in nodeMap but still takes a
						  // new position in localNode.
						  nodeMap.put(name, msgs);
						  localNode.put(index, name);
						  index ++;
					}
					reader.endObject();
					reader.close();
				}
				
				private List<StatueBean> readMessagesArray(JsonReader reader) throws IOException {
					  List<StatueBean> messages = new ArrayList<StatueBean>();

					  reader.beginArray();
					  while (reader.hasNext()) {
					    messages.add(readMessage(reader));
					  }
					  reader.endArray();
					  return messages;
				}
				
				 private StatueBean readMessage(JsonReader reader) throws IOException {
					 reader.beginObject();
					 StatueBean statueBean = new StatueBean();
				    while (reader.hasNext()) {
				      String name = reader.nextName();
				      // Every field is read with nextString, so numbers are accepted as text. A
				      // JSON null is passed on as null. A JSON boolean throws here, and the outer
				      // catch drops the whole load.
				      String value = null;
				      if(reader.peek() == JsonToken.NULL){
				    	  reader.nextNull();
				      }else{
				    	  value = reader.nextString();
				      }
				      setStatueBean(statueBean,name,value);
				    }
				    reader.endObject();
				    return statueBean;
				  }
				private void setStatueBean(StatueBean statueBean, String name,
						String value) {
					// A null value becomes "" so the row adapter always gets text from set fields.
					// Unknown keys are ignored.
					if(value == null){
						value = "";
					}
					if("username".equals(name)){
						statueBean.setUsername(value);
					}
					else if("receivingTime".equals(name)){
						statueBean.setReceivingTime(value);
					}else if("operateTime".equals(name)){
						statueBean.setOperateTime(value);
					}else if("status".equals(name)){
						statueBean.setStatus(value);
					}else if("statusFlag".equals(name)){
						statueBean.setStatusFlag(value);
					}else if("nodeName".equals(name)){
						statueBean.setNodeName(value);
					}else if("intervel".equals(name)){
						statueBean.setIntervel(value);
					}else if("color".equals(name)){
						statueBean.setColor(value);
					}
					
				}
			}).start();
			
		}
	}
	
	
	
	/**
	 * Returns "" when the key is missing or its value can't be read as a string.
	 */
	private String getDataFromJson(JSONObject json,String key){
		try{
			return json.getString(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

private void initViews() {
	 context = this;
	 top = findViewById(R.id.top);
	 loading = findViewById(R.id.loading);
	 View anim = findViewById(R.id.anim);
	 loadingAnim = (AnimationDrawable)anim.getBackground();
	 // When the intent flag is set, the spinner is hidden at once and its animation is never
	 // started.
	 if(getIntent().getBooleanExtra("isNewWorkFlow",false)){
		 loading.setVisibility(View.GONE);
	 }else{
		 loadingAnim.start();	 
	 }
     mHorizontalScrollView = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
     mHorizontalScrollView.setImageView(
             (ImageView) findViewById(R.id.iv_pre),
             (ImageView) findViewById(R.id.iv_next)
     );
     mHorizontalScrollView.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
			@Override
			public void click(int position) {
				// The old list is emptied before being dropped, so the old adapter's rows go empty
				// as well.
				datas.clear();
				datas = null;
				bottomAdapter = null;
				datas = getContenDatas(position);
				bottomAdapter = getContenAdapter();
				// The header is rewound and the registry is reset to the header alone. New rows
				// therefore start unscrolled, and views from the old adapter stop receiving
				// offsets.
				headerScroll.fullScroll(View.FOCUS_LEFT);
				mListView.setAdapter(bottomAdapter);
				clieanMHScrollViews();
			}
		});
     
     // The header is registered first, so later rows copy their starting offset from it or from a
     // row added after it.
     headerScroll = (CHScrollView)findViewById(R.id.item_scroll_title);
     mHScrollViews.add(headerScroll);
     mListView = (ListView)findViewById(R.id.scroll_list);
     
	}


private ScrollAdapter getContenAdapter() {
	// from and tId pair by index, so status lands in column 1, the column that gets coloured.
	String[] fData = new String[]{"username","status","intervel","receivingTime","operateTime"};
	int[] tId = new int[]{R.id.item_title,R.id.item_data1,R.id.item_data2,R.id.item_data3,R.id.item_data4};
	ScrollAdapter adapter = new ScrollAdapter(this, datas, R.layout.item,fData, tId);
	return adapter;
}


   /**
    * Keeps its own copies of the constructor arguments for use in getView.
    */
   class ScrollAdapter extends SimpleAdapter{

    private Context context;
    private List<? extends Map<String, ?>> datas;
    private int res;
    private String[] from;
    private int[] to;

    public ScrollAdapter(Context context, List<? extends Map<String, ?>> data,
                            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.datas = data;
        this.res = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows are registered for synced scrolling. Recycled rows are already
        // in mHScrollViews.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(res, null);
            CHScrollView scrollView1 = (CHScrollView) convertView.findViewById(R.id.item_scroll);

            //add to Scrollviews
            addHViews(scrollView1);
            
            View[] views = new View[to.length];
            for (int i = 0; i < to.length; i++) {
            	View tv = convertView.findViewById(to[i]);
                tv.setOnClickListener(clickListener);
                views[i] = tv;
            }
            // The column views are stored as the tag, in the same order as from.
            convertView.setTag(views);
        }
        View[] holders = (View[]) convertView.getTag();
        int j = holders.length;
        for (int i = 0; i < j; i++) {
            ((TextView) holders[i]).setText(datas.get(position).get(from[i]).toString());
            // Column 1 is status. Its colour comes from "color" through Color.parseColor, for
            // example "#FF0000", and an empty value means black. If parsing throws, the colour
            // stays as it was, which for a recycled row is the previous row's.
            if(i == 1){
            	try{
                	String color = datas.get(position).get("color").toString();
                	if(color != null && !"".equals(color)){
                		((TextView) holders[i]).setTextColor(Color.parseColor(color));
                	}else{
                		((TextView) holders[i]).setTextColor(Color.parseColor("#000000"));
                	}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
        }
        return convertView;
    }
}
    

   /**
    * Attached to every cell; its click does nothing.
    */
   protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};

   protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
   private CHScrollView headerScroll; 
   /**
    * Leaves the header as the only entry, rewound to 0. Does nothing when the registry is already
    * empty.
    */
   private void clieanMHScrollViews(){
   	if(mHScrollViews != null && !mHScrollViews.isEmpty()){
   		mHScrollViews.clear();
   		headerScroll.scrollTo(0, 0);
   		mHScrollViews.add(headerScroll);
   		
   	}
   }
   
   
   /**
    * Copies the offset of the last registered view. The copy is posted through the list so it runs
    * after the new row is laid out.
    */
   public void addHViews(final CHScrollView hScrollView){
   	if(mHScrollViews != null && !mHScrollViews.isEmpty()){
           int size =mHScrollViews.size();
           CHScrollView scrollView = mHScrollViews.get(size - 1);
           final int scrollX = scrollView.getScrollX();
           //第一次满屏后，向下滑动，有一条数据在开始时未加入
           if(scrollX != 0){
               mListView.post(new Runnable() {
                   @Override
                   public void run() {
                       hScrollView.scrollTo(scrollX, 0);
                   }
               });
           }

       }
   	mHScrollViews.add(hScrollView);
   }
   
   /**
    * Mirrors offset (l, t) to every registered view except mTouchView. When mTouchView is null,
    * every view gets the call, including the one that scrolled.
    */
   public void onScrollChanged(int l, int t, int oldl, int oldt) {
       for (CHScrollView scrollView : mHScrollViews) {
           //防止重复滑动
           if(mTouchView != scrollView)  
           	scrollView.smoothScrollTo(l, t);
       }
   }

   public HorizontalScrollView mTouchView;
    
     /**
      * Position 0 joins the node lists for positions 1 to nodeMap.size()-1 in tab order. This
      * relies on distinct names, so that nodeMap and localNode have equal sizes. Example: A with
      * two entries and B with one gives 3 rows at position 0 and 1 row at position 2. A position
      * with no node gives an empty list.
      */
     private List<Map<String, String>> getContenDatas(int position) {
    	 List<Map<String, String>> contenDatas = new ArrayList<Map<String, String>>(1);
    	 if(position == 0){
    		 int index = 1;
        	 while(index < nodeMap.size()){
        		 List<StatueBean> users = nodeMap.get(localNode.get(index));
        		 for (int j = 0; j < users.size(); j++) {
        			 	Map<String, String> conten = new HashMap<String, String>(1);
	       		 		StatueBean statueBean = users.get(j);
	       		 		conten.put("username", statueBean.getUsername());
	       		 		conten.put("status", statueBean.getStatus());
	       		 		conten.put("intervel", statueBean.getIntervel());
	       		 		conten.put("receivingTime", statueBean.getReceivingTime());
	       		 		conten.put("operateTime", statueBean.getOperateTime());
	       		 		conten.put("color", statueBean.getColor());
	       		 		contenDatas.add(conten);
	       		 }
	       		 index++;
        	 }
    	 }else{
    		List<StatueBean> users = nodeMap.get(localNode.get(position));
    		if(users != null){
    			for (int j = 0; j < users.size(); j++) {
       		 		Map<String, String> conten = new HashMap<String, String>(1);
	       		 	StatueBean statueBean = users.get(j);
	       		 	conten.put("username", statueBean.getUsername());
	       		 	conten.put("status", statueBean.getStatus());
	       		 	conten.put("intervel", statueBean.getIntervel());
	       		 	conten.put("receivingTime", statueBean.getReceivingTime());
       		 		conten.put("operateTime", statueBean.getOperateTime());
       		 		conten.put("color", statueBean.getColor());
	       		 	contenDatas.add(conten);
    			}
    		}
    	 }
    	 return contenDatas;
	}
     
     
    
     /**
      * The count includes aggregate position 0. getItem looks names up by position because
      * localNode's keys are 0 to n-1.
      */
     class NavigationAdapter extends BaseAdapter{
    	 
			@Override
			public int getCount() {
				return localNode.size();
			}

			@Override
			public Object getItem(int position) {
				return localNode.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView( int position, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
				}
				final TextView textView = (TextView) view;
				textView.setText(localNode.get(position));
				
				// Tapping a tab's text turns it red, and nothing here resets that colour.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						textView.setTextColor(Color.RED);
					}
				});
				textView.setText(localNode.get(position));
				return view;
			}
	    	 
	     }
     
     /**
      * Created during field initialisation on the main thread, so it is bound to the main looper
      * and handleMessage can touch views.
      */
     private Handler handler = new Handler(){
    	
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		if(msg.what == UPDATA_FORM_DATA){
        		// Set first so that later resumes skip the load.
        		hasLoadedData = true;
    			if(loading != null){
       	     	    loading.setVisibility(View.GONE);
       	        }
       	     	if(loadingAnim != null){
       	     		loadingAnim.stop();
       	     	}
       	     	if(top != null && top.getVisibility() != View.VISIBLE){
       	     		top.setVisibility(View.VISIBLE);
       	     	}
       		 navAdapter = new NavigationAdapter();
       		 // With no marked node (currIndex 0), -1 is passed; otherwise the marked tab's
       		 // position is passed. The list then shows the rows for that same position, which is
       		 // the aggregate when it is 0.
       		 if(currIndex == 0){
       			mHorizontalScrollView.setAdapter(navAdapter, -1);
       		 }else{
       			mHorizontalScrollView.setAdapter(navAdapter, currIndex);
       		 }
       		 datas = getContenDatas(currIndex);
        	 bottomAdapter = getContenAdapter();
        	 mListView.setAdapter(bottomAdapter);
        	 clieanMHScrollViews();
        	
    		}
    	}
    	
    	
     };
    
}
