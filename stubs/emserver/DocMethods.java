/*
 * Part of the server stand-in (see EMobileServer): documents (module 3) and news (module 2), which share one
 * document store (store key "docs": columns, categories, documents, files).
 * - client.do?method=getjson&module=2|3&func=getcolumn: the module's columns -> {list:[{columnid,columnname}]}.
 * - func=gethome&columnid[&docsubject]&pageindex: the column's documents, newest first, 10 a page ("-4" = every
 *   column of the module) -> {pageindex, pagesize, count, pagecount, ishavenext, ishavepre, list, imglist}.
 * - func=favorite[&docsubject]&pageindex: the documents the user collected; func=search (docsubject, createrid,
 *   ownerid, module ...): every document the filters match.
 * - saveimage fileName, uploadKey: an uploaded picture of this login becomes a document file -> {result, imagefileid}.
 * - /mobile/plugin/2/getDocJSON.jsp?documentid: the detail (marks it read); docView.jsp its content page;
 *   /mobile/plugin/networkdisk/docDetail.jsp?docid the same page for the web detail of news.
 * - /mobile/plugin/2/operDocJSON.jsp?operation=docollect|undocollect|deletedoc|createdoc (docsubject, seccategory,
 *   imagefileids, or replydocid for a reply) -> {result:"success"} or {result:"error", error}.
 * - /mobile/plugin/2/getDocReplyJSON.jsp?documentid: the reply tree [root{..., children}].
 * - /mobile/plugin/2/reply/operDocReplyJSON.jsp?operation=praise|unpraise&documentid (replytype 1: the reply
 *   replyid) | saveReply (documentid, docsubject, replytype 0 the document | 1, 2 the reply replyid, imagefileids).
 * - /mobile/plugin/2/reply/getDocReplyJSONForData.jsp (config hasPraise): operation=doc&documentid the detail as
 *   getDocJSON.jsp; operation=reply (lastReplyid, pageSize) the document's replies after lastReplyid, each with
 *   the first THREAD replies of its thread; operation=moreReply (replymainid, lastReplyid) the rest of a thread.
 *   A reply is a document with replydocid (the document or reply it answers); one inside a thread also has
 *   replymainid (the thread's first reply) and rownerid (whom it answers).
 * - /mobile/plugin/2/getCategoryTreeJSON.jsp?parentid&pageindex&pagesize[&categoryname]: sub-categories
 *   (showtype 1, docall/docnew counts) then the category's documents.
 * - /download.do?fileid: the file's bytes (a picture upload, or a PDF / text made from the store's text).
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class DocMethods {

	static final int PAGE = 10;
	/** replies of a thread the reply list shows with its first reply */
	static final int THREAD = 3;

	private final EMobileServer s;

	private DocMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		DocMethods d = new DocMethods(s);
		s.method("getjson&module=2", d::getjson);
		s.method("getjson&module=3", d::getjson);
		s.method("getjson&func=search", d::getjson);
		s.method("saveimage", d::saveimage);
		s.page("/mobile/plugin/2/getDocJSON.jsp", d::detail);
		s.page("/mobile/plugin/2/docView.jsp", d::view);
		s.page("/mobile/plugin/networkdisk/docDetail.jsp", d::view);
		// the store's writers hold its lock, as the other areas' do, so a test reading the store sees whole changes
		s.page("/mobile/plugin/2/operDocJSON.jsp", req -> {
			synchronized (s.store) {
				return d.operate(req);
			}
		});
		s.page("/mobile/plugin/2/getDocReplyJSON.jsp", d::replies);
		s.page("/mobile/plugin/2/reply/operDocReplyJSON.jsp", req -> {
			synchronized (s.store) {
				return d.praise(req);
			}
		});
		s.page("/mobile/plugin/2/reply/getDocReplyJSONForData.jsp", d::replyData);
		s.page("/mobile/plugin/2/getCategoryTreeJSON.jsp", d::categories);
		s.page("/download.do", d::download);
	}

	// ---------------------------------------------------------------- store

	private JsonObject docs() {
		if (!s.store.has("docs")) {
			s.store.add("docs", new JsonObject());
		}
		return s.store.getAsJsonObject("docs");
	}

	private JsonArray list(String name) {
		JsonObject d = docs();
		if (!d.has(name)) {
			d.add(name, new JsonArray());
		}
		return d.getAsJsonArray(name);
	}

	private JsonObject find(String list, String key, String id) {
		for (JsonElement e : list(list)) {
			if (str(e.getAsJsonObject(), key).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject doc(String id) {
		return id == null ? null : find("documents", "docid", id);
	}

	static boolean in(JsonObject o, String name, String id) {
		JsonArray a = o.has(name) ? o.getAsJsonArray(name) : null;
		if (a != null) {
			for (JsonElement e : a) {
				if (e.getAsString().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	static void put(JsonObject o, String name, String id, boolean on) {
		if (!o.has(name)) {
			o.add(name, new JsonArray());
		}
		JsonArray a = o.getAsJsonArray(name);
		for (int i = a.size() - 1; i >= 0; i--) {
			if (a.get(i).getAsString().equals(id)) {
				a.remove(i);
			}
		}
		if (on) {
			a.add(id);
		}
	}

	private int nextId(String list, String key, int from) {
		int max = from;
		for (JsonElement e : list(list)) {
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
			} catch (NumberFormatException ignored) {
				// ids that are not numbers do not count
			}
		}
		return max + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	private static Response result(String r) {
		JsonObject o = new JsonObject();
		o.addProperty("result", r);
		return Response.json(o);
	}

	private static Response refused(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "error");
		o.addProperty("error", text);
		return Response.json(o);
	}

	/** a document's module: the module of its first column (news 2, documents 3) */
	private String moduleOf(JsonObject d) {
		JsonArray cols = d.has("columns") ? d.getAsJsonArray("columns") : new JsonArray();
		for (JsonElement c : cols) {
			JsonObject col = find("columns", "columnid", c.getAsString());
			if (col != null) {
				return str(col, "module");
			}
		}
		return "3";
	}

	/** a list row as DocHomeItem / NewsItemFragment / DocFavoriteFragment read it */
	private JsonObject row(JsonObject d, String uid) {
		JsonObject o = new JsonObject();
		JsonObject owner = s.userById(str(d, "ownerid"));
		o.addProperty("docid", str(d, "docid"));
		o.addProperty("docsubject", str(d, "docsubject"));
		o.addProperty("doccreatedate", str(d, "created"));
		o.addProperty("owner", str(owner, "lastname"));
		o.addProperty("ownerid", str(d, "ownerid"));
		o.addProperty("ownerloginid", str(owner, "loginid"));
		o.addProperty("ownermobile", str(owner, "mobile"));
		o.addProperty("doctype", str(d, "doctype").isEmpty() ? "1" : str(d, "doctype"));
		o.addProperty("docstatus", "正常");
		o.addProperty("docstatusid", "1");
		o.addProperty("isnew", in(d, "readers", uid) ? "0" : "1");
		o.addProperty("summary", str(d, "summary"));
		o.addProperty("docimg", str(d, "docimg"));
		return o;
	}

	private static boolean matches(JsonObject d, String subject) {
		return subject == null || subject.isEmpty() || str(d, "docsubject").contains(subject);
	}

	/** documents (not replies) that pass f, newest first */
	private List<JsonObject> select(java.util.function.Predicate<JsonObject> f) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list("documents")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "replydocid").isEmpty() && f.test(d)) {
				out.add(d);
			}
		}
		out.sort((a, b) -> str(b, "created").compareTo(str(a, "created")));
		return out;
	}

	private Response page(Request req, List<JsonObject> all, boolean images) {
		int index = 1;
		try {
			index = Math.max(1, Integer.parseInt(req.get("pageindex", "1")));
		} catch (NumberFormatException ignored) {
			// the first page
		}
		String uid = str(req.user, "id");
		JsonObject o = new JsonObject();
		int pages = (all.size() + PAGE - 1) / PAGE;
		JsonArray rows = new JsonArray();
		for (int i = (index - 1) * PAGE; i < Math.min(all.size(), index * PAGE); i++) {
			rows.add(row(all.get(i), uid));
		}
		o.addProperty("pageindex", String.valueOf(index));
		o.addProperty("pagesize", String.valueOf(PAGE));
		o.addProperty("count", String.valueOf(all.size()));
		o.addProperty("pagecount", String.valueOf(pages));
		o.addProperty("ishavenext", index < pages ? "1" : "0");
		o.addProperty("ishavepre", index > 1 ? "1" : "0");
		o.add("list", rows);
		if (images) {
			// the news pager: the first page's stories that have a picture
			JsonArray imgs = new JsonArray();
			for (int i = 0; i < rows.size() && index == 1; i++) {
				if (!str(rows.get(i).getAsJsonObject(), "docimg").isEmpty()) {
					imgs.add(rows.get(i));
				}
			}
			o.add("imglist", imgs);
		}
		return Response.json(o);
	}

	// ---------------------------------------------------------------- client.do

	private Response getjson(Request req) {
		if (req.user == null) {
			return expired();
		}
		final String uid = str(req.user, "id");
		final String module = req.get("module", "");
		final String subject = req.get("docsubject");
		String func = req.get("func", "");
		if (func.equals("getcolumn")) {
			JsonArray rows = new JsonArray();
			for (JsonElement e : list("columns")) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "module").equals(module)) {
					JsonObject r = new JsonObject();
					r.addProperty("columnid", str(c, "columnid"));
					r.addProperty("columnname", str(c, "columnname"));
					rows.add(r);
				}
			}
			JsonObject o = new JsonObject();
			o.add("list", rows);
			return Response.json(o);
		}
		if (func.equals("gethome")) {
			final String column = req.get("columnid", "-4");
			return page(req, select(d -> (column.equals("-4") ? moduleOf(d).equals(module) : in(d, "columns", column))
					&& matches(d, subject)), module.equals("2"));
		}
		if (func.equals("favorite")) {
			return page(req, select(d -> in(d, "favourites", uid) && matches(d, subject)
					&& (module.isEmpty() || moduleOf(d).equals(module))), false);
		}
		if (func.equals("search")) {
			final String creator = req.get("createrid", req.get("ownerid", ""));
			return page(req, select(d -> matches(d, subject) && (creator.isEmpty() || creator.equals(str(d, "ownerid")))
					&& (module.isEmpty() || moduleOf(d).equals(module))), false);
		}
		return Response.json(EMobileServer.error("unknown func " + func, "014"));
	}

	/** saveimage: a picture this login uploaded becomes a document file */
	private Response saveimage(Request req) {
		if (req.user == null) {
			return expired();
		}
		EMobileServer.Upload up = s.uploads.get(req.get("uploadKey", ""));
		if (up == null || !req.user.get("loginid").getAsString().equalsIgnoreCase(up.owner)) {
			return refused("no such upload");
		}
		JsonObject f = new JsonObject();
		String id = String.valueOf(nextId("files", "fileid", 5000));
		f.addProperty("fileid", id);
		f.addProperty("name", req.get("fileName", up.fileName));
		f.addProperty("type", up.contentType == null ? "image/jpeg" : up.contentType);
		f.addProperty("upload", up.key);
		list("files").add(f);
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		o.addProperty("imagefileid", id);
		return Response.json(o);
	}

	// ---------------------------------------------------------------- pages

	private String categoryPath(String id) {
		JsonObject c = id == null || id.isEmpty() ? null : find("categories", "id", id);
		if (c == null) {
			return "";
		}
		String parent = categoryPath(str(c, "parentid"));
		return parent.isEmpty() ? str(c, "categoryname") : parent + "/" + str(c, "categoryname");
	}

	private JsonObject file(String id) {
		return find("files", "fileid", id);
	}

	/** A file of the document store by its id (also a flow's attachment, WorkflowMethods), or null. */
	static JsonObject file(EMobileServer s, String id) {
		return new DocMethods(s).file(id);
	}

	private Response detail(Request req) {
		if (req.user == null) {
			return expired();
		}
		String uid = str(req.user, "id");
		JsonObject d = doc(req.get("documentid"));
		if (d == null) {
			return Response.json(EMobileServer.error("文档不存在或没有查看权限", "016"));
		}
		put(d, "readers", uid, true);
		JsonObject owner = s.userById(str(d, "ownerid"));
		JsonObject o = new JsonObject();
		o.addProperty("docsubject", str(d, "docsubject"));
		o.addProperty("isfavourite", String.valueOf(in(d, "favourites", uid)));
		o.addProperty("canreply", String.valueOf(!"0".equals(str(d, "canreply"))));
		o.addProperty("viewurl", "/mobile/plugin/2/docView.jsp?docid=" + str(d, "docid"));
		o.addProperty("contenturl", "/mobile/plugin/2/docView.jsp?docid=" + str(d, "docid") + "&full=1");
		o.addProperty("doccreatername", str(owner, "lastname"));
		String[] created = (str(d, "created") + " ").split(" ");
		o.addProperty("doccreatedate", created[0]);
		o.addProperty("doccreatetime", created.length > 1 ? created[1] : "");
		String[] mod = (str(d, "modified").isEmpty() ? str(d, "created") : str(d, "modified")).split(" ");
		o.addProperty("doclastmoddate", mod[0]);
		o.addProperty("doclastmodtime", mod.length > 1 ? mod[1] : "");
		o.addProperty("doclastmodusername", str(owner, "lastname"));
		o.addProperty("ownerid", str(d, "ownerid"));
		o.addProperty("ownername", str(owner, "lastname"));
		o.addProperty("ownerurl", "/pictures/avatar/" + str(d, "ownerid"));
		o.addProperty("readcount", String.valueOf(d.getAsJsonArray("readers").size()));
		o.addProperty("replaydoccount", String.valueOf(replies(str(d, "docid")).size()));
		o.addProperty("allparentname", categoryPath(str(d, "seccategory")));
		o.addProperty("candel", String.valueOf(str(d, "ownerid").equals(uid)));
		o.addProperty("ifmobileshow", "1");
		JsonArray atts = new JsonArray();
		if (d.has("attachments")) {
			for (JsonElement e : d.getAsJsonArray("attachments")) {
				JsonObject f = file(e.getAsString());
				if (f != null) {
					JsonObject a = new JsonObject();
					a.addProperty("imagefileid", str(f, "fileid"));
					a.addProperty("imagefilename", str(f, "name"));
					a.addProperty("docfiletype", str(f, "name").replaceAll("^.*\\.", ""));
					a.addProperty("imagefilesize", String.valueOf(bytes(f).length));
					atts.add(a);
				}
			}
		}
		o.add("contentlist", new JsonArray());
		o.add("attachmentlist", atts);
		o.add("praiseInfo", praiseInfo(d, uid));
		return Response.json(o);
	}

	private static JsonObject praiseInfo(JsonObject d, String uid) {
		JsonObject praise = new JsonObject();
		praise.addProperty("isPraise", in(d, "praises", uid) ? "1" : "0");
		JsonArray users = new JsonArray();
		if (d.has("praises")) {
			for (JsonElement e : d.getAsJsonArray("praises")) {
				JsonObject u = new JsonObject();
				u.addProperty("userid", e.getAsString());
				users.add(u);
			}
		}
		praise.add("users", users);
		return praise;
	}

	private Response view(Request req) {
		if (req.user == null) {
			return Response.text("text/html; charset=utf-8", "<html><body>请重新登录</body></html>");
		}
		JsonObject d = doc(req.get("docid"));
		if (d == null) {
			Response r = Response.text("text/html; charset=utf-8", "<html><body>not found</body></html>");
			r.status = 404;
			return r;
		}
		put(d, "readers", str(req.user, "id"), true);
		return Response.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"/><title>"
				+ str(d, "docsubject") + "</title></head><body><h3>" + str(d, "docsubject") + "</h3>"
				+ str(d, "content") + "</body></html>");
	}

	private List<JsonObject> replies(String docid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list("documents")) {
			if (str(e.getAsJsonObject(), "replydocid").equals(docid)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** a node of the reply tree as DocCommentActivity / DocFeedBackActivity read it */
	private JsonObject node(JsonObject d, String uid) {
		JsonObject owner = s.userById(str(d, "ownerid"));
		JsonObject o = new JsonObject();
		String[] created = (str(d, "created") + " ").split(" ");
		o.addProperty("documentid", str(d, "docid"));
		o.addProperty("isfavourite", String.valueOf(in(d, "favourites", uid)));
		o.addProperty("canread", "true");
		o.addProperty("canreply", "true");
		o.addProperty("isHave", "true");
		o.addProperty("ownerid", str(d, "ownerid"));
		o.addProperty("ownerurl", "/pictures/avatar/" + str(d, "ownerid"));
		o.addProperty("ownername", str(owner, "lastname"));
		o.addProperty("doccreatedate", created[0]);
		o.addProperty("doccreatetime", created.length > 1 ? created[1] : "");
		o.addProperty("docsubject", str(d, "docsubject"));
		o.addProperty("replytype", str(d, "replydocid").isEmpty() ? "0" : "1");
		o.addProperty("replaydoccount", String.valueOf(replies(str(d, "docid")).size()));
		JsonArray imgs = new JsonArray();
		// the pictures sent with a reply
		if (!str(d, "replydocid").isEmpty() && d.has("attachments")) {
			for (JsonElement e : d.getAsJsonArray("attachments")) {
				// read as objects whose first key is the file id (DocCommentNewActivity, DocFeedBackActivity)
				JsonObject img = new JsonObject();
				img.addProperty(e.getAsString(), str(file(e.getAsString()), "name"));
				imgs.add(img);
			}
		}
		o.add("aboutImgs", imgs);
		JsonArray children = new JsonArray();
		for (JsonObject r : replies(str(d, "docid"))) {
			children.add(node(r, uid));
		}
		o.add("children", children);
		return o;
	}

	private Response replies(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject d = doc(req.get("documentid"));
		JsonArray a = new JsonArray();
		if (d != null) {
			a.add(node(d, str(req.user, "id")));
		}
		return Response.json(a);
	}

	/** a reply as a row of the reply list: the first reply of a thread (replytype 0) or one inside it (1) */
	private JsonObject replyRow(JsonObject r, String uid) {
		JsonObject o = node(r, uid);
		o.remove("children");
		boolean inThread = !str(r, "replymainid").isEmpty();
		o.addProperty("replytype", inThread ? "1" : "0");
		o.addProperty("replymainid", inThread ? str(r, "replymainid") : str(r, "docid"));
		o.addProperty("rownername", str(s.userById(str(r, "rownerid")), "lastname"));
		o.addProperty("isPraise", in(r, "praises", uid) ? "1" : "0");
		o.add("praiseInfo", praiseInfo(r, uid));
		return o;
	}

	/** the replies that pass f, oldest first, after the one with id last ("0" or unknown: all) */
	private List<JsonObject> repliesAfter(java.util.function.Predicate<JsonObject> f, String last) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list("documents")) {
			JsonObject d = e.getAsJsonObject();
			if (!str(d, "replydocid").isEmpty() && f.test(d)) {
				out.add(d);
			}
		}
		out.sort((a, b) -> str(a, "created").compareTo(str(b, "created")));
		for (int i = 0; i < out.size(); i++) {
			if (str(out.get(i), "docid").equals(last)) {
				return out.subList(i + 1, out.size());
			}
		}
		return out;
	}

	private Response replyData(Request req) {
		if (req.user == null) {
			return expired();
		}
		String op = req.get("operation", "");
		if (op.equals("doc")) {
			return detail(req);
		}
		String uid = str(req.user, "id");
		String docid = req.get("documentid", "");
		String last = req.get("lastReplyid", "0");
		JsonArray rows = new JsonArray();
		if (op.equals("moreReply")) {
			String main = req.get("replymainid", "");
			for (JsonObject r : repliesAfter(r -> str(r, "replymainid").equals(main), last)) {
				JsonObject row = replyRow(r, uid);
				row.addProperty("isHave", "false");
				rows.add(row);
			}
			return Response.json(rows);
		}
		if (!op.equals("reply") || doc(docid) == null) {
			return Response.json(EMobileServer.error("文档不存在或没有查看权限", "016"));
		}
		int size = PAGE;
		try {
			size = Math.max(1, Integer.parseInt(req.get("pageSize", String.valueOf(PAGE))));
		} catch (NumberFormatException ignored) {
			// the default page
		}
		List<JsonObject> top = repliesAfter(r -> str(r, "replydocid").equals(docid) && str(r, "replymainid").isEmpty(), last);
		for (int i = 0; i < Math.min(size, top.size()); i++) {
			JsonObject row = replyRow(top.get(i), uid);
			// on the first reply of a thread: more threads follow
			row.addProperty("isHave", String.valueOf(i + 1 < top.size()));
			rows.add(row);
			String main = str(top.get(i), "docid");
			List<JsonObject> thread = repliesAfter(r -> str(r, "replymainid").equals(main), "0");
			for (int j = 0; j < Math.min(THREAD, thread.size()); j++) {
				JsonObject child = replyRow(thread.get(j), uid);
				// on a reply inside a thread: more of the thread follow it
				child.addProperty("isHave", String.valueOf(j == THREAD - 1 && thread.size() > THREAD));
				rows.add(child);
			}
		}
		return Response.json(rows);
	}

	private Response operate(Request req) {
		if (req.user == null) {
			return expired();
		}
		String uid = str(req.user, "id");
		String op = req.get("operation", "");
		if (op.equals("createdoc")) {
			return create(req, uid);
		}
		JsonObject d = doc(req.get("documentid"));
		if (d == null) {
			return refused("文档不存在");
		}
		if (op.equals("docollect") || op.equals("undocollect")) {
			put(d, "favourites", uid, op.equals("docollect"));
			return result("success");
		}
		if (op.equals("deletedoc")) {
			if (!str(d, "ownerid").equals(uid)) {
				return refused("没有删除权限");
			}
			JsonArray all = list("documents");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject x = all.get(i).getAsJsonObject();
				if (x == d || str(x, "replydocid").equals(str(d, "docid"))) {
					all.remove(i);
				}
			}
			return result("success");
		}
		return refused("unknown operation " + op);
	}

	/** createdoc: a document in a category (DocCreateActivity) or a reply to a document (replydocid) */
	private Response create(Request req, String uid) {
		String subject = req.get("docsubject", "").trim();
		String replyTo = req.get("replydocid", "");
		String category = req.get("seccategory", "");
		if (subject.isEmpty()) {
			return refused("标题不能为空");
		}
		JsonObject parent = null;
		if (!replyTo.isEmpty()) {
			parent = doc(replyTo);
			if (parent == null) {
				return refused("文档不存在");
			}
		} else {
			JsonObject c = find("categories", "id", category);
			if (c == null || !"true".equals(str(c, "cancreate"))) {
				return refused("没有在该目录新建文档的权限");
			}
		}
		JsonObject d = new JsonObject();
		String id = String.valueOf(nextId("documents", "docid", 1000));
		d.addProperty("docid", id);
		d.addProperty("docsubject", subject);
		d.addProperty("ownerid", uid);
		d.addProperty("created", now());
		d.addProperty("content", "<p>" + subject.replace("<", "&lt;") + "</p>");
		if (parent != null) {
			d.addProperty("replydocid", replyTo);
			d.add("columns", parent.has("columns") ? parent.get("columns").deepCopy() : new JsonArray());
		} else {
			d.addProperty("seccategory", category);
			d.add("columns", new JsonArray());
		}
		JsonArray atts = new JsonArray();
		for (String f : req.get("imagefileids", "").split(",")) {
			if (!f.trim().isEmpty() && file(f.trim()) != null) {
				atts.add(f.trim());
			}
		}
		d.add("attachments", atts);
		d.add("readers", new JsonArray());
		list("documents").add(d);
		JsonObject o = node(d, uid);
		o.addProperty("result", "success");
		o.addProperty("docid", id);
		if (parent != null) {
			o.addProperty("replaydoccount", String.valueOf(replies(replyTo).size()));
		}
		return Response.json(o);
	}

	private Response praise(Request req) {
		if (req.user == null) {
			return expired();
		}
		String op = req.get("operation", "");
		if (op.equals("saveReply")) {
			return saveReply(req, str(req.user, "id"));
		}
		JsonObject d = doc("1".equals(req.get("replytype")) ? req.get("replyid") : req.get("documentid", req.get("replyid")));
		if (d == null || !(op.equals("praise") || op.equals("unpraise"))) {
			return refused("unknown document or operation");
		}
		put(d, "praises", str(req.user, "id"), op.equals("praise"));
		return result("success");
	}

	/**
	 * saveReply: a reply to the document (replytype 0) or to one of its replies (1: one without replies, 2: one
	 * with); replytype 1 answers the thread's replies, the others the new reply with replaydoccount.
	 */
	private Response saveReply(Request req, String uid) {
		JsonObject d = doc(req.get("documentid"));
		String type = req.get("replytype", "0");
		JsonObject to = type.equals("0") ? d : doc(req.get("replyid"));
		String main = to == null || to == d ? "" : str(to, "replymainid").isEmpty() ? str(to, "docid") : str(to, "replymainid");
		JsonObject first = doc(main);
		if (d == null || to == null || (to != d && (first == null || !str(first, "replydocid").equals(str(d, "docid"))))) {
			return refused("文档不存在");
		}
		JsonArray all = list("documents");
		int before = all.size();
		req.params.put("replydocid", str(to, "docid"));
		Response made = create(req, uid);
		if (all.size() == before) {
			return made;
		}
		JsonObject reply = all.get(all.size() - 1).getAsJsonObject();
		if (!main.isEmpty()) {
			reply.addProperty("replymainid", main);
			reply.addProperty("rownerid", str(to, "ownerid"));
		}
		if (type.equals("1")) {
			JsonArray rows = new JsonArray();
			for (JsonObject r : repliesAfter(r -> str(r, "replymainid").equals(main), "0")) {
				JsonObject row = replyRow(r, uid);
				row.addProperty("isHave", "false");
				row.addProperty("replaydoccount", String.valueOf(replies(str(d, "docid")).size()));
				rows.add(row);
			}
			return Response.json(rows);
		}
		JsonObject o = replyRow(reply, uid);
		o.addProperty("result", "success");
		o.addProperty("docid", str(reply, "docid"));
		o.addProperty("replaydoccount", String.valueOf(replies(str(d, "docid")).size()));
		return Response.json(o);
	}

	private Response categories(Request req) {
		if (req.user == null) {
			return expired();
		}
		String uid = str(req.user, "id");
		// the root listing sends an empty parentid
		String parent = req.get("parentid", "").isEmpty() ? "0" : req.get("parentid");
		String name = req.get("categoryname");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : list("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "parentid").equals(parent) && (name == null || str(c, "categoryname").contains(name))) {
				JsonObject r = new JsonObject();
				r.addProperty("showtype", "1");
				r.addProperty("id", str(c, "id"));
				r.addProperty("categoryname", str(c, "categoryname"));
				r.addProperty("cancreate", str(c, "cancreate"));
				List<JsonObject> in = select(d -> str(d, "seccategory").equals(str(c, "id")));
				int unread = 0;
				for (JsonObject d : in) {
					unread += in(d, "readers", uid) ? 0 : 1;
				}
				r.addProperty("docall", String.valueOf(in.size()));
				r.addProperty("docnew", String.valueOf(unread));
				all.add(r);
			}
		}
		for (JsonObject d : select(d -> str(d, "seccategory").equals(parent) && matches(d, name))) {
			JsonObject r = row(d, uid);
			r.addProperty("showtype", "0");
			all.add(r);
		}
		int index = 1;
		int size = PAGE;
		try {
			index = Math.max(1, Integer.parseInt(req.get("pageindex", "1")));
			size = Math.max(1, Integer.parseInt(req.get("pagesize", String.valueOf(PAGE))));
		} catch (NumberFormatException ignored) {
			// defaults
		}
		JsonArray rows = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
			rows.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("pageindex", String.valueOf(index));
		o.addProperty("ishavenext", index * size < all.size() ? "1" : "0");
		o.add("list", rows);
		return Response.json(o);
	}

	// ---------------------------------------------------------------- files

	/** the file's bytes: its upload, else a PDF (".pdf") or the text itself made from the store's text */
	private byte[] bytes(JsonObject f) {
		EMobileServer.Upload up = s.uploads.get(str(f, "upload"));
		if (up != null) {
			return up.data;
		}
		String text = str(f, "text");
		return str(f, "name").toLowerCase().endsWith(".pdf") ? pdf(text) : text.getBytes(StandardCharsets.UTF_8);
	}

	/** a one-page PDF showing the text (ASCII), with a correct cross-reference table */
	static byte[] pdf(String text) {
		String t = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 14 Tf 40 780 Td (" + t + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] at = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			at[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int a : at) {
			sb.append(String.format("%010d 00000 n \n", a));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private Response download(Request req) {
		if (req.user == null) {
			Response r = Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
			r.status = 403;
			return r;
		}
		JsonObject f = file(req.get("fileid", ""));
		if (f == null) {
			Response r = Response.text("text/plain", "no such file");
			r.status = 404;
			return r;
		}
		String name = str(f, "name").toLowerCase();
		String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".docx")
						? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/octet-stream";
		return Response.bytes(type, bytes(f));
	}
}
