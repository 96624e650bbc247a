/*
 * A draggable star image with the same finger-following, clamping and snap-back mechanics, but
 * without a picture grid. In bottom mode it is clamped to the screen width and the star parent's
 * height. On release above the star bar, it posts CommentViewSettingMode with its own mWhichNum
 * and false. In placed mode, leaving the screen or the parent's height hides it and publishes a
 * cancel request. Screen size is kept per instance here, not shared across instances.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.CommentViewSettingMode;
import com.peldetro.ideallecturer.model.RequestCancelStar;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;

import de.greenrobot.event.EventBus;

public class MoveImageViewForPaint extends ImageView{
	
	/**
	 * Previous raw pointer position, so each move applies only the delta since the last event.
	 */
	private int lastX = 0;  
    private int lastY = 0;
    private int left;  
    private int top;  
    private int right;  
    private int bottom;
	private int screenWidth = 720;  
    private int screenHeight = 1280;
    
    private boolean mIsBottomMove = true; 
    
    /**
     * Home bounds, captured on the first touch while mOriginalBottom is 0 and restored on every
     * release.
     */
    private int mOriginalLeft = 0;
    private int mOriginalTop = 0;
    private int mOriginalRight = 0;
    private int mOriginalBottom = 0;
    
    /**
     * Set after the first cancel publish and cleared nowhere in this class, so later cancels only
     * hide the view and update the list.
     */
    boolean mHasSendCancel = false;
    
    private int mWhichNum = 0;     //第几个图片
    private int mHowManyStar = 0;
    private boolean mMoveAble = true;
	
	/**
	 * Stores this display's pixel size in the instance for the right-edge clamp.
	 */
	public MoveImageViewForPaint(Context context, AttributeSet attrs){
		super(context, attrs);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
	}
	 
	@SuppressLint("ClickableViewAccessibility")
	@Override 
    public boolean onTouchEvent(MotionEvent event) { 
		// While moving is disabled, touches are swallowed without effect.
		if(mMoveAble){
			if(mOriginalBottom == 0){
				mOriginalLeft = this.getLeft();  
		        mOriginalTop = this.getTop();  
		        mOriginalRight = this.getRight();  
		        mOriginalBottom = this.getBottom();
			}
	        
			switch (event.getAction()) {
			
		        case MotionEvent.ACTION_DOWN:  
		        	lastX = (int) event.getRawX();  
		            lastY = (int) event.getRawY();  
		            // A tap without a move is released where it started.
		            bottom = this.getBottom();
		            break;  
		            
		        case MotionEvent.ACTION_MOVE:  
		            int dx = (int) event.getRawX() - lastX;  
		            int dy = (int) event.getRawY() - lastY;  
		              
		            left = this.getLeft() + dx;  
		            top = this.getTop() + dy;  
		            right = this.getRight() + dx;  
		            bottom = this.getBottom() + dy;  
		              
		            // Bottom-bar stars are clamped inside the bounds; placed stars are cancelled
		            // as soon as any edge crosses them.
		            if (left < 0) {  
		                if(!mIsBottomMove){
		                	sendCancelStar();
		                }else{
		                	left = 0;  
		                	right = left + this.getWidth();
		                }
		            }  
		            if (right > screenWidth) {  
		            	if(!mIsBottomMove){
		                	sendCancelStar();
		                }else{
		                	right = screenWidth;
		                	left = right - this.getWidth();  
		                }
		            }  
		            if (top < 0) {  
		                if(!mIsBottomMove){
		                	sendCancelStar();
		                }else{
		                	top = 0;  
		                	bottom = top + this.getHeight();  
		                }
		            }  
		            if (bottom > GlobalConfig.SSTAR_PARENTS_HEIGHT) {  
		            	if(!mIsBottomMove){
		                	sendCancelStar();
		                }else{
		                	bottom = (int)GlobalConfig.SSTAR_PARENTS_HEIGHT;  
		                	top = bottom - this.getHeight();
		                }
		            } 
		            
		              
		            this.layout(left, top, right, bottom);  
		            // Resetting the last position after layout keeps dx and dy per-event.
		            lastX = (int) event.getRawX();  
		            lastY = (int) event.getRawY();
		            break;
		            
		           
		            
		         case MotionEvent.ACTION_UP:
		        	 // Snaps back before any event is posted, whatever the mode.
		        	 this.layout(mOriginalLeft, mOriginalTop, mOriginalRight, mOriginalBottom);
		        	 // The test uses the bottom edge rather than the centre. For example, with
		        	 // parent height 500 and bar height 100, a release with bottom 390 posts, and
		        	 // one with bottom 420 does not.
		        	 if(mIsBottomMove && (bottom < (GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig.SSTAR_BG_HEIGHT))){
		        		 EventBus.getDefault().post(new CommentViewSettingMode(mWhichNum,getmHowManyStar(), false));
		        	 }
		        	 break;
			}
		}
        return true;  
    }
	
	private int getmHowManyStar() {
		return mHowManyStar;
	}

	public int getmWhichNum() {
		return mWhichNum;
	}

	public void setmWhichNum(int mWhichNum) {
		this.mWhichNum = mWhichNum;
	}
	
	 /**
	  * Hides the view and, except when mWhichNum is 111, sets level 100 on upload entry mWhichNum
	  * - 1. The cancel request always carries -1, whatever the index.
	  */
	 private void sendCancelStar(){
	    	this.setVisibility(View.INVISIBLE);
	    	if(mWhichNum != 111){
	    		MyApplication.getInstance().getmUploadDataList().get(mWhichNum - 1).setmLevel(100);  //100意为删除星星
	    	}
	    	if(!mHasSendCancel){
	    		mHasSendCancel = true;
	    		ServiceUtils.publish(new JsonUtils().parse(new RequestCancelStar(-1)), "whiteboard_gettopic");
	    	}
	    }
	public void setmHowManyStar(int mHowManyStar) {
		this.mHowManyStar = mHowManyStar;
	}

	public void setmMoveAble(boolean mMoveAble) {
		this.mMoveAble = mMoveAble;
	}

	public boolean ismIsBottomMove() {
		return mIsBottomMove;
	}

	public void setmIsBottomMove(boolean mIsBottomMove) {
		this.mIsBottomMove = mIsBottomMove;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Updates only this instance's stored height.
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
