/*
 * Shows a dialog-styled form for the options of a calendar sync in one of two directions, picked
 * by the isToPhone extra: the start date, the schedule types and the local calendar account. The
 * options live in one SysSetData held in set, read from a cache file whose name depends on the
 * direction and written back after each change; when no cache exists, defaults are built with a
 * start six months back. Type and account choices come from NewAddCalSelectActivity through
 * startActivityForResult with request codes 100 and 101, and onActivityResult copies the replies
 * into set. Sure saves set and returns RESULT_OK with the direction; cancel just closes.
 */
package com.calvivik.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.obrovio.common.bean.SysSetData;
import com.lorsalin.event.EventTrack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NewCalSynActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds every option this screen edits; each change is also written to cacheFileName, so the
     * saved settings survive between openings.
     */
    public SysSetData set;

    /**
     * Direction chosen by the caller, true when the extra is missing; it selects the cache file,
     * the labels and how types are picked.
     */
    private boolean isToPhone = true;

    private String cacheFileName = "";

    private TextView syn_begin_time;
    private TextView syn_cal_type;
    private TextView syn_local_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消窗口进入时动画特效
        this.overridePendingTransition(R.anim.none, R.anim.none);
        // 设置对话框效果
        this.setTheme(R.style.MyDialogStyle);
        this.setContentView(R.layout.new_cal_syn_layout);
        this.findViewById(R.id.cancel).setOnClickListener(this);
        this.findViewById(R.id.sure).setOnClickListener(this);
        syn_begin_time = (TextView) this.findViewById(R.id.syn_begin_time);
        syn_begin_time.setOnClickListener(this);
        syn_cal_type = (TextView) this.findViewById(R.id.syn_cal_type);
        syn_cal_type.setOnClickListener(this);
        syn_local_id = (TextView) this.findViewById(R.id.syn_local_id);
        syn_local_id.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(this.getIntent().getStringExtra("title"));
        isToPhone = this.getIntent().getBooleanExtra("isToPhone", true);
        if (isToPhone) {
            // Each direction has its own cache file, so settings saved for one never overwrite the
            // other.
            cacheFileName = "isToPhone_set";
        } else {
            cacheFileName = "isToMobile_set";
            ImageView iv = (ImageView) this.findViewById(R.id.imageView);
            iv.setImageResource(R.drawable.tomobile);
            TextView tip_text = (TextView) this.findViewById(R.id.tip_text);
            tip_text.setText("同步本地日历账户");
            TextView syn_cal_type_tip = (TextView) this.findViewById(R.id.syn_cal_type_tip);
            syn_cal_type_tip.setText("保存为日程类型");
        }
        // A missing cache, or one holding another type, falls back to fresh defaults below.
        Object object = ObjectToFile.readObject(cacheFileName);
        if (object != null && object instanceof SysSetData) {
            set = (SysSetData) object;
        } else {
            set = new SysSetData();
            Calendar now = Calendar.getInstance();
            // 默认从六个月前开始同步
            now.add(Calendar.MONTH, -6);
            set.year = now.get(Calendar.YEAR);
            set.month = now.get(Calendar.MONTH);
            set.day = now.get(Calendar.DATE);
            set.isToMobile = isToPhone;
        }
        // Calendar months are zero-based, so the month is shown plus one: a stored 0 reads as 1.
        syn_begin_time.setText(set.year + "-" + (set.month + 1) + "-" + set.day);

        String cal_Name = "";
        // For the phone direction an empty list stands for all types, which matches what
        // onActivityResult stores when the picker returns isSelectAll.
        if (set.calTypeList == null || set.calTypeList.isEmpty()) {
            if (isToPhone) {
                syn_cal_type.setText(R.string.all_type);
            } else {// 默认取第一个日程类型
                // The other direction needs one type, so the first one from the local database is
                // put into set; with none the list stays empty and sure refuses to save. This
                // default reaches the cache only when a later change or sure writes set.
                CalType firstType = EM_DBHelper.getEMDBHelper().queryFirstType();
                ArrayList<CalType> mlist = new ArrayList<CalType>();
                if (firstType != null) {
                    mlist.add(firstType);
                }
                set.calTypeList = mlist;
                if (firstType != null) {
                    syn_cal_type.setText(firstType.getName());
                } else {
                    syn_cal_type.setText("");
                }
            }
        } else {
            // Joins the cached type names with commas, so names A and B show as "A,B".
            for (int i = 0; i < set.calTypeList.size(); i++) {
                CalType calType = set.calTypeList.get(i);
                if (i == 0) {
                    cal_Name = cal_Name + calType.name;
                } else {
                    cal_Name = cal_Name + "," + calType.name;
                }
            }
            syn_cal_type.setText(cal_Name);
        }

        // Runs on every open and fills loCalId only when the cache has none (or 0). Both callbacks are
        // empty, so a failure leaves loCalId unchanged and the account label is not updated here.
        EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait), new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (set.loCalId == null || set.loCalId.isEmpty() || "0".equals(set.loCalId)) {
                    set.loCalId = CalUtil.getFirstCalAccounts(NewCalSynActivity.this) + "";
                }
                return null;
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String cb) {
            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception e) {
            }
        }, false, true);
    }

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    /**
     * Builds the static join point describing onClick once per class load; each click makes a
     * JoinPoint from it for EventTrack.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("NewCalSynActivity.java", NewCalSynActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.NewCalSynActivity", "android.view.View", "view", "", "void"),
                152);
    }

    static {
        initJoinPoints();
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        // Made before the switch and handed to EventTrack in the finally block, so the click is
        // reported even when a case throws.
        JoinPoint jp = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            int id = v.getId();
            switch (id) {
                case R.id.cancel:
                    finish();
                    break;
                case R.id.sure:
                    // Saving is refused only in the non-phone direction with no type; in the phone
                    // direction an empty list is valid and means all types.
                    if (!isToPhone && (set.calTypeList == null || set.calTypeList.isEmpty())) {
                        ActivityUtil.DisplayToast(this, "日程类型为空");
                    } else {
                        // Writing set here also stores the defaults built in onCreate, which no
                        // edit has saved yet.
                        ObjectToFile.writeObject(set, cacheFileName);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("isToPhone", isToPhone);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case R.id.syn_begin_time:
                    // The dialog opens on the stored date, and a picked date is saved at once, so
                    // it persists even if the user then presses cancel.
                    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            set.year = year;
                            set.month = monthOfYear;
                            set.day = dayOfMonth;
                            syn_begin_time.setText(set.year + "-" + (set.month + 1) + "-" + set.day);
                            ObjectToFile.writeObject(set, cacheFileName);
                        }
                    }, set.year, set.month, set.day).show();
                    break;
                case R.id.syn_cal_type:
                    // The current type ids are passed as selects so the multi-select picker can
                    // mark them.
                    ArrayList<String> mlist = new ArrayList<String>();
                    if (set.calTypeList != null && !set.calTypeList.isEmpty()) {
                        for (CalType c : set.calTypeList) {
                            mlist.add(c.id);
                        }
                    }

                    Intent itent = new Intent(this, NewAddCalSelectActivity.class);
                    itent.putExtra("type", 2);
                    // The phone direction opens the picker with an all-types entry and
                    // multi-select; the other passes only the first type id as its single current
                    // choice.
                    if (isToPhone) {
                        itent.putExtra("showAllType", true);
                        itent.putExtra("isMulMode", true);
                        itent.putExtra("selects", mlist);
                    } else {
                        if (set.calTypeList != null && !set.calTypeList.isEmpty()) {
                            itent.putExtra("type_id", set.calTypeList.get(0).getId());
                        }
                    }
                    // The reply is handled in onActivityResult under request 100 and only with
                    // result code 2.
                    startActivityForResult(itent, 100);
                    break;
                case R.id.syn_local_id:
                    // 选择本地日历账户
                    Intent localCountIntent = new Intent(this, NewAddCalSelectActivity.class);
                    localCountIntent.putExtra("type", 3);
                    localCountIntent.putExtra("type_id", set.loCalId);
                    // The reply is handled under request 101 and only with result code 3.
                    startActivityForResult(localCountIntent, 101);
                    break;
                default:
                    break;
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(jp);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply is used only when both the request and the result code match and data is
        // present; any other case falls through to super.
        if (requestCode == 100 && resultCode == 2 && data != null) {
            try {
                ArrayList<CalType> typeList = new ArrayList<CalType>();
                if (isToPhone) {
                    // Select-all leaves typeList empty, which is how all types is stored.
                    if (data.getBooleanExtra("isSelectAll", false)) {
                        syn_cal_type.setText(R.string.all_type);
                    } else {
                        ArrayList<String> calTypeNames = data.getStringArrayListExtra("calTypeName");
                        ArrayList<String> calTypeIds = data.getStringArrayListExtra("calTypeId");
                        String typeName = "";
                        // Names are read by the same index as ids, so a names list shorter than
                        // the ids, or a missing ids list, throws into the catch below and leaves
                        // set and its cache as they were.
                        for (int i = 0; i < calTypeIds.size(); i++) {
                            CalType type = new CalType();
                            type.id = calTypeIds.get(i);
                            type.name = calTypeNames.get(i);
                            typeList.add(type);
                            if (i == 0) {
                                typeName = typeName + type.name;
                            } else {
                                typeName = typeName + "," + type.name;
                            }
                        }
                        syn_cal_type.setText(typeName);
                    }
                } else {
                    // A missing CaItem still replaces the list with an empty one, after which sure
                    // shows the empty-type toast.
                    CaItem caItem = (CaItem) data.getSerializableExtra("CaItem");
                    if (caItem != null) {
                        CalType type = new CalType();
                        type.name = caItem.getName();
                        type.id = caItem.getValue();
                        typeList.add(type);
                        syn_cal_type.setText(type.name);
                    }

                }
                set.calTypeList = typeList;
                ObjectToFile.writeObject(set, cacheFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This branch returns without calling super.onActivityResult.
            return;
        } else if (requestCode == 101 && resultCode == 3 && data != null) {
            Serializable se = data.getSerializableExtra("CaItem");
            if (se != null && se instanceof CaItem) {
                CaItem item = (CaItem) se;
                // The item's value becomes loCalId and its name fills the label; onCreate does not
                // set this label.
                set.loCalId = item.getValue();
                ObjectToFile.writeObject(set, cacheFileName);
                syn_local_id.setText(item.getName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean canUseStatueBar() {
        return false;
    }

    @Override
    public void finish() {
        // The no-animation transition is applied after super.finish so closing matches the
        // animation-free opening in onCreate.
        super.finish();
        // 取消窗口退出时动画特效
        this.overridePendingTransition(R.anim.none, R.anim.none);
    }

}
