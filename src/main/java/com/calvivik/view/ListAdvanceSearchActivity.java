/*
 * Presents an advanced search form for a workflow list and hands the chosen criteria back to the
 * caller. The form is seeded from the launching Intent's extras, and the user can edit the
 * keyword, flow id, optional request id, creator, archive status, date range and flow type; a
 * valid search returns them as extras on a RESULT_OK Intent. The flow-type picker is a two-level
 * popup whose parent and child entries are read from the local WorkFlowType table the first time
 * it opens, filtered by the allowed type ids, and held in the shared lists and selection fields
 * below. Creator choice goes out to ChatSelectPeopleActivity and comes back through onResume,
 * which reads the chosen rows only when isSelectPeople is set and the shared operationStatus
 * preference reads "0". Both the back button and a successful search write operationStatus "2"
 * before finishing.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.adapter.ListConditionAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ListCondition;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class ListAdvanceSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Header bar, tinted with the configured nav color and used as the anchor the type popup is
	 * dropped over.
	 */
	private View					top_layout;

	/**
	 * flow_request_text stays null unless the launching Intent asks for the request id row, so
	 * every later use checks it for null first.
	 */
	private EditText				flow_request_text, flow_id_text, flow_edit;

	/**
	 * Comma-separated ids of the chosen creators, rebuilt in onResume and split again in
	 * selectPeople to pre-mark them in the picker.
	 */
	private StringBuffer			selects_user		= new StringBuffer("");

	/**
	 * Display names in the same order as selects_user; this is the text shown in creator__text.
	 */
	private StringBuffer			selects_user_name	= new StringBuffer("");

	private TextView				creator__text;

	/**
	 * Order must match the archivestatus codes: textsSelect stores index plus one, so the views
	 * are added as all, pending, archived.
	 */
	private List<TextView>			archiveTexts	= new ArrayList<TextView>(1);

	/**
	 * Holds exactly six views in currDatesSelect order; textsSelect tells this list apart from
	 * archiveTexts by that size of six.
	 */
	private List<TextView>			datesTexts	= new ArrayList<TextView>(1);

	private int						archivestatus;// 1全部;2待归档;3已归档

	private int						currDatesSelect	;// 0全部时间;1本周;2本月;3本季;4本年;5自定义

	private View					date_layout, begein_date_text, end_date_text;

	private TextView				show_begein_date_text, show_end_date_text;

	/**
	 * Stored as {year, month 1-12, day}; the 1-based month is converted to and from Calendar's
	 * 0-based month in selectDate.
	 */
	private int[]					eventBeginDate	= new int[3];
	
	private int[]					eventEndDate	= new int[3];

	/**
	 * Set when the people picker is launched, so onResume imports a selection only on the way back
	 * from it.
	 */
	private boolean					isSelectPeople;

	/**
	 * listtypes is a comma-separated list of flow type ids the user may see; the two Selected ids
	 * hold the chosen parent and child, with empty meaning all types.
	 */
	private String					listtypes, currParentSelectId, currChildSelectedId, listtypestr, parentName;

	private TextView				path_text;

	private ListConditionAdapter	canditonParentAdapter, canditonChildAdapter;

	/**
	 * After each load, entry 0 is a synthetic all-types item with an empty flowId, added before
	 * the database rows.
	 */
	private List<ListCondition>		allParents		= new ArrayList<ListCondition>();

	/**
	 * Every child type that passed isFlowCanShow, across all parents; the right list is cut from
	 * it.
	 */
	private List<ListCondition>		allChilds		= new ArrayList<ListCondition>();

	/**
	 * Children of the chosen parent shown in the right list; when a parent other than entry 0 is
	 * chosen it starts with an all-types item whose flowId is "-1".
	 */
	private List<ListCondition>		currChilds		= new ArrayList<ListCondition>();

	/**
	 * List positions of the chosen parent in allParents and of the chosen child.
	 */
	private int						currParentSelect, currChildSelect;

	/**
	 * Built on the first showConditionPop call and reused afterwards, so its lists keep their
	 * state between openings.
	 */
	private PopupWindow				conditionPop;

	private ScrollView				scrollview;

	/**
	 * When true every flow type is shown and listtypes is ignored.
	 */
	private boolean					isAllSelect;

	/**
	 * Parent ids of children that passed isFlowCanShow; the TreeSet keeps each id once.
	 */
	private Set<String>				listtypesParents	= new TreeSet<String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan rather than resize for the keyboard, and keep it hidden when the form opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.list_advance_layout);
		Intent intent = getIntent();
		// 流程请求id
		if (intent.getBooleanExtra("shouldShowRequest", false)) {
			// The field is only assigned here, so when the row stays hidden the search case skips
			// flowRequestId.
			findViewById(R.id.request_id_layout).setVisibility(View.VISIBLE);
			flow_request_text = (EditText) findViewById(R.id.flow_request_text);
			flow_request_text.setText(intent.getStringExtra("flowRequestId"));
		}

		// Read under the same keys the search case writes back.
		isAllSelect = intent.getBooleanExtra("isAllSelect", false);
		listtypes = intent.getStringExtra("listtypes");
		currParentSelectId = intent.getStringExtra("currParentSelectId");
		currChildSelectedId = intent.getStringExtra("currChildSelectedId");
		top_layout = findViewById(R.id.top_layout);
		top_layout.setBackgroundColor(Constants.config.navcolor);

		flow_edit = (EditText) findViewById(R.id.flow_edit);
		// The extra key "keywork" is used as it stands both here and in the search result.
		flow_edit.setText(intent.getStringExtra("keywork"));

		//流程类型
		listtypestr = intent.getStringExtra("listtypestr");
		// Default label for the popup's parent level, replaced when a parent row is chosen.
		parentName = getString(R.string.all_type);
		path_text = (TextView) findViewById(R.id.path_text);
		// The path label keeps its layout text when no type string was passed.
		if(!StringUtil.isEmpty(listtypestr)) {
			path_text.setText(listtypestr);
		}
		path_text.setOnClickListener(this);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		((TextView) findViewById(R.id.title)).setText(R.string.doc_super_search_text);
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		flow_id_text = (EditText) findViewById(R.id.flow_id_text);
		if (!ActivityUtil.isNull(intent.getStringExtra("flowId")))
			flow_id_text.setText(intent.getStringExtra("flowId"));

		creator__text = (TextView) findViewById(R.id.creator__text);
		creator__text.setOnClickListener(this);
		// A long press asks for confirmation and then clears the creator text and both the id and
		// name buffers.
		creator__text.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				AlertDialog dialog = new AlertDialog(ListAdvanceSearchActivity.this).builder();
				dialog.setTitle(getString(R.string.prompt));
				dialog.setMsg(getString(R.string.doc_super_clear_data));
				dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						creator__text.setText(null);
						selects_user = new StringBuffer("");
						selects_user_name = new StringBuffer("");
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
				return true;
			}});
		// Both buffers are restored only when an id string was passed; the name string is taken
		// alongside it.
		if (!ActivityUtil.isNull(intent.getStringExtra("selects_user"))) {
			selects_user = new StringBuffer(intent.getStringExtra("selects_user"));
			selects_user_name = new StringBuffer(intent.getStringExtra("selects_user_name"));
			creator__text.setText(selects_user_name);
		}
		
		int selectArchiveText = R.id.archive_all_text;
		TextView archive_all_text = (TextView) this.findViewById(R.id.archive_all_text);
		archive_all_text.setOnClickListener(this);
		TextView hava_no_archiving_text = (TextView) this.findViewById(R.id.hava_no_archiving_text);
		hava_no_archiving_text.setOnClickListener(this);
		TextView archived_text = (TextView) this.findViewById(R.id.archived_text);
		archived_text.setOnClickListener(this);
		archiveTexts.add(archive_all_text);
		archiveTexts.add(hava_no_archiving_text);
		archiveTexts.add(archived_text);
		// Defaults to 1; any value other than 2 or 3 also selects the all view.
		archivestatus = intent.getIntExtra("archivestatus", 1);
		if (archivestatus == 2) {
			selectArchiveText = R.id.hava_no_archiving_text;
		} else if (archivestatus == 3) {
			selectArchiveText = R.id.archived_text;
		}
		// textsSelect also writes archivestatus back from the matched view's index.
		textsSelect(archiveTexts, selectArchiveText);

		// Starts at the this-year view, which is why the currDatesSelect 4 branch below needs no
		// body; 0 and any unknown value fall to the all-time view.
		int selectDateText = R.id.this_year_text;
		TextView all_date_text = (TextView) this.findViewById(R.id.all_date_text);
		all_date_text.setOnClickListener(this);
		TextView this_week_text = (TextView) this.findViewById(R.id.this_week_text);
		this_week_text.setOnClickListener(this);
		TextView this_month_text = (TextView) this.findViewById(R.id.this_month_text);
		this_month_text.setOnClickListener(this);
		TextView this_season_text = (TextView) this.findViewById(R.id.this_season_text);
		this_season_text.setOnClickListener(this);
		TextView this_year_text = (TextView) this.findViewById(R.id.this_year_text);
		this_year_text.setOnClickListener(this);
		TextView custom_text = (TextView) this.findViewById(R.id.custom_text);
		custom_text.setOnClickListener(this);
		date_layout = this.findViewById(R.id.date_layout);
		datesTexts.add(all_date_text);
		datesTexts.add(this_week_text);
		datesTexts.add(this_month_text);
		datesTexts.add(this_season_text);
		datesTexts.add(this_year_text);
		datesTexts.add(custom_text);
		// Both ends start at today, so the custom range shows today until custom values are passed
		// or picked.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		eventEndDate[0] = eventBeginDate[0] = year;
		eventEndDate[1] = eventBeginDate[1] = (month + 1);
		eventEndDate[2] = eventBeginDate[2] = day;
		currDatesSelect = intent.getIntExtra("currDatesSelect", 0);
		if (currDatesSelect == 1) {
			selectDateText = R.id.this_week_text;
		} else if (currDatesSelect == 2) {
			selectDateText = R.id.this_month_text;
		} else if (currDatesSelect == 3) {
			selectDateText = R.id.this_season_text;
		} else if (currDatesSelect == 4) {
		} else if (currDatesSelect == 5) {
			String listCustomBeginTime = intent.getStringExtra("listCustomBeginTime");
			String listCustomEndTime = intent.getStringExtra("listCustomEndTime");
			// Custom mode replaces today's values with arrays built by CalUtil.getDateArr from the
			// saved begin and end strings.
			eventBeginDate = CalUtil.getDateArr(listCustomBeginTime);
			eventEndDate = CalUtil.getDateArr(listCustomEndTime);
			selectDateText = R.id.custom_text;
		} else {
			selectDateText = R.id.all_date_text;
		}
		// date_layout has been found above, so textsSelect can show or hide it for the custom
		// choice; currDatesSelect is re-derived from the matching view's index.
		textsSelect(datesTexts, selectDateText);
		begein_date_text = this.findViewById(R.id.begein_date_text);
		begein_date_text.setOnClickListener(this);
		end_date_text = this.findViewById(R.id.end_date_text);
		end_date_text.setOnClickListener(this);
		show_begein_date_text = (TextView) this.findViewById(R.id.show_begein_date_text);
		show_begein_date_text.setOnClickListener(this);
		show_end_date_text = (TextView) this.findViewById(R.id.show_end_date_text);
		show_end_date_text.setOnClickListener(this);
		show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
		show_end_date_text.setText(getDateStringForArr(eventEndDate));
		// The archive filter row is hidden only when the caller passes shouldShowAchive as false.
		if(!intent.getBooleanExtra("shouldShowAchive", true)) {
			findViewById(R.id.archive_layout).setVisibility(View.GONE);
			findViewById(R.id.line_temp3).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {

		// One listener serves every clickable view in the form and the type popup's root view.
		switch (view.getId()) {
		case R.id.path_text:
			showConditionPop();
			break;
		case R.id.list_condition_pop:
			// The popup is only dismissed, not discarded, so the next opening reuses it.
			conditionPop.dismiss();
			break;
		case R.id.top_back:// 回退
			// Back leaves without setResult, so the caller receives no criteria; operationStatus
			// is still set to "2".
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			ListAdvanceSearchActivity.this.finish();
			break;
		case R.id.creator__text:
			selectPeople();
			break;
		case R.id.archive_all_text:
		case R.id.hava_no_archiving_text:
		case R.id.archived_text:
			this.textsSelect(archiveTexts, view.getId());
			break;
		case R.id.all_date_text:
		case R.id.this_week_text:
		case R.id.this_month_text:
		case R.id.this_season_text:
		case R.id.this_year_text:
		case R.id.custom_text:
			this.textsSelect(datesTexts, view.getId());
			break;
		case R.id.begein_date_text:
		case R.id.show_begein_date_text:
			selectDate(true);
			break;
		case R.id.end_date_text:
		case R.id.show_end_date_text:
			selectDate(false);
			break;
		case R.id.search:
			// Nothing is returned while a custom range begins after it ends; isValidity has
			// already shown the toast.
			if(isValidity()){
			Intent backIntent = new Intent();
			backIntent.putExtra("keywork", flow_edit.getText().toString());
			backIntent.putExtra("flowId", flow_id_text.getText().toString());
			if (flow_request_text != null)
				backIntent.putExtra("flowRequestId", flow_request_text.getText().toString());
			if (selects_user != null)
				backIntent.putExtra("selects_user", selects_user.toString());
			if (selects_user_name != null)
				backIntent.putExtra("selects_user_name", selects_user_name.toString());
			backIntent.putExtra("archivestatus", archivestatus);
			backIntent.putExtra("currDatesSelect", currDatesSelect);
			// Custom bounds are widened to whole days, begin at 00:00:00 and end at 23:59:59, so a
			// one-day range still covers that whole day.
			if (currDatesSelect == 5) {
				backIntent.putExtra("listCustomBeginTime", CalUtil.getTimeStr(eventBeginDate,new int[]{0,0,0}));
				backIntent.putExtra("listCustomEndTime",CalUtil.getTimeStr(eventEndDate,new int[]{23,59,59}));
			}

			// Type ids and label are returned as they stand, possibly null or empty when no type
			// was chosen.
			backIntent.putExtra("currParentSelectId", currParentSelectId);
			backIntent.putExtra("currChildSelectedId", currChildSelectedId);
			backIntent.putExtra("listtypestr", listtypestr);
			setResult(Activity.RESULT_OK, backIntent);
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			ListAdvanceSearchActivity.this.finish();
			}
			break;
		case R.id.cancle:
			// Resets every field to its empty or default state; the date range arrays keep their
			// last values.
			flow_edit.setText("");
			listtypestr = "";
			path_text.setText(listtypestr);
			currParentSelectId = "";
			currChildSelectedId = "";
			flow_id_text.setText("");
			creator__text.setText("");
			selects_user = new StringBuffer("");
			selects_user_name = new StringBuffer("");
			if(archiveTexts != null && !archiveTexts.isEmpty()) {
				// performClick routes through this onClick, so textsSelect resets archivestatus to
				// 1, currDatesSelect to 0 and hides the custom date row.
				archiveTexts.get(0).performClick();
			}
			if(datesTexts != null && !datesTexts.isEmpty()) {
				datesTexts.get(0).performClick();
			}
			break;
		}
	}

	private void showConditionPop() {
		// The popup and its lists are built and loaded once; later calls take the else branch and
		// just show it again.
		if (conditionPop == null) {
			if (conditionPop == null) {
				final View popView = View.inflate(this, R.layout.list_advance_condition_pop_layout, null);
				popView.setOnClickListener(this);
				final ListView left_listview = (ListView) popView.findViewById(R.id.left_listview);
				final ListView right_listview = (ListView) popView.findViewById(R.id.right_listview);
				// Choosing a new parent rebuilds currChilds from allChilds; entry 0 is handled
				// afterwards as the all-types choice that closes the popup at once.
				left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (currParentSelect != position && canditonParentAdapter != null) {// 更新
							canditonParentAdapter.selecItemFromPosition(position);
							String parentId = allParents.get(position).flowId;
							parentId = parentId == null ? "" : parentId;
							currParentSelect = position;
							currParentSelectId = parentId;
							// Children are re-gathered for each parent, and selection flags are
							// reset so only the child whose id matches currChildSelectedId shows
							// as selected.
							currChilds.clear();
							ListCondition currParenClerCondition = new ListCondition();
							// Entry 0 leaves currChilds empty, since that choice closes the popup
							// below.
							if (position != 0) {
								currParenClerCondition.flowId = "-1";
								currParenClerCondition.name = getString(R.string.all_type);
								// The synthetic entry is marked only when the stored child id is
								// "-1", which the right list stores when its first entry is
								// picked.
								if (currParenClerCondition.flowId.equals(currChildSelectedId)) {
									currParenClerCondition.isSelected = true;
								}
								currChilds.add(currParenClerCondition);
								for (int i = 0; i < allChilds.size(); i++) {
									ListCondition child = allChilds.get(i);
									child.isSelected = false;
									if (!ActivityUtil.isNull(currChildSelectedId) && currChildSelectedId.equals(child.flowId)) {
										child.isSelected = true;
										currChildSelect = i;
									}
									if (parentId.equals(child.parentId)) {
										currChilds.add(child);
									}
								}
							}
							// A fresh adapter is bound each time so the right list shows the new
							// currChilds.
							canditonChildAdapter = new ListConditionAdapter(ListAdvanceSearchActivity.this, currChilds,false);
							right_listview.setAdapter(canditonChildAdapter);
							right_listview.setSelection(currChildSelect);

							// Kept so the right list can show this parent's name when its
							// all-types entry is picked.
							parentName = allParents.get(position).name;
						}
						
						// Picking all types clears both ids and closes the popup without waiting
						// for a child choice; this runs even when entry 0 was already selected.
						if (position == 0) {
							currParentSelectId = "";
							currChildSelectedId = "";
							conditionPop.dismiss();
							parentName = getString(R.string.all_type);
							listtypestr = parentName;
							path_text.setText(listtypestr);
						}
					}
				});

				right_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// When currChildSelect is 0 the adapter selection is refreshed even on the
						// same position.
						if ((currChildSelect==0) || (currChildSelect != position && canditonParentAdapter != null)) {// 更新
							canditonChildAdapter.selecItemFromPosition(position);
							currChildSelect = position;
						}

						// The clicked entry's id and name become the filter; for the synthetic
						// first entry that id is "-1".
						if (currChilds != null && position < currChilds.size()) {
							ListCondition currChild = currChilds.get(position);
							currChildSelectedId = currChild.flowId;
							listtypestr = currChild.name;
						}
						// On the first entry the label falls back to the parent's name; for
						// example, picking it under parent P shows P rather than the all-types
						// text.
						if (currChildSelect == 0) {
							listtypestr = parentName;
						}
						path_text.setText(listtypestr);
						if (conditionPop != null) {
							conditionPop.dismiss();
						}
					}
				});

				conditionPop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				conditionPop.setOutsideTouchable(false);
				conditionPop.setBackgroundDrawable(new BitmapDrawable());

				// The query and filtering run in the Callable passed to EMobileTask.doAsync; the
				// first Callback binds the adapters and shows the popup, and the second turns an
				// exception into a toast.
				EMobileTask.doAsync(this, "", "", new Callable<Boolean>() {
					// A child passes when isAllSelect is set or its flowId is one of the
					// comma-separated listtypes; for example, listtypes "12,15" keeps ids 12 and
					// 15 and records their parent ids. A null listtypes throws inside the try, and
					// the child is dropped.
					private boolean isFlowCanShow(ListCondition currChild){
						if(isAllSelect) {
							return true;
						}
						try {
							String[] ids = listtypes.split(",");
							for(int i = 0;i < ids.length;i++) {
								if(currChild.flowId.equals(ids[i])) {
									listtypesParents.add(currChild.parentId);
									return true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;	
					}
					
					// A parent passes when isAllSelect is set or one of the already kept children
					// named it, so this depends on listtypesParents being filled first.
					private boolean isParentCanShow(String parentId){
						if(isAllSelect) {
							return true;
						}
						try {
							Iterator<String> it =listtypesParents.iterator();
							while(it.hasNext()) {
								String s = it.next();
								if(parentId.equals(s)) {
									return true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;	
					}
					@Override
					public Boolean call() throws Exception {
						Cursor cursor = null;
						try {
							// All lists are cleared first, so every load replaces the previous
							// contents instead of appending.
							listtypesParents.clear();
							allParents.clear();
							allChilds.clear();
							List<ListCondition> tempParents = new ArrayList<ListCondition>();
							ListCondition allCondition = new ListCondition();
							allCondition.flowId = "";
							allCondition.name = getString(R.string.all_type);
							// The all-types item starts selected only when no parent id was
							// stored.
							if (ActivityUtil.isNull(currParentSelectId)) {
								allCondition.isSelected = true;
							}
							allParents.add(allCondition);
							// Rows come in dsporder, then name, then id order, and both lists keep
							// that order.
							cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery("select id,name,isParent,parent from WorkFlowType order by dsporder,name,id", null);
							while (cursor.moveToNext()) {
								ListCondition condition = new ListCondition();
								condition.flowId = getValue(cursor, "id");
								// Marking by id lets the success callback find and re-click the
								// stored parent.
								if (!ActivityUtil.isNull(currParentSelectId) && currParentSelectId.equals(condition.flowId)) {
									condition.isSelected = true;
								}
								condition.name = getValue(cursor, "name");
								// isParent is true only for the string "1"; any other value,
								// including an empty one, makes the row a child.
								condition.isParent = "1".equals(getValue(cursor, "isParent"));
								if (condition.isParent) {
									tempParents.add(condition);
								} else {
									condition.parentId = getValue(cursor, "parent");
									if (isFlowCanShow(condition)) {
										allChilds.add(condition);
									}
								}
							}
							
							// Parents are filtered after the cursor loop because isParentCanShow
							// needs every kept child's parent id in listtypesParents; filtering
							// inside the loop would drop a parent read before its children.
							for(int i = 0; i < tempParents.size(); i++){
								ListCondition temp = tempParents.get(i);
								if(isParentCanShow(temp.flowId)){
									allParents.add(temp);
									if(temp.isSelected){
										// position of this parent in the shown list
										currParentSelect = allParents.size() - 1;
									}
								}
							}
							// The returned value is null on every path, and the success callback
							// does not read it.
							return null;
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// The cursor is closed whether the query succeeded or threw.
							if(cursor != null&&!cursor.isClosed()){
								cursor.close();
							}
						}
						return null;
					}

					// Null and the literal text "null" both become ""; a missing column makes
					// getColumnIndex return -1, the read throws, and "" is returned.
					private String getValue(Cursor cursor, String columnName) {
						try {
							String value = cursor.getString(cursor.getColumnIndex(columnName));
							return value == null || "null".equals(value) ? "" : value;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return "";
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						// Both lists are bound only now that allParents is loaded; on the first
						// load currChilds stays empty until a parent is chosen.
						canditonParentAdapter = new ListConditionAdapter(ListAdvanceSearchActivity.this, allParents,true);
						left_listview.setAdapter(canditonParentAdapter);

						canditonChildAdapter = new ListConditionAdapter(ListAdvanceSearchActivity.this, currChilds,false);
						right_listview.setAdapter(canditonChildAdapter);
						// Offsetting by minus the header height places the popup over top_layout
						// rather than below it.
						conditionPop.showAsDropDown(top_layout, 0, -top_layout.getHeight());

						// currParentSelect is zeroed before the simulated click because the left
						// handler ignores a click on the current position; the click then rebuilds
						// that parent's children and restores the child selection.
						if (currParentSelect != 0) {
							int select = currParentSelect;
							currParentSelect = 0;
							left_listview.performItemClick(left_listview, select, select);
							left_listview.setSelection(select);
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						ExceptionWorkAndToast.ExceptionToast(ListAdvanceSearchActivity.this, e);
					}
				}, false, true);
			}
		}else{
			conditionPop.showAsDropDown(top_layout, 0, -top_layout.getHeight());
		}
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isValidity(){
		try {
			if(5 == currDatesSelect){
				String beginTime = CalUtil.getTimeStr(eventBeginDate,new int[]{0,0,0});
				String endTime = CalUtil.getTimeStr(eventEndDate, new int[]{0,0,0});
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar beginDate = Calendar.getInstance();
				beginDate.setTime(format.parse(beginTime));
				Calendar endDate = Calendar.getInstance();
				endDate.setTime(format.parse(endTime));
				if(beginDate.compareTo(endDate) > 0 ){
					this.DisplayToast(this.getResources().getString(R.string.start_time_end_time_error));
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Opens the dialog on the stored begin or end date. Calendar months are 0-based while the
	 * arrays hold 1-12, hence the minus one here and the plus one on set; for example, month 2
	 * from the dialog is stored as 3 and shown as -03.
	 */
	private void selectDate(final boolean isBegin) {
		try {
			Calendar cal = Calendar.getInstance();
			if (isBegin) {
				cal.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2]);
			} else {
				cal.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2]);
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					if (isBegin) {
						eventBeginDate[0] = year;
						eventBeginDate[1] = month + 1;
						eventBeginDate[2] = dayOfMonth;
						show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
					} else {
						eventEndDate[0] = year;
						eventEndDate[1] = month + 1;
						eventEndDate[2] = dayOfMonth;
						show_end_date_text.setText(getDateStringForArr(eventEndDate));
					}
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the view whose id matches and clears the rest, writing that view's index back as
	 * currDatesSelect for the six-entry date list, or index plus one as archivestatus otherwise;
	 * for example, archived_text at index 2 gives archivestatus 3. An id not in the list deselects
	 * every view and leaves both codes unchanged.
	 */
	private void textsSelect(List<TextView> list, int viewId) {

		for (int i = 0; i < list.size(); i++) {
			TextView temp = list.get(i);
			if (viewId == temp.getId()) {
				temp.setSelected(true);
				if (list.size() == 6) {
					currDatesSelect = i;
				} else {
					archivestatus = i + 1;
				}
			} else {
				temp.setSelected(false);
			}
		}

		// Choosing custom shows the date row and posts a scroll to the bottom so the row comes
		// into view; any other date choice hides it.
		if (list != null && list.size() == 6) {
			if (viewId == R.id.custom_text) {
				date_layout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			} else {
				date_layout.setVisibility(View.GONE);
			}
		}

	}


	/**
	 * The scroll is queued as a message rather than run inline, so it happens after the click that
	 * made date_layout visible has returned.
	 */
	private Handler					handler	= new Handler() {
												public void handleMessage(android.os.Message msg) {
													scrollview.fling(5);
													scrollview.fullScroll(ScrollView.FOCUS_DOWN);
												}
											};

	@Override
	protected void onResume() {
		super.onResume();
		String operationStatus = EMobileApplication.mPref.getString("operationStatus", "2");
		if (isSelectPeople && "0".equals(operationStatus)) {
			ArrayList<Map<String, String>> list = SQLTransaction.getInstance().selectedList("SelectedOrder");
			if (list != null) {
				selects_user = null;
				selects_user = new StringBuffer("");
				selects_user_name = null;
				selects_user_name = new StringBuffer("");
				// Ids and names are joined with commas and no trailing comma; for example, two
				// rows with ids a and b give "a,b".
				for (int i = 0; i < list.size(); i++) {
					if (i < list.size() - 1) {
						selects_user.append(list.get(i).get("ID"));
						selects_user.append(",");
						selects_user_name.append(list.get(i).get("Name"));
						selects_user_name.append(",");
					} else {
						selects_user.append(list.get(i).get("ID"));
						selects_user_name.append(list.get(i).get("Name"));
					}
				}
			}
			// Even when the list is null, the creator text is reset to the current names.
			if (creator__text != null)
				creator__text.setText(selects_user_name);
			isSelectPeople = false;
		}
	}

	/**
	 * Passes the current ids as selectedIDs so the picker opens with them marked. An empty buffer
	 * splits to one empty string, so the list then holds a single "" entry.
	 */
	private void selectPeople() {
		isSelectPeople = true;

		ArrayList<String> tempList = new ArrayList<String>();
		String[] temp = selects_user.toString().split(",");
		if (temp != null && temp.length > 0) {// 初始化已选标记
			for (int i = 0; i < temp.length; i++) {
				tempList.add(temp[i]);
			}
		}

		Intent intent = new Intent(ListAdvanceSearchActivity.this, ChatSelectPeopleActivity.class);
		intent.putExtra("shouldOrder", true);
		intent.putExtra("isSingleSelecte", true);
		intent.putStringArrayListExtra("selectedIDs", tempList);
		// Started without a request code; the choice comes back through the SelectedOrder table
		// and operationStatus, which onResume reads.
		ListAdvanceSearchActivity.this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Builds year-MM-DD from a {year, month, day} array, zero-padding a month or day below 10; for
	 * example, {year, 3, 7} gives year-03-07. An array shorter than three throws, and "" is
	 * returned.
	 */
	private String getDateStringForArr(int[] dateArr) {
		try {
			String dateString = dateArr[0] + "";
			if (dateArr[1] < 10) {
				dateString += "-0" + (dateArr[1]);
			} else {
				dateString += "-" + dateArr[1];
			}
			if (dateArr[2] < 10) {
				dateString += "-0" + (dateArr[2]);
			} else {
				dateString += "-" + (dateArr[2]);
			}
			return dateString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	
}
