package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentavik.R;

/**
 * A collection row: the item's part (R.id.ll_item_content) and its delete button (R.id.tv_item_delete).
 */
public class DeleteItemViewHolder extends RecyclerView.ViewHolder {
	public View contentView;
	public View deleteView;

	public DeleteItemViewHolder(View view) {
		super(view);
		contentView = view.findViewById(R.id.ll_item_content);
		deleteView = view.findViewById(R.id.tv_item_delete);
	}
}
