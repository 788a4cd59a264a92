// Data of the replacement for the app's web service, written for this project: reads
// stubs/server/data.json once and keeps it, with everything the app submits, in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

final class Store {
	static final Gson GSON = new Gson();
	static final DateTimeFormatter ISO = fmt("yyyy-MM-dd'T'HH:mm:ss");
	static final DateTimeFormatter RECENT = fmt("MM/dd/yyyy hh:mm:ss a");
	static final DateTimeFormatter TRIP = fmt("MM/dd/yyyy h:mm:ss a");
	static final DateTimeFormatter LOGIN = fmt("MM/dd/yyyy hh:mm a 'UTC'");
	private static final Pattern REL = Pattern.compile("now((?:[+-]\\d+[dhms](?:\\d+[dhms])*)*)");
	private static final Pattern PART = Pattern.compile("([+-]?)(\\d+)([dhms])");

	final JsonObject root;
	/** What the app sends that no read shows again is still kept here. */
	final JsonArray feedback = new JsonArray(), analytics = new JsonArray(), devices = new JsonArray(),
			commands = new JsonArray(), shares = new JsonArray(), reportsSent = new JsonArray();
	private int seq = 10000;

	Store(Path file) throws Exception {
		root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
		resolve(root, now());
		for (JsonElement c : arr(root, "customers"))
			for (String t : types(c.getAsJsonObject()))
				for (JsonElement o : objects(c.getAsJsonObject(), t)) o.getAsJsonObject().addProperty("_type", t);
	}

