/*
 * Receives MQTT callbacks from AndroidClient and republishes them on EventBus. A lost connection
 * becomes ConnectionLost. Each incoming message is decoded twice: first as Code to read its
 * number, then as the model class that number selects.
 */
package com.peldetro.ideallecturer.mqtt;

import android.content.Context;

import com.peldetro.ideallecturer.model.Code;
import com.peldetro.ideallecturer.model.ConnectionLost;
import com.peldetro.ideallecturer.model.DrawPicModel;
import com.peldetro.ideallecturer.model.FounctionClearSeats;
import com.peldetro.ideallecturer.model.FounctionCloseDrawing;
import com.peldetro.ideallecturer.model.FounctionUploadSucc;
import com.peldetro.ideallecturer.model.OpenIndexPpt;
import com.peldetro.ideallecturer.model.ResponseLocation;
import com.peldetro.ideallecturer.model.ResponsePlayPptModel;
import com.peldetro.ideallecturer.model.ResponseUpdate;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

/**
 * 连接断开时发 ConnectionLost；电脑发来的消息按 code 转成对应的事件。
 */
public class CallbackHandler implements MqttCallback {

	public CallbackHandler(Context context) {
	}

	@Override
	public void connectionLost(Throwable cause) {
		JLogUtils.d("connectionLost: " + cause);
		EventBus.getDefault().post(new ConnectionLost());
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		String json = new String(message.getPayload(), StandardCharsets.UTF_8);
		JLogUtils.d("messageArrived " + topic + ": " + json);
		// When this first parse gives null, the message is dropped.
		Code code = new JsonUtils<Code>().parse(json, Code.class);
		if (code == null) {
			return;
		}
		Class<?> type;
		// Codes outside this table are ignored. Example: a payload with code 211 is parsed again
		// as ResponsePlayPptModel and posted, while code 209 is posted as a plain Code.
		switch (code.getCode()) {
			case 200: type = FounctionUploadSucc.class; break;
			case 201: type = ResponseLocation.class; break;
			case 202: type = ResponseUpdate.class; break;
			case 203: type = FounctionClearSeats.class; break;
			case 206: type = DrawPicModel.class; break;
			case 208: type = FounctionCloseDrawing.class; break;
			case 209: type = Code.class; break;
			case 210: type = OpenIndexPpt.class; break;
			case 211: type = ResponsePlayPptModel.class; break;
			default: return;
		}
		// The second parse reads the same JSON into the chosen class; a null result is not posted.
		Object event = new JsonUtils().parse(json, type);
		if (event != null) {
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
