/*
 * Reads the update reply held by the AbstractCallBack instance and walks it with an XmlPullParser,
 * copying the text of the version, name, url and description tags into an UpdateInfo.
 */
package talvimex.sip.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import talvimex.sip.models.UpdateInfo;

/**
 * 解析服务器返回的更新信息：
 * <info><version/><name/><url/><description/></info>
 */
public class UpdateInfoXMLParse {

	/**
	 * Returns null when the reply holds no info element; a null or malformed reply throws, and
	 * UpdateService then broadcasts a null info.
	 */
	public UpdateInfo readXml() throws Exception {
		String xml = AbstractCallBack.getInstance().getUpdate();
		UpdateInfo info = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("info".equals(tag)) {
					// Each info start tag begins a new object, so only fields after the last info
					// element are returned, and child tags seen before any info tag are skipped.
					info = new UpdateInfo();
				} else if (info != null) {
					if ("version".equals(tag)) {
						// nextText leaves the parser on the end tag, which the next() below steps
						// past.
						info.setVersion(parser.nextText());
					} else if ("name".equals(tag)) {
						info.setName(parser.nextText());
					} else if ("url".equals(tag)) {
						info.setUrl(parser.nextText());
					} else if ("description".equals(tag)) {
						info.setDescription(parser.nextText());
					}
				}
			}
			type = parser.next();
		}
		return info;
	}
}
