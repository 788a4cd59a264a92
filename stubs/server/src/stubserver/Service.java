// Methods of the replacement for the app's web service, written for this project. Each answer is
// computed from the request and the data in Store; what the app submits is kept there and shows
// in later reads. Reply shapes follow what the app's callers read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Store.arr;
import static stubserver.Store.b;
import static stubserver.Store.d;
import static stubserver.Store.list;
import static stubserver.Store.s;

final class Service {
	private static final String BAD_LOGIN = "FAIL|Invalid username or password";
	private static final String NEVER = "0001-01-01T00:00:00";
	private static final List<String> COMMANDS = List.of("PING", "LOCK", "UNLOCK", "Enable Ignition", "Disable Ignition");

	private final Store st;

	Service(Store st) { this.st = st; }

	synchronized Object call(String m, Map<String, String> p) {
		return switch (m) {
			case "getUserInfo" -> getUserInfo(p);
			case "getRolePermissions" -> withUser(p, (u, c) -> b(u, "noMobileAccess") || s(u, "permissions").isBlank() ? fail("You do not have mobile access") : s(u, "permissions"));
			case "getUpsellLinks" -> withUser(p, (u, c) -> s(u, "upsellLinks"));
			case "getAvailableObjects" -> withUser(p, (u, c) -> Store.types(c).isEmpty() ? fail("No objects on this account") : String.join(",", Store.types(c)));
			case "getGroupsAvailable" -> getGroupsAvailable(p);
			case "getSEObjectList" -> withUser(p, (u, c) -> getSEObjectList(u, c, kind(p.get("objectType"))));
			case "getSEObject" -> withUser(p, (u, c) -> getSEObject(u, c, kind(p.get("objectType")), trim(p.get("objectID"))));
			case "getSEHistoryList" -> withUser(p, (u, c) -> getSEHistoryList(u, c, p));
			case "getSERecents" -> withUser(p, (u, c) -> getSERecents(c, trim(p.get("type")), trim(p.get("objectID"))));
			case "getSEAlerts" -> withUser(p, this::getSEAlerts);
			case "getCarries" -> String.join(",", strings(arr(st.root, "carriers")));
			case "setSEAlert" -> withUser(p, (u, c) -> setSEAlert(u, c, p.get("input")));
			case "getGarminJobs" -> garmin(p.get("insightID"), "jobs");
			case "getGarminMsg" -> garmin(p.get("insightID"), "messages");
			case "submitDispatch" -> withUser(p, (u, c) -> submitDispatch(u, c, p));
			case "SendRemoteCommand" -> sendRemoteCommand(trim(p.get("RemoteCommand")), trim(p.get("vehicleID")));
			case "getBusRoutes" -> getBusRoutes(st.customer(p.get("custID")));
			case "saveBusRoute" -> saveBusRoute(st.customer(p.get("custID")), trim(p.get("routeID")), p.get("busString"));
			case "submitMaintenance" -> withUser(p, (u, c) -> submitMaintenance(u, c, trim(p.get("insightID")), p.get("maintenance_info")));
			case "sendFeedback" -> sendFeedback(p.get("feedbackStr"));
			case "getGenericMethod" -> getGeneric(fields(p.get("input")));
			case "setGenericMethod" -> setGeneric(fields(p.get("input")));
			case "registerMobileDevice" -> registerDevice(p, true);
			case "unregisterMobileDevice" -> registerDevice(p, false);
			default -> throw new Server.Fault("Unknown method " + m);
		};
	}

	// ---------------------------------------------------------------- helpers

	private interface UserCall { Object run(JsonObject user, JsonObject customer); }

	private Object withUser(Map<String, String> p, UserCall f) {
		JsonObject u = st.user(p.get("username"), p.get("password"));
		JsonObject c = u == null ? null : st.customerOf(u);
		return c == null ? BAD_LOGIN : f.run(u, c);
	}

	static String ok(String m) { return "SUCCESS|" + text(m); }

	static String fail(String m) { return "FAIL|" + text(m); }

	/** Text that goes in a '|'-separated field: never empty, never holding a '|'. */
	static String text(String m) {
		m = m == null ? "" : m.replace('|', '/').replace('\n', ' ');
		return m.isBlank() ? "-" : m;
	}

	/** Text placed in a snippet or title that the app scans for [key] placeholders. */
	static String noKeys(String m) { return text(m).replace('[', '(').replace(']', ')'); }

