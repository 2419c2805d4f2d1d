package talvimex.sip.utils;

public class MD5 {
	public static String getMD5Str(String s) { return s; }
}
