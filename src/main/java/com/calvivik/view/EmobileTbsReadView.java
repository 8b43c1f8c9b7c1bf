/*
 * Shows a local document inside the screen using the Tencent TBS reader view. The file path, its
 * extension and a title arrive as the intent extras "path", "extension" and "title". onCreate
 * builds the reader, sizes it to fill the container and opens the file; onDestroy stops the
 * reader.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

public class EmobileTbsReadView extends BaseActivity implements
        TbsReaderView.ReaderCallback, View.OnClickListener {
    private String path;
    private String extension;
    private String title;

    private RelativeLayout rl_view;
    private TextView tv_title;
    private TbsReaderView tbsReaderView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_tbsreadview);
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("path");
            extension = intent.getStringExtra("extension");
            title = intent.getStringExtra("title");
        }
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        tv_title = (TextView) findViewById(R.id.tbs_tile);
        tv_title.setText(title);
        tbsReaderView = new TbsReaderView(this, this);
        rl_view.addView(tbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        // Gives the reader a working directory on external storage, passed alongside the source
        // filePath.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory()
                .getPath());
        // preOpen checks the extension before anything is opened. If it returns false, a toast
        // reports the failure and the screen closes.
        if (tbsReaderView.preOpen(extension, false)) {
            tbsReaderView.openFile(bundle);
        } else {
            Toast.makeText(this, "打开文档失败,请重新打开", Toast.LENGTH_LONG).show();
            EmobileTbsReadView.this.finish();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tbsReaderView is assigned in onCreate before any branch, so it is set by the time the
        // screen is destroyed.
        tbsReaderView.onStop();
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            EmobileTbsReadView.this.finish();
        }
    }
}
