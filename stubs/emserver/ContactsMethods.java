/*
 * Server stand-in, contacts area: the people directory and the organisation tree.
 *
 * - getUserSimple: type=ids keyword="id,id" | type=departmentID keyword=deptid | type=subordinate (the
 *   session user's direct reports) | no type: keyword search (name, pinyin, login id, mobile; case
 *   insensitive) paged by pageIndex (from 0) and pageSize -> {errorno:"0", error:"", data:[HrmResource rows]}.
 * - getOrganization pid=-1 (the company and its top subcompanies) | pid=<subcompany id> (its subcompanies and
 *   its top departments) | pid=d<dept id> (its sub-departments) -> {errorno, error, length, data:[{id, name,
 *   type "company"|"subcompany"|"dept", pid}]}; department ids carry a "d" prefix, the company's pid is "-1"
 *   and its top subcompanies' pid "0" (the client roots the tree at "0").
 * - syncData type=hrmsubcompany | hrmdepartment | hrmgroup | hrmgroupmember | hrmcompany: the local
 *   organisation tables, in full -> {timestamp, data:[table rows]}; groups are the session user's (UserID).
 * Only people with a login status (store login.loginStatuses) are listed, as in syncData hrmresource.
 * Data: store users, departments, subcompanies, and "contacts" {company {id, name}, groups [{id, name,
 * owner, members[]}]}.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class ContactsMethods {

	private final EMobileServer s;

	private ContactsMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		ContactsMethods c = new ContactsMethods(s);
		s.method("getUserSimple", c::getUserSimple);
		s.method("getOrganization", c::getOrganization);
		s.method("syncData&type=hrmsubcompany", req -> c.table(req, "hrmsubcompany"));
		s.method("syncData&type=hrmdepartment", req -> c.table(req, "hrmdepartment"));
		s.method("syncData&type=hrmgroup", req -> c.table(req, "hrmgroup"));
		s.method("syncData&type=hrmgroupmember", req -> c.table(req, "hrmgroupmember"));
		s.method("syncData&type=hrmcompany", req -> c.table(req, "hrmcompany"));
	}

	private static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	private static JsonObject ok(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("errorno", "0");
		o.addProperty("error", "");
		o.add("data", data);
		return o;
	}

	// ---------------------------------------------------------------- people

	private Response getUserSimple(Request req) {
		if (req.user == null) {
			return expired();
		}
		String type = req.get("type", "");
		String keyword = req.get("keyword", "").trim();
		JsonArray data = new JsonArray();
		if ("ids".equals(type)) {
			List<String> ids = Arrays.asList(keyword.split(","));
			for (JsonObject u : people()) {
				if (ids.contains(str(u, "id"))) {
					data.add(row(u));
				}
			}
		} else if ("departmentID".equals(type)) {
			for (JsonObject u : people()) {
				if (str(u, "deptid").equals(keyword)) {
					data.add(row(u));
				}
			}
		} else if ("subordinate".equals(type)) {
			for (JsonObject u : people()) {
				if (str(u, "managerid").equals(str(req.user, "id"))) {
					data.add(row(u));
				}
			}
		} else if (type.isEmpty()) {
			int page;
			int size;
			try {
				page = Integer.parseInt(req.get("pageIndex", "0").trim());
				size = Integer.parseInt(req.get("pageSize", "20").trim());
			} catch (NumberFormatException e) {
				return Response.json(EMobileServer.error("分页参数错误", "014"));
			}
			String key = keyword.toLowerCase();
			List<JsonObject> hits = new ArrayList<JsonObject>();
			for (JsonObject u : people()) {
				if (!key.isEmpty() && (str(u, "lastname").toLowerCase().contains(key) || StartMethods.pinyin(u).contains(key)
						|| str(u, "loginid").toLowerCase().contains(key) || str(u, "mobile").contains(key))) {
					hits.add(u);
				}
			}
			for (int i = Math.max(0, page) * size; size > 0 && i < hits.size() && i < (page + 1) * size; i++) {
				data.add(row(hits.get(i)));
			}
		} else {
			return Response.json(EMobileServer.error("unknown type " + type, "014"));
		}
		return Response.json(ok(data));
	}

	/** The people with a login status, in show order. */
	private List<JsonObject> people() {
		List<String> statuses = new ArrayList<String>();
		JsonObject login = s.store.has("login") ? s.store.getAsJsonObject("login") : new JsonObject();
		if (login.has("loginStatuses")) {
			for (JsonElement e : login.getAsJsonArray("loginStatuses")) {
				statuses.add(e.getAsString());
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.array("users")) {
			JsonObject u = e.getAsJsonObject();
			if (statuses.isEmpty() || statuses.contains(str(u, "status"))) {
				list.add(u);
			}
		}
		list.sort((a, b) -> Double.compare(num(str(a, "showorder")), num(str(b, "showorder"))));
		return list;
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	/** A user as a row of the HrmResource table (the same columns as syncData hrmresource). */
	private JsonObject row(JsonObject u) {
		JsonObject manager = s.userById(str(u, "managerid"));
		JsonObject r = new JsonObject();
		r.addProperty("ID", str(u, "id"));
		r.addProperty("Name", str(u, "lastname"));
		r.addProperty("zhName", str(u, "zhname"));
		r.addProperty("PYName", StartMethods.pinyin(u));
		r.addProperty("loginid", str(u, "loginid"));
		r.addProperty("DepartmentID", str(u, "deptid"));
		r.addProperty("DepartmentName", str(find("departments", str(u, "deptid")), "name"));
		r.addProperty("SubCompanyID", str(u, "subcompanyid"));
		r.addProperty("SubCompanyName", str(find("subcompanies", str(u, "subcompanyid")), "name"));
		r.addProperty("HeaderURL", StartMethods.headpic(u));
		r.addProperty("mobile", str(u, "mobile"));
		r.addProperty("mobilecall", str(u, "mobile"));
		r.addProperty("tel", str(u, "telephone"));
		r.addProperty("email", str(u, "email"));
		r.addProperty("title", str(u, "jobtitle"));
		r.addProperty("managerID", str(u, "managerid"));
		r.addProperty("managerName", manager == null ? "" : str(manager, "lastname"));
		r.addProperty("showorder", str(u, "showorder"));
		r.addProperty("statusName", str(s.store.has("statuses") ? s.store.getAsJsonObject("statuses") : null, str(u, "status")));
		r.addProperty("locationName", str(u, "location"));
		r.addProperty("workingDirection", str(u, "workingDirection"));
		return r;
	}

	private JsonObject find(String array, String id) {
		for (JsonElement e : s.array(array)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- organisation

	private JsonObject contacts() {
		return s.store.has("contacts") ? s.store.getAsJsonObject("contacts") : new JsonObject();
	}

	private JsonObject company() {
		JsonObject c = contacts().has("company") ? contacts().getAsJsonObject("company") : new JsonObject();
		return c;
	}

	private static JsonObject org(String id, String name, String type, String pid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("type", type);
		o.addProperty("pid", pid);
		return o;
	}

	private Response getOrganization(Request req) {
		if (req.user == null) {
			return expired();
		}
		String pid = req.get("pid", "").trim();
		JsonArray data = new JsonArray();
		if (pid.isEmpty() || "-1".equals(pid) || "0".equals(pid)) {
			data.add(org(str(company(), "id"), str(company(), "name"), "company", "-1"));
			for (JsonElement e : s.array("subcompanies")) {
				JsonObject sc = e.getAsJsonObject();
				if (top(str(sc, "supid"))) {
					data.add(org(str(sc, "id"), str(sc, "name"), "subcompany", "0"));
				}
			}
		} else if (pid.startsWith("d")) {
			for (JsonElement e : s.array("departments")) {
				JsonObject d = e.getAsJsonObject();
				if (str(d, "supdepid").equals(pid.substring(1))) {
					data.add(org("d" + str(d, "id"), str(d, "name"), "dept", pid));
				}
			}
		} else if (find("subcompanies", pid) != null) {
			for (JsonElement e : s.array("subcompanies")) {
				JsonObject sc = e.getAsJsonObject();
				if (str(sc, "supid").equals(pid)) {
					data.add(org(str(sc, "id"), str(sc, "name"), "subcompany", pid));
				}
			}
			for (JsonElement e : s.array("departments")) {
				JsonObject d = e.getAsJsonObject();
				if (str(d, "subcompanyid").equals(pid) && top(str(d, "supdepid"))) {
					data.add(org("d" + str(d, "id"), str(d, "name"), "dept", pid));
				}
			}
		} else {
			return Response.json(EMobileServer.error("没有这个组织 " + pid, "014"));
		}
		JsonObject o = ok(data);
		o.addProperty("length", data.size());
		return Response.json(o);
	}

	private static boolean top(String parent) {
		return parent.isEmpty() || "0".equals(parent);
	}

	// ---------------------------------------------------------------- local organisation tables

	private Response table(Request req, String type) {
		if (req.user == null) {
			return expired();
		}
		JsonArray data = new JsonArray();
		if ("hrmcompany".equals(type)) {
			JsonObject r = new JsonObject();
			r.addProperty("ID", str(company(), "id"));
			r.addProperty("Name", str(company(), "name"));
			data.add(r);
		} else if ("hrmsubcompany".equals(type)) {
			for (JsonElement e : s.array("subcompanies")) {
				JsonObject sc = e.getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("ID", str(sc, "id"));
				r.addProperty("Name", str(sc, "name"));
				r.addProperty("supSubCompanyID", top(str(sc, "supid")) ? "0" : str(sc, "supid"));
				r.addProperty("supSubCompanyName", str(find("subcompanies", str(sc, "supid")), "name"));
				r.addProperty("companyID", str(company(), "id"));
				r.addProperty("showorder", str(sc, "showorder"));
				data.add(r);
			}
		} else if ("hrmdepartment".equals(type)) {
			for (JsonElement e : s.array("departments")) {
				JsonObject d = e.getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("ID", str(d, "id"));
				r.addProperty("Name", str(d, "name"));
				r.addProperty("SubCompanyID", str(d, "subcompanyid"));
				r.addProperty("SubCompanyName", str(find("subcompanies", str(d, "subcompanyid")), "name"));
				r.addProperty("supDepartmentID", top(str(d, "supdepid")) ? "0" : str(d, "supdepid"));
				r.addProperty("supDepartmentName", str(find("departments", str(d, "supdepid")), "name"));
				r.addProperty("showorder", str(d, "showorder"));
				data.add(r);
			}
		} else {
			String me = str(req.user, "id");
			JsonArray groups = contacts().has("groups") ? contacts().getAsJsonArray("groups") : new JsonArray();
			for (JsonElement e : groups) {
				JsonObject g = e.getAsJsonObject();
				if (!str(g, "owner").equals(me)) {
					continue;
				}
				if ("hrmgroup".equals(type)) {
					JsonObject r = new JsonObject();
					r.addProperty("ID", str(g, "id"));
					r.addProperty("Name", str(g, "name"));
					r.addProperty("groupType", str(g, "type"));
					r.addProperty("UserID", me);
					data.add(r);
				} else {
					for (JsonElement m : g.getAsJsonArray("members")) {
						JsonObject r = new JsonObject();
						r.addProperty("GroupID", str(g, "id"));
						r.addProperty("UserID", m.getAsString());
						data.add(r);
					}
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
		o.add("data", data);
		return Response.json(o);
	}
}
