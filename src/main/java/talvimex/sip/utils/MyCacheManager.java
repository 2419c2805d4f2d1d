package talvimex.sip.utils;

import android.content.Context;

/**
 * Only static members; callers need no instance.
 */
public class MyCacheManager {

	public static void clearCache(Context context) {
	}

}
