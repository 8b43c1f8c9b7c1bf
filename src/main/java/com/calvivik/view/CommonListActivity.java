/*
 * Lets the user pick one or more entries from a server-side list that is fetched 20 rows per page,
 * searched by keyword and marked with earlier selections. onCreate reads the URL, encoding, mode
 * and preselected ids and names from the Intent, seeds idItem, and starts a DownLoadAsy task. Each
 * task requests page pageNo+1, turns the JSON rows into maps, and marks a row selected when its id
 * is in the Intent's id list or in idItem. Scrolling to the footer, a search, or a returning child
 * screen either appends the next page or clears the list and reloads from page 1. mHandler keeps
 * the selection counter in step with the adapter, and the buttons save the result in shared
 * preferences before the screen closes.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calvivik.view.adapter.CommonListAdapter;
import com.calvivik.view.base.BaseHrActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.HRActivityManager;
import com.lorsalin.event.EventTrack;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonListActivity extends BaseHrActivity {
	
	/**
	 * Taken from the latest response's "hasNext" flag; while false, scrolling to the footer loads
	 * nothing more.
	 */
	private boolean hasNext;
	/**
	 * Starts false and becomes true after the first finished load, so the ViewSwitcher advances
	 * only once.
	 */
	private boolean firstTime;
	private CommonListAdapter mAdapter;
	/**
	 * Selected rows keyed by id; any row fetched later whose id is a key here is marked selected.
	 */
	private Map<String, Map<String, String>> idItem;
	private InputMethodManager imm;

	private TextView listview_foot_more;
	private TextView goBackButton;
	private TextView comfirmButton;
	private View listviewFooter; 
	private ProgressBar listview_foot_progress;
	private ListView listView;
	private ViewSwitcher mViewSwitcher;
	/**
	 * Set only when a scroll starts a load and cleared in onPostExecute, so repeated scroll events
	 * cannot queue a second page.
	 */
	private boolean isLoading;
	private int pageSize = 20;
	/**
	 * Last page loaded; 0 means nothing yet, so the next request asks for page 1.
	 */
	private int pageNo = 0;
	/**
	 * While true, each fetched row is also checked against the ids passed in the Intent; after
	 * result code 30 only idItem is consulted.
	 */
	private boolean isFromWeb = true;
	/**
	 * Running count shown in selecTextView in multi-select mode, starting at the number of
	 * preselected ids.
	 */
	private int selecteNum = 0;
	private TextView selecTextView;
	private TextView selectedButton;
	private boolean isSingleMode;
	private String title = "";
	private ImageView search_image;
	private EditText filterEditText;
	/**
	 * Charset for the keyword query parameter; GBK unless the Intent passes "UTF-8" in any letter
	 * case.
	 */
	private String enCode = "GBK";
	private Animation scaleAnimation;
	/**
	 * Preselected ids, matched by index with selectePeopleName; for example "12,15" with "A,B"
	 * pairs 12 with A.
	 */
	private String[] selectePeople;
	private String[] selectePeopleName;
	/**
	 * Base request URL with pageSize added; each request adds pageno and keyword.
	 */
	private String urlString;
	/**
	 * The current load; startLoad cancels it before starting another, so a replaced task runs
	 * onCancelled instead of onPostExecute and does not add stale rows.
	 */
	private DownLoadAsy loadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HRActivityManager.getInstance().add(this);
		idItem = new HashMap<String, Map<String, String>>();
		Intent intent = getIntent();
		String passEnCode = intent.getStringExtra("enCode");
		// Any other value, or none, keeps the GBK default.
		if ("UTF-8".equalsIgnoreCase(passEnCode)) {
			enCode = "UTF-8";
		}
		
		String tempString = intent.getStringExtra("selectedPeople");
		// A blank value or a lone "0" means no preselection, giving an empty array rather than a
		// one-item array.
		if (tempString != null && tempString.trim().length() > 0 && !tempString.trim().equals("0")) {
			selectePeople = tempString.split(",");
		} else {
			selectePeople = new String[]{};
		}
		

		tempString = intent.getStringExtra("selectedName");
		if (tempString != null && tempString.trim().length() > 0) {
			selectePeopleName = tempString.split(",");
		} else {
			selectePeopleName = new String[]{};
		}
		
		setContentView(R.layout.common_list_layout);
		
		title = intent.getStringExtra("title");
		if (title != null && !("".equals(title))) {
			TextView titleV = (TextView) findViewById(R.id.title);
			titleV.setText(title);
		}
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		
		// The switcher's first child stays visible until the first load completes.
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.common_list_switcher);
		listView = (ListView) findViewById(R.id.userListView);
		// The footer is both the load-more indicator and the marker the scroll listener looks for.
		listviewFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView.addFooterView(listviewFooter);
		
		listview_foot_more = (TextView) listviewFooter.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listviewFooter.findViewById(R.id.listview_foot_progress);
		
		selecTextView = (TextView) findViewById(R.id.textview_num);
		selecTextView.setText(""+selectePeople.length);
		// Multi-select counting in mHandler starts from the number of preselected ids.
		selecteNum = selectePeople.length;
		selectedButton = (TextView) findViewById(R.id.selectedButton);
		selectedButton.setOnClickListener(onClickListener);
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		// Hides the hint while the field has focus and restores the search hint once focus leaves.
		filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					filterEditText.setHint("");
				} else {
					filterEditText.setHint( getResources().getString(R.string.search));
				}
			}
		});
		filterEditText.setOnEditorActionListener(myOnEditorActionListener);

		search_image =(ImageView) findViewById(R.id.search_image);
		search_image.setOnClickListener(new View.OnClickListener() {
			//----插桩new------
			 						private static JoinPoint.StaticPart clickStaticPart = null;
									static {preClinit();}
									// Builds the AspectJ static join point once per class, so
									// every click only creates the runtime join point that
									// EventTrack receives.
									private static void preClinit() {
										Factory factory = new Factory("CommonListActivity.java", CommonListActivity.class);
										clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.CommonListActivity$3",
												"android.view.View", "v", "", "void"), 157);
									}
									@Override
									public void onClick(View v) {
										JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
										try {
											CloseSoftInput(filterEditText);
											// Takes the adapter's selected history before clearing
											// the rows, so choices survive the new search.
											idItem = mAdapter.getHistorySelected();
											mAdapter.clear();
											// Resetting to 0 makes the new search fetch page 1.
											pageNo = 0;
											startLoad();
										} finally {
											// Runs in finally so the click is tracked even when
											// the reload throws.
											EventTrack.aspectOf().onClickAspectj(joinPoint);
										}
									}
									//----插桩end------
								});
		
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		comfirmButton = (TextView) findViewById(R.id.comfirm);
		comfirmButton.setOnClickListener(onClickListener);
		goBackButton = (TextView) findViewById(R.id.back);
		goBackButton.setOnClickListener(onClickListener);
		
		urlString = intent.getStringExtra("url");
		urlString +="&pageSize="+pageSize;
		// Only URLs containing showNew=1 show the create button.
		if(urlString.contains("showNew=1")){
			View create = findViewById(R.id.create);
			create.setVisibility(View.VISIBLE);
			create.setOnClickListener(new View.OnClickListener() {
				//----插桩new------
	 						private static JoinPoint.StaticPart clickStaticPart = null;
							static {preClinit();}
							private static void preClinit() {
								Factory factory = new Factory("CommonListActivity.java", CommonListActivity.class);
								clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.CommonListActivity$4",
										"android.view.View", "view", "", "void"), 176);
							}
							@Override
							public void onClick(View view) {
								JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
								try {
									// Reuses the workflowid of the list URL, so the new-entry page
									// is for the same workflow.
									String workflowId = ActivityUtil.getRequestParameter(urlString,"workflowid");
									Intent intent = new Intent(CommonListActivity.this,WebViewActivity.class);
									StringBuffer url = new StringBuffer();
									// Drops "/client.do" from the server address to reach the web
									// root that holds the plugin page.
									url.append(Constants.serverAdd.replace("/client.do", ""));
									url.append("/mobile/plugin/1/view.jsp?workflowid=").append(workflowId);
									url.append("&showNew=1");
									intent.putExtra("url", url.toString());
									// Request code 100 with RESULT_OK sends onActivityResult down
									// its reload path.
									CommonListActivity.this.startActivityForResult(intent, 100);
								} finally {
									EventTrack.aspectOf().onClickAspectj(joinPoint);
								}
								//----插桩end------
							} 
				
			});
		}
		
		isSingleMode = intent.getBooleanExtra("isSingleSelecte", false);
		mAdapter = new CommonListAdapter(mHandler, this, isSingleMode);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(onScrollListener);
		// From here idItem is the map returned by the adapter, and the loop below adds the
		// preselected entries to it.
		idItem = mAdapter.getHistorySelected();
		
		// Ids and names are paired by index, so unequal counts close the screen with a toast
		// before any load.
		if(selectePeopleName.length != selectePeople.length){
			DisplayToast("数据异常");
			finish();
			return;
		}
		
		for (int i = 0; i < selectePeopleName.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("show1", selectePeopleName[i]);
			map.put("id", selectePeople[i]);
			// Preselected entries carry the same keys as fetched rows: show1 for the name, id and
			// selected.
			map.put("selected", "1");
			idItem.put(selectePeople[i], map);
		}
		startLoad();
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the first, non-repeated back press finishes, with a slide-right transition; a held
		// key does not repeat it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		// Returns true for every key code, so all key presses are reported as handled, not only
		// back.
		return true;
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Any touch-down hides the keyboard of the focused view; an empty filter field also loses
		// focus so its hint comes back.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null) {
				CloseSoftInput(v);
				if (filterEditText.getText().toString().trim().length() == 0) {
					filterEditText.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
    
	protected void CloseSoftInput(View v) {
		// Without a window token there is nothing to hide the keyboard from, so the call is
		// skipped.
		if (v == null || v.getWindowToken() == null) {
			return;
		}
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void startLoad() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new DownLoadAsy();
		loadTask.execute();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		//----插桩new------
		 						private static JoinPoint.StaticPart clickStaticPart = null;
								static {preClinit();}
								private static void preClinit() {
									Factory factory = new Factory("CommonListActivity.java", CommonListActivity.class);
									clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.CommonListActivity$7",
											"android.view.View", "v", "", "void"), 486);
								}
								@Override
								public void onClick(View v) {
									JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
									try {
										int id = v.getId();
										// Back records status "2" and clears the shared selection
										// list; confirm records "0".
										if (id == R.id.back) {// 返回
											EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
											EMobileApplication.mApplication1.setSelectedList(null);
											finish();
										} else if (id == R.id.comfirm) {// 确定
											// Called before the status is saved and closeAll runs,
											// and before opening the selected-items screen; its
											// return value is unused here.
											mAdapter.getSelected();
											EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
											closeAll();
										} else if (id == R.id.selectedButton) {
											mAdapter.getSelected();
											Intent intent = new Intent(CommonListActivity.this, SelectedCommonListActivity.class);
											intent.putExtra("title", title);
											CommonListActivity.this.startActivityForResult(intent, 100);
										} 
									} finally {
										EventTrack.aspectOf().onClickAspectj(joinPoint);
									}
									//----插桩end------
								}
	};
	
	/**
	 * Keeps every char from 0 to 255 as is and writes any other char as its UTF-8 bytes in %XX
	 * form; for example '€' gives bytes E2 82 AC, so "%E2%82%AC".
	 */
	public String Utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0 && c <= 255) {
				result.append(c);
			} else {
				byte[] b = new byte[0];
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so 0xE2 reads as -30, and adding 256 gives 226, hex
					// E2.
					if (k < 0)
						k += 256;
					result.append("%"	+ Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return result.toString();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 20 and 30 are checked before the request code, so either one, from any
		// request, rebuilds idItem from the shared selection list.
		if (20 == resultCode) {
			mAdapter.notifyDataSetChanged();
			List<Map<String, String>> selecteList = EMobileApplication.mApplication1.getSelectedList();
			selecteNum = selecteList.size();
			selecTextView.setText(""+selecteNum);
			idItem = mAdapter.getHistorySelected();
			idItem.clear();
			for (int i = 0; i < selecteList.size(); i++) {
				idItem.put(selecteList.get(i).get("id"), selecteList.get(i));
			}
			// Code 20 applies the rebuilt selection to the adapter and closes this screen as well.
			mAdapter.getSelected();
			finish();
		} else if ( 30 == resultCode) {
			mAdapter.notifyDataSetChanged();
			List<Map<String, String>> selecteList = EMobileApplication.mApplication1.getSelectedList();
			selecteNum = selecteList.size();
			selecTextView.setText(""+selecteNum);
			idItem = mAdapter.getHistorySelected();
			idItem.clear();
			for (int i = 0; i < selecteList.size(); i++) {
				idItem.put(selecteList.get(i).get("id"), selecteList.get(i));
			}
			// Code 30 keeps the screen open and, from now on, ignores the Intent's id list when
			// marking fetched rows.
			isFromWeb = false;
		} else if (requestCode == 100&& (resultCode == RESULT_OK)){
			CloseSoftInput(filterEditText);
			idItem = mAdapter.getHistorySelected();
			mAdapter.clear();
			pageNo = 0;
			startLoad();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Message 1000 comes from the adapter; single mode shows arg1 as is, while multi mode
    		// adds it, so a count of 3 with arg1 -1 shows 2.
    		if (msg.what == 1000) {
    			if (isSingleMode) {
    				selecTextView.setText((msg.arg1)+"");
    			} else {
    				selecteNum += msg.arg1;
        			selecTextView.setText(selecteNum + "");
				}
    			selecTextView.startAnimation(scaleAnimation);
			}
    	}
    };
    
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With no rows the footer is the only item, so an empty list never triggers paging.
			if (mAdapter.getCount() == 0) {
				return;
			}
			boolean loadMore = false;
			try {
				// More is loaded only when the footer's position equals the last visible one; a
				// lookup failure counts as not at the footer.
				loadMore = view.getPositionForView(listviewFooter) == view.getLastVisiblePosition();
			} catch (Exception e) {
				loadMore = false;
			}
			if (loadMore && hasNext && !isLoading) {
				isLoading = true;
				listview_foot_more.setText(R.string.load_ing);
				listview_foot_progress.setVisibility(View.VISIBLE);
				startLoad();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	class DownLoadAsy extends AsyncTask<Void, Void, ArrayList<Map<String, String>>> {

		private int page;

		@Override
		protected ArrayList<Map<String, String>> doInBackground(Void... params) {
			ArrayList<Map<String, String>> dataResults = new ArrayList<Map<String, String>>();
			try {
				// The request asks for the page after the last loaded one, so a reset to 0 fetches page 1.
				page = pageNo + 1;
				String keyword = filterEditText.getText().toString().trim();
				// The keyword is read from the field and URL-encoded with enCode, so an empty
				// field sends an empty keyword.
				String useString = urlString + "&pageno="+page+"&keyword=" + URLEncoder.encode(keyword,enCode);
				JSONObject jsonObject = EMobileHttpClient.getInstance(CommonListActivity.this).getAndGetJson(useString);

				hasNext = jsonObject.getBoolean("hasNext");
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jo.getString("id"));
					map.put("show1", jo.getString("show1"));
					// When a row has a count, fields show2 to show<count> are copied and any
					// missing one becomes ""; count 4 fills show2, show3 and show4.
					if (!ActivityUtil.getDataFromJson(jo,"count").equals("")) {
						map.put("count", jo.getString("count"));
						int count = Integer.parseInt(jo.getString("count"));
						for (int j = 2; j < (count + 1); j++) {
							if (jo.has("show" + j))
								map.put("show" + j, jo.getString("show" + j));
							else
								map.put("show" + j, "");
						}
					}else {
						try {
							// Without count only show2 is kept, trimmed, or "" when it is absent.
							map.put("show2", StringUtils.trimToEmpty(jo.getString("show2")));
						} catch (Exception e) {
							map.put("show2", "");
						}
					}
					if (isFromWeb) {
						// Stops at the first matching id with "1"; otherwise the last mismatch
						// leaves "0", and an empty id list adds no selected key.
						for (int j = 0; j < selectePeople.length; j++) {
							if (map.get("id").equals(selectePeople[j])) {
								map.put("selected", "1");
								break;
							} else {
								map.put("selected", "0");
							}
						}
					}
					// An id already in idItem overrides the check above and marks the row
					// selected.
					for (Map.Entry<String, Map<String, String>> entry : idItem.entrySet()) { 
						  String mapKey = entry.getKey(); 
						  if(mapKey != null && mapKey.equals(map.get("id"))) {
							  map.put("selected", "1");
							  break;
						  }
					 }
					dataResults.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a missing field or a bad count number, drops the whole page
				// and returns null.
				return null;
			}
			return dataResults;
		}

		@Override
		protected void onPostExecute(ArrayList<Map<String, String>> respons) {
			super.onPostExecute(respons);
			// pageNo advances only after a successful response, so a failed page is requested
			// again on the next load.
			if (respons != null)
				pageNo = page;
			if (respons == null) {
				Toast.makeText(CommonListActivity.this, R.string.request_failed, Toast.LENGTH_LONG).show();
			} else if(respons.size() > 0){
				mAdapter.add(respons);
			} else {
				Toast.makeText(CommonListActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			}
			listview_foot_progress.setVisibility(View.GONE);
			// The footer text shows that everything is loaded only when the server reports no next
			// page; otherwise it keeps its current text.
			if (!hasNext)
				listview_foot_more.setText(R.string.load_full);
			isLoading = false;
			
			if (!firstTime) {
				// Moves the switcher to its next child, which contains the list.
				mViewSwitcher.showNext();
				firstTime = true;
			}
		}
	}
	
	private TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {  
		@Override  
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {  
			// The search key does the same reset as the search icon: keep the selections, clear
			// the rows and load page 1.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
				CloseSoftInput(filterEditText);
				textView.requestFocus();
				idItem = mAdapter.getHistorySelected();
				mAdapter.clear();
				pageNo = 0;
				startLoad();
			}
			// Returns true for every editor action, including ones that are not search.
			return true;  
		}  
	};
}
