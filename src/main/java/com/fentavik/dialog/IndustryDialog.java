package com.fentavik.dialog;

import android.content.Context;

import com.fentavik.R;

/**
 * The industry (从事领域) picker: a type, then an industry of that type, from the string
 * industry_select. Ids are 1-based positions, the same catalogue the server names them from.
 */
public class IndustryDialog extends AreaPickerDialog {

    public interface OnIndustrySelectedListener {
        void onIndustrySelected(int typeId, int industryId, String typeName, String industryName);
    }

    public IndustryDialog(Context context) {
        super(context, context.getString(R.string.industry_select), 2);
    }

    public void setOnIndustrySelectedListener(final OnIndustrySelectedListener listener) {
        setOnLevelSelectedListener((name1, name2, name3, index1, index2, index3) ->
                listener.onIndustrySelected(index1 + 1, index2 + 1, name1, name2));
    }
}
