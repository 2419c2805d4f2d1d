/*
 * Menu screen that opens the balance query, the system recharge screen and the mobile-card
 * recharge screens, with a closable ad banner. The banner text is fetched once on a background
 * thread during initView and posted to the main-thread Handler as a Message tagged
 * RECHARGE_AD_RESULT. The Handler hides the banner on an empty or error reply; otherwise it shows
 * the text both as plain text and as HTML.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ActivityRecharges extends Activity implements OnClickListener {
	private final int RECHARGE_AD_RESULT = 0;
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharges);
		initView();
	}

	private void initView() {
		// Every menu entry and the close button share this activity as listener; onClick tells
		// them apart by view id.
		findViewById(R.id.textView_query).setOnClickListener(this);
		findViewById(R.id.textView_recharge_system).setOnClickListener(this);
		findViewById(R.id.textView_recharge_mobile).setOnClickListener(this);
		findViewById(R.id.textView_recharge_mobile_cmcc).setOnClickListener(this);
		findViewById(R.id.textView_recharge_mobile_unicom).setOnClickListener(this);
		findViewById(R.id.textView_recharge_mobile_telcom).setOnClickListener(this);
		findViewById(R.id.btn_ad_close).setOnClickListener(this);
		// Runs off the main thread; its only output is the Message handed to handle.
		new Thread("recharge_get_ad") {
			public void run() {
				// Uses the stored username with the RECHARGES selector, unlike the system recharge
				// screen.
				String msg = AbstractCallBack.getInstance().getRechargeAD(CallBackPreferencesWrapper.getInstance().getUsername(), AbstractCallBack.RECHARGES);
				Message message = Message.obtain();
				message.what = RECHARGE_AD_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_RECHARGE_AD_RESULT, msg);
				message.setData(data);
				handle.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Each menu entry starts its own activity and leaves this one on the back stack, so
		// returning shows the menu again.
		switch (v.getId()) {
		case R.id.textView_query:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.textView_recharge_system:
			startActivity(new Intent(this, ActivityRechargeSystem.class));
			break;
		case R.id.textView_recharge_mobile:
			startActivity(new Intent(this, ActivityRechargeMobileCard.class));
			break;
		case R.id.textView_recharge_mobile_cmcc:
			startActivity(new Intent(this, ActivityRechargeMobileCMCC.class));
			break;
		case R.id.textView_recharge_mobile_unicom:
			startActivity(new Intent(this, ActivityRechargeMobileUNICOM.class));
			break;
		case R.id.textView_recharge_mobile_telcom:
			startActivity(new Intent(this, ActivityRechargeMobileTELCOM.class));
			break;
		// Hides the whole banner layout for the rest of this activity's life; nothing here shows
		// it again.
		case R.id.btn_ad_close:
			findViewById(R.id.layout_recharges_ad).setVisibility(View.GONE);
			break;
		}
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECHARGE_AD_RESULT:
				String resultad = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				// A reply for which StringTools.isNull is true, or one equal to the
				// t_http_get_error text, counts as no ad.
				if (StringTools.isNull(resultad) || resultad.equals(getString(R.string.t_http_get_error))) {
					findViewById(R.id.layout_recharges_ad).setVisibility(View.GONE);
				} else {
					TextView textview_ad = (TextView) findViewById(R.id.textview_ad);
					textview_ad.setText(resultad);
					findViewById(R.id.layout_recharges_ad).setVisibility(View.VISIBLE);
					WebView webView = (WebView) findViewById(R.id.webview);
					webView.clearCache(true);
					webView.clearHistory();
					// Loads the reply as an HTML document with empty base and history URLs.
					webView.loadDataWithBaseURL("", resultad, "text/html", "utf-8", "");
				}
				break;
			}
		}
	};
}
