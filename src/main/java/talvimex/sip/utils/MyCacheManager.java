/*
 * Empties the app's cache directory by deleting every entry inside it, while keeping the directory
 * itself.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.File;

public class MyCacheManager {

	/**
	 * 清除缓存：删除缓存目录下的所有文件
	 * @param context
	 */
	public static void clearCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		// Children go first, since a non-empty directory cannot be removed; a plain file's
		// listFiles is null.
		file.delete();
	}

}
