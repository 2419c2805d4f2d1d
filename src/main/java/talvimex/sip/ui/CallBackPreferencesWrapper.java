/*
 * Keeps a single shared wrapper over the app's default SharedPreferences, with typed getters that
 * fall back to defaults held in two static maps, one for string-valued keys and one for
 * boolean-valued keys. Integer settings are stored as strings and parsed on read. The dial tone
 * and vibration modes combine a stored mode with the system settings read through the
 * ContentResolver. Callers reach it through getInstance, whose first call captures the application
 * context, preferences, resolver and ConnectivityManager for all later calls. It also classifies
 * the active network and finds, creates and empties a logs folder on external storage or in the
 * cache directory.
 */
package talvimex.sip.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import talvimex.kuliao.R;

/**
 * A preference utility class wrapping the application's shared preferences.
 *
 */
public class CallBackPreferencesWrapper {

    /**
     * Action to bind if you want to handle a phone call
     */
    public static final String ACTION_GET_PHONE_HANDLERS = "talvimex.callback.phone.action.HANDLE_CALL";
    /**
     * Three-way modes stored as decimal strings and read back as integers: AUTO follows the
     * matching system setting, FORCE always enables and PREVENT always disables.
     */
    public static final int GENERIC_TYPE_AUTO = 0;
    public static final int GENERIC_TYPE_FORCE = 1;
    public static final int GENERIC_TYPE_PREVENT = 2;
    /**
     * Codes returned by getNetWorkType; NETWORK_NO means there is no active network or it is not
     * connected.
     */
    public static final int NETWORK_NO = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_OTHER = 3;
    public static final String IS_AUTO_LOGIN = "pre_is_auto_login";
    public static final String IS_ENABLE = "pre_is_enable";
    public static final String IS_FRIST_RUN = "pre_is_frist_run";
    /**
     * String codes kept under PREF_CHOOSE_DIAL_KEY and PREF_CHOOSE_DIAL_SYSTEM_KEY; DIAL_CALLBACK
     * is the default for both in STRING_PREFS.
     */
    public static final String DIAL_FORWARD = "0";
    public static final String DIAL_CALLBACK = "1";
    public static final String DIAL_USER = "2";
    public static final String DIAL_NETWORK = "3";
    public static final String PREF_CALLBACK_ANSWER_KEY = "pref_choose_dialcallback_answer_key";
    /**
     * Codes kept under PREF_CALLBACK_ANSWER_KEY, whose default in STRING_PREFS is ANSWER_AUTO.
     */
    public static final String ANSWER_AUTO = "0";
    public static final String ANSWER_USER = "1";
    public static final String PAY_ORDER = "pre_pay_order";
    public static final String PAY_ORDER_CMCC = "pre_pay_order_cmcc";
    public static final String PAY_ORDER_UNICOM = "pre_pay_order_unicom";
    public static final String PAY_ORDER_TELCOM= "pre_pay_order_telcom";
    public static final String ICON_IN_STATUS_BAR = "icon_in_status_bar";
    public static final String INTEGRATE_WITH_CALLLOGS = "integrate_with_native_calllogs";
    public static final String LOG_LEVEL = "log_level";
    /**
     * Preferences stored as string, with their default values.
     * Type could be :
     * <ul>
     * <li>Integer : try to use getPreferenceIntegerValue instead</li>
     * <li>String</li>
     * </ul>
     */
    private static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(PAY_ORDER, "");// 充值渠道

            put(PAY_ORDER_CMCC, "");// 充值渠道
            put(PAY_ORDER_UNICOM, "");// 充值渠道
            put(PAY_ORDER_TELCOM, "");// 充值渠道

            // PREF_USERNAME_KEY and the other keys used in this initializer are declared further
            // down, but as static final String literals they are compile-time constants, so the
            // initializer sees their text and not null.
            put(PREF_USERNAME_KEY, "");// 用户名：保留，目前是手机号

