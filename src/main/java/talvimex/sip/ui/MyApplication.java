/*
 * Application subclass that acts as a process-wide context holder and a set of device and package
 * queries. The constructor stores the instance in a static field so static callers such as
 * getContext can reach it; these return null until the platform has created the application.
 * Instance helpers read package metadata (signing certificate, version name and code) through
 * PackageManager, the SIM line number and outgoing connectivity. Static helpers gate behaviour on
 * the API level through isCompatible, and use reflection where a field may be absent on older
 * releases.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import talvimex.kuliao.R;

public class MyApplication extends Application {
	
	private static final String THIS_FILE = "MyApplication";
	/**
	 * Set once by the constructor and never cleared.
	 */
	private static MyApplication sInstance;	
	 
	public MyApplication() {
		sInstance = this;
	}
	
	public static MyApplication getInstance() {
		return sInstance;
	}
	
	public static Context getContext() {
		return getInstance();
	}
	
	/**
	 * Parses only the first signing certificate of this package as X.509 and returns its subject,
	 * issuer, serial number and signature algorithm joined in one string.
	 */
	public String getCertInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		String packageName = getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
		    cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
		    c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		String s= "###\ufffd:\n" + c.getSubjectDN() +
		",\n###\u01e9\ufffd\ufffd:\n" + c.getIssuerDN() +"\n###\u05a4\ufffd\ufffd\ufffd\ufffd\u0427:" + c.getNotBefore().toLocaleString() + c.getNotAfter().toLocaleString() + c.getSerialNumber() +
		"\n###\u01e9\ufffd\ufffd\ufffd\u3de8:\n" + c.getSigAlgName();
		
		// No separator precedes SerialNumber or SigAlgName, so the issuer text runs straight into
		// them, as in "IssuerDN:CN=xSerialNumber:12SigAlgName:SHA1withRSA".
		String s1= "SubjectDN:" +
		 c.getSubjectDN() +
		",IssuerDN:"  + c.getIssuerDN() +"SerialNumber:" + c.getSerialNumber() +
		"SigAlgName:" + c.getSigAlgName();
		return s1;
	}
	 
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Stays null if the package lookup fails.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	public int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Falls back to 0 when the package lookup fails.
		int versionCode = 0;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public String getVersionInfo() {
		// With versionName 1.2 and versionCode 3 this yields the app name followed by " V1.2 By
		// Example  Version Code:3".
		String versionInfo = getString(R.string.app_name) + " V" +  getVersionName() + " By Example  ";
		versionInfo = versionInfo + "Version Code:" + getVersionCode();
		return versionInfo;
	}
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The platform may return null here, for example when the SIM does not store a number.
		String phoneNumber = tm.getLine1Number();
		String compen = "+86";
		if (phoneNumber == null ) {
			return phoneNumber;
		}else if (phoneNumber.length() > 3) {
			if (phoneNumber.startsWith(compen)) {
				phoneNumber = phoneNumber.substring(compen.length());
			}
		}
		return phoneNumber;
	}

	public boolean isNetworkValid() {
		// Check that there is a valid network connection
		boolean ok = CallBackPreferencesWrapper.getInstance().isValidConnectionForOutgoing();
		// A warning dialog is shown before returning false, so callers only need to stop their
		// action.
		if (!ok) {
			new TalvimexDialog(MyApplication.this, null, getString(R.string.title_warning) , getString(R.string.text_network_invalid),true ,false, false).show();
		}
		return ok;
	}
	
	// Some static methods for compatibility issues
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
	
	public static String getCpuAbi() {
		// If android announces to be 1.6 but has no cpu_abi field
		if (isCompatible(Build.VERSION_CODES.DONUT)) {
			try {
				// Reflection avoids linking against a field that older platforms lack; any failure
				// falls through to the "armeabi" default.
				Field cpu_abi_f = Build.class.getField("CPU_ABI");
				return cpu_abi_f.get(null).toString();
			}catch(Exception e) {
				Log.w(THIS_FILE, "Announce to be android 1.6 but no CPU ABI field", e);
			}
		}
		return "armeabi";
	}
	
	public static boolean useFlipAnimation() {
		// Flip animation is turned off only when brand is archos and device is g7a, both compared
		// case-insensitively.
		return !(Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a"));
	}
	
	public static Intent getContactPhoneIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// From Eclair onward the contacts provider URI is used; earlier releases get the legacy
		// People URI.
		if(MyApplication.isCompatible(Build.VERSION_CODES.ECLAIR)) {
			intent.setData(Uri.parse("content://com.android.contacts/contacts"));
		}else {
			intent.setData(Contacts.People.CONTENT_URI);
		}
		return intent;
	}
	
	public static boolean isTabletScreen(Context ctxt) {
		if (!isCompatible(Build.VERSION_CODES.DONUT)) {
			return false;
		}
		
		Configuration cfg = ctxt.getResources().getConfiguration();
		try {
			// screenLayout is read by reflection; masking with SCREENLAYOUT_SIZE_MASK keeps only
			// the size class, and large or xlarge counts as a tablet. Any reflection error yields
			// false.
			Field f = Configuration.class.getDeclaredField("screenLayout");
			int screenLayout = (Integer) f.get(cfg);
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
			if(screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				return true;
			}
		}catch (Exception e) {
		}
		return false;
	}
	
	public static int getHomeMenuId() {
		return android.R.id.home;
	}
	
}