	/** The same for snippets that the app shows as HTML. */
	static String safe(String m) { return noKeys(m).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private static String packed(JsonElement json) { return "SUCCESS|" + Store.pack(json); }

	private static String trim(String v) { return v == null ? "" : v.trim(); }

	/** objectType as sent: "vehicle|compress" -> "vehicle". */
	private static String kind(String t) {
		t = trim(t);
		if (t.endsWith("|compress")) t = t.substring(0, t.length() - 9);
		return t.toLowerCase(Locale.US);
	}

	private static String[] fields(String input) { return input == null ? new String[0] : input.split("\\|", -1); }

	private static String f(String[] a, int i) { return i < a.length ? a[i].trim() : ""; }

	private static List<String> strings(JsonArray a) {
		List<String> r = new ArrayList<>();
		for (JsonElement e : a) r.add(e.getAsString());
		return r;
	}

	private static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

	private static Double parseNum(String v) {
		try { double x = Double.parseDouble(v.trim().replace(",", "")); return Double.isFinite(x) ? x : null; } catch (Exception e) { return null; }
	}

	private static String name(JsonObject o) { return s(o, "name"); }

	private static String item(String tag, String... kv) {
		StringBuilder b = new StringBuilder("<").append(tag).append('>');
		for (int i = 0; i < kv.length; i += 2) b.append(Server.element(kv[i], kv[i + 1] == null ? "" : kv[i + 1]));
		return b.append("</").append(tag).append('>').toString();
	}

	private static String when(String iso) { return Store.parseIso(iso) == null ? NEVER : iso.substring(0, 19); }

	/** A stop date: one given as "" in the data is sent as an empty element, one left out as NEVER. */
	private static String stop(JsonObject x, String k) { return x.has(k) && s(x, k).isEmpty() ? "" : when(s(x, k)); }

	private static String recent(String iso) { Long t = Store.parseIso(iso); return Store.format(Store.RECENT, t == null ? Store.now() : t); }

	private static Comparator<JsonObject> newest(String key) { return Comparator.comparing((JsonObject o) -> s(o, key)).reversed(); }

	// ---------------------------------------------------------------- log-in

	private Object getUserInfo(Map<String, String> p) {
		JsonObject u = st.user(p.get("username"), p.get("password"));
		JsonObject c = u == null ? null : st.customerOf(u);
		if (c == null) return BAD_LOGIN;
		JsonObject j = new JsonObject();
		j.addProperty("username", s(u, "username"));
		j.addProperty("password", s(u, "password"));
		j.addProperty("customerID", Long.parseLong(s(c, "customerID")));
		Long last = Store.parseIso(s(u, "lastLogin"));
		j.addProperty("lastLogin", last == null ? "first log-in" : Store.format(Store.LOGIN, last));
		j.addProperty("isRetail", b(c, "isRetail"));
		j.addProperty("idString", s(c, "customerID"));
		j.addProperty("isTransit", b(c, "isTransit"));
		u.addProperty("lastLogin", Store.iso(Store.now()));
		return "SUCCESS|" + Store.plain(j);
	}

	private Object getGroupsAvailable(Map<String, String> p) {
		JsonObject u = st.userByName(p.get("username"));
		JsonObject c = u == null ? null : st.customerOf(u);
		JsonArray r = new JsonArray();
		if (c == null || !s(c, "customerID").equals(trim(p.get("custID")))) return Store.plain(r);
		String[][] keys = {{"vehicle", "groupVeh"}, {"worker", "groupWorker"}, {"scanned asset", "groupScannedAsset"}, {"pulsed asset", "groupPulsedAsset"}, {"location", "groupLocation"}};
		for (JsonObject g : list(arr(c, "groups"))) {
			JsonObject o = new JsonObject();
			String id = s(g, "groupID");
			o.addProperty("groupID", Integer.parseInt(id));
			o.addProperty("groupName", s(g, "groupName"));
			for (String[] k : keys) {
				List<String> ids = new ArrayList<>();
				for (JsonObject x : list(Store.objects(c, k[0])))
					if (id.equals("1") || Arrays.asList(s(x, "groupString").split(",")).contains(id)) ids.add(s(x, "ID"));
				o.addProperty(k[1], String.join(",", ids));
			}
			r.add(o);
		}
		return Store.plain(r);
	}

	// ---------------------------------------------------------------- objects

	/** An object as the app's MapObjectVehicle reads it: the data without server-only ("_") keys. */
	private static JsonObject out(JsonObject o) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
		String sn = s(o, "snippet");
		if (b(o, "_recovery")) sn += "<br>Recovery mode: ON";
		if (!sn.contains("[")) sn += "<br>Last update: [lastUpdateGMT]";
		r.addProperty("snippet", sn);
		if (!r.has("groupString")) r.addProperty("groupString", "");
		return r;
	}

	private Object getSEObjectList(JsonObject u, JsonObject c, String type) {
		switch (type) {
			case "route": return packed(routes(c, "live_route", "-1"));
			case "maintenance":
				return Store.allowed(u, "Maintenance") ? packed(maintenance(c, "-1")) : fail("You do not have the Maintenance permission");
			case "report_categories": return packed(arr(c, "reportCategories"));
			case "report": return packed(arr(c, "reports"));
			default:
				if (!Store.types(c).contains(type)) return fail("No " + type + " objects on this account");
				JsonArray r = new JsonArray();
				for (JsonObject o : list(Store.objects(c, type))) r.add(out(o));
				return packed(r);
		}
	}

	private Object getSEObject(JsonObject u, JsonObject c, String type, String id) {
		if (type.startsWith("clips-")) {
			if (!Store.allowed(u, "Clips")) return fail("You do not have the Clips permission");
			boolean worker = type.equals("clips-worker");
			JsonArray r = new JsonArray();
			List<JsonObject> clips = list(arr(c, "clips"));
			clips.sort(newest("EventDT"));
			for (JsonObject cl : clips) {
				String owner = s(cl, worker ? "DriverID" : "VehicleID");
				JsonObject o = Store.object(c, owner);
				if (o != null && s(o, "_type").equals(worker ? "worker" : "vehicle") && (id.equals("-1") || id.equals(owner))) r.add(cl);
			}
			return packed(r);
		}
		if (type.equals("maintenance"))
			return Store.allowed(u, "Maintenance") ? packed(maintenance(c, id)) : fail("You do not have the Maintenance permission");
		if (type.startsWith("live_route")) return packed(routes(c, type, id));
		JsonObject o = Store.object(c, id);
		return o == null ? fail("No object with ID " + id + " on this account") : packed(out(o));
	}

	// ---------------------------------------------------------------- work routes

	private JsonArray routes(JsonObject c, String type, String id) {
		JsonArray r = new JsonArray();
		for (JsonObject rt : list(arr(c, "routes"))) {
			boolean all = id.equals("-1") || id.isEmpty();
			boolean match = switch (type) {
				case "live_route-vehicle" -> all ? !s(rt, "Vehicle").isEmpty() : s(rt, "Vehicle").equals(id);
				case "live_route-worker" -> all ? !s(rt, "Worker").isEmpty() : s(rt, "Worker").equals(id);
				default -> all || s(rt, "ID").equals(id);
			};
			if (match) r.add(route(c, rt));
		}
		return r;
	}

