/*
 * Tests phone-number normalisation, both through the outgoing-call broadcast and through
 * StringTools directly, together with MD5 hex output and the highlight span used for search
 * matches. Each test starts from host.AppHost.prepare().
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.sip.utils.MD5;
import talvimex.sip.utils.StringTools;

@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {
	@Before public void setUp() { host.AppHost.prepare(); }

	/**
	 * The ordered broadcast starts with "+86 138-0013-8000" as its result data. After the app's
	 * receivers run, the final receiver must see only digits without the prefix: 13800138000.
	 */
	@Test public void dialledNumberPassesInterceptionConverted() {
		Application app = RuntimeEnvironment.getApplication();
		final String[] out = { "unset" };
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { out[0] = getResultData(); }
		}, null, 0, "+86 138-0013-8000", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", out[0]);
	}

	@Test public void callNumberRules() {
		assertEquals("13800138000", StringTools.convertToCallPhoneNumber("+8613800138000"));
		assertEquals("01012345678", StringTools.convertToCallPhoneNumber("010-1234 5678"));
		// A bare "+86" keeps its digits as 86, while symbols alone such as "*#" leave an empty
		// string; null stays null.
		assertEquals("86", StringTools.convertToCallPhoneNumber("+86"));
		assertEquals("", StringTools.convertToCallPhoneNumber("*#"));
		assertNull(StringTools.convertToCallPhoneNumber(null));
		assertTrue(StringTools.isUnKnownPhoneNumber(""));
		// An empty string and "-2" count as unknown numbers, and an ordinary number such as 10086
		// does not.
		assertTrue(StringTools.isUnKnownPhoneNumber("-2"));
		assertFalse(StringTools.isUnKnownPhoneNumber("10086"));
		assertEquals("913800138000", StringTools.Add9ToPhoneNumber("13800138000"));
		assertEquals("13800138000", StringTools.Remove0ToPhoneNumber("013800138000"));
		assertEquals("13800138000", StringTools.Remove0ToPhoneNumber("13800138000"));
		// isNull does not trim, so a single space counts as non-null.
		assertTrue(StringTools.isNull(null) && StringTools.isNull("") && !StringTools.isNull(" "));
	}

	@Test public void md5AndSearchMark() {
		// Output is lowercase hex; "abc" gives the widely published MD5 value, and the second case
		// covers non-ASCII input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5Str("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.getMD5Str("中文"));
		// Matching ignores case: "san" marks "San" in "Zhang San" with one ForegroundColorSpan
		// from 6 to 9. A name with no match gets no spans of any kind.
		Spanned s = (Spanned) StringTools.getSpanNameString("Zhang San", "san");
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(6, s.getSpanStart(spans[0]));
		assertEquals(9, s.getSpanEnd(spans[0]));
		s = (Spanned) StringTools.getSpanNameString("张三", "李");
		assertEquals(0, s.getSpans(0, s.length(), Object.class).length);
	}
}
