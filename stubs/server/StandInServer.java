/*
 * Stand-in for the service's server (sign-in, billing and call placing are not rebuilt here): a plain
 * in-memory service on the JDK's HttpServer, bound to 127.0.0.1 on a free port. The native stand-in
 * (stubs/jcsdk) posts each request of MyCallBack to <url>/<method name> as form fields; every reply
 * is decided from the state below and the request, in the form MyCallBack parses. It also stands in
 * for the IM app's download host on 127.0.0.1:8282 (stubs/host/hosts points that host's name here).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer {

	/** What one callback call costs: the stand-in places no real call, so each lasts a minute. */
	private static final double CALL_COST = 0.10;
	private static final int CALL_SECONDS = 60;
	/** Below this balance after a call, makeCall2 still calls but warns (-4). */
	private static final double LOW_BALANCE = 1.00;
	/** The balance a newly registered account gets. */
	private static final double REGISTER_GIFT = 5.00;

	/** The pages whose addresses getHelpURL2, getAboutURL2 and getYouhuiURL2 answer. */
	private static final Map<String, String> PAGES = Map.of("/help.html", "使用帮助：拨号后请注意接听回拨来电",
			"/about.html", "关于：回拨电话服务", "/youhui.html", "优惠活动：充100元送20元话费");

	private static class Account {
		String password;
		double balance;
		String validUntil = LocalDate.now().plusYears(1).toString();
		final StringBuilder calls = new StringBuilder();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, String> cardPasswords = new HashMap<String, String>();
	private final Map<String, Double> cardValues = new HashMap<String, Double>();
	private final Set<String> usedCards = new HashSet<String>();
	private final Map<String, String> orderOwners = new HashMap<String, String>();
	private final Map<String, Integer> orderStatus = new HashMap<String, Integer>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final List<String> requests = new ArrayList<String>();
	private final Random random = new Random();
	private String publishedVersion = "1.0.0";
	private int orders;
	private HttpServer http;
	private HttpServer imDownloads;

	/** Starts a stand-in seeded with the demo account 13800000000/123456 and two prepaid cards. */
	public static StandInServer start() {
		StandInServer s = new StandInServer();
		s.addAccount("13800000000", "123456", 50.00);
		s.addCard("100001", "111111", 50.00);
		s.addCard("100002", "222222", 100.00);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.imDownloads = HttpServer.create(new InetSocketAddress("127.0.0.1", 8282), 0);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot bind", e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		s.imDownloads.createContext("/", s::handle);
		s.imDownloads.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void addAccount(String number, String password, double balance) {
		Account a = new Account();
		a.password = password;
		a.balance = balance;
		accounts.put(number, a);
	}

	/** The balance of an account, or null when there is none. */
	public synchronized Double balance(String number) {
		Account a = accounts.get(number);
		return a == null ? null : a.balance;
	}

	/** The last code texted to a number (registration or verification), or null. */
	public synchronized String codeFor(String number) {
		return codes.get(number);
	}

	public synchronized void addCard(String cardNo, String password, double value) {
		cardPasswords.put(cardNo, password);
		cardValues.put(cardNo, value);
	}

	public synchronized void setOrderStatus(String orderNo, int status) {
		orderStatus.put(orderNo, status);
	}

	public synchronized void setPublishedVersion(String version) {
		publishedVersion = version;
	}

	/** The messages left so far, each as the fields posted. */
	public synchronized List<Map<String, String>> messages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	/** The methods requested so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/html; charset=UTF-8";
		int status = 200;
		if (path.contains("/download/") && path.endsWith(".apk")) {
			body = new byte[4096];
			byte[] name = ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < body.length; i++)
				body[i] = name[i % name.length];
			type = "application/vnd.android.package-archive";
		} else if (path.endsWith(".html")) {
			String page = PAGES.getOrDefault(path, "");
			body = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		} else {
			String reply = reply(path.substring(1), form(ex));
			if (reply == null) {
				status = 404;
				reply = "";
			}
			body = reply.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return f;
	}

	/** Texts a new six-digit code to a number (kept for codeFor). */
	private void sendCode(String number) {
		codes.put(number, String.format("%06d", random.nextInt(1000000)));
	}

	/** Whether code is the one last texted to the number; a matching code is used up. */
	private boolean takeCode(String number, String code) {
		if (code == null || !code.equals(codes.get(number)))
			return false;
		codes.remove(number);
		return true;
	}

	/** The reply to one request, or null for an unknown method. */
	synchronized String reply(String method, Map<String, String> f) {
		requests.add(method);
		String number = f.getOrDefault("number", "");
		Account a = accounts.get(number);
		switch (method) {
		case "login2":
			if (number.isEmpty() || f.getOrDefault("password", "").isEmpty())
				return "-3";
			if (a == null)
				return "-2";
			return a.password.equals(f.get("password")) ? "0" : "-1";
		case "getBalance2":
			if (a == null)
				return "-1";
			if (a.balance == 0)
				return "0.000000";
			return String.format(Locale.US, "%.2f,%s", a.balance, a.validUntil);
		case "makeCall2": {
			Account caller = accounts.get(f.getOrDefault("caller", ""));
			String callee = f.getOrDefault("callee", "");
			if (callee.isEmpty())
				return "-3";
			if (caller == null)
				return "-2";
			if (caller.balance < CALL_COST)
				return "-1";
			caller.balance = Math.round((caller.balance - CALL_COST) * 100) / 100.0;
			caller.calls.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(',')
					.append(callee).append(',').append(CALL_SECONDS).append(',')
					.append(String.format(Locale.US, "%.2f", CALL_COST)).append("</br>");
			return caller.balance < LOW_BALANCE ? "-4" : "0";
		}
		case "getCallLogs2":
		case "getCallLogsRawData2":
			return a == null ? "" : a.calls.toString();
		case "getCode2":
			if (!number.matches("1\\d{10}"))
				return "-2";
			if (a != null)
				return "-3";
			sendCode(number);
			return "0";
		case "register2":
			if (number.isEmpty() || f.getOrDefault("password", "").isEmpty())
				return "-3";
			if (!number.matches("1\\d{10}"))
				return "-5";
			if (a != null)
				return "-2";
			if (!takeCode(number, f.get("code")))
				return "-4";
			addAccount(number, f.get("password"), REGISTER_GIFT);
			return "0";
		case "getPassword2":
			return a == null ? "-2" : "0";
		case "changePassword2":
			if (f.getOrDefault("new_password", "").isEmpty())
				return "-3";
			if (a == null)
				return "-2";
			if (!a.password.equals(f.get("old_password")))
				return "-1";
			a.password = f.get("new_password");
			return "0";
		case "recharge2": {
			String cardNo = f.getOrDefault("card_no", "");
			if (a == null)
				return "-2";
			if (!f.getOrDefault("card_password", "").equals(cardPasswords.get(cardNo)))
				return "-1";
			if (usedCards.contains(cardNo))
				return "充值失败，该卡已被使用";
			usedCards.add(cardNo);
			double value = cardValues.get(cardNo);
			a.balance = Math.round((a.balance + value) * 100) / 100.0;
			return String.format(Locale.US, "充值成功，到账%.2f元，余额%.2f元", value, a.balance);
		}
		case "rechargeMobile2": {
			if (a == null)
				return "";
			String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (100001 + orders++);
			orderOwners.put(orderNo, number);
			orderStatus.put(orderNo, 0);
			return orderNo;
		}
		case "queryOrderStatus2": {
			String orderNo = f.getOrDefault("order_no", "");
			return number.equals(orderOwners.get(orderNo)) ? String.valueOf(orderStatus.get(orderNo)) : "6";
		}
		case "getVerifyCode":
			if (verified.contains(number))
				return "1";
			sendCode(number);
			return "0";
		case "verify":
			if (!takeCode(number, f.get("code")))
				return "0";
			verified.add(number);
			return "1";
		case "queryVerify":
			return verified.contains(number) ? "1" : "0";
		case "leaveMessage2":
			messages.add(f);
			return "0";
		case "getAD2":
			return "推荐好友注册，双方各得5元话费";
		case "getLoginAD2":
			return "回拨电话，通话更省钱";
		case "getRegisterAD2":
			return "新用户注册即送" + String.format(Locale.US, "%.0f", REGISTER_GIFT) + "元话费";
		case "getChaxunAD2":
			return "余额不多时请及时充值";
		case "getRechargeAD2":
			return "充值100元送20元话费";
		case "getHelpURL2":
			return url() + "/help.html";
		case "getAboutURL2":
			return url() + "/about.html";
		case "getYouhuiURL2":
			return url() + "/youhui.html";
		case "getUpdate2":
			return "<info><version>" + publishedVersion + "</version><name>kuliao.apk</name><url>" + url()
					+ "/download/kuliao.apk</url><description>修复已知问题，提升通话质量</description></info>";
		default:
			return null;
		}
	}
}