            put(PREF_PASSWD_KEY, "");// 用户密码

            put(PREF_CHOOSE_DIAL_KEY, DIAL_CALLBACK);// 拨号方式：0-直连方式；1-回拔方式；2-记录用户选择

            put(PREF_CHOOSE_DIAL_SYSTEM_KEY, DIAL_CALLBACK);// 拨号系统方式:0-直连方式；1-回拔方式；2-记录用户选择

            put(PREF_CALLBACK_ANSWER_KEY, ANSWER_AUTO);// 回拨来电接听：0-自动接听；1-用户接听

            put(PREF_PREFIX_KEY, "");// 拨号前缀

            put(PREF_TUNNEL_HOST_KEY, "");// app服务器

            // Stored as the text "0" because getPreferenceIntegerValue parses these modes from
            // strings, so every mode default here must be a decimal string.
            put(DIAL_PRESS_TONE_MODE, String.valueOf(GENERIC_TYPE_AUTO));// 拨号按键音：默认跟随系统

            put(DIAL_PRESS_VIBRATE_MODE, String.valueOf(GENERIC_TYPE_AUTO));// 拨号按键振动：默认跟随系统

        }
    };
    /**
     * Differents resources keys for comparing with resources
     */
    public static final String PREF_USERNAME_KEY = "pref_username_key";
    public static final String PREF_PASSWD_KEY = "pref_passwd_key";
    public static final String PREF_CHOOSE_DIAL_KEY = "pref_choose_dial_key";
    public static final String PREF_CHOOSE_DIAL_SYSTEM_KEY = "pref_choose_dial_system_key";
    public static final String PREF_PREFIX_KEY = "pref_prefix_key";
    public static final String PREF_TUNNEL_HOST_KEY = "pref_tunnel_host_key";

    /**
     * Preferences stored as boolean, with their default values.
     */
    public static final String PREF_AUTOSTART_KEY = "pref_autostart_key";
    public static final String PREF_ESCAPE_PLUS_KEY = "pref_escape_plus_key";
    public static final String PREF_SHOW_NUMBER_KEY = "pref_show_number_key";
    public static final String PREF_PLAY_TIPS_KEY = "pref_play_tips_key";
    public static final String PREF_VIDEO_INITIATE_CALL_WITH_VIDEO_KEY = "pref_video_initiate_call_with_video_key";
    public static final String PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY = "first_launch_suceeded_once_key";
    public static final String PREF_FIRST_INTERCEPT_KEY = "first_intercept_key";
    public static final String PREF_INTERCEPT_SET_KEY = "intercept_set_key";
    public static final String PREF_HAS_VERIFY_KEY = "pref_has_verify_key";

    /**
     * Defaults for boolean keys; gPrefBooleanValue answers false for any key missing from this
     * map, whatever is stored for it.
     */
    private static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>() {
        private static final long serialVersionUID = 1L;

        {
            put(IS_AUTO_LOGIN, false);
            put(IS_ENABLE, false);
            put(IS_FRIST_RUN, true);// 第一次运行，默认是
            put(INTEGRATE_WITH_CALLLOGS, true);
            put(PREF_AUTOSTART_KEY, true);// 自启动策略：默认是
            put(PREF_ESCAPE_PLUS_KEY, true);// 是否忽略号码中的加号：默认是
            put(PREF_SHOW_NUMBER_KEY, true);// 是否可见拨出号码：默认是
            put(PREF_PLAY_TIPS_KEY, true);// 是否直拨时播放提示音：默认是
            put(PREF_VIDEO_INITIATE_CALL_WITH_VIDEO_KEY, false);
            put(PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY, false);// 初次登录，默认否
            put(PREF_FIRST_INTERCEPT_KEY, true);
            put(PREF_INTERCEPT_SET_KEY, false);
            put(PREF_HAS_VERIFY_KEY, true);// 是否需要验证：默认需要
        }
    };

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    protected static CallBackPreferencesWrapper instance = null;
    private static final String THIS_FILE = "CallBackPreferencesWrapper";
    /**
     * Field initializers run before the constructor body, so context is already set when the
     * constructor builds prefs, resolver and connectivityManager from it.
     */
    private Context context = MyApplication.getContext();
    private SharedPreferences prefs;
    private ContentResolver resolver;
    /**
     * Editor held between startEditing and endEditing; null while no batch is open.
     */
    private SharedPreferences.Editor sharedEditor;
    /**
     * Connectivity manager used to get current connectivity link informations
     */
    private ConnectivityManager connectivityManager;

    /**
     * Builds the wrapper on the first call and returns that same object on every later call.
     */
    public static CallBackPreferencesWrapper getInstance() {
        if (instance == null) {
            instance = new CallBackPreferencesWrapper();
        }
        return instance;
    }

    /**
     * Reads the key named by a string resource, not the PREF_USERNAME_KEY constant, through a
     * fresh default-preferences lookup rather than the cached prefs; gives an empty string when
     * nothing is stored.
     */
    public String getUsername() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(
                MyApplication.getContext().getString(R.string.pref_username_key), "");
    }

    /**
     * Same lookup as getUsername, for the key named by the password string resource.
     */
    public String getPassword() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(
                MyApplication.getContext().getString(R.string.pref_passwd_key), "");
    }

    /**
     * Access and common method for accessing preferences
     */
    protected CallBackPreferencesWrapper() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Opens a batch editor that endEditing must later commit. The setters below open and commit
     * their own editors, so they do not write into this batch.
     */
    public void startEditing() {
        sharedEditor = prefs.edit();
    }

    public void endEditing() {
        // Without a prior startEditing this does nothing; clearing the field after commit lets the
        // next startEditing open a fresh editor.
        if (sharedEditor != null) {
            sharedEditor.commit();
            sharedEditor = null;
        }
    }

    /**
     * The result depends only on connectivity. No active network, or an unconnected one, gives
     * false. Any connected network gives true, because a connected mobile network that fails the
     * subtype test still reaches the final return true.
     */
    public boolean isValidConnectionForOutgoing() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null) {
            int type = ni.getType();

            if (ni.isConnected()) {
                if (type == ConnectivityManager.TYPE_WIFI
                        || type == ConnectivityManager.TYPE_ETHERNET) {
                    Log.d(THIS_FILE, "We are valid for WIFI");
                    return true;
                } else

                if (ni.isConnected() && (type == ConnectivityManager.TYPE_MOBILE
                        || (type <= ConnectivityManager.TYPE_MOBILE_HIPRI && type >= ConnectivityManager.TYPE_MOBILE_SUPL))) {
                    int subtype = ni.getSubtype();

                    // Any known mobile data subtype is accepted
                    if (subtype >= TelephonyManager.NETWORK_TYPE_UMTS
                            || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                            || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                            || subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        return true;
                    }

                }
                // Any other connected network is accepted as well
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the active network to a NETWORK_* code. Wi-Fi or Ethernet gives NETWORK_WIFI, and
     * TYPE_MOBILE with a passing subtype gives NETWORK_MOBILE. Every other connected network gives
     * NETWORK_OTHER, and no active or connected network gives NETWORK_NO.
     */
    public int getNetWorkType() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null) {
            int type = ni.getType();

            if (ni.isConnected()) {
                if (type == ConnectivityManager.TYPE_WIFI
                        || type == ConnectivityManager.TYPE_ETHERNET) {
                    Log.d(THIS_FILE, "We are valid for WIFI");
                    return NETWORK_WIFI;
                } else

                if (type == ConnectivityManager.TYPE_MOBILE) {
                    // With the telephony constants UNKNOWN=0, GPRS=1, EDGE=2 and UMTS=3, any
                    // subtype of 0 or more passes the test below. A negative subtype falls through
                    // to NETWORK_OTHER.
                    int subtype = ni.getSubtype();

                    // Any known mobile data subtype counts as mobile
                    if (subtype >= TelephonyManager.NETWORK_TYPE_UMTS
                            || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                            || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                            || subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        return NETWORK_MOBILE;
                    }

                } else {
                    // Types SUPL to HIPRI give NETWORK_OTHER whatever their subtype, the same as the
                    // fall-through below.
                    if (type <= ConnectivityManager.TYPE_MOBILE_HIPRI && type >= ConnectivityManager.TYPE_MOBILE_SUPL) {
                        int subtype = ni.getSubtype();

                        if (subtype >= TelephonyManager.NETWORK_TYPE_UMTS
                                || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                                || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                                || subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                            return NETWORK_OTHER;
                        }
                    }
                }
                return NETWORK_OTHER;
            }
        }
        return NETWORK_NO;
    }

    /**
     * Looks up the running package's own info with no extra flags. If the package manager cannot
     * find it, the error is logged and null is returned, so callers must check for null.
     */
    public final static PackageInfo getCurrentPackageInfos(Context ctx) {
        PackageInfo pinfo = null;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(THIS_FILE, "Impossible to find version of current package !!");
        }
        return pinfo;
    }

    // String shared prefs handling

    private static String gPrefStringValue(SharedPreferences aPrefs, String key) {
        // Only keys listed in STRING_PREFS are read, with the stored value winning over the map's
        // default. Any other key yields an empty string, even if setPreferenceStringValue has
        // stored something under it.
        if (STRING_PREFS.containsKey(key)) {
            return aPrefs.getString(key, STRING_PREFS.get(key));
        }
        return "";
    }

    /**
     * Commits at once through its own editor, for any key, whether it is listed in STRING_PREFS or
     * not.
     */
    public void setPreferenceStringValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreferenceStringValue(String key) {
        return gPrefStringValue(prefs, key);
    }

    // Boolean shared prefs handling

    private static Boolean gPrefBooleanValue(SharedPreferences aPrefs, String key) {
        // Only keys in BOOLEAN_PREFS are read, with the map entry as the default. Other keys give
        // false regardless of what is stored.
        if (BOOLEAN_PREFS.containsKey(key)) {
            return aPrefs.getBoolean(key, BOOLEAN_PREFS.get(key));
        }
        return false;
    }

    public void setPreferenceBooleanValue(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getPreferenceBooleanValue(String key) {
        return gPrefBooleanValue(prefs, key);
    }

    // Integer shared prefs handling

    public int getPreferenceIntegerValue(String key) {
        // Reads through the string path, so the key must be listed in STRING_PREFS. Example: if
        // DIAL_PRESS_TONE_MODE holds "abc", parsing fails, the error is logged and the default "0"
        // is parsed instead, giving 0.
        String strValue = getPreferenceStringValue(key);
        int intVal;
        try {
            intVal = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            Log.e(THIS_FILE, "Invalid " + key + " format : expect a int");
            intVal = Integer.parseInt(STRING_PREFS.get(key));
        }
        return intVal;
    }

    /**
     * Restores all known preferences to their default values
     */
    public void resetAllDefaultValues() {
        // Writes every default back with one commit per key; keys outside the two maps keep their
        // stored values.
        for (String k : STRING_PREFS.keySet()) {
            setPreferenceStringValue(k, STRING_PREFS.get(k));
        }

        for (String k : BOOLEAN_PREFS.keySet()) {
            setPreferenceBooleanValue(k, BOOLEAN_PREFS.get(k));
        }
    }

    /**
     * Dial settings
     */
    public static final String DIAL_PRESS_TONE_MODE = "dial_press_tone_mode";
    public static final String DIAL_PRESS_VIBRATE_MODE = "dial_press_vibrate_mode";
    public static final String GSM_INTEGRATION_TYPE = "gsm_integration_type";

    public boolean dialPressTone() {
        // FORCE gives true and PREVENT gives false without consulting the system. AUTO reads the
        // system DTMF tone setting and treats a missing setting as 1 (on). A mode outside 0–2
        // reaches the final return false.
        int mode = getPreferenceIntegerValue(DIAL_PRESS_TONE_MODE);

        switch (mode) {
            case GENERIC_TYPE_FORCE:
                return true;
            case GENERIC_TYPE_AUTO: {
                int value = Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING,
                        1);
                return (value == 1);

            }
            case GENERIC_TYPE_PREVENT:
                return false;
        }
        return false;
    }

    public boolean dialPressVibrate() {
        // Same three-way rule as dialPressTone, with AUTO following the system haptic feedback
        // setting.
        int mode = getPreferenceIntegerValue(DIAL_PRESS_VIBRATE_MODE);
        switch (mode) {
            case GENERIC_TYPE_FORCE:
                return true;
            case GENERIC_TYPE_AUTO: {
                int value = Settings.System.getInt(resolver,
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
                return (value == 1);
            }
            case GENERIC_TYPE_PREVENT:
                return false;
        }
        return false;
    }

    public boolean startIsDigit() {
        // Reads this raw key directly with default false, bypassing BOOLEAN_PREFS; with nothing
        // stored the result is true.
        return !prefs.getBoolean("start_with_text_dialer", false);
    }

    public int getGsmIntegrationType() {
        // Text that Integer.parseInt rejects is logged and leaves the result at
        // GENERIC_TYPE_FORCE.
        String prefsValue = getPreferenceStringValue(GSM_INTEGRATION_TYPE);
        int userValue = GENERIC_TYPE_FORCE;
        try {
            userValue = Integer.parseInt(prefsValue);
        } catch (NumberFormatException e) {
            Log.e(THIS_FILE, "Gsm type " + prefsValue + " not well formated");
        }
        return userValue;
    }

    /**
     * Application folders stuff
     */
    private static final String LOGS_FOLDER = "logs";

    private static File getStorageFolder(Context ctxt, boolean preferCache) {
        // External storage is used only when it is writable and preferCache is false; otherwise
        // the app cache directory is tried.
        File storage = Environment.getExternalStorageDirectory();
        if (!storage.canWrite() || preferCache) {
            // Fall back to the cache directory
            storage = ctxt.getCacheDir();
        }
        // If the chosen directory is not writable, the method returns null and creates nothing.
        // Otherwise it returns a fixed-name subfolder, creating it when absent.
        if (storage.canWrite()) {
            File callLogsFolder = new File(storage.getAbsolutePath() + File.separator + "CSipSimple");
            if (!callLogsFolder.exists()) {
                callLogsFolder.mkdirs();
                Log.d(THIS_FILE, "Create directory " + callLogsFolder.getAbsolutePath());
            }
            return callLogsFolder;
        }
        return null;
    }

    /**
     * Returns null when getStorageFolder found no writable storage. Otherwise it returns the
     * sub-path under that folder, with any missing directories created.
     */
    private static File getSubFolder(Context ctxt, String subPath, boolean preferCache) {
        final File parent = getStorageFolder(ctxt, preferCache);
        File subFile = null;
        if (parent != null) {
            subFile = new File(parent.getAbsoluteFile() + File.separator + subPath);
            subFile.mkdirs();
        }
        return subFile;
    }

    public static File getLogsFolder(Context ctxt) {
        return getSubFolder(ctxt, LOGS_FOLDER, false);
    }

    /**
     * Deletes only plain files directly inside the logs folder; subdirectories and their contents
     * are left alone. Nothing happens when no logs folder can be obtained.
     */
    public static void cleanLogsFiles(Context ctxt) {
        File logsFolder = getLogsFolder(ctxt);
        if (logsFolder != null) {
            File[] logs = logsFolder.listFiles();
            for (File log : logs) {
                if (log.isFile()) {
                    log.delete();
                }
            }
        }
    }

}
