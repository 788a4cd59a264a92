// Small replacement for the ksoap2 library's SoapSerializationEnvelope, written for this project.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes the request object in the .NET form (the method element in its
 * namespace, each property a typed child element) and reads the reply's first body element into
 * bodyIn. An untyped reply element becomes its text (a String), or a SoapObject named "anyType"
 * when it has child elements or is empty; an element whose xsi:type was given to addMapping is
 * read by its Marshal or into a new instance of its KvmSerializable class.
 */
public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final String xsd = "http://www.w3.org/2001/XMLSchema";
	/** The .NET form is the only one written. */
	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;
	/** {namespace, name, class, marshal or null} */
	private final Vector<Object[]> mappings = new Vector<>();

	/** Only SoapEnvelope.VER11 is known. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		mappings.addElement(new Object[] {namespace, name, clazz, marshal});
	}

	/** The only child of bodyIn, null if it has none, all of them in a Vector if it has more. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0)
			return null;
		if (body.getPropertyCount() == 1)
			return body.getProperty(0);
		Vector<Object> all = new Vector<>();
		for (int i = 0; i < body.getPropertyCount(); i++)
			all.addElement(body.getProperty(i));
		return all;
	}

	public void write(XmlSerializer xs) throws IOException {
		xs.setPrefix("i", XSI);
		xs.setPrefix("d", xsd);
		xs.setPrefix("c", ENC);
		xs.setPrefix("v", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Header").endTag(ENV, "Header");
		xs.startTag(ENV, "Body");
		// the default namespace is written as the method element's first attribute, so the
		// method and property elements go out unprefixed in it
		String ns = "";
		xs.startTag(ns, bodyOut.name).attribute(ns, "xmlns", bodyOut.namespace).attribute(ns, "id", "o0")
				.attribute(ENC, "root", "1");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			PropertyInfo info = bodyOut.getPropertyInfo(i);
			Object value = info.getValue();
			xs.startTag(ns, info.name);
			Object[] m = value == null ? null : mapping(null, null, value.getClass());
			if (value == null) {
				xs.attribute(XSI, "null", "true");
			} else if (m != null) {
				xs.attribute(XSI, "type", xs.getPrefix((String) m[0], false) + ":" + m[1]);
				((Marshal) m[3]).writeInstance(xs, value);
			} else {
				String type = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int"
						: value instanceof Long ? "long" : "string";
				xs.attribute(XSI, "type", "d:" + type);
				xs.text(value.toString());
			}
			xs.endTag(ns, info.name);
		}
		xs.endTag(ns, bodyOut.name);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.flush();
	}

	/** Reads the reply; a SOAP Fault in the body is thrown as an IOException. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName()) && ENV.equals(p.getNamespace())) {
			read(p, "Header");
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (p.nextTag() == XmlPullParser.END_TAG)
			return;
		boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
		Object body = read(p, p.getName());
		if (fault)
			throw new IOException("SOAP " + body);
		if (!(body instanceof SoapObject))
			throw new XmlPullParserException("body element without child elements: " + body);
		bodyIn = body;
	}

	/** Reads the element the parser is on, up to its end tag. */
	private Object read(XmlPullParser p, String name) throws IOException, XmlPullParserException {
		if ("true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"))) {
			int depth = p.getDepth();
			while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth)
				;
			return null;
		}
		String type = p.getAttributeValue(XSI, "type");
		int colon = type == null ? -1 : type.indexOf(':');
		Object[] m = type == null ? null
				: mapping(p.getNamespace(colon < 0 ? null : type.substring(0, colon)), type.substring(colon + 1), null);
		if (m != null && m[3] != null)
			return ((Marshal) m[3]).readInstance(p, (String) m[0], (String) m[1], new PropertyInfo());
		if (m != null) {
			KvmSerializable ks;
			try {
				ks = (KvmSerializable) ((Class<?>) m[2]).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String child = p.getName();
				Object value = read(p, "anyType");
				for (int i = 0; i < ks.getPropertyCount(); i++) {
					PropertyInfo info = new PropertyInfo();
					ks.getPropertyInfo(i, null, info);
					if (child.equals(info.name)) {
						ks.setProperty(i, value);
						break;
					}
				}
			}
			return ks;
		}
		SoapObject so = new SoapObject(p.getNamespace(), name);
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG)
				so.addProperty(p.getName(), read(p, "anyType"));
			else
				text.append(p.getText());
		}
		return so.getPropertyCount() == 0 && text.length() > 0 ? text.toString() : so;
	}

	/** The mapping with this namespace and name, or with this class and a Marshal. */
	private Object[] mapping(String namespace, String name, Class<?> clazz) {
		for (Object[] m : mappings)
			if (clazz == null ? m[0].equals(namespace) && m[1].equals(name) : m[2] == clazz && m[3] != null)
				return m;
		return null;
	}
}
