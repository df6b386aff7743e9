/*
 * Shows the current user's saved fairs as swipe-to-delete rows and opens a fair's detail page on
 * tap. setSqlType and setSelectionArgs give matching key and value arrays, type "4" plus the
 * current user id, and onGetResponseType names FairAbsInfoNew, the type each entry of mDataList is
 * cast to when bound. onBindViewHolder fills each row, hands delete taps to the hosting context
 * through CollectDeleteCallbackInterface, and routes content taps to openFairDetail.
 */
package com.fentavik.adapter.collect;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.myInterface.CollectDeleteCallbackInterface;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.LogUtil;
import com.fentavik.view.recyclerview.RefreshRecyclerWithDeleteBaseAdapter;
import com.fentavik.viewholder.DeleteItemViewHolder;

public class FairCollectAdapter extends RefreshRecyclerWithDeleteBaseAdapter {

	private CollectDeleteCallbackInterface callback;
	private Context context;

	public FairCollectAdapter(Context context) {
		super(context, context.getString(R.string.no_data_tip));
		this.context = context;
		// The context passed in must implement CollectDeleteCallbackInterface; otherwise this cast
		// throws ClassCastException as soon as the adapter is built.
		this.callback = (CollectDeleteCallbackInterface) context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = mInflater.inflate(R.layout.fair_list_with_delete_item,
				viewGroup, false);
		return new FairViewHolder(view);
	}

	private class FairViewHolder extends DeleteItemViewHolder {

		public TextView title, unit, joinNumber, time, flowerNumber,
				congratulationNumber, status;
		public ImageView image;

		public FairViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.iv_fair_img);
			title = view.findViewById(R.id.tv_fair_title);
			time = view.findViewById(R.id.tv_fair_time);
			unit = view.findViewById(R.id.tv_fair_unit);
			joinNumber = view.findViewById(R.id.tv_fair_join_number);
			flowerNumber = view.findViewById(R.id.tv_fair_flovers);
			congratulationNumber = view
					.findViewById(R.id.tv_fair_congratulations);
			status = view
					.findViewById(R.id.tv_fair_status);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			final int position) {
		final FairViewHolder holder = (FairViewHolder) viewHolder;
		// Every entry is cast to FairAbsInfoNew, so mDataList must hold only that type, matching
		// onGetResponseType.
		final FairAbsInfoNew fain = (FairAbsInfoNew) mDataList.get(position);
		// Empty or null names set empty text, so a recycled row never keeps the previous fair's
		// title.
		if (!TextUtils.isEmpty(fain.eName)) {
			holder.title.setText(fain.eName);
		} else {
			holder.title.setText("");
		}
		if (!TextUtils.isEmpty(fain.sponsor)) {
			holder.unit.setText(fain.sponsor);
		} else {
			holder.unit.setText("");
		}
		holder.time.setText(fain.eTime);
		// Numbers are turned into strings first because TextView.setText(int) would treat the
		// value as a string resource id.
		holder.joinNumber.setText(fain.joinNum + "");

		// 显示图片
		android.view.ViewGroup.LayoutParams layoutParams = holder.image
				.getLayoutParams();
		// The image takes a third of the screen width at a 3:2 ratio with integer division; a 1080
		// px wide screen gives 360 by 240.
		layoutParams.width = DensityUtil.getScreenWidth(context) / 3;
		layoutParams.height = layoutParams.width * 2 / 3;
		holder.image.setLayoutParams(layoutParams);
		holder.image.setVisibility(View.VISIBLE);

		holder.flowerNumber.setText(fain.flowerNum + "");

		LogUtil.log("CollectDeleteActionListAdapter",
				"info.congratulationNum = " + fain.congratulationNum);

		holder.congratulationNumber.setText(fain.congratulationNum + "");

		ImageLoader.getInstance().displayImage(fain.eLogo, holder.image);

		// Codes 2 and 3 share the registration label in blue, 4 shows the starting label in blue
		// and 5 the ended label in the attached-word color; any other code clears the status text.
		switch (fain.eStatus) {
		case 2:
		case 3:
			holder.status.setText(context.getResources().getString(
					R.string.action_status_registrate));
			holder.status.setTextColor(context.getResources().getColor(
					R.color.blue));
			break;
		case 5:
			holder.status.setTextColor(context.getResources().getColor(
					R.color.attached_word_color));
			holder.status.setText(context.getResources().getString(
					R.string.action_status_end));
			break;
		case 4:
			holder.status.setTextColor(context.getResources().getColor(
					R.color.blue));
			holder.status.setText(context.getResources().getString(
					R.string.action_status_starting));
			break;
		default:
			holder.status.setText("");
			break;
		}

		// Passes the position captured at this binding to the host's deleteCallback; nothing
		// happens while callback is null.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.deleteCallback(position);
				}
			}
		});

		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFairDetail(fain);
			}
		});
	}

	/**
	 * 打开大会详情页
	 */
	private void openFairDetail(FairAbsInfoNew fain) {
		Intent intent = new Intent();
		intent.setClass(context, FairDetailActivity.class);
		// The fair id goes as a string built by concatenation, while the status is sent as its raw
		// int code and "from" as true.
		intent.putExtra("com.fentavik.fairId", "" + fain.eId);
		intent.putExtra("com.fentavik.title", fain.eName);
		intent.putExtra("com.fentavik.status", fain.eStatus);
		intent.putExtra("from", true);
		context.startActivity(intent);
	}

	@Override
	public String[] setSqlType() {
		// These keys line up by index with the two values returned by setSelectionArgs.
		String[] sqlType = { "type", "userId" };
		return sqlType;
	}

	@Override
	public String[] setSelectionArgs() {
		return new String[] { "4", UserSession.getUserId() };
	}

	@Override
	public Class<? extends BaseData> onGetResponseType() {
		return FairAbsInfoNew.class;
	}
}
