package host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/**
 * Host stand-in: what the device and the installer would give the app, for the start and the
 * tests. It starts the stand-in server once a JVM and points the native stand-in at it (system
 * property jcsdk.server), gives the app's package the signing certificate in cert.pem beside this
 * file (Android takes it from the apk), mounts the SD card, registers the contacts and call-log
 * providers, and clears the app's statics between two app runs.
 */
public final class AppHost {

	private static StandInServer server;

	private AppHost() {
	}

	/** The stand-in server, started on a free port of this machine on the first call. */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = StandInServer.start();
			System.setProperty("jcsdk.server", server.url());
		}
		return server;
	}

	/**
	 * Readies a new app: server up, package signed, SD card mounted, statics of an earlier app
	 * cleared, empty contacts and call-log providers (HostProvider) registered.
	 */
	public static StandInServer prepare() {
		StandInServer s = server();
		// On a device a new process starts with every static unset; here only these three fields
		// are reset, and a name that no longer exists throws.
		clear("talvimex.sip.utils.AbstractCallBack", "instance");
		clear("talvimex.sip.ui.CallBackPreferencesWrapper", "instance");
		clear("talvimex.sip.ui.TabHomeActivity", "instance");
		sign(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostProvider.register();
		return s;
	}

	private static void sign(Context context) {
		try {
			String pem = new String(Files.readAllBytes(Paths.get("stubs/host/cert.pem")), "US-ASCII");
			byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
			PackageInfo info = Shadows.shadowOf(context.getPackageManager())
					.getInternalMutablePackageInfo(context.getPackageName());
			info.signatures = new Signature[] { new Signature(der) };
		} catch (Exception e) {
			throw new IllegalStateException("cannot sign the app's package", e);
		}
	}

	private static void clear(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}
}
