/*
 * Builds the organization tree from the local database by recursion. hrTreeData makes the root
 * from the first top-name row and starts addSubCompany at parent id "0". Each subcompany node
 * receives its child subcompanies and then its top-level departments. addDepartment recurses into
 * child departments of the same subcompany and gives each department its people through addPeople.
 * Every child is fully built before it is added to its parent.
 */
package com.calvivik.view.util;

import com.calvivik.view.R;
import com.calvivik.view.bean.Node;
import com.calvivik.view.sqlite.SQLTransaction;

import java.util.ArrayList;
import java.util.Map;

public class WorkCenterUtil {
	
	public static Node hrTreeData(){
		ArrayList<Map<String, String>> orgnTopName = SQLTransaction.getInstance().queryORGNTopName();
		//公司是根节点
		Node root = new Node(orgnTopName.get(0).get("Name"), orgnTopName.get(0).get("ID"));
		root.setIcon(R.drawable.house);
		root.setCheckBox(false);
		addSubCompany(root, "0");
		return root;
	}
	/**
	 * 解析子公司，子公司id作为父节点的key值
	 * @param parent
	 * @param superSubCompanyId
	 */
	public static void addSubCompany(Node parent, String superSubCompanyId){
		ArrayList<Map<String, String>> orgnIdSub = SQLTransaction.getInstance().queryORGNSubCompany(superSubCompanyId);
		for (int i = 0 ; i < orgnIdSub.size() ; i++){
			Node node = new Node(orgnIdSub.get(i).get("Name"), orgnIdSub.get(i).get("ID"));
			node.setCheckBox(false);
			node.setIcon(R.drawable.house);
			node.setParent(parent);
			addSubCompany(node, orgnIdSub.get(i).get("ID"));
			// Department lookup restarts at parent id "0" for each subcompany, so only that
			// subcompany's top-level departments attach here.
			addDepartment(node, orgnIdSub.get(i).get("ID"), "0");
			parent.add(node);
		}
	}
	/**
	 * 解析部门，部门id作为父节点的key值
	 * @param parent
	 * @param subCompanyId
	 * @param superDepartmentId
	 */
	public static void addDepartment(Node parent, String subCompanyId, String superDepartmentId){
		ArrayList<Map<String, String>> orgnIdSub = SQLTransaction.getInstance().queryORGNDepartment(subCompanyId, superDepartmentId);
		for (int i = 0 ; i < orgnIdSub.size() ; i++){
			Node node = new Node(orgnIdSub.get(i).get("Name"), orgnIdSub.get(i).get("ID"));
			node.setCheckBox(false);
			node.setIcon(R.drawable.house);
			node.setParent(parent);
			addDepartment(node, subCompanyId, orgnIdSub.get(i).get("ID"));
			// People are queried with the row's SubCompanyID column, not the subCompanyId
			// argument.
			addPeople(node, orgnIdSub.get(i).get("SubCompanyID"));
			parent.add(node);
		}
	}
	/**
	 * 解析人员
	 * @param parent
	 * @param subCompanyId
	 */
	public static void addPeople(Node parent, String subCompanyId){
		// People are matched by subcompany and the department node's value; the third filter is
		// left null.
		ArrayList<Map<String, String>> orgnIdSub = SQLTransaction.getInstance().queryORGNPeople(subCompanyId, parent.getValue(), null);
		for (int i = 0 ; i < orgnIdSub.size() ; i++){
			Node node = new Node(orgnIdSub.get(i).get("Name"), orgnIdSub.get(i).get("ID"));
			node.setIcon(R.drawable.widget_dface_loading);
			node.setParent(parent);
			// Person nodes skip setCheckBox(false) and start unchecked, unlike company and
			// department nodes.
			node.setChecked(false);
			node.setHeadUrl(orgnIdSub.get(i).get("HeaderURL"));
			parent.add(node);
		}
	}
}
