/*
 * Offers three ring-type choices, each opening MediaRecordActivity with the integer extra "type"
 * set to 1, 2 or 3, plus a notice panel the user can dismiss.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * 铃音类型选择
 */
public class RingTypeSelectActivity extends BaseActivity {

    private View toastPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ring_type_select);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.ring_type_select);

        toastPanel = findViewById(R.id.panel_toast);
    }

    public void onPublicClick(View view) {
        Intent intent = new Intent(this, MediaRecordActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    public void onPrivateClick(View view) {
        Intent intent = new Intent(this, MediaRecordActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    public void onLimitClick(View view) {
        Intent intent = new Intent(this, MediaRecordActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    public void onAlertCloseClick(View view) {
        // INVISIBLE hides the notice but keeps its space in the layout, so the other views do not
        // shift.
        toastPanel.setVisibility(View.INVISIBLE);
    }
}
