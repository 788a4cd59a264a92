/*
 * Lets ksoap2 read and write xsd:double values as Java Double: reading parses the element text,
 * and writing emits the value's toString.
 */
package insight.streeteagle.m.webservice;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDouble implements Marshal {
	public Object readInstance(XmlPullParser parser, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		return Double.parseDouble(parser.nextText());
	}

	public void register(SoapSerializationEnvelope cm) {
		// Takes effect only after register has been called on the envelope that a call uses.
		cm.addMapping(cm.xsd, "double", Double.class, this);
	}

	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		writer.text(obj.toString());
	}

}
