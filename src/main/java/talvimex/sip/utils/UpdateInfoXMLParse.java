package talvimex.sip.utils;

import talvimex.sip.models.UpdateInfo;

public class UpdateInfoXMLParse {
	public UpdateInfo readXml() { return null; }
}
