package com.calvivik.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation, group and people trees of the contact pickers. The value is the id
 * (a subcompany id, "d" + department id, a group index or a person id), the text what is shown.
 * A node's level is its depth under the root; it is shown while no ancestor is collapsed. People are
 * leaves and carry the person's card fields.
 */
public class Node {
	private String text;
	private String value;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean isChecked;
	private boolean hasCheckBox = true;
	private int icon = -1;
	private boolean isExpanded;
	/** Set by the trees that know it (people are leaves); null until then. */
	private Boolean leaf;
	private boolean loadingChildren;
	private int childCount;
	private boolean havePeople;
	private boolean haveSubCom;
	private boolean haveSubDepart;
	private boolean com;
	private boolean head;
	/** Set while "select all" of this node's people is on. */
	public boolean isAllSelect;
	/** Set by the server trees: the unit has children still to load. */
	public boolean hasChild;
	/** Set by the server trees: a department, and one with people. */
	public boolean isDepartment;
	public boolean hasPerson;
	private String headUrl;
	private String msgerurl;
	private String post;
	private String jobtitle;
	private String mobile;
	private String email;
	private String telPhone;
	private String dept;
	private String subcom;
	private String manager;
	private String status;
	private String pyName;
	private String supSubCompanyID;

	public Node() {
	}

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * Adds a child once; the child's parent is not changed here (callers set it).
	 */
	public void add(Node node) {
		if (!children.contains(node)) {
			children.add(node);
		}
	}

	public void remove(Node node) {
		children.remove(node);
	}

	public void clear() {
		children.clear();
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Depth under the root: 0 for a root, 1 for its children...
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * True when some ancestor is collapsed, so that this node is hidden.
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		if (!parent.isExpanded()) {
			return true;
		}
		return parent.isParentCollapsed();
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * A drawable id, or -1 for no icon.
	 */
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * A node is a leaf when marked so; otherwise when nothing hangs or may hang under it: no
	 * children, no known subunits or people, and not a company or a department ("d" id) whose
	 * children are loaded later.
	 */
	public boolean isLeaf() {
		if (leaf != null) {
			return leaf;
		}
		return children.isEmpty() && !haveSubCom && !haveSubDepart && !havePeople && childCount == 0 && !com
				&& !(value != null && value.startsWith("d"));
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isLoadingChildren() {
		return loadingChildren;
	}

	public void setLoadingChildren(boolean loadingChildren) {
		this.loadingChildren = loadingChildren;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isHavePeople() {
		return havePeople;
	}

	public void setHavePeople(boolean havePeople) {
		this.havePeople = havePeople;
	}

	public boolean isHaveSubCom() {
		return haveSubCom;
	}

	public void setHaveSubCom(boolean haveSubCom) {
		this.haveSubCom = haveSubCom;
	}

	public boolean isHaveSubDepart() {
		return haveSubDepart;
	}

	public void setHaveSubDepart(boolean haveSubDepart) {
		this.haveSubDepart = haveSubDepart;
	}

	public boolean isCom() {
		return com;
	}

	public void setCom(boolean com) {
		this.com = com;
	}

	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getMsgerurl() {
		return msgerurl;
	}

	public void setMsgerurl(String msgerurl) {
		this.msgerurl = msgerurl;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getSubcom() {
		return subcom;
	}

	public void setSubcom(String subcom) {
		this.subcom = subcom;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getSupSubCompanyID() {
		return supSubCompanyID;
	}

	public void setSupSubCompanyID(String supSubCompanyID) {
		this.supSubCompanyID = supSubCompanyID;
	}
}
