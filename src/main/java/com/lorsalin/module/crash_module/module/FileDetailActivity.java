/*
 * Shows text passed in an Intent extra; CrashActivity uses it for one crash file's contents.
 * callFileDetail builds the Intent, and onCreate reads it back under the same key.
 */
package com.lorsalin.module.crash_module.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorsalin.module.crash_module.R;

public class FileDetailActivity extends AppCompatActivity {
    /**
     * The extra key shared by callFileDetail and onCreate.
     */
    private static final String BUNDLE_FILL = "bundleFile";

    private TextView mFileDetails;

    public static Intent callFileDetail(Context context, String detail) {
        Intent intent = new Intent(context, FileDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FILL, detail);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        setContentView(R.layout.activity_file_detail);
        mFileDetails = findViewById(R.id.tv_file_details);
        // If the key is absent, the text defaults to an empty string.
        mFileDetails.setText(getIntent().getExtras().getString(BUNDLE_FILL, ""));
    }
}
