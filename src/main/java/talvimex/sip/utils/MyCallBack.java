/*
 * Turns the replies of account, calling, balance, recharge, call-log and verification requests
 * into user-facing text or entry lists. Most methods follow one path. A null-or-empty key argument
 * is rejected up front; otherwise the method calls the matching method on the inherited iNative
 * object, always passing the MD5 of the application's certificate info as the last argument, then
 * passes the reply through parseHtml, trims it, and maps the remaining code string to a string
 * resource through the inherited context. The mobile recharge and order-status methods share state
 * through CallBackPreferencesWrapper: the order number from a recharge is saved under a key for
 * its charge type, so a later status query can leave it out. Call-log text is split on "</br>"
 * into lines, and each line with exactly three commas becomes a CallLogEntry.
 */
package talvimex.sip.utils;

import android.util.Log;

import java.util.ArrayList;

import talvimex.kuliao.R;
import talvimex.sip.models.CallLogEntry;
import talvimex.sip.ui.CallBackPreferencesWrapper;
import talvimex.sip.ui.MyApplication;

public class MyCallBack extends AbstractCallBack {

	/**
	 * Computed once per instance at construction, from getUrl2 and the MD5 of the certificate
	 * info, so MyApplication.getInstance() must already return a ready instance when a MyCallBack
	 * is created.
	 */
	public final String MAIN_URL = new INativeInterface().getUrl2(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	public final String MAIN_SITE = MAIN_URL;
	/**
	 * Built by appending a fixed path to MAIN_URL, so it changes whenever the base that getUrl2
	 * returns changes.
	 */
	public final String UPDATE_URL = MAIN_URL + "/webapi/soft/updateinfo.xml";
	public final static String SUPPORT_EMAIL = "support@mail.example";

	@Override
	public String login(String number, String password) {
		String result = null;
		if (StringTools.isNull(number) || StringTools.isNull(password)) {
			result = context.getString(R.string.back_login_fail);
		} else {
			String strResult = parseHtml(iNative.login2(number, password, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			// A null from parseHtml is treated the same as a rejected login.
			if (strResult == null) {
				result = context.getString(R.string.back_login_fail);
			} else {
				strResult = strResult.trim();
				try {
					// Codes 0, -1, -2 and -3 each map to their own message. Any other integer,
					// such as "-7", and any text that is not an integer, such as "ok" (the
					// NumberFormatException is caught below), both produce the unknown-error
					// message, with the raw reply filled into it.
					int resultCode = Integer.parseInt(strResult);
					if (0 == resultCode) {
						result = context.getString(R.string.back_login_success);
					} else if (-1 == resultCode) {
						result = context.getString(R.string.back_login_password_error);
					} else if (-2 == resultCode) {
						result = context.getString(R.string.back_login_user_not_exist);
					} else if (-3 == resultCode) {
						result = context.getString(R.string.back_login_param_error);
					} else {
						result = context.getString(R.string.back_login_unknown_error, strResult);
					}
				} catch (Exception e) {
					result = context.getString(R.string.back_login_unknown_error, strResult);
				}
			}
		}

		return result;
	}

	@Override
	public String call(String caller, String callee) {
		String result = null;

		// Both numbers are normalized before the empty check, so a number that normalizes to null
		// or empty fails without a request.
		caller = StringTools.convertToCallPhoneNumber(caller);
		callee = StringTools.convertToCallPhoneNumber(callee);
		if (StringTools.isNull(caller) || StringTools.isNull(callee)) {
			result = context.getString(R.string.call_fail);
		} else {
			// The nonce joins a fixed prefix, both numbers and the current milliseconds before
			// hashing, so repeated calls between the same pair still send different digests; e.g.
			// caller "111", callee "222" at time 5 gives "androidcall:1112225".
			String noncestr = "androidcall:" + caller + callee + System.currentTimeMillis();
			String strResult = parseHtml(iNative.makeCall2(caller, callee, MD5.getMD5Str(noncestr), MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				// A missing reply gets the HTTP-error message rather than the generic call
				// failure, so the user can tell network trouble from a refused call.
				result = context.getString(R.string.t_http_get_error);
			} else {
				// The reply is compared here without trimming, so only an exact "0" to "-4"
				// selects a specific message; anything else, including surrounding whitespace,
				// ends in call_fail.
				if (strResult.equals("0")) {
					result = context.getString(R.string.call_success);
				} else if (strResult.equals("-1")) {
					result = context.getString(R.string.call_fail1);
				} else if (strResult.equals("-2")) {
					result = context.getString(R.string.call_fail2);
				} else if (strResult.equals("-3")) {
					result = context.getString(R.string.call_fail3);
				} else if (strResult.equals("-4")) {
					result = context.getString(R.string.call_fail4);
				} else {
					result = context.getString(R.string.call_fail);
				}
			}

		}

		return result;
	}

	@Override
	public String getBalance(String number) {
		String result = null;
		if (StringTools.isNull(number)) {
			result = context.getString(R.string.get_balance_fail);
		} else {
			String strResult = parseHtml(iNative.getBalance2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.get_balance_fail);
			} else {
				strResult = strResult.trim();
				// "-1" means a password error and only the exact text "0.000000" means no funds;
				// any other reply is shown as a balance.
				if (strResult.equals("-1")) {
					result = context.getString(R.string.password_error);
				} else if (strResult.equals("0.000000")) {
					result = context.getString(R.string.amount_not_enough);
				} else {
					String amount = "";
					String rawDate = "无";
					// The reply is split at its first comma into amount and date text; e.g.
					// "12.50,abc" gives amount "12.50" and date "abc". With no comma, the whole
					// reply is the amount and the date keeps its default placeholder text.
					int index = strResult.indexOf(",");
					if (index > -1) {
						amount = strResult.substring(0, index);
						// Skipping the comma's length starts the date just after the first comma,
						// so any later commas stay inside the date text.
						rawDate = strResult.substring(index + ",".length());
					} else {
						amount = strResult;
					}

					result = context.getString(R.string.your_balance_is, amount, rawDate);
				}
			}
		}

		return result;
	}

	@Override
	public String getBalanceOnly(String number) {
		String result = null;

		if (StringTools.isNull(number)) {
			result = context.getString(R.string.get_balance_fail);
		} else {
			String strResult = parseHtml(iNative.getBalance2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.get_balance_fail);
			} else {
				strResult = strResult.trim();
				if (strResult.equals("-1")) {
					result = context.getString(R.string.password_error);
				} else if (strResult.equals("0.000000")) {
					result = context.getString(R.string.amount_not_enough);
				} else {
					String amount = "";
					String rawDate = "无";
					int index = strResult.indexOf(",");
					if (index > -1) {
						amount = strResult.substring(0, index);
						rawDate = strResult.substring(index + ",".length());
					} else {
						amount = strResult;
					}

					result = new StringBuilder().append(amount).append("|").append(rawDate).toString();
				}
			}
		}

		return result;
	}

	@Override
	public String register(String username, String password, String agentID, String suID, String icode) {
		String result = null;

		// Only the username is checked; password, agentID and icode are sent as given, and suID is
		// not sent.
		if (StringTools.isNull(username)) {
			result = context.getString(R.string.register_fail);
		} else {
			// The fixed prefix is joined with the username and hashed, giving a per-user digest
			// that is sent alongside the certificate digest.
			String code = "YOUR_PRIVACY_KEY" + username;
			String strResult = parseHtml(iNative.register2(username, password, agentID, icode, MD5.getMD5Str(code), MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.register_fail);
			} else {
				strResult = strResult.trim();
				// The reply "0", or any reply that contains "<script>alert", is taken as a
				// successful registration.
				if (strResult.equals("0") || strResult.indexOf("<script>alert") > -1) {
					result = context.getString(R.string.register_success_balance);
				} else if (strResult.equals("-1")) {
					result = context.getString(R.string.register_fail_agentid_not_found);
				} else if (strResult.equals("-2")) {
					result = context.getString(R.string.register_fail_has_registered);
				} else if (strResult.equals("-3")) {
					result = context.getString(R.string.register_fail_param_error);
				} else if (strResult.equals("-4")) {
					// Codes -4 and -5 return fixed literal text instead of string resources.
					result = "验证码错误！";
				} else if (strResult.equals("-5")) {
					result = "手机格式不对！";
				} else {
					// For any other reply, a positive number such as "5.00" still counts as
					// success. Zero, any other negative value, or non-numeric text gives the
					// not-known message with the raw reply.
					try {
						float _result = Float.parseFloat(strResult);
						if (_result > 0) {
							result = context.getString(R.string.register_success_balance);
						} else {
							result = context.getString(R.string.register_fail_not_known, strResult);
						}
					} catch (Exception e) {
						result = context.getString(R.string.register_fail_not_known, strResult);
					}
				}
			}

		}
		return result;
	}

	@Override
	public String recharge(String number, String cardNo, String cardPassword) {
		String result = null;

		if (StringTools.isNull(number) || StringTools.isNull(cardNo) || StringTools.isNull(cardPassword)) {
			result = context.getString(R.string.recharge_fail);
		} else {
			String strResult = parseHtml(iNative.recharge2(number, cardNo, cardPassword, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.recharge_fail);
			} else {
				strResult = strResult.trim();
				if (strResult.equals("-1")) {
					result = context.getString(R.string.recharge_fail_cardno_error);
				} else if (strResult.equals("-2")) {
					result = context.getString(R.string.recharge_fail_param_error);
				} else {
					result = strResult;
				}
			}
		}

		return result;
	}

	@Override
	public String recharge_cmcc(String number, String cardNo, String cardPassword, String amount, String chargeType) {
		String result = null;

		// All five arguments must be non-empty before any request is sent.
		if (StringTools.isNull(number) || StringTools.isNull(cardNo) || StringTools.isNull(cardPassword) || StringTools.isNull(amount) || StringTools.isNull(chargeType)) {
			result = context.getString(R.string.recharge_fail);
		} else {
			String strResult = parseHtml(iNative.rechargeMobile2(number, cardNo, cardPassword, amount, chargeType, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.recharge_fail);
			} else {
				strResult = strResult.trim();
				// The trimmed reply is both returned and stored as the order number; its content
				// is not checked first.
				result = strResult;

				// remember the order number per carrier for later status queries
				if (chargeType.equals("1")) {
					// Charge types "1", "2" and "3" each have their own key, and any other value
					// shares the generic key. query_order_status reads these same four keys, so
					// the names must match in both places.
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_cmcc", strResult);
				} else if (chargeType.equals("2")) {
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_unicom", strResult);
				} else if (chargeType.equals("3")) {
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_telcom", strResult);
				} else {
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order", strResult);
				}

			}
		}

		return result;
	}

	@Override
	public String query_order_status(String number, String orderNO, String chargeType) {
		String result = null;
		// Only the number is checked here; an empty orderNO is allowed and triggers the lookup
		// below.
		if (StringTools.isNull(number)) {
			result = context.getString(R.string.recharge_fail);
		} else {

			if (StringTools.isNull(orderNO)) {
				// chargeType is dereferenced here and again when the status is "1", so callers
				// must pass a non-null value.
				if (chargeType.equals("1")) {
					orderNO = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_cmcc");
				} else if (chargeType.equals("2")) {
					orderNO = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_unicom");
				} else if (chargeType.equals("3")) {
					orderNO = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_telcom");
				} else {
					orderNO = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order");
				}
			}
			// If neither an order number was passed nor one was stored for this charge type, the
			// method fails without sending a request.
			if (StringTools.isNull(orderNO)) {
				result = context.getString(R.string.recharge_fail);
			} else {
				String strResult = parseHtml(iNative.queryOrderStatus2(number, orderNO, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
				if (strResult == null) {
					// Returns straight away, so no stored order number changes when the reply is
					// missing.
					return context.getString(R.string.recharge_fail);
				}

				strResult = strResult.trim();
				// Statuses "0" through "7" each map to their own recharge_cmcc message; any other
				// reply is shown through the unknown message with the raw text.
				if (strResult.equals("0")) {
					result = context.getString(R.string.recharge_cmcc_0);
				} else if (strResult.equals("1")) {

					// On status "1", the order number used, whether passed in or loaded, is
					// written back under its charge-type key, so an order number passed explicitly
					// becomes the default for the next query.
					if (chargeType.equals("1")) {
						CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_cmcc", orderNO);
					} else if (chargeType.equals("2")) {
						CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_unicom", orderNO);
					} else if (chargeType.equals("3")) {
						CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order_telcom", orderNO);
					} else {
						CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pre_pay_order", orderNO);
					}
					result = context.getString(R.string.recharge_cmcc_1);
				} else if (strResult.equals("2")) {
					result = context.getString(R.string.recharge_cmcc_2);
				} else if (strResult.equals("3")) {
					result = context.getString(R.string.recharge_cmcc_3);
				} else if (strResult.equals("4")) {
					result = context.getString(R.string.recharge_cmcc_4);
				} else if (strResult.equals("5")) {
					result = context.getString(R.string.recharge_cmcc_5);
				} else if (strResult.equals("6")) {
					result = context.getString(R.string.recharge_cmcc_6);
				} else if (strResult.equals("7")) {
					result = context.getString(R.string.recharge_cmcc_7);
				} else {
					result = context.getString(R.string.recharge_cmcc_unknown, strResult);
				}

			}
		}

		return result;
	}

	@Override
	public ArrayList<CallLogEntry> getCallLogs(String number) {
		ArrayList<CallLogEntry> result = new ArrayList<CallLogEntry>();

		// An empty number and a missing reply both return null instead of an empty list, so
		// callers must treat null as failure and an empty list as no entries.
		if (StringTools.isNull(number)) {
			result = null;
		} else {
			String strResult = parseHtml(iNative.getCallLogs2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = null;
			} else {
				String comp = "</br>";
				// Each pass takes the text before the next "</br>", keeps it only if it is a valid
				// entry line, and then cuts the text just past the separator. Text after the last
				// separator is never examined; e.g. "a,b,c,d</br>x</br>tail" keeps one entry,
				// skips "x" and ignores "tail".
				while (strResult.indexOf(comp) > -1) {
					String line = strResult.substring(0, strResult.indexOf(comp));
					if (isCallLogEntry(line)) {
						CallLogEntry entry = parseLine(line);
						result.add(entry);
					}

					strResult = strResult.substring(strResult.indexOf(comp) + comp.length());
				}
			}
		}

		return result;
	}

	@Override
	public ArrayList<CallLogEntry> convertToCallLogEntrys(String strResult) {
		ArrayList<CallLogEntry> result = new ArrayList<CallLogEntry>();
		if (strResult == null) {
			result = null;
		} else {
			String comp = "</br>";
			while (strResult.indexOf(comp) > -1) {
				String line = strResult.substring(0, strResult.indexOf(comp));
				if (isCallLogEntry(line)) {
					CallLogEntry entry = parseLine(line);
					result.add(entry);
				}
				strResult = strResult.substring(strResult.indexOf(comp) + comp.length());
			}
		}
		return result;
	}

	/**
	 * Counts commas by cutting the line just after each one. Exactly three commas, meaning four
	 * fields, is required: "D T,555,60,0.30" passes, while "a,b" (1) and "a,b,c,d,e" (4) fail.
	 */
	private boolean isCallLogEntry(String line) {
		boolean result = false;
		int count = 0;
		String comp = ",";
		while (line.indexOf(comp) > -1) {
			count++;
			line = line.substring(line.indexOf(comp) + comp.length());
		}
		if (count == 3) {
			result = true;
		}

		return result;
	}

	/**
	 * Assumes isCallLogEntry has already confirmed three commas. The fields are read in order:
	 * date and time, callee, duration, cost.
	 */
	private CallLogEntry parseLine(String line) {
		CallLogEntry callLogEntry = new CallLogEntry();
		int start = 0;
		int end = 0;
		String comp = ",";
		end = line.indexOf(comp);
		if (end > -1) {
			String tmp = line.substring(start, end);
			// The first field is split at its first space into date and time; with no space, the
			// whole field is the date and the time is empty. E.g. "D T,555,60,0.30" gives date
			// "D", time "T", callee "555", duration "60" and cost "0.30".
			if (tmp.indexOf(" ") > -1) {
				callLogEntry.call_date = tmp.substring(0, tmp.indexOf(" "));
				callLogEntry.call_time = tmp.substring(tmp.indexOf(" ") + 1);
			} else {
				callLogEntry.call_date = tmp;
				callLogEntry.call_time = "";
			}
			start = end + 1;
		}
		end = line.indexOf(comp, start);
		if (end > -1) {
			callLogEntry.callee = line.substring(start, end);
			start = end + 1;
		}
		end = line.indexOf(comp, start);
		if (end > -1) {
			callLogEntry.duration = line.substring(start, end);
			start = end + 1;
		}
		// The cost takes everything after the third comma, to the end of the line.
		callLogEntry.cost_money = line.substring(start);

		return callLogEntry;
	}

	@Override
	public String getPassword(String number) {
		String result = null;

		if (StringTools.isNull(number)) {
			result = context.getString(R.string.getpassword_fail);
		} else {
			String strResult = parseHtml(iNative.getPassword2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.getpassword_fail);
			} else {
				strResult = strResult.trim();

				try {
					int resultCode = Integer.parseInt(strResult);
					// Any non-negative code counts as success and -3 is a parameter error. Other
					// negative codes and non-numeric replies give the unknown message with the raw
					// reply.
					if (resultCode >= 0) {
						result = context.getString(R.string.getpassword_success);
					} else if (-3 == resultCode) {
						result = context.getString(R.string.getpassword_fail_param_error);
					} else {
						result = context.getString(R.string.getpassword_fail_unknown, strResult);
					}
				} catch (NumberFormatException e) {
					result = context.getString(R.string.getpassword_fail_unknown, strResult);
				}
			}
		}

		return result;
	}

	@Override
	public String getCode(String number) {
		String result = null;

		if (StringTools.isNull(number)) {
			result = context.getString(R.string.getcode_fail);
		} else {
			String strResult = parseHtml(iNative.getCode2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.getcode_fail);
			} else {
				strResult = strResult.trim();

				try {
					int resultCode = Integer.parseInt(strResult);
					// 0 is success and -1 to -4 return fixed literal text; any other code, or
					// non-numeric text, gives the unknown message with the raw reply.
					if (0 == resultCode) {
						result = context.getString(R.string.getcode_success);
					} else if (-1 == resultCode) {
						result = "参数不对";
					} else if (-2 == resultCode) {
						result = "非法手机号码";
					} else if (-3 == resultCode) {
						result = "用户已经存在";
					} else if (-4 == resultCode) {
						result = "太快操作";
					} else {
						result = context.getString(R.string.getcode_fail_unknown, strResult);
					}
				} catch (NumberFormatException e) {
					result = context.getString(R.string.getcode_fail_unknown, strResult);
				}
			}
		}

		return result;
	}

	@Override
	public String changePassword(String number, String old_password, String new_password) {
		String result = null;

		if (StringTools.isNull(number) || StringTools.isNull(old_password) || StringTools.isNull(new_password)) {
			result = context.getString(R.string.changepassword_fail);
		} else {
			String strResult = parseHtml(iNative.changePassword2(number, old_password, new_password, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.changepassword_fail);
			} else {
				strResult = strResult.trim();
				// Logs the trimmed reply under the tag "changepwd" before it is interpreted.
				Log.i("changepwd", "" + strResult);
				try {
					int resultCode = Integer.parseInt(strResult);
					// Any non-negative code is success.
					if (resultCode >= 0) {
						result = context.getString(R.string.changepassword_success);
					} else if (-1 == resultCode) {
						result = context.getString(R.string.changepassword__old_password_error);
					} else if (-2 == resultCode) {
						// Code -2 gets the same unknown message as any unrecognized code; only -1
						// and -3 have their own messages.
						result = context.getString(R.string.changepassword_fail_unknown, strResult);
					} else if (-3 == resultCode) {
						result = context.getString(R.string.changepassword_fail_param_error);
					} else {
						result = context.getString(R.string.changepassword_fail_unknown, strResult);
					}
				} catch (NumberFormatException e) {
					result = context.getString(R.string.changepassword_fail_unknown, strResult);
				}
			}
		}

		return result;
	}

	@Override
	public String changeMainCaller(String username, String password, String newUsername) {
		return null;
	}

	@Override
	public String getCallLogsRawData(String number) {
		String result = null;
		if (StringTools.isNull(number)) {
			result = null;
		} else {
			result = parseHtml(iNative.getCallLogsRawData2(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
		}
		return result;
	}

	@Override
	public String getSpread(String number) {
		// Fixed text; the number argument is not used.
		return "帮你节省50%话费，朋友推荐返话费，注册时请用的推广号395";
	}

	@Override
	public String getAD(String phone_number) {
		String result = null;
		if (StringTools.isNull(phone_number)) {
			result = context.getString(R.string.text_get_ad_fail);
		} else {
			String strResult = parseHtml(iNative.getAD2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.text_get_ad_fail);
			} else {
				// On success, the trimmed reply is returned as is; on failure, the caller gets the
				// localized failure message instead, and the two are not otherwise marked apart.
				result = strResult.trim();
			}
		}

		return result;
	}

	@Override
	public String getLoginAD(String phone_number) {
		String result = null;

		// Unlike getAD, phone_number is not checked for emptiness and is sent as given.
		String strResult = parseHtml(iNative.getLoginAD2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
		if (strResult == null) {
			result = context.getString(R.string.text_get_ad_fail);
		} else {
			result = strResult.trim();
		}

		return result;
	}

	@Override
	public String getHelpURL(String phone_number) {
		// The help, about and discount lookups return iNative's result directly, with no parseHtml
		// and no trimming.
		return iNative.getHelpURL2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	}

	@Override
	public String getAboutURL(String phone_number) {
		return iNative.getAboutURL2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	}

	@Override
	public String getYouhuiURL(String phone_number) {
		return iNative.getYouhuiURL2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	}

	@Override
	public String getRegisterURL(String phone_number) {
		return null;
	}

	@Override
	public String leaveMessage(String name, String email, String qq, String mobile, String content) {
		String result = null;
		// Only mobile is required. An empty name is replaced by the mobile number, empty email and
		// qq are sent as "", and content is not checked.
		if (StringTools.isNull(mobile)) {
			result = context.getString(R.string.advice_message_fail);
		} else {
			if (StringTools.isNull(name)) {
				name = mobile;
			}

			if (StringTools.isNull(email)) {
				email = "";
			}

			if (StringTools.isNull(qq)) {
				qq = "";
			}

			String strResult = parseHtml(iNative.leaveMessage2(name, email, qq, mobile, content, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.advice_message_fail);
			} else {
				// Any non-null reply counts as success; its content is not inspected.
				result = context.getString(R.string.advice_message_success);
			}
		}
		return result;
	}

	@Override
	public String getNews() {
		// Returns a fixed page address; the same holds for the three page getters below.
		return "http://h.site.example/cms/index.php?c=article&id=54";
	}

	@Override
	public String getZifei() {
		return "http://h.site.example/cms/index.php?c=article&id=55";
	}

	@Override
	public String getHelp() {
		return "http://h.site.example/cms/index.php?c=article&id=56";
	}

	@Override
	public String getAbout() {
		return "http://h.site.example/cms/index.php?c=article&id=57";
	}

	@Override
	public String getUpdate() {
		// Returns iNative's result unparsed, unlike most request methods here.
		return iNative.getUpdate2(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
	}

	@Override
	public String getRegisterAD(String phone_number) {
		// Parsed but not trimmed, and returned as is, so a missing reply reaches the caller as
		// null.
		return parseHtml(iNative.getRegisterAD2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
	}

	@Override
	public String getRechargeAD(String phone_number, int type) {
		// The three URL types come from iNative unparsed. Every other type fetches a fixed article
		// page and parses it.
		if (type == RECHARGES_URL || type == RECHARGE_SYSTEM_URL || type == RECHARGE_MOBILE_URL) {
			return iNative.getRechargeAD2(phone_number, type, MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
		} else {
			// Fetched with the "utf-8" charset and then parsed; phone_number plays no part on this
			// path.
			return parseHtml(doGet("http://h.site.example/cms/index.php?c=article&id=58", "utf-8"));
		}
	}

	@Override
	public String getChaxunAD(String phone_number) {
		return parseHtml(iNative.getChaxunAD2(phone_number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
	}

	@Override
	public String getVerifyCode(String number) {
		String result = null;
		if (StringTools.isNull(number)) {
			result = context.getString(R.string.get_xcode_fail);
		} else {
			String strResult = parseHtml(iNative.getVerifyCode(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.get_xcode_fail);
			} else {
				strResult = strResult.trim();
				// Only "-4" and "1" are failures. Any other reply, including unexpected text, is
				// reported as a successful code request.
				if (strResult.equals("-4")) {
					result = context.getString(R.string.get_xcode_fail_4);
				} else if (strResult.equals("1")) {
					result = context.getString(R.string.get_xcode_fail_1);
				} else {
					result = context.getString(R.string.get_xcode_success);
				}
			}
		}

		return result;
	}

	@Override
	public String queryVerify(String number) {
		String result = null;
		if (StringTools.isNull(number)) {
			result = context.getString(R.string.query_verify_fail);
		} else {
			String strResult = parseHtml(iNative.queryVerify(number, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.query_verify_fail);
			} else {
				strResult = strResult.trim();
				// "1" means verified and "0" means not verified; any other reply gets the unknown
				// message with the raw text.
				if (strResult.equals("1")) {
					result = context.getString(R.string.query_verify_success);
				} else if (strResult.equals("0")) {
					result = context.getString(R.string.query_verify_fail);
				} else {
					result = context.getString(R.string.query_verify_fail_unknown, strResult);
				}
			}
		}

		return result;
	}

	@Override
	public String verify(String number, String code) {
		String result = null;
		if (StringTools.isNull(number)) {
			result = context.getString(R.string.verify_fail);
		} else {
			// code is sent as given, since only the number is checked.
			String strResult = parseHtml(iNative.verify(number, code, MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if (strResult == null) {
				result = context.getString(R.string.verify_fail);
			} else {
				strResult = strResult.trim();
				// Here "0" is the failure code and "1" is success, the reverse of login's meaning
				// for 0.
				if (strResult.equals("0")) {
					result = context.getString(R.string.verify_fail0);
				} else if (strResult.equals("1")) {
					result = context.getString(R.string.verify_success);
				} else {
					result = context.getString(R.string.verify_fail_unknown, strResult);
				}
			}
		}
		return result;
	}

}
