/*
 * Holds a fixed set of boolean switches and one contact string as private static final constants,
 * each exposed only through a public static getter of the same name. Nothing here sets or loads a
 * value, so each one stays the same for the life of the process, and changing one means editing
 * and rebuilding this class. Callers can read them in any order with no setup.
 */
package talvimex.sip.utils;

public class MyConfig {
    // about contact
    private static final String about_bugreport_email = "bugreport@mail.example";

    private static final boolean useFirstLoginActivity = true;
    private static final boolean hide_camera_settings = true;


    // forbid self-call
    private static final boolean forbid_self_call = true;

    private static final boolean disable_dialer_sliding_drawer = true;
    private static final boolean useMenuSettings = false;
    private static final boolean show_full_remote_address_on_incoming_call = false;
    private static final boolean useMenuAbout = false;
    private static final boolean use_android_contact_picker = false;
    private static final boolean show_only_username_in_history = true;
    private static final boolean allow_ringing_while_early_media = true;
    private static final boolean allow_transfers = false;
    private static final boolean allow_edit_in_dialer = true;


    /**
     * Because the fields are private, other classes reach the values only through these getters,
     * so callers see a changed constant once this class is rebuilt.
     */
    public static boolean useFirstLoginActivity() { return useFirstLoginActivity; }
    public static boolean hide_camera_settings() { return hide_camera_settings; }
    public static boolean disable_dialer_sliding_drawer() { return disable_dialer_sliding_drawer; }
    public static boolean useMenuSettings() { return useMenuSettings; }
    public static boolean show_full_remote_address_on_incoming_call() { return show_full_remote_address_on_incoming_call; }
    public static boolean useMenuAbout() { return useMenuAbout; }
    public static boolean use_android_contact_picker() { return use_android_contact_picker; }
    public static boolean show_only_username_in_history() { return show_only_username_in_history; }
    public static boolean allow_ringing_while_early_media() { return allow_ringing_while_early_media; }
    public static boolean allow_transfers() { return allow_transfers; }
    public static boolean allow_edit_in_dialer() { return allow_edit_in_dialer; }
    public static boolean forbid_self_call() { return forbid_self_call; }
    /**
     * This is the only getter that returns a String rather than a boolean.
     */
    public static String about_bugreport_email() { return about_bugreport_email; }
}
