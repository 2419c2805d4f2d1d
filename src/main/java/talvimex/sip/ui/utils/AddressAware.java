/*
 * Lets dialer widgets receive the number field that they edit.
 */
package talvimex.sip.ui.utils;

public interface AddressAware {
	void setAddressWidget(AddressText address);
}
