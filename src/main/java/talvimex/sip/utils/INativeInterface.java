package talvimex.sip.utils;

import java.util.HashMap;

public class INativeInterface {
	static {
		// Runs once, when the class is first used. If the library is missing, class initialization
		// fails with UnsatisfiedLinkError and no method here can be reached.
		System.loadLibrary("jcsdk");
	}

	/**
	 * The native library binds to these by class, method name and signature, so renaming or
	 * retyping any of them breaks the link.
	 */
	public native String getPassword2(String usertel, String md5_password);

	public native String changePassword2(String usertel,
			String old_md5_password, String new_md5_password,
			String new_repeat_md5_password);

	public native String queryOrderStatus2(String order_type, String refid,
			String token);

	public native String getLoginAD2(String devicepixel, String view_port);

	public native String getRegisterAD2(String devicepixel, String view_port);

	public native String getChaxunAD2(String devicepixel, String view_port);

	public native String getCode2(String telephone, String type);

	public native String getRechargeAD2(String devicepixel, int g_view_port,
			String view_port);

	public native boolean checkValid(long timeMills, String sign);

	public native String getSpread2(String telephone, String money);

	public native String getYouhuiURL2(String devicepixel, String type);

	public native String getDomain(String label);

	public native String getAboutURL2(String label, String devicepixel);

	public native String register2(String telephone, String password,
			String refferral, String invite_code, String platform,
			String link_man);

	public native String getDecodeKey1(String label);

	public native String getAbout2(String contact_info);

	public native String leaveMessage2(String usertel,
			String usertel_password_md5_1, String mobile, String email,
			String subject, String file);

	public native String verify(String token, String tokenkey, String orderid);

	public native String recharge2(String amount, String code,
			String md5_chongka_password, String device_pixel);

	public native String getCallLogs2(String mytel,
			String login_password_md5_32);

	public native String getAD2(String devicepixel, String usertel);

	public native String getCallLogsRawData2(String mytel,
			String login_password_md5_32);

	public native String getBalance2(String usertel,
			String usertel_password_md5);

	public native String getNews2(String contact_info);

	public native String login2(String usertel, String usertel_password,
			String num);

	public native String getUrl2(String label);

	public native String rechargeMobile2(String price, String usertel,
			String code, String order_type, String devicepixel,
			String md5_password);

	public native String getHelpURL2(String label, String devicepixel);

	public native String makeCall2(String device_id, String caller,
			String callee, String user_password);

	public native String getVerifyCode(String telephone, String type);

	public native String queryVerify(String token, String token_key);

	public native String getUpdate2(String ver_number);

	public native String getZifei2(String usertel);

	public native String getHelp2(String contact_info);

	// Parameters arrive as "[key,value];[key,value];..." and are posted as a map
	public static String doPost(String url, String info) {
		HashMap<String, String> map = new HashMap<String, String>();

		// A null info throws here. An empty string, or one with no well-formed entry, posts an
		// empty map.
		String[] data = info.split(";");
		if (data.length > 0) {
			for (String datum : data) {
				// An entry needs '[' before its first ',' and that comma before its first ']';
				// anything else is skipped silently. Keys cannot hold ',' and values cannot hold
				// ']'. Example: "[a,1];[b,x,y]" gives a=1 and b="x,y".
				if (datum.indexOf("[") > -1
						&& datum.indexOf(",") > datum.indexOf("[")
						&& datum.indexOf("]") > datum.indexOf(",")) {

					String key = datum.substring(datum.indexOf("[") + 1,
							datum.indexOf(","));
					String value = datum.substring(datum.indexOf(",") + 1,
							datum.indexOf("]"));

					// A repeated key keeps the last value.
					map.put(key, value);
				}
			}
		}

		return AbstractCallBack.getInstance().doPost(url, map);
	}

	public static String doGet(String url) {
		return AbstractCallBack.getInstance().doGet(url);
	}
}
