/*
 * Wraps a single-choice ListView as the popup's content: the view is created in the super call and
 * read back through getContentView, so the field and the popup share it. The width comes in dp and
 * is converted; the height wraps the list.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentavik.utils.DensityUtil;

import java.util.ArrayList;

/**
 * A drop-down list of years, in the given order, with the selected one checked. The caller handles
 * item clicks and dismisses it.
 */
public class YearPopupWindow extends PopupWindow {

    private final ListView listView;

    public YearPopupWindow(Context context, int width, ArrayList<String> years) {
        // Width is in dp, scaled by the system display density; e.g. 100 dp at density 2 gives 200
        // px.
        super(new ListView(context), DensityUtil.dip2px(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) getContentView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, years));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelectedIndex(int index) {
        // In single-choice mode checking one row unchecks any other; index is a position in the
        // years list.
        listView.setItemChecked(index, true);
    }
}
