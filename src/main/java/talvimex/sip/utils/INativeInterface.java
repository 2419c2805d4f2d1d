/*
 * Loads the jcsdk native library when the class is first initialized and declares native methods
 * bound to it, nearly all returning a String. Most take a number and a cert_hash. Two static
 * helpers, doPost and doGet, need no native code: they hand a url to the AbstractCallBack
 * singleton and return its answer, with doPost first unpacking a packed parameter string into a
 * map.
 */
package talvimex.sip.utils;

import java.util.HashMap;

public class INativeInterface {
	static {
		// Runs once, before any native method here can be called; if the library cannot be found,
		// loading throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("jcsdk");
	}

	public native String getPassword2(String number, String cert_hash);

	public native String changePassword2(String number,
			String old_password, String new_password,
			String cert_hash);

	public native String queryOrderStatus2(String number, String order_no,
			String cert_hash);

	public native String getLoginAD2(String number, String cert_hash);

	public native String getRegisterAD2(String number, String cert_hash);

	public native String getChaxunAD2(String number, String cert_hash);

	public native String getCode2(String number, String cert_hash);

	public native String getRechargeAD2(String number, int type,
			String cert_hash);

	public native boolean checkValid(long timeMills, String sign);

	public native String getSpread2(String telephone, String money);

	public native String getYouhuiURL2(String number, String cert_hash);

	public native String getDomain(String label);

	public native String getAboutURL2(String number, String cert_hash);

	public native String register2(String number, String password,
			String agent_id, String code, String key_hash,
			String cert_hash);

	public native String getDecodeKey1(String label);

	public native String getAbout2(String contact_info);

	public native String leaveMessage2(String name,
			String email, String qq, String mobile,
			String content, String cert_hash);

	public native String verify(String number, String code, String cert_hash);

	public native String recharge2(String number, String card_no,
			String card_password, String cert_hash);

	public native String getCallLogs2(String number,
			String cert_hash);

	public native String getAD2(String number, String cert_hash);

	public native String getCallLogsRawData2(String number,
			String cert_hash);

	public native String getBalance2(String number,
			String cert_hash);

	public native String getNews2(String contact_info);

	public native String login2(String number, String password,
			String cert_hash);

	public native String getUrl2(String cert_hash);

	public native String rechargeMobile2(String number, String card_no,
			String card_password, String amount, String charge_type,
			String cert_hash);

	public native String getHelpURL2(String number, String cert_hash);

	public native String makeCall2(String caller, String callee,
			String nonce_hash, String cert_hash);

	public native String getVerifyCode(String number, String cert_hash);

	public native String queryVerify(String number, String cert_hash);

	public native String getUpdate2(String cert_hash);

	public native String getZifei2(String usertel);

	public native String getHelp2(String contact_info);

	// Parameters arrive as "[key,value];[key,value];..." and are posted as a map
	public static String doPost(String url, String info) {
		// A null info throws NullPointerException at the split below; an empty one yields no
		// entries.
		HashMap<String, String> map = new HashMap<String, String>();

		String[] data = info.split(";");
		if (data.length > 0) {
			for (String datum : data) {
				// An entry is kept only if it has "[", then a "," after it, then a "]" after that;
				// entries lacking that order are skipped silently.
				if (datum.indexOf("[") > -1
						&& datum.indexOf(",") > datum.indexOf("[")
						&& datum.indexOf("]") > datum.indexOf(",")) {

					// The key ends at the first comma and the value at the first "]", so "[k,v,w]"
					// gives key "k" and value "v,w", and text before "[" is ignored.
					String key = datum.substring(datum.indexOf("[") + 1,
							datum.indexOf(","));
					String value = datum.substring(datum.indexOf(",") + 1,
							datum.indexOf("]"));

					// If a key repeats, the later entry overwrites the earlier one, so
					// "[a,1];[a,2]" posts only a=2.
					map.put(key, value);
				}
			}
		}

		// The map goes to the singleton's doPost, and its String result is returned unchanged.
		return AbstractCallBack.getInstance().doPost(url, map);
	}

	public static String doGet(String url) {
		return AbstractCallBack.getInstance().doGet(url);
	}
}
