package talvimex.sip.utils;

public class StringTools {
	public static boolean isNull(String s) { return s == null || s.length() == 0; }
	public static String convertToCallPhoneNumber(String s) { return s; }
	public static String Add9ToPhoneNumber(String s) { return s; }
	public static String Remove0ToPhoneNumber(String s) { return s; }
	public static boolean isUnKnownPhoneNumber(String s) { return false; }
	public static CharSequence getSpanNameString(String text, String key) { return text; }
}
