/*
 * Shows which receivers of a ding have confirmed it and which have not, as list rows of five
 * avatars with names. onCreate reads the distinct receiver/confirm pairs for the ding id in the
 * "Service_ding_msg_id" extra from the local DingWork table on a background task. It splits them
 * into an unconfirmed group and a confirmed group, pads each group with blank entries to a
 * multiple of five, and cuts the result into ListReciverItem rows. The success callback stores the
 * rows in listDatas and sets the status text from the two counts. DingSureAdapter then draws each
 * row and puts a heading above the first row of each group; tapping a filled cell passes that
 * user's id to ActivityUtil.openAddress.
 */
package com.calvivik.view;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ReciverItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DingSureDetailActivity extends BaseActivity {

    private DingSureAdapter adapter;
    private ImageLoader loader;
    private PullRefreshAndBottomLoadListView list_view;
    private View loading_layout;
    private TextView tv_status;
    /**
     * Rows drawn by the adapter, filled once in the load callback.
     */
    private List<ListReciverItem> listDatas = new ArrayList<ListReciverItem>();

    /**
     * Real group sizes taken before padding, so blank cells are never counted. They are set on the
     * background thread and read by the callback and by the adapter.
     */
    private int confirm_num = 0;
    private int not_confirm_num = 0;
    /**
     * Both lists gain blank padding entries during loading, so afterwards their sizes no longer
     * equal the counts above.
     */
    private List<ReciverItem> notConfirData = new ArrayList<ReciverItem>();
    private List<ReciverItem> confirData = new ArrayList<ReciverItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ding_sure_detail);
        findViewById(R.id.head_top_layout).setBackgroundColor(Constants.config.navcolor);
        // Key used to select this ding's rows from DingWork.
        final String dingServiceId = getIntent().getStringExtra("Service_ding_msg_id");
        loader = ImageLoader.getInstance(this);
        loading_layout = findViewById(R.id.loading_layout);
        tv_status = (TextView) findViewById(R.id.tv_status);
        View iv = findViewById(R.id.anim);
        // The loading view's background must be an AnimationDrawable; it is shown while the query
        // runs and is hidden by either callback.
        AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
        anim.start();
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tittle = (TextView) findViewById(R.id.title);
        tittle.setText(R.string.confirmed_deatil);
        list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);

        EMobileTask.doAsync(DingSureDetailActivity.this, null, null, new Callable<List<ListReciverItem>>() {

            @Override
            public List<ListReciverItem> call() throws Exception {
                // distinct collapses repeated receiver/confirm pairs, so a receiver stored twice
                // in the same state appears once, while one stored in both states appears in both
                // groups. Newest rows by recodeId come first.
                String Sql =
                        "select distinct ding_reciver,ding_confirm from DingWork where service_ding_msgId = ?"
                                + "  order by recodeId desc ";
                ArrayList<Map<String, String>> arrays = new ArrayList<Map<String, String>>();
                Cursor cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(Sql, new String[] { dingServiceId });
                try {
                    // Copies every column into a map keyed by column name, so the rows can still
                    // be read after the cursor is closed in finally.
                    String[] columns = cursor.getColumnNames();
                    while (cursor.moveToNext()) {
                        Map<String, String> row = new HashMap<String, String>();
                        for (int c = 0; c < columns.length; c++) {
                            row.put(columns[c], cursor.getString(c));
                        }
                        arrays.add(row);
                    }
                } finally {
                    cursor.close();
                }
                for (int i = 0; i < arrays.size(); i++) {
                    ReciverItem item = new ReciverItem();
                    // The id is the row's index as text. Only real receivers get one, and the
                    // adapter treats an entry without an id as a blank cell.
                    item.id = i + "";
                    item.userid = arrays.get(i).get("ding_reciver");
                    item.confirm = arrays.get(i).get("ding_confirm");
                    // Face URL and name come from two further local lookups made for each
                    // receiver.
                    item.headUrl = SQLTransaction.getInstance().queryFaceUrlByID(item.userid);
                    item.userName = SQLTransaction.getInstance().queryNameByID(item.userid);
                    // Only the exact string "false" counts as unconfirmed; any other value, such
                    // as "true", goes into the confirmed group.
                    if (item.confirm.equals("false")) {
                        notConfirData.add(item);
                    } else
                        confirData.add(item);
                }
                not_confirm_num = notConfirData.size();
                confirm_num = confirData.size();

                List<ListReciverItem> items = new ArrayList<ListReciverItem>();

                // Pads to a multiple of five so no later row mixes the two groups; an empty group
                // gets five blanks and still yields one row. For example, 7 unconfirmed gives a
                // remainder of 2, so 3 blanks are added for 10 entries and two rows. These blanks
                // keep a null confirm.
                int not_conf_rem = notConfirData.size() % 5;
                if (not_conf_rem != 0 || notConfirData.isEmpty()) {
                    for (int i = 0; i < 5 - not_conf_rem; i++) {
                        ReciverItem item = new ReciverItem();
                        notConfirData.add(item);
                    }
                }
                int conf_rem = confirData.size() % 5;
                // Confirmed blanks are tagged "true" so a padded row still reads as confirmed. For
                // example, 3 confirmed gives a remainder of 3, so 2 blanks are added for one row
                // of five.
                if (conf_rem != 0 || confirData.isEmpty()) {
                    for (int i = 0; i < 5 - conf_rem; i++) {
                        ReciverItem item = new ReciverItem();
                        item.confirm = "true";
                        confirData.add(item);
                    }
                }
                // Unconfirmed entries come first and confirmed ones after; the adapter relies on
                // this order to place the two headings.
                List<ReciverItem> item3s = new ArrayList<ReciverItem>();
                item3s.addAll(notConfirData);
                item3s.addAll(confirData);
                // Steps five entries at a time. get(j) stays in range because the padding made the
                // total a multiple of five. A row's confirm is copied from its first entry, so 7
                // unconfirmed and 3 confirmed give rows reading "false", "false", "true".
                for (int i = 0; i < item3s.size();) {
                    ListReciverItem listItem = new ListReciverItem();
                    for (int j = i; j < 5 + i; j++) {
                        ReciverItem sonItem = item3s.get(j);
                        if (j == i)
                            listItem.confirm = sonItem.confirm;
                        listItem.datas.add(sonItem);
                    }
                    i += 5;
                    items.add(listItem);
                }
                return items;
            }
        }, new Callback<List<ListReciverItem>>() {

            @Override
            public void onCallback(List<ListReciverItem> result) {
                // The summary bar and line appear only once the data has loaded.
                findViewById(R.id.all_confirm_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.confirm_line).setVisibility(View.VISIBLE);
                if (not_confirm_num == 0) {
                    ReciverItem item = new ReciverItem();
                    notConfirData.add(item);
                }
                // With no confirmations the status says everyone is unconfirmed, and with both
                // groups present it shows the unconfirmed count. When everyone has confirmed
                // neither branch runs, so iv_suretip stays visible and tv_status keeps its layout
                // text.
                if (confirm_num == 0) {
                    findViewById(R.id.iv_suretip).setVisibility(View.GONE);
                    tv_status.setText(getString(R.string.all) + " " + getString(R.string.unconfirmed));
                }
                if (confirm_num != 0 && not_confirm_num != 0) {
                    findViewById(R.id.iv_suretip).setVisibility(View.GONE);
                    tv_status.setText(not_confirm_num + getString(R.string.unconfirmed));
                }
                // The adapter is created after the rows are added, so its first draw already sees
                // the full list.
                listDatas.addAll(result);
                adapter = new DingSureAdapter();
                list_view.setAdapter(adapter);
                list_view.setHasNext(false);
                loading_layout.setVisibility(View.GONE);

            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception paramT) {
                // Also hides the loading view on failure, so the animation is not left showing.
                loading_layout.setVisibility(View.GONE);
                ExceptionWorkAndToast.ExceptionToast(DingSureDetailActivity.this, paramT);
            }
        });

    }

    /**
     * Draws one ListReciverItem per list row, reading listDatas and the two counts from the
     * enclosing activity.
     */
    class DingSureAdapter extends SwipeBaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            // Inflates the row view and caches its parts in a Holder once per recycled view. Every
            // branch below then sets visibility explicitly, because a reused view keeps the
            // previous row's state.
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = View.inflate(DingSureDetailActivity.this, R.layout.ding_sure_item, null);
                viewHolder.line0 = convertView.findViewById(R.id.line0);
                viewHolder.line1 = convertView.findViewById(R.id.line1);
                viewHolder.line2 = convertView.findViewById(R.id.line2);
                viewHolder.line3 = convertView.findViewById(R.id.line3);
                viewHolder.confirm_num = (TextView) convertView.findViewById(R.id.confirm_num);
                viewHolder.imageViewArr[0] = (ImageView) convertView.findViewById(R.id.head1);
                viewHolder.imageViewArr[1] = (ImageView) convertView.findViewById(R.id.head2);
                viewHolder.imageViewArr[2] = (ImageView) convertView.findViewById(R.id.head3);
                viewHolder.imageViewArr[3] = (ImageView) convertView.findViewById(R.id.head4);
                viewHolder.imageViewArr[4] = (ImageView) convertView.findViewById(R.id.head5);
                viewHolder.rl_content[0] = (RelativeLayout) convertView.findViewById(R.id.rl_content1);
                viewHolder.rl_content[1] = (RelativeLayout) convertView.findViewById(R.id.rl_content2);
                viewHolder.rl_content[2] = (RelativeLayout) convertView.findViewById(R.id.rl_content3);
                viewHolder.rl_content[3] = (RelativeLayout) convertView.findViewById(R.id.rl_content4);
                viewHolder.rl_content[4] = (RelativeLayout) convertView.findViewById(R.id.rl_content5);
                viewHolder.nameArr[0] = (TextView) convertView.findViewById(R.id.name1);
                viewHolder.nameArr[1] = (TextView) convertView.findViewById(R.id.name2);
                viewHolder.nameArr[2] = (TextView) convertView.findViewById(R.id.name3);
                viewHolder.nameArr[3] = (TextView) convertView.findViewById(R.id.name4);
                viewHolder.nameArr[4] = (TextView) convertView.findViewById(R.id.name5);
                viewHolder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
                viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.confirm_num.setTextColor(getResources().getColor(R.color.grey2));
            ListReciverItem item = listDatas.get(position);
            // Row 0 is always the top of the unconfirmed group. Its heading shows the unconfirmed
            // count, or is hidden when there are none, in which case the row holds only blank
            // cells. The separator lines never show on this row.
            if (position == 0) {
                viewHolder.rl_more.setVisibility(View.VISIBLE);
                if (not_confirm_num == 0) {
                    viewHolder.rl_more.setVisibility(View.GONE);
                    viewHolder.confirm_num.setVisibility(View.GONE);
                    viewHolder.line0.setVisibility(View.GONE);
                    viewHolder.line1.setVisibility(View.GONE);
                    viewHolder.line2.setVisibility(View.GONE);
                    viewHolder.line3.setVisibility(View.GONE);
                } else {
                    viewHolder.rl_more.setVisibility(View.VISIBLE);
                    viewHolder.tv_more.setVisibility(View.GONE);
                    viewHolder.confirm_num.setVisibility(View.VISIBLE);
                    viewHolder.confirm_num.setText(String.format(getString(R.string.not_confirmed), not_confirm_num));
                    viewHolder.line0.setVisibility(View.GONE);
                    viewHolder.line1.setVisibility(View.GONE);
                    viewHolder.line2.setVisibility(View.GONE);
                    viewHolder.line3.setVisibility(View.GONE);
                }
            } else {
                viewHolder.rl_more.setVisibility(View.GONE);
                viewHolder.confirm_num.setVisibility(View.GONE);
                viewHolder.line0.setVisibility(View.GONE);
                viewHolder.line1.setVisibility(View.GONE);
                viewHolder.line2.setVisibility(View.GONE);
                viewHolder.line3.setVisibility(View.GONE);
            }
            // A later row heads the confirmed group only when its confirm is "true" and the row
            // above is not. Blank unconfirmed rows carry a null confirm, which counts as not
            // "true". For example, rows "false", "false", "true" put the heading at position 2.
            if (position > 0) {
                // 取出当前position的confirm属性，取出前一个的confirm属性，
                // 如果当前的为true，前一个为false或者为空，设置为显示confirm文本，已确认人数。
                boolean isfirst = false;
                String cur_confirm = item.confirm;
                String last_confirm = listDatas.get(position - 1).confirm;
                if ("true".equals(cur_confirm) && !"true".equals(last_confirm)) {
                    isfirst = true;
                }
                if (isfirst) {
                    // When nobody has confirmed, the group is five blanks tagged "true", so this
                    // row is still detected as its start; its heading is simply hidden.
                    if (confirm_num == 0) {
                        viewHolder.rl_more.setVisibility(View.GONE);
                        viewHolder.confirm_num.setVisibility(View.GONE);
                        viewHolder.line0.setVisibility(View.GONE);
                        viewHolder.line1.setVisibility(View.GONE);
                        viewHolder.line2.setVisibility(View.GONE);
                        viewHolder.line3.setVisibility(View.GONE);

                    } else {
                        viewHolder.rl_more.setVisibility(View.VISIBLE);
                        viewHolder.tv_more.setVisibility(View.GONE);
                        viewHolder.confirm_num.setVisibility(View.VISIBLE);
                        viewHolder.confirm_num.setText(String.format(getString(R.string.confirmed), confirm_num));
                        // The separator lines show only when an unconfirmed group sits above this
                        // heading.
                        if (not_confirm_num == 0) {
                            viewHolder.line0.setVisibility(View.GONE);
                            viewHolder.line1.setVisibility(View.GONE);
                            viewHolder.line2.setVisibility(View.GONE);
                            viewHolder.line3.setVisibility(View.GONE);

                        } else {
                            viewHolder.line0.setVisibility(View.VISIBLE);
                            viewHolder.line1.setVisibility(View.VISIBLE);
                            viewHolder.line2.setVisibility(View.VISIBLE);
                            viewHolder.line3.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    viewHolder.rl_more.setVisibility(View.GONE);
                    viewHolder.confirm_num.setVisibility(View.GONE);
                    viewHolder.line0.setVisibility(View.GONE);
                    viewHolder.line1.setVisibility(View.GONE);
                    viewHolder.line2.setVisibility(View.GONE);
                    viewHolder.line3.setVisibility(View.GONE);
                }
            }
            // Every row holds exactly five entries because of the padding, so get(i) is always in
            // range.
            for (int i = 0; i < 5; i++) {
                final ReciverItem data = item.datas.get(i);
                // Blank padding entries hide their avatar and name.
                if (ActivityUtil.isNull(data.id)) {
                    viewHolder.imageViewArr[i].setVisibility(View.GONE);
                    viewHolder.nameArr[i].setVisibility(View.GONE);
                } else {
                    viewHolder.imageViewArr[i].setVisibility(View.VISIBLE);
                    // The image address is derived from Constants.serverAdd with "client"
                    // replaced, the stored head path passed in the url parameter, and a thumbnail
                    // requested.
                    String url =
                            Constants.serverAdd.replace("client", "downloadpic") + "?url=" + data.headUrl + "&thumbnail=1";
                    viewHolder.nameArr[i].setVisibility(View.VISIBLE);
                    loader.DisplayImage(url, viewHolder.imageViewArr[i], isSliding(), R.drawable.widget_dface_loading);
                    viewHolder.nameArr[i].setText(data.userName);
                    // The listener captures this entry's userid, so a tap opens the person shown
                    // in that cell.
                    viewHolder.rl_content[i].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityUtil.openAddress(DingSureDetailActivity.this, data.userid);
                        }
                    });
                }

            }

            return convertView;
        }

        /**
         * Per-view cache of the five cells' views and the heading views of one row.
         */
        class Holder {
            ImageView[] imageViewArr = new ImageView[5];
            RelativeLayout[] rl_content = new RelativeLayout[5];
            TextView[] nameArr = new TextView[5];
            RelativeLayout rl_more;
            TextView tv_more, confirm_num;
            View line0, line1, line2, line3;
        }
    }

    /**
     * One list row: five entries from a single group. confirm is copied from the first entry so
     * the adapter can find where the confirmed group begins.
     */
    class ListReciverItem {
        public String confirm;

        /**
         * 显示的数据
         */
        private List<ReciverItem> datas = new ArrayList<ReciverItem>();
    }

}
