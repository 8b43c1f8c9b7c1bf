/*
 * Lets the user edit the sign note passed in the "sign_content" extra and returns the edited text
 * to the caller under the same key with RESULT_OK. The back button finishes without setting a
 * result.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;

/**
 * 编辑签字说明的Activity
 */
public class FlowSignEditActivity extends BaseLoginedActivity implements View.OnClickListener {

    @Override
    public boolean _onCreate(Bundle paramBundle) {
        setContentView(R.layout.flow_sign_edit);
        // Views are wired only when the base class setup succeeds. Otherwise the method returns
        // false and no listeners or text are set.
        if (super._onCreate(paramBundle)) {
            findViewById(R.id.top_back).setOnClickListener(this);
            TextView mTitle = (TextView) findViewById(R.id.title);
            View mSure = findViewById(R.id.sure);
            mSure.setVisibility(View.VISIBLE);
            mSure.setOnClickListener(this);
            mTitle.setText(R.string.edit_phase);
            sign_content = (EditText) findViewById(R.id.sign_content);
            Intent intent = getIntent();
            if (intent != null) {
                String signContent = intent.getStringExtra("sign_content");
                sign_content.setText(signContent);
                // Puts the cursor after the prefilled text so typing continues from the end.
                sign_content.setSelection(sign_content.getText().length());
            }
            return true;
        }
        return false;
    }

    private EditText sign_content;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.top_back) {
            finish();
        } else if (i == R.id.sure) {
            try {
                Intent intent = new Intent();
                // The reply carries the full edited text, which is an empty string if the user
                // cleared the field.
                String signContent = sign_content.getEditableText().toString();
                intent.putExtra("sign_content", signContent);
                this.setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
