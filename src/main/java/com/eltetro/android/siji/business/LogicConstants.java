/*
 * Defines the endpoint names that the business classes pass to HttpClientEntry.post. Each name is
 * built by joining a shared root, a group segment and a method name. Group prefixes are composed
 * from WX_ENTRY, and endpoint names are composed from a group prefix, so changing one prefix moves
 * every endpoint under it. All are static final String concatenations of constants, so they are
 * compile-time constants inlined into the classes that use them, and those classes must be
 * recompiled after any change.
 */
package com.eltetro.android.siji.business;

public class LogicConstants {
	/**
	 * Root prefix shared by every endpoint. It ends with a dot rather than a slash, so a group
	 * name follows it directly, giving for example WXDriven.Driver/.
	 */
	public static final String WX_ENTRY = "WXDriven.";
	
	/**
	 * Each group prefix ends with a slash so a method name can be appended with no separator of
	 * its own. Changing a group string renames every endpoint built from it.
	 */
	public static final String WX_FEEDBACK = WX_ENTRY + "Feedback/";
	public static final String WX_COUPON = WX_ENTRY + "Coupon/";
	/**
	 * Unlike the other prefixes, this one names a path under Html/ rather than a group, and no
	 * endpoint below is built from it.
	 */
	public static final String WX_COUPON_ICON = WX_ENTRY + "Html/coupon/";
	public static final String WX_DRIVER = WX_ENTRY + "Driver/";
	public static final String WX_DRIVERORDER = WX_ENTRY + "DriverOrder/";
	public static final String WX_DRIVERGPS = WX_ENTRY + "DriverGPS/";
	public static final String WX_LOGIN = WX_ENTRY + "DriverLogin/";
	public static final String WX_VERSION = WX_ENTRY + "Version/";
	
	/**
	 * Endpoints under the Driver group; for example WX_DRIVER_GETBALANCE resolves to
	 * WXDriven.Driver/getBalance. Several come in first and next pairs, such as getNotices with
	 * getNoticesNext and getBalance with getBalanceNext, and each member of a pair is a separate
	 * endpoint.
	 */
	public static final String WX_DRIVER_GETNOTICE = WX_DRIVER + "getNotices";
	public static final String WX_DRIVER_GETNOTICENEXT = WX_DRIVER + "getNoticesNext";
	public static final String WX_DRIVER_UPDATENOTICEREAD = WX_DRIVER + "updateNoticeRead";
	public static final String WX_DRIVER_RECHARGE = WX_DRIVER + "recharge";
	public static final String WX_DRIVER_UPDATEDRIVERCALL = WX_DRIVER + "updateDriverCall";
	public static final String WX_DRIVER_GETSMSCONTENT = WX_DRIVER + "getSMSContent";
	public static final String WX_DRIVER_UPDATEDRIVERRETURN = WX_DRIVER + "updateDriverReturn";
	public static final String WX_DRIVER_GETBALANCE = WX_DRIVER + "getBalance";
	public static final String WX_DRIVER_GETBALANCENEXT = WX_DRIVER + "getBalanceNext";
	public static final String WX_DRIVER_GETPOINTS = WX_DRIVER + "getPoints";
	public static final String WX_DRIVER_LIGHTENCROWN = WX_DRIVER + "lightenCrown";
	public static final String WX_DRIVER_GETDRIVER = WX_DRIVER + "getDriver";
	public static final String WX_DRIVER_GETCOMMENTS = WX_DRIVER + "getComments";
	public static final String WX_DRIVER_GETCOMMENTSNEXT = WX_DRIVER + "getCommentsNext";
	public static final String WX_DRIVER_GETBALANCEBYDATE = WX_DRIVER + "getBalanceByDate";
	public static final String WX_DRIVER_GETBALANCENEXTBYDATE = WX_DRIVER + "getBalanceNextByDate";
	/**
	 * The constant name ends in GETNOTICECOUNT while the method part is getNoticeUnreadCount; only
	 * the string value reaches the server.
	 */
	public static final String WX_DRIVER_GETNOTICECOUNT = WX_DRIVER + "getNoticeUnreadCount";
	public static final String WX_DRIVER_GETINSTITUTIONDETAIL = WX_DRIVER + "getInstitutionDetail";
	public static final String WX_DRIVER_GETINSTITUTIONLIST = WX_DRIVER + "getInstitutionList";
	public static final String WX_DRIVER_CHANGEPASSWORD = WX_DRIVER + "changePassword";
	public static final String WX_DRIVER_GETCLIENTNAMEBYPHONE = WX_DRIVER + "getClientNameByPhone";
	