	private JsonObject route(JsonObject c, JsonObject rt) {
		JsonArray jobs = new JsonArray();
		int done = 0, n = 0;
		for (JsonObject sp : list(arr(rt, "stops"))) {
			n++;
			JsonObject j = new JsonObject();
			boolean arrived = !s(sp, "GmtGPSArrival").isEmpty(), left = !s(sp, "GmtGPSDeparture").isEmpty();
			if (left) done++;
			j.addProperty("StopOrder", String.valueOf(n));
			j.addProperty("StopColor", left ? "#2E7D32" : arrived ? "#F9A825" : "#9E9E9E");
			j.addProperty("Latitude", s(sp, "Latitude"));
			j.addProperty("Longitude", s(sp, "Longitude"));
			for (String k : new String[]{"GmtTime", "GmtGPSArrival", "GmtGPSDeparture", "GmtDispatchArrival", "GmtDispatchDeparture"})
				j.addProperty(k, s(sp, k));
			j.addProperty("SvgPath", "pin");
			j.addProperty("ID", s(sp, "ID"));
			j.addProperty("Title", s(sp, "Title"));
			j.addProperty("Snippet", safe(s(sp, "address")) + "<br>Planned [GmtTime]" + (arrived ? "<br>Arrived [GmtGPSArrival]" : "")
					+ (left ? "<br>Departed [GmtGPSDeparture]" : "") + (!arrived ? "<br>Not reached yet" : ""));
			jobs.add(j);
		}
		JsonObject v = Store.object(c, s(rt, "Vehicle")), w = Store.object(c, s(rt, "Worker"));
		JsonObject r = new JsonObject();
		r.addProperty("ID", s(rt, "ID"));
		r.addProperty("Title", s(rt, "Title"));
		r.addProperty("Snippet", "Started [GmtTime]" + (v == null ? "" : "<br>Vehicle: " + safe(name(v))) + (w == null ? "" : "<br>Worker: " + safe(name(w)))
				+ "<br>" + done + " of " + n + " stops completed");
		r.addProperty("Vehicle", s(rt, "Vehicle"));
		r.addProperty("Worker", s(rt, "Worker"));
		r.addProperty("TotalStops", String.valueOf(n));
		r.addProperty("Completed", String.valueOf(done));
		r.addProperty("GmtTime", s(rt, "GmtTime"));
		r.add("Job_list", jobs);
		return r;
	}

	// ---------------------------------------------------------------- maintenance

	/** DUE / WARN / OK from the distance or hours since the last service, else the stored status. */
	private static String status(JsonObject m, JsonObject o) {
		double io = d(m, "intervalODO"), ie = d(m, "intervalEOT");
		if (io <= 0 && ie <= 0) return s(m, "Status").isEmpty() ? "OK" : s(m, "Status");
		double r = Math.max(io > 0 ? (d(o, "_odometer") - d(m, "lastODO")) / io : 0, ie > 0 ? (d(o, "_engineHours") - d(m, "lastEOT")) / ie : 0);
		return r >= 1 ? "DUE" : r >= 0.9 ? "WARN" : "OK";
	}

	private JsonArray maintenance(JsonObject c, String id) {
		JsonArray r = new JsonArray();
		for (JsonObject m : list(arr(c, "maintenance"))) {
			JsonObject o = Store.object(c, s(m, "InsightID"));
			if (o == null || !(id.equals("-1") || id.equals(s(o, "ID")))) continue;
			JsonObject last = null;
			for (JsonObject h : list(arr(c, "maintenanceHistory")))
				if (s(h, "maintID").equals(s(m, "ID")) && (last == null || s(h, "GmtTime").compareTo(s(last, "GmtTime")) > 0)) last = h;
			List<String> lines = new ArrayList<>();
			if (!s(m, "note").isEmpty()) lines.add(safe(s(m, "note")));
			if (d(m, "intervalODO") > 0) lines.add("Every " + num(d(m, "intervalODO")) + " mi, next at " + num(d(m, "lastODO") + d(m, "intervalODO")) + " mi");
			if (d(m, "intervalEOT") > 0) lines.add("Every " + num(d(m, "intervalEOT")) + " h, next at " + num(d(m, "lastEOT") + d(m, "intervalEOT")) + " h");
			lines.add("Last service: [GmtTime]");
			JsonObject x = new JsonObject();
			x.addProperty("ID", s(m, "ID"));
			x.addProperty("Title", s(m, "Title"));
			x.addProperty("Snippet", String.join("<br>", lines));
			x.addProperty("UnitType", s(o, "_type"));
			x.addProperty("InsightID", s(o, "ID"));
			x.addProperty("Status", status(m, o));
			x.addProperty("GmtTime", s(m, "GmtTime"));
			x.addProperty("Name", name(o));
			x.addProperty("IsDTC", b(m, "IsDTC") ? "true" : "false");
			x.addProperty("CurrentODO", num(d(o, "_odometer")));
			x.addProperty("CurrentEOT", num(d(o, "_engineHours")));
			x.addProperty("technician", s(last, "technician"));
			x.addProperty("workOder", s(last, "workOrder"));
			x.addProperty("serviceCost", s(last, "serviceCost"));
			x.addProperty("additionalInfo", s(last, "additionalInfo"));
			r.add(x);
		}
		return r;
	}

