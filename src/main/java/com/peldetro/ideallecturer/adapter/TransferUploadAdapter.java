/*
 * Shows upload tasks, each row with thumbnail, progress bar, percentage text and a delete button.
 * Progress is read from the activity's shared map only when a row is bound, so the display changes
 * only when the list redraws. Confirming a delete runs a fixed sequence. For an unfinished upload
 * it first stops the local transfer and publishes a cancel request on "whiteboard_gettopic". In
 * every case it then deletes the record from the "Lecture.db" database, removes the item from the
 * list and refreshes. The overridden notifyDataSetChanged keeps the no-record label in step with
 * the list size.
 */
package com.peldetro.ideallecturer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.activity.UploadManagerActivity;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.RequestCancelLocation;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.ImageLoader;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists uploads with their progress, read from the activity's mUploadProgress map keyed by file
 * name. The delete button asks for confirmation, then cancels an unfinished upload and removes its
 * record.
 */
public class TransferUploadAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Upload> mListData = new ArrayList<Upload>();
	/**
	 * Reassigned on every getView call, so it refers to the row being bound only during that call.
	 */
	private ViewHolder1 mVholder1 = null;

	/**
	 * Gives access to the activity's mUploadProgress map, the source of every row's progress
	 * value.
	 */
	private UploadManagerActivity mActivity = null;

	public int mOnclickIndex = -1;

	/**
	 * Adapts the ImageLoader interface to Glide, centre-cropping each thumbnail into its
	 * ImageView.
	 */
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
	 * Both the list and the label must be non-null; the label is set here from the initial list
	 * size, as notifyDataSetChanged does later.
	 */
	public TransferUploadAdapter(Context context, List<Upload> list,
			UploadManagerActivity activity, TextView tvNoRecord) {
		mContext = context;
		mListData = list;
		mTvNoRecord = tvNoRecord;
		if (mListData.size() == 0) {
			mTvNoRecord.setVisibility(View.VISIBLE);
		} else {
			mTvNoRecord.setVisibility(View.INVISIBLE);
		}
		mActivity = activity;
		mLoader = new TransferUploadAdapter.GlideLoader();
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
			convertView = View.inflate(mContext, R.layout.item_transfer_upload,
					null);
			mVholder1.mTxtFileName = (TextView) convertView
					.findViewById(R.id.txt_filename);
			mVholder1.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_transfer);
			mVholder1.mBtnDelete = (ImageView) convertView
					.findViewById(R.id.btn_delete);
			mVholder1.mTxtHasLoad = (TextView) convertView
					.findViewById(R.id.txt_hasload);
			mVholder1.mIvThumbnail = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			convertView.setTag(mVholder1);
		} else {
			mVholder1 = (ViewHolder1) convertView.getTag();
		}
		// The file name view is hidden on every bind, even though its text and marquee state are
		// still set below.
		mVholder1.mTxtFileName.setVisibility(View.INVISIBLE);
		final Upload model = mListData.get(position);
		mLoader.displayImage(mContext, model.getUrl(), mVholder1.mIvThumbnail);
		// An upload missing from the map shows 0%; a value of 100 shows the completion text
		// instead of a percentage, and any other value, such as 42, sets the bar to 42 and shows
		// "42%".
		if (mActivity.mUploadProgress.containsKey(model.getName())) {
			int progress = mActivity.mUploadProgress.get(model.getName());
			if (progress == 100) {
				mVholder1.mProgressBar.setProgress(100);
				mVholder1.mTxtHasLoad.setText("上传完成！");
			} else {
				mVholder1.mProgressBar.setProgress(progress);
				mVholder1.mTxtHasLoad.setText(progress + "%");
			}
		} else {
			mVholder1.mProgressBar.setProgress(0);
			mVholder1.mTxtHasLoad.setText("0%");
		}
		// These tags link each row's progress views to the upload's name: the bar carries the name
		// and the percentage text carries the bar.
		mVholder1.mProgressBar.setTag(model.getName());
		mVholder1.mTxtHasLoad.setTag(mVholder1.mProgressBar);
		mVholder1.mTxtFileName.setText(model.getLocalName());// 显示文件名
		mVholder1.mTxtFileName.setSelected(true);// 设置此属性文件名滚动效果
		// The click handler reads the index back from the tag, so it uses the position from the
		// latest bind of this recycled view.
		mVholder1.mBtnDelete.setTag(position);// 绑定删除任务索引
		mVholder1.mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int index = (Integer) v.getTag();
				// Reuses the dialog_update layout and replaces its message and both button labels
				// for a cancel confirmation.
				final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
				dialog.setContentView(R.layout.dialog_update);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				// A transparent window background lets only the layout's own drawing show around
				// the dialog content.
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView tvUpdateContent = (TextView) window.findViewById(R.id.tv_update);
				tvUpdateContent.setText(R.string.cancle_confirm);
				TextView tvUpdateLater = (TextView) window.findViewById(R.id.tv_update_later);
				tvUpdateLater.setText(R.string.cancel);
				tvUpdateLater.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tvUpdateNow = (TextView) window.findViewById(R.id.tv_update_now);
				tvUpdateNow.setText(R.string.confirm_ok);
				tvUpdateNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消任务
						if (model.getComplete() == 0) {
							com.peldetro.ideallecturer.http.Upload.getInstance(mContext).cancle(model.getUrl());
							// The cancel request carries the upload's location and this client's
							// ID from shared preferences.
							RequestCancelLocation cancelRequest = new RequestCancelLocation(model.getLocation(), SharePreferenceUtils.getInstance(mContext).getClientID());
							ServiceUtils.publish(new JsonUtils().parse(cancelRequest), "whiteboard_gettopic");
						}
						// 删除数据库信息
						SQLiteUtils.getInstance(MyApplication.getInstance(), "Lecture.db").deleteUploadRecord(model.getName());
						// The index is the one read when the dialog opened; the refresh that
						// follows also updates the no-record label.
						mListData.remove(index);
						TransferUploadAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Overridden so every refresh, including those from setList and the delete handler, shows the
	 * no-record label exactly when the list is empty.
	 */
	public void notifyDataSetChanged() {
		mTvNoRecord.setVisibility(mListData.size() == 0 ? View.VISIBLE
				: View.INVISIBLE);
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference without copying, then refreshes rows and label.
	 */
	public void setList(List<Upload> mList) {
		mListData = mList;
		notifyDataSetChanged();
	}

	class ViewHolder1 {
		TextView mTxtFileName;
		ProgressBar mProgressBar;
		ImageView mBtnDelete;
		TextView mTxtHasLoad;
		ImageView mIvThumbnail;
	}
}
