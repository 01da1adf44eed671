/*
 * Collects app-wide static constants: string keys, int request and type codes, file paths, a
 * request base address, and one mutable shared Toast slot. No other instance can be built, and the
 * single INSTANCE holds no state because every member is static.
 */
package com.dorvelio.xqwk.constant;

import android.widget.Toast;

public final class Constant {
    private Constant(){
    }
    public final static Constant INSTANCE = new Constant();

    /**
     * 基础数据
     */
    public final static String USERNAME_KEY = "username";
    public final static String TONEN_KEY = "token";
    public final static String USER_ID = "userid";
    public final static String OLD_USER_ID = "oldUserid";
    public final static String LOGINT_OPTION_PASSWORD = "password";
    public final static String LOGIN_OPTION_AUTHCODE = "authcode";
    public final static String LOGIN_TYPE = "loginType";
    public final static String NOTIFI_DETAIL = "informMessage";
    public final static String COUNTDOWNTIMER_HQYZM = "main_get_auto_code";
    public final static String COUNTDOWNTIMER_PAY = "pay_put_btn";
    /**
     * The three level codes step by 10, from 1031 to 1051, and differ from every other int code in
     * this class.
     */
    public final static int LIVING_PAY_TYPE_LEVEL_0 = 1031;
    public final static int LIVING_PAY_TYPE_LEVEL_1 = 1041;
    public final static int LIVING_PAY_TYPE_LEVEL_2 = 1051;
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String WEI_XIN_PAY_APP_ID = "YOUR_WEIXIN_APP_ID";
    public final static int CAMERA_REQUEST_CODE = 100;//拍照
    public final static int GALLERY_REQUEST_CODE = 101;//相册
    public final static String REQUEST_BASE_URL = "https://api.community-app.example/";
    public final static String IN_PATH = "/xqwk/pic/";
    /**
     * Equals "/sdcard" followed by IN_PATH; both end in a slash, so a file name can be appended
     * directly.
     */
    public static final String SD_PATH = "/sdcard/xqwk/pic/";
    /**
     * Same text as NOTIFI_DETAIL, so the two constants give the same key and are interchangeable.
     */
    public static final String INFORM_NOTIFI = "informMessage";

    public static final String MY_ICON_Path = "myicon";

    public final static String APK_URL = "apkUrl";

    /**
     * 请求code代码
     */
    public final static int REQ_ZOOM = 110;

    public final static int IMPOWER_UNCERTIFIED = 1001;//未认证，去登记
    public final static int IMPOWER_CERIFIED = 1002;//已认证，去授权

    public final static int Fimaily = 1003;//家人

    public final static int VISITOR = 1004;//访客

    /**
     * The tens digit separates edit (1010, 1011) from add (1020, 1021), and the ones digit is 0
     * for Renting and 1 for Repair.
     */
    public final static int RentingEdit = 1010;//编辑
    public final static int RepairEdit = 1011;//编辑
    public final static int REPAIR_FINISHI = 1012;
    public final static int REPAIR_MESSAGE = 1013;
    public final static int REPAIR_COMMENT = 1014;
    public final static int RentingAdd = 1020;//新增
    public final static int RepairAdd = 1021;//新增

    /**
     * 状态
     */
    public final static String USER_NAME = "myusername"; //个人信息昵称
    /**
     * Holds the 10 digits, then the 26 lowercase and 26 uppercase letters, 62 characters in that
     * order; an index from 0 to 61 picks one.
     */
    public final static String PASSWORK_TEXT = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public final static String MYCOMPILE_CHANGE_SUCCESS = "chageSuccess";




    /**
     * 身份认证
     */
    public final static String IDENTIFI_TYPE = "identifitype";//类型
    public final static String IDENTIFI_TYPE_NAME = ""; //认证
    public final static String IDENTIFI_HOUSE_NAME = "householdname";//户主
    public final static String IDENTIFI_HOUSE_PHONE = "householdphone";//户主

    public static final String IS_LOGIN = "isLogin";
    public static final String IS_STAR = "isStar";
    public static final String IS_WELACOME = "isWelacome";



    public static final String USER_STATUE = "userStatue";
    public static final String LOCATION = "location";


    public static final String NET_WORK_CHANGE = "NetworkConnectChangeed";


    public final static String ORDER_ID = "orderid";//订单编号
    public final static String ORDER_CARNO = "carno";//车牌号
    public final static String ORDER_PARKING_NAME = "parkingname";//车场name
    public final static String ORDER_IN_TIME = "intime";//入场时间
    public final static String ORDER_DURATION = "duration";//停车时长
    public final static String ORDER_COST = "cost";//费用
    public final static String ORDER_TYPE = "orderType";//订单状态
    public final static String ORDER_NEW_DETA = "ordernewdata";//订单信息

    public static final String SHARED_NAME = "_preferences";


    /**
     * A shared mutable slot that is not final: one Toast for the whole process, replaced by
     * whichever caller assigns it last, and null until first set.
     */
    public static Toast showToast;

}
