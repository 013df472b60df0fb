/*
 * Holds the string codes the app compares server responses against: general results, user login
 * and logout outcomes, order errors, and the one-letter markers for common table data types.
 */
package com.eltetro.android.siji.constants;

public  class HttpResponseState {

    /**
     * Codes are compared as strings, so leading zeros matter: "0000" and "0" are different values.
     */
    public static final  String  Success           =    "0000";
    public static final  String  RequestError      =    "0001";
    public static final  String  TimeOut           =    "0002";
    public static final  String  TicketError       =    "0003";
    public static final  String  Error             =    "FFFF";
    public static final  String  Failure           =    "FFFE";

    public static final  String  UserLoginFail     =     "1001";
    public static final  String  UserLoginError    =     "1002";
    public static final  String  UserLogoutFail    =     "1003";
    public static final  String  UserLogoutError   =     "1004";

    //ORDER Error
    public static final  String  ORDER_COUPON_ERROR      =     "8001";
    public static final  String  ORDER_COMMISSION_ERROR  =     "8002";
    public static final  String  ORDER_QRCODE_ERROR      =     "8003";

    // common table data type
    public static final  String   COMM_DATA_TYPE_CLASS           = "C";
    public static final  String   COMM_DATA_TYPE_LIST            = "L";
    public static final  String   COMM_DATA_TYPE_NULL            = "N";

}
