/*
 * Runs as a started Android service that owns the MQTT client and is driven by intents whose
 * extras carry an "action" key. CONNECT builds a new client from server, port and client_id and
 * rewrites the file-server URLs in GlobalConfig. SUBSCRIBE and PUBLISH are passed to that client,
 * and STOP publishes a last-will message before stopping the service. Through EventBus, a
 * ConnectionLost event starts a reconnect using the saved CONNECT bundle. The ResponseConnect,
 * ResponseSubscribe and ResponseUpdate handlers then step that reconnect through connect,
 * subscribe and update check. A failure at any of these steps, or a ResponseLocation event, calls
 * quitControl, which closes the UI and returns to the login screen.
 */
package com.peldetro.ideallecturer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.activity.BaseActivity;
import com.peldetro.ideallecturer.activity.LoginActivity;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.http.Upload;
import com.peldetro.ideallecturer.model.Code;
import com.peldetro.ideallecturer.model.ConnectionLost;
import com.peldetro.ideallecturer.model.FounctionClearSeats;
import com.peldetro.ideallecturer.model.FounctionUpdate;
import com.peldetro.ideallecturer.model.LastWill;
import com.peldetro.ideallecturer.model.ResponseConnect;
import com.peldetro.ideallecturer.model.ResponseLocation;
import com.peldetro.ideallecturer.model.ResponseSubscribe;
import com.peldetro.ideallecturer.model.ResponseUpdate;
import com.peldetro.ideallecturer.mqtt.ActionListener;
import com.peldetro.ideallecturer.mqtt.AndroidClient;
import com.peldetro.ideallecturer.mqtt.CallbackHandler;
import com.peldetro.ideallecturer.screencontrol.PaintPicSocket;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;
import com.tangxiaolv.telegramgallery.ActivitiesManager;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * MQTT长连接服务
 */
public class BackGroundService extends Service {
    private AndroidClient mAndroidClient = null;
    private Context mContext = null;
    private ActionListener mActionListener;
    private CallbackHandler mMqttCallBack;
    /**
     * Extras of the most recent CONNECT intent, reused by the reconnect to build its
     * ActionListener; null until the first CONNECT arrives.
     */
    private Bundle mConnectBundle = null;
    private String server;
    private String clientId;
    private int port;
    /**
     * Logged on each reconnect attempt and reset to 0 when a reconnect ends in failure.
     */
    private int mConnectNum = 0;//连接重试次数
    /**
     * True from a ConnectionLost event until the reconnect chain finishes; while false, the
     * ResponseConnect, ResponseSubscribe and ResponseUpdate handlers return without doing
     * anything.
     */
    private boolean mIsReconnect = false;
    /**
     * Set by ResponseLocation and never cleared in this instance; once it is set, ConnectionLost
     * no longer triggers a reconnect.
     */
    private boolean mIsKickOff = false;

