package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.StringTools;

/**
 * This is used for Call log list, it binds the cursor to the call log view
 */
public class CallLogsCursorAdapter extends ResourceCursorAdapter {

    // Rencently calls list adapter class

    public static final class RecentCallsListItemViews {

        TextView numberView;
        TextView calltypeView;
        ImageView calltypeIcon;
        TextView dateView;
        String number;

        public String getNumber() {
            return number;
        }
    }

    private Drawable drawableIncoming;
    private Drawable drawableOutgoing;
    private Drawable drawableMissed;

    public CallLogsCursorAdapter(Context context, Cursor c) {
        // We load here call log specific layout. If you are interested in
        // changing the view for call logs
        // this is the good place to look at!
        super(context, R.layout.call_log_entry, c);

        // We get the call log related drawables once for all
        Resources resources = context.getResources();
        // The drawables are loaded once and the same instances are shared by every row.
        drawableIncoming = resources.getDrawable(R.drawable.icon_incoming_call);
        drawableOutgoing = resources.getDrawable(R.drawable.icon_outgoing_call);
        drawableMissed = resources.getDrawable(R.drawable.icon_missed_call);

    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // The holder is set only in newView, so every bound view must have been created there.
        RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();

        // Columns: 1 = cached name, 3 = date, 4 = number, 5 = call type
        String name = c.getString(1);
        String number = c.getString(4);

        if (number == null) {
            number = "";
        }

        // An unknown number is replaced by the localized label, so getNumber on the holder returns
        // that label rather than the raw value.
        if (StringTools.isUnKnownPhoneNumber(number.trim())) {
            number = context.getString(R.string.unknow_number);
        }

        String remoteContact = TextUtils.isEmpty(name) ? number : name;
        views.numberView.setText(remoteContact);
        views.number = number;

        int type = Integer.parseInt(c.getString(5));
        long date = Long.parseLong(c.getString(3));

        // We check the call log type before setting Drawable for call log arrow
        views.dateView.setText(DateUtils.getRelativeTimeSpanString(context, date, false));
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                views.calltypeIcon.setImageDrawable(drawableIncoming);
                views.calltypeView.setText(context.getString(R.string.text_incoming_call));
                break;

            case CallLog.Calls.OUTGOING_TYPE:
                views.calltypeIcon.setImageDrawable(drawableOutgoing);
                views.calltypeView.setText(context.getString(R.string.text_outgoing_call));
                break;

            case CallLog.Calls.MISSED_TYPE:
                views.calltypeIcon.setImageDrawable(drawableMissed);
                views.calltypeView.setText(context.getString(R.string.text_missed_call));
                break;

            default:
                views.calltypeIcon.setImageDrawable(null);
                views.calltypeView.setText("");
                break;
        }

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);

        RecentCallsListItemViews views = new RecentCallsListItemViews();
        views.numberView = (TextView) view.findViewById(R.id.call_log_number);
        views.calltypeIcon = (ImageView) view.findViewById(R.id.call_log_type_icon);
        views.calltypeView = (TextView) view.findViewById(R.id.call_log_type);
        views.dateView = (TextView) view.findViewById(R.id.call_log_date);

        // Set the tag as holder for the views
        view.setTag(views);

        return view;
    }

}
