/*
 * Keeps the MQTT server host, port and client id, an IP address, and per-URL download data in one
 * private SharedPreferences file called "IdealLecturerAssistant". A single lazily created instance
 * wraps that file. Each setter commits at once, synchronously. Host and port fall back to
 * GlobalConfig defaults when unset, and the string getters otherwise fall back to an empty string.
 */
package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldetro.ideallecturer.global.GlobalConfig;

public class SharePreferenceUtils {

    /**
     * MQTT配置信息存储
     */
    private final  String PREFERENCE_NAME = "IdealLecturerAssistant";//pref name
    private final String SERVER_HOST = "host";
    private final String SERVER_PORT = "port";
    private final String CLIENT_ID = "client_id";

    private static SharePreferenceUtils sSharePreferenceUtils = null;
    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mEditor = null;
    private final String IP_ADDRESS="ip_address";

    /**
     * Only the first context given to getInstance is used to open the preferences file.
     */
    private SharePreferenceUtils(Context context){
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation. Later calls return the existing instance whatever context they
     * pass.
     */
    public static SharePreferenceUtils getInstance(Context context){
        if(sSharePreferenceUtils == null){
            synchronized (SharePreferenceUtils.class) {
                if (sSharePreferenceUtils == null) {
                    sSharePreferenceUtils = new SharePreferenceUtils(context);
                }
            }
        }

        return sSharePreferenceUtils;
    }

    /**
     * commit writes to disk before returning, so a read right after sees the new value.
     */
    public void setServerHost(String host){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(SERVER_HOST, host);
        mEditor.commit();
    }

    public String getServerHost(){

        // Falls back to GlobalConfig.MQTTServer.sHost until a host has been saved.
        return mSharedPreferences.getString(SERVER_HOST, GlobalConfig.MQTTServer.sHost);
    }

    public void setServerPort(int port){
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(SERVER_PORT, port);
        mEditor.commit();
    }

    public int getServerPort(){
        return mSharedPreferences.getInt(SERVER_PORT, GlobalConfig.MQTTServer.PORT);
    }

    public void setClientID(String id){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CLIENT_ID, id);
        mEditor.commit();
    }

    /**
     * Returns an empty string when no client id has been saved.
     */
    public String getClientID(){
        return mSharedPreferences.getString(CLIENT_ID, "");
    }

    /**
     * The URL itself is the preference key, so each URL has one stored id.
     */
    public void setDownloadId(String url, long id){
        mEditor = mSharedPreferences.edit();
        mEditor.putLong(url, id);
        mEditor.commit();
    }

    /**
     * Returns -1 when no download id is stored for this URL.
     */
    public long getDownloadId(String url){
        return mSharedPreferences.getLong(url, -1);
    }

    /**
     * Also keyed by the bare URL, so it uses the same key as setDownloadId for that URL.
     */
    public void setDownloadVer(String url, String ver){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(url, ver);
        mEditor.commit();
    }

    public String getDownloadVer(String url){
        return mSharedPreferences.getString(url, "");
    }

    /**
     * Returns an empty string until setIP_ADDRESS has been called.
     */
    public String getIP_ADDRESS() {
        return mSharedPreferences
                .getString(IP_ADDRESS, "");
    }

    public void setIP_ADDRESS(String ip) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(IP_ADDRESS, ip);
        mEditor.commit();
    }
}