    @Override
    public void onCreate() {
        super.onCreate();
        JLogUtils.d("是否被踢" + mIsKickOff);
        mContext = this.getApplicationContext();
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
        	EventBus.getDefault().register(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("action");
                if (action != null) {
                    JLogUtils.d("action=" + action);
                    if ("CONNECT".equals(action)) {
                        mConnectBundle = bundle;
                        // Releases any previous client before a new one is built, so repeated
                        // CONNECT intents never leave two connections open.
                        if (mAndroidClient != null) {
                            mAndroidClient.release(GlobalConfig.FLAG.NOMAL);
                            mAndroidClient = null;
                        }
                        server = bundle.getString("server");
                        port = bundle.getInt("port");
                        clientId = bundle.getString("client_id");
                        // All four URLs take their host from the MQTT server value but use the
                        // fixed HTTP port 8080, not the MQTT port from the bundle.
                        GlobalConfig.Http.sUploadUrl = "http://" + server + ":8080/FileServer/fileupload";
                        GlobalConfig.Http.sDownUrl = "http://" + server + ":8080/FileServer/uploads/";
                        GlobalConfig.Http.sUpdatedUrl = "http://" + server + ":8080/FileServer/uploadFile/";
						GlobalConfig.Http.sDownPptUrl = "http://" + server + ":8080/FileServer/uploads/"
						+ "pptcache/";
                        mAndroidClient = AndroidClient.getInstance(mContext, server, port, clientId);
                        // Publishes the client globally so other code can reach the same instance
                        // that this service later releases.
                        GlobalConfig.sAndroidClient = mAndroidClient;
                        //连接到MQTT服务器
                        try {
                            mActionListener = new ActionListener(bundle);
                            mMqttCallBack = new CallbackHandler(mContext);
                            // The connect outcome arrives asynchronously through the
                            // ActionListener; only a synchronous MqttException is turned into a
                            // FAILED ResponseConnect here.
                            mAndroidClient.connect(mActionListener, mMqttCallBack);
                        } catch (MqttException e) {
                            EventBus.getDefault().post(new ResponseConnect(GlobalConfig.Result.FAILED));//抛出异常，登录失败
                        }
                    } else if ("SUBSCRIBE".equals(action))//订阅
                    {
                        String topic = bundle.getString("topic");
                        int qos = bundle.getInt("qos");
                        try {
                            // A SUBSCRIBE or PUBLISH that arrives before any CONNECT is silently
                            // dropped.
                            if (mAndroidClient != null) {
                                mAndroidClient.subscribe(topic, qos, new ActionListener(bundle));
                            }
                        } catch (MqttException e) {
                            JLogUtils.d(e.toString());
                        }
                    } else if ("PUBLISH".equals(action))//发布消息
                    {
                        String topic = bundle.getString("topic");
                        String message = bundle.getString("message");
                        try {
                            if (mAndroidClient != null) {
                                mAndroidClient.publish(topic, message, new ActionListener(bundle));
                            }
                        } catch (MqttPersistenceException e) {
                            JLogUtils.d(e.toString());
                        } catch (MqttException e) {
                            JLogUtils.d(e.toString());
                        }
                    } else if ("STOP".equals(action)) {
                        // Sends the last-will message first, while the client still exists;
                        // onDestroy then releases the client.
                        closeConnect();
                        stopSelf();
                    }
                }
            }
        }

