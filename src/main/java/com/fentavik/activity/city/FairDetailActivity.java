/*
 * Shows a fair's title and a status label, both taken from the launching intent.
 */
package com.fentavik.activity.city;

import android.os.Bundle;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;

/**
 * 大会详情: the fair given in the extras "com.fentavik.fairId", "com.fentavik.title" and
 * "com.fentavik.status".
 */
public class FairDetailActivity extends SideTransitionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("大会详情", R.layout.fair_detail_activity_layout, false, 0);
        ((TextView) findViewById(R.id.tv_fair_title)).setText(getIntent().getStringExtra("com.fentavik.title"));
        int status = getIntent().getIntExtra("com.fentavik.status", 0);
        // Status 5 picks action_status_end, 4 picks action_status_starting, and 2 or 3 pick
        // action_status_registrate. Any value outside 2 to 5, such as the default 0 when the extra
        // is absent, shows nothing.
        int statusText = status == 5 ? R.string.action_status_end
                : status == 4 ? R.string.action_status_starting : R.string.action_status_registrate;
        ((TextView) findViewById(R.id.tv_fair_status)).setText(status >= 2 && status <= 5 ? getString(statusText) : "");
    }
}
