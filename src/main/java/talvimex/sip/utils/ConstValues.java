/*
 * Gathers the shared string keys and integer codes in one class of static constants, so that other
 * code can compare against a single copy of each value.
 */
package talvimex.sip.utils;

public class ConstValues {
	
	public static final String DATA_WEB_URL = "data.web.url";
	public static final String DATA_WEB_TITLE = "data.web.title";
	
	/**
	 * Action names use a dotted "action." prefix, and a matching "...DATA" key is paired with
	 * ACTION_JCSIP_CALL, ACTION_REGISTER and ACTION_REGISTER_CODE.
	 */
	public static final String ACTION_JCSIP_CALL="action.jcsip.call";
	public static final String ACTION_JCSIP_CALL_DATA="action.jcsip.call.data";
	public static final String ACTION_CALL_FINISH="action.call.finish";
	public static final String ACTION_REGISTER="action.register";
	public static final String ACTION_REGISTER_DATA="action.register.data";
	public static final String ACTION_REGISTER_CODE="action.registercode";
	public static final String ACTION_REGISTER_CODE_DATA="action.registercode.data";
	public static final String ACTION_BALANCE="action.balance";
	public static final String ACTION_BALANCE_AD="action.balancead";
	public static final String ACTION_LOGIN_AD="action.loginad";
	public static final String ACTION_UPDATE="action.update";
	public static final String ACTION_BOOT="action.boot";
	public static final String ACTION_EXIT="action.exit";
	
	public static final String DATA_BALANCE="data.balance";
	public static final String DATA_BALANCE_AD="data.balancead";
	public static final String DATA_LOGIN_AD="data.loginad";
	public static final String DATA_BOOT_STATUS="data.boot.status";
	/**
	 * The value here is "data.boot.finish", not "data.finish", so it shares the "data.boot."
	 * prefix with DATA_BOOT_STATUS while staying a distinct key.
	 */
	public static final String DATA_FINISH="data.boot.finish";

	/**
	 * Unlike the dotted keys above, these three are bare words.
	 */
	public static final String PREFS_USERNAME="username";
	public static final String PREFS_PASSWORD="password";
	public static final String BALANCE_VALUES="balance_values";
	public static final String DATA_MY_NUMBER="user.mynumber";
	public static final String DATA_CONTAT_NUMBER="user.contact.number";
	

	/**
	 * Codes 0 to 4 are consecutive and stay apart from the 10001 to 10005 range below, so no two
	 * int codes in this class are equal.
	 */
	public  final static int UPDATA_CLIENT = 0;
	public  final static int GET_UNDATAINFO_ERROR = 1;
	public  final static int DOWNLOAD_UPDATE_ERROR = 2;
	public  final static int DOWNLOAD_FINISH = 3;
	public  final static int NO_NEED_UPDATE = 4;
	
	public  final static int GET_BALANCE_SUCCESS = 10001;
	public  final static int GET_BALANCE_FAIL = 10002;
	
	/**
	 * These continue right after GET_BALANCE_FAIL (10002), from 10003 to 10005.
	 */
	public static final int CALL_SYSTEM = 10003;
	public static final int CALL_CALLBACK = 10004;
	public static final int CALL_VOIP = 10005;
	
	public  final static String DATA_UPDATEINFO = "data.update.info";
	public  final static String DATA_UPDATE_SHOW_RESULT_DIALOG = "data.update.show.result.dialog";
	
}
