/*
 * Shows a selectable list of string maps: each row has a name from "show1", a detail text and a
 * check box drawn as a background drawable. Selection is tracked in two places, the "selected"
 * flag ("1" or "0") inside each map and the idItem map keyed by each row's "id". A row tap flips
 * both, redraws the check box and sends message 1000 to the supplied Handler. In single mode,
 * selecting a row first clears the earlier selection. getSelected passes the tracked items to the
 * application object in the order they were added.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class CommonListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * add appends map references, so the "selected" writes below also change the caller's maps.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private Handler mHandler;
    /**
     * Insertion order is kept for getSelected; rows are keyed by "id", so rows that share an id
     * overwrite each other.
     */
    private LinkedHashMap<String, Map<String, String>> idItem = new LinkedHashMap<String, Map<String, String>>();
    private boolean isSingleMode;

    public CommonListAdapter(Handler rHandler, Activity context, boolean isSingleMode) {
        this.mHandler = rHandler;
        this.isSingleMode = isSingleMode;
        layoutInflater = LayoutInflater.from(context);
    }

    public void add(ArrayList<Map<String, String>> rDataList) {
        dataList.addAll(rDataList);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;

        if (convertView == null) {
            rowView = layoutInflater.inflate(R.layout.common_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (Button) rowView.findViewById(R.id.check_box);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.user_name);
            viewHolder.detailView = (TextView) rowView.findViewById(R.id.detail_name);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        String str = dataList.get(position).get("show1");
        // Blank values and the literal text "null" are shown as empty.
        if(StringUtils.isBlank(str) || "null".equals(str)) {
        	viewHolder.nameTextView.setText("");
        } else {
        	viewHolder.nameTextView.setText(str);
        }

        // With no "count", the detail is show2 alone and is made visible only when it is
        // non-empty; otherwise the view keeps its inflated or recycled visibility.
        if(dataList.get(position).get("count") == null || dataList.get(position).get("count").length() == 0) {
        	final String str2 = dataList.get(position).get("show2");
        	if(StringUtils.isBlank(str2) || "null".equals(str2)) {
        		viewHolder.detailView.setText("");
        	} else {
        		viewHolder.detailView.setText(str2);
        		viewHolder.detailView.setVisibility(View.VISIBLE);
        	}
        } else {
        	// count must parse as an integer; show2 through show<count> are joined with newlines
        	// and missing keys are skipped, so count 3 with "A" and "B" gives "A\nB", and any
        	// count below 2 gives empty text.
        	int count = Integer.parseInt(dataList.get(position).get("count") );
        	String strData = "";
        	for(int i = 2; i < count+1; i++) {
        		if(dataList.get(position).get("show" + i) != null) {
        			if(i == count) {
        				strData = strData + dataList.get(position).get("show" + i);
        			} else {
        				strData = strData + dataList.get(position).get("show" + i) + "\n";
        			}
        		}
        	}
        	if(StringUtils.isBlank(strData) || "null".equals(strData)) {
        		viewHolder.detailView.setText("");
        	} else {
        		viewHolder.detailView.setText(strData);
        	}
        }
        
        final Button checkBox = viewHolder.checkBox;
        // Rows already flagged "1" in the data join idItem when first drawn, so preselected items
        // are tracked once they have been shown, even if never tapped.
        if("1".equals(dataList.get(position).get("selected"))) {
        	idItem.put(dataList.get(position).get("id"), dataList.get(position));
        	viewHolder.checkBox.setBackgroundResource(R.drawable.check_box_selected);
        } else {
        	viewHolder.checkBox.setBackgroundResource(R.drawable.check_box_unselected);
        }
        // arg1 is 1 for selected, 0 for deselected in single mode and -1 for deselected in multi
        // mode; the listener reads the row's map at click time.
        rowView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 1000;
                if(!"1".equals(dataList.get(position).get("selected"))) {
                	if(isSingleMode) {
                		resetStatus();
                	}
                	msg.arg1 = 1;
                	dataList.get(position).put("selected","1");
                	setSelected(dataList.get(position));
                	checkBox.setBackgroundResource(R.drawable.check_box_selected);
                } else {
                	if(isSingleMode) {
                		resetStatus();
                		msg.arg1 = 0;
                	} else {
                		msg.arg1 = -1;
                	}
                	dataList.get(position).put("selected","0");
                	clearSelected(dataList.get(position));
                	checkBox.setBackgroundResource(R.drawable.check_box_unselected);
                }
                mHandler.sendMessage(msg);
            }
        });
        return rowView;
    }

    /**
     * Clears only the first row found with the flag "1", then returns; notifyDataSetChanged
     * redraws so the old row's check box updates.
     */
    private  void resetStatus() {
    	for(int i = 0 ; i < dataList.size() ; i++) {
    		if("1".equals(dataList.get(i).get("selected"))) {
    			dataList.get(i).put("selected", "0");
    			notifyDataSetChanged();
    			return;
    		}
    	}
    }
    

    private void clearSelected(Map<String, String> clickItem) {
    	String id = clickItem.get("id");
    	idItem.remove(id);
    }

    private void setSelected(Map<String, String> clickItem) {
    	String id = clickItem.get("id");
        if(isSingleMode) {
        	idItem.clear();
        }
        idItem.put(id, clickItem);

    }

    /**
     * Returns the live tracking map, so changes made by a caller alter the selection state.
     */
    public Map<String,Map<String, String>> getHistorySelected() {
        return idItem;
    }

    /**
     * Returns nothing: it builds a new list of the tracked maps in insertion order and stores it
     * on mApplication1.
     */
    public void getSelected() {
        ArrayList<Map<String, String>> selectedData = new ArrayList<Map<String, String>>();
        Iterator<Entry<String, Map<String,String>>> entries = idItem.entrySet().iterator();
        while (entries.hasNext()) {   
            Entry<String, Map<String,String>> entry = entries.next();      
            selectedData.add(entry.getValue());
        }   
        EMobileApplication.mApplication1.setSelectedList(selectedData);
    }
    
    static class ViewHolder {
        public TextView nameTextView;
        public TextView detailView;
        public Button checkBox;
    }

}
