/*
 * Part of the server stand-in (see EMobileServer): the workflow module (flow modules 1 to-do, 7 finished,
 * 8 handled, 9 my requests, 10 copied to me) and the work centre.
 * - client.do?method=getwfpages (module, keyword, pageindex, pagesize, workflowid, workflowtypeid,
 *   requestmark, createid, createdatestart/end, isneedgetwfids, archivestatus 1 all|2 running|3 archived,
 *   detailid, isallwf): one page of the user's flows of that module, newest first.
 * - getworkcenter (categoryid "" all | 1 flows | 2 schedules | 3 meetings | 4 mails, keyword, paging): the
 *   user's open work items of every kind.
 * - getpage&module=1|7|8|9|10 (detailid, or workflowid for a new request), and getpage&detailid without a
 *   module (the page a workflow push opens): the flow form page. Its script tells the app
 *   (window.emobileFlow.setFlowInfo) the operations, the chart / state addresses, the user's common phrases
 *   and the flow's attachments, and runs an operation through /mobile/plugin/1/flow/operate.jsp.
 * - /mobile/plugin/1/flow/operate.jsp requestid|workflowid, operation submit|reject|create, remark, subject.
 * - /mobile/plugin/1/flow/chart.jsp?requestid, /mobile/plugin/1/flow/state.jsp?requestid: the flow chart
 *   (nodes, lines, groups) and who has / has not seen and handled it (ProcessResponse).
 * - /mobile/plugin/1/list/RequestListOperation.jsp multiSubIds, remark, belongtoUserids: batch approval,
 *   result 1, or 9 with a message naming what could not be approved.
 * - /mobile/plugin/1/createwfdata.jsp[?keyword]: the flow types the user may start, by parent type.
 * - /mobile/plugin/1/status/requestOperationStatus.jsp requestids: [{requestid, operatelevel}].
 * - syncData type=workflowtype: the type tree as rows of the app's WorkFlowType table (push settings).
 * - A flow that comes to a user's to-do (a new request to the creator's manager, a returned one to its creator) is
 *   told to that user through the IM stand-in: a text from "wf|<ryudid>" whose extra is {alert "type:subject",
 *   para {module 1, scope 1, detail (the request id), creater, receivetime, wftypename}}.
 * A flow: store "workflows" {id, workflowid, subject, creatorid, createtime, todo[], read[], done[],
 * cc[], shared[] (setsharepermission, MessagingMethods), status "0" running | "1" archived, urgent,
 * log[{userid, node, remark, date, operation}], attachments[file ids of "docs".files]}; types
 * "workflowtypes" (+ "batch": "1" when a to-do of that type may be approved in a batch).
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.CalendarMethods.addTo;
import static emserver.CalendarMethods.expired;
import static emserver.CalendarMethods.has;
import static emserver.CalendarMethods.now;
import static emserver.EMobileServer.str;

class WorkflowMethods {

	private final EMobileServer s;

	private WorkflowMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		WorkflowMethods w = new WorkflowMethods(s);
		s.method("getwfpages", w::getwfpages);
		s.method("getworkcenter", w::getworkcenter);
		s.method("syncData&type=workflowtype", w::flowTypes);
		for (String m : new String[] { "1", "7", "8", "9", "10" }) {
			s.method("getpage&module=" + m, w::formPage);
		}
		s.method("getpage&detailid", w::formPage);
		s.page("/mobile/plugin/1/flow/operate.jsp", w::operate);
		s.page("/mobile/plugin/1/flow/chart.jsp", w::chart);
		s.page("/mobile/plugin/1/flow/state.jsp", w::state);
		s.page("/mobile/plugin/1/list/RequestListOperation.jsp", w::batch);
		s.page("/mobile/plugin/1/createwfdata.jsp", w::createData);
		s.page("/mobile/plugin/1/status/requestOperationStatus.jsp", w::operationStatus);
	}

	JsonObject flow(String id) {
		for (JsonElement e : s.array("workflows")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject type(String id) {
		for (JsonElement e : s.array("workflowtypes")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the flow belongs in the list of this flow module for user uid. */
	static boolean inModule(JsonObject w, String module, String uid, boolean all) {
		boolean todo = has(w, "todo", uid) && !has(w, "done", uid);
		boolean archived = "1".equals(str(w, "status"));
		if ("1".equals(module)) {
			return all ? todo || has(w, "done", uid) || str(w, "creatorid").equals(uid) || has(w, "cc", uid) : todo;
		}
		if ("7".equals(module)) {
			return archived && (has(w, "done", uid) || str(w, "creatorid").equals(uid));
		}
		if ("8".equals(module)) {
			return has(w, "done", uid) && !archived;
		}
		if ("9".equals(module)) {
			return str(w, "creatorid").equals(uid);
		}
		if ("10".equals(module)) {
			return has(w, "cc", uid);
		}
		return false;
	}

	private JsonObject row(JsonObject w, String module, String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(w, "id"));
		o.addProperty("subject", str(w, "subject"));
		JsonObject creator = s.userById(str(w, "creatorid"));
		o.addProperty("creator", str(creator, "lastname"));
		o.addProperty("creatorid", str(w, "creatorid"));
		o.addProperty("creatorpic", "/pictures/avatar/" + str(w, "creatorid"));
		o.addProperty("createtime", str(w, "createtime"));
		o.addProperty("receivetime", str(w, "createtime"));
		o.addProperty("wftype", str(type(str(w, "workflowid")), "name"));
		o.addProperty("workflowid", str(w, "workflowid"));
		o.addProperty("isnew", has(w, "read", uid) ? "0" : "1");
		o.addProperty("status", has(w, "read", uid) ? "0" : "1");
		boolean todo = has(w, "todo", uid) && !has(w, "done", uid);
		o.addProperty("canmultisubmit", String.valueOf("1".equals(module) && todo
				&& "1".equals(str(type(str(w, "workflowid")), "batch"))));
		o.addProperty("f_weaver_belongto_userid", uid);
		o.addProperty("f_weaver_belongto_usertype", "0");
		o.addProperty("url", "");
		o.addProperty("showweb", "0");
		o.addProperty("urgent", str(w, "urgent"));
		o.addProperty("module", module);
		o.addProperty("scope", "1");
		return o;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Adds the paging fields of one page of rows to o, and the page's rows as "list". */
	private static void page(JsonObject o, List<JsonObject> rows, Request req) {
		int size = num(req.get("pagesize", ""), 10);
		if (size <= 0) {
			size = 10;
		}
		int index = Math.max(1, num(req.get("pageindex", ""), 1));
		int pages = (rows.size() + size - 1) / size;
		JsonArray list = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
			list.add(rows.get(i));
		}
		o.addProperty("count", String.valueOf(rows.size()));
		o.addProperty("pagecount", String.valueOf(pages));
		o.addProperty("pageindex", String.valueOf(index));
		o.addProperty("pagesize", String.valueOf(size));
		o.addProperty("ishavenext", index < pages ? "1" : "0");
		o.addProperty("ishavepre", index > 1 ? "1" : "0");
		o.add("list", list);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows, final String field) {
		Collections.sort(rows, (a, b) -> str(b, field).compareTo(str(a, field)));
		return rows;
	}

	private Response getwfpages(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String module = req.get("module", "1");
		boolean all = "1".equals(req.get("isallwf", ""));
		String keyword = req.get("keyword", "").trim().toLowerCase();
		String wfid = req.get("workflowid", "");
		// "0": no type chosen
		String typeid = "0".equals(req.get("workflowtypeid", "")) ? "" : req.get("workflowtypeid", "");
		String mark = req.get("requestmark", "").trim();
		String detail = req.get("detailid", "");
		String from = req.get("createdatestart", "");
		String to = req.get("createdateend", "");
		int archive = num(req.get("archivestatus", ""), 1);
		Set<String> creators = new LinkedHashSet<String>();
		for (String c : req.get("createid", "").split(",")) {
			if (!c.trim().isEmpty()) {
				creators.add(c.trim());
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		Set<String> wfids = new LinkedHashSet<String>();
		for (JsonElement e : s.array("workflows")) {
			JsonObject w = e.getAsJsonObject();
			if (!inModule(w, module, me, all)) {
				continue;
			}
			boolean archived = "1".equals(str(w, "status"));
			if ((archive == 2 && archived) || (archive == 3 && !archived)
					|| (!keyword.isEmpty() && !str(w, "subject").toLowerCase().contains(keyword))
					|| (!wfid.isEmpty() && !wfid.equals(str(w, "workflowid")))
					|| (!typeid.isEmpty() && !typeid.equals(str(type(str(w, "workflowid")), "parentid")))
					|| (!mark.isEmpty() && !mark.equals(str(w, "id")))
					|| (!detail.isEmpty() && !detail.equals(str(w, "id")))
					|| (!creators.isEmpty() && !creators.contains(str(w, "creatorid")))
					|| (!from.isEmpty() && str(w, "createtime").compareTo(from) < 0)
					|| (!to.isEmpty() && str(w, "createtime").substring(0, Math.min(10, str(w, "createtime").length())).compareTo(to) > 0)) {
				continue;
			}
			rows.add(row(w, module, me));
			wfids.add(str(w, "workflowid"));
		}
		JsonObject o = new JsonObject();
		page(o, newestFirst(rows, "createtime"), req);
		JsonObject cfg = s.store.getAsJsonObject("config");
		o.addProperty("isneedremark", str(cfg, "flowNeedRemark").isEmpty() ? "1" : str(cfg, "flowNeedRemark"));
		o.addProperty("multiSubmitNum", str(cfg, "multiSubmitNum").isEmpty() ? "50" : str(cfg, "multiSubmitNum"));
		if ("1".equals(req.get("isneedgetwfids", ""))) {
			o.addProperty("listtypes", String.join(",", wfids));
		}
		return Response.json(o);
	}

	private Response getworkcenter(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String category = req.get("categoryid", "");
		String keyword = req.get("keyword", "").trim().toLowerCase();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (category.isEmpty() || "1".equals(category)) {
			for (JsonElement e : s.array("workflows")) {
				JsonObject w = e.getAsJsonObject();
				if (inModule(w, "1", me, false)) {
					rows.add(row(w, "1", me));
				}
			}
		}
		if (category.isEmpty() || "2".equals(category)) {
			for (JsonElement e : s.array("schedules")) {
				JsonObject c = e.getAsJsonObject();
				if ((has(c, "touser", me) || str(c, "creatorid").equals(me)) && !"1".equals(str(c, "status"))) {
					rows.add(item(c.get("id"), str(c, "title"), str(c, "creatorid"), str(c, "startdate"), has(c, "read", me), "4", "日程"));
				}
			}
		}
		if (category.isEmpty() || "3".equals(category)) {
			for (JsonElement e : s.array("meetings")) {
				JsonObject m = e.getAsJsonObject();
				if (has(m, "members", me) && !"1".equals(str(m, "status"))) {
					rows.add(item(m.get("id"), str(m, "name"), str(m, "callerid"), str(m, "begindate"), has(m, "read", me), "5", "会议"));
				}
			}
		}
		if (category.isEmpty() || "4".equals(category)) {
			for (JsonElement e : s.array("mails")) {
				JsonObject m = e.getAsJsonObject();
				if (has(m, "to", me)) {
					rows.add(item(m.get("id"), str(m, "subject"), str(m, "from"), str(m, "senddate"), has(m, "read", me), "13", "邮件"));
				}
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (keyword.isEmpty() || str(r, "subject").toLowerCase().contains(keyword)) {
				found.add(r);
			}
		}
		JsonObject o = new JsonObject();
		page(o, newestFirst(found, "receivetime"), req);
		return Response.json(o);
	}

	private JsonObject item(JsonElement id, String subject, String creatorid, String time, boolean read, String module, String type) {
		JsonObject o = new JsonObject();
		o.add("id", id);
		o.addProperty("subject", subject);
		o.addProperty("creatorid", creatorid);
		o.addProperty("creator", str(s.userById(creatorid), "lastname"));
		o.addProperty("createtime", time);
		o.addProperty("receivetime", time);
		o.addProperty("wftype", type);
		o.addProperty("isnew", read ? "0" : "1");
		o.addProperty("status", read ? "0" : "1");
		o.addProperty("module", module);
		o.addProperty("scope", "1");
		return o;
	}

	/** The form page of a flow (detailid) or of a new request (workflowid). */
	private Response formPage(Request req) {
		if (req.user == null) {
			return Response.text("text/html; charset=utf-8", "<html><body>会话已失效，请重新登录</body></html>");
		}
		String me = str(req.user, "id");
		String detail = req.get("detailid", "");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body>");
		JsonObject info = new JsonObject();
		JsonArray ops = new JsonArray();
		String key = req.sessionId;
		if (detail.isEmpty()) {
			JsonObject t = type(req.get("workflowid", ""));
			if (t == null) {
				return Response.text("text/html; charset=utf-8", "<html><body>没有这个流程类型</body></html>");
			}
			html.append("<h3>").append(esc(str(t, "name"))).append("</h3><input id=\"subject\" value=\"")
					.append(esc(str(t, "name") + " - " + str(req.user, "lastname"))).append("\"/>");
			ops.add(op("提交", "1", "doCreate"));
			html.append(script("operation=create&workflowid=" + str(t, "id")));
		} else {
			JsonObject w = flow(detail);
			if (w == null || !(has(w, "todo", me) || has(w, "done", me) || has(w, "cc", me) || has(w, "shared", me)
					|| str(w, "creatorid").equals(me))) {
				return Response.text("text/html; charset=utf-8", "<html><body>没有权限查看该流程</body></html>");
			}
			addTo(w, "read", me);
			html.append("<h3>").append(esc(str(w, "subject"))).append("</h3><p>")
					.append(esc(str(s.userById(str(w, "creatorid")), "lastname"))).append(" ")
					.append(esc(str(w, "createtime"))).append("</p>");
			JsonElement log = w.get("log");
			if (log != null && log.isJsonArray()) {
				for (JsonElement l : log.getAsJsonArray()) {
					html.append("<p>").append(esc(str(s.userById(str(l.getAsJsonObject(), "userid")), "lastname"))).append(": ")
							.append(esc(str(l.getAsJsonObject(), "remark"))).append("</p>");
				}
			}
			if (has(w, "todo", me) && !has(w, "done", me) && !"1".equals(str(w, "status"))) {
				ops.add(op("批准", "1", "doSubmit"));
				ops.add(op("退回", "3", "doReject"));
			}
			info.addProperty("satueUrl", "/mobile/plugin/1/flow/state.jsp?requestid=" + detail);
			info.addProperty("pictureUrl", "/mobile/plugin/1/flow/chart.jsp?requestid=" + detail + "&sessionkey=" + key);
			html.append(script("requestid=" + detail));
		}
		info.add("operations", ops);
		info.add("phrase", phrases(me));
		info.add("attachments", attachments(detail.isEmpty() ? null : flow(detail)));
		html.append("<script>window.emobileFlow && window.emobileFlow.setFlowInfo(").append(quote(info.toString()))
				.append(");</script></body></html>");
		return Response.text("text/html; charset=utf-8", html.toString());
	}

	/** The user's common phrases as the signing window reads them: {"phrases":[{name, value}]}. */
	private JsonObject phrases(String uid) {
		JsonObject o = new JsonObject();
		o.add("phrases", CalendarMethods.phrasesOf(s, uid));
		return o;
	}

	/**
	 * The flow's attachments (store: ids of the document store's files, sent with the request by its creator)
	 * as the attachments tab reads them; filetype 1: a file DownLoadActivity fetches from /download.do.
	 */
	private JsonArray attachments(JsonObject w) {
		JsonArray list = new JsonArray();
		JsonElement ids = w == null ? null : w.get("attachments");
		if (ids == null || !ids.isJsonArray()) {
			return list;
		}
		for (JsonElement id : ids.getAsJsonArray()) {
			JsonObject file = DocMethods.file(s, id.getAsString());
			if (file != null) {
				JsonObject a = new JsonObject();
				a.addProperty("fileTitle", str(file, "name"));
				a.addProperty("filetype", "1");
				a.addProperty("fileUrl", "/download.do?fileid=" + str(file, "fileid") + "&filename="
						+ URLEncoder.encode(str(file, "name"), StandardCharsets.UTF_8));
				a.addProperty("fileAuthor", str(s.userById(str(w, "creatorid")), "lastname"));
				a.addProperty("fileCreatetime", str(w, "createtime"));
				list.add(a);
			}
		}
		return list;
	}

	private static String script(String target) {
		return "<script>\n"
				+ "var remark = '';\n"
				+ "window.showhtml = { setRemark: function (r) { remark = r || ''; }, doFiinish: function (fn) { fn(); } };\n"
				+ "function run(operation) {\n"
				+ "  var x = new XMLHttpRequest();\n"
				+ "  x.open('POST', '/mobile/plugin/1/flow/operate.jsp', true);\n"
				+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "  x.onload = function () { var r = {}; try { r = JSON.parse(x.responseText); } catch (e) {}\n"
				+ "    window.emobileFlow.flowFinished(r.result === '1', r.message || ''); };\n"
				+ "  var s = document.getElementById('subject');\n"
				+ "  x.send('" + target + "&operation=' + operation + '&remark=' + encodeURIComponent(remark)"
				+ " + (s ? '&subject=' + encodeURIComponent(s.value) : ''));\n"
				+ "}\n"
				+ "window.doSubmit = function () { run('submit'); };\n"
				+ "window.doReject = function () { run('reject'); };\n"
				+ "window.doCreate = function () { run('create'); };\n"
				+ "</script>";
	}

	private static JsonObject op(String name, String type, String callback) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("type", type);
		o.addProperty("callback", callback);
		o.addProperty("forwardoperationkey", "");
		return o;
	}

	private static String quote(String json) {
		return "'" + json.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/") + "'";
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Response answer(String result, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		return Response.json(o);
	}

	/**
	 * Approves (submit) or returns (reject) the flow as user uid; null when done, else why not. Approval by
	 * the last open to-do archives the flow; a return goes back to the creator as a to-do.
	 */
	String handle(JsonObject w, String uid, String operation, String remark) {
		if (w == null) {
			return "流程不存在";
		}
		if (!has(w, "todo", uid) || has(w, "done", uid) || "1".equals(str(w, "status"))) {
			return "“" + str(w, "subject") + "”不是您的待办";
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("userid", uid);
		entry.addProperty("operation", operation);
		entry.addProperty("remark", remark);
		entry.addProperty("date", now());
		if (!w.has("log")) {
			w.add("log", new JsonArray());
		}
		w.getAsJsonArray("log").add(entry);
		addTo(w, "done", uid);
		if ("reject".equals(operation)) {
			JsonArray todo = new JsonArray();
			todo.add(str(w, "creatorid"));
			w.add("todo", todo);
			w.add("done", new JsonArray());
			w.add("read", new JsonArray());
			addTo(w, "done", uid);
			notice(w, str(w, "creatorid"));
			return null;
		}
		boolean open = false;
		for (JsonElement t : w.getAsJsonArray("todo")) {
			if (!has(w, "done", t.getAsString())) {
				open = true;
			}
		}
		if (!open) {
			w.addProperty("status", "1");
		}
		return null;
	}

	/** Tells user uid (through the IM stand-in, when one runs) that flow w waits for him. */
	private void notice(JsonObject w, String uid) {
		if (s.im == null) {
			return;
		}
		String ryudid = str(s.store.getAsJsonObject("im"), "ryudid");
		String typeName = str(type(str(w, "workflowid")), "name");
		JsonObject para = new JsonObject();
		para.addProperty("module", "1");
		para.addProperty("scope", "1");
		para.addProperty("detail", str(w, "id"));
		para.addProperty("creater", str(s.userById(str(w, "creatorid")), "lastname"));
		para.addProperty("receivetime", now());
		para.addProperty("wftypename", typeName);
		JsonObject extra = new JsonObject();
		extra.addProperty("alert", typeName + ":" + str(w, "subject"));
		extra.add("para", para);
		JsonObject content = new JsonObject();
		content.addProperty("content", str(w, "subject"));
		content.addProperty("extra", extra.toString());
		s.im.deliver("wf|" + ryudid, uid + "|" + ryudid, 1, "RC:TxtMsg", content.toString(), 0, null);
	}

	private Response operate(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String operation = req.get("operation", "");
		if ("create".equals(operation)) {
			JsonObject t = type(req.get("workflowid", ""));
			String subject = req.get("subject", "").trim();
			if (t == null || "0".equals(str(t, "parentid"))) {
				return answer("0", "没有这个流程类型");
			}
			if (subject.isEmpty()) {
				return answer("0", "请填写标题");
			}
			JsonObject manager = s.userById(str(req.user, "managerid"));
			int max = 5000;
			for (JsonElement e : s.array("workflows")) {
				max = Math.max(max, num(str(e.getAsJsonObject(), "id"), 0));
			}
			JsonObject w = new JsonObject();
			w.addProperty("id", String.valueOf(max + 1));
			w.addProperty("workflowid", str(t, "id"));
			w.addProperty("subject", subject);
			w.addProperty("creatorid", me);
			w.addProperty("createtime", now());
			JsonArray todo = new JsonArray();
			// the request goes to the creator's manager, or back to the creator when there is none
			todo.add(manager == null ? me : str(manager, "id"));
			w.add("todo", todo);
			w.add("read", new JsonArray());
			w.add("done", new JsonArray());
			w.addProperty("status", "0");
			s.array("workflows").add(w);
			notice(w, todo.get(0).getAsString());
			return answer("1", "");
		}
		if (!"submit".equals(operation) && !"reject".equals(operation)) {
			return answer("0", "unknown operation " + operation);
		}
		String why = handle(flow(req.get("requestid", "")), me, operation, req.get("remark", ""));
		return why == null ? answer("1", "") : answer("0", why);
	}

	private Response batch(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		String ids = req.get("multiSubIds", "");
		String remark = req.get("remark", "");
		if (ids.trim().isEmpty()) {
			return answer("9", "没有要提交的流程");
		}
		if (!"0".equals(str(s.store.getAsJsonObject("config"), "flowNeedRemark")) && remark.trim().isEmpty()) {
			return answer("9", "请填写签字意见");
		}
		String[] owners = req.get("belongtoUserids", "").split(",");
		List<String> failed = new ArrayList<String>();
		String[] list = ids.split(",");
		for (int i = 0; i < list.length; i++) {
			String uid = i < owners.length && !owners[i].trim().isEmpty() ? owners[i].trim() : me;
			JsonObject owner = s.userById(uid);
			// an account of the same person (belongto) may be approved for; nobody else's
			if (!uid.equals(me) && (owner == null || !(str(owner, "belongto").equals(me) || str(req.user, "belongto").equals(uid)))) {
				failed.add(list[i] + ": 无权代他人审批");
				continue;
			}
			JsonObject w = flow(list[i].trim());
			if (w != null && !"1".equals(str(type(str(w, "workflowid")), "batch"))) {
				failed.add("“" + str(w, "subject") + "”不能批量提交");
				continue;
			}
			String why = handle(w, uid, "submit", remark);
			if (why != null) {
				failed.add(why);
			}
		}
		return failed.isEmpty() ? answer("1", "") : answer("9", String.join("；", failed));
	}

	private Response createData(Request req) {
		if (req.user == null) {
			return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
		}
		String keyword = req.get("keyword", "").trim().toLowerCase();
		JsonObject o = new JsonObject();
		for (JsonElement pe : s.array("workflowtypes")) {
			JsonObject parent = pe.getAsJsonObject();
			if (!"0".equals(str(parent, "parentid"))) {
				continue;
			}
			JsonArray items = new JsonArray();
			for (JsonElement ce : s.array("workflowtypes")) {
				JsonObject t = ce.getAsJsonObject();
				if (str(t, "parentid").equals(str(parent, "id"))
						&& (keyword.isEmpty() || str(t, "name").toLowerCase().contains(keyword))) {
					JsonObject i = new JsonObject();
					i.addProperty("typename", str(parent, "name"));
					i.addProperty("id", str(t, "id"));
					i.addProperty("name", str(t, "name"));
					i.addProperty("url", "/client.do?method=getpage&module=1&scope=1&workflowid=" + str(t, "id"));
					items.add(i);
				}
			}
			o.add(str(parent, "id"), items);
		}
		return Response.json(o);
	}

	/** The flow's nodes: creation, one approval node per to-do person, archive. */
	private Response chart(Request req) {
		JsonObject w = flow(req.get("requestid", ""));
		if (w == null) {
			return Response.json(EMobileServer.error("流程不存在"));
		}
		JsonArray nodes = new JsonArray();
		JsonArray lines = new JsonArray();
		List<String> names = new ArrayList<String>();
		List<String> people = new ArrayList<String>();
		names.add("创建");
		people.add(str(w, "creatorid"));
		for (JsonElement t : w.getAsJsonArray("todo")) {
			names.add("审批");
			people.add(t.getAsString());
		}
		names.add("归档");
		people.add("");
		boolean archived = "1".equals(str(w, "status"));
		for (int i = 0; i < names.size(); i++) {
			JsonObject n = new JsonObject();
			String uid = people.get(i);
			boolean passed = i == 0 || (uid.isEmpty() ? archived : has(w, "done", uid));
			n.addProperty("nodeName", names.get(i));
			n.addProperty("operatorName", uid.isEmpty() ? "" : str(s.userById(uid), "lastname"));
			n.addProperty("operatorNames", uid.isEmpty() ? "" : str(s.userById(uid), "lastname"));
			n.addProperty("viewOperatorNames", uid.isEmpty() || !has(w, "read", uid) ? "" : str(s.userById(uid), "lastname"));
			n.addProperty("notOperatorNames", passed || uid.isEmpty() ? "" : str(s.userById(uid), "lastname"));
			n.addProperty("nodeType", i == 0 ? "0" : i == names.size() - 1 ? "3" : "1");
			n.addProperty("operatortType", passed ? "2" : "0");
			n.addProperty("imgName", "");
			n.addProperty("x", String.valueOf(40 + i * 160));
			n.addProperty("y", "40");
			n.addProperty("width", "120");
			n.addProperty("height", "60");
			nodes.add(n);
			if (i > 0) {
				JsonObject l = new JsonObject();
				int x1 = 40 + (i - 1) * 160 + 120;
				int x2 = 40 + i * 160;
				l.addProperty("points", x1 + ",70," + x2 + ",70");
				l.addProperty("newPoints", x1 + ",70," + x2 + ",70");
				l.addProperty("ispass", passed ? "1" : "0");
				lines.add(l);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("maxWidth", String.valueOf(40 + names.size() * 160));
		o.addProperty("maxHeight", "160");
		o.add("nodes", nodes);
		o.add("lines", lines);
		o.add("groups", new JsonArray());
		return Response.json(o);
	}

	private JsonArray stateGroup(JsonObject w, List<String> ids) {
		JsonArray out = new JsonArray();
		if (ids.isEmpty()) {
			return out;
		}
		JsonObject node = new JsonObject();
		node.addProperty("nodeid", "1");
		node.addProperty("nodename", "审批");
		JsonArray list = new JsonArray();
		for (String uid : ids) {
			JsonObject p = new JsonObject();
			p.addProperty("operator", str(s.userById(uid), "lastname"));
			p.addProperty("operatorid", uid);
			p.addProperty("operatortype", "0");
			p.addProperty("reveivedate", str(w, "createtime"));
			p.addProperty("operatedate", "");
			p.addProperty("intervel", "");
			p.addProperty("statuscode", has(w, "done", uid) ? "2" : has(w, "read", uid) ? "1" : "0");
			list.add(p);
		}
		node.add("list", list);
		node.addProperty("listcount", String.valueOf(ids.size()));
		out.add(node);
		return out;
	}

	private Response state(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject w = flow(req.get("requestid", ""));
		if (w == null) {
			return Response.json(EMobileServer.error("流程不存在"));
		}
		List<String> all = new ArrayList<String>();
		for (JsonElement t : w.getAsJsonArray("todo")) {
			all.add(t.getAsString());
		}
		List<String> submit = new ArrayList<String>(), nosubmit = new ArrayList<String>();
		List<String> view = new ArrayList<String>(), noview = new ArrayList<String>();
		for (String uid : all) {
			(has(w, "done", uid) ? submit : nosubmit).add(uid);
			(has(w, "read", uid) ? view : noview).add(uid);
		}
		JsonObject o = new JsonObject();
		o.addProperty("allcount", String.valueOf(all.size()));
		o.addProperty("submitcount", String.valueOf(submit.size()));
		o.addProperty("nosubmitcount", String.valueOf(nosubmit.size()));
		o.addProperty("viewcount", String.valueOf(view.size()));
		o.addProperty("noviewcount", String.valueOf(noview.size()));
		o.add("all", stateGroup(w, all));
		o.add("submit", stateGroup(w, submit));
		o.add("nosubmit", stateGroup(w, nosubmit));
		o.add("view", stateGroup(w, view));
		o.add("noview", stateGroup(w, noview));
		return Response.json(o);
	}

	/** operatelevel: 1 still a to-do of the user, 2 handled by the user, 0 neither (archived or not his). */
	private Response operationStatus(Request req) {
		if (req.user == null) {
			return expired();
		}
		String me = str(req.user, "id");
		JsonArray out = new JsonArray();
		for (String id : req.get("requestids", "").split(",")) {
			JsonObject w = flow(id.trim());
			if (w == null) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("requestid", id.trim());
			o.addProperty("operatelevel", has(w, "todo", me) && !has(w, "done", me) && !"1".equals(str(w, "status")) ? "1"
					: has(w, "done", me) ? "2" : "0");
			out.add(o);
		}
		return Response.json(out);
	}

	/**
	 * syncData type=workflowtype: the workflow type tree (store "workflowtypes") as rows of the app's WorkFlowType
	 * table {id, name, parent, isParent "1"|"0", checked ("false" for the user's push blacklist), dsporder}.
	 */
	private Response flowTypes(Request req) {
		if (req.user == null) {
			return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
		}
		java.util.Set<String> parents = new java.util.HashSet<String>();
		for (JsonElement e : s.array("workflowtypes")) {
			parents.add(str(e.getAsJsonObject(), "parentid"));
		}
		java.util.Set<String> black = new java.util.HashSet<String>();
		if (s.store.has("pushBlacklist") && s.store.getAsJsonObject("pushBlacklist").has(str(req.user, "id"))) {
			for (JsonElement e : s.store.getAsJsonObject("pushBlacklist").getAsJsonArray(str(req.user, "id"))) {
				black.add(e.getAsString());
			}
		}
		JsonArray data = new JsonArray();
		int order = 0;
		for (JsonElement e : s.array("workflowtypes")) {
			JsonObject t = e.getAsJsonObject();
			String id = str(t, "id");
			JsonObject r = new JsonObject();
			r.addProperty("id", id);
			r.addProperty("name", str(t, "name"));
			r.addProperty("parent", str(t, "parentid"));
			r.addProperty("isParent", parents.contains(id) ? "1" : "0");
			r.addProperty("checked", black.contains(id) ? "false" : "true");
			r.addProperty("dsporder", String.valueOf(order++));
			data.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
		o.add("data", data);
		return Response.json(o);
	}
}
