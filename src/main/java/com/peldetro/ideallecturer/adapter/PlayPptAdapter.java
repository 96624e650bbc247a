/*
 * Supplies image rows for an AdapterView from a list of image URLs, reusing the item_playppt
 * layout. One row, tracked by mDefaultSelection, shows its highlight bar and all others hide it.
 * setSelectPosition moves that highlight and triggers a redraw through getView. Images are loaded
 * with Glide with both its memory and disk caches bypassed, so every bind loads the image from its
 * source again.
 */
package com.peldetro.ideallecturer.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldetro.ideallecturer.R;

import java.util.ArrayList;
import java.util.List;

public class PlayPptAdapter extends BaseAdapter {

	private List<String> mData = new ArrayList<String>();
	private Context mContext;
	private ViewHolder mHolder;
	/**
	 * Index of the highlighted row; starting at 0 means the first image is highlighted until
	 * setSelectPosition is called.
	 */
	private int mDefaultSelection = 0;
	private ViewPager mVpShow;
	private ArrayList<View> mViewList;
	
	public PlayPptAdapter(Context mContext, List<String> data, ViewPager vpShow) {
		this.mContext = mContext;
		this.mData = data;
		this.mVpShow = vpShow;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// recovered from the view's tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_playppt, null);
			mHolder.mIvItem = (ImageView) convertView.findViewById(R.id.iv_item);
			mHolder.mLligntBottom = (LinearLayout) convertView.findViewById(R.id.ll_light_bottom);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets the bar explicitly, because a recycled view may still show the highlight
		// from a different row.
		if(position==this.mDefaultSelection){
			mHolder.mLligntBottom.setVisibility(View.VISIBLE);
		}else{
			mHolder.mLligntBottom.setVisibility(View.INVISIBLE);
		}
		// With skipMemoryCache(true) and DiskCacheStrategy.NONE, scrolling a row back into view
		// loads its URL again instead of reusing a cached bitmap.
		Glide.with(mContext).load(mData.get(position))
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.centerCrop().into(mHolder.mIvItem);
		return convertView;
	}
	
	public class ViewHolder {
		ImageView mIvItem;
		LinearLayout mLligntBottom;
	}
	
	/**
	 * 选中position
	 * @param position
	 */
	public void setSelectPosition(int position){
		// Negative positions and positions greater than the list size are ignored and trigger no
		// redraw.
		if(position>=0&&position<=mData.size()){
			mDefaultSelection=position;
			notifyDataSetChanged();
		}
	}
}
