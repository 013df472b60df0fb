/*
 * Defines the full key strings under which login details, settings, version info and the ordering
 * price, distance, drive seconds and wait seconds are stored in SharedPreferences.
 */
package com.eltetro.android.siji.constants;

public  class SharedPreferencesKey {
    /**
     * Each key is spelled out in full with a common prefix. Reads look up the exact string, so
     * editing a value makes data saved under the old string unreachable.
     */
    public static final String SHARED_PREFERENCES_KEY = "com.eltetro.android.siji.sharedpreferenceskey.SHARED_PREFERENCES_KEY";
    public static final String LOGIN_REMEMBER = "com.eltetro.android.siji.sharedpreferenceskey.LOGIN_REMEMBER";
    public static final String LOGIN_UID = "com.eltetro.android.siji.sharedpreferenceskey.LOGIN_UID";
    public static final String LOGIN_PASSWORD = "com.eltetro.android.siji.sharedpreferenceskey.LOGIN_PASSWORD";
    public static final String SETTING_NETWORK = "com.eltetro.android.siji.sharedpreferenceskey.SETTING_NETWORK";
    public static final String SETTING_PERIOD = "com.eltetro.android.siji.sharedpreferenceskey.SETTING_PERIOD";

    public static final String VERSION_INFO = "com.eltetro.android.siji.sharedpreferenceskey.VERSION_INFO";

    public static final String ORDERING_PRICE = "com.eltetro.android.siji.sharedpreferenceskey.ORDERING_PRICE";
    public static final String ORDERING_DISTANCE = "com.eltetro.android.siji.sharedpreferenceskey.ORDERING_DISTANCE";
    public static final String ORDERING_DRIVESECONDS = "com.eltetro.android.siji.sharedpreferenceskey.ORDERING_DRIVESECONDS";
    public static final String ORDERING_WAITSECONDS = "com.eltetro.android.siji.sharedpreferenceskey.ORDERING_WAITSECONDS";
}
