/*
 * Turns the outcome of an MQTT connect or subscribe into one EventBus event, chosen by the action
 * string read from the bundle.
 */
package com.peldetro.ideallecturer.mqtt;

import android.os.Bundle;

import com.peldetro.ideallecturer.model.ResponseConnect;
import com.peldetro.ideallecturer.model.ResponseSubscribe;
import com.peldetro.ideallecturer.util.JLogUtils;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 把连接、订阅的结果转成 ResponseConnect、ResponseSubscribe 事件（1 成功，0 失败）。
 */
public class ActionListener implements IMqttActionListener {
	private final String mAction;
	private final String mTopic;

	public ActionListener(Bundle bundle) {
		mAction = bundle.getString("action");
		mTopic = bundle.getString("topic");
	}

	@Override
	public void onSuccess(IMqttToken token) {
		post(1);
	}

	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		JLogUtils.d(mAction + " failed: " + exception);
		post(0);
	}

	/**
	 * Any action other than CONNECT or SUBSCRIBE posts nothing, so such listeners only log
	 * failures. For SUBSCRIBE the topic from the bundle goes with the result, and it is null if
	 * the bundle had none.
	 */
	private void post(int res) {
		if ("CONNECT".equals(mAction)) {
			EventBus.getDefault().post(new ResponseConnect(res));
		} else if ("SUBSCRIBE".equals(mAction)) {
			EventBus.getDefault().post(new ResponseSubscribe(res, mTopic));
		}
	}
}
