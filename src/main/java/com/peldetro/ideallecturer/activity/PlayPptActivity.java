/*
 * Shows a presentation that is played elsewhere as full-screen slides with a thumbnail strip, and
 * relays paging gestures back as commands. Tapping start publishes OPEN_PPT on
 * "whiteboard_gettopic" and shows a loading dialog. A ResponsePlayPptModel reply starts one
 * download per page. When the download registry empties, a COMPLETE_DOWNLOAD_PPT event fills
 * mDataList, which the ViewPager and RecyclerView adapters share. Later EventBus events move the
 * selected page, reset the screen or finish it, and each orientation change re-inflates the layout
 * and rebuilds both adapters from mDataList and mSelectedIndex.
 */
package com.peldetro.ideallecturer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.adapter.MyRecyclerAdapter;
import com.peldetro.ideallecturer.adapter.ViewPagerAdapter;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.http.Download;
import com.peldetro.ideallecturer.model.Code;
import com.peldetro.ideallecturer.model.InternalEvent;
import com.peldetro.ideallecturer.model.OpenIndexPpt;
import com.peldetro.ideallecturer.model.PlayPptCodeModel;
import com.peldetro.ideallecturer.model.PptPicModel;
import com.peldetro.ideallecturer.model.RequestNextPptModel;
import com.peldetro.ideallecturer.model.ResponseLocation;
import com.peldetro.ideallecturer.model.ResponsePlayPptModel;
import com.peldetro.ideallecturer.util.FileUtils;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayPptActivity extends Activity{

    /**
     * Rebuilt whenever mDataList is rebound to a freshly inflated ViewPager; it is null until the
     * first slides are shown, so callers check it first.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Thumbnail adapter; onEventMainThread(OpenIndexPpt) uses it without a null check, which
     * relies on slides having been shown first.
     */
    private MyRecyclerAdapter mRecyclerAdapter;
    private TextView mTvGetPpt;
    private AlertDialog mDialog = null;
    /**
     * One entry per page, in page order, each carrying a local image path and a selected flag. The
     * pager and thumbnail adapters are both built on this same list, and it is cleared when the
     * server closes the presentation.
     */
    private ArrayList<PptPicModel> mDataList = new ArrayList<PptPicModel>();
    private TextView mTvBack;
    // 播放ppt recyclerView
    private RecyclerView mRecyclerView;
    // 播放ppt viewpager
    private ViewPager mViewPager;
    private RelativeLayout mRtltBottom;


    /**
     * The point where the current gesture's finger went down; each move is compared against it.
     */
    private PointF mPrePoint = new PointF();

    // 记录ppt总页数
    private int mPptCount = 0;
    private RelativeLayout mRtltPlayTip;
    /**
     * Set on each move and read on finger-up to pick the page direction; a tap leaves it false.
     */
    private boolean mIsRightSlid = false;
    // 记录用户选择索引 ，切换横竖屏时使用记录播放页数
    private int mSelectedIndex = 0;
    /**
     * Local file paths of the downloaded pages; index i holds page i+1, matching the positions
     * later used for mDataList.
     */
    private List<String> mUrlList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 注册监听系统推送
        if(!EventBus.getDefault().isRegistered(this)){
            // The isRegistered check keeps a second registration from being attempted; the
            // onEventMainThread methods below receive events only while registered.
            EventBus.getDefault().register(this);
        }
        // A configuration that is neither landscape nor portrait inflates no layout here, leaving
        // every view field null.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHorizontalContent();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVerticalContent();
        }


    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is up, Back only closes it and abandons the pending page
        // downloads instead of leaving the screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            Download.getInstance(this).cancelAll();
            FileUtils.DeleteFile(new File(FileUtils.getDownloadDir()), ".nomedia");
        } else {

            super.onBackPressed();
        }
    }

    /**
     * CLOSE_PPT is published first so the other side stops the presentation even when the screen
     * closes mid-download. Listeners are then removed, and any open dialog is dismissed so its
     * window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // 通知退出PPT
        sendClosePPTMessage();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // 停止所有下载
        Download.getInstance(this).cancelAll();
        // 删除下载文件
        FileUtils.DeleteFile(new File(FileUtils.getDownloadDir()), ".nomedia");
        super.onDestroy();
        // Glide clears its memory cache here on the main thread; clearDiskCache does file work and
        // must run off the main thread, hence the separate thread.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Glide.get(PlayPptActivity.this).clearDiskCache();
            }
        }).start();
        setContentView(R.layout.activity_about);

    }

    /**
     * Landscape layout: the thumbnails form a vertical column, and the bottom bar exists only in
     * this layout, which is why mRtltBottom is set only here.
     */
    private void setHorizontalContent() {
        setContentView(R.layout.activity_play_ppt_hor);
        mRtltPlayTip = (RelativeLayout) findViewById(R.id.rtlt_play_tips);
        // 用户选择播放ppt
        mTvGetPpt = (TextView) findViewById(R.id.tv_start_play);
        // 播放ppt recyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyler_horizon);
        // 播放ppt viewpager
        mViewPager = (ViewPager) findViewById(R.id.vp_show);
        mTvBack = (TextView) findViewById(R.id.tv_stop_playppt);
        mRtltBottom = (RelativeLayout) findViewById(R.id.rtlt_bottom);
        // The bottom bar follows the thumbnail list's visibility as inflated, so it stays hidden
        // until slides are shown.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mRtltBottom.setVisibility(View.VISIBLE);
        } else {
            mRtltBottom.setVisibility(View.INVISIBLE);
        }

        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvGetPpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 请求打开PPT并显示加载框
                sendOpenPPTMessage();
                showRoundProcessDialog(PlayPptActivity.this, R.layout.dialog_process_anim);
            }
        });
        // false marks landscape, so the thumbnail list is laid out vertically and the bottom bar
        // is shown.
        setOrintationRefresh(false);

    }

    /**
     * Portrait layout; mRtltBottom is not looked up here, so the portrait paths never touch it.
     */
    private void setVerticalContent() {
        setContentView(R.layout.activity_play_ppt_verti);
        mRtltPlayTip = (RelativeLayout) findViewById(R.id.rtlt_play_tips);
        // 用户选择播放ppt
        mTvGetPpt = (TextView) findViewById(R.id.tv_start_play);
        // 播放ppt recyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyler_verticle);
        // 播放ppt viewpager
        mViewPager = (ViewPager) findViewById(R.id.vp_show);
        mTvBack = (TextView) findViewById(R.id.tv_stop_playppt);
        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvGetPpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 请求打开PPT并显示加载框
                sendOpenPPTMessage();
                showRoundProcessDialog(PlayPptActivity.this, R.layout.dialog_process_anim);

            }
        });

        // true marks portrait, so the thumbnail strip scrolls horizontally and mRtltBottom is left
        // alone.
        setOrintationRefresh(true);

    }

    /**
     * Installs the paging gesture on the freshly inflated ViewPager and, if pages were already
     * loaded, rebinds them so an orientation change resumes on mSelectedIndex. isVertical picks
     * the thumbnail direction: true for portrait gives a horizontal strip, false for landscape
     * gives a vertical column.
     */
    public void setOrintationRefresh(boolean isVertical) {
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPrePoint.set(event.getX(), event.getY());
                        mIsRightSlid = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The direction is the finger's way from where it went down, so the
                        // gesture as a whole decides whether "front" (224) or "next" (223) is
                        // published on ACTION_UP.
                        if (event.getX() - mPrePoint.x > 0) {
                            mIsRightSlid = true;
                        } else {
                            mIsRightSlid = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIsRightSlid) {
                            // 向上翻页
                            RequestNextPptModel code = new RequestNextPptModel(GlobalConfig.CmdCode.FRONT_PPT, "front");
                            ServiceUtils.publish(new JsonUtils().parse(code), "whiteboard_gettopic");

                        } else {
                            // 向下翻页
                            RequestNextPptModel code = new RequestNextPptModel(GlobalConfig.CmdCode.NEXT_PPT, "next");
                            ServiceUtils.publish(new JsonUtils().parse(code), "whiteboard_gettopic");
                        }
                        break;

                    default:
                        break;
                }
                // Returning true consumes every touch, so the ViewPager never pages itself; the
                // page shown changes only when an OpenIndexPpt event arrives.
                return true;
            }
        });
        // With no pages loaded, the freshly inflated layout keeps its start tip; this happens
        // after a server close or before any download has finished.
        if (mDataList.size() != 0) {
            if (mTvBack != null) {
                mTvBack.setText("结束放映");
            }
            // 隐藏提示，显示PPT图片
            mRtltPlayTip.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            if (!isVertical) {
                mRtltBottom.setVisibility(View.VISIBLE);
            }

            mPagerAdapter = null;
            mPagerAdapter = new ViewPagerAdapter(PlayPptActivity.this, mDataList);
            mViewPager.setAdapter(mPagerAdapter);
            // mSelectedIndex survived the re-inflation because the activity instance is kept, so
            // the new pager opens on the page that was showing.
            mViewPager.setCurrentItem(mSelectedIndex);
            if (mRecyclerView != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PlayPptActivity.this);
                // Portrait gets a horizontal strip under the slide; landscape gets a vertical
                // column beside it.
                if (isVertical) {
                    linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                } else {
                    linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                }
                mRecyclerAdapter = new MyRecyclerAdapter(PlayPptActivity.this, mDataList, mRecyclerView);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                mRecyclerView.addItemDecoration(new SpaceItemDecoration());
                mRecyclerView.setAdapter(mRecyclerAdapter);
                mRecyclerView.smoothScrollToPosition(mSelectedIndex);
            }

        }

    }

    /**
     * Builds mDataList from the downloaded paths once every page has finished; ver has the same
     * meaning as in setOrintationRefresh. It needs mUrlList to hold at least mPptCount entries.
     * Example: with mPptCount 3 and mSelectedIndex 1, three models are appended and only the
     * second is marked selected.
     */
    public void showPptInOrintation(boolean ver) {
        setPlayPptVisible(ver);
        // 隐藏提示，显示PPT图片
        mRtltPlayTip.setVisibility(View.INVISIBLE);
        // 图片数据信息
        for (int i = 0; i < mPptCount; i++) {
            // Entries are appended, not replaced, and exactly the entry at mSelectedIndex is
            // flagged selected.
            mDataList.add(new PptPicModel(mUrlList.get(i), i == mSelectedIndex));
        }
        if (mRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PlayPptActivity.this);
            if (ver) {
                linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            } else {
                linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            }
            mRecyclerAdapter = new MyRecyclerAdapter(PlayPptActivity.this, mDataList, mRecyclerView);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mRecyclerView.smoothScrollToPosition(mSelectedIndex);
        }

        mPagerAdapter = new ViewPagerAdapter(PlayPptActivity.this, mDataList);
        mViewPager.setAdapter(mPagerAdapter);
        // Passing true animates the pager to the start page instead of jumping there.
        mViewPager.setCurrentItem(mSelectedIndex, true);
        if (mTvBack != null) {
            mTvBack.setText("结束放映");
        }
    }

    public void setPlayPptInVisible() {
        // 隐藏PPT图片
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        if (mViewPager != null) {
            mViewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isVer false means landscape, the only layout where mRtltBottom was found; calling it with
     * false in portrait would dereference a null field.
     */
    public void setPlayPptVisible(boolean isVer) {
        // 显示PPT图片
        mRecyclerView.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        if (!isVer) {
            mRtltBottom.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 发送打开PPT的消息
     */
    public void sendOpenPPTMessage() {
        // The model is serialized by JsonUtils and published on the same topic used for paging and
        // closing; the reply comes back as a ResponsePlayPptModel event.
        PlayPptCodeModel code = new PlayPptCodeModel(GlobalConfig.CmdCode.OPEN_PPT);
        ServiceUtils.publish(new JsonUtils().parse(code), "whiteboard_gettopic");

    }

    /**
     * 发送关闭PPT的信息
     */
    public void sendClosePPTMessage() {
        Code code = new Code();
        code.setCode(GlobalConfig.CmdCode.CLOSE_PPT);
        ServiceUtils.publish(new JsonUtils().parse(code), "whiteboard_gettopic");

    }

    /**
     * When this callback runs instead of a restart, the activity instance and its lists survive,
     * and only the views are re-inflated and rebound for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHorizontalContent();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVerticalContent();
        }

    }


    /**
     * 处理服务器返回的状态码
     *
     * @param code
     */
    public void onEventMainThread(Code code) {
        // A server-side close returns the screen to its start state. The label reverts, downloaded
        // pages are cleared through FileUtils, the shared list is emptied and the pager notified,
        // the slides are hidden and the start tip is shown again.
        if (code.getCode() == GlobalConfig.CmdCode.SERVER_CLOSE_PPT) {
            if (mTvBack != null) {
                mTvBack.setText("返回");
            }
            FileUtils.DeleteFile(new File(FileUtils.getDownloadDir()), ".nomedia");
            mDataList.clear();
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }

            setPlayPptInVisible();
            mRtltPlayTip.setVisibility(View.VISIBLE);
        } else if (code.getCode() == GlobalConfig.CmdCode.REAL_DISCONNECT) {
            finish();

        }

    }

    /**
     * 内部通知下载完成
     *
     * @param event
     */
    public void onEventMainThread(InternalEvent event) {
        // Reached once the last page download ends, whether it succeeded or failed; the loading
        // dialog closes before the slides are built.
        if (event.getCode() == GlobalConfig.CmdCode.COMPLETE_DOWNLOAD_PPT) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // 下载完成，加载数据
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                JLogUtils.d("当前竖屏");
                showPptInOrintation(true);
            } else {
                // 横屏显示PPT效果
                showPptInOrintation(false);
            }
        }
    }

    /**
     * 统一通知播放PPT 滑动通知
     *
     * @param open
     */
    public void onEventMainThread(OpenIndexPpt open) {

        // OPEN_INDEX_PPT carries a 0-based page and only moves the pager; any other code carries a
        // 1-based page and also moves the thumbnail selection.
        if (open.getCode() == GlobalConfig.CmdCode.OPEN_INDEX_PPT) {
            // 我自己通知翻页
            Log.i("miss", "收到ziji翻页");
            int index = open.getPage();
            mViewPager.setCurrentItem(index, true);
            mSelectedIndex = index;

        } else {
            // Example: page 3 becomes index 2. mSelectedIndex is stored before the range check, so
            // a later orientation change opens on it.
            int index = open.getPage() - 1;
            mSelectedIndex = index;
            Log.i("miss", "收到翻页" + index);
            int size = mDataList.size();
            // Example: with 4 pages loaded, a page of 5 gives index 4, which is not below 4, so
            // nothing moves; with no pages loaded, nothing moves either.
            if (size <= 0 || index >= size) {
                return;
            }
            // Exactly one entry ends up selected, so the thumbnail highlight follows the page
            // shown.
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    mDataList.get(i).setSelected(false);
                } else {
                    mDataList.get(i).setSelected(true);
                }
            }
            // 更新适配器的数据源
            mRecyclerAdapter.setData(mDataList);
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(index);
            }
            Log.i("miss", "mViewPager收到翻页" + index);

            mViewPager.setCurrentItem(index, true);

        }

    }

    /**
     * 判断ppt是否打开成功
     *
     * @param model
     */
    public void onEventMainThread(ResponsePlayPptModel model) {
        // Any other code is ignored, so the loading dialog stays up until Back or a later event
        // closes it.
        if (model.getCode() == GlobalConfig.CmdCode.CAN_PLAY_PPT) {
            mPptCount = model.getCount();
            // The reported page is 1-based; page 1 gives index 0, and a page of 0 gives -1, which
            // is clamped to 0 below.
            mSelectedIndex = model.getCurrentSelectPage() - 1;
            if (mSelectedIndex == -1) {
                mSelectedIndex = 0;
            }
            JLogUtils.d("当前展示：" + mSelectedIndex);

            // Flag 1 means pages are available for download; any other value closes the dialog and
            // shows a toast instead.
            if (model.getFlag() == 1) {
                // 下载图片
                mUrlList.clear();
                // Pages are requested in order, as "1.jpg" to "<count>.jpg" from sDownPptUrl, and
                // each local path is added to mUrlList in the same order.
                for (int i = 1; i <= mPptCount; i++) {
                    String fileName = i + ".jpg";
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The local name is the current time down to seconds followed by the page
                    // number, so pages from one batch share a prefix. Example: page 2 at a given
                    // second is saved as that timestamp followed by "2.jpg".
                    String locName = df.format(new Date()) + i + ".jpg";
                    mUrlList.add(FileUtils.getDownloadDir() + locName);
                    Download.getInstance(getApplicationContext()).start(GlobalConfig.Http.sDownPptUrl + fileName, locName, new DownloadListener() {

                        @Override
                        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                            JLogUtils.d("开始下载：" + GlobalConfig.Http.sDownPptUrl + fileName);
                        }

                        @Override
                        public void onProgress(int what, int progress, long fileCount, long speed) {

                        }

                        @Override
                        public void onFinish(int what, String filePath) {
                            // The finished download is removed by its remote URL; when the
                            // registry then holds no requests, this was the last page, and the
                            // completion event is posted once.
                            Download.getInstance(PlayPptActivity.this).remove(GlobalConfig.Http.sDownPptUrl + fileName);
                            if (Download.getInstance(PlayPptActivity.this).getmRequestMap().size() == 0) {
                                JLogUtils.d("下载完毕发送内部消息通知展示PPT");
                                EventBus.getDefault().post(new InternalEvent(GlobalConfig.CmdCode.COMPLETE_DOWNLOAD_PPT));

                            }

                        }

                        @Override
                        public void onDownloadError(int what, Exception exception) {
                            // A page that failed after its retries ends like a finished one, so
                            // the others are shown.
                            onFinish(what, null);
                        }

                        @Override
                        public void onCancel(int what) {

                        }
                    });


                }

            } else {
                // No download starts here, so the dialog is closed directly.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                ToastUtil.toastShort(this, R.string.playppt_no_ppt_remain);
            }

        }

    }

    /**
     * 显示循环处理框
     *
     * @param mContext
     * @param layout
     */
    public void showRoundProcessDialog(Context mContext, int layout) {
        // Builds and shows a loading dialog that cannot be dismissed by touching outside; the key
        // listener below ties its dismissal to abandoning the downloads.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // HOME and SEARCH are consumed by returning true, after the dialog is closed and
                // downloads are cancelled.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (mDialog != null && mDialog.isShowing()) {

                        mDialog.dismiss();
                        // 停止所有下载
                        Download.getInstance(PlayPptActivity.this).cancelAll();
                        // 删除下载文件
                        FileUtils.DeleteFile(new File(FileUtils.getDownloadDir()), ".nomedia");
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (mDialog != null && mDialog.isShowing()) {

                        mDialog.dismiss();
                        // 停止所有下载
                        Download.getInstance(PlayPptActivity.this).cancelAll();
                        // 删除下载文件
                        FileUtils.DeleteFile(new File(FileUtils.getDownloadDir()), ".nomedia");
                    }
                    // Back with no repeat does the same cleanup but returns false, so the dialog's
                    // own Back handling still runs; repeated Back events are ignored here.
                    return false;
                } else {
                    return false;
                }
            }
        };


        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // The custom layout is set only after show(), once the dialog's window content exists,
        // replacing the AlertDialog's default layout.
        mDialog.setContentView(layout);

    }

    /**
     * 处理接收的下位机socket断开消息并处理,通知ppt关闭
     *
     * @param lost
     */
    public void onEventMainThread(ResponseLocation lost) {
        // Any ResponseLocation event closes the screen, and onDestroy then publishes CLOSE_PPT and
        // cancels downloads.
        finish();

    }

    /**
     * Adds a right gap of the x10 dimension after every thumbnail except the last page's; top,
     * left and bottom stay 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace = PlayPptActivity.this.getApplicationContext()
                .getResources().getDimensionPixelSize(R.dimen.x10);

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            int pos = parent.getChildAdapterPosition(view);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            // Example: with 4 pages, positions 0 to 2 get the gap and position 3 gets none. The
            // check uses mPptCount, so it assumes the adapter holds exactly that many items.
            if (pos != (mPptCount - 1)) {
                outRect.right = mSpace;
            } else {
                outRect.right = 0;
            }
        }

    }
}
