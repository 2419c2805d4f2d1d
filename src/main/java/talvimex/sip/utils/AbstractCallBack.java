/*
 * Builds the base for the app's server requests. getInstance hands out one shared object, created
 * as MyCallBack on first use, and subclasses supply the abstract operations. Two blocking HTTP
 * helpers serve them: doGet reads a URL's body into one string, decoded as gb2312 or as a charset
 * the caller names, and doPost sends a map as a UTF-8 form and keeps the body only on status 200.
 * Both catch their I/O errors, print the stack trace and return null instead of throwing, so
 * callers must check results for null. parseHtml cuts a response down to the text between its body
 * tags.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import talvimex.sip.models.CallLogEntry;
import talvimex.sip.ui.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses inherit the shared Context and the HTTP helpers; every operation declared abstract
 * here is implemented by the concrete subclass, not in this class.
 */
public abstract class AbstractCallBack {
	
	/**
	 * Filled by getInstance on its first call and returned unchanged after that, so every caller
	 * works with the same object.
	 */
	protected static AbstractCallBack instance =null;
	
	/**
	 * Read from MyApplication.getContext() when the instance is constructed, so the application
	 * context must already be set by then.
	 */
	protected Context context = MyApplication.getContext();
	
	protected INativeInterface iNative = new INativeInterface();
	
	protected AbstractCallBack() {
	}
	
	abstract public String getLoginAD(String username);

	abstract public String getAD(String username);
	
	abstract public String getRegisterAD(String username);

	abstract public String getRechargeAD(String username, int type);	

	abstract public String getChaxunAD(String username);	
	
	abstract public String login(String username, String password);
	
	abstract public ArrayList<CallLogEntry> getCallLogs(String username);
	
	abstract public String getBalanceOnly(String username);
	
	abstract public String getBalance(String username);
	
	abstract public String getNews();
	
	abstract public String getYouhuiURL(String username);
	
	abstract public String getSpread(String username);
	
	abstract public String getAbout();
	
	abstract public String getAboutURL(String username);
	
	abstract public String getHelp();
	
	abstract public String getHelpURL(String username);

	abstract public String getZifei();
	
	abstract public String getRegisterURL(String username);
	
	public static final String USERNAME = "username";
	
	public static final String PASSWORD = "password";
	
	abstract public String getUpdate();
	
	abstract public String leaveMessage(String name, String email, String qq, String mobile, String content);
	
	abstract public String register(String username, String password, String agentID, String suID, String icode);

	abstract public String recharge(String number, String cardNo, String cardPassword);

	abstract public String getCode(String user);
	
	abstract public String getVerifyCode(String user);

	abstract public String verify(String user, String code);
	
	abstract public String queryVerify(String user);	

	abstract public String getCallLogsRawData(String username);	
	
	abstract public ArrayList<CallLogEntry> convertToCallLogEntrys(String rawData);
	
	abstract public String recharge_cmcc(String number, String cardNo, String cardPassword, String amount, String chargeType);
	
	abstract public String query_order_status(String number, String orderNO, String chargeType);

	abstract public String getPassword(String username);

	abstract public String changePassword(String username, String oldPasswd, String newPasswd);

	abstract public String changeMainCaller(String username, String password, String mainCaller);

	abstract public String call(String caller, String callee);
	
	/**
	 * Six distinct codes, 0 to 5; each *_URL code equals its counterpart without the suffix plus
	 * 3, for example RECHARGE_MOBILE 2 and RECHARGE_MOBILE_URL 5.
	 */
	public final static int RECHARGES 				= 0;
	public final static int RECHARGE_SYSTEM = 1;
	public final static int RECHARGE_MOBILE = 2;
	public final static int RECHARGES_URL 	= 3;
	public final static int RECHARGE_SYSTEM_URL = 4;
	public final static int RECHARGE_MOBILE_URL = 5;
	
	/**
	 * The first call builds a MyCallBack, which must be an AbstractCallBack subtype to fit the
	 * field; later calls skip construction and return the stored object.
	 */
	public static AbstractCallBack getInstance(){
		if(instance == null){
			instance = new MyCallBack(); 
		}
		return instance;
	}
	
	/**
	 * The HTTP status is not checked, so an error page's body is returned like any other body.
	 */
	protected String doGet(String url){
		String strResult = null;
		BufferedReader reader = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			// The charset is fixed to gb2312 here; the two-argument overload takes it from the
			// caller.
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent(), "gb2312"));
			String line = null;
			// strResult becomes empty only once the reader exists, so null means the request
			// failed before the body was opened, while an error during reading returns the lines
			// read so far.
			strResult = "";
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
				strResult += line;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();  
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strResult;
	}
	
	/**
	 * Same steps as doGet(url); an unknown charset name throws inside the try and the method
	 * returns null.
	 */
	protected String doGet(String url,String encoding) {
		String strResult = null;
		BufferedReader reader = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent(), encoding));
			String line = null;
			strResult = "";
			while ((line = reader.readLine()) != null) {
				strResult += line;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strResult;
	}

	/**
	 * var must not be null, since its keySet is read before the try block.
	 */
	protected String doPost(String url, HashMap<String, String> var) {  
	    String strResult = null;  
	    HttpPost httpRequest = new HttpPost(url);  
	    List<NameValuePair> params = new ArrayList<NameValuePair>();  
	    // Fields are sent in HashMap iteration order, not in the order the caller added them.
	    Set<String> keys = var.keySet();

	    for (String key : keys) {
	    	String value = var.get(key);
	    	params.add(new BasicNameValuePair(key, value));  
	    }


	    try {  
	        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
	        HttpClient httpClient = new DefaultHttpClient();  

	        HttpResponse httpResponse = httpClient.execute(httpRequest);  

	        // Any status other than 200 leaves strResult null, and so does an IOException.
	        if (httpResponse.getStatusLine().getStatusCode() == 200) {  
	            // EntityUtils.toString reads the whole body into a string before the finally block
	            // runs.
	            strResult = EntityUtils.toString(httpResponse.getEntity());

	        } 
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }finally{
	    	// abort runs after the body is already copied, releasing the connection whether the
	    	// request succeeded or failed.
	    	httpRequest.abort();
	    }
	    return strResult;  
	    }

   /**
    * Example: "<html><body>Hi</body></html>" has "<body>" at index 6, so the text after it,
    * "Hi</body></html>", is kept; "</body>" then sits at index 2 of that text, leaving "Hi". Text
    * without the tags comes back only trimmed, and null or empty input is returned as it is.
    */
   public String parseHtml(String html){
	   
	   if(html==null || html.length()<1)
		   return html;
	   
	   String str    = html.trim();
	   String header = "<body>";
	   String footer = "</body>";	
	   
	   if(str.indexOf(header)>0){
		   str = str.substring(str.indexOf(header)+header.length());
	   }
	   
	   if(str.indexOf(footer)>0){
		   str = str.substring(0, str.indexOf(footer));
	   }	
	   
	   return str;
		   
   }

}
