/*
 * Hosts five child activities in one window through the ActivityGroup's LocalActivityManager. Each
 * child is started under a tag from TAB_TAGS and shown by placing its window's decor view into the
 * tab content frame. Bar children are matched to tabs by index and clicks go through selectTab.
 * getDialer reaches the dialer child by tag for login results, new Intents and contact picks. On a
 * start with no stored username it opens the login screen, and it finishes itself if login does
 * not return RESULT_OK.
 */
package talvimex.sip.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import talvimex.kuliao.R;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 主界面：底部标签栏切换拨号、联系人、充值、酷聊、更多
 * 
 */
public class TabHomeActivity extends ActivityGroup implements ContactPicked {
	/**
	 * Request code for the login screen; onActivityResult ignores all other codes.
	 */
	private static final int FIRST_LOGIN_ACTIVITY = 101;
	/**
	 * Tab indexes shared by TAB_TAGS, tabIntents and the bar's children, so all three must list
	 * the tabs in the same order.
	 */
	private static final int TAB_DIALER = 0;
	private static final int TAB_RECHARGES = 2;
	// 标签栏中的顺序
	private static final String[] TAB_TAGS = { "dialer", "contacts", "recharges", "kuliao", "more" };

	private static TabHomeActivity instance;
	private Intent[] tabIntents;
	private FrameLayout tabContent;//子界面
	private LinearLayout mainBar;//标签栏
	/**
	 * -1 so that the first selectTab(TAB_DIALER) call is not skipped as a repeat.
	 */
	private int currentTab = -1;

	public static TabHomeActivity instance() {
		return instance;
	}

	/**
	 * 关闭主界面
	 */
	public static void exit() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		mainBar = (LinearLayout) findViewById(R.id.layout_main_bar);

		// 拨号界面带上启动时的号码(tel:)
		tabIntents = new Intent[] {
				new Intent(this, ActivityDialer.class).setData(getIntent().getData()),
				new Intent(this, ActivityContactsList.class),
				new Intent(this, ActivityRecharges.class),
				new Intent(this, ActivityShiliao.class),
				new Intent(this, ActivityPagerMoreSettings.class) };
		for (int i = 0; i < TAB_TAGS.length; i++) {
			final int index = i;
			mainBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// 已在拨号界面时再点拨号标签，显示或隐藏拨号键盘
					if (index == TAB_DIALER && currentTab == TAB_DIALER) {
						getDialer().switchNumberpad();
					} else {
						selectTab(index);
					}
				}
			});
		}
		// The dialer is started first, so getDialer already has a child to return when a login
		// result or a new Intent arrives.
		selectTab(TAB_DIALER);

		// 没有帐号时先登录
		if (StringTools.isNull(CallBackPreferencesWrapper.getInstance().getUsername())
				&& MyConfig.useFirstLoginActivity()) {
			startActivityForResult(new Intent(this, ActivityLogin.class), FIRST_LOGIN_ACTIVITY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FIRST_LOGIN_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				ActivityDialer dialer = getDialer();
				dialer.setTitleNumber();
				dialer.updateBalance();
			} else {
				// Cancelling or failing login closes the whole main screen.
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 带号码再次打开时交给拨号界面
		if (intent.getData() != null) {
			selectDialerTab();
			getDialer().newOutgoingCall(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private ActivityDialer getDialer() {
		// Looks up the child started under the "dialer" tag. The cast needs that child to exist,
		// which the selectTab(TAB_DIALER) call in onCreate ensures.
		return (ActivityDialer) getLocalActivityManager().getActivity(TAB_TAGS[TAB_DIALER]);
	}

	/**
	 * 打开标签对应的子界面并显示
	 * @param index
	 */
	private void selectTab(int index) {
		// Choosing the current tab again does nothing; a repeat tap on the dialer tab is handled
		// before this method is reached.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		// Starting or resuming the child under its tag returns its window, and the outgoing child
		// is paused during this call; the check after it covers a tab change made during that
		// pause.
		Window window = getLocalActivityManager().startActivity(TAB_TAGS[index], tabIntents[index]);
		if (currentTab != index) {// 上一个子界面暂停时已切到别的标签
			return;
		}
		// Only one child's decor view is attached at a time. The loop then sets the selected
		// background on the chosen bar child and clears the others, since resource 0 removes the
		// background.
		tabContent.removeAllViews();
		tabContent.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < mainBar.getChildCount(); i++) {
			mainBar.getChildAt(i).setBackgroundResource(i == index ? R.drawable.tab_selected : 0);
		}
	}

	public void selectDialerTab() {
		selectTab(TAB_DIALER);
	}

	public void selectRechargesTab() {
		selectTab(TAB_RECHARGES);
	}

	public int getMainBarVisibility() {
		return mainBar.getVisibility();
	}

	public void setMainBarVisibility(boolean visible) {
		mainBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddressAndGoToDialer(String number, String type, Uri imgUri) {
		selectDialerTab();
		// The type argument is not used, and null is passed in the middle argument.
		getDialer().setContactAddress(number, null, imgUri);
	}

	@Override
	public void goToDialer() {
		selectDialerTab();
	}
}
