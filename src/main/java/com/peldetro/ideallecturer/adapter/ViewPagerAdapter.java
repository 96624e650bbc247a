/*
 * Feeds a ViewPager one ImageView per PptPicModel and loads each local image through Glide with
 * fitCenter. The list is shared with the caller, so getCount follows its current size.
 */
package com.peldetro.ideallecturer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.model.PptPicModel;

import java.util.List;

/**
 * PPT 放映：每页一张本地图片。列表由调用方持有，清空后 notifyDataSetChanged 即生效。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<PptPicModel> mData;

	public ViewPagerAdapter(Context context, List<PptPicModel> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ImageView is made for each page and returned as the page key, which
		// isViewFromObject matches by identity.
		ImageView imageView = new ImageView(mContext);
		Glide.with(mContext).load(mData.get(position).getUrl()).fitCenter().into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// cleared or changed list shows at once.
		return POSITION_NONE;
	}
}
