/*
 * Shows one image from a URL extra in its own layout, without the title bar the other screens use,
 * by handing the URL and view to the image loader. Closing still slides sideways, as finish is
 * inherited.
 */
package com.fentavik.activity.complaint;

import android.os.Bundle;
import android.widget.ImageView;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.ky.syntask.image.ImageLoader;

/**
 * Full-screen preview of the image whose URL comes in the extra "com.fentavik.string".
 */
public class ClipZoomActivity extends SideTransitionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_zoom_activity_layout);
        ImageView imageView = findViewById(R.id.iv_clip_zoom);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("com.fentavik.string"), imageView);
    }
}