	private Object submitMaintenance(JsonObject u, JsonObject c, String objectId, String info) {
		if (!Store.allowed(u, "Maintenance")) return fail("You do not have the Maintenance permission");
		JsonObject o = Store.object(c, objectId);
		if (o == null) return fail("No object with ID " + objectId + " on this account");
		String[] a = fields(info);
		if (a.length < 6) return fail("Incomplete maintenance record");
		String title = f(a, 2);
		Double odo = parseNum(f(a, 4)), eot = parseNum(f(a, 5));
		if (title.isEmpty() || title.equals("null")) return fail("Enter the name of the service");
		if (odo == null || eot == null || odo < 0 || eot < 0) return fail("Odometer and engine hours must be numbers");
		Long t = Store.parseIso(f(a, 3));
		if (f(a, 0).equalsIgnoreCase("true") || t == null) t = Store.now();
		if (t > Store.now() + 300) return fail("The service date is in the future");
		JsonObject m = null;
		for (JsonObject x : list(arr(c, "maintenance")))
			if (s(x, "ID").equals(f(a, 1)) && s(x, "InsightID").equals(objectId)) m = x;
		if (m == null) {
			if (!f(a, 1).equals("-1")) return fail("No service " + f(a, 1) + " for " + name(o));
			m = new JsonObject();
			m.addProperty("ID", st.nextId());
			m.addProperty("InsightID", objectId);
			m.addProperty("Title", title);
			m.addProperty("IsDTC", false);
			arr(c, "maintenance").add(m);
		}
		m.addProperty("lastODO", odo);
		m.addProperty("lastEOT", eot);
		m.addProperty("Status", "OK");
		if (Store.parseIso(s(m, "GmtTime")) == null || t >= Store.parseIso(s(m, "GmtTime"))) m.addProperty("GmtTime", Store.iso(t));
		if (odo > d(o, "_odometer")) o.addProperty("_odometer", odo);
		if (eot > d(o, "_engineHours")) o.addProperty("_engineHours", eot);
		JsonObject h = new JsonObject();
		h.addProperty("Indx", st.nextId());
		h.addProperty("maintID", s(m, "ID"));
		h.addProperty("InsightID", objectId);
		h.addProperty("Title", s(m, "Title"));
		h.addProperty("GmtTime", Store.iso(t));
		h.addProperty("ODO", num(odo));
		h.addProperty("EOT", num(eot));
		String[] extra = {"technician", "workOrder", "serviceCost", "additionalInfo"};
		for (int i = 0; i < 4; i++) if (!f(a, 6 + i).isEmpty() && !f(a, 6 + i).equals("null")) h.addProperty(extra[i], f(a, 6 + i));
		h.addProperty("by", s(u, "username"));
		arr(c, "maintenanceHistory").add(h);
		return ok("Service " + s(m, "Title") + " saved for " + name(o));
	}

	private JsonArray maintenanceHistory(JsonObject c, String id) {
		List<JsonObject> hs = list(arr(c, "maintenanceHistory"));
		hs.sort(newest("GmtTime"));
		JsonArray r = new JsonArray();
		for (JsonObject h : hs) {
			if (!(id.equals("-1") || s(h, "InsightID").equals(id))) continue;
			StringBuilder sn = new StringBuilder("<b>" + safe(s(h, "Title")) + "</b>");
			if (!s(h, "ODO").isEmpty()) sn.append("<br>Odometer: ").append(safe(s(h, "ODO"))).append(" mi");
			if (!s(h, "EOT").isEmpty()) sn.append("<br>Engine hours: ").append(safe(s(h, "EOT")));
			for (String[] k : new String[][]{{"technician", "Technician"}, {"workOrder", "Work order"}, {"serviceCost", "Cost"}, {"additionalInfo", "Notes"}})
				if (!s(h, k[0]).isEmpty()) sn.append("<br>").append(k[1]).append(": ").append(safe(s(h, k[0])));
			JsonObject x = new JsonObject();
			x.addProperty("Indx", s(h, "Indx"));
			x.addProperty("Snippet", sn.toString());
			x.addProperty("GmtTime", s(h, "GmtTime"));
			r.add(x);
		}
		return r;
	}

	// ---------------------------------------------------------------- history and recents

	private Object getSEHistoryList(JsonObject u, JsonObject c, Map<String, String> p) {
		String type = kind(p.get("objectType")), id = trim(p.get("objectIdentifier"));
		if (type.equals("maintenance"))
			return Store.allowed(u, "Maintenance") ? packed(maintenanceHistory(c, id)) : fail("You do not have the Maintenance permission");
		if (!Store.allowed(u, "History")) return fail("You do not have the History permission");
		JsonObject o = Store.object(c, id);
		if (o == null || !(type.isEmpty() || type.equals(s(o, "_type")))) return fail("No " + type + " with ID " + id + " on this account");
		long[] from = Store.parseUs(p.get("utcStart")), to = Store.parseUs(p.get("utcEnd"));
		if (from == null || to == null || to[0] < from[0]) return fail("Invalid date range");
		JsonArray h = new Track(o).history(from[0], to[0] + (to[1] == 1 ? 59 : 0), name(o));
		return h.size() == 0 ? fail("No history data for " + name(o) + " in the selected range") : packed(h);
	}

	private Object getSERecents(JsonObject c, String type, String id) {
		JsonObject o = Store.object(c, id);
		if (o == null) return fail("No object with ID " + id + " on this account");
		String n = name(o), status = s(o, "vehicleStatus");
		Track tr = new Track(o);
		switch (type) {
			case "trip": {
				long[] t = tr.lastTrip();
				return t == null ? fail("No trips recorded for " + n) : ok(Store.format(Store.TRIP, t[0]) + "-" + Store.format(Store.TRIP, t[1]));
			}
			case "current_trip":
				if (!status.equalsIgnoreCase("In Transit") || tr.eventStart == null) return fail(n + " is not on a trip now");
				return ok(Store.format(Store.TRIP, tr.eventStart) + "-" + Store.format(Store.TRIP, tr.last));
			case "stop": {
				if (tr.eventStart != null && (status.equalsIgnoreCase("Parked") || status.equalsIgnoreCase("Stopped")))
					return ok(status + " at " + s(o, "address") + " since [t]") + "|" + Store.format(Store.RECENT, tr.eventStart);
				if (tr.eventStart != null && status.equalsIgnoreCase("In Transit")) return ok("Last stop ended [t]") + "|" + Store.format(Store.RECENT, tr.eventStart);
				long[] t = tr.lastTrip();
				return t == null ? fail("No stops recorded for " + n) : ok("Stopped since [t]") + "|" + Store.format(Store.RECENT, t[1]);
			}
			case "alert": {
				JsonObject e = latest(arr(c, "events"), "time", x -> s(x, "objectID").equals(id) && s(x, "type").equals("alert"));
				return e == null ? fail("No recent alerts for " + n) : ok(s(e, "title")) + "|" + text(s(e, "text") + " (" + recent(s(e, "time")) + " UTC)");
			}
			case "clip": {
				JsonObject e = latest(arr(c, "clips"), "EventDT", x -> (s(x, "VehicleID").equals(id) || s(x, "DriverID").equals(id)) && s(x, "ClipStatus").equals("VIDEO_UPLOADED"));
				return e == null ? fail("No uploaded clips for " + n) : ok(s(e, "ClipURL"));
			}
			case "job": {
				JsonObject e = latest(arr(c, "jobs"), "dateOfMsg", x -> s(x, "insightID").equals(id));
				if (e == null) return fail("No jobs for " + n);
				String t = s(e, "dateStopArrival").isEmpty() ? s(e, "dateOfMsg") : s(e, "dateStopArrival");
				return ok("Job " + s(e, "jobName") + ": " + s(e, "msgStatus") + " [t]") + "|" + recent(t);
			}
			case "message": {
				JsonObject e = latest(arr(c, "messages"), "dateOfMsg", x -> s(x, "insightID").equals(id));
				return e == null ? fail("No messages for " + n)
						: ok("Message from " + s(e, "sender") + ": " + s(e, "msgText") + " (" + s(e, "msgStatus") + ") [t]") + "|" + recent(s(e, "dateOfMsg"));
			}
			case "maintenance": {
				JsonObject e = latest(arr(c, "maintenanceHistory"), "GmtTime", x -> s(x, "InsightID").equals(id));
				return e == null ? fail("No maintenance done on " + n) : ok(s(e, "Title") + " done [t]") + "|" + recent(s(e, "GmtTime"));
			}
			default: return fail("Unknown recent type " + type);
		}
	}

