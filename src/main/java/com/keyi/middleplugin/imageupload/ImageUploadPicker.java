/*
 * Keeps an ordered list of picked or already uploaded images and rebuilds every view of the grid
 * from that list after each change that affects what is drawn. The usual order of calls is
 * addImages with local paths, an upload done elsewhere, then setUploadedUrls with the same paths
 * so each entry gains its URL. After that, getImageUrls yields only the entries that have one.
 * Delete marks edit the list themselves and redraw. Click listeners and preview mode are read at
 * tap time, so they may be set before or after the grid is drawn.
 */
package com.keyi.middleplugin.imageupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.R;
import com.ky.syntask.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of images inside the given container, `columns` cells a row: each image (a local path or
 * a URL, shown through ImageLoader), a delete mark on each when deleting is on, and an add cell
 * while editable and below `max` images. An image may carry its uploaded URL; getImageUrls joins
 * those. Tapping an image calls the ImageClick listener, or in preview mode opens it in a viewer.
 */
public class ImageUploadPicker {

    /**
     * Receives the entry's uploaded URL when it has one, else its local path.
     */
    public interface ImageClick {
        void onClick(String url);
    }

    /**
     * Fired only by the add cell; choosing and adding the images is left to the listener.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * path is what the grid displays; url stays null until an upload result is paired with it. For
     * entries from setImageList both hold the same URL.
     */
    private static class Entry {
        final String path;
        String url;

        Entry(String path, String url) {
            this.path = path;
            this.url = url;
        }
    }

    private final Context context;
    private final LinearLayout container;
    private final int columns;
    private final int max;
    /**
     * Grid order is list order. Entries are removed by identity, since Entry does not override
     * equals.
     */
    private final ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Starts false, so no add cell is drawn until setEditable(true).
     */
    private boolean editable;
    private boolean showDelete = true;
    /**
     * Consulted only when no ImageClick listener is set.
     */
    private boolean previewMode;
    private ImageClick imageClick;
    private OnAddClickListener addClickListener;

    /**
     * The flag is unused.
     */
    public ImageUploadPicker(Context context, LinearLayout container, boolean flag, int columns, int max) {
        this.context = context;
        this.container = container;
        this.columns = columns;
        this.max = max;
        // The render below clears the container, so any views it held before are removed.
        container.setOrientation(LinearLayout.VERTICAL);
        render();
    }

    /**
     * Replaces the images with these URLs (already uploaded).
     */
    public void setImageList(ArrayList<String> urls) {
        // Drops local, not yet uploaded entries as well.
        entries.clear();
        for (String url : urls) {
            entries.add(new Entry(url, url));
        }
        render();
    }

    /**
     * Appends local images that have no uploaded URL yet.
     */
    public void addImages(ArrayList<String> localPaths) {
        for (String path : localPaths) {
            entries.add(new Entry(path, null));
        }
        render();
    }

    /**
     * Gives the i-th local path its i-th uploaded URL.
     */
    public void setUploadedUrls(ArrayList<String> localPaths, ArrayList<String> urls) {
        // Pairs by index up to the shorter list. The break gives each URL to one entry only, so
        // two entries with the same path and that path listed twice get urls[0] and urls[1] in
        // grid order.
        for (int i = 0; i < localPaths.size() && i < urls.size(); i++) {
            for (Entry entry : entries) {
                // Entries that already have a URL are skipped, so a repeated call does not
                // overwrite them. No redraw follows, because the URL is read only on tap.
                if (entry.url == null && entry.path.equals(localPaths.get(i))) {
                    entry.url = urls.get(i);
                    break;
                }
            }
        }
    }

    /**
     * The uploaded URLs in the grid's order, comma-joined ("" when none).
     */
    public String getImageUrls() {
        // Entries with a null or empty URL are left out; with URLs a, none, b the result is "a,b".
        ArrayList<String> urls = new ArrayList<>();
        for (Entry entry : entries) {
            if (!TextUtils.isEmpty(entry.url)) {
                urls.add(entry.url);
            }
        }
        return TextUtils.join(",", urls);
    }

    public int getImageCount() {
        return entries.size();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        render();
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        render();
    }

    /**
     * No redraw is needed, since the flag is read inside the click listener.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setOnImageClickListener(ImageClick imageClick) {
        this.imageClick = imageClick;
    }

    public void setOnAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    private void render() {
        container.removeAllViews();
        // One extra cell for adding while editable and below max. For example, 4 images, max 9 and
        // editable give 5 cells; with max 4 they give 4.
        int cells = entries.size() + (editable && entries.size() < max ? 1 : 0);
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            // A new row starts every columns cells, so columns must be at least 1. With 3 columns,
            // cells 0 and 3 start rows.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                // With a weight sum of columns, a short last row keeps full-size cells instead of
                // stretching them: 2 cells take 2/3 of the width.
                row.setWeightSum(columns);
                container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(80)));
            }
            FrameLayout cell = new FrameLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(cell, params);
            if (i < entries.size()) {
                addImageCell(cell, entries.get(i));
            } else {
                TextView add = new TextView(context);
                add.setId(R.id.iv_upload_add);
                add.setText("+");
                add.setTextSize(32);
                add.setGravity(Gravity.CENTER);
                add.setBackgroundColor(Color.parseColor("#E0E0E0"));
                // The listener field is read on each tap, so a listener set after rendering still
                // works.
                add.setOnClickListener(v -> {
                    if (addClickListener != null) {
                        addClickListener.onAddClick();
                    }
                });
                cell.addView(add);
            }
        }
    }

    private void addImageCell(FrameLayout cell, final Entry entry) {
        ImageView image = new ImageView(context);
        image.setId(R.id.iv_upload_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // For setImageList entries the path is the URL, so ImageLoader downloads it.
        ImageLoader.getInstance().displayImage(entry.path, image);
        image.setOnClickListener(v -> {
            // An uploaded URL wins over the local path once setUploadedUrls has paired them.
            String target = entry.url != null ? entry.url : entry.path;
            if (imageClick != null) {
                imageClick.onClick(target);
            } else if (previewMode) {
                open(target);
            }
        });
        cell.addView(image);
        if (showDelete) {
            TextView delete = new TextView(context);
            delete.setId(R.id.iv_upload_delete);
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setGravity(Gravity.CENTER);
            delete.setBackgroundColor(Color.parseColor("#E53935"));
            delete.setOnClickListener(v -> {
                // Removes this exact entry even if another has the same path, then rebuilds the
                // grid. No listener is told.
                entries.remove(entry);
                render();
            });
            cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        }
    }

    private void open(String target) {
        try {
            // Web URLs are opened as they are; local files go through the FileProvider authority
            // so the viewer gets a content uri.
            Uri uri = target.startsWith("http://") || target.startsWith("https://") ? Uri.parse(target)
                    : FileProvider.getUriForFile(context, "com.fentavik.longyan.provider", new File(target));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            // The read grant lets the viewer open the content uri; NEW_TASK allows starting from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no viewer for images, or a path outside the provider's folders
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, 4 dp is 10.5 + 0.5, which gives 11 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
