package com.calvivik.view.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the workflow tree on the push settings screen: a workflow type (branch) or a
 * workflow (leaf). pushed tells whether its messages are pushed (false = on the blacklist).
 */
public class PushSetBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String flowId;
	private String name;
	private String parentId;
	private boolean pushed;
	private boolean leaf;
	private boolean expanded;
	private boolean checkAllChilds;
	private boolean hasCheckBox = true;
	private PushSetBean parent;
	private List<PushSetBean> children = new ArrayList<PushSetBean>();

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isPushed() {
		return pushed;
	}

	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isCheckAllChilds() {
		return checkAllChilds;
	}

	public void setCheckAllChilds(boolean checkAllChilds) {
		this.checkAllChilds = checkAllChilds;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setHasCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public PushSetBean getParent() {
		return parent;
	}

	public void setParent(PushSetBean parent) {
		this.parent = parent;
	}

	public List<PushSetBean> getChildren() {
		return children;
	}

	public void setChildren(List<PushSetBean> children) {
		this.children = children;
	}

	/** A node without parent is a top-level node. */
	public boolean isRoot() {
		return parent == null;
	}

	/** True when any ancestor is collapsed, so the node is hidden. */
	public boolean isParentCollapsed() {
		for (PushSetBean p = parent; p != null; p = p.getParent()) {
			if (!p.isExpanded()) {
				return true;
			}
		}
		return false;
	}

	/** Depth in the tree: 0 for a root node. */
	public int getLevel() {
		int level = 0;
		for (PushSetBean p = parent; p != null; p = p.getParent()) {
			level++;
		}
		return level;
	}
}
