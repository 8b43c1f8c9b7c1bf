/*
 * Lists crash files in a RecyclerView, or shows a no-crash message when there are none, and lets
 * the user open a file's text or delete it. onCreate builds the presenter, which calls showFiles
 * from getFiles, and calls it again each time an upload renames a file. The adapter is created for
 * the first non-empty list and is only refilled after that. Deleting a row removes the same index
 * from both the presenter's list and the adapter's list, so the two must stay in the same order.
 */
package com.lorsalin.module.crash_module.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsalin.module.crash_module.R;
import com.lorsalin.module.crash_module.data.utils.FileUtils;

import java.io.File;
import java.util.List;

public class CrashActivity extends AppCompatActivity implements CrashView {
    private RecyclerView mCrashFiles;
    private TextView mNoCrashInfo;
    private CrashAdapter mCrashAdapter;
    private CrashPresenter mCrashPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        setContentView(R.layout.activity_carsh);
        mCrashFiles = findViewById(R.id.rv_crash);
        mNoCrashInfo = findViewById(R.id.tv_no_crash_info);
        mCrashFiles.setLayoutManager(new LinearLayoutManager(this));
        // The views and layout manager are set up first because the presenter's upload callback
        // can reach showFiles later.
        mCrashPresenter = new CrashPresenter(this, this);
        mCrashPresenter.getFiles();
    }

    @Override
    public void showFiles(List<File> files) {
        boolean showNoCrashInfo = files == null || files.isEmpty();
        mNoCrashInfo.setVisibility(showNoCrashInfo ? View.VISIBLE : View.GONE);
        if (!showNoCrashInfo) {
            refresh(files);
        }
    }

    private void refresh(final List<File> files) {
        if (mCrashAdapter == null) {
            mCrashAdapter = new CrashAdapter(files);
            mCrashFiles.setAdapter(mCrashAdapter);
            mCrashAdapter.setOnClickItemListener(new CrashAdapter.OnClickItemListener() {
                @Override
                public void onClickItem(File file) {
                    // The whole file is read into a string and sent to the detail screen as an
                    // Intent extra.
                    startActivity(FileDetailActivity.callFileDetail(CrashActivity.this, FileUtils.readFile(file)));
                }

                @Override
                public void onClickDelete(int index) {
                    // The presenter and the adapter each drop the same index, which keeps their
                    // lists aligned. Deleting row 1 of [a, b, c] leaves [a, c] in both.
                    mCrashAdapter.notifyItemRemoved(index);
                    mCrashPresenter.removeFile(index);
                    mCrashAdapter.removeData(index);
                }
            });
        } else {
            // When an adapter already exists, its data is replaced instead of creating a new one.
            mCrashAdapter.notifyData(files);
        }
    }
}
