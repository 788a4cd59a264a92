// Position history for the replacement of the app's web service, written for this project.
// History is not stored in data.json: it is generated in code, deterministically, from each
// object's position, ID, status and times, for the last 14 days up to the object's last report,
// so "today" and "yesterday" always have points whatever the current date.
// Every 6 hours (cycle shifted per object) an object that moves is parked at its position
// (a report each hour), drives out for an hour (a report each 15 minutes), stops for 30 minutes,
// and drives back. After its eventStartGMT it stays as its current status says: In Transit
// objects drive in their directionHeading up to the current position, others stand still.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

final class Track {
	static final long STEP = 900, CYCLE = 21600, KEEP = 14 * 86400L;
	private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	final JsonObject o;
	final String type, status;
	final double lat, lon, dist, bearing;
	final long offset, last;
	final Long eventStart;

	Track(JsonObject o) {
		this.o = o;
		type = Store.s(o, "_type");
		status = Store.s(o, "vehicleStatus");
		lat = Store.d(o, "latitude");
		lon = Store.d(o, "longitude");
		long id = Math.abs(Store.s(o, "ID").hashCode());
		try { id = Long.parseLong(Store.s(o, "ID")); } catch (NumberFormatException ignored) { }
		offset = id * 7 % 24 * STEP;
		bearing = id * 73 % 360;
		dist = switch (type) { case "vehicle" -> 0.4; case "pulsed asset" -> 0.15; case "worker" -> 0.05; default -> 0; };
		Long l = Store.parseIso(Store.s(o, "lastUpdateGMT"));
		last = l == null ? Store.now() : Math.min(l, Store.now());
		eventStart = Store.parseIso(Store.s(o, "eventStartGMT"));
	}

	boolean moves() { return dist > 0; }

	/** {latitude, longitude, heading, state}: state 0 parked, 1 stopped, 2 moving. */
	private double[] at(long t) {
		if (eventStart != null && t >= eventStart) {
			if (!status.equalsIgnoreCase("In Transit")) return new double[]{lat, lon, 0, status.equalsIgnoreCase("Stopped") ? 1 : 0};
			double h = heading(Store.s(o, "directionHeading")), back = -(last - t) / (double) STEP * dist / 4;
			return move(back, h, h);
		}
		int ph = (int) (Math.floorMod(t - offset, CYCLE) / STEP);
		if (ph >= 8 && ph <= 11) return move(dist * (ph - 7) / 4, bearing, bearing);
		if (ph == 12 || ph == 13) return move(dist, bearing, bearing, 1);
		if (ph >= 14 && ph <= 17) return move(dist * (17 - ph) / 4, bearing, (bearing + 180) % 360);
		return new double[]{lat, lon, 0, 0};
	}

	private double[] move(double f, double b, double heading) { return move(f, b, heading, 2); }

	private double[] move(double f, double b, double heading, int state) {
		double r = Math.toRadians(b);
		return new double[]{lat + f * Math.cos(r), lon + f * Math.sin(r) / Math.cos(Math.toRadians(lat)), heading, state};
	}

	static double heading(String compass) {
		for (int i = 0; i < COMPASS.length; i++) if (COMPASS[i].equalsIgnoreCase(compass == null ? "" : compass.trim())) return i * 45;
		return 0;
	}

	/** History records from..to (seconds, inclusive), as the History screen reads them. */
	JsonArray history(long from, long to, String name) {
		JsonArray r = new JsonArray();
		boolean scans = type.equals("scanned asset");
		if (!moves() && !scans) return r;
		long start = Math.max(from, Store.now() - KEEP);
		for (long t = Math.floorDiv(start + STEP - 1, STEP) * STEP; t <= Math.min(to, last); t += STEP) {
			double[] f = scans ? new double[]{lat, lon, 0, 0} : at(t);
			int state = (int) f[3];
			if (scans ? t % 10800 != 0 : state == 0 && t % 3600 != 0) continue;
			int mph = state == 2 ? (int) Math.round(dist * 111 * 0.621) : 0; // dist/4 degrees each 15 minutes
			String label = scans ? "Scanned" : state == 2 ? "In Transit" : state == 1 ? "Stopped" : "Parked";
			String where = state == 2 ? String.format(Locale.US, "%d mph %s", mph, COMPASS[(int) Math.round(f[2] / 45) % 8])
					: Math.abs(f[0] - lat) < 1e-9 && Math.abs(f[1] - lon) < 1e-9 ? Store.s(o, "address") : String.format(Locale.US, "%.5f, %.5f", f[0], f[1]);
			JsonObject h = new JsonObject();
			h.addProperty("title", Service.noKeys(name) + " - " + label);
			h.addProperty("snippet", "[gmtTime]<br>" + label + "<br>" + Service.noKeys(where));
			h.addProperty("gmtTime", Store.iso(t));
			h.addProperty("latitude", Math.round(f[0] * 1e6) / 1e6);
			h.addProperty("longitude", Math.round(f[1] * 1e6) / 1e6);
			h.addProperty("heading", (int) f[2]);
			h.addProperty("speed", mph);
			h.addProperty("address", Service.noKeys(where));
			int icon = state == 2 ? 4 : state == 1 ? 2 : 1;
			int def = Math.max(1, (int) Store.d(o, "DefaultIconNumber"));
			h.addProperty("IconNumber", icon);
			h.addProperty("iconNumber", icon);
			h.addProperty("DefaultIconNumber", def);
			h.addProperty("defaultIconNumber", def);
			r.add(h);
		}
		return r;
	}

	/** The last finished trip {start, end} of the cycle before the current status began, or null. */
	long[] lastTrip() {
		if (!moves()) return null;
		long limit = eventStart == null ? last : Math.min(eventStart, last);
		long c = Math.floorDiv(limit - offset, CYCLE) * CYCLE + offset;
		for (int k = 0; k < 3; k++, c -= CYCLE) {
			if (c + 18 * STEP <= limit) return new long[]{c + 14 * STEP, c + 18 * STEP};
			if (c + 12 * STEP <= limit) return new long[]{c + 8 * STEP, c + 12 * STEP};
		}
		return null;
	}
}
