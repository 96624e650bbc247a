/*
 * Binds a list of Upload models to grid cells that each show a thumbnail, a progress bar and a
 * play icon. It also picks the grid's column count and each thumbnail's height from the item
 * count, so that up to six items fill the visible screen height. Each getView call takes the
 * thumbnail URL from GlobalConfig.sDrawingUrl at the same position, or from the model if that
 * entry is null, and takes progress from the activity's mUploadProgress map keyed by the model's
 * name. Tapping the play icon publishes a message only when MyApplication reports zero remaining
 * uploads.
 */
package com.peldetro.ideallecturer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.activity.UploadingActivity;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.DrawPicModel;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.GlideLoader;
import com.peldetro.ideallecturer.util.ImageLoader;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在传输列表适配器
 */
public class UploadingAdapter extends BaseAdapter  {
	private Context mContext = null;
	private List<Upload> mListData = new ArrayList<Upload>();// 模型集合
	/**
	 * Shared across getView calls and overwritten on each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder1 mVholder1 = null;
	private UploadingActivity mActivity = null;
	private int  realHeight;
	public int mOnclickIndex=-1;
	private ImageLoader mLoader=null;
	private TextView mTvNoRecord=null;
	private GridView mGridView=null;
	private RelativeLayout mMenuBar;
	private RelativeLayout.LayoutParams paramses = null;
	private int[]mLevel={R.drawable.iv_star_first,R.drawable.iv_star_second,R.drawable.iv_star_third,R.drawable.iv_star_forth,R.drawable.iv_star_fifth};

	public UploadingAdapter(Context context, List<Upload> listData,
			UploadingActivity activity,TextView tv,GridView grid,RelativeLayout menuBar) {
		super();
		this.mContext = context;
		this.mListData = listData;
		this.mTvNoRecord=tv;
		this.mGridView=grid;
		this.mMenuBar=menuBar;
		
		// The empty-list label is set only here; setList does not change it later.
		if (mListData.size() == 0) {
			mTvNoRecord.setVisibility(View.VISIBLE);
		} else {
			mTvNoRecord.setVisibility(View.INVISIBLE);
		}
		this.mActivity = activity;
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The holder is built once per inflated row and kept as its tag, so a recycled row reuses
		// its views.
		if (convertView == null) {
			mVholder1 = new ViewHolder1();
			convertView = View.inflate(mContext, R.layout.item_uploading, null);
			mVholder1.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_transfer);
			mVholder1.mIvThumbnail = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			mVholder1.mIvTurnOn=(ImageView) convertView
					.findViewById(R.id.iv_turn_on);
			// Hidden by default; shown later only for completed video uploads.
			mVholder1.mIvTurnOn.setVisibility(View.INVISIBLE);
			convertView.setTag(mVholder1);
		} else {
		
			mVholder1 = (ViewHolder1) convertView.getTag();
		}
		//控制屏幕内每列显示相应的个数；定义item的间距
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();//屏高
		Rect outRect;
		outRect = new Rect();  
		// outRect.top is the top of the visible window frame, which is subtracted so the rows fit
		// below it.
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int spacingNum=0;
		// spacingNum is the number of vertical gaps between rows: 2 to 4 items give 1 gap, 5 or 6
		// give 2, and any other count gives 0.
		switch(mListData.size()){
		case 2:
		case 3:
		case 4:
			spacingNum=1;
			break;
		case 5:
		case 6:
			spacingNum=2;
			break;
		}
		
		// Example: display height 1920, menu bar 120, spacing 10, 5 items (2 gaps) and top 60 give
		// 1920-120-20-60 = 1720; with 5 items each thumbnail then gets 1720/3 = 573.
		realHeight=height-mMenuBar.getHeight()-mGridView.getVerticalSpacing()*spacingNum-outRect.top;
		// The cast requires the thumbnail's parent to be a RelativeLayout.
		paramses=	(RelativeLayout.LayoutParams) mVholder1.mIvThumbnail.getLayoutParams();
		// 1 item uses one column at full height; 2 items use one column at half; 3 or 4 items use
		// two columns at half; 5 or 6 use two columns at a third. Counts of 0 or above 6 leave the
		// columns and the thumbnail size unchanged.
		switch(mListData.size()){
		case 1:
			mGridView.setNumColumns(1);
			paramses.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			paramses.height=(realHeight);
			mVholder1.mIvThumbnail.setLayoutParams(paramses);
			break;
		case 2:
			mGridView.setNumColumns(1);
			paramses.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			paramses.height=(realHeight/2);
			mVholder1.mIvThumbnail.setLayoutParams(paramses);
			break;
		case 3:
		case 4:
			mGridView.setNumColumns(2);
			paramses.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			paramses.height=(realHeight/2);
			mVholder1.mIvThumbnail.setLayoutParams(paramses);
			break;
		case 5:
		case 6:
			mGridView.setNumColumns(2);
			paramses.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			paramses.height=(realHeight/3);
			mVholder1.mIvThumbnail.setLayoutParams(paramses);
			break;
		}
		
		final Upload model = mListData.get(position);
		//赋值
			if(GlobalConfig.sDrawingUrl.get(position)!=null){
				mLoader.displayImage(mContext, GlobalConfig.sDrawingUrl.get(position), mVholder1.mIvThumbnail);
			}else{
				mLoader.displayImage(mContext, model.getUrl(), mVholder1.mIvThumbnail);
			}
		mVholder1.mProgressBar.setVisibility(View.VISIBLE);
		
		// A complete value of 1 means finished: the bar is hidden, and the play icon is shown only
		// when the type string is "video".
		if(model.getComplete()==1){
			mVholder1.mProgressBar.setVisibility(View.INVISIBLE);
			//判断上传完成的是视频则设置点击播放回放
			if(model.getTypeString().equals("video")){
				mVholder1.mIvTurnOn.setVisibility(View.VISIBLE);
			}else{
				mVholder1.mIvTurnOn.setVisibility(View.INVISIBLE);
			}
		}else{
			mVholder1.mProgressBar.setVisibility(View.VISIBLE);
			mVholder1.mIvTurnOn.setVisibility(View.INVISIBLE);
		}
		// Rows whose name has no entry are reset to 0, so a recycled row does not show another
		// file's progress.
		if(mActivity.mUploadProgress.containsKey(model.getName())){
			int progress=mActivity.mUploadProgress.get(model.getName());
			mVholder1.mProgressBar.setProgress(progress);
		}else{
			mVholder1.mProgressBar.setProgress(0);
		}
		//设置tag
		mVholder1.mProgressBar.setTag(model.getName());
		mVholder1.mIvTurnOn.setTag(mVholder1.mProgressBar);
		// Sends a DrawPicModel with code 207, the file name and the position on the
		// "whiteboard_gettopic" topic; while uploads remain, it shows a toast asking the user to
		// wait instead.
		mVholder1.mIvTurnOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//开始当前这个mvideo文件
				//判断是否能够上传
			   if(MyApplication.getInstance().getRemainUploads()==0){
				//发消息，模拟详情界面发的消息
					ServiceUtils.publish(
							new JsonUtils().parse(new DrawPicModel(207,model.getName(), position)),
							"whiteboard_gettopic"
						);
			   }else {
				   ToastUtil.toastShort(UploadingAdapter.this.mContext, R.string.transfer_uploading_waitcomplete);
			   }
				
			}

			
		});
		return convertView;
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}
	/**
	 * The view must be a row created by getView, because its tag is cast to ViewHolder1.
	 */
	public void updateItem(View view){
		ViewHolder1 holder=(ViewHolder1) view.getTag();
		holder.mProgressBar.setVisibility(View.INVISIBLE);
	}

	class ViewHolder1 {
		ProgressBar mProgressBar;
		ImageView mIvThumbnail;
		ImageView mIvTurnOn;
	}

	/**
	 * Replaces the list reference and redraws the grid; the empty-list label keeps its state.
	 */
	public void setList(List<Upload> mList) {
		mListData = mList;
		notifyDataSetChanged();
	}
	/**
	 * 动态设置gridview高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(GridView listView,int coloums) {
		int totalHeight = 0;
		// 计算所有子项的高度
		for (int i = 0; i < mListData.size(); i += coloums) {
			// 获取listview的每一个item
			View listItem = getView(i, null, listView);
			// Passing 0 for both specs measures with UNSPECIFIED, which gives each item its
			// natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 根据子项的高度，重新设置listview自定义的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		//需要设置好边距
		// The cast requires the grid's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		mlp.setMargins(10, 10, 10, 10);  
		params=mlp;
		//重新设置
		listView.setLayoutParams(params);
	}

	
}
