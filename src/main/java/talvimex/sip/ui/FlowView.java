/*
 * Keeps every adapter page as a child view and shows only the current one, switching pages on
 * horizontal swipes. onInterceptTouchEvent watches touches so that a drag starting on a child
 * button can be taken over, and onTouchEvent picks the direction on ACTION_UP. Every page change
 * is pushed to the optional FlowCircleIndicator.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 左右滑动翻页的视图：每次显示 Adapter 的一页，向左滑到下一页，向右滑到上一页，
 * 并把当前页告诉指示器
 */
public class FlowView extends FrameLayout {
	private Adapter adapter;
	private FlowCircleIndicator indicator;
	/**
	 * Index of the visible child. It stays 0 until setSelection accepts a position.
	 */
	private int current;
	private float downX;
	private final int touchSlop;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		removeAllViews();
		// All pages are created up front with a null convertView, with no recycling, so each
		// adapter view stays attached for the life of the adapter.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		setSelection(position);
	}

	public void setFlowIndicator(FlowCircleIndicator indicator) {
		this.indicator = indicator;
		// Syncs the indicator at once, because pages may already have been set before it was
		// attached.
		indicator.onSwitched(current, getChildCount());
	}

	// 只显示第 position 页，超出范围时不动
	private void setSelection(int position) {
		// An out-of-range position leaves current and the visibility unchanged, which is why
		// swiping past the first or last page does nothing.
		if (position < 0 || position >= getChildCount())
			return;
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
		}
		if (indicator != null)
			indicator.onSwitched(current, getChildCount());
	}

	// 横向移动超过触摸阈值时由本视图接管，滑动从按钮上开始也能翻页
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent, which compares the
			// final X against the downX recorded here on ACTION_DOWN.
			if (Math.abs(ev.getX() - downX) > touchSlop)
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A swipe left of more than the slop (negative dx) goes to the next page and a swipe
			// right goes back; shorter moves change nothing. Example: slop 16, down at 300, up at
			// 250 gives dx -50, so current + 1.
			if (dx < -touchSlop)
				setSelection(current + 1);
			else if (dx > touchSlop)
				setSelection(current - 1);
			break;
		}
		// Always consumes the event, so ACTION_UP still reaches this method when no child handled
		// the touch.
		return true;
	}

	// 配置变化后按新配置重新生成各页，仍停在当前页
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds every page from the same adapter and reselects the page that was showing.
		if (adapter != null)
			setAdapter(adapter, current);
	}
}
