/*
 * Shows one information item passed in by the launching screen: the title bar is set up first,
 * then the PolicyInfor extra fills the title, source and picture views.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.ky.syntask.image.ImageLoader;

/**
 * 信息详情: the item given in the extra "com.fentavik.content" (a PolicyInfor).
 */
public class InformationDetailActivity extends SideTransitionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("详情", R.layout.information_detail_activity_layout, false, 0);
        // Precondition: the launching intent carries a PolicyInfor under this key, because the
        // lines below read its fields directly.
        PolicyInfor info = (PolicyInfor) getIntent().getSerializableExtra("com.fentavik.content");
        ((TextView) findViewById(R.id.tv_information_title)).setText(info.title);
        ((TextView) findViewById(R.id.tv_information_source)).setText(info.source);
        ImageLoader.getInstance().displayImage(info.pics, (ImageView) findViewById(R.id.iv_information_picture));
    }
}
