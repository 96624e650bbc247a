/*
 * Lists uploaded files by name with a thumbnail and one action button per row. On each bind the
 * button's content description is set to a play label for type "video" and an annotate label
 * otherwise. That label then chooses both the button icon and, on click, the action. Play
 * publishes a DrawPicModel with code 210, the file name and the row position on
 * "whiteboard_gettopic". Annotate publishes code 209 with the same fields and then opens
 * PaintPicActivity for the file's URL.
 */
package com.peldetro.ideallecturer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.activity.PaintPicActivity;
import com.peldetro.ideallecturer.model.DrawPicModel;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.ImageLoader;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadedAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Upload> mListData = new ArrayList<Upload>();
	/**
	 * Shared by all rows and reassigned on each getView call, so it refers to the row being bound
	 * only during that call.
	 */
	private ViewHolder1 mVholder1 = null;

	public int mOnclickIndex = -1;

	class GlideLoader implements ImageLoader {
		private static final long serialVersionUID = 1L;

		@Override
		public void displayImage(Context context, String path,
				ImageView imageView) {
			Glide.with(context).load(path).centerCrop().into(imageView);
		}
	}

	private ImageLoader mLoader = null;
	TextView mTvNoRecord = null;// 显示无数据文本信息

	/**
	 * Both the list and the label must be non-null; the label starts visible only for an empty
	 * list.
	 */
	public UploadedAdapter(Context context, List<Upload> list,
			TextView tvNoRecord) {
		mContext = context;
		mListData = list;
		mTvNoRecord = tvNoRecord;
		if (mListData.size() == 0) {
			mTvNoRecord.setVisibility(View.VISIBLE);
		} else {
			mTvNoRecord.setVisibility(View.INVISIBLE);
		}
		mLoader = new GlideLoader();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mVholder1 = new ViewHolder1();
			convertView = View.inflate(mContext, R.layout.item_manage_upload,
					null);
			mVholder1.mTxtFileName = (TextView) convertView
					.findViewById(R.id.txt_filename);
			mVholder1.mBtnTurnOn = (ImageView) convertView
					.findViewById(R.id.btn_turn_on);
			mVholder1.mIvThumbnail = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			convertView.setTag(mVholder1);
		} else {
			mVholder1 = (ViewHolder1) convertView.getTag();
		}
		mVholder1.mTxtFileName.setVisibility(View.VISIBLE);
		final Upload model = mListData.get(position);
		mVholder1.mTxtFileName.setText(model.getName());// 显示文件名
		// The match is exact and case-sensitive: type "video" gets the play label, while any other
		// string, including "Video", gets the annotate label.
		mVholder1.mBtnTurnOn.setContentDescription(model.getTypeString()
				.equals("video") ? "播放" : "批注");
		// The icon is chosen by reading the label back, so the icon and the click action always
		// follow the same decision.
		if (mVholder1.mBtnTurnOn.getContentDescription().equals("播放")) {
			Glide.with(mContext).load(R.drawable.iv_turn_on).centerCrop()
					.into(mVholder1.mBtnTurnOn);
		} else {
			Glide.with(mContext).load(R.drawable.iv_paint_pic).centerCrop()
					.into(mVholder1.mBtnTurnOn);
		}
		mVholder1.mBtnTurnOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// v is this item's button; the shared holder field may belong to another row
				if(v.getContentDescription().equals("播放")){
					// Play only sends the message; nothing is opened locally.
					ServiceUtils.publish(new JsonUtils().parse(new DrawPicModel(210, model.getName(), position)), "whiteboard_gettopic");
				}else{
					ServiceUtils.publish(new JsonUtils().parse(new DrawPicModel(209, model.getName(), position)), "whiteboard_gettopic");
					// Annotate opens the drawing screen with the file URL, a position extra of -1
					// and a formcomplete flag of true.
					Intent it=new Intent(mContext,PaintPicActivity.class);
					it.putExtra("url", model.getUrl());
					it.putExtra("position", -1);
					it.putExtra("formcomplete", true);
					mContext.startActivity(it);
				}
			}
		});
		// The thumbnail loads on every bind, replacing whatever image the recycled view showed
		// before.
		mLoader.displayImage(mContext, model.getUrl(), mVholder1.mIvThumbnail);
		return convertView;
	}

	/**
	 * Keeps the no-record label in step with the list on every refresh, as the constructor sets it.
	 */
	public void notifyDataSetChanged() {
		mTvNoRecord.setVisibility(mListData.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference without copying; the overridden notifyDataSetChanged then
	 * refreshes rows and label.
	 */
	public void setList(List<Upload> mList) {
		mListData = mList;
		notifyDataSetChanged();
	}

	class ViewHolder1 {
		TextView mTxtFileName;
		ImageView mBtnTurnOn;
		ImageView mIvThumbnail;
	}
}
