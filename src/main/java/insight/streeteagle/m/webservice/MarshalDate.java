/*
 * Converts between xsd:dateTime text and java.util.Date for ksoap2. register binds the xsd
 * dateTime type and the Date class to this marshal, readInstance parses the element's text into a
 * Date, and writeInstance prints a Date, both in ISO 8601 date-time form.
 */
package insight.streeteagle.m.webservice;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {
	public Object readInstance(XmlPullParser parser, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		String result = parser.nextText();
		return IsoDate.stringToDate(result, IsoDate.DATE_TIME);
	}

	public void register(SoapSerializationEnvelope map) {
		map.addMapping(map.xsd, "dateTime", Date.class, this);
	}

	public void writeInstance(XmlSerializer writer, Object date)
			throws IOException {
		// The value is cast to Date, so passing any other type throws ClassCastException.
		writer.text(IsoDate.dateToString((Date) date, IsoDate.DATE_TIME));
	}

}