	private static JsonObject latest(JsonArray a, String key, java.util.function.Predicate<JsonObject> f) {
		JsonObject best = null;
		for (JsonObject x : list(a)) if (f.test(x) && (best == null || s(x, key).compareTo(s(best, key)) > 0)) best = x;
		return best;
	}

	// ---------------------------------------------------------------- alerts

	private static final String[] RETAIL = {"insightID", "emailAddress", "textNumber", "textNetwork", "vehicleSecurityAlert", "speedAlert",
			"speedAlertThreshold", "motionAlert", "towAlert", "driverSecurityAlert", "lowBatteryAlert", "lowBatteryThreshold", "gfAlert",
			"gfLat", "gfLon", "gfShowLatLon", "gfAddress", "gfRadius", "gfEnterLeave"};

	private Object getSEAlerts(JsonObject u, JsonObject c) {
		if (!Store.allowed(u, "Alert")) return fail("You do not have the Alert permission");
		JsonArray r = new JsonArray();
		if (b(c, "isRetail")) {
			for (JsonObject a : list(arr(c, "retailAlerts"))) {
				JsonObject o = Store.object(c, s(a, "insightID"));
				if (o == null) continue;
				JsonObject x = a.deepCopy();
				x.addProperty("insightID", Integer.parseInt(s(a, "insightID")));
				x.addProperty("vehicleName", name(o));
				r.add(x);
			}
		} else {
			for (JsonObject a : list(arr(c, "alerts"))) r.add(a);
		}
		return r.size() == 0 ? fail("No alerts configured for this account") : packed(r);
	}

