/*
 * Server stand-in, location / sign-in area: mobile signs (module 17) and attendance
 * check-in. Signs are kept in store "sign".records as {userid, operateDate "yyyy-MM-dd", operateTime
 * "HH:mm:ss", latitude, longitude, address, remark, type "mobile_sign"|"checkin"|"checkout", attachmentIds}.
 *
 * - getjson module=17 func=list: scope, pageindex (from 1), pagesize (0 or empty = all), fromdate / enddate
 *   ("yyyy-MM-dd HH:mm:ss", empty = open), operaterid ("" = the session user, else one of its direct
 *   reports), signtype ("" all, "1" attendance, "2" mobile signs) -> {pageindex, pagesize, ishavenext "0"|"1",
 *   list:[{operateDate, operateTime, latitude, longitude, address, remark, operateType {type}, attachmentIds}]},
 *   newest first.
 * - postjson module=17 operation=create: latlng "lat,lng", address, remark, attachmentIds (ids from
 *   saveimage) -> {"result":"1"}; a bad point or an empty address -> error 014.
 * - checkin type=getStatus -> {signbtns:[{type "OnDuty"|"OffDuty", time (store sign.onDuty/offDuty),
 *   isEnable "true"|"false", detail {signDate, signTime, address} once done today}]}: sign-in once a day,
 *   sign-out any time after it (the last one counts).
 * - checkin type=checkin: signType 1 in / 2 out, latitude, longitude, address -> {result "1", message} or
 *   {result "0", message} (already signed in today; sign-out before sign-in; no point).
 * - /v3/geocode/regeo (the map vendor's web service as RongIMLocationActivity asks it; the app's base URL is its
 *   setting "amapWebApi"): location "lng,lat" (the device's fix), radius (m, default 1000) -> {status "1",
 *   regeocode {pois:[{name, address, location "lng,lat", distance}]}}: store sign.places [{name, address,
 *   latitude, longitude}] within the radius, nearest first. /v3/staticmap: a drawn picture for the message.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class SignMethods {

	private final EMobileServer s;

	private SignMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		SignMethods m = new SignMethods(s);
		s.method("getjson&module=17", m::list);
		s.method("postjson&module=17", m::create);
		s.method("checkin&type=getStatus", m::status);
		s.method("checkin&type=checkin", m::checkin);
		s.page("/v3/geocode/regeo", m::nearby);
		s.page("/v3/staticmap", req -> Response.bytes("image/png", Pictures.badge("A", req.get("location", ""), 150)));
	}

	private static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	private JsonObject section() {
		if (!s.store.has("sign")) {
			s.store.add("sign", new JsonObject());
		}
		JsonObject o = s.store.getAsJsonObject("sign");
		if (!o.has("records")) {
			o.add("records", new JsonArray());
		}
		return o;
	}

	private synchronized JsonObject record(JsonObject user, String lat, String lng, String address, String remark,
			String type, String attachments) {
		Date now = new Date();
		JsonObject r = new JsonObject();
		r.addProperty("userid", str(user, "id"));
		r.addProperty("operateDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
		r.addProperty("operateTime", new SimpleDateFormat("HH:mm:ss").format(now));
		r.addProperty("latitude", lat);
		r.addProperty("longitude", lng);
		r.addProperty("address", address);
		r.addProperty("remark", remark);
		r.addProperty("type", type);
		r.addProperty("attachmentIds", attachments);
		section().getAsJsonArray("records").add(r);
		return r;
	}

	private static boolean isPoint(String lat, String lng) {
		try {
			double a = Double.parseDouble(lat.trim());
			double b = Double.parseDouble(lng.trim());
			return a >= -90 && a <= 90 && b >= -180 && b <= 180 && !(a == 0 && b == 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- mobile signs

	private Response list(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String who = req.get("operaterid", "").trim();
		if (who.isEmpty()) {
			who = me;
		} else if (!who.equals(me)) {
			JsonObject other = s.userById(who);
			if (other == null || !str(other, "managerid").equals(me)) {
				return Response.json(EMobileServer.error("没有查看该人员签到的权限", "014"));
			}
		}
		String from = req.get("fromdate", "").trim();
		String to = req.get("enddate", "").trim();
		String signType = req.get("signtype", "").trim();
		int page;
		int size;
		try {
			page = Math.max(1, Integer.parseInt(req.get("pageindex", "1").trim().isEmpty() ? "1" : req.get("pageindex", "1").trim()));
			size = req.get("pagesize", "").trim().isEmpty() ? 0 : Integer.parseInt(req.get("pagesize", "").trim());
		} catch (NumberFormatException e) {
			return Response.json(EMobileServer.error("分页参数错误", "014"));
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement e : section().getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			String when = str(r, "operateDate") + " " + str(r, "operateTime");
			boolean mobile = "mobile_sign".equals(str(r, "type"));
			if (str(r, "userid").equals(who) && (from.isEmpty() || when.compareTo(from) >= 0)
					&& (to.isEmpty() || when.compareTo(to) <= 0)
					&& (signType.isEmpty() || ("2".equals(signType) == mobile))) {
				hits.add(0, r);
			}
		}
		hits.sort((a, b) -> (str(b, "operateDate") + str(b, "operateTime")).compareTo(str(a, "operateDate") + str(a, "operateTime")));
		int first = size > 0 ? (page - 1) * size : 0;
		int end = size > 0 ? Math.min(hits.size(), first + size) : hits.size();
		JsonArray list = new JsonArray();
		for (int i = first; i < end; i++) {
			JsonObject r = hits.get(i);
			JsonObject o = new JsonObject();
			for (String k : new String[] { "operateDate", "operateTime", "latitude", "longitude", "address", "remark", "attachmentIds" }) {
				o.addProperty(k, str(r, k));
			}
			JsonObject t = new JsonObject();
			t.addProperty("type", str(r, "type"));
			o.add("operateType", t);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("pageindex", String.valueOf(page));
		o.addProperty("pagesize", String.valueOf(size));
		o.addProperty("ishavenext", end < hits.size() ? "1" : "0");
		o.add("list", list);
		return Response.json(o);
	}

	private Response create(Request req) {
		if (req.user == null) {
			return expired();
		}
		if (!"create".equals(req.get("operation", ""))) {
			return Response.json(EMobileServer.error("unknown operation " + req.get("operation", ""), "014"));
		}
		String[] latlng = req.get("latlng", "").split(",");
		if (latlng.length != 2 || !isPoint(latlng[0], latlng[1])) {
			return Response.json(EMobileServer.error("签到位置无效", "014"));
		}
		String address = req.get("address", "").trim();
		if (address.isEmpty()) {
			return Response.json(EMobileServer.error("签到地址不能为空", "014"));
		}
		record(req.user, latlng[0].trim(), latlng[1].trim(), address, req.get("remark", ""), "mobile_sign",
				req.get("attachmentIds", ""));
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		return Response.json(o);
	}

	// ---------------------------------------------------------------- attendance

	/** The user's last record of this type today, or null. */
	private JsonObject today(JsonObject user, String type) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonObject last = null;
		for (JsonElement e : section().getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			if (str(r, "userid").equals(str(user, "id")) && type.equals(str(r, "type")) && day.equals(str(r, "operateDate"))) {
				last = r;
			}
		}
		return last;
	}

	private static JsonObject button(String type, String time, boolean enabled, JsonObject done) {
		JsonObject b = new JsonObject();
		b.addProperty("type", type);
		b.addProperty("time", time);
		b.addProperty("isEnable", enabled ? "true" : "false");
		if (done != null) {
			JsonObject d = new JsonObject();
			d.addProperty("signDate", str(done, "operateDate"));
			d.addProperty("signTime", str(done, "operateTime"));
			d.addProperty("address", str(done, "address"));
			b.add("detail", d);
		}
		return b;
	}

	private Response status(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject in = today(req.user, "checkin");
		JsonObject out = today(req.user, "checkout");
		JsonArray btns = new JsonArray();
		btns.add(button("OnDuty", str(section(), "onDuty"), in == null, in));
		btns.add(button("OffDuty", str(section(), "offDuty"), in != null, out));
		JsonObject o = new JsonObject();
		o.add("signbtns", btns);
		return Response.json(o);
	}

	private Response checkin(Request req) {
		if (req.user == null) {
			return expired();
		}
		String type = req.get("signType", "");
		JsonObject o = new JsonObject();
		String message;
		if (!isPoint(req.get("latitude", ""), req.get("longitude", ""))) {
			message = "没有签到位置";
		} else if ("1".equals(type) && today(req.user, "checkin") != null) {
			message = "今天已经签到";
		} else if ("2".equals(type) && today(req.user, "checkin") == null) {
			message = "还没有签到，不能签退";
		} else if ("1".equals(type) || "2".equals(type)) {
			JsonObject r = record(req.user, req.get("latitude", "").trim(), req.get("longitude", "").trim(),
					req.get("address", ""), "", "1".equals(type) ? "checkin" : "checkout", "");
			o.addProperty("result", "1");
			o.addProperty("message", ("1".equals(type) ? "签到成功 " : "签退成功 ") + str(r, "operateTime"));
			return Response.json(o);
		} else {
			message = "unknown signType " + type;
		}
		o.addProperty("result", "0");
		o.addProperty("message", message);
		return Response.json(o);
	}

	/** Places of store sign.places within the radius of the asked point, nearest first. */
	private Response nearby(Request req) {
		String[] ll = req.get("location", "").split(",");
		JsonObject o = new JsonObject();
		JsonArray pois = new JsonArray();
		try {
			double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
			double radius = Double.parseDouble(req.get("radius", "1000"));
			List<JsonObject> near = new ArrayList<JsonObject>();
			JsonArray places = section().has("places") ? section().getAsJsonArray("places") : new JsonArray();
			for (JsonElement e : places) {
				JsonObject p = e.getAsJsonObject();
				double plat = p.get("latitude").getAsDouble(), plng = p.get("longitude").getAsDouble();
				double dLat = Math.toRadians(plat - lat), dLng = Math.toRadians(plng - lng);
				double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat))
						* Math.sin(dLng / 2) * Math.sin(dLng / 2);
				double d = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
				if (d <= radius) {
					JsonObject poi = new JsonObject();
					poi.addProperty("name", str(p, "name"));
					poi.addProperty("address", str(p, "address"));
					poi.addProperty("location", plng + "," + plat);
					poi.addProperty("distance", String.valueOf(Math.round(d)));
					near.add(poi);
				}
			}
			near.sort((a, b) -> Long.compare(Long.parseLong(str(a, "distance")), Long.parseLong(str(b, "distance"))));
			near.forEach(pois::add);
			o.addProperty("status", "1");
		} catch (RuntimeException e) {
			o.addProperty("status", "0");
			o.addProperty("info", "INVALID_PARAMS");
		}
		JsonObject geo = new JsonObject();
		geo.add("pois", pois);
		o.add("regeocode", geo);
		return Response.json(o);
	}
}
