/*
 * Holds the app's shared constants and its mutable static state, grouped into nested classes by
 * purpose: numeric message codes, short action strings for drawing and touchpad input, service
 * command names, MQTT settings, bundle keys, directory names, and status and result flags. Fields
 * such as sAndroidClient, the drawing lists, the Http URLs and the MQTTServer host are mutable
 * statics shared by the whole process, so a write from any class is seen by every reader. These
 * fields start empty, zero or null until some code assigns them. All other members are constants,
 * read as GlobalConfig.Group.NAME with no instance needed.
 */
package com.peldetro.ideallecturer.global;

import android.annotation.SuppressLint;

import com.peldetro.ideallecturer.model.DrawPath;
import com.peldetro.ideallecturer.mqtt.AndroidClient;

import java.util.ArrayList;
import java.util.List;

public class GlobalConfig {

    /**
     * A compile-time constant, so javac copies its value into every class that reads it. A change
     * takes effect only after those classes are rebuilt, and branches that test it may be decided
     * at compile time.
     */
    public static final boolean DEBUG_ENABLED = true;
    //固定下载失败重试次数
    public static final int DOWNLOAD_RETRY_TIMES = 10;
    public static final String FILETYPE_STRING = "filetype";
    public static final String FILE_URL_LIST = "urllist";
    /**
     * Kept apart from SPAINT_TOUCH_PORT (8130), MQTTServer.PORT (1883) and Http.DOWNLOAD_PORT,
     * which is the string "8080" rather than an int.
     */
    public static final int SCREEN_PORT = 8127;
    public static final int SPAINT_TOUCH_PORT = 8130;

    /**
     * Numeric "code" values carried in messages.
     */
    public class CmdCode {
        /**
         * Only REAL_DISCONNECT is negative. The other codes are zero or positive, mostly in the
         * 200 range, with OFFLINE (31) and COMPLETE_DOWNLOAD_PPT (999) outside it.
         */
        public static final int REAL_DISCONNECT = -1;
        public static final int LOGIN = 0;
        public static final int SEND_FILE = 200;
        /**
         * RequestLocation and ResponseLocation both start their code field at this value.
         */
        public static final int RESERVE_POSITION = 201;
        public static final int CANCEL_POSITION = 202;
        //清空座位信息
        public static final int CLEAR_SEATS = 203;
        public static final int CHECK_UPDATE_REQUEST = 204;
        //座位信息获取
        public static final int GET_SEAT_NUMS = 205;
        public static final int OPEN_DRAWING = 206;
        public static final int DESTROY_CONNECT = 207;
        /**
         * FounctionCloseDrawing carries this value as its fixed code field.
         */
        public static final int CLOSE_DRAWING = 208;

        /**
         * 芯片掉线
         */
        public static final int OFFLINE = 31;
        public static final int FRONT_PPT = 224;
        public static final int NEXT_PPT = 223;
        public static final int OPEN_LASER = 225;
        public static final int CLOSE_LASER = 226;
        //文件上传 开始
        public static final int BEGIN_UPLOADING = 227;
        public static final int TELLING_SERVER_SOCKET_TYPE = 228;
        public static final int COMPLETE_DOWNLOAD_PPT = 999;
        //告诉服务器过来打开和关闭ppt
        public static final int OPEN_PPT = 220;
        public static final int CLOSE_PPT = 221;
        //打开目录ppt
        public static final int OPEN_INDEX_PPT = 222;
        public static final int OPEN_INDEX_PPT_SERVER = 210;
        public static final int SERVER_CLOSE_PPT = 209;

        //可以播放PPT
        public static final int CAN_PLAY_PPT = 211;
        public static final int PANNEL_CTRL = 203;
        public static final int CHECK_UPDATE_RESPONSE = 202;
        /**
         * RequestOpenVirturl takes its code from its caller instead of defaulting to either of
         * these.
         */
        public static final int OPEN_VIRTURL = 211;
        public static final int CLOSE_VIRTURL = 212;
        //同屏
        public static final int OPEN_PCTOGETHER = 213;
        public static final int CLOSE_PCTOGETHER = 214;
        //评论
        public static final int SCOMMENT_STAR = 215;
        public static final int SCANCEL_STAR = 216;
    }

    public static boolean sIsCoreVerMatch = true;

    /**
     * Shared across the process and null until some code assigns it, so every reader must handle
     * null.
     */
    public static AndroidClient sAndroidClient = null;

    public static List<String> sDrawingUrl = new ArrayList<>();//当前批注列表下每页图片批注的路径

    /**
     * Each outer entry holds its own list of DrawPath strokes. Both levels are plain ArrayLists,
     * which are not synchronized, so threads that share them need their own locking.
     */
    public static List<List<DrawPath>> sDrawPath = new ArrayList<>();

