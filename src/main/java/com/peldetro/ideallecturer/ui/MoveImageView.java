/*
 * A draggable star image that follows the finger and either rates a picture or removes its star.
 * Each move shifts the view by the change in raw pointer position and re-lays it out. With
 * mIsBottomMove true (star dragged out of the bottom bar), it stays clamped inside the screen
 * width and parent height. setToWhichPosition then maps its centre to a picture cell, and
 * CommentViewSettingMode is posted on the EventBus whenever the cell changes and again on release.
 * With mIsBottomMove false (star already on a picture), crossing its own cell's grid lines or the
 * outer bounds calls sendCancelStar; the grid depends on 6 - getCanUploadNum(). Both modes snap
 * back to the bounds captured on the first touch.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.CommentViewSettingMode;
import com.peldetro.ideallecturer.model.RequestCancelStar;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;

import de.greenrobot.event.EventBus;

public class MoveImageView extends ImageView {

    /**
     * Raw pointer position of the previous event; refreshed after every move, so dx and dy are
     * per-event deltas rather than totals since ACTION_DOWN.
     */
    private int lastX = 0;
    private int lastY = 0;

    /**
     * Proposed bounds from the last move; ACTION_UP and setToWhichPosition read them after
     * ACTION_MOVE has filled them in.
     */
    private int left,top,right,bottom;

    /**
     * Static, so every instance shares one size, and each constructor overwrites it with the
     * current display size.
     */
    private static int screenWidth = 720;
    private static int screenHeight = 1280;

    /**
     * Home bounds, captured on the first touch while mOriginalBottom is still 0; every ACTION_UP
     * lays the view back out here.
     */
    private int mOriginalLeft = 0;
    private int mOriginalTop = 0;
    private int mOriginalRight = 0;
    private int mOriginalBottom = 0;

    private boolean mIsBottomMove = true;

    /**
     * One-based picture index: the cell number in the grid checks, and minus one, the index into
     * the upload list and the cancel request.
     */
    private int mWhichNum = 0;     //第几个图片
    /**
     * Cell code computed by setToWhichPosition and sent in the events.
     */
    private int mStarToWhichPic = 0;
    private int mHowManyStar = 0;
    private boolean mMoveAble = true;
    /**
     * Limits the cancel publish to once per gesture; ACTION_UP clears it.
     */
    private boolean mHasSendCancel = false;
    /**
     * Cell last posted during this drag; reset to 0 on release so the first move of the next drag
     * posts again.
     */
    private int mPrePositon = 0;

    /**
     * Reads the display size in pixels from the WindowManager for the horizontal clamp.
     */
    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Number of pictures present. For example, getCanUploadNum() of 2 gives 4, which selects
        // the two-by-two grid below.
        int sumPic = 6 - MyApplication.getInstance().getCanUploadNum();
        // When moving is disabled, the event is still consumed (returns true), but the view stays
        // put.
        if (mMoveAble) {
            if (mOriginalBottom == 0) {
                mOriginalLeft = getLeft();
                mOriginalTop = getTop();
                mOriginalRight = getRight();
                mOriginalBottom = getBottom();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // A tap without a move is released where it started, not where the last drag
                    // ended.
                    top = getTop();
                    bottom = getBottom();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are screen-based, so they stay stable while the view itself
                    // moves. For example, lastX 100 and getRawX() 112 give dx 12, which shifts
                    // both left and right by 12.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    left = getLeft() + dx;
                    top = getTop() + dy;
                    right = getRight() + dx;
                    bottom = getBottom() + dy;

                    // The bottom-bar star is clamped, for example left -5 with width 80 becomes
                    // 0..80. A placed star is not clamped: crossing the edge cancels it instead.
                    if (left < 0) {
                        if (!mIsBottomMove) {
                            sendCancelStar();
                        } else {
                            left = 0;
                            right = left + getWidth();
                        }
                    }
                    if (right > screenWidth) {
                        if (!mIsBottomMove) {
                            sendCancelStar();
                        } else {
                            right = screenWidth;
                            left = right - getWidth();
                        }
                    }
                    if (top < 0) {
                        if (!mIsBottomMove) {
                            sendCancelStar();
                        } else {
                            top = 0;
                            bottom = top + getHeight();
                        }
                    }
                    // The lower limit is the star parent's height from GlobalConfig, not
                    // screenHeight.
                    if (bottom > GlobalConfig.SSTAR_PARENTS_HEIGHT) {
                        if (!mIsBottomMove) {
                            sendCancelStar();
                        } else {
                            bottom = (int) GlobalConfig.SSTAR_PARENTS_HEIGHT;
                            top = bottom - getHeight();
                        }
                    }

                    layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    // A placed star must stay inside its own cell. With 2 pictures, rows split at
                    // S2_X. With 3 or 4, rows split at S2_X and columns at Svertical_X. With 5 or
                    // 6, columns split at Svertical_X and rows at S3Top_X and S3Bottom_X. For
                    // example, with 6 pictures, star 3 cancels once its top rises above S3Top_X or
                    // its bottom drops below S3Bottom_X. sendCancelStar may run several times in
                    // one move, but it publishes only once.
                    if (!mIsBottomMove) {
                        switch (sumPic) {
                            case 2:
                                switch (mWhichNum) {
                                    case 1:
                                        if (bottom > GlobalConfig.S2_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 2:
                                        if (top < GlobalConfig.S2_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                }
                                break;

                            case 3:
                            case 4:
                                switch (mWhichNum) {
                                    case 1:
                                        if (bottom > GlobalConfig.S2_X || right > GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 2:
                                        if (left < GlobalConfig.Svertical_X || bottom > GlobalConfig.S2_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 3:
                                        if (top < GlobalConfig.S2_X || right > GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 4:
                                        if (top < GlobalConfig.S2_X || left < GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                }
                                break;
                            case 5:
                            case 6:
                                switch (mWhichNum) {
                                    case 1:
                                        if (bottom > GlobalConfig.S3Top_X || right > GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 2:
                                        if (left < GlobalConfig.Svertical_X || bottom > GlobalConfig.S3Top_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 3:
                                        if (top < GlobalConfig.S3Top_X || right > GlobalConfig.Svertical_X || bottom > GlobalConfig.S3Bottom_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 4:
                                        if (top < GlobalConfig.S3Top_X || left < GlobalConfig.Svertical_X || bottom > GlobalConfig.S3Bottom_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 5:
                                        if (top < GlobalConfig.S3Bottom_X || right > GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                    case 6:
                                        if (top < GlobalConfig.S3Bottom_X || left < GlobalConfig.Svertical_X) {
                                            sendCancelStar();
                                        }
                                        break;
                                }
                                break;
                        }
                    }

                    Log.i("miss", String.valueOf(mPrePositon));
                    Log.i("miss", String.valueOf(mStarToWhichPic));

                    // Only the bottom-bar star rates pictures. Posting only on a cell change
                    // avoids an event per pixel; the true flag marks the drag as still in
                    // progress.
                    if (mIsBottomMove) {
                        setToWhichPosition(sumPic);
                        if (mPrePositon != mStarToWhichPic) {
                            mPrePositon = mStarToWhichPic;
                            JLogUtils.d("评分，第" + mStarToWhichPic + "个，几星：" + getmHowManyStar());
                            EventBus.getDefault().post(new CommentViewSettingMode(mStarToWhichPic, getmHowManyStar(), true));
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mHasSendCancel = false;
                    mPrePositon = 0;
                    // Vertical centre, taken from the bounds of the last move, or from ACTION_DOWN
                    // for a plain tap.
                    float y = (top + bottom) / 2;
                    if (mIsBottomMove) {
                        // The star returns home before the result is posted, so the next drag
                        // starts from the bar again.
                        layout(mOriginalLeft, mOriginalTop, mOriginalRight, mOriginalBottom);
                        // Released above the star bar band (parent height minus bar height): the
                        // last computed cell is posted with false. Released inside the band: cell
                        // 0 is posted instead.
                        if (y < (GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig.SSTAR_BG_HEIGHT)) {
                            JLogUtils.d("评分，第" + mStarToWhichPic + "个，几星：" + getmHowManyStar());
                            EventBus.getDefault().post(new CommentViewSettingMode(mStarToWhichPic, getmHowManyStar(), false));
                        } else {
                            EventBus.getDefault().post(new CommentViewSettingMode(0, getmHowManyStar(), false));
                        }
                    } else {
                        layout(mOriginalLeft, mOriginalTop, mOriginalRight, mOriginalBottom);
                    }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Maps the view centre to a cell code. A centre inside the bottom band gives 100. With 5 or 6
     * pictures, cells are numbered 1/2, 3/4, 5/6 from top to bottom, left then right: a right-hand
     * centre between S3Top_X and S3Bottom_X gives 4. With 3 or 4 pictures, the upper row gives 1
     * (left) or 2 (right), and the lower row gives 73 (left) or 84 (right). With 2 pictures, only
     * the row matters: 2 above S2_X and 84 below. Any other count gives 2.
     */
    private void setToWhichPosition(int sumPic) {
        float x = (left + right) / 2;
        float y = (top + bottom) / 2;
        if (y >= (GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig.SSTAR_BG_HEIGHT)) {
            mStarToWhichPic = 100;
            return;
        } else {
            if (sumPic == 5 || sumPic == 6) {
                // Column split first, then rows, so each half tests only its own row lines.
                if (x >= GlobalConfig.Svertical_X) {               //在右边
                    if (y >= GlobalConfig.S3Top_X) {             //在下边
                        if (y >= GlobalConfig.S3Bottom_X) {      // 在右下角
                            mStarToWhichPic = 6;
                        } else {                               //在第二条线之上
                            mStarToWhichPic = 4;
                        }
                    } else {                                  //在右上角
                        mStarToWhichPic = 2;
                    }
                } else {                                  //在左边
                    if (y >= GlobalConfig.S3Top_X && y < GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig
                            .SSTAR_BG_HEIGHT) {
                        if (y >= GlobalConfig.S3Bottom_X) {        //在左下角
                            mStarToWhichPic = 5;
                        } else {                                 //在第二条线之上
                            mStarToWhichPic = 3;
                        }
                    } else {
                        mStarToWhichPic = 1;
                    }
                }
            } else if (sumPic == 3 || sumPic == 4) {                                  //注这个二只有两排的情况
                if (x >= GlobalConfig.Svertical_X) {
                    if (y >= GlobalConfig.S2_X && y < GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig
                            .SSTAR_BG_HEIGHT) {
                        mStarToWhichPic = 84;
                    } else {
                        mStarToWhichPic = 2;
                    }
                } else {
                    if (y >= GlobalConfig.S2_X && y < GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig
                            .SSTAR_BG_HEIGHT) {
                        mStarToWhichPic = 73;
                    } else {
                        mStarToWhichPic = 1;
                    }
                }
            } else if (sumPic == 2) {
                if (y > GlobalConfig.S2_X && y < GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig
                        .SSTAR_BG_HEIGHT) {
                    mStarToWhichPic = 84;
                } else {
                    mStarToWhichPic = 2;
                }
            } else {
                mStarToWhichPic = 2;
            }
        }
    }

    public boolean getmIsBottomMove() {
        return mIsBottomMove;
    }

    /**
     * Selects between bottom-bar rating mode (true) and placed-star mode (false), which changes
     * both the clamping and the cancel checks.
     */
    public void setmIsBottomMove(boolean mIsBottomMove) {
        this.mIsBottomMove = mIsBottomMove;
    }

    public int getmWhichNum() {
        return mWhichNum;
    }

    public void setmWhichNum(int mWhichNum) {
        this.mWhichNum = mWhichNum;
    }

    public int getmHowManyStar() {
        return mHowManyStar;
    }

    public void setmHowManyStar(int mHowManyStar) {
        this.mHowManyStar = mHowManyStar;
    }

    public boolean getmMoveAble() {
        return mMoveAble;
    }

    public void setmMoveAble(boolean mMoveAble) {
        this.mMoveAble = mMoveAble;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Writes the static field, so the change applies to every instance.
     */
    public void setScreenHeight(int screenHeight) {
        MoveImageView.screenHeight = screenHeight;
    }

    /**
     * Hides the star and sets level 100 on upload entry mWhichNum - 1, so mWhichNum must be at
     * least 1. It publishes RequestCancelStar for that index on topic whiteboard_gettopic only on
     * the first call since the last release.
     */
    private void sendCancelStar() {
        this.setVisibility(View.INVISIBLE);
        MyApplication.getInstance().getmUploadDataList().get(mWhichNum - 1).setmLevel(100);
        if (!mHasSendCancel) {
            mHasSendCancel = true;
            ServiceUtils.publish(new JsonUtils().parse(new RequestCancelStar(mWhichNum - 1)), "whiteboard_gettopic");
        }
    }
}
