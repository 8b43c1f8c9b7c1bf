/*
 * Server stand-in, messaging area: the client.do methods of the chat screens. The IM
 * traffic itself goes through ImServer (the IM cloud stand-in); the messages it keeps are in store "imMessages".
 *
 * - setmsgread msg_id, userid (the session's user) -> the reader's IM id ("ID|ryudid") is added to store "imReads"
 *   {msg_id, sender, readers[]} when msg_id names (in its extra, as the app's send listener stamps it) a message the
 *   IM server relayed to that user -> {"result":"1"}; else error 021.
 * - getmsgreadids userid (the session's user) -> {"list":[{"msg_id", "readers":[IM ids]}]} for the messages that
 *   user sent which someone read (the ids as the app keeps a message's receivers in MsgReadStatus).
 * - getquitmember userid "ID|ryudid" -> {ID, Name, HeaderURL, DepartmentName, statusName} of a person who may no
 *   longer log in (store login.loginStatuses); {} for anyone else.
 * - /mobile/plugin/rong/postjson.jsp (and client.do method=group):
 *   operation=addgroupnotice targetid, sendid (the session's user, a member of the discussion), content, date ->
 *     kept in store "groupNotices" -> {"result":"1"}; else error 022.
 *   operation=getgroupnotice targetid -> {"list":[{targetid, sendid, content, date}], "list2":[]} (a member only).
 *   method=group operation=getstatus groupid -> {"result":"true"|"false"} (in the user's group book, store
 *     "groupBook" {userid: [ids]}); addgroupbook / delgroupbook groupid -> {"result":"true"}; getgrouplist ->
 *     {"list":[ids]}.
 * - /mobile/plugin/social/FavOperation.jsp (the session user's favourites, store "favourites"): action=add (content,
 *   favid, favtype, msgobjname, senderid, sendtime, extra; userid = the session user; important "0", dirid "" and
 *   added, its time in ms, are set here) -> {"result":"true","id"}; query pageindex (from 1), pagesize ->
 *   {"list":[MsgCollectionBean fields, the folder's name as location]} newest first; search key, msgtype, important,
 *   location (a folder id, "-1" the top folder; each optional) -> {"list"}; delete id / important id, important ->
 *   {"result":"true"} for one's own, else 024.
 * - /mobile/plugin/social/FavDirOperation.jsp (store "favDirs"): action=query -> {"databody":[{title,id}]};
 *   add name -> {"result":"true","id","name"}; move ids "a,b", dirid (one's own, "-1" the top folder) ->
 *   {"result":"true"}.
 * - /mobile/plugin/ding/postjson.jsp (store "dings", the shape getdinglist answers; confirm is "false"/"true" as the
 *   client compares it): method=create content, scopeid, messageid, dingRecivers "id,id" (store users) -> a new ding
 *   sent by the session user; confirm dingid (the session user must be a receiver) -> its confirm "true"; addreplay
 *   dingid, content (sender or receiver) -> a reply {dingid, content, operate_date, userid}, replyUpdate "1".
 *   Each answers {"result":"1","ding":{id, content, messageid, operateDate, replyUpdate, scopeid, sendid,
 *   dingRecivers[{userid, confirm}], dingReplys[]}}; errors 025 (no such ding / not yours) and 026 (bad receivers).
 * - /mobile/plugin/voting/groupchatvote/validateStatus.jsp votingid (store "groupVotes" [{votingid,
 *   groupid, theme, status}]) -> {"votestatus": status} ("1" open, "3" over) for a vote of a discussion the session
 *   user is a member of (store "imDiscussions"), "3" once its endtime has passed; "0" (deleted) for a vote not
 *   kept. The vote page index.jsp (create, detail, cast) and its calls vote.jsp: see vote() and VOTE_PAGE.
 * - /mobile/plugin/social/SocialMobileOperation.jsp operation=sendBroadcast receiverIds "id,id" (store
 *   users), plaintext, imageids, wfids, wfnames, docids, docnames -> kept in store "broadcasts" with sender = the
 *   session user and date -> {"issuccess":"true"}; no receivers / unknown one / empty text -> {"issuccess":"false"}.
 * - setsharepermission type "1" doc / "0" workflow, id, groupid (a discussion, optional), userids
 *   "id,id" (store users): the sharer (the session user) must be able to see the object (a doc of docs.documents;
 *   a flow of "workflows" he created, handles, was copied or shared) -> the receivers are added to its "shared"
 *   list (WorkflowMethods' form page lets them open a flow then) -> {"result":"1"}; else error 027.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class MessagingMethods {

	private final EMobileServer s;

	private MessagingMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		MessagingMethods m = new MessagingMethods(s);
		s.method("setmsgread", m::setmsgread);
		s.method("getmsgreadids", m::getmsgreadids);
		s.method("getquitmember", m::getquitmember);
		s.method("setsharepermission", m::setsharepermission);
		s.page("/mobile/plugin/rong/postjson.jsp", m::rong);
		s.method("group", m::rong);
		s.page("/mobile/plugin/social/FavOperation.jsp", m::favourites);
		s.page("/mobile/plugin/social/FavDirOperation.jsp", m::favDirs);
		s.page("/mobile/plugin/ding/postjson.jsp", m::ding);
		s.page("/mobile/plugin/voting/groupchatvote/validateStatus.jsp", m::voteStatus);
		s.page("/mobile/plugin/voting/groupchatvote/index.jsp", req -> Response.text("text/html; charset=utf-8", VOTE_PAGE));
		s.page("/mobile/plugin/voting/groupchatvote/vote.jsp", m::vote);
		s.page("/mobile/plugin/social/SocialMobileOperation.jsp", m::broadcast);
	}

	private Response broadcast(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject out = new JsonObject();
		out.addProperty("issuccess", "false");
		if (!"sendBroadcast".equals(req.get("operation", ""))) {
			return Response.json(EMobileServer.error("未知操作 " + req.get("operation", ""), "023"));
		}
		String ids = req.get("receiverIds", "").trim();
		String text = req.get("plaintext", "").trim();
		if (ids.isEmpty() || text.isEmpty()) {
			return Response.json(out);
		}
		JsonArray receivers = new JsonArray();
		for (String id : ids.split(",")) {
			if (s.userById(id.trim()) == null) {
				return Response.json(out);
			}
			receivers.add(id.trim());
		}
		JsonObject b = new JsonObject();
		b.addProperty("sender", str(req.user, "id"));
		b.add("receivers", receivers);
		b.addProperty("plaintext", text);
		for (String k : new String[]{"imageids", "wfids", "wfnames", "docids", "docnames"}) {
			b.addProperty(k, req.get(k, ""));
		}
		b.addProperty("date", now());
		synchronized (s.store) {
			s.array("broadcasts").add(b);
		}
		out.addProperty("issuccess", "true");
		return Response.json(out);
	}

	private Response voteStatus(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		JsonObject out = new JsonObject();
		out.addProperty("votestatus", "0");
		synchronized (s.store) {
			for (JsonElement e : s.array("groupVotes")) {
				JsonObject v = e.getAsJsonObject();
				if (!str(v, "votingid").equals(req.get("votingid", ""))) {
					continue;
				}
				if (member(str(v, "groupid"), me)) {
					out.addProperty("votestatus", statusOf(v));
				}
			}
		}
		return Response.json(out);
	}

	/** A vote's status: "3" (over) once its endtime ("yyyy-MM-dd HH:mm") has passed, else the kept one. */
	private static String statusOf(JsonObject v) {
		return "1".equals(str(v, "status")) && !str(v, "endtime").isEmpty()
				&& str(v, "endtime").compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())) <= 0
				? "3" : str(v, "status");
	}

	/**
	 * The vote page's calls (vote.jsp, store "groupVotes"), for a member of the vote's discussion:
	 * operation=create groupid, theme, options (one a line, two or more), endtime "yyyy-MM-dd HH:mm" (later than
	 * now) -> a vote {votingid, groupid, theme, endtime, creator, status "1", options [{id, text, voters []}]}
	 * -> {result "1", votingid, theme, endtime}; operation=detail votingid -> {result "1", votingid, groupid,
	 * theme, endtime, creator, status, options [{id, text, count}], myvote}; operation=cast votingid, optionid
	 * (while the vote is open) -> the user's choice replaces an earlier one -> the detail. Else {result "0",
	 * message}.
	 */
	private Response vote(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String op = req.get("operation", "");
		synchronized (s.store) {
			JsonArray votes = s.array("groupVotes");
			if ("create".equals(op)) {
				String theme = req.get("theme", "").trim();
				String endtime = req.get("endtime", "").trim().replace('T', ' ');
				JsonArray options = new JsonArray();
				for (String line : req.get("options", "").split("\n")) {
					if (!line.trim().isEmpty()) {
						JsonObject o = new JsonObject();
						o.addProperty("id", String.valueOf(options.size() + 1));
						o.addProperty("text", line.trim());
						o.add("voters", new JsonArray());
						options.add(o);
					}
				}
				if (!member(req.get("groupid", ""), me)) {
					return voteError("不是这个群的成员");
				}
				if (theme.isEmpty() || options.size() < 2 || !endtime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
					return voteError("请填写主题、至少两个选项和截止时间");
				}
				JsonObject v = new JsonObject();
				int n = votes.size() + 1;
				while (findVote(votes, "v-" + n) != null) {
					n++;
				}
				v.addProperty("votingid", "v-" + n);
				v.addProperty("groupid", req.get("groupid", ""));
				v.addProperty("theme", theme);
				v.addProperty("endtime", endtime);
				v.addProperty("creator", me);
				v.addProperty("status", "1");
				v.add("options", options);
				if (!"1".equals(statusOf(v))) {
					return voteError("截止时间已过");
				}
				votes.add(v);
				JsonObject out = new JsonObject();
				out.addProperty("result", "1");
				out.addProperty("votingid", str(v, "votingid"));
				out.addProperty("theme", theme);
				out.addProperty("endtime", endtime);
				return Response.json(out);
			}
			JsonObject v = findVote(votes, req.get("votingid", ""));
			if (v == null || !member(str(v, "groupid"), me)) {
				return voteError("没有这个投票");
			}
			JsonArray options = v.has("options") ? v.getAsJsonArray("options") : new JsonArray();
			if ("cast".equals(op)) {
				JsonObject chosen = null;
				for (JsonElement e : options) {
					if (str(e.getAsJsonObject(), "id").equals(req.get("optionid", ""))) {
						chosen = e.getAsJsonObject();
					}
				}
				if (chosen == null || !"1".equals(statusOf(v))) {
					return voteError(chosen == null ? "没有这个选项" : "投票已结束");
				}
				for (JsonElement e : options) {
					e.getAsJsonObject().getAsJsonArray("voters").remove(new JsonPrimitive(me));
				}
				chosen.getAsJsonArray("voters").add(me);
			} else if (!"detail".equals(op)) {
				return voteError("未知操作 " + op);
			}
			JsonObject out = new JsonObject();
			out.addProperty("result", "1");
			for (String k : new String[]{"votingid", "groupid", "theme", "endtime", "creator"}) {
				out.addProperty(k, str(v, k));
			}
			out.addProperty("status", statusOf(v));
			out.addProperty("myvote", "");
			JsonArray shown = new JsonArray();
			for (JsonElement e : options) {
				JsonObject o = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("id", str(o, "id"));
				row.addProperty("text", str(o, "text"));
				row.addProperty("count", o.getAsJsonArray("voters").size());
				if (o.getAsJsonArray("voters").contains(new JsonPrimitive(me))) {
					out.addProperty("myvote", str(o, "id"));
				}
				shown.add(row);
			}
			out.add("options", shown);
			return Response.json(out);
		}
	}

	private static JsonObject findVote(JsonArray votes, String votingid) {
		for (JsonElement e : votes) {
			if (str(e.getAsJsonObject(), "votingid").equals(votingid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static Response voteError(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "0");
		o.addProperty("message", message);
		return Response.json(o);
	}

	/**
	 * The group vote page (index.jsp?groupid=G, opened by the chat's "+" -> Vote; with #/votedetail?votingid=V by a
	 * vote message). Its script reads groupid, votingid and sessionkey from the address (query and the part after
	 * "#"), calls vote.jsp, and after a vote is created hands it to the app: TalrivexVoteComponent.voteCreated(
	 * votingid, theme, endtime), which ends the page with result 5678.
	 */
	private static final String VOTE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>投票</title></head>"
			+ "<body style=\"font-family:sans-serif;margin:16px\">"
			+ "<form id=\"create\" style=\"display:none\"><p><input name=\"theme\" placeholder=\"主题\"/></p>"
			+ "<p><textarea name=\"options\" rows=\"4\" placeholder=\"选项，每行一个\"></textarea></p>"
			+ "<p><input name=\"endtime\" type=\"datetime-local\"/></p><p><button type=\"submit\">发起投票</button></p></form>"
			+ "<form id=\"detail\" style=\"display:none\"><h3 id=\"theme\"></h3><p id=\"end\"></p><div id=\"options\"></div>"
			+ "<p><button type=\"submit\">投票</button></p></form><p id=\"m\" style=\"color:#c00\"></p>"
			+ "<script>\n"
			+ "var q = {};\n"
			+ "(location.search.substring(1) + '&' + location.hash.replace(/^[^?]*\\??/, '')).split('&').forEach(function (p) {\n"
			+ "  var kv = p.split('='); if (kv[0]) { q[kv[0]] = decodeURIComponent(kv[1] || ''); }\n"
			+ "});\n"
			+ "var m = document.getElementById('m');\n"
			+ "function call(body, done) {\n"
			+ "  var x = new XMLHttpRequest();\n"
			+ "  x.open('POST', 'vote.jsp', true);\n"
			+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
			+ "  x.onload = function () {\n"
			+ "    var r = {}; try { r = JSON.parse(x.responseText); } catch (e) {}\n"
			+ "    if (r.result !== '1') { m.textContent = r.message || r.error || '操作失败'; return; }\n"
			+ "    m.textContent = ''; done(r);\n"
			+ "  };\n"
			+ "  x.onerror = function () { m.textContent = '网络错误'; };\n"
			+ "  x.send(body + (q.sessionkey ? '&sessionkey=' + encodeURIComponent(q.sessionkey) : ''));\n"
			+ "}\n"
			+ "function show(r) {\n"
			+ "  var d = document.getElementById('detail'), box = document.getElementById('options');\n"
			+ "  d.style.display = 'block';\n"
			+ "  document.getElementById('theme').textContent = r.theme;\n"
			+ "  document.getElementById('end').textContent = '截止 ' + r.endtime + (r.status === '1' ? '' : '（已结束）');\n"
			+ "  box.innerHTML = '';\n"
			+ "  r.options.forEach(function (o) {\n"
			+ "    var l = document.createElement('label'), i = document.createElement('input');\n"
			+ "    i.type = 'radio'; i.name = 'o'; i.value = o.id; i.checked = o.id === r.myvote; i.disabled = r.status !== '1';\n"
			+ "    l.appendChild(i); l.appendChild(document.createTextNode(' ' + o.text + ' (' + o.count + ')'));\n"
			+ "    l.style.display = 'block'; l.style.padding = '10px 0'; box.appendChild(l);\n"
			+ "  });\n"
			+ "}\n"
			+ "if (q.votingid) {\n"
			+ "  call('operation=detail&votingid=' + encodeURIComponent(q.votingid), show);\n"
			+ "  document.getElementById('detail').onsubmit = function () {\n"
			+ "    var c = this.querySelector('input[name=o]:checked');\n"
			+ "    if (c) { call('operation=cast&votingid=' + encodeURIComponent(q.votingid) + '&optionid=' + c.value, show); }\n"
			+ "    return false;\n"
			+ "  };\n"
			+ "} else {\n"
			+ "  var f = document.getElementById('create');\n"
			+ "  f.style.display = 'block';\n"
			+ "  f.onsubmit = function () {\n"
			+ "    call('operation=create&groupid=' + encodeURIComponent(q.groupid) + '&theme=' + encodeURIComponent(f.theme.value)\n"
			+ "        + '&options=' + encodeURIComponent(f.options.value) + '&endtime=' + encodeURIComponent(f.endtime.value),\n"
			+ "      function (r) {\n"
			+ "        if (window.TalrivexVoteComponent) { window.TalrivexVoteComponent.voteCreated(r.votingid, r.theme, r.endtime); }\n"
			+ "        else { m.style.color = '#080'; m.textContent = '已发起：' + r.theme; }\n"
			+ "      });\n"
			+ "    return false;\n"
			+ "  };\n"
			+ "}\n"
			+ "</script></body></html>";

	private Response setsharepermission(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String id = req.get("id", "");
		synchronized (s.store) {
			JsonObject target = null;
			if ("1".equals(req.get("type", ""))) {
				for (JsonElement e : s.store.getAsJsonObject("docs").getAsJsonArray("documents")) {
					if (str(e.getAsJsonObject(), "docid").equals(id)) {
						target = e.getAsJsonObject();
					}
				}
			} else if ("0".equals(req.get("type", ""))) {
				for (JsonElement e : s.array("workflows")) {
					JsonObject w = e.getAsJsonObject();
					if (str(w, "id").equals(id) && (str(w, "creatorid").equals(me) || DocMethods.in(w, "todo", me)
							|| DocMethods.in(w, "done", me) || DocMethods.in(w, "cc", me) || DocMethods.in(w, "shared", me))) {
						target = w;
					}
				}
			}
			String[] ids = req.get("userids", "").split(",");
			for (String u : ids) {
				if (s.userById(u.trim()) == null) {
					target = null;
				}
			}
			if (target == null) {
				return Response.json(EMobileServer.error("不能分享 " + id, "027"));
			}
			for (String u : ids) {
				DocMethods.put(target, "shared", u.trim(), true);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		return Response.json(o);
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private Response ding(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String method = req.get("method", "");
		synchronized (s.store) {
			JsonArray dings = s.array("dings");
			JsonObject d = null;
			if ("create".equals(method)) {
				JsonArray recivers = new JsonArray();
				for (String id : req.get("dingRecivers", "").split(",")) {
					if (s.userById(id.trim()) == null) {
						return Response.json(EMobileServer.error("没有这个人员 " + id, "026"));
					}
					JsonObject r = new JsonObject();
					r.addProperty("userid", id.trim());
					r.addProperty("confirm", "false");
					recivers.add(r);
				}
				int next = 6000;
				for (JsonElement e : dings) {
					next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")));
				}
				d = new JsonObject();
				d.addProperty("id", String.valueOf(next + 1));
				d.addProperty("content", req.get("content", ""));
				d.addProperty("messageid", req.get("messageid", ""));
				d.addProperty("operateDate", now());
				d.addProperty("replyUpdate", "0");
				d.addProperty("scopeid", req.get("scopeid", ""));
				d.addProperty("sendid", me);
				d.addProperty("noticetype", req.get("noticetype", "0"));
				d.add("dingRecivers", recivers);
				d.add("dingReplys", new JsonArray());
				dings.add(d);
			} else {
				for (JsonElement e : dings) {
					if (str(e.getAsJsonObject(), "id").equals(req.get("dingid", ""))) {
						d = e.getAsJsonObject();
					}
				}
				JsonObject mine = null;
				for (JsonElement r : d == null ? new JsonArray() : d.getAsJsonArray("dingRecivers")) {
					if (str(r.getAsJsonObject(), "userid").equals(me)) {
						mine = r.getAsJsonObject();
					}
				}
				if (d == null || (mine == null && !("addreplay".equals(method) && str(d, "sendid").equals(me)))) {
					return Response.json(EMobileServer.error("没有发给你的这条钉 " + req.get("dingid", ""), "025"));
				}
				if ("confirm".equals(method)) {
					mine.addProperty("confirm", "true");
				} else if ("addreplay".equals(method)) {
					JsonObject reply = new JsonObject();
					reply.addProperty("dingid", str(d, "id"));
					reply.addProperty("content", req.get("content", ""));
					reply.addProperty("operate_date", now());
					reply.addProperty("userid", me);
					d.getAsJsonArray("dingReplys").add(reply);
					d.addProperty("replyUpdate", "1");
				} else {
					return Response.json(EMobileServer.error("未知操作 " + method, "023"));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("result", "1");
			o.add("ding", d.deepCopy());
			return Response.json(o);
		}
	}

	private int nextId(JsonArray list) {
		int max = 0;
		for (JsonElement e : list) {
			max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
		}
		return max + 1;
	}

	private JsonObject own(JsonArray list, String id, String me) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "id").equals(id) && str(o, "userid").equals(me)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		return o;
	}

	/** A favourite as the app's MsgCollectionBean reads it. */
	private JsonObject bean(JsonObject f) {
		JsonObject b = new JsonObject();
		b.addProperty("id", str(f, "id"));
		b.addProperty("favid", str(f, "favid"));
		b.addProperty("sender_id", str(f, "senderid"));
		b.addProperty("head_url", "/downloadpic.do?url=/pictures/avatar/" + str(f, "senderid"));
		b.addProperty("important_status", str(f, "important"));
		// when it was collected, in the form the app splits at "-" and " "
		b.addProperty("collection_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(f.get("added").getAsLong())));
		b.addProperty("collection_content", str(f, "content"));
		// the folder's name, as the list shows it and the folder screen matches it; none for the top folder
		JsonObject dir = own(s.array("favDirs"), str(f, "dirid"), str(f, "userid"));
		b.addProperty("collection_location", dir == null ? "" : str(dir, "name"));
		b.addProperty("msg_type", str(f, "msgobjname"));
		b.addProperty("extra", str(f, "extra"));
		b.addProperty("contentHtml", "");
		return b;
	}

	private Response favourites(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String action = req.get("action", "");
		synchronized (s.store) {
			JsonArray all = s.array("favourites");
			if ("add".equals(action)) {
				JsonObject f = new JsonObject();
				f.addProperty("id", String.valueOf(nextId(all)));
				f.addProperty("userid", me);
				for (String k : new String[]{"content", "favid", "favtype", "msgobjname", "senderid", "sendtime", "extra"}) {
					f.addProperty(k, req.get(k, ""));
				}
				f.addProperty("important", "0");
				f.addProperty("dirid", "");
				f.addProperty("added", System.currentTimeMillis());
				all.add(f);
				JsonObject o = ok();
				o.addProperty("id", str(f, "id"));
				return Response.json(o);
			}
			if ("query".equals(action) || "search".equals(action)) {
				java.util.List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
				String loc = req.get("location", "");
				for (int i = all.size() - 1; i >= 0; i--) {
					JsonObject f = all.get(i).getAsJsonObject();
					if (!str(f, "userid").equals(me)) {
						continue;
					}
					if ("search".equals(action) && (!str(f, "content").contains(req.get("key", ""))
							|| !match(req.get("msgtype", ""), str(f, "msgobjname")) || !match(req.get("important", ""), str(f, "important"))
							|| !("-1".equals(loc) ? str(f, "dirid").isEmpty() : match(loc, str(f, "dirid"))))) {
						continue;
					}
					mine.add(f);
				}
				int from = 0;
				int to = mine.size();
				if ("query".equals(action)) {
					int size = Math.max(1, Integer.parseInt(req.get("pagesize", "20")));
					from = Math.min(mine.size(), (Math.max(1, Integer.parseInt(req.get("pageindex", "1"))) - 1) * size);
					to = Math.min(mine.size(), from + size);
				}
				JsonArray list = new JsonArray();
				for (JsonObject f : mine.subList(from, to)) {
					list.add(bean(f));
				}
				JsonObject o = new JsonObject();
				o.add("list", list);
				return Response.json(o);
			}
			JsonObject f = own(all, req.get("id", ""), me);
			if (f == null) {
				return Response.json(EMobileServer.error("没有这条收藏 " + req.get("id", ""), "024"));
			}
			if ("delete".equals(action)) {
				all.remove(f);
			} else if ("important".equals(action)) {
				f.addProperty("important", req.get("important", "0"));
			} else {
				return Response.json(EMobileServer.error("未知操作 " + action, "023"));
			}
			return Response.json(ok());
		}
	}

	/** An empty filter matches everything. */
	private static boolean match(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	private Response favDirs(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String action = req.get("action", "");
		synchronized (s.store) {
			JsonArray dirs = s.array("favDirs");
			if ("query".equals(action)) {
				JsonArray body = new JsonArray();
				for (JsonElement e : dirs) {
					JsonObject d = e.getAsJsonObject();
					if (str(d, "userid").equals(me)) {
						JsonObject t = new JsonObject();
						t.addProperty("title", str(d, "name"));
						t.addProperty("id", str(d, "id"));
						body.add(t);
					}
				}
				JsonObject o = new JsonObject();
				o.add("databody", body);
				return Response.json(o);
			}
			if ("add".equals(action)) {
				JsonObject d = new JsonObject();
				d.addProperty("id", String.valueOf(nextId(dirs)));
				d.addProperty("userid", me);
				d.addProperty("name", req.get("name", ""));
				dirs.add(d);
				JsonObject o = ok();
				o.addProperty("id", str(d, "id"));
				o.addProperty("name", str(d, "name"));
				return Response.json(o);
			}
			if ("move".equals(action)) {
				// "-1" is the top folder, "My collections"
				String dir = "-1".equals(req.get("dirid", "")) ? "" : req.get("dirid", "");
				if (!dir.isEmpty() && own(dirs, dir, me) == null) {
					return Response.json(EMobileServer.error("没有这个目录 " + dir, "024"));
				}
				for (String id : req.get("ids", "").split(",")) {
					JsonObject f = own(s.array("favourites"), id.trim(), me);
					if (f != null) {
						f.addProperty("dirid", dir);
					}
				}
				return Response.json(ok());
			}
			return Response.json(EMobileServer.error("未知操作 " + action, "023"));
		}
	}

	private boolean member(String discussionId, String userId) {
		for (JsonElement d : s.array("imDiscussions")) {
			JsonObject disc = d.getAsJsonObject();
			if (str(disc, "id").equals(discussionId) && disc.getAsJsonArray("members").contains(new JsonPrimitive(imId(userId)))) {
				return true;
			}
		}
		return false;
	}

	private Response rong(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String operation = req.get("operation", "");
		JsonObject o = new JsonObject();
		synchronized (s.store) {
			if ("addgroupnotice".equals(operation) || "getgroupnotice".equals(operation)) {
				String target = req.get("targetid", "");
				if (!member(target, me) || ("addgroupnotice".equals(operation) && !me.equals(req.get("sendid", "")))) {
					return Response.json(EMobileServer.error("不是这个群的成员 " + target, "022"));
				}
				if ("addgroupnotice".equals(operation)) {
					JsonObject n = new JsonObject();
					n.addProperty("targetid", target);
					n.addProperty("sendid", me);
					n.addProperty("content", req.get("content", ""));
					n.addProperty("date", req.get("date", ""));
					s.array("groupNotices").add(n);
					o.addProperty("result", "1");
				} else {
					JsonArray list = new JsonArray();
					for (JsonElement e : s.array("groupNotices")) {
						if (str(e.getAsJsonObject(), "targetid").equals(target)) {
							list.add(e.deepCopy());
						}
					}
					o.add("list", list);
					o.add("list2", new JsonArray());
				}
				return Response.json(o);
			}
			if (!s.store.has("groupBook")) {
				s.store.add("groupBook", new JsonObject());
			}
			JsonObject book = s.store.getAsJsonObject("groupBook");
			if (!book.has(me)) {
				book.add(me, new JsonArray());
			}
			JsonArray mine = book.getAsJsonArray(me);
			JsonPrimitive group = new JsonPrimitive(req.get("groupid", ""));
			if ("getstatus".equals(operation)) {
				o.addProperty("result", String.valueOf(mine.contains(group)));
			} else if ("addgroupbook".equals(operation)) {
				if (!mine.contains(group)) {
					mine.add(group);
				}
				o.addProperty("result", "true");
			} else if ("delgroupbook".equals(operation)) {
				mine.remove(group);
				o.addProperty("result", "true");
			} else if ("getgrouplist".equals(operation)) {
				o.add("list", mine.deepCopy());
			} else {
				return Response.json(EMobileServer.error("未知操作 " + operation, "023"));
			}
		}
		return Response.json(o);
	}

	private static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	private String imId(String userId) {
		return userId + "|" + str(s.store.getAsJsonObject("im"), "ryudid");
	}

	/** The kept IM message whose extra carries this msg_id (the app's name for a message; the IM uid is the cloud's). */
	private JsonObject message(String msgId) {
		for (JsonElement e : s.array("imMessages")) {
			try {
				JsonObject content = com.google.gson.JsonParser.parseString(str(e.getAsJsonObject(), "content")).getAsJsonObject();
				JsonObject extra = com.google.gson.JsonParser.parseString(str(content, "extra")).getAsJsonObject();
				if (!msgId.isEmpty() && str(extra, "msg_id").equals(msgId)) {
					return e.getAsJsonObject();
				}
			} catch (RuntimeException notJson) {
				// a message without a JSON extra names no msg_id
			}
		}
		return null;
	}

	private Response setmsgread(Request req) {
		if (req.user == null) {
			return expired();
		}
		String reader = str(req.user, "id");
		String msgId = req.get("msg_id", "");
		synchronized (s.store) {
			JsonObject m = message(msgId);
			boolean received = false;
			if (m != null && !str(m, "from").equals(imId(reader))) {
				String to = str(m, "to");
				if ("2".equals(str(m, "type"))) {
					for (JsonElement d : s.array("imDiscussions")) {
						JsonObject disc = d.getAsJsonObject();
						if (str(disc, "id").equals(to) && disc.getAsJsonArray("members").contains(new JsonPrimitive(imId(reader)))) {
							received = true;
						}
					}
				} else {
					received = to.equals(imId(reader)) || to.equals(imId(reader) + "|private");
				}
			}
			if (!received) {
				return Response.json(EMobileServer.error("没有发给你的这条消息 " + msgId, "021"));
			}
			JsonObject read = null;
			for (JsonElement e : s.array("imReads")) {
				if (str(e.getAsJsonObject(), "msg_id").equals(msgId)) {
					read = e.getAsJsonObject();
				}
			}
			if (read == null) {
				read = new JsonObject();
				read.addProperty("msg_id", msgId);
				read.addProperty("sender", str(m, "from"));
				read.add("readers", new JsonArray());
				s.array("imReads").add(read);
			}
			JsonArray readers = read.getAsJsonArray("readers");
			if (!readers.contains(new JsonPrimitive(imId(reader)))) {
				readers.add(imId(reader));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		return Response.json(o);
	}

	private Response getmsgreadids(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = imId(str(req.user, "id"));
		JsonArray list = new JsonArray();
		synchronized (s.store) {
			for (JsonElement e : s.array("imReads")) {
				JsonObject r = e.getAsJsonObject();
				if (str(r, "sender").equals(me)) {
					JsonObject item = new JsonObject();
					item.addProperty("msg_id", str(r, "msg_id"));
					item.add("readers", r.getAsJsonArray("readers").deepCopy());
					list.add(item);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return Response.json(o);
	}

	private Response getquitmember(Request req) {
		if (req.user == null) {
			return expired();
		}
		String userid = req.get("userid", "");
		int bar = userid.indexOf('|');
		JsonObject u = s.userById(bar > 0 ? userid.substring(0, bar) : userid);
		JsonObject o = new JsonObject();
		JsonArray statuses = s.store.getAsJsonObject("login").getAsJsonArray("loginStatuses");
		if (u != null && statuses != null && !statuses.contains(new JsonPrimitive(str(u, "status")))) {
			o.addProperty("ID", str(u, "id"));
			o.addProperty("Name", str(u, "lastname"));
			o.addProperty("HeaderURL", "/pictures/avatar/" + str(u, "id"));
			o.addProperty("DepartmentName", str(u, "dept"));
			o.addProperty("statusName", str(s.store.getAsJsonObject("statuses"), str(u, "status")));
		}
		return Response.json(o);
	}
}
