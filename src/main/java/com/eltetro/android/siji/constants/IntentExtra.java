/*
 * Collects the Intent extra keys and activity request codes that the app's screens share, so the
 * sender and the reader of an extra use the same key string.
 */
package com.eltetro.android.siji.constants;

/**
 * Declared abstract and holds only constants, so it is never instantiated.
 */
public abstract  class IntentExtra {

    /**
     * Each key is this prefix plus a short suffix, so EXTRAKEY_BALANCE_PRICE resolves to
     * "com.eltetro.android.siji.price". Changing the prefix changes every key at once.
     */
    private static final String BASESTRING = "com.eltetro.android.siji.";

    public static  final  String EXTRAKEY_NOTICE_DETAIL = BASESTRING + "notice_detial";
    public static  final  String EXTRAKEY_NOTICE_COUNT  = BASESTRING + "notice_count";

    public static  final  String EXTRAKEY_CANCELANSWERTEL = BASESTRING + "cancelAnswerTel";

    public static  final  String EXTRAKEY_CREATEORDER_NAME = BASESTRING + "name";
    public static  final  String EXTRAKEY_CREATEORDER_TEL = BASESTRING + "tel";
    public static  final  String EXTRAKEY_CREATEORDER_ADDR = BASESTRING + "addr";
    public static  final  String EXTRAKEY_CREATEORDER_CNUM = BASESTRING + "cnum";
    public static  final  String EXTRAKEY_CREATEORDER_CTYP = BASESTRING + "ctyp";


    public static  final  String EXTRAKEY_BALANCE_PRICE       = BASESTRING + "price";
    public static  final  String EXTRAKEY_BALANCE_DIRVERPRICE = BASESTRING + "driverprice";
    public static  final  String EXTRAKEY_BALANCE_DISTANCE    = BASESTRING + "distance";
    public static  final  String EXTRAKEY_BALANCE_DRIVERTIME  = BASESTRING + "drivertime";
    public static  final  String EXTRAKEY_BALANCE_WAITPRICE   = BASESTRING + "waitprice";
    public static  final  String EXTRAKEY_BALANCE_WAITTIME    = BASESTRING + "waittime";
    public static  final  String EXTRAKEY_BALANCE_TYPE        = BASESTRING + "type";
    public static  final  String EXTRAKEY_BALANCE_REMARK      = BASESTRING + "remark";


    public static  final  String EXTRAKEY_INSTITUTION_ID = BASESTRING + "institution_id";

    public static  final  String EXTRAKEY_ORDER_RECEIVE = BASESTRING + "order_receive_id";


    public static  final  String EXTRAKEY_ORDERING_INFO = BASESTRING + "ordering_info";


    /**
     * The request codes are the distinct integers 1 to 6, so a returned result can be matched to
     * the request that started it. A new code must not reuse any of these values.
     */
    public static  final  int  REQUESTCODE_NOTICE = 1;
    public static  final  int  REQUESTCODE_FEEDBACK_ADD = 2;
    public static  final  int  REQUESTCODE_CREATEORDER = 3;
    public static  final  int  REQUESTCODE_ACTUARY = 4;
    public static  final  int  REQUESTCODE_QRCODE = 5;
    public static  final  int  REQUESTCODE_RECHARGE = 6;

}
