/*
 * Part of the server stand-in (see EMobileServer): the micro-blog (module 11), with the method names the app's
 * EMobileHttpClientData chose. Store key "blog": blogs, replies, follows
 * ({userid, attentionid}), groups ({id, userid, groupname, members}), private (users whose blog only the
 * people they let in may read: allowed {userid: [ids]}), requests ({userid, attentionid}), addressLocation (the
 * blog setting "1": a new blog must carry the writer's location).
 * - getjson&module=11&func=blogmain (pageindex): the blogs of the people the user follows and his own, newest
 *   first -> {pagecount, pageindex, ishavenext, menuItemCount:[unread], currentuserid, discussList}.
 * - func=myblog (enddatestr cursor, [blogid = another user]) -> {ishavenext, enddatestr, status, userInfo, discessList ...};
 *   status: 5 own blog, 3 followed, 1 not followed, 0 private and not let in, -1 asked to be let in.
 * - func=myattention / attentionme / attentionbygroup (groupid, key) / grouplist / attentioncount (with the
 *   store's addressLocation).
 * - savereply names the blog by its author (blogid) and workdate, as WriteCommentActivity sends them.
 * - postjson&module=11&operation=submitblog | blogphoto | savereply | deletereply | addscore | markread |
 *   addattention | cancelattention | requestattention -> {status:"1", ...} or an error.
 * - /mobile/plugin/11/BlogViewContent.jsp?discussid: the blog's content page.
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

class BlogMethods {

	private final EMobileServer s;

	private BlogMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		BlogMethods b = new BlogMethods(s);
		s.method("getjson&module=11", b::getjson);
		s.method("postjson&module=11", b::postjson);
		s.page("/mobile/plugin/11/BlogViewContent.jsp", b::content);
	}

	// ---------------------------------------------------------------- store

	private JsonObject blog() {
		if (!s.store.has("blog")) {
			s.store.add("blog", new JsonObject());
		}
		return s.store.getAsJsonObject("blog");
	}

	private JsonArray list(String name) {
		JsonObject b = blog();
		if (!b.has(name)) {
			b.add(name, new JsonArray());
		}
		return b.getAsJsonArray(name);
	}

	private JsonObject byId(String list, String id) {
		for (JsonElement e : list(list)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int nextId(String list) {
		int max = 0;
		for (JsonElement e : list(list)) {
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
			} catch (NumberFormatException ignored) {
				// not a number
			}
		}
		return max + 1;
	}

	private boolean follows(String userid, String other) {
		for (JsonElement e : list("follows")) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, "userid").equals(userid) && str(f, "attentionid").equals(other)) {
				return true;
			}
		}
		return false;
	}

	private List<String> following(String userid, boolean of) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : list("follows")) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, of ? "userid" : "attentionid").equals(userid)) {
				out.add(str(f, of ? "attentionid" : "userid"));
			}
		}
		return out;
	}

	/** 5 own, 3 followed, 1 readable, 0 private, -1 asked to be let in */
	private String status(String viewer, String owner) {
		if (viewer.equals(owner)) {
			return "5";
		}
		JsonObject priv = blog().has("private") ? blog().getAsJsonObject("private") : new JsonObject();
		if (priv.has(owner) && !DocMethods.in(priv, owner, viewer)) {
			for (JsonElement e : list("requests")) {
				if (str(e.getAsJsonObject(), "userid").equals(viewer) && str(e.getAsJsonObject(), "attentionid").equals(owner)) {
					return "-1";
				}
			}
			return "0";
		}
		return follows(viewer, owner) ? "3" : "1";
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static Response ok(JsonObject o) {
		o.addProperty("status", "1");
		return Response.json(o);
	}

	// ---------------------------------------------------------------- answers

	private JsonObject reply(JsonObject r) {
		JsonObject u = s.userById(str(r, "userid"));
		String[] at = (str(r, "created") + " ").split(" ");
		JsonObject o = new JsonObject();
		o.addProperty("id", str(r, "id"));
		o.addProperty("userid", str(r, "userid"));
		o.addProperty("username", str(u, "lastname"));
		o.addProperty("imageurl", "/pictures/avatar/" + str(r, "userid"));
		o.addProperty("discussid", str(r, "discussid"));
		o.addProperty("bediscussantid", str(r, "bediscussantid"));
		o.addProperty("commentType", str(r, "commentType"));
		o.addProperty("content", str(r, "content"));
		o.addProperty("comefrom", "1");
		o.addProperty("createdate", at[0]);
		o.addProperty("createtime", at.length > 1 ? at[1] : "");
		o.addProperty("workdate", str(r, "workdate"));
		return o;
	}

	/** a blog as the list parsers read it; private comments (commentType 1) only for the two people concerned */
	private JsonObject item(JsonObject b, String viewer) {
		JsonObject u = s.userById(str(b, "userid"));
		String[] at = (str(b, "created") + " ").split(" ");
		JsonObject o = new JsonObject();
		o.addProperty("id", str(b, "id"));
		o.addProperty("userid", str(b, "userid"));
		o.addProperty("username", str(u, "lastname"));
		o.addProperty("imageurl", "/pictures/avatar/" + str(b, "userid"));
		o.addProperty("jobtitle", str(u, "jobtitle"));
		o.addProperty("managerid", str(u, "managerid"));
		// the app's convention: "0" = not read yet (BlogHomePageAdapter shows the dot and sends markread), "1" = read
		o.addProperty("isnew", DocMethods.in(b, "readers", viewer) || str(b, "userid").equals(viewer) ? "1" : "0");
		o.addProperty("createdate", at[0]);
		o.addProperty("createtime", at.length > 1 ? at[1] : "");
		o.addProperty("workdate", str(b, "workdate"));
		o.addProperty("lastUpdatetime", str(b, "updated").isEmpty() ? str(b, "created") : str(b, "updated"));
		o.addProperty("score", str(b, "score").isEmpty() ? "0" : str(b, "score"));
		o.addProperty("comefrom", "1");
		o.addProperty("isReplenish", str(b, "workdate").compareTo(at[0]) < 0 ? "1" : "0");
		String text = str(b, "content").replaceAll("<[^>]*>", "");
		o.addProperty("content", text);
		JsonObject contents = new JsonObject();
		contents.addProperty("htmlstr", str(b, "content"));
		contents.addProperty("textstr", text);
		contents.addProperty("imageids", str(b, "imageids"));
		o.add("contents", contents);
		JsonObject mood = new JsonObject();
		mood.addProperty("id", str(b, "mood"));
		o.add("appItemVo", mood);
		JsonArray locs = new JsonArray();
		if (b.has("location")) {
			JsonObject l = b.getAsJsonObject("location");
			JsonObject x = new JsonObject();
			x.addProperty("locationName", str(l, "name"));
			x.addProperty("location", str(l, "lat") + "," + str(l, "lng"));
			x.addProperty("createtime", str(b, "created"));
			locs.add(x);
		}
		o.addProperty("isHasLocation", locs.size() > 0 ? "1" : "0");
		o.add("locationList", locs);
		JsonArray replies = new JsonArray();
		for (JsonElement e : list("replies")) {
			JsonObject r = e.getAsJsonObject();
			boolean mine = viewer.equals(str(r, "userid")) || viewer.equals(str(b, "userid"));
			if (str(r, "discussid").equals(str(b, "id")) && (!"1".equals(str(r, "commentType")) || mine)) {
				replies.add(reply(r));
			}
		}
		o.add("replyVoArray", replies);
		return o;
	}

	private List<JsonObject> blogsOf(List<String> users, String before) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list("blogs")) {
			JsonObject b = e.getAsJsonObject();
			if (users.contains(str(b, "userid")) && (before == null || before.isEmpty() || str(b, "workdate").compareTo(before) < 0)) {
				out.add(b);
			}
		}
		out.sort((a, b) -> (str(b, "workdate") + str(b, "created")).compareTo(str(a, "workdate") + str(a, "created")));
		return out;
	}

	private JsonObject person(String id, String viewer) {
		JsonObject u = s.userById(id);
		JsonObject o = new JsonObject();
		o.addProperty("userid", id);
		o.addProperty("username", str(u, "lastname"));
		o.addProperty("imageUrl", "/pictures/avatar/" + id);
		o.addProperty("deptName", name("departments", str(u, "deptid")));
		o.addProperty("subName", name("subcompanies", str(u, "subcompanyid")));
		o.addProperty("jobtitle", str(u, "jobtitle"));
		o.addProperty("sex", str(u, "sex"));
		int unread = 0;
		for (JsonObject b : blogsOf(java.util.Collections.singletonList(id), null)) {
			unread += DocMethods.in(b, "readers", viewer) ? 0 : 1;
		}
		o.addProperty("isnew", unread > 0 ? "1" : "0");
		return o;
	}

	private String name(String list, String id) {
		for (JsonElement e : s.array(list)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return str(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private int index(Request req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("pageindex", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private int size(Request req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("pagesize", "10")));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	private Response people(Request req, List<String> ids, String key, String viewer) {
		int index = index(req);
		int size = size(req);
		JsonArray rows = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(ids.size(), index * size); i++) {
			rows.add(person(ids.get(i), viewer));
		}
		JsonObject o = new JsonObject();
		o.addProperty("pageindex", String.valueOf(index));
		o.addProperty("pagecount", String.valueOf((ids.size() + size - 1) / size));
		o.addProperty("ishavenext", index * size < ids.size() ? "1" : "0");
		o.add(key, rows);
		return Response.json(o);
	}

	private Response getjson(Request req) {
		if (req.user == null) {
			return DocMethods.expired();
		}
		String me = str(req.user, "id");
		String func = req.get("func", "");
		if (func.equals("blogmain")) {
			List<String> users = following(me, true);
			users.add(me);
			List<JsonObject> all = blogsOf(users, null);
			int index = index(req);
			int size = size(req);
			int unread = 0;
			JsonArray rows = new JsonArray();
			for (int i = 0; i < all.size(); i++) {
				JsonObject b = all.get(i);
				unread += DocMethods.in(b, "readers", me) || str(b, "userid").equals(me) ? 0 : 1;
				if (i >= (index - 1) * size && i < index * size) {
					rows.add(item(b, me));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("currentuserid", me);
			o.addProperty("pageindex", String.valueOf(index));
			o.addProperty("pagecount", String.valueOf((all.size() + size - 1) / size));
			o.addProperty("ishavenext", index * size < all.size() ? "1" : "0");
			JsonArray count = new JsonArray();
			count.add(String.valueOf(unread));
			o.add("menuItemCount", count);
			o.add("discussList", rows);
			return Response.json(o);
		}
		if (func.equals("myblog")) {
			String owner = req.get("blogid", "");
			owner = owner.isEmpty() ? me : owner;
			if (s.userById(owner) == null) {
				return Response.json(EMobileServer.error("用户不存在", "014"));
			}
			String status = status(me, owner);
			int size = size(req);
			List<JsonObject> all = Integer.parseInt(status) > 0
					? blogsOf(java.util.Collections.singletonList(owner), req.get("enddatestr")) : new ArrayList<JsonObject>();
			JsonArray rows = new JsonArray();
			String end = "";
			for (int i = 0; i < Math.min(size, all.size()); i++) {
				rows.add(item(all.get(i), me));
				end = str(all.get(i), "workdate");
			}
			boolean todaySubmitted = false;
			for (JsonObject b : blogsOf(java.util.Collections.singletonList(owner), null)) {
				todaySubmitted |= str(b, "workdate").equals(today());
			}
			JsonObject o = new JsonObject();
			o.addProperty("ishavenext", all.size() > size ? "1" : "0");
			o.addProperty("currentuserid", me);
			o.addProperty("enddatestr", end);
			o.addProperty("appenddate", "7");
			o.addProperty("canEditTime", "7");
			o.addProperty("todayIssubmit", todaySubmitted ? "1" : "0");
			o.addProperty("blogEnable", "1");
			o.addProperty("status", status);
			o.addProperty("isCurrentUser", owner.equals(me) ? "1" : "0");
			JsonObject info = person(owner, me);
			info.addProperty("attentionCount", String.valueOf(following(owner, true).size()));
			info.addProperty("attentionMeCount", String.valueOf(following(owner, false).size()));
			info.addProperty("blogCount", String.valueOf(blogsOf(java.util.Collections.singletonList(owner), null).size()));
			o.add("userInfo", info);
			o.add("discessList", rows);
			return Response.json(o);
		}
		if (func.equals("myattention") || func.equals("attentionme")) {
			String who = req.get("userid", me);
			return people(req, following(who.isEmpty() ? me : who, func.equals("myattention")),
					func.equals("myattention") ? "attentionList" : "attentionMeList", me);
		}
		if (func.equals("attentionbygroup")) {
			// no group chosen yet (the screen sends an empty groupid) = everyone followed
			String group = req.get("groupid", "").isEmpty() ? "all" : req.get("groupid");
			String key = req.get("key", "");
			List<String> ids = new ArrayList<String>();
			JsonObject g = byId("groups", group);
			for (String id : following(me, true)) {
				boolean inGroup = group.equals("all") || (g != null && str(g, "userid").equals(me) && DocMethods.in(g, "members", id));
				if (inGroup && str(s.userById(id), "lastname").toLowerCase().contains(key.toLowerCase())) {
					ids.add(id);
				}
			}
			return people(req, ids, "attentionList", me);
		}
		if (func.equals("grouplist")) {
			JsonArray rows = new JsonArray();
			for (JsonElement e : list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (str(g, "userid").equals(me)) {
					JsonObject r = new JsonObject();
					r.addProperty("id", str(g, "id"));
					r.addProperty("userid", me);
					r.addProperty("groupname", str(g, "groupname"));
					r.addProperty("count", String.valueOf(g.has("members") ? g.getAsJsonArray("members").size() : 0));
					rows.add(r);
				}
			}
			JsonObject o = new JsonObject();
			o.add("groupList", rows);
			return Response.json(o);
		}
		if (func.equals("attentioncount")) {
			JsonObject o = new JsonObject();
			o.addProperty("attentionCount", String.valueOf(following(me, true).size()));
			o.addProperty("attentionMeCount", String.valueOf(following(me, false).size()));
			o.addProperty("addressLocation", str(blog(), "addressLocation"));
			return Response.json(o);
		}
		return Response.json(EMobileServer.error("unknown func " + func, "014"));
	}

	private Response postjson(Request req) {
		if (req.user == null) {
			return DocMethods.expired();
		}
		String me = str(req.user, "id");
		String op = req.get("operation", "");
		if (op.equals("submitblog")) {
			String content = req.get("content", "").trim();
			if (content.isEmpty() && req.get("imageids", "").isEmpty()) {
				return Response.json(EMobileServer.error("微博内容不能为空", "017"));
			}
			String workdate = req.get("workdate", "");
			workdate = workdate.isEmpty() ? today() : workdate;
			JsonObject b = byId("blogs", req.get("discussid", ""));
			if (b != null && !str(b, "userid").equals(me)) {
				return Response.json(EMobileServer.error("只能修改自己的微博", "018"));
			}
			if (b == null) {
				b = new JsonObject();
				b.addProperty("id", String.valueOf(nextId("blogs")));
				b.addProperty("userid", me);
				b.addProperty("created", DocMethods.now());
				list("blogs").add(b);
			}
			b.addProperty("updated", DocMethods.now());
			b.addProperty("workdate", workdate);
			b.addProperty("content", content);
			b.addProperty("mood", req.get("moodid", ""));
			b.addProperty("imageids", req.get("imageids", ""));
			String[] loc = req.get("location", "").split(",", 3);
			if (loc.length == 3) {
				JsonObject l = new JsonObject();
				l.addProperty("lat", loc[0]);
				l.addProperty("lng", loc[1]);
				l.addProperty("name", loc[2]);
				b.add("location", l);
			}
			JsonObject o = new JsonObject();
			o.add("discussItem", item(b, me));
			return ok(o);
		}
		if (op.equals("blogphoto")) {
			EMobileServer.Upload up = s.uploads.get(req.get("uploadKey", ""));
			if (up == null || !str(req.user, "loginid").equalsIgnoreCase(up.owner)) {
				return Response.json(EMobileServer.error("没有上传的图片", "019"));
			}
			String id = "b" + up.key;
			s.pictures.put("/blog/" + id, up.data);
			JsonObject o = new JsonObject();
			o.addProperty("docid", id);
			return ok(o);
		}
		if (op.equals("savereply")) {
			// the app names the blog by its author (blogid) and work date: one blog a user a day
			JsonObject b = null;
			for (JsonElement e : list("blogs")) {
				JsonObject x = e.getAsJsonObject();
				if (str(x, "userid").equals(req.get("blogid")) && str(x, "workdate").equals(req.get("workdate"))) {
					b = x;
				}
			}
			String content = req.get("content", "").trim();
			if (b == null || content.isEmpty()) {
				return Response.json(EMobileServer.error(b == null ? "微博不存在" : "评论内容不能为空", "017"));
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", String.valueOf(nextId("replies")));
			r.addProperty("discussid", str(b, "id"));
			r.addProperty("userid", me);
			JsonObject related = byId("replies", req.get("relatedid", "0"));
			r.addProperty("bediscussantid", related == null ? str(b, "userid") : str(related, "userid"));
			r.addProperty("commentType", "1".equals(req.get("commenttype")) ? "1" : "0");
			r.addProperty("content", content);
			r.addProperty("workdate", str(b, "workdate"));
			r.addProperty("created", DocMethods.now());
			list("replies").add(r);
			JsonObject o = new JsonObject();
			o.add("replyItem", reply(r));
			return ok(o);
		}
		if (op.equals("deletereply")) {
			JsonArray all = list("replies");
			for (int i = 0; i < all.size(); i++) {
				JsonObject r = all.get(i).getAsJsonObject();
				if (str(r, "id").equals(req.get("replyid"))) {
					JsonObject b = byId("blogs", str(r, "discussid"));
					if (!me.equals(str(r, "userid")) && !(b != null && me.equals(str(b, "userid")))) {
						return Response.json(EMobileServer.error("没有删除权限", "018"));
					}
					all.remove(i);
					return ok(new JsonObject());
				}
			}
			return Response.json(EMobileServer.error("评论不存在", "017"));
		}
		JsonObject b = byId("blogs", req.get("discussid", ""));
		if (op.equals("addscore")) {
			// only the author's manager scores a blog
			if (b == null || !me.equals(str(s.userById(str(b, "userid")), "managerid"))) {
				return Response.json(EMobileServer.error("没有评分权限", "018"));
			}
			b.addProperty("score", req.get("score", "0"));
			return ok(new JsonObject());
		}
		if (op.equals("markread")) {
			if (b == null) {
				return Response.json(EMobileServer.error("微博不存在", "017"));
			}
			DocMethods.put(b, "readers", me, true);
			return ok(new JsonObject());
		}
		String other = req.get("attentionid", "");
		if (op.endsWith("attention") && (s.userById(other) == null || other.equals(me))) {
			return Response.json(EMobileServer.error("不能关注该用户", "018"));
		}
		if (op.equals("addattention") || op.equals("cancelattention")) {
			if (op.equals("addattention") && Integer.parseInt(status(me, other)) <= 0) {
				return Response.json(EMobileServer.error("没有查看该用户微博的权限", "018"));
			}
			JsonArray all = list("follows");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject f = all.get(i).getAsJsonObject();
				if (str(f, "userid").equals(me) && str(f, "attentionid").equals(other)) {
					all.remove(i);
				}
			}
			if (op.equals("addattention")) {
				JsonObject f = new JsonObject();
				f.addProperty("userid", me);
				f.addProperty("attentionid", other);
				all.add(f);
			}
			return ok(new JsonObject());
		}
		if (op.equals("requestattention")) {
			if (status(me, other).equals("0")) {
				JsonObject r = new JsonObject();
				r.addProperty("userid", me);
				r.addProperty("attentionid", other);
				list("requests").add(r);
			}
			return ok(new JsonObject());
		}
		return Response.json(EMobileServer.error("unknown operation " + op, "014"));
	}

	private Response content(Request req) {
		JsonObject b = byId("blogs", req.get("discussid", ""));
		if (req.user == null || b == null || Integer.parseInt(status(str(req.user, "id"), str(b, "userid"))) <= 0) {
			Response r = Response.text("text/html; charset=utf-8", "<html><body>没有权限</body></html>");
			r.status = 403;
			return r;
		}
		return Response.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"/></head><body>"
				+ str(b, "content") + "</body></html>");
	}
}
