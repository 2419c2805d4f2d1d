/*
 * Static helpers for cleaning phone number strings and for highlighting a search match.
 */
package talvimex.sip.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringTools {

	/**
	 * 字符串为null或空
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 转换成呼叫用的号码：去掉开头的+86，只留数字
	 */
	public static String convertToCallPhoneNumber(String s) {
		if (s == null) {
			return s;
		}
		String compen = "+86";
		// Needs more than three characters, so "+86" alone keeps its prefix and then loses only
		// the '+' to become "86". By contrast, "+86 138-0000" becomes "1380000".
		if (s.length() > 3 && s.startsWith(compen)) {
			s = s.substring(compen.length());
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 号码前加9
	 */
	public static String Add9ToPhoneNumber(String s) {
		if (isNull(s)) {
			return s;
		}
		// Null and "" come back unchanged instead of becoming "9".
		return "9" + s;
	}

	/**
	 * 去掉号码开头的0
	 */
	public static String Remove0ToPhoneNumber(String s) {
		// Only one leading zero is removed, so "0086" becomes "086".
		if (s != null && s.startsWith("0")) {
			return s.substring(1);
		}
		return s;
	}

	/**
	 * 未知号码（通话记录里的私人号码为空或以-开头）
	 */
	public static boolean isUnKnownPhoneNumber(String s) {
		return isNull(s) || s.startsWith("-");
	}

	/**
	 * 把text中与key匹配的部分标上颜色，用于搜索结果
	 */
	public static CharSequence getSpanNameString(String text, String key) {
		// Null or empty text is returned as it is, not wrapped in a span.
		if (isNull(text)) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		if (!isNull(key)) {
			// The match is case-insensitive and only the first one is coloured; for text "Alice"
			// and key "li", characters 1 to 3 are coloured. A key longer than the text never
			// enters the loop.
			for (int i = 0; i + key.length() <= text.length(); i++) {
				if (text.regionMatches(true, i, key, 0, key.length())) {
					span.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x66, 0x00)), i, i + key.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return span;
	}
}
