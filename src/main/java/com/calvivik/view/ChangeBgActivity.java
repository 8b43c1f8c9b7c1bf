/*
 * Shows a grid of selectable backgrounds inside MainActivity's tab host. The grid lists the
 * built-in drawables in AppClose.resIds first, followed by the image files in AppClose.bgPaths,
 * and highlights the cell whose index is stored under "bgimg" in preferences. Tapping a cell
 * passes its combined position to AppClose.doChangeBkg and moves the highlight. The adapter and
 * the click handler share currentView to track which cell is drawn highlighted. The OK button and
 * the back key return to the "SettingActivity" tab.
 */
package com.calvivik.view;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.widget.RemoteImageView;

/**
 * 修改背景页面界面
 *
 */
public class ChangeBgActivity extends BaseLoginedActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ChangeBgActivity changeBgActivity;
    private Button ok;
    private Button mChoseFile;
    private Button mDownloadFile;
    GridView mGridView;
    private DataAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * The cell currently drawn with the highlight colour, or null; getView sets and clears it as
     * cells are recycled, and onItemClick replaces it.
     */
    View currentView;

    protected boolean _onCreate(Bundle savedInstanceState) {
        AppClose.getInstance().Add(this);
        changeBgActivity = this;
        setContentView(R.layout.change_background);
        // The inflater is kept for DataAdapter.getView, which inflates grid cells from it.
        mInflater = LayoutInflater.from(changeBgActivity);
        if (super._onCreate(savedInstanceState)) {
            ok = (Button) findViewById(R.id.ok);
            mChoseFile = (Button) findViewById(R.id.chose_file);
            mDownloadFile = (Button) findViewById(R.id.download_file);
            mGridView = (GridView) findViewById(R.id.changebg_gridview);
            mAdapter = new DataAdapter();
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            ok.setOnClickListener(this);
            mChoseFile.setOnClickListener(this);
            mDownloadFile.setOnClickListener(this);
            return true;
        } else {
            return false;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                MainActivity.mTabHost.setCurrentTabByTag("SettingActivity");
                break;
            case R.id.chose_file:
                break;
            case R.id.download_file:
                break;

            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainActivity.mTabHost.setCurrentTabByTag("SettingActivity");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps one position space over two sources: positions below resIds.length are drawables, and
     * later positions are file paths.
     */
    class DataAdapter extends BaseAdapter {

        public int getCount() {
            // For example, 4 built-in resources plus 2 saved paths give 6 cells.
            return AppClose.resIds.length + AppClose.bgPaths.size();
        }

        /**
         * The item and its id are both the position itself, because the image is looked up from
         * the position in getView.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused as they are, so the image and background below must be
            // reset on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bg_gridview_item, null);
            }

                // The stored selection is re-read on each bind; with no stored value, index 0, the
                // first built-in drawable, is highlighted.
                int bigIndex = EMobileApplication.mPref.getInt("bgimg", 0);
                RemoteImageView tv = (RemoteImageView) convertView.findViewById(R.id.bg_item_iv);
                if (position >= 0 && position < AppClose.resIds.length) {
                    tv.setImageResource(AppClose.resIds[position]);
                } else if (position >= AppClose.resIds.length) {
                    // The path index is the position minus the drawable count, so with 4 drawables
                    // position 5 decodes bgPaths.get(1) from disk on every bind.
                    tv.setImageBitmap(BitmapFactory.decodeFile(AppClose.bgPaths.get((position - AppClose.resIds.length))));
                }

                if (bigIndex == position) {
                    convertView.setBackgroundColor(Color.argb(98, 190, 38, 69));
                    currentView = convertView;
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    // A recycled cell that was the highlighted one now shows another item, so
                    // currentView is dropped to avoid clearing the wrong cell later.
                    if (currentView == convertView) {
                        currentView = null;
                    }
                }

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The previous highlight is cleared first so at most one cell keeps the highlight colour.
        if (currentView != null) {
            currentView.setBackgroundColor(Color.TRANSPARENT);
        }
        AppClose.doChangeBkg(position);
        view.setBackgroundColor(Color.argb(98, 190, 38, 69));
        currentView = view;
    }
}
