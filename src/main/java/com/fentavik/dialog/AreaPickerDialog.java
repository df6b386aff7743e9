/*
 * A popup with up to three linked list columns over a tree of DataLevel entries parsed from JSON.
 * The selected array holds one position per column. items(level) walks those positions down the
 * tree to find each column's entries, and select changes one position, resets the later ones to 0
 * and refills their lists. The constructor shows only the first levelCount columns and selects the
 * first entry everywhere. confirm reports names and positions to the listener and closes the
 * popup.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentavik.R;
import com.fentavik.view.levelpicker.entity.DataFirst;
import com.fentavik.view.levelpicker.entity.DataLevel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bottom picker with 1 to 3 linked columns built from DataLevel JSON. Confirm reports the chosen
 * names ("" for a column without entries) and their 0-based positions.
 */
public class AreaPickerDialog extends PopupWindow {

    public interface OnLevelSelectedListener {
        void onLevelSelected(String name1, String name2, String name3, int index1, int index2, int index3);
    }

    private final DataLevel data;
    private final ListView[] columns = new ListView[3];
    /**
     * One 0-based position per column; for a column with no entries it stays 0, so readers compare
     * it with the list size.
     */
    private final int[] selected = new int[3];
    private OnLevelSelectedListener listener;

    public AreaPickerDialog(Context context, String json, int levelCount) {
        super(LayoutInflater.from(context).inflate(R.layout.area_picker_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        DataLevel parsed = null;
        try {
            // A parse failure or a null result falls back to an empty DataLevel, giving columns
            // with no entries.
            parsed = new Gson().fromJson(json, DataLevel.class);
        } catch (RuntimeException ignored) {
            // unreadable data gives an empty picker
        }
        data = parsed == null ? new DataLevel() : parsed;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        View root = getContentView();
        int[] ids = {R.id.lv_level1, R.id.lv_level2, R.id.lv_level3};
        for (int i = 0; i < 3; i++) {
            final int level = i;
            columns[i] = root.findViewById(ids[i]);
            columns[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Hidden columns are still filled and keep a selection, but name reports "" for them,
            // while their positions still reach the listener.
            columns[i].setVisibility(i < levelCount ? View.VISIBLE : View.GONE);
            columns[i].setOnItemClickListener((parent, view, position, id) -> select(level, position));
        }
        root.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_picker_confirm).setOnClickListener(v -> confirm());
        // Fills all three columns from their first entries: position 0 in column 1, then the first
        // child of that entry, and so on.
        select(0, 0);
    }

    public void setOnLevelSelectedListener(OnLevelSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects entries by name, column by column; an unknown or empty name selects the first entry.
     */
    public void setSelectedValues(String name1, String name2, String name3) {
        String[] names = {name1, name2, name3};
        for (int level = 0; level < 3; level++) {
            List<DataFirst> items = items(level);
            int position = 0;
            for (int i = 0; i < items.size(); i++) {
                // Without a break, the last matching name wins when names repeat. Each column is
                // matched after the one before it has been selected, so a child name is searched
                // under the chosen parent.
                if (items.get(i).name != null && items.get(i).name.equals(names[level])) {
                    position = i;
                }
            }
            select(level, position);
        }
    }

    /**
     * Only enabled columns can be changed; the others keep their selection.
     */
    public void setLevelsEnabled(boolean level1, boolean level2, boolean level3) {
        columns[0].setEnabled(level1);
        columns[1].setEnabled(level2);
        columns[2].setEnabled(level3);
    }

    private List<DataFirst> items(int level) {
        // DataLevel serves as the top-level list. Example: selected = {2, 1} at level 2 gives
        // data[2].children[1].children; a position past the end or missing children gives an empty
        // list.
        List<DataFirst> items = data;
        for (int i = 0; i < level; i++) {
            if (selected[i] >= items.size() || items.get(selected[i]).children == null) {
                return Collections.emptyList();
            }
            items = items.get(selected[i]).children;
        }
        return items;
    }

    /**
     * Selects a position in one column and refills the columns after it from their first entries.
     */
    private void select(int level, int position) {
        selected[level] = position;
        for (int i = level + 1; i < 3; i++) {
            selected[i] = 0;
        }
        for (int i = level; i < 3; i++) {
            ArrayList<String> names = new ArrayList<>();
            for (DataFirst item : items(i)) {
                names.add(item.name);
            }
            // Columns after the changed one get fresh lists. The changed column keeps its adapter,
            // since its entries are unchanged, and builds one only the first time.
            if (i > level) {
                columns[i].setAdapter(new ArrayAdapter<>(columns[i].getContext(),
                        android.R.layout.simple_list_item_single_choice, names));
            } else if (columns[i].getAdapter() == null) {
                columns[i].setAdapter(new ArrayAdapter<>(columns[i].getContext(),
                        android.R.layout.simple_list_item_single_choice, names));
            }
            // An empty column is left without a checked row.
            if (!names.isEmpty()) {
                columns[i].setItemChecked(selected[i], true);
                columns[i].setSelection(selected[i]);
            }
        }
    }

    private String name(int level) {
        List<DataFirst> items = items(level);
        // Example: levelCount 2 gives "" for the third column even when it has entries.
        return columns[level].getVisibility() == View.VISIBLE && selected[level] < items.size()
                ? items.get(selected[level]).name : "";
    }

    private void confirm() {
        if (listener != null) {
            listener.onLevelSelected(name(0), name(1), name(2), selected[0], selected[1], selected[2]);
        }
        dismiss();
    }
}
