/*
 * Shows a two-row list dialog that decides how the number typed in ActivityDialer is placed. Row 0
 * hands off to the dialer's wapCall, and row 1 starts a system call through an ACTION_CALL intent.
 * Both constructors store the newest dialog in a static field, which getInstance returns and
 * dismiss clears. Views exist only after onCreate, so title setters called earlier do nothing. A
 * static helper uses reflection to check whether the telephony service answers per-SIM state
 * queries for two slots.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.app.PendingIntent;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.utils.StringTools;

public class DialogCallChooser extends Dialog implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tvTitle;

    private ListView itemList;

    private ImageView btnClose;

    /**
     * Map key shared by each row map and the adapter's "from" array; rows store an integer
     * drawable id under it, bound to custome_item_picture.
     */
    private final String LIST_ITEM_IMAGE = "item_image";

    private final String LIST_ITEM_NAME = "item_name";

    String title;
    
    /**
     * Set by each constructor to the dialog just built and reset to null in dismiss, so
     * getInstance returns null once the dialog has been closed.
     */
    private static DialogCallChooser instance = null;

    public DialogCallChooser(Context context) {
        super(context, R.style.MyDialog);
        // Must run before setContentView in onCreate; Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        title = context.getString(R.string.title_choose_dial_type);
        instance = this;
    }

    public DialogCallChooser(Context context, String title) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.title = title;
        instance = this;
    }

    public static DialogCallChooser getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        // Runs after setContentView because initView looks every view up by id in that layout.
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
        // When StringTools.isNull reports the title as empty, the layout's own title text is left
        // in place.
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
        // Row order defines the positions switched on in onItemClick: index 0 is the callback,
        // index 1 the system call, so reordering these blocks swaps the actions.
        map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
        map.put(LIST_ITEM_NAME, getContext()
                .getString(R.string.text_sip_callback));
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
        map.put(LIST_ITEM_NAME, getContext().getString(
                R.string.text_sip_system_call));
        listItem.add(map);

        // SimpleAdapter binds each map's image key to custome_item_picture and its name key to
        // custome_item_name, pairing the two arrays by index.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem,
                R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
                        LIST_ITEM_NAME }, new int[] {
                        R.id.custome_item_picture, R.id.custome_item_name });
        itemList.setAdapter(adapter);
    }

    public void setDialogTitle(String title) {
        // tvTitle is null until onCreate has run, so a call before show() is ignored; pass the
        // title to the constructor to set it earlier.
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
    
    /**
     * Also reached from the close button and from any list tap, so the static reference is cleared
     * on every normal close path.
     */
    public void dismiss() {
        instance = null;
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Without a live dialer activity the tap is ignored and the dialog stays open, because
        // this return skips the dismiss below.
        if (null == ActivityDialer.instance())
            return;
        switch (position) {
        case 0:
            ActivityDialer.instance().wapCall();
            break;
        case 1:
            // Reads the number from the dialer's current address field at tap time.
            DialogCallChooser.SystemCall(getContext(), ActivityDialer
                    .instance().getAddressNumber());
            break;
        default:
            break;
        }
        // Clears the dialer's address field after any tapped position, then closes the dialog.
        ActivityDialer.instance().getAddress().setText("");
        dismiss();
    }

    /**
     * 通过反射获取 ITelephony 并直接拨号
     */
    private static void CallPhoneAidl(Context context, String num)
            throws Exception {
        TelephonyManager tM = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method m = Class.forName(tM.getClass().getName()).getDeclaredMethod(
                "getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tM);
        telephonyService.call(context.getPackageName(), num);
    }

    // 第二种呼叫方式
    private static void callNumber(Context context, String num) {
        // Copies the current intercept_set_key value into first_intercept_key before the call
        // starts, true in one branch and false in the other.
        if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
                "intercept_set_key"))
            CallBackPreferencesWrapper.getInstance()
                    .setPreferenceBooleanValue("first_intercept_key", true);
        else
            CallBackPreferencesWrapper.getInstance()
                    .setPreferenceBooleanValue("first_intercept_key", false);
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Uri.fromParts escapes the number as the scheme-specific part, so dial characters are
            // kept instead of being read as URI syntax.
            intent.setData(Uri.fromParts("tel", num, null));
            // The intent goes out through a PendingIntent with request code 0 and no flags; any
            // exception from creating or sending it ends the attempt with no call and no message.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            pi.send();
        } catch (Exception e) {
        }
    }

    public static void SystemCall(Context context, String number) {
        callNumber(context, number);
    }

    /***
     * 初始化是否为双系统卡
     * 
     * @param ctx
     * @return boolean
     */
    public static boolean initIsDoubleTelephone(Context ctx) {
        // Starts as true and becomes false only when one of the catches below runs.
        boolean isDoubleTelephone = true;
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // 判断是否为双系统卡
            Method mtdGetSimStateGemini = TelephonyManager.class.getMethod(
                    "getSimStateGemini", new Class[] { int.class });
            Object arglistsCard1[] = new Object[1];
            arglistsCard1[0] = new Integer(0);
            // Return values are discarded; only whether the queries for slot 0 and slot 1 complete
            // without throwing matters. For example, if slot 1 throws inside the method,
            // InvocationTargetException gives false.
            mtdGetSimStateGemini.invoke(tm, arglistsCard1);
            Object arglistsCard2[] = new Object[1];
            arglistsCard2[0] = new Integer(1);
            mtdGetSimStateGemini.invoke(tm, arglistsCard2);
        }
        /****************** 特殊异常处理 ********************/
        catch (SecurityException e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        } catch (Exception e) {
            isDoubleTelephone = false;
            e.printStackTrace();
        }
        return isDoubleTelephone;
    }

}
