/*
 * Turns MQTT operations into requests for BackGroundService. Each request is a Bundle with an
 * "action" string plus that action's arguments, delivered through startService. The two-argument
 * publish is the exception: it publishes at once through the shared client in
 * GlobalConfig.sAndroidClient. isServiceRunning checks whether a given service class is among the
 * running services.
 */
package com.peldetro.ideallecturer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.mqtt.ActionListener;
import com.peldetro.ideallecturer.service.BackGroundService;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class ServiceUtils {

    /**
     * The server, port and client id travel as extras. The service reads them under these exact
     * key names.
     */
    public static void connect(Context context, String server_name, int server_port, String client_id){
        Bundle bundle = new Bundle();
        bundle.putString("action", "CONNECT");
        bundle.putString("server", server_name);
        bundle.putInt("port", server_port);
        bundle.putString("client_id", client_id);
        ServiceUtils.start(context, bundle);
    }

    /**
     * Uses the default QoS from GlobalConfig. The overload below lets the caller choose it.
     */
    public static void subscribe(Context context, String topic){
        Bundle bundle = new Bundle();
        bundle.putString("action", "SUBSCRIBE");
        bundle.putString("topic", topic);
        bundle.putInt("qos", GlobalConfig.MQTTServer.DEFUALT_QOS);
        ServiceUtils.start(context, bundle);
    }

    public static void subscribe(Context context, String topic, int qos){
        Bundle bundle = new Bundle();
        bundle.putString("action", "SUBSCRIBE");
        bundle.putString("topic", topic);
        bundle.putInt("qos", qos);
        ServiceUtils.start(context, bundle);
    }

    /**
     * Always publishes to the fixed topic "server_topic" through the service.
     */
    public static void publish(Context context, String message){
        Bundle bundle = new Bundle();
        bundle.putString("action", "PUBLISH");
        bundle.putString("topic", "server_topic");
        bundle.putString("message", message);
        ServiceUtils.start(context, bundle);
    }

    /**
     * Returns false only when the client throws an MQTT exception. When sAndroidClient is null it
     * logs this and still returns true, so true does not mean the message was sent. The bundle is
     * handed to ActionListener as context for the callback.
     */
    public static boolean publish(String message, String topic){
        boolean ret = true;
        Bundle bundle = new Bundle();
        bundle.putString("action", "PUBLISH");
        bundle.putString("topic", topic);
        bundle.putString("message", message);
        try {
            if(GlobalConfig.sAndroidClient != null){
                JLogUtils.d("GlobalConfig.sAndroidClient不为空，发布消息");
                GlobalConfig.sAndroidClient.publish(topic, message, new ActionListener(bundle));
            }else{
                JLogUtils.d("GlobalConfig.sAndroidClient为空，不能发布消息");
            }

        } catch (MqttPersistenceException e) {
            ret = false;
        } catch (MqttException e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Even stopping is sent through startService, as a STOP action request.
     */
    public static void stop(Context context){
        Bundle bundle = new Bundle();
        bundle.putString("action", "STOP");
        ServiceUtils.start(context, bundle);
    }

    /**
     * startService starts the service if needed and delivers this intent to it, so repeated calls
     * reach one running service.
     */
    private static void start(Context context, Bundle bundle){
        Intent start = new Intent(context, BackGroundService.class);
        start.putExtras(bundle);
        context.startService(start);
    }

    /**
     * Compares fully qualified class names. Integer.MAX_VALUE means the list of running services
     * is not cut short.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