	private Object setSEAlert(JsonObject u, JsonObject c, String input) {
		if (!Store.allowed(u, "Alert")) return fail("You do not have the Alert permission");
		String[] a = fields(input);
		if (f(a, 0).equals("COMMERCIAL")) {
			String state = f(a, 2).toLowerCase(Locale.US);
			if (!state.equals("enabled") && !state.equals("disabled")) return fail("State must be enabled or disabled");
			for (JsonObject x : list(arr(c, "alerts")))
				if (s(x, "index").equals(f(a, 1))) {
					boolean same = s(x, "state").equalsIgnoreCase(state);
					x.addProperty("state", state);
					return ok(s(x, "alertName") + (same ? " was already " : " is now ") + state);
				}
			return fail("No alert " + f(a, 1) + " on this account");
		}
		if (!f(a, 0).equals("RETAIL") || a.length != 20) return fail("Malformed alert settings");
		JsonObject cur = null;
		for (JsonObject x : list(arr(c, "retailAlerts"))) if (s(x, "insightID").equals(f(a, 1))) cur = x;
		JsonObject o = Store.object(c, f(a, 1));
		if (cur == null || o == null) return fail("No vehicle " + f(a, 1) + " on this account");
		JsonObject nw = cur.deepCopy();
		for (int i = 1; i < 20; i++) {
			String k = RETAIL[i - 1], v = f(a, i);
			JsonElement old = cur.get(k);
			if (k.equals("insightID")) continue;
			if (k.equals("gfLat") || k.equals("gfLon") || k.equals("gfRadius") || k.equals("lowBatteryThreshold")
					|| k.equals("speedAlertThreshold") || k.equals("gfEnterLeave") || k.equals("gfShowLatLon")) {
				if (v.isEmpty() || v.equals("null")) continue;
				Double x = parseNum(v);
				if (x == null) return fail("Invalid value for " + k + ": " + v);
				if (k.equals("gfShowLatLon")) nw.addProperty(k, x != 0);
				else if (k.equals("speedAlertThreshold") || k.equals("gfEnterLeave")) nw.addProperty(k, (int) Math.round(x));
				else nw.addProperty(k, x);
			} else if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean()) nw.addProperty(k, v.equalsIgnoreCase("true"));
			else nw.addProperty(k, v.equals("null") ? "" : v);
		}
		if (b(nw, "speedAlert") && d(nw, "speedAlertThreshold") <= 0) return fail("Enter a speed threshold above 0");
		if (b(nw, "gfAlert") && d(nw, "gfRadius") <= 0) return fail("Enter a geofence radius above 0");
		if (nw.equals(cur)) return ok("No Data Modified");
		for (Map.Entry<String, JsonElement> e : nw.entrySet()) cur.add(e.getKey(), e.getValue());
		return ok("Alert settings saved for " + name(o));
	}

	// ---------------------------------------------------------------- dispatch

	private Object garmin(String id, String kind) {
		JsonObject c = st.ownerOf(trim(id));
		if (c == null) return new Server.Xml("");
		List<JsonObject> rows = list(arr(c, kind));
		rows.sort(newest("dateOfMsg"));
		StringBuilder b = new StringBuilder();
		for (JsonObject x : rows) {
			if (!s(x, "insightID").equals(trim(id))) continue;
			if (kind.equals("jobs"))
				b.append(item("JobInfo", "insightID", s(x, "insightID"), "jobName", s(x, "jobName"), "jobID", s(x, "jobID"), "jobInfo", s(x, "jobInfo"),
						"msgStatus", s(x, "msgStatus"), "dateOfMsg", when(s(x, "dateOfMsg")), "dateStopReceived", stop(x, "dateStopReceived"),
						"dateStopRead", stop(x, "dateStopRead"), "dateStopInTransit", stop(x, "dateStopInTransit"), "dateStopArrival", stop(x, "dateStopArrival")));
			else
				b.append(item("MessageInfo", "insightID", s(x, "insightID"), "sender", s(x, "sender"), "response", s(x, "response"), "msgText", s(x, "msgText"),
						"msgStatus", s(x, "msgStatus"), "dateOfMsg", when(s(x, "dateOfMsg")), "dateStopReceived", stop(x, "dateStopReceived"),
						"dateStopRead", stop(x, "dateStopRead")));
		}
		return new Server.Xml(b.toString());
	}

	private Object submitDispatch(JsonObject u, JsonObject c, Map<String, String> p) {
		if (!Store.allowed(u, "Dispatch")) return fail("You do not have the Dispatch permission");
		String type = kind(p.get("objectType")), id = trim(p.get("objectIdentifier"));
		JsonObject o = Store.object(c, id);
		if (o == null || !(type.isEmpty() || type.equals(s(o, "_type")))) return fail("No " + type + " with ID " + id + " on this account");
		if (!s(o, "_type").equals("vehicle") && !s(o, "_type").equals("worker")) return fail(name(o) + " cannot receive dispatch");
		String[] a = fields(p.get("dispatch_info"));
		if (f(a, 0).equals("W") && a.length >= 6)
			return addJob(u, c, o, f(a, 1), String.join("|", Arrays.copyOfRange(a, 5, a.length)), f(a, 4), parseNum(f(a, 2)), parseNum(f(a, 3)));
		if (f(a, 0).equals("TEXT") && a.length >= 4) {
			String body = String.join("|", Arrays.copyOfRange(a, 2, a.length - 1)).trim(), reply = f(a, a.length - 1);
			if (body.isEmpty()) return fail("Enter the message text");
			JsonObject m = new JsonObject();
			m.addProperty("insightID", id);
			m.addProperty("sender", f(a, 1).isEmpty() || f(a, 1).equals("null") ? s(u, "username") : f(a, 1));
			m.addProperty("response", "");
			m.addProperty("responseType", reply);
			m.addProperty("msgText", body);
			m.addProperty("msgStatus", "Sent");
			m.addProperty("dateOfMsg", Store.iso(Store.now()));
			m.addProperty("by", s(u, "username"));
			arr(c, "messages").add(m);
			return ok("Message sent to " + name(o));
		}
		return fail("Malformed dispatch");
	}

	private String addJob(JsonObject u, JsonObject c, JsonObject o, String jobName, String notes, String address, Double lat, Double lon) {
		if (jobName.isEmpty() || jobName.equals("null")) return fail("Enter a job name");
		if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180 || (lat == 0 && lon == 0)) return fail("Pick a valid job location");
		JsonObject j = new JsonObject();
		j.addProperty("insightID", s(o, "ID"));
		j.addProperty("jobName", jobName);
		j.addProperty("jobID", "J-" + st.nextId());
		notes = notes.equals("null") ? "" : notes;
		j.addProperty("jobInfo", (address.isEmpty() || address.equals("null") ? "" : address + (notes.isEmpty() ? "" : "<br>")) + notes);
		j.addProperty("msgStatus", "Sent");
		j.addProperty("dateOfMsg", Store.iso(Store.now()));
		j.addProperty("latitude", lat);
		j.addProperty("longitude", lon);
		j.addProperty("by", s(u, "username"));
		arr(c, "jobs").add(j);
		return ok("Job " + jobName + " sent to " + name(o));
	}

	// ---------------------------------------------------------------- remote commands

	private Object sendRemoteCommand(String cmd, String id) {
		JsonObject c = st.ownerOf(id), o = Store.object(c, id);
		if (o == null) return "FAILED - unit " + id + " not found";
		if (!s(o, "_type").equals("vehicle") && !s(o, "_type").equals("pulsed asset")) return "FAILED - " + name(o) + " does not take remote commands";
		if (!COMMANDS.contains(cmd)) return "FAILED - unknown command " + cmd;
		String res;
		if (cmd.equals("PING")) {
			long now = Store.now();
			o.addProperty("lastUpdateGMT", Store.iso(now));
			o.addProperty("addressDate", Store.iso(now + 1)); // the stored address still describes the position
			o.addProperty("eventDate", Store.iso(now));
			o.addProperty("eventType", "Ping");
			res = "OK - " + name(o) + " reported at " + Store.format(Store.RECENT, now) + " UTC";
		} else {
			String key = cmd.contains("LOCK") ? "_doors" : "_ignition";
			String want = switch (cmd) { case "LOCK" -> "locked"; case "UNLOCK" -> "unlocked"; case "Enable Ignition" -> "enabled"; default -> "disabled"; };
			String what = key.equals("_doors") ? "doors " : "ignition ";
			res = s(o, key).equals(want) ? "OK - " + what + "already " + want + " on " + name(o) : "OK - " + what + want + " on " + name(o);
			o.addProperty(key, want);
		}
		JsonObject log = new JsonObject();
		log.addProperty("objectID", id);
		log.addProperty("command", cmd);
		log.addProperty("result", res);
		log.addProperty("time", Store.iso(Store.now()));
		st.commands.add(log);
		return res;
	}

	// ---------------------------------------------------------------- bus routes

	private Object getBusRoutes(JsonObject c) {
		StringBuilder b = new StringBuilder();
		if (c != null)
			for (JsonObject r : list(arr(c, "busRoutes")))
				b.append(item("BusRoute", "routeID", s(r, "routeID"), "routeEnabled", String.valueOf(b(r, "routeEnabled")), "routeName", s(r, "routeName"),
						"routeVehicles", s(r, "routeVehicles"), "timeSlotInfo", String.join("\u00b1", strings(arr(r, "timeSlots")))));
		return new Server.Xml(b.toString());
	}

	private Object saveBusRoute(JsonObject c, String routeId, String bus) {
		if (c == null) return "Unable to save: unknown customer";
		if (routeId.isEmpty()) return "Unable to save: no route given";
		for (JsonObject r : list(arr(c, "busRoutes"))) {
			if (!s(r, "routeID").equals(routeId)) continue;
			List<String> ids = new ArrayList<>();
			for (String v : trim(bus).split(",")) {
				if (v.isBlank()) continue;
				JsonObject o = Store.object(c, v.trim());
				if (o == null || !s(o, "_type").equals("vehicle")) return "Unable to save: no bus with ID " + v.trim();
				if (!ids.contains(v.trim())) ids.add(v.trim());
			}
			r.addProperty("routeVehicles", String.join(",", ids));
			return "Bus assignment for " + s(r, "routeName") + " saved successfully (" + ids.size() + (ids.size() == 1 ? " bus)" : " buses)");
		}
		return "Unable to save: no route " + routeId;
	}

	// ---------------------------------------------------------------- generic methods

	private Object getGeneric(String[] a) {
		String cmd = f(a, 0) + "|" + f(a, 1);
		switch (cmd) {
			case "UPSELL|LINK": {
				JsonObject u = st.user(f(a, 4), f(a, 5));
				if (u == null || !s(u, "customerID").equals(f(a, 3))) return BAD_LOGIN;
				String key = f(a, 6);
				if (!Arrays.asList(s(u, "upsellLinks").split(",")).contains(key)) return fail(key + " is already part of your plan");
				JsonObject t = st.root.getAsJsonObject("upsellTexts").getAsJsonObject(key);
				if (t == null) return fail("No offer for " + key);
				return ok(s(t, "body")) + "|" + text(s(t, "button")) + "|" + text(s(t, "link")) + "|" + text(s(t, "title"));
			}
			case "SHARE|LINK": {
				JsonObject o = Store.object(st.ownerOf(f(a, 3)), f(a, 3));
				if (o == null) return fail("No object with ID " + f(a, 3));
				int hours;
				try { hours = Integer.parseInt(f(a, 4)); } catch (NumberFormatException e) { hours = 0; }
				if (hours < 1 || hours > 168) return fail("Enter a whole number of hours from 1 to 168");
				long exp = Store.now() + hours * 3600L;
				String url = s(st.root, "shareBaseUrl") + "/" + Long.toHexString((s(o, "ID") + ":" + exp + ":" + st.nextId()).hashCode() & 0xffffffffL) + "?id=" + s(o, "ID");
				JsonObject sh = new JsonObject();
				sh.addProperty("objectID", s(o, "ID"));
				sh.addProperty("url", url);
				sh.addProperty("expires", Store.iso(exp));
				st.shares.add(sh);
				return ok(url);
			}
			case "LIVECAM|LIVESTREAM": {
				JsonObject u = st.user(f(a, 3), f(a, 4));
				if (u == null || !s(u, "customerID").equals(f(a, 5))) return BAD_LOGIN;
				if (!Store.allowed(u, "LiveStream")) return fail("You do not have the LiveStream permission");
				JsonObject o = Store.object(st.customerOf(u), f(a, 6));
				if (o == null) return fail("No object with ID " + f(a, 6) + " on this account");
				return b(o, "hasCamera") ? ok(s(st.root, "livecamUrl") + "/" + s(o, "ID")) : fail(name(o) + " has no camera");
			}
			case "DRIVER_PORTAL|GET_PORTAL_URL": {
				JsonObject u = st.user(f(a, 6), f(a, 7));
				if (u == null || !s(u, "customerID").equals(f(a, 3))) return BAD_LOGIN;
				return ok(s(st.root, "portalUrl") + "?cust=" + f(a, 3) + "&role=" + f(a, 5) + "&user=" + s(u, "username"));
			}
			case "MAINTENANCE|INFO": {
				JsonObject o = Store.object(st.customer(f(a, 3)), f(a, 4));
				return o == null ? fail("No object with ID " + f(a, 4) + " on this account") : ok(num(d(o, "_odometer"))) + "|" + num(d(o, "_engineHours"));
			}
			default: return fail("Unknown request " + cmd);
		}
	}

	private Object setGeneric(String[] a) {
		String cmd = f(a, 0) + "|" + f(a, 1);
		JsonObject c = st.customer(f(a, 3));
		if (c == null) return fail("Unknown customer " + f(a, 3));
		switch (cmd) {
			case "ACTION|ANALYTICS": {
				JsonObject e = new JsonObject();
				e.addProperty("customerID", f(a, 3));
				e.addProperty("event", String.join("|", Arrays.copyOfRange(a, Math.min(4, a.length), a.length)));
				e.addProperty("time", Store.iso(Store.now()));
				st.analytics.add(e);
				return ok("Logged");
			}
			case "MAINTENANCE|INFO": {
				JsonObject o = Store.object(c, f(a, 4));
				if (o == null) return fail("No object with ID " + f(a, 4) + " on this account");
				Double odo = parseNum(f(a, 5)), eot = parseNum(f(a, 6));
				if (odo == null || eot == null || odo < 0 || eot < 0) return fail("Odometer and engine hours must be numbers");
				o.addProperty("_odometer", odo);
				o.addProperty("_engineHours", eot);
				return ok("Odometer " + num(odo) + " mi and engine hours " + num(eot) + " saved for " + name(o));
			}
			case "ACTION|CLIP": {
				JsonObject o = Store.object(c, f(a, 5));
				if (o == null) return fail("No object with ID " + f(a, 5) + " on this account");
				if (s(o, "_type").equals("vehicle") && !b(o, "hasCamera")) return fail(name(o) + " has no camera");
				int sec;
				try { sec = Integer.parseInt(f(a, 7)); } catch (NumberFormatException e) { sec = -1; }
				if (sec != 0 && (sec < 10 || sec > 60)) return fail("Clip length must be 10 to 60 seconds, or 0 for a snapshot");
				long[] t = Store.parseUs(f(a, 6));
				long at = t == null ? Store.now() : t[0];
				if (at > Store.now() + 300) return fail("The requested time is in the future");
				boolean worker = s(o, "_type").equals("worker");
				JsonObject cl = new JsonObject();
				cl.addProperty("ID", st.nextId());
				cl.addProperty("Title", sec == 0 ? "Snapshot" : sec + " s video");
				cl.addProperty("Snippet", "Requested by " + safe(f(a, 4)) + "<br>" + safe(name(o)));
				cl.addProperty("ClipType", sec == 0 ? "Snapshot" : "Video");
				cl.addProperty("EventDT", Store.iso(at));
				cl.addProperty("VehicleID", worker ? "0" : s(o, "ID"));
				cl.addProperty("DriverID", worker ? s(o, "ID") : s(o, "driverID").isEmpty() ? "0" : s(o, "driverID"));
				cl.addProperty("ClipStatus", "VIDEO_REQUESTED");
				cl.addProperty("ClipURL", "");
				arr(c, "clips").add(cl);
				return ok((sec == 0 ? "Snapshot" : "Clip") + " requested for " + name(o) + " at " + Store.format(Store.RECENT, at) + " UTC");
			}
			case "REPORT|SEND": {
				JsonObject r = null;
				for (JsonObject x : list(arr(c, "reports"))) if (s(x, "ID").equals(f(a, 5))) r = x;
				if (r == null) return fail("No report " + f(a, 5));
				List<String> mails = new ArrayList<>();
				for (String m : f(a, 6).split(",")) if (!m.isBlank()) mails.add(m.trim());
				for (String m : mails) if (!m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email address " + m);
				String kind = f(a, 7).toUpperCase(Locale.US);
				if (mails.isEmpty()) return fail("Enter at least one email address");
				if (!kind.equals("PDF") && !kind.equals("EXCEL")) return fail("Unknown file type " + f(a, 7));
				JsonObject sent = new JsonObject();
				sent.addProperty("reportID", s(r, "ID"));
				sent.addProperty("to", String.join(",", mails));
				sent.addProperty("type", kind);
				sent.addProperty("by", f(a, 4));
				sent.addProperty("time", Store.iso(Store.now()));
				st.reportsSent.add(sent);
				return ok(s(r, "Title") + " (" + kind + ") will be emailed to " + String.join(", ", mails));
			}
			case "ACTION|RENAME": {
				JsonObject o = Store.object(c, f(a, 5));
				if (o == null || !s(o, "_type").equalsIgnoreCase(f(a, 4))) return fail("No " + f(a, 4) + " with ID " + f(a, 5) + " on this account");
				String n = String.join("|", Arrays.copyOfRange(a, Math.min(6, a.length), a.length)).trim();
				if (n.isEmpty()) return fail("Enter a name");
				if (n.contains("|")) return fail("A name cannot contain a vertical bar");
				for (JsonObject x : list(Store.objects(c, s(o, "_type"))))
					if (x != o && name(x).equalsIgnoreCase(n)) return fail("The name " + n + " is already in use");
				String old = name(o);
				o.addProperty("name", n);
				if (o.has("vehicleName")) o.addProperty("vehicleName", n);
				return ok(old + " renamed to " + n);
			}
			case "ACTION|RECOVER": {
				JsonObject o = Store.object(c, f(a, 4));
				if (o == null) return fail("No object with ID " + f(a, 4) + " on this account");
				if (!(b(o, "isTTU") || s(o, "_type").equals("pulsed asset"))) return fail(name(o) + " does not support recovery mode");
				String mode = f(a, 5).toLowerCase(Locale.US);
				if (!mode.equals("on") && !mode.equals("off")) return fail("Mode must be on or off");
				boolean on = mode.equals("on"), was = b(o, "_recovery");
				o.addProperty("_recovery", on);
				return ok("Recovery mode " + (was == on ? "is already " : "turned ") + mode + " for " + name(o));
			}
			default: return fail("Unknown request " + cmd);
		}
	}

	// ---------------------------------------------------------------- kept only

	private Object sendFeedback(String text) {
		String t = text == null ? "" : text.startsWith("null") ? text.substring(4) : text;
		String contact = "";
		int i = t.indexOf("\u00bfContact\u00b1");
		if (i >= 0) { contact = t.substring(i + 9).trim(); t = t.substring(0, i); }
		if (t.isBlank()) return "Feedback is empty";
		JsonObject f = new JsonObject();
		f.addProperty("text", t.trim());
		f.addProperty("contact", contact);
		f.addProperty("time", Store.iso(Store.now()));
		st.feedback.add(f);
		return "Feedback sent successfully";
	}

	private Object registerDevice(Map<String, String> p, boolean add) {
		JsonObject u = st.userByName(p.get("username"));
		if (u == null || !s(u, "customerID").equals(trim(p.get("customerID")))) return fail("Unknown user for this customer");
		String reg = trim(p.get("registrationID"));
		if (reg.isEmpty()) return fail("Missing registration ID");
		for (int i = 0; i < st.devices.size(); i++) {
			JsonObject d = st.devices.get(i).getAsJsonObject();
			if (s(d, "registrationID").equals(reg)) {
				st.devices.remove(i);
				if (!add) return ok("Device unregistered");
				break;
			}
		}
		if (!add) return fail("Device not registered");
		JsonObject d = new JsonObject();
		for (String k : new String[]{"customerID", "username", "platform", "deviceType", "registrationID"}) d.add(k, new JsonPrimitive(trim(p.get(k))));
		d.addProperty("time", Store.iso(Store.now()));
		st.devices.add(d);
		return ok("Device registered");
	}
}
