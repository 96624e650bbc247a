/*
 * Lets the user reach a server either by typing an IPv4 address or by scanning a QR code that
 * yields a list of candidate addresses, then runs a login handshake through ServiceUtils and
 * EventBus responses. Each attempt starts a connect, a 10-second timeout timer and a modal
 * progress dialog. The ResponseConnect handler either subscribes to the client-id topic or moves
 * on to the next scanned address. The ResponseSubscribe handler publishes an update check, and the
 * ResponseUpdate handler opens MainActivity or reports that another client is already logged in.
 * mHost, mIpList, mDialog and the timer pair are shared by the click handlers, the AsyncTask
 * callbacks and the event handlers.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zbar.TestScanActivity;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.FounctionUpdate;
import com.peldetro.ideallecturer.model.ResponseConnect;
import com.peldetro.ideallecturer.model.ResponseIpList;
import com.peldetro.ideallecturer.model.ResponseSubscribe;
import com.peldetro.ideallecturer.model.ResponseUpdate;
import com.peldetro.ideallecturer.util.AppUtils;
import com.peldetro.ideallecturer.util.InputUtils;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.TextUtils;
import com.peldetro.ideallecturer.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mTVScanLogin = null;
	private ImageView mIvAbout;
	private RelativeLayout mRootView;
	
	/**
	 * Request code passed to startActivityForResult when the scan screen is opened.
	 */
	private static final int REQUEST_SCAN_QRCODE = 100;
	/**
	 * Keys and values read back from the scan result extras: RESULT_TYPE holds RESULT_SUCCESS or
	 * RESULT_FAILED, and on success RESULT_STRING holds JSON parsed as ResponseIpList.
	 */
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAILED = 2;
	private static final int RESULT_POWER_GUARANTEE = 100;
	private static final String RESULT_STRING = "result";
	private static final String RESULT_TYPE = "result_type";
	
	/**
	 * Last host attempted, seeded from the saved address in initViews; comparing new input against
	 * it decides whether the uploaded lists are cleared before connecting.
	 */
	private String mHost = null;
	private int mPort = GlobalConfig.MQTTServer.PORT;
	
	/**
	 * Remaining candidates from a scan, with the head being the address currently tried; it is set
	 * to null whenever the user types an address, so a failed connect then ends with an error
	 * instead of falling back to old scan results.
	 */
	private List<String> mIpList = null;
	
	/**
	 * Progress dialog from showRoundProcessDialog; each call replaces it with a new one.
	 */
	private AlertDialog mDialog = null;
	
	private EditText mEtHost = null;
	
	private Button mBtnLogin = null;
	
	/**
	 * Created lazily by sheduleTimer and set to null by stopTimer, because a cancelled
	 * java.util.Timer or TimerTask cannot be scheduled again.
	 */
	private Timer mTimer;
	
	private TimerTask mTimerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		//重置强制更新标记
		GlobalConfig.SFORCE_UPDATE_APK = false;
		GlobalConfig.SFORCE_UPDATE_SERVER = false;
		
		removeAllActivity();
		
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		
		GlobalConfig.sDrawingUrl.clear();
		GlobalConfig.sDrawPath.clear();
		
		// Leaves each list holding exactly six null entries, so indices 0 to 5 exist before
		// anything is stored.
		for(int i = 0;i<6;i++){
			GlobalConfig.sDrawingUrl.add(null);
			GlobalConfig.sDrawPath.add(null);
		}
		
		// Upload counters start from zero for the new session.
		MyApplication.getInstance().setRemainUploads(0);
		MyApplication.getInstance().setUploaded(0);
		
		init();
		
	}

	@Override
	public void initViews() {
		mTVScanLogin = (TextView) findViewById(R.id.iv_login);
		mIvAbout = (ImageView) findViewById(R.id.iv_about);
		mEtHost = (EditText) findViewById(R.id.et_host);
		mRootView = (RelativeLayout) findViewById(R.id.rtlt_root_login);
		
		 // A previously saved address pre-fills the field; an empty saved value leaves the field
		 // as laid out.
		 mHost = SharePreferenceUtils.getInstance(this).getIP_ADDRESS();
		 
		 if(!mHost.equals("")){
			 
			 mEtHost.setText(mHost);
		 }
		 
		 //使光标停留在文本尾
		 mEtHost.setSelection(mEtHost.getText().length());
		 
		 mBtnLogin = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void initObjs() {
		mTVScanLogin.setOnClickListener(this);
		mIvAbout.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mRootView.setOnClickListener(this);
		
		mEtHost.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_ACTION_UNSPECIFIED or IME_ACTION_SEARCH with a non-null KeyEvent is
				// handled, as sent by an Enter key; any other action returns false so default
				// editor handling runs, while handled input returns true even when it is rejected.
				Log.i("miss", actionId + "");
				
				boolean flag = false;
				
				String typedHost = mEtHost.getText().toString().trim().replace(" ", "");
				if((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId ==  EditorInfo.IME_ACTION_SEARCH)
						&&event != null){
					
					flag = true;
					 if (typedHost.isEmpty()) {
							ToastUtil.toastShort(LoginActivity.this,"请输入服务器IP地址再连接...");
							return flag;
						} else if (!TextUtils.isIpAddress(typedHost)) {
							ToastUtil.toastShort(LoginActivity.this,"请输入正确服务器IP地址！");
							return flag;
						}
					 
					 // A typed address replaces what an earlier scan left to try.
					 mIpList = null;
					 // Reconnecting to the unchanged host keeps the uploaded image and video
					 // lists; a different host clears both before connecting.
					 if(!mHost.equals("")&&typedHost.equals(mHost)){
						 
						ServiceUtils.connect(LoginActivity.this, mHost, mPort, getClientID());
					 
					 }else{
						mHost = typedHost;
						MyApplication.getInstance().getmUploadedList().clear();
						MyApplication.getInstance().getmUploadedVedioList().clear();
					ServiceUtils.connect(LoginActivity.this, mHost, mPort, getClientID());
				
				}
					 
					// The timer bounds the whole connect, subscribe and update exchange; only a
					// final failure or the ResponseUpdate handler stops it.
					sheduleTimer();
				      showRoundProcessDialog(LoginActivity.this, R.layout.dialog_process_anim);
					
				}
				return flag;
			}
		});
		
	}
	
	/**
	 * Reuses an existing timer and task when present, then schedules a single run 10 000 ms later.
	 */
	private void sheduleTimer(){
		if(mTimer== null){
			mTimer = new Timer();
		}
		if(mTimerTask == null){
			
			mTimerTask = new TimerTask(){

				@Override
				public void run() {
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							ToastUtil.toastShort(LoginActivity.this, "登录超时，请重新连接");	
						}
					});
					ServiceUtils.stop(LoginActivity.this);
					stopTimer();
					
				}
				
			};
		}
		
		if(mTimer!=null&&mTimerTask!=null){
			mTimer.schedule(mTimerTask, 10*1000);
		}
	}
	
	/**
	 * With nothing scheduled the null checks make this a no-op, so every outcome path may call it.
	 */
	private void stopTimer(){
		
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background hides the soft keyboard.
		case R.id.rtlt_root_login:
			InputUtils.hideInputMethod(this, v);			
			break;
		case R.id.iv_about:
			startActivity(new Intent(LoginActivity.this, AboutActivity.class));
			break;
		case R.id.btn_login:
			// Same validation and same-host logic as the editor action, plus hiding the keyboard
			// before connecting.
			String typedHost = mEtHost.getText().toString().trim().replace(" ", "");
			if (typedHost.isEmpty()) {
				ToastUtil.toastShort(this,"请输入服务器IP地址再连接...");
				return;
			} else if (!TextUtils.isIpAddress(typedHost)) {
				ToastUtil.toastShort(this,"请输入正确服务器IP地址！");
				return;
			}
			InputUtils.hideInputMethod(this, v);
			mIpList = null;
			if(!mHost.equals("")&&typedHost.equals(mHost)){
				
				ServiceUtils.connect(this, mHost, mPort, getClientID());
			 
			 }else{
				 
			//连接MQTT服务器
			mHost = typedHost;
			MyApplication.getInstance().getmUploadedList().clear();
			MyApplication.getInstance().getmUploadedVedioList().clear();
			ServiceUtils.connect(this, mHost, mPort, getClientID());
			
		}
			
			sheduleTimer();
		      showRoundProcessDialog(this, R.layout.dialog_process_anim);
			
			break;
		case R.id.iv_login:
			//跳转到二维码扫描界面
			Intent intent = new Intent(LoginActivity.this,TestScanActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing scan screen to the top instead of
			// stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.i("code", "onClick");
			startActivityForResult(intent, REQUEST_SCAN_QRCODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("code", "onActivityResult");
		// Only a RESULT_OK result with extras is examined; a missing RESULT_TYPE reads as 0, which
		// matches neither branch, so nothing happens.
		if(resultCode == RESULT_OK){
			if(data!=null){
				
				Bundle bundle = data.getExtras();
				 
              if(bundle!=null){
				 int type = bundle.getInt(RESULT_TYPE);
				 
				 if(type == RESULT_SUCCESS){
					 
					 String  response = bundle.getString(RESULT_STRING);
					 
					 if(response!=null){
						 
						 JLogUtils.d(response);
						 
						 // A null parse result means the scanned text was not a usable address
						 // list.
						 ResponseIpList resModel = new JsonUtils<ResponseIpList>().parse(response, ResponseIpList.class);
				         
						 if(resModel == null){
							 
							 JLogUtils.d("无效服务器地址");
							 
							 ToastUtil.toastLong(getApplicationContext(),R.string.no_available_ips);
							 
						 }else{
						 
						 mIpList = resModel.getIpList();
						 
						 // The first candidate is pinged in the background by connect; an empty or
						 // missing list shows nothing further.
						 if(mIpList!=null&&mIpList.size()!=0){
							 
							 connect(mIpList.get(0));
							 
							 showRoundProcessDialog(this,
				 					R.layout.dialog_process_anim);
							                }
						 }
						 
					 }
				 }else if(type == RESULT_FAILED){
					 
					 Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();	 
				 }
				 
             }
			}
		}
	}

	/**
	 * A UUID is generated once and persisted, so later calls reuse it; each call also sets
	 * sClientIdTopic, which the connect-success handler subscribes to, and every
	 * ServiceUtils.connect call passes through here first.
	 */
	private String getClientID(){
		String clientID;
		if(SharePreferenceUtils.getInstance(this).getClientID().equals("")){
			clientID = com.peldetro.ideallecturer.util.TextUtils.getUUID();
			SharePreferenceUtils.getInstance(this).setClientID(clientID);
		}else{
			clientID = SharePreferenceUtils.getInstance(this).getClientID();
		}
		GlobalConfig.MQTTServer.sClientIdTopic = clientID;
		return clientID;
	}
	
	@Override
	public void onBackPressed() {
		// Stops the timeout and the service before leaving, so no late response acts on a finished
		// screen.
		stopTimer();
		ServiceUtils.stop(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		
		// Unregistering stops further event delivery; the timer is cancelled and the dialog
		// dismissed so neither outlives the activity.
		if(EventBus.getDefault().isRegistered(this)){
			
			EventBus.getDefault().unregister(this);
			
		}
		stopTimer();
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		removeLatest();
		super.onDestroy();
	}
	
	/**
	 * 连接MQTT服务器响应
	 * @param connect
	 */
	public void onEventMainThread(ResponseConnect connect){
		
		// On 1, the host is saved as the stored address and global socket IP, then the client-id
		// topic is subscribed while the timer keeps running. On 0 with a scan list, the failed
		// head is dropped and the next one tried: with [A, B], A fails, the list becomes [B] and
		// connect(B) pings B and reschedules the timer. Any other value is ignored.
		int result = connect.getRes();
		JLogUtils.d("登录响应："+result);
		switch (result) {
		case 1:
			SharePreferenceUtils.getInstance(this).setIP_ADDRESS(mHost);
			GlobalConfig.SSOCKETIP = mHost;
			
			ServiceUtils.subscribe(this, GlobalConfig.MQTTServer.sClientIdTopic);
			
			JLogUtils.d("login连接MQTT服务器成功");
			break;
		case 0:
			stopTimer();
			if(mIpList!=null&&mIpList.size()!=0){
				 mIpList.remove(0);
				 if(mIpList.size()!=0){
					 connect(mIpList.get(0));
				 }else{
					 
					 ToastUtil.toastShort(this, R.string.error_conn_server);
						
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						
				 }
			 }else{
				 
				 ToastUtil.toastShort(this, R.string.error_conn_server);
				 
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					
			 }
			
			JLogUtils.d("login连接MQTT服务器失败");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 订阅通知响应
	 * @param subscribe
	 */
	public void onEventMainThread(ResponseSubscribe subscribe){
		// Success publishes an update-check request carrying the stored client id to
		// "whiteboard_gettopic", and the answer arrives as ResponseUpdate. Failure ends the
		// attempt by stopping the timer, closing the dialog and showing a toast.
		int result = subscribe.getRes();
		
		if(result == 1){
			
			JLogUtils.d("login订阅主题成功");
			
			FounctionUpdate founctionUpdate = new FounctionUpdate(GlobalConfig.CmdCode.CHECK_UPDATE_REQUEST,
					SharePreferenceUtils.getInstance(this).getClientID());
			ServiceUtils.publish(new JsonUtils().parse(founctionUpdate),
					"whiteboard_gettopic");
			return;
			
		}else{
			
			stopTimer();
			
			JLogUtils.d("login订阅主题失败！");
			
			if(mDialog!=null&&mDialog.isShowing()){
				mDialog.dismiss();
			}
			
			ToastUtil.toastShort(this, R.string.subscribe_failed);
			
		}
	}
	
	/**
	 * 登录响应
	 * @param res
	 */
	public void onEventMainThread(ResponseUpdate res){
		
		// Final handshake step, so the timeout is cancelled first. needUpgrade compares the
		// installed version name with the server's version. On success both branches open
		// MainActivity with a "needupdate" flag, and only the upgrade branch adds "ver" and "url";
		// the server's width and height are stored before finish(). Any other success value keeps
		// this screen and reports an existing login.
		stopTimer();
		
		if(AppUtils.needUpgrade(AppUtils.getVersionName(this), res.getVer(),this)){
			
			if(res.getSuccess() == 1){
				
				ToastUtil.toastShort(this, R.string.login_success);
				
				Intent needUpIntent = new Intent(this,MainActivity.class);
				
				needUpIntent.putExtra("needupdate", true);
				
				needUpIntent.putExtra("ver", res.getVer());
				
				needUpIntent.putExtra("url", res.getUrl());
				
				startActivity(needUpIntent);
				
				Log.i("miss", "登录成功设置宽：");
				MyApplication.getInstance().setmPcWidth(res.getWidth());
				MyApplication.getInstance().setmPcHeight(res.getHeight());
				
				finish();
			}else{
				
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				Toast.makeText(this, "已有客户端登录！", Toast.LENGTH_SHORT).show();
				return ;
			}
			
		}else{
			
			if(res.getSuccess() == 1){
				
				ToastUtil.toastShort(this, R.string.login_success);
				
				Intent noUpIntent = new Intent(this,MainActivity.class);
				
				noUpIntent.putExtra("needupdate", false);
				
				startActivity(noUpIntent);
				
				Log.i("miss", "登录成功设置宽：");
				MyApplication.getInstance().setmPcWidth(res.getWidth());
				MyApplication.getInstance().setmPcHeight(res.getHeight());
				
				finish();
			
			}else{
				
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				Toast.makeText(this, "已有客户端登录！", Toast.LENGTH_SHORT).show();
				return ;
			
              }
		}
	}
	
	/**
	 * Reachability is a TCP connect to ip and mPort with a 1000 ms connect timeout; any
	 * IOException, including an unknown host, yields false. setSoTimeout affects only reads, and
	 * none are made. The call blocks, so it runs from doInBackground.
	 */
	public boolean ping(String ip){
        
        try{
          Socket pingSocket = new Socket();
          SocketAddress pingSocketAddress = new InetSocketAddress(ip, mPort);
          pingSocket.connect(pingSocketAddress, 1000);
          pingSocket.setSoTimeout(300);
          pingSocket.close();
        }catch(UnknownHostException uhe){
        	uhe.printStackTrace();
         return false;
        }catch(IOException e){
        	e.printStackTrace();
         return false;
        }
        return true;
}
	
	/**
	 * The ping runs off the main thread, and its outcome is passed through publishProgress so
	 * onProgressUpdate handles it on the UI thread. On failure it recurses on the next candidate
	 * until the list is empty. The caller in onActivityResult shows the progress dialog; this
	 * method only schedules the timer on success.
	 */
	public void connect(final String ipString) {
		JLogUtils.d(ipString);
		new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				boolean success = ping(ipString);

				if (success) {
					publishProgress("@Sucess");
				} else {
					publishProgress("@Failure");
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {

				// The two marker strings are produced only by doInBackground above and must match
				// exactly.
				if (values[0].equals("@Sucess")) {
					
					if(!mHost.equals("")&&ipString.equals(mHost)){
						 
						ServiceUtils.connect(LoginActivity.this, mHost, mPort, getClientID());
					 
					 }else{
					
					mHost = ipString;
					MyApplication.getInstance().getmUploadedList().clear();
					MyApplication.getInstance().getmUploadedVedioList().clear();
					// 连接MQTT服务器
					ServiceUtils.connect(LoginActivity.this, mHost, mPort, getClientID());
					
					}
					
					sheduleTimer();
					
					JLogUtils.d("连通：" + ipString);
					
				} else if (values[0].equals("@Failure")) {
					
					if(mIpList.size()!=0){
						mIpList.remove(0);
					}
					
					if(mIpList.size()!=0){
						connect(mIpList.get(0));
					}else if(mIpList.size() == 0){
						ToastUtil.toastShort(LoginActivity.this,"未发现有效服务器地址");
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
					}

				}

			}

		}.execute();

	}
	
	/**
	 * Home and Search only dismiss the dialog and consume the key. The first Back press stops the
	 * service and timer and dismisses, returning false so default back handling still runs. The
	 * custom layout is set after show(), because AlertDialog installs its default content when
	 * first shown and would replace an earlier one.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				//按Home键和搜索键取消Dialog
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					if(mDialog!=null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					//监听到返回键按下，停止服务，取消计时，再取消Dialog
					ServiceUtils.stop(LoginActivity.this);
					stopTimer();
					if(mDialog!=null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					return false;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);

	}
	
	/**
	 * On API 23 and later, when the app is not exempt from battery optimizations, opens the system
	 * request screen for this package; any exception is only logged.
	 */
	private void powerGuarantee(){
		
		if (Build.VERSION.SDK_INT >= 23) {
			
			try{
		
		     PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		     
		     if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
		    	 Intent intent = new Intent();
		    	 intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		    	 intent.setData(Uri.parse("package:" + getPackageName()));
		    	 startActivityForResult(intent, RESULT_POWER_GUARANTEE);
		     }
	     
			}catch(Exception e){
			Log.i("miss",e.toString()); 
			
		}
		
		}
		
	}

}
