package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlowView extends FrameLayout {
	public FlowView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setAdapter(Adapter adapter, int position) { }
	public void setFlowIndicator(FlowCircleIndicator indicator) { }
	@Override public void onConfigurationChanged(Configuration newConfig) { }
}
