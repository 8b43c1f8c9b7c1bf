/*
 * Part of the server stand-in (see EMobileServer): the app shell's module pages. An Apps tile whose
 * component has no screen of its own opens WebViewActivity at
 * client.do?method=getpage&sessionkey=K&module=M&scope=S&title=..; this answers that page for the
 * session's user, computed from the store: the module's label (from the user's modules), and for the
 * meetings (5) and mail (13) modules the user's rows, which are marked read once shown (so the
 * getworkcenter&func=getCount badges drop). A module the user may not use answers error 016; no session,
 * 005 (the app logs out on it). A workflow detail page (detailid) is left to the workflow area.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

class ShellMethods {

	private final EMobileServer s;

	private ShellMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		final ShellMethods m = new ShellMethods(s);
		s.method("getpage", m::getpage);
	}

	private Response getpage(Request req) {
		if (req.user == null) {
			return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
		}
		String module = req.get("module", "");
		JsonObject item = null;
		JsonArray allowed = req.user.getAsJsonArray("modules");
		for (JsonElement e : s.array("modules")) {
			JsonObject o = e.getAsJsonObject();
			if (allowed != null && !contains(allowed, EMobileServer.str(o, "id"))) {
				continue;
			}
			if (module.equals(EMobileServer.str(o, "component")) || module.equals(EMobileServer.str(o, "module"))) {
				item = o;
			}
		}
		if (item == null) {
			return Response.json(EMobileServer.error("无权访问该模块 " + module, "016"));
		}
		String me = EMobileServer.str(req.user, "id");
		StringBuilder rows = new StringBuilder();
		if ("5".equals(module)) {
			for (JsonElement e : s.array("meetings")) {
				JsonObject m = e.getAsJsonObject();
				if (contains(m.getAsJsonArray("members"), me)) {
					rows.append(row(m.get("id"), EMobileServer.str(m, "name"), EMobileServer.str(m, "begindate")));
					markRead(m, me);
				}
			}
		} else if ("13".equals(module)) {
			for (JsonElement e : s.array("mails")) {
				JsonObject m = e.getAsJsonObject();
				if (contains(m.getAsJsonArray("to"), me)) {
					JsonObject from = s.userById(EMobileServer.str(m, "from"));
					rows.append(row(m.get("id"), EMobileServer.str(m, "subject"),
							EMobileServer.str(from, "lastname") + " " + EMobileServer.str(m, "senddate")));
					markRead(m, me);
				}
			}
		}
		String label = EMobileServer.str(item, "label");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(label) + "</title></head><body>"
				+ "<h1 id=\"module\" data-module=\"" + esc(module) + "\" data-scope=\"" + esc(req.get("scope", "")) + "\">"
				+ esc(label) + "</h1><ul>" + rows + "</ul></body></html>";
		return Response.text("text/html; charset=utf-8", html);
	}

	private static String row(JsonElement id, String title, String detail) {
		return "<li data-id=\"" + esc(id == null ? "" : id.getAsString()) + "\">" + esc(title) + " <small>" + esc(detail) + "</small></li>";
	}

	private static boolean contains(JsonArray a, String v) {
		return a != null && a.contains(new JsonPrimitive(v));
	}

	private static void markRead(JsonObject row, String me) {
		if (!row.has("read")) {
			row.add("read", new JsonArray());
		}
		if (!contains(row.getAsJsonArray("read"), me)) {
			row.getAsJsonArray("read").add(me);
		}
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