	static DateTimeFormatter fmt(String p) {
		return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.US).withZone(ZoneOffset.UTC);
	}

	static long now() { return Instant.now().getEpochSecond(); }

	String nextId() { return String.valueOf(++seq); }

	/** Text values "now", "now-2h", "now-2h30m", "now-1d+3h" in the data file become UTC times (yyyy-MM-dd'T'HH:mm:ss). */
	private static void resolve(JsonElement e, long base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				String r = v.isJsonPrimitive() ? rel(v.getAsString(), base) : null;
				if (r != null) en.setValue(new JsonPrimitive(r)); else resolve(v, base);
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				String r = a.get(i).isJsonPrimitive() ? rel(a.get(i).getAsString(), base) : null;
				if (r != null) a.set(i, new JsonPrimitive(r)); else resolve(a.get(i), base);
			}
		}
	}

	private static String rel(String s, long base) {
		Matcher m = REL.matcher(s);
		if (!m.matches()) return null;
		long t = base;
		boolean minus = false;
		Matcher p = PART.matcher(m.group(1));
		while (p.find()) {
			if (!p.group(1).isEmpty()) minus = p.group(1).equals("-"); // "now-2h30m": the sign carries over
			long n = Long.parseLong(p.group(2)) * switch (p.group(3)) { case "d" -> 86400; case "h" -> 3600; case "m" -> 60; default -> 1; };
			t += minus ? -n : n;
		}
		return iso(t);
	}

	// ---- times (all UTC) ----
	static String iso(long t) { return ISO.format(Instant.ofEpochSecond(t)); }
	static String format(DateTimeFormatter f, long t) { return f.format(Instant.ofEpochSecond(t)); }

	/** Seconds of a yyyy-MM-dd'T'HH:mm:ss text (fractions or a zone after it are ignored), or null. */
	static Long parseIso(String s) {
		if (s == null || s.length() < 19) return null;
		try { return LocalDateTime.parse(s.substring(0, 19), DateTimeFormatter.ISO_LOCAL_DATE_TIME).toEpochSecond(ZoneOffset.UTC); }
		catch (Exception e) { return null; }
	}

	/** The app's range texts: "MM/dd/yyyy hh:mm a", "MM/dd/yyyy h:mm:ss a", "M/d/yyyy" or ISO; [0] seconds, [1] 1 when the minute was given without seconds. */
	static long[] parseUs(String s) {
		if (s == null) return null;
		s = s.trim();
		Long iso = parseIso(s);
		if (iso != null) return new long[]{iso, 0};
		for (String p : new String[]{"M/d/yyyy h:mm:ss a", "M/d/yyyy h:mm a", "M/d/yyyy"}) {
			try {
				DateTimeFormatter f = fmt(p);
				if (p.length() == 8) return new long[]{LocalDate.parse(s, f).atStartOfDay().toEpochSecond(ZoneOffset.UTC), 0};
				return new long[]{LocalDateTime.parse(s, f).toEpochSecond(ZoneOffset.UTC), p.contains("ss") ? 0 : 1};
			} catch (Exception ignored) { }
		}
		return null;
	}

	// ---- json helpers ----
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double d(JsonObject o, String k) {
		try { return Double.parseDouble(s(o, k)); } catch (Exception e) { return 0; }
	}

	static boolean b(JsonObject o, String k) { return s(o, k).equalsIgnoreCase("true"); }

	static JsonArray arr(JsonObject o, String k) {
		if (o.has(k) && o.get(k).isJsonArray()) return o.getAsJsonArray(k);
		JsonArray a = new JsonArray();
		o.add(k, a);
		return a;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : a) r.add(e.getAsJsonObject());
		return r;
	}

	/** Base64 of the gzip of the UTF-8 JSON text, one line with padding, as Global.decompress reads it. */
	static String pack(JsonElement json) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(GSON.toJson(json).getBytes(StandardCharsets.UTF_8)); }
			return Base64.getEncoder().encodeToString(bo.toByteArray());
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** JSON sent as plain text after "SUCCESS|": a '|' must not appear in it. */
	static String plain(JsonElement json) { return GSON.toJson(json).replace("|", "\\u007c"); }

	// ---- users, customers, objects ----
	JsonObject user(String name, String password) {
		if (name == null || password == null) return null;
		for (JsonObject u : list(arr(root, "users")))
			if (s(u, "username").equalsIgnoreCase(name.trim()) && s(u, "password").equals(password)) return u;
		return null;
	}

	JsonObject userByName(String name) {
		for (JsonObject u : list(arr(root, "users"))) if (s(u, "username").equalsIgnoreCase(name == null ? "" : name.trim())) return u;
		return null;
	}

	JsonObject customer(String id) {
		for (JsonObject c : list(arr(root, "customers"))) if (s(c, "customerID").equals(id == null ? "" : id.trim())) return c;
		return null;
	}

	JsonObject customerOf(JsonObject user) { return customer(s(user, "customerID")); }

	static List<String> types(JsonObject c) {
		List<String> r = new ArrayList<>();
		for (String t : s(c, "objectTypes").split(",")) if (!t.isBlank()) r.add(t.trim().toLowerCase(Locale.US));
		return r;
	}

	static JsonArray objects(JsonObject c, String type) {
		JsonObject all = c.has("objects") ? c.getAsJsonObject("objects") : new JsonObject();
		return all.has(type) ? all.getAsJsonArray(type) : new JsonArray();
	}

	/** The object with this ID among the customer's objects (of any type), or null. */
	static JsonObject object(JsonObject c, String id) {
		if (c == null || id == null) return null;
		for (String t : types(c))
			for (JsonObject o : list(objects(c, t))) if (s(o, "ID").equals(id.trim())) return o;
		return null;
	}

	/** For calls that carry no credentials: the customer that owns the object with this ID, or null. */
	JsonObject ownerOf(String id) {
		for (JsonObject c : list(arr(root, "customers"))) if (object(c, id) != null) return c;
		return null;
	}

	static boolean allowed(JsonObject user, String permission) {
		for (String p : s(user, "permissions").split(","))
			if (p.trim().equalsIgnoreCase("ALL") || p.trim().equalsIgnoreCase(permission)) return true;
		return false;
	}
}
