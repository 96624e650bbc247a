/*
 * A process-wide singleton that holds upload counters, the projection size, scale settings and
 * lists of upload models for other classes, which reach it through getInstance. onCreate stores
 * the instance, sets NoHttp timeouts and logging, and then sets up crash logging that writes under
 * external storage and is sent by email.
 */
package com.peldetro.ideallecturer.application;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.peldetro.ideallecturer.model.ScaleModel;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.logreport.LogReport;
import com.peldetro.logreport.save.imp.CrashWriter;
import com.peldetro.logreport.upload.email.EmailReporter;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null before then.
	 */
	private static MyApplication sInstance;
	
   //现在正在传输个数
	private int remainUploads=0;
	//传输成功个数
	private int uploaded=0;
	
	//投影宽高
	private float mPcWidth=0.0f;
	/**
	 * Public, so writes can skip the logging done in setmPcHeight.
	 */
	public float mPcHeight=0.0f;
	private List<Upload>mUploadDataList=new ArrayList<>();
	private List<Upload>mUploadedPicList=new ArrayList<>();
	private List<Upload>mUploadedVedioList=new ArrayList<>();
	private ScaleModel mScalModel=new ScaleModel(0f, 0, 0, 0);
	private float mScale=1.0f;
	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		JLogUtils.init(this);
        // Both timeouts are 30 seconds, given in milliseconds.
        NoHttp.initialize(this, new NoHttp.Config()
                .setConnectTimeout(30 * 1000)
                .setReadTimeout(30 * 1000)
        );
        Logger.setDebug(false);// 是否开启调试模式
        Logger.setTag("lecturehttp");// 设置调式模式的全局tag。
        initCrashReport();
	}

	
	public float getmScale() {
		return mScale;
	}


	public void setmScale(float mScale) {
		this.mScale = mScale;
	}


	public ScaleModel getmScalModel() {
		return mScalModel;
	}


	public void setmScalModel(ScaleModel mScalModel) {
		this.mScalModel = mScalModel;
	}


	public List<Upload> getmUploadDataList() {
		return mUploadDataList;
	}


	public void setmUploadDataList(List<Upload> mUploadDataList) {
		this.mUploadDataList = mUploadDataList;
	}

	public float getmPcWidth() {
		return mPcWidth;
	}

	public void setmPcWidth(float mPcWidth) {
		Log.i("miss", "设置宽："+mPcWidth);
		this.mPcWidth = mPcWidth;
	}

	public float getmPcHeight() {
		
		return mPcHeight;
	}

	public void setmPcHeight(float mPcHeight) {
		Log.i("miss", "设置搞："+mPcHeight);

		this.mPcHeight = mPcHeight;
	}


	public int getRemainUploads() {
		return remainUploads;
	}


	public void setRemainUploads(int remainUploads) {
		JLogUtils.d("正在上传个数："+remainUploads);
		this.remainUploads = remainUploads;
	}


	public int getUploaded() {
		return uploaded;
	}


	public void setUploaded(int uploaded) {
		JLogUtils.d("上传成功个数："+uploaded);

		this.uploaded = uploaded;
	}
	/**
	 * 获取还可以开始上传的视频数
	 * @return
	 */
	public int getCanUploadNum(){
		
		// Example: 2 uploaded and 1 in progress leave 6-2-1 = 3; the result is negative once the
		// two counters add up to more than 6.
		return 6-uploaded-remainUploads;
	}
	
	
	/**
	 * 设置奔溃问题上报
	 */
	  public void initCrashReport(){
		// The log directory is LectureAss/log/ under the external storage root.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"LectureAss"+"/"+"log"+"/";
		//通过建造者模式构造对象
		LogReport.getInstance().
		setCacheSize(30*1024*1024L).//日志最大缓存
		setLogDir(getApplicationContext(), path).//日志目录
		setWifiOnly(true).//是否wifi下才上传
		setmIsWrite(true).//是否写入文件
		setmIsShowLog(true).//是否debug
		setLogSaver(new CrashWriter(getApplicationContext())).//是否往本地写入崩溃文件
		init(getApplicationContext());
		//邮件方式上传,设置完邮件后进行内部设置
		initEmailReporter();
	}
	/**
	 * 设置邮件参数
	 */
	private void initEmailReporter() {
		// Receiver, sender, credentials, SMTP host and port 465 are all set before the reporter is
		// registered as the upload type.
		EmailReporter email=new EmailReporter(this);//这里带过去的是Applicaion
		email.setReceiver("crash-receiver@mail.example");//发送给谁
		email.setSender("crash-sender@mail.example");//邮件地址
		email.setSendPassword("YOUR_SMTP_PASSWORD");//密码
		email.setSMTPHost("smtp.qq.com");//邮件服务器
		email.setPort("465");//端口号
		LogReport.getInstance().setUploadType(email);//向内部的uploadtype设置邮件逇形式
	}
	/**
	 * Returns the picture list; videos are kept separately in mUploadedVedioList.
	 */
	public List<Upload> getmUploadedList() {
		return mUploadedPicList;
	}

	public void setmUploadedList(List<Upload> mUploadedList) {
		this.mUploadedPicList = mUploadedList;
	}

	public List<Upload> getmUploadedVedioList() {
		return mUploadedVedioList;
	}

	public void setmUploadedVedioList(List<Upload> mUploadedVedioList) {
		this.mUploadedVedioList = mUploadedVedioList;
	}
}
