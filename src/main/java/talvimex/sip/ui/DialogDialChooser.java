/*
 * Offers the same two rows as DialogCallChooser but acts on a number given to the constructor
 * rather than the dialer's field. Row 0 starts AsyncCallBack with that number. Row 1 places a
 * system call, first through ITelephony obtained by reflection, then through an ACTION_CALL
 * activity if that throws. Static instance tracking follows the same pattern: each constructor
 * sets it, getInstance reads it and dismiss clears it.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.StringTools;

public class DialogDialChooser extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView tvTitle;

    private ListView itemList;

    private ImageView btnClose;

    private final String LIST_ITEM_IMAGE = "item_image";

    private final String LIST_ITEM_NAME = "item_name";

    String title;

    /**
     * Set only by the three-argument constructor; with the other two it stays null and is passed
     * as null to either action.
     */
    private String number;

    /**
     * Holds the most recently constructed dialog until dismiss resets it.
     */
    private static DialogDialChooser instance = null;

    public DialogDialChooser(Context context) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        title = context.getString(R.string.title_choose_dial_type);
        instance = this;
    }

    public DialogDialChooser(Context context, String title) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.title = title;
        instance = this;
    }

    public DialogDialChooser(Context context, String title, String number) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.title = title;
        instance = this;
        this.number = number;
    }

    public static DialogDialChooser getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
        if (!StringTools.isNull(title))
            tvTitle.setText(title);

        itemList = (ListView) findViewById(R.id.customItemList);
        initList();
        itemList.setOnItemClickListener(this);

        btnClose = (ImageView) findViewById(R.id.imageview_close);
        btnClose.setOnClickListener(this);
    }

    private void initList() {
        ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
        map.put(LIST_ITEM_NAME, getContext()
                .getString(R.string.text_sip_callback));
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
        map.put(LIST_ITEM_NAME, getContext().getString(
                R.string.text_sip_system_call));
        listItem.add(map);

        SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem,
                R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
                        LIST_ITEM_NAME }, new int[] {
                        R.id.custome_item_picture, R.id.custome_item_name });
        itemList.setAdapter(adapter);
    }

    public void setDialogTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setDialogTitle(int resId) {
        if (tvTitle != null)
            tvTitle.setText(getContext().getString(resId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imageview_close:
            dismiss();
            break;
        }
    }

    public void dismiss() {
        instance = null;
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A live ActivityDialer is still required even though the number does not come from it;
        // without one the tap is ignored and the dialog stays open.
        if (null == ActivityDialer.instance())
            return;
        switch (position) {
        case 0: // Call back
            // Starts AsyncCallBack with the stored number as its only argument.
            new AsyncCallBack().execute(new String[] { number });
            break;
        case 1: // System call
            DialogDialChooser.SystemCall(getContext(), number);
            break;
        default:
            break;
        }
        // Closes after any position; unlike DialogCallChooser, no dialer field is cleared here.
        dismiss();
    }

    /**
     * 通过反射获取 ITelephony 并直接拨号
     */
    private static void CallPhoneAidl(Context context, String num)
            throws Exception {
        // Looks up the hidden getITelephony on the runtime class of the TelephonyManager instance
        // and forces access; any lookup, access or call failure propagates to SystemCall.
        TelephonyManager tM = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method m = Class.forName(tM.getClass().getName()).getDeclaredMethod(
                "getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tM);
        // Places the call directly through the telephony service, passing this app's package name
        // as the caller.
        telephonyService.call(context.getPackageName(), num);
    }

    // 第二种呼叫方式
    private static void callNumber(Context context, String num) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + num));
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Runs inside SystemCall's catch block, so an exception here, such as no activity handling
        // the intent, propagates to the caller.
        context.startActivity(intent);
    }

    public static void SystemCall(Context context, String number) {
        try {
            // The direct ITelephony route is tried first; any exception from it falls back to the
            // intent-based call below.
            CallPhoneAidl(context, number);
        } catch (Exception e) {
            callNumber(context, number);
        }
    }

}