    public static String SSOCKETIP = "";
    //强制更新标记位
    public static boolean SFORCE_UPDATE_APK = false;
    public static boolean SFORCE_UPDATE_SERVER = false;

    public static String StempPath = "";
    public static String SSPECIAL_MODE = "STF-AL10/EVA-TL00/";

    //两层的起始坐标位
    public static float Svertical_X = 0;
    //三层坐标 分左右
    public static float S3Top_X = 0;
    /**
     * These layout values all start at 0 and keep that value until assigned elsewhere, so a read
     * before then yields 0.
     */
    public static float S3Bottom_X = 0;
    //双层最末点
    public static float S2_X = 0;
    //中间区域的高度
    public static float SSTAR_PARENTS_HEIGHT = 0;
    //点击出来按钮所在的高度
    public static float SSTAR_BG_HEIGHT = 0;

    //手机目录规则
    public class Dir {
        //根目录
        public static final String ROOT = "/LectureAss";
        //文件下载目录
        public static final String DOWNLOAD = "/download/";
        //批注目录
        public static final String DRAWING = "/drawing/";
        //临时文件
        public static final String TEMP = "/temp/";

        //升级目录
        public static final String UPGRADE = "/upgrade/";
        /**
         * Like the other subdirectory names, this one begins and ends with a slash, while ROOT has
         * no trailing slash. ROOT + DOWNLOAD_FILE therefore yields "/LectureAss/download_file/",
         * ready for a file name to be appended.
         */
        public static final String DOWNLOAD_FILE = "/download_file/";

        public static final String VIDEO_TEMP = "/videotemp/";
    }

    //文件类型
    public class UploadFileType {
        //图片
        public static final String PICTURE = "image";
        //视频
        public static final String VIDEO = "video";
    }

    /**
     * The request codes 0, 98 and 99 are distinct, so a result handler can tell the three requests
     * apart by code alone.
     */
    public class UploadStyleAcReslt {
        //skip 一个列表返回请求
        public static final int RETURN_URL_LIST = 0;
        //打开相机请求
        public static final int RETURN_TAKE_PIC = 98;
        public static final int RETURN_TAKE_VIDEO = 99;
    }

    /**
     * Static nested so that it can declare the mutable URL fields below; before Java 16 an inner
     * class could hold only constant statics. Each URL stays null until assigned.
     */
    public static class Http {
        //当前地址
        public static String sUploadUrl = null;
        public static String sDownUrl = null;
        public static String sDownPptUrl = null;
        public static String sUpdatedUrl = null;
        //http端口号
        public static final String DOWNLOAD_PORT = "8080";
        //是否显示通知
        public static final boolean SHOW_DOWNLOAD_NOTIFY = true;

    }

    /**
     * 下载状态
     */
    public class DownloadStatus {
        public static final int NO = -1;
    }

    /**
     * 方向常量
     */
    @SuppressLint("RtlHardcoded")
    public class Direct {
        /**
         * Values run from 0 to 3 in clockwise order, starting at LEFT.
         */
        public static final int LEFT = 0;
        public static final int TOP = 1;
        public static final int RIGHT = 2;
        public static final int BOTTOM = 3;
    }

    //结果标记
    public class Result {
        /**
         * Uses the same convention as the result field described in ResponseLocation: 1 for
         * success, 0 for failure.
         */
        public static final int FAILED = 0;
        public static final int SUCCESS = 1;
    }

    /**
     * 数据库定义
     */
    public class DataBaseName {
        //定义DB的名称
        public static final String TRANSFER_DATABASE = "Lecture.db";
    }

    /**
     * APP名字定义
     */
    public class AppName {

        //升级的APP名字
        public static final String LECTURE_ASSISTANT = "update.apk";
    }

    /**
     * 设置APP的类型
     */
    public class DeviceType {
        public static final String ANDROID = "Android";
        public static final String IOS = "iOS";
    }
    /**
     * 笔迹定义
     */
    public class PenColor {
        /**
         * PenParamsModel stores its color as a String, the same type as these one-letter codes.
         */
        public static final String RED = "r";
        public static final String GREEN  = "g";
        public static final String BLUE = "b";
    }
    /**
     * 画线  开始结束
     * p是start
     */
    public static class Action {
        public static final String UP = "u";
        public static final String PRESS = "p";
        public static final String SEND = "s";
        public static final String CANCEL_EDIT = "ce";
        public static final String REVOKE = "re";
        public static final String RECOVERY = "ry";
        public static final String CLEAR = "cl";
        public static final String EDIT = "e";
        public static final String FRONT_PPT_ACTION="front";
        public static final String NEXT_PPT_ACTION="next";
        //触摸板
        public static final String TOUCHPAD_DRAG_START = "ps";
        public static final String TOUCHPAD_DRAG_MOVE = "mt";
        public static final String TOUCHPAD_DOUBLE_MOVE = "vm_dm";
        public static final String TOUCHPAD_BACK_DESKTOP = "vm_bd";
        public static final String TOUCHPAD_CLOSE_WINDOW = "vm_cw";
        public static final String TOUCHPAD_SWITCH_WINDOW = "vm_sw";
        //触摸板
        public static final String TOUCHPAD_POINTER_DOWN = "ps";
        public static final String MOVE = "m";
        public static final String CLICK = "c";
        public static final String LONG_CLICK = "l";
        public static final String DOUBLE_CLICK = "d";
    }

