// Small replacement for the ksoap2 library's HttpTransportSE, written for this project.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** POSTs an envelope to a URL and reads the reply into it, with one timeout for connect and read. */
public class HttpTransportSE {
	private final String url;
	private final int timeout;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Text written before the envelope, e.g. an XML declaration. */
	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	/** Throws for an HTTP status other than 200, a SOAP Fault, a timeout or a reply that is not an envelope. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(xmlVersionTag.getBytes("UTF-8"));
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(out, "UTF-8");
		envelope.write(xs);
		byte[] request = out.toByteArray();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("SOAPAction", soapAction);
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setFixedLengthStreamingMode(request.length);
			OutputStream os = con.getOutputStream();
			os.write(request);
			os.close();
			int code = con.getResponseCode();
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			if (code == 200) {
				parser.setInput(con.getInputStream(), null);
				envelope.parse(parser);
				return;
			}
			// .NET sends a Fault with status 500: parse throws it with its text
			InputStream error = con.getErrorStream();
			if (error != null) {
				parser.setInput(error, null);
				try {
					envelope.parse(parser);
				} catch (XmlPullParserException notAnEnvelope) {
				}
			}
			throw new IOException("HTTP " + code);
		} finally {
			con.disconnect();
		}
	}
}
