/*
 * Shows swipeable welcome pages with a circle indicator that tracks the current page. A start or
 * return button on the pages closes the screen, and the back key is swallowed.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import talvimex.kuliao.R;

public class ActivityWelcome extends Activity implements OnClickListener {
	private FlowView viewFlow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flow_welcome);

		viewFlow = (FlowView) findViewById(R.id.viewflow);
		// Starts the flow at page 0.
		viewFlow.setAdapter(new ImageAdapter(this, this),0);

		FlowCircleIndicator indic = (FlowCircleIndicator) findViewById(R.id.viewflowindic);
		// Linking the indicator lets its circles follow the page shown.
		viewFlow.setFlowIndicator(indic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			finish();
			break;
		case R.id.about_btn_return:
			finish();
		}
	}

	// Consume the back key press so the welcome screen is not left by it
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key down without repeat is consumed; repeats, key-ups and every
		// other key go to the default dispatch.
		return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event
				.getRepeatCount() == 0)
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the flow view can adjust to the new configuration.
		viewFlow.onConfigurationChanged(newConfig);
	}
}
