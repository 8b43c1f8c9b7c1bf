/*
 * Part of the server stand-in (see EMobileServer): the CRM customers a chat can share.
 * - /mobile/plugin/1/browser.jsp?method=listCustomer&pageno&pageSize&keyword: the customer browser the chat's
 *   customer-card provider opens (CommonListActivity) -> {hasNext, result:[{id, show1 name, show2 manager}]};
 *   the session user sees the customers he manages or that were shared with him.
 * - /mobile/plugin/crm/CrmServiceForMobile.jsp?cid&uid (uid: user ids, comma): shares customer cid with those
 *   users before its card is sent to them -> "1", or "0" when the session user may not see that customer.
 * Customers: store "customers" {id, name, managerid, shared[]}.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

import static emserver.EMobileServer.str;

class CustomerMethods {

	private final EMobileServer s;

	private CustomerMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(EMobileServer s) {
		CustomerMethods c = new CustomerMethods(s);
		s.page("/mobile/plugin/1/browser.jsp", c::browser);
		s.page("/mobile/plugin/crm/CrmServiceForMobile.jsp", c::share);
	}

	private boolean visible(JsonObject customer, String user) {
		return user.equals(str(customer, "managerid")) || CalendarMethods.has(customer, "shared", user);
	}

	private Response browser(Request req) {
		if (req.user == null) {
			return CalendarMethods.expired();
		}
		String me = str(req.user, "id");
		String keyword = req.get("keyword", "").trim().toLowerCase();
		int pageNo = Math.max(1, Integer.parseInt(req.get("pageno", "1")));
		int pageSize = Math.max(1, Integer.parseInt(req.get("pageSize", "10")));
		JsonArray all = new JsonArray();
		if ("listCustomer".equals(req.get("method", ""))) {
			for (JsonElement e : s.array("customers")) {
				JsonObject c = e.getAsJsonObject();
				if (visible(c, me) && str(c, "name").toLowerCase().contains(keyword)) {
					all.add(c);
				}
			}
		}
		JsonArray result = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			JsonObject c = all.get(i).getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("id", str(c, "id"));
			r.addProperty("show1", str(c, "name"));
			JsonObject manager = s.userById(str(c, "managerid"));
			r.addProperty("show2", manager == null ? "" : str(manager, "lastname"));
			result.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("hasNext", pageNo * pageSize < all.size());
		o.add("result", result);
		return Response.json(o);
	}

	private Response share(Request req) {
		if (req.user == null) {
			return CalendarMethods.expired();
		}
		for (JsonElement e : s.array("customers")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "id").equals(req.get("cid", "")) && visible(c, str(req.user, "id"))) {
				if (!c.has("shared")) {
					c.add("shared", new JsonArray());
				}
				for (String uid : req.get("uid", "").split(",")) {
					if (!uid.trim().isEmpty() && !CalendarMethods.has(c, "shared", uid.trim())) {
						c.getAsJsonArray("shared").add(uid.trim());
					}
				}
				return Response.text("text/plain", "1");
			}
		}
		return Response.text("text/plain", "0");
	}
}