    //Service启动的 命令业务
    public class  ServiceAction{
        /**
         * Compare these with equals, not substring checks. CONNECT is contained in DISCONNECT,
         * SUBSCRIBE in UNSUBSCRIBE, and KEEP in START_KEEP and STOP_KEEP, so a contains test would
         * confuse them.
         */
        public static final String CONNECT="CONNECT";
        public static final String UNSUBSCRIBE="UNSUBSCRIBE";
        public static final String SUBSCRIBE="SUBSCRIBE";
        public static final String PUBLISH="PUBLISH";
        public static final String DISCONNECT="DISCONNECT";
        public static final String STOP_SERVICE = "STOP";
        public static final String KEEP_ALIVE = "KEEP";
        //心跳启动
        public static final String START_KEEP_ALIVE = "START_KEEP";
        public static final String STOP_KEEP_ALIVE = "STOP_KEEP";
    }
    public static class MQTTServer {
        public static final String WHITEBOARD_TOPIC = "whiteboard_gettopic";
        /**
         * Empty until assigned, so an address built before then has no host part.
         */
        public static String sHost = "";
        public static String sClientIdTopic = "";
        //Lecturer
        public static final String LECTURER_TOPIC = "lecturer";
        //SERVER
        public static final String SERVER_TOPIC = "server_topic";
        //移动人员离开
        public static final String LAST_WILL_TOPIC = "apklostnet";
        public static final String PROTOCOL = "tcp://";
        public static final int PORT = 1883;
        public static final String USER_NAME = "admin";
        public static final String PASSWORD = "password";
        //心跳间隔30s
        public static final int KEEP_ALIVE = 30;
        //尝试连接时间
        public static final int CONNECT_TIMEOUT = 5;
        //等待异步中间件处理
        public static final int QUIESCE_TIMEOUT = 1000;

        /**
         * MQTT QoS 2 means exactly-once delivery, the highest level. The last-will message uses
         * the same level.
         */
        public static final int DEFUALT_QOS = 2;
        public static final boolean DEFUALT_RETAINED = false;
        public static final int LAST_WILL_QOS = 2;
        public static final boolean LAST_WILL_RETAINED = false;

        /**
         * In MQTT, false asks the broker to keep this client's session, meaning its subscriptions
         * and queued QoS 1 and 2 messages, across reconnects. Unlike the constants around it, this
         * value can change at run time.
         */
        public static boolean sCleanSession = false;
    }


    //间隔时间设置
    public class TimeSpan {
        //进度查看
        public static final int PROGRESS_CHECK = 3000;
    }

    public class BundleKey {
        public static final String MESSAGE = "message";

        public static final String TOPIC = "topic";
        public static final String CLIENT_ID = "client_id";

        public static final String SERVER = "server";
        public static final String PORT = "port";
        public static final String ACTION = "action";
        public static final String FLAG = "flag";
        public static final String QOS = "qos";
        public static final String LOGIN = "login";
    }

    /**
     * Only 0 and 3 are defined; 1 and 2 are not used here.
     */
    public class FLAG {
        public static final int NOMAL = 0;
        public static final int RECONN = 3;
    }

    public class TransferStatus {
        //传送开始
        public static final int TRANSFER_BEGAIN = 0;
        //传送暂停
        public static final int TRANSFER_PAUSE = 1;
        //传送错误
        public static final int TRANSFER_ERROR = 2;
    }

    /**
     * FILEPATH spells out the same text as Dir.ROOT + Dir.TEMP. A change to either Dir constant
     * does not carry over to it.
     */
    public class LectureFileCons {
        /**
         * LectureAssistant的文件路径
         */
        public static final String FILEPATH = "/LectureAss/temp/";
    }

    /**
     * Values 0 to 2. FounctionCloseDrawingNew puts one of them in its control field, next to
     * CmdCode.PANNEL_CTRL, and defaults to CLOSE.
     */
    public class PannelControl {
        public static final int OPEN = 0;
        public static final int CLEAR = 1;
        public static final int CLOSE = 2;
    }
}
