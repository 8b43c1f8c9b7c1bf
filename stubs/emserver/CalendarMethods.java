/*
 * Part of the server stand-in (see EMobileServer): the calendar module (module 4) and the common phrases.
 * - client.do?method=getjson&module=4&func=list (fromdate, enddate, selectUser, isShare): the schedules of the
 *   session user (creator or receiver), of one of the user's subordinates (selectUser), or of the user and
 *   all the subordinates (isShare=1) that overlap the window.
 * - getjson&module=4&func=getview&id: one schedule, flat, with requestIDs (its related flows); marks it read.
 * - postjson&module=4&operation=create|edit|over|del (detailid and the schedule fields): create and edit
 *   answer {result "1", detailid, data}; over answers 1 when the creator finishes the schedule, 2 when a
 *   receiver finishes his part; del is the creator's only.
 * - modelpushsetting moduleid, ispush: the user's new-schedule reminder switch.
 * - /mobile/plugin/1/list/PhraseJson.jsp?type=query|insert|alter|delete: the user's common phrases.
 * - syncData type=workplantype: the schedule types (store "scheduletypes"), the app's WorkPlanType table.
 * Schedules live in the store's "schedules" (shared with getCount), phrases in "phrases", the reminder
 * switches in "modulePush".
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class CalendarMethods {

	private final EMobileServer s;

	private CalendarMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		CalendarMethods c = new CalendarMethods(s);
		s.method("getjson&module=4", c::getjson);
		s.method("postjson&module=4", c::postjson);
		s.method("modelpushsetting", c::pushSetting);
		s.page("/mobile/plugin/1/list/PhraseJson.jsp", c::phrases);
		s.method("syncData&type=workplantype", c::scheduleTypes);
	}

	/** syncData type=workplantype: the schedule types (store "scheduletypes") as rows of WorkPlanType {id,name,color}. */
	private Response scheduleTypes(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonArray data = new JsonArray();
		for (JsonElement e : s.array("scheduletypes")) {
			JsonObject t = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("id", str(t, "id"));
			r.addProperty("name", str(t, "name"));
			r.addProperty("color", str(t, "color"));
			data.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
		o.add("data", data);
		return Response.json(o);
	}

	static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	static boolean has(JsonObject o, String name, String id) {
		JsonElement e = o.get(name);
		if (e == null || e.isJsonNull()) {
			return false;
		}
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				if (x.getAsString().equals(id)) {
					return true;
				}
			}
			return false;
		}
		for (String x : e.getAsString().split(",")) {
			if (x.trim().equals(id)) {
				return true;
			}
		}
		return false;
	}

	static void addTo(JsonObject o, String name, String id) {
		if (!o.has(name) || !o.get(name).isJsonArray()) {
			o.add(name, new JsonArray());
		}
		if (!has(o, name, id)) {
			o.getAsJsonArray(name).add(id);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The user's subordinates, all levels down (by managerid). */
	Set<String> subordinates(String uid) {
		Set<String> out = new LinkedHashSet<String>();
		List<String> todo = new ArrayList<String>();
		todo.add(uid);
		while (!todo.isEmpty()) {
			String m = todo.remove(0);
			for (JsonElement e : s.array("users")) {
				String id = str(e.getAsJsonObject(), "id");
				if (str(e.getAsJsonObject(), "managerid").equals(m) && out.add(id)) {
					todo.add(id);
				}
			}
		}
		return out;
	}

	private JsonObject schedule(String id) {
		for (JsonElement e : s.array("schedules")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A schedule as the app reads it, seen by the user uid. */
	private JsonObject view(JsonObject c, String uid) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "id", "title", "startdate", "enddate", "createdate", "creatorid", "notes",
				"urgentlevel", "scheduletype", "alarmtype", "alarmstart", "alarmend" }) {
			o.addProperty(f, str(c, f));
		}
		JsonObject creator = s.userById(str(c, "creatorid"));
		o.addProperty("creator", str(creator, "lastname"));
		StringBuilder to = new StringBuilder();
		JsonElement t = c.get("touser");
		if (t != null && t.isJsonArray()) {
			for (JsonElement x : t.getAsJsonArray()) {
				to.append(to.length() == 0 ? "" : ",").append(x.getAsString());
			}
		} else {
			to.append(str(c, "touser"));
		}
		o.addProperty("touser", to.toString());
		boolean mine = str(c, "creatorid").equals(uid);
		boolean open = !"1".equals(str(c, "status")) && !has(c, "finished", uid);
		o.addProperty("canEdit", mine && !"1".equals(str(c, "status")) ? "1" : "0");
		o.addProperty("canFinish", (mine || has(c, "touser", uid)) && open ? "1" : "0");
		o.addProperty("status", str(c, "status"));
		return o;
	}

	private Response getjson(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String func = req.get("func", "");
		if ("list".equals(func)) {
			String from = req.get("fromdate", "");
			String end = req.get("enddate", "");
			if (from.isEmpty() || end.isEmpty()) {
				return Response.json(EMobileServer.error("缺少日期范围", "014"));
			}
			Set<String> people = new LinkedHashSet<String>();
			String selected = req.get("selectUser", "");
			if (!selected.isEmpty() && !selected.equals(me)) {
				if (!subordinates(me).contains(selected)) {
					return Response.json(EMobileServer.error("没有权限查看该人员的日程", "016"));
				}
				people.add(selected);
			} else {
				people.add(me);
				if ("1".equals(req.get("isShare", ""))) {
					people.addAll(subordinates(me));
				}
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : s.array("schedules")) {
				JsonObject c = e.getAsJsonObject();
				String cEnd = str(c, "enddate").isEmpty() ? "2999-12-31 00:00:00" : str(c, "enddate");
				// overlaps [from, end]: starts before the window ends and ends after it starts
				if (str(c, "startdate").compareTo(end) > 0 || cEnd.compareTo(from) < 0) {
					continue;
				}
				for (String p : people) {
					if (str(c, "creatorid").equals(p) || has(c, "touser", p)) {
						data.add(view(c, me));
						break;
					}
				}
			}
			JsonObject o = new JsonObject();
			o.add("data", data);
			return Response.json(o);
		}
		if ("getview".equals(func)) {
			JsonObject c = schedule(req.get("id", ""));
			if (c == null) {
				return Response.json(EMobileServer.error("日程不存在", "014"));
			}
			if (!str(c, "creatorid").equals(me) && !has(c, "touser", me)
					&& !subordinates(me).contains(str(c, "creatorid"))) {
				return Response.json(EMobileServer.error("没有权限查看该日程", "016"));
			}
			addTo(c, "read", me);
			JsonObject o = view(c, me);
			JsonArray flows = new JsonArray();
			JsonElement reqs = c.get("requests");
			if (reqs != null && reqs.isJsonArray()) {
				for (JsonElement r : reqs.getAsJsonArray()) {
					for (JsonElement w : s.array("workflows")) {
						if (str(w.getAsJsonObject(), "id").equals(r.getAsString())) {
							JsonObject f = new JsonObject();
							f.addProperty("requestId", r.getAsString());
							f.addProperty("requestName", str(w.getAsJsonObject(), "subject"));
							flows.add(f);
						}
					}
				}
			}
			o.addProperty("requestIDs", flows.toString());
			return Response.json(o);
		}
		return Response.json(EMobileServer.error("unknown func " + func, "014"));
	}

	private static Response result(String code, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		if (error != null) {
			o.addProperty("error", error);
		}
		return Response.json(o);
	}

	private Response postjson(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String op = req.get("operation", "");
		JsonObject c;
		if ("create".equals(op)) {
			c = new JsonObject();
			int max = 7000;
			for (JsonElement e : s.array("schedules")) {
				try {
					max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
				} catch (NumberFormatException ignored) {
				}
			}
			c.addProperty("id", String.valueOf(max + 1));
			c.addProperty("creatorid", me);
			c.addProperty("createdate", now());
			c.addProperty("status", "0");
			c.add("read", new JsonArray());
			addTo(c, "read", me);
		} else {
			c = schedule(req.get("detailid", ""));
			if (c == null) {
				return result("0", "日程不存在");
			}
		}
		boolean mine = str(c, "creatorid").equals(me);
		if ("create".equals(op) || "edit".equals(op)) {
			if ("edit".equals(op) && !mine) {
				return result("0", "只有创建人可以编辑日程");
			}
			String title = req.get("title", "").trim();
			String start = req.get("startdate", "");
			String end = req.get("enddate", "");
			if (title.isEmpty() || start.isEmpty()) {
				return result("0", "标题和开始时间不能为空");
			}
			if (!end.isEmpty() && end.compareTo(start) < 0) {
				return result("0", "结束时间不能早于开始时间");
			}
			c.addProperty("title", title);
			c.addProperty("startdate", start);
			c.addProperty("enddate", end);
			for (String f : new String[] { "notes", "urgentlevel", "scheduletype", "alarmtype", "alarmstart", "alarmend" }) {
				c.addProperty(f, req.get(f, ""));
			}
			JsonArray to = new JsonArray();
			for (String id : req.get("touser", "").split(",")) {
				if (!id.trim().isEmpty() && s.userById(id.trim()) != null) {
					to.add(id.trim());
				}
			}
			if (to.size() == 0) {
				to.add(me);
			}
			c.add("touser", to);
			if ("create".equals(op)) {
				s.array("schedules").add(c);
			}
			JsonObject o = new JsonObject();
			o.addProperty("result", "1");
			o.addProperty("detailid", str(c, "id"));
			o.add("data", view(c, me));
			return Response.json(o);
		}
		if ("over".equals(op)) {
			if ("1".equals(str(c, "status"))) {
				return result("0", "日程已完成");
			}
			if (mine) {
				c.addProperty("status", "1");
				return result("1", null);
			}
			if (has(c, "touser", me)) {
				addTo(c, "finished", me);
				return result("2", null);
			}
			return result("0", "没有权限");
		}
		if ("del".equals(op)) {
			if (!mine) {
				return result("0", "只有创建人可以删除日程");
			}
			JsonArray all = s.array("schedules");
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i) == c) {
					all.remove(i);
					break;
				}
			}
			return result("1", null);
		}
		return result("0", "unknown operation " + op);
	}

	private Response pushSetting(Request req) {
		if (req.user == null) {
			return expired();
		}
		String ispush = req.get("ispush", "");
		if (!"0".equals(ispush) && !"1".equals(ispush)) {
			return result("false", "ispush 只能是 0 或 1");
		}
		if (!s.store.has("modulePush")) {
			s.store.add("modulePush", new JsonObject());
		}
		JsonObject all = s.store.getAsJsonObject("modulePush");
		String me = str(req.user, "id");
		if (!all.has(me)) {
			all.add(me, new JsonObject());
		}
		all.getAsJsonObject(me).addProperty(req.get("moduleid", ""), ispush);
		return result("true", null);
	}

	/** The user's common phrases [{id, name, value}] (also the flow form's, WorkflowMethods). */
	static JsonArray phrasesOf(EMobileServer s, String uid) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.array("phrases")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "userid").equals(uid)) {
				JsonObject v = new JsonObject();
				v.addProperty("id", str(p, "id"));
				v.addProperty("name", str(p, "name"));
				v.addProperty("value", str(p, "value"));
				list.add(v);
			}
		}
		return list;
	}

	private Response phrases(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		JsonArray all = s.array("phrases");
		String type = req.get("type", "query");
		JsonObject o = new JsonObject();
		if ("query".equals(type)) {
			o.add("phrases", phrasesOf(s, me));
			return Response.json(o);
		}
		String value = req.get("value", "");
		if ("insert".equals(type)) {
			if (value.trim().isEmpty()) {
				o.addProperty("flag", "false");
				return Response.json(o);
			}
			int max = 0;
			for (JsonElement e : all) {
				try {
					max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
				} catch (NumberFormatException ignored) {
				}
			}
			JsonObject p = new JsonObject();
			p.addProperty("id", String.valueOf(max + 1));
			p.addProperty("userid", me);
			p.addProperty("name", req.get("name", value));
			p.addProperty("value", value);
			all.add(p);
			o.addProperty("flag", "true");
			return Response.json(o);
		}
		// alter / delete: only the user's own phrase
		JsonObject p = null;
		int at = -1;
		for (int i = 0; i < all.size(); i++) {
			JsonObject x = all.get(i).getAsJsonObject();
			if (str(x, "id").equals(req.get("id", "")) && str(x, "userid").equals(me)) {
				p = x;
				at = i;
			}
		}
		if (p == null || ("alter".equals(type) && value.trim().isEmpty())) {
			o.addProperty("flag", "false");
			return Response.json(o);
		}
		if ("alter".equals(type)) {
			p.addProperty("name", req.get("name", value));
			p.addProperty("value", value);
		} else if ("delete".equals(type)) {
			all.remove(at);
		} else {
			o.addProperty("flag", "false");
			return Response.json(o);
		}
		o.addProperty("flag", "true");
		return Response.json(o);
	}
}
