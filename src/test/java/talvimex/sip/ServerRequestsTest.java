/*
 * Calls the AbstractCallBack singleton directly against the server from host.AppHost.prepare(),
 * and compares each return value with the app's string resources. It covers login, balance, calls
 * and call logs, card recharge, and order status. It also covers INativeInterface.doPost's
 * "[name,value];" parameter format and parseHtml.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import talvimex.kuliao.R;
import talvimex.sip.models.CallLogEntry;
import talvimex.sip.ui.CallBackPreferencesWrapper;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.INativeInterface;
import talvimex.sip.utils.MyCallBack;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
	private StandInServer server;
	private AbstractCallBack cb;
	private Context c;

	@Before
	public void setUp() {
		server = host.AppHost.prepare();
		cb = AbstractCallBack.getInstance();
		c = RuntimeEnvironment.getApplication();
	}

	/**
	 * Formats a resource with arguments, so expected texts match the app's own wording.
	 */
	private String s(int id, Object... args) {
		return c.getString(id, args);
	}

	@Test
	public void loginOutcomes() {
		server.addAccount("13911110001", "pw1", 3);
		assertEquals(s(R.string.back_login_success), cb.login("13911110001", "pw1"));
		assertEquals(s(R.string.back_login_password_error), cb.login("13911110001", "pw2"));
		assertEquals(s(R.string.back_login_user_not_exist), cb.login("13911110009", "pw1"));
		// An empty number or password is rejected without contacting the server, so the request
		// count stays the same.
		int sent = server.requests().size();
		assertEquals(s(R.string.back_login_fail), cb.login("", "pw1"));
		assertEquals(s(R.string.back_login_fail), cb.login("13911110001", ""));
		assertEquals(sent, server.requests().size());
	}

	@Test
	public void balanceParsing() {
		server.addAccount("13911110002", "pw", 12.5);
		// The balance text carries two decimals (12.5 shows as "12.50") and an expiry date one
		// year from today. getBalanceOnly returns the same two values as "12.50|date".
		String until = java.time.LocalDate.now().plusYears(1).toString();
		assertEquals(s(R.string.your_balance_is, "12.50", until), cb.getBalance("13911110002"));
		assertEquals("12.50|" + until, cb.getBalanceOnly("13911110002"));
		server.addAccount("13911110003", "pw", 0);
		// A zero balance, an unknown account and an empty number each produce a different message.
		assertEquals(s(R.string.amount_not_enough), cb.getBalance("13911110003"));
		assertEquals(s(R.string.amount_not_enough), cb.getBalanceOnly("13911110003"));
		assertEquals(s(R.string.password_error), cb.getBalance("13911110099"));
		assertEquals(s(R.string.get_balance_fail), cb.getBalance(""));
	}

	@Test
	public void callThenRecordsParsed() {
		server.addAccount("13911110004", "pw", 1.15);
		// The formatted caller number is normalised. A 60-second call costs 0.10, taking the
		// balance from 1.15 to 1.05, and the callee is logged as 02012345678.
		assertEquals(s(R.string.call_success), cb.call("+86 139-1111-0004", "020-1234 5678"));
		assertEquals(1.05, server.balance("13911110004"), 0.001);
		ArrayList<CallLogEntry> logs = cb.getCallLogs("13911110004");
		assertEquals(1, logs.size());
		CallLogEntry e = logs.get(0);
		assertEquals("02012345678", e.callee);
		assertEquals("60", e.duration);
		assertEquals("0.10", e.cost_money);
		assertTrue(e.call_date.matches("\\d{4}-\\d\\d-\\d\\d") && e.call_time.matches("\\d\\d:\\d\\d:\\d\\d"));
		// low balance still calls (with a warning), then none is left, unknown caller, nothing to call
		assertEquals(s(R.string.call_fail4), cb.call("13911110004", "10086"));
		// The raw log data converts to two entries, one for each call placed so far.
		assertEquals(2, cb.convertToCallLogEntrys(cb.getCallLogsRawData("13911110004")).size());
		server.addAccount("13911110005", "pw", 0.05);
		assertEquals(s(R.string.call_fail1), cb.call("13911110005", "10086"));
		assertEquals(s(R.string.call_fail2), cb.call("13911110095", "10086"));
		assertEquals(s(R.string.call_fail), cb.call("13911110004", "--"));
		// An account without calls gives an empty list; an empty number and null raw data give
		// null.
		assertEquals(0, cb.getCallLogs("13911110005").size());
		assertNull(cb.getCallLogs(""));
		assertNull(cb.convertToCallLogEntrys(null));
	}

	@Test
	public void cardRecharge() {
		server.addAccount("13911110006", "pw", 1);
		server.addCard("900006", "secret", 30);
		// Card 900006 adds 30 to a balance of 1, giving 31. Reusing the card, giving an unknown
		// card, or giving an unknown account then fails, and the balance stays at 31.
		String ok = cb.recharge("13911110006", "900006", "secret");
		assertTrue(ok, ok.startsWith("充值成功"));
		assertEquals(31.0, server.balance("13911110006"), 0.001);
		assertEquals("充值失败，该卡已被使用", cb.recharge("13911110006", "900006", "secret"));
		assertEquals(s(R.string.recharge_fail_cardno_error), cb.recharge("13911110006", "900007", "secret"));
		assertEquals(s(R.string.recharge_fail_param_error), cb.recharge("13911110096", "900006", "secret"));
		assertEquals(31.0, server.balance("13911110006"), 0.001);
	}

	@Test
	public void orderThenStatus() {
		server.addAccount("13911110007", "pw", 1);
		// recharge_cmcc returns the new order ID and, for type "1", stores it under
		// pre_pay_order_cmcc.
		String order = cb.recharge_cmcc("13911110007", "c1", "p1", "50", "1");
		assertEquals(order, CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_cmcc"));
		// With an empty order and type "1", the reply is the status-0 text. Querying the order
		// from a different account gives status 6's text, and type "0" with an empty order gives
		// the general failure text.
		assertEquals(s(R.string.recharge_cmcc_0), cb.query_order_status("13911110007", "", "1"));
		server.setOrderStatus(order, 3);
		assertEquals(s(R.string.recharge_cmcc_3), cb.query_order_status("13911110007", order, "2"));
		assertEquals(s(R.string.recharge_cmcc_6), cb.query_order_status("13911110008", order, "2"));
		assertEquals(s(R.string.recharge_fail), cb.query_order_status("13911110007", "", "0"));
	}

	@Test
	public void doPostRulesAndParseHtml() {
		// The value is everything after the first comma up to the closing bracket, so the password
		// "a,b" survives. When a name repeats, the later pair wins. Text after the closing bracket
		// is ignored. A missing bracket, a misplaced comma or an empty string returns "-3", an
		// unknown path returns null, and null parameters throw NullPointerException.
		String url = server.url() + "/login2";
		assertEquals(server.url(), ((MyCallBack) cb).MAIN_URL);
		server.addAccount("13911110010", "a,b", 1);
		assertEquals("0", INativeInterface.doPost(url, "[number,13911110010];[password,a,b]"));
		assertEquals("0", INativeInterface.doPost(url, "[number,x];[password,q];[number,13911110010];[password,a,b]"));
		assertEquals("0", INativeInterface.doPost(url, "[number,13911110010];[password,a,b]c]"));
		assertEquals("-1", INativeInterface.doPost(url, "[number,13911110010];[password,a]"));
		assertEquals("-3", INativeInterface.doPost(url, "number,13911110010];[password,a,b]"));
		assertEquals("-3", INativeInterface.doPost(url, "[number]13911110010,;[password,a,b]"));
		assertEquals("-3", INativeInterface.doPost(url, ""));
		assertNull(INativeInterface.doPost(server.url() + "/nothing", "[a,1]"));
		try {
			INativeInterface.doPost(url, null);
			fail();
		} catch (NullPointerException expected) {
		}
		// parseHtml trims and returns the body text only from a full html document. A lone body
		// tag keeps its opening tag, plain text is just trimmed, and null stays null.
		assertEquals("x", cb.parseHtml(" <html><body>x</body></html> "));
		assertEquals("<body>x", cb.parseHtml("<body>x</body>"));
		assertEquals("7", cb.parseHtml("  7\n"));
		assertNull(cb.parseHtml(null));
		assertEquals("", cb.parseHtml(""));
	}
}