        //服务被kill掉后重启
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // NOMAL release is used for ordinary teardown, while the reconnect path uses RECONN.
        if (mAndroidClient != null) {
            JLogUtils.d("断开mqtt服务器");
            mAndroidClient.release(GlobalConfig.FLAG.NOMAL);
            mAndroidClient = null;
        }
        if(EventBus.getDefault().isRegistered(this))
        	EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //退出操控并返回登录界面
    public void quitControl(boolean isPositive) {
        // Closes the screen-drawing socket, finishes tracked activities and cancels uploads. It
        // then shows the kicked-off toast when isPositive is true and the connection-lost toast
        // otherwise. Finally it opens LoginActivity and stops this service.
        if (PaintPicSocket.sInstance != null) {
            PaintPicSocket.sInstance.close();
        }
        ActivitiesManager.getInstance().finishWithOutData();
        Upload.getInstance(mContext).cancelAll();
        JLogUtils.d("ConnectionLost");
        if(isPositive){
        	ToastUtil.toastShort(mContext, R.string.connectionLost_positve);
        }else{
        	ToastUtil.toastShort(mContext, R.string.connectionLost);
        }
        BaseActivity.exitWithoutQuite();
        Intent intent = new Intent(mContext, LoginActivity.class);
        // A new-task flag is needed because the activity is started from a service context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Publishes a LastWill JSON with the stored client ID to the "apklostnet" topic, but only when
     * a client exists. It does not release the client itself.
     */
    private void closeConnect() {
        if (mAndroidClient != null) {
            String json = new JsonUtils().parse(new LastWill(SharePreferenceUtils.getInstance(mContext).getClientID()));
            ServiceUtils.publish(json, "apklostnet");
        }
    }

    /*-------EVentBus监听区------*/
    public void onEventMainThread(ConnectionLost conn) {
    	// After a kick-off the dropped connection is expected, so no reconnect is attempted.
    	if(mIsKickOff){
    		return;
    	}
        mIsReconnect = true;
        if (mAndroidClient != null) {
            mAndroidClient.release(GlobalConfig.FLAG.RECONN);
            mAndroidClient = null;
        }
        // Uses the server, port and clientId from the last CONNECT; if no CONNECT has arrived,
        // these are null and 0.
        mAndroidClient = AndroidClient.getInstance(mContext, server, port, clientId);
        GlobalConfig.sAndroidClient = mAndroidClient;
        JLogUtils.d("断线尝试重连：" + mConnectNum);
        try {
            // Any exception posts FAILED. Because mIsReconnect is already true, the
            // ResponseConnect handler below turns that into quitControl(false).
            mAndroidClient.connect(new ActionListener(mConnectBundle), new CallbackHandler(mContext));
        } catch (Exception e) {
            JLogUtils.d("连接服务器异常，登录失败");
            EventBus.getDefault().post(new ResponseConnect(GlobalConfig.Result.FAILED));//抛出异常，登录失败
        }
    }

    public void onEventMainThread(ResponseConnect conn) {
        if (!mIsReconnect) return;
        int result = conn.getRes();
        JLogUtils.d("登录响应：" + result);
        switch (result) {
            case GlobalConfig.Result.SUCCESS:
                // The subscription result comes back as a ResponseSubscribe event, which continues
                // the reconnect chain.
                ServiceUtils.subscribe(mContext, GlobalConfig.MQTTServer.sClientIdTopic);
                JLogUtils.d("连接MQTT服务器成功");
                break;
            case GlobalConfig.Result.FAILED:
                JLogUtils.d("重新连接MQTT服务器失败");
                EventBus.getDefault().post(new Code(GlobalConfig.CmdCode.REAL_DISCONNECT));
                JLogUtils.d("断线超过次数，不在重连");
                // quitControl stops the service, and the flags are then reset so later events are
                // ignored.
                quitControl(false);
                mIsReconnect = false;
                mConnectNum = 0;
                break;
        }
    }

    public void onEventMainThread(ResponseSubscribe subscribe) {
        if (!mIsReconnect) return;
        if (subscribe.getRes() == GlobalConfig.Result.SUCCESS) {
            JLogUtils.d("订阅主题成功");
            // Requests an update check on the "whiteboard_gettopic" topic; the reply arrives as a
            // ResponseUpdate event.
            FounctionUpdate update = new FounctionUpdate(GlobalConfig.CmdCode.CHECK_UPDATE_REQUEST, GlobalConfig.MQTTServer.sClientIdTopic);
            ServiceUtils.publish(new JsonUtils().parse(update), "whiteboard_gettopic");
        } else {
            mIsReconnect = false;
            mConnectNum = 0;
            JLogUtils.d("订阅主题失败！");
            EventBus.getDefault().post(new Code(GlobalConfig.CmdCode.REAL_DISCONNECT));
            quitControl(false);
            ToastUtil.toastShort(mContext, R.string.subscribe_failed);
        }
    }

    public void onEventMainThread(ResponseUpdate update) {
        if (!mIsReconnect) return;
        if (update.getSuccess() == GlobalConfig.Result.SUCCESS) {
            JLogUtils.d(mContext.getResources().getString(R.string.login_success));
            // The reconnect is complete, so later response events are no longer treated as part of
            // it.
            mIsReconnect = false;
        } else {
            mIsReconnect = false;
            mConnectNum = 0;
            JLogUtils.d("订阅主题失败！");
            EventBus.getDefault().post(new Code(GlobalConfig.CmdCode.REAL_DISCONNECT));
            quitControl(false);
            JLogUtils.d("服务器拒绝登录");
        }
    }

    // 清空展台时重置已上传的课件数
    public void onEventMainThread(FounctionClearSeats clear) {
        JLogUtils.d("接收到清空展台");
        // Resets the uploaded-courseware count kept on the application object.
        MyApplication.getInstance().setUploaded(0);
    }
    /**
     * 被踢
     * @param event
     */
    public void onEventMainThread(ResponseLocation event){
    	// Set before closing, so a ConnectionLost event caused by the disconnect does not start a
    	// reconnect.
    	mIsKickOff = true;
    	closeConnect();
    	quitControl(true);
    }
}