	public static final String WX_DRIVERORDER_GETORDER = WX_DRIVERORDER + "getOrder";
	public static final String WX_DRIVERORDER_READYORDER = WX_DRIVERORDER + "readyOrder";
	public static final String WX_DRIVERORDER_STARTORDER = WX_DRIVERORDER + "startOrder";
	public static final String WX_DRIVERORDER_ENDORDER = WX_DRIVERORDER + "endOrder";
	public static final String WX_DRIVERORDER_RECEIVEORDER = WX_DRIVERORDER + "receiveOrder";
	public static final String WX_DRIVERORDER_GETCLIENTBALANCE = WX_DRIVERORDER + "getClientBalance";
	public static final String WX_DRIVERORDER_CREATEORDER = WX_DRIVERORDER + "createOrder";
	public static final String WX_DRIVERORDER_CHECKOUT = WX_DRIVERORDER + "checkOut";
	public static final String WX_DRIVERORDER_CANCELORDERFORANSWERCALL = WX_DRIVERORDER + "cancelOrderForAnswerCall";
	public static final String WX_DRIVERORDER_GETCHARGERULE = WX_DRIVERORDER + "getChargeRule";
	public static final String WX_DRIVERORDER_GETCHARGERULESB = WX_DRIVERORDER + "getChargeRuleSB";
	public static final String WX_DRIVERORDER_UPDATEORDERWAITINGSTATUS = WX_DRIVERORDER + "updateOrderWaitingStatus";
	public static final String WX_DRIVERORDER_GETCLIENTOFF = WX_DRIVERORDER + "getClientOff";
	public static final String WX_DRIVERORDER_UPLOADORDERGPS = WX_DRIVERORDER + "uploadOrderGPS";
	public static final String WX_DRIVERORDER_RECEIVEDSENDORDERJPUSH = WX_DRIVERORDER + "receivedSendOrderJPush";
	public static final String WX_DRIVERORDER_GETSORDERDRIVERINFOS = WX_DRIVERORDER + "getSOrderDriverInfos";
	
	public static final String WX_DRIVERGPS_GETDRIVERRETURN = WX_DRIVERGPS + "getDriverReturn";
	public static final String WX_DRIVERGPS_UPDATEGPS = WX_DRIVERGPS + "updateGPS";
	
	public static final String WX_LOGIN_LOGIN = WX_LOGIN + "login";
	public static final String WX_LOGIN_LOGOUT = WX_LOGIN + "logout";
	
	/**
	 * Resolves to WXDriven.Version/getDriverVersion, the endpoint that VersionLogic.GetVersion
	 * posts to.
	 */
	public static final String WX_VERSION_ANDROID = WX_VERSION + "getDriverVersion";
	public static final String WX_VERSION_GETSERVERDATETIME = WX_VERSION + "getServerDateTime";
	public static final String WX_VERSION_UPLOADERRORLOG = WX_VERSION + "uploadErrorLog";
	
	public static final String WX_COUPON_GETCOUPONLOG = WX_COUPON + "getCouponLogWithId";
	
	/**
	 * Coupon details are fetched through the DriverOrder group, giving
	 * WXDriven.DriverOrder/getCouponInfo, not through WX_COUPON.
	 */
	public static final String WX_DRIVERORDER_GETCOUPONINFO = WX_DRIVERORDER + "getCouponInfo";
	
	public static final String WX_FEEDBACK_GETFEEDBACKLIST = WX_FEEDBACK + "getFeedbackList";
	public static final String WX_FEEDBACK_PUBLISHFEEDBACK = WX_FEEDBACK + "publishFeedback";
}
