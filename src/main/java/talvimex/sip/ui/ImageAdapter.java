/*
 * Supplies the welcome pages, pairing each entry of ids with the entry of texts at the same index;
 * items and IDs are simply positions. Each page is inflated from R.layout.image_item, and only the
 * last page shows the start button, wired to the listener passed in.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import talvimex.kuliao.R;

/**
 * 欢迎页：每页一张图和一段说明，最后一页带"立即体验"按钮
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * ids and texts must stay the same length, because getCount uses ids while getView indexes
	 * both arrays with the same position.
	 */
	private static final int[] ids = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3,
			R.drawable.welcome_4, R.drawable.welcome_5, R.drawable.welcome_6 };
	private static final int[] texts = { R.string.text_welcome_1, R.string.text_welcome_2,
			R.string.text_welcome_3, R.string.text_welcome_4, R.string.text_welcome_5,
			R.string.text_welcome_6 };

	private LayoutInflater mInflater;
	private View.OnClickListener listener;

	public ImageAdapter(Context context, View.OnClickListener listener) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so every field below is set again, including the
		// start button's visibility.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.imgView)).setImageResource(ids[position]);
		((TextView) convertView.findViewById(R.id.textView_welcome)).setText(texts[position]);
		Button start = (Button) convertView.findViewById(R.id.button_start);
		// Only the last position (index 5 with six pages) shows the button. The else branch hides
		// it, so a reused last page does not carry its button onto an earlier position.
		if (position == ids.length - 1) {
			start.setVisibility(View.VISIBLE);
			start.setOnClickListener(listener);
		} else {
			start.setVisibility(View.GONE);
		}
		return convertView;
	}
}
