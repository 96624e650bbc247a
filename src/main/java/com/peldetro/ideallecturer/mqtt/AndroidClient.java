/*
 * Wraps one MqttAsyncClient as a process-wide singleton. getInstance creates it, connect sets the
 * options, last will and message callback, subscribe and publish pass through with the given
 * ActionListener, and release ends it. release clears the singleton before disconnecting, so the
 * next getInstance builds a fresh client even while the old one is still shutting down.
 */
package com.peldetro.ideallecturer.mqtt;

import android.content.Context;

import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.LastWill;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * 电脑端 MQTT 服务器的客户端，设置见 GlobalConfig.MQTTServer。release 之后再 getInstance 会重新创建。
 */
public class AndroidClient {
	private static AndroidClient sInstance = null;
	private final MqttAsyncClient mClient;
	private final String mClientId;

	private AndroidClient(String host, int port, String clientId) throws MqttException {
		mClientId = clientId;
		// The server URI is PROTOCOL followed by host, a colon and port. MemoryPersistence keeps
		// in-flight message state only in memory, so that state is lost with the client.
		mClient = new MqttAsyncClient(GlobalConfig.MQTTServer.PROTOCOL + host + ":" + port, clientId,
				new MemoryPersistence());
	}

	/**
	 * host, port and clientId are used only when no instance exists; later calls return the
	 * existing client unchanged. A creation failure becomes an unchecked IllegalStateException.
	 */
	public static synchronized AndroidClient getInstance(Context context, String host, int port, String clientId) {
		if (sInstance == null) {
			try {
				sInstance = new AndroidClient(host, port, clientId);
			} catch (MqttException e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	public void connect(ActionListener listener, CallbackHandler callback) throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(GlobalConfig.MQTTServer.sCleanSession);
		options.setUserName(GlobalConfig.MQTTServer.USER_NAME);
		options.setPassword(GlobalConfig.MQTTServer.PASSWORD.toCharArray());
		options.setKeepAliveInterval(GlobalConfig.MQTTServer.KEEP_ALIVE);
		options.setConnectionTimeout(GlobalConfig.MQTTServer.CONNECT_TIMEOUT);
		// The last will is a LastWill JSON naming this client. Under MQTT rules the broker
		// publishes it on LAST_WILL_TOPIC if the connection drops without a clean disconnect.
		String will = new JsonUtils().parse(new LastWill(mClientId));
		options.setWill(GlobalConfig.MQTTServer.LAST_WILL_TOPIC, will.getBytes(StandardCharsets.UTF_8),
				GlobalConfig.MQTTServer.LAST_WILL_QOS, GlobalConfig.MQTTServer.LAST_WILL_RETAINED);
		// The callback is set before connecting so that messages and connection loss right after
		// connect reach CallbackHandler.
		mClient.setCallback(callback);
		mClient.connect(options, null, listener);
	}

	public void subscribe(String topic, int qos, ActionListener listener) throws MqttException {
		mClient.subscribe(topic, qos, null, listener);
	}

	public void publish(String topic, String message, ActionListener listener) throws MqttException {
		mClient.publish(topic, message.getBytes(StandardCharsets.UTF_8), GlobalConfig.MQTTServer.DEFUALT_QOS,
				GlobalConfig.MQTTServer.DEFUALT_RETAINED, null, listener);
	}

	/**
	 * NOMAL：等发出中的消息处理完再断开；RECONN（连接已断）或未连接时直接关闭。
	 */
	public void release(int flag) {
		synchronized (AndroidClient.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		try {
			// A clean disconnect is tried only for NOMAL on a connected client. Every branch,
			// including disconnect failure and a thrown MqttException, ends in close.
			if (flag == GlobalConfig.FLAG.NOMAL && mClient.isConnected()) {
				mClient.disconnect(GlobalConfig.MQTTServer.QUIESCE_TIMEOUT, null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken token) {
						close();
					}

					@Override
					public void onFailure(IMqttToken token, Throwable e) {
						close();
					}
				});
			} else {
				close();
			}
		} catch (MqttException e) {
			JLogUtils.d("release: " + e);
			close();
		}
	}

	private void close() {
		try {
			mClient.close(true);
		} catch (MqttException e) {
			JLogUtils.d("close: " + e);
		}
	}
}
