package com.fentavik.view.recyclerview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentavik.db.CollectDatabaseHelper;
import com.google.gson.Gson;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

/**
 * A list of collected items from the local store: the rows whose setSqlType() columns equal
 * setSelectionArgs(), newest first, each turned into an onGetResponseType() object. Rows can be
 * deleted from the store and the list.
 */
public abstract class RefreshRecyclerWithDeleteBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater mInflater;
    protected ArrayList<BaseData> mDataList = new ArrayList<>();
    protected Context mContext;
    private final ArrayList<Long> rowIds = new ArrayList<>();
    private final String emptyTip;
    private TextView emptyView;

    public RefreshRecyclerWithDeleteBaseAdapter(Context context, String emptyTip) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.emptyTip = emptyTip;
    }

    /**
     * The store's columns to match.
     */
    public abstract String[] setSqlType();

    /**
     * The values of the setSqlType() columns, in the same order.
     */
    public abstract String[] setSelectionArgs();

    public abstract Class<? extends BaseData> onGetResponseType();

    /**
     * Shows the list in recyclerView, with the empty tip in emptyView while it has no rows, and
     * loads it.
     */
    public void initRecyclerView(RecyclerView recyclerView, TextView emptyView) {
        this.emptyView = emptyView;
        emptyView.setText(emptyTip);
        recyclerView.setAdapter(this);
        refresh();
    }

    /**
     * Loads the rows again from the store.
     */
    public void refresh() {
        String[] columns = setSqlType();
        String[] selection = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            selection[i] = columns[i] + " = ?";
        }
        mDataList.clear();
        rowIds.clear();
        CollectDatabaseHelper helper = new CollectDatabaseHelper(mContext);
        Cursor cursor = helper.getReadableDatabase().query(CollectDatabaseHelper.TABLE, new String[]{"id", "content"},
                TextUtils.join(" AND ", selection), setSelectionArgs(), null, null, "id DESC");
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            rowIds.add(cursor.getLong(0));
            mDataList.add(gson.fromJson(cursor.getString(1), onGetResponseType()));
        }
        cursor.close();
        helper.close();
        onDataChanged();
    }

    /**
     * Deletes the row at position from the store and the list.
     */
    public void deleteItem(int position) {
        CollectDatabaseHelper helper = new CollectDatabaseHelper(mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(CollectDatabaseHelper.TABLE, "id = ?", new String[]{String.valueOf(rowIds.get(position))});
        helper.close();
        rowIds.remove(position);
        mDataList.remove(position);
        onDataChanged();
    }

    private void onDataChanged() {
        // Every row is bound again, so the rows' click handlers keep their current positions.
        notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
