// Replacement for the app's SOAP 1.1 web service (Data.asmx), written for this project:
// HTTPS and envelope handling. The methods themselves are in Service, the data in Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Server {
	static final String NS = "http://internal.service.example/Data.asmx";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String KEY_STORE = "stubs/server/service.p12";
	static final String KEY_STORE_PASSWORD = "changeit";

	/** A result made of child elements (already XML), for callers that read items by position. */
	record Xml(String xml) { }

	static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Fault(String m) { super(m); }
	}

	private final Service service;

	private Server(Service service) { this.service = service; }

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		listen(port, false);
		System.out.println("Web service replacement listening on https://127.0.0.1:" + port + "/Data.asmx");
	}

	/** Starts the server once per JVM, in the background (port 443, or -Dstubserver.port). */
	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) return;
		int port = Integer.getInteger("stubserver.port", 443);
		Throwable[] err = new Throwable[1];
		// Started from a daemon thread, so the server's own threads are daemons too.
		Thread t = new Thread(() -> {
			try { listen(port, true); } catch (BindException e) { /* already served, e.g. by another class loader */ } catch (Throwable e) { err[0] = e; }
		});
		t.setDaemon(true);
		t.start();
		try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		if (err[0] != null) throw new IllegalStateException("cannot start the web service replacement", err[0]);
		System.setProperty("stubserver.started", "true");
	}

	private static void listen(int port, boolean daemon) throws Exception {
		Store store = new Store(Path.of(System.getProperty("stubserver.data", "stubs/server/data.json")));
		Server s = new Server(new Service(store));
		HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.createContext("/", s::handle);
		http.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread th = new Thread(r, "stubserver");
			th.setDaemon(daemon);
			return th;
		}));
		http.start();
	}

	/**
	 * TLS with the service's own certificate for internal.service.example, from KEY_STORE (a PKCS12
	 * file); the app's JVM is given the same file as its trust store (javax.net.ssl.trustStore).
	 */
	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(KEY_STORE))) {
			keys.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	private void handle(HttpExchange ex) {
		try (ex) {
			if (!ex.getRequestURI().getPath().equalsIgnoreCase("/Data.asmx")) {
				send(ex, 404, "text/plain; charset=utf-8", "Not found");
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String out;
			int code = 200;
			try {
				// A default ASP.NET .asmx endpoint also answers GET, with a help page or with WSDL
				// for ?WSDL. Here any request other than POST gets a SOAP client fault.
				if (!ex.getRequestMethod().equals("POST")) throw new Fault("Only POST is supported");
				Element call = parse(body);
				String method = call.getLocalName();
				String action = ex.getRequestHeaders().getFirst("SOAPAction");
				if (action != null && !action.replace("\"", "").trim().isEmpty() && !action.replace("\"", "").trim().equals(NS + "/" + method))
					throw new Fault("SOAPAction " + action + " does not match the body element " + method);
				Map<String, String> params = new LinkedHashMap<>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element e)
						params.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null")) ? null : e.getTextContent());
				out = envelope("<" + method + "Response xmlns=\"" + NS + "\">" + element(method + "Result", service.call(method, params)) + "</" + method + "Response>");
			} catch (Fault f) {
				code = 500;
				out = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(f.getMessage()) + "</faultstring></soap:Fault>");
			} catch (Exception e) {
				code = 500;
				out = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>");
			}
			send(ex, code, "text/xml; charset=utf-8", out);
		} catch (Exception ignored) {
			// the client went away
		}
	}

	/** The first element in the Body of a SOAP 1.1 envelope, in the service's namespace. */
	private static Element parse(byte[] body) {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new Fault("Malformed request: " + e.getMessage());
		}
		Element env = doc.getDocumentElement();
		// Only SOAP 1.1 envelopes are accepted. An ASP.NET .asmx service takes SOAP 1.2 by default
		// as well, but here such a request gets a client fault.
		if (!ENV.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) throw new Fault("Not a SOAP 1.1 envelope");
		for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element b && ENV.equals(b.getNamespaceURI()) && "Body".equals(b.getLocalName()))
				for (Node m = b.getFirstChild(); m != null; m = m.getNextSibling())
					if (m instanceof Element call) {
						if (!NS.equals(call.getNamespaceURI())) throw new Fault("Unknown method " + call.getLocalName());
						return call;
					}
		throw new Fault("No method in the SOAP Body");
	}

	static String element(String name, Object value) {
		String inner = value instanceof Xml x ? x.xml() : esc(String.valueOf(value));
		return inner.isEmpty() ? "<" + name + " />" : "<" + name + ">" + inner + "</" + name + ">";
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"" + XSI
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&' -> b.append("&amp;");
				case '<' -> b.append("&lt;");
				case '>' -> b.append("&gt;");
				default -> { if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c); }
			}
		}
		return b.toString();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}
}
