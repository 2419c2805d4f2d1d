/*
 * Draws one dot per page in a single row, using R.color.active for the current page and
 * R.color.inactive for the others. FlowView pushes the page index and the page count through
 * onSwitched, which remeasures and redraws the view.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import talvimex.kuliao.R;

/**
 * 翻页指示器：每页一个圆点，当前页的圆点用 active 颜色
 */
public class FlowCircleIndicator extends View {
	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int current;
	private int count;

	public FlowCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintActive.setColor(getResources().getColor(R.color.active));
		paintInactive.setColor(getResources().getColor(R.color.inactive));
		// Four density-independent pixels, for example 8px at density 2.0.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	// FlowView 翻页时调用
	void onSwitched(int current, int count) {
		this.current = current;
		this.count = count;
		// A relayout is needed as well as a redraw, because the measured width depends on count.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii of width. For example, 6 pages at radius 8px need 192px plus
		// horizontal padding, and the height is one dot diameter plus vertical padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + radius * 4 * count);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	// 圆点间距为 4 倍半径，整排水平居中
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre of the first dot; centres 4r apart span 4r(count-1). With width 200, r 8 and 6
		// pages, the first centre is at (200 - 160) / 2 = 20. Horizontal padding only affects
		// measuring.
		float left = (getWidth() - radius * 4 * (count - 1)) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, y, radius, i == current ? paintActive : paintInactive);
		}
	}
}
