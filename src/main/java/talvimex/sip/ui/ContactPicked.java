package talvimex.sip.ui;

import android.net.Uri;

/**
 * Callback for handing a picked contact's number over to the dialer.
 */
interface ContactPicked {
    /**
     * Set contact and directly go to dialer screen
     * 
     * @param number The number to dial
     * @param type The type of number to dial
     * @param imgUri The contact image
     */
    void setAddressAndGoToDialer(String number, String type, Uri imgUri);

    /**
     * Just go to dialer activity
     */
    void goToDialer();
}
