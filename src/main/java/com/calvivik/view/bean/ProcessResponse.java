/*
 * Carries a process-state result: five string counts and five lists of ProcessStateItem (all,
 * submit, nosubmit, view, noview), where each item is a node holding its own list of
 * ProcessStatePersonItem entries. The counts are plain strings stored as given, and nothing here
 * computes them from list sizes. Both nested types are non-static inner classes, so an instance
 * can only be created through an existing ProcessResponse.
 */
package com.calvivik.view.bean;

import java.util.List;

public class ProcessResponse {

	/**
	 * Groups one node id and name with its person entries; listcount is a separate string and is
	 * not kept in step with list.
	 */
	public class ProcessStateItem {
		private String nodeid;
		private String nodename;
		private List<ProcessStatePersonItem> list;
		private String listcount;


		public String getNodename() {
			return nodename;
		}

		public void setNodename(String nodename) {
			this.nodename = nodename;
		}

		public List<ProcessStatePersonItem> getList() {
			return list;
		}

		public void setList(List<ProcessStatePersonItem> list) {
			this.list = list;
		}

		public String getListcount() {
			return listcount;
		}

		public void setListcount(String listcount) {
			this.listcount = listcount;
		}

		public String getNodeid() {
			return nodeid;
		}

		public void setNodeid(String nodeid) {
			this.nodeid = nodeid;
		}



	}

	public class ProcessStatePersonItem {
		private String operator;
		/**
		 * operatorid, operatortype, intervel, reveivedate and statuscode have getters but no
		 * setters in this class, so only operator and operatedate can be written through methods.
		 */
		private String operatorid;
		private String operatortype;
		private String intervel;
		private String reveivedate;
		private String operatedate;
		private String statuscode;

		public String getOperatortype() {
			return operatortype;
		}

		public String getOperatorid() {
			return operatorid;
		}


		public String getOperatedate() {
			return operatedate;
		}

		public void setOperatedate(String operatedate) {
			this.operatedate = operatedate;
		}

		public String getReveivedate() {
			return reveivedate;
		}

		public String getIntervel() {
			return intervel;
		}

		public String getStatuscode() {
			return statuscode;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

	}
	private String allcount;
	private String nosubmitcount;
	private String submitcount;
	private String viewcount;
	private String noviewcount;
	/**
	 * nosubmit, submit and noview are public and can be read or replaced directly as well as
	 * through their accessors, while view and all are reachable only through getters and setters.
	 */
	public List<ProcessStateItem> nosubmit;
	public List<ProcessStateItem> submit;
	private List<ProcessStateItem> view;
	private List<ProcessStateItem> all;
	public List<ProcessStateItem> noview;

	public List<ProcessStateItem> getNoview() {
		return noview;
	}

	public void setNoview(List<ProcessStateItem> noview) {
		this.noview = noview;
	}

	public List<ProcessStateItem> getSubmit() {
		return submit;
	}

	public void setSubmit(List<ProcessStateItem> submit) {
		this.submit = submit;
	}
	public List<ProcessStateItem> getNosubmit() {
		return nosubmit;
	}

	public void setNosubmit(List<ProcessStateItem> nosubmit) {
		this.nosubmit = nosubmit;
	}

	public List<ProcessStateItem> getView() {
		return view;
	}

	public void setView(List<ProcessStateItem> view) {
		this.view = view;
	}

	public List<ProcessStateItem> getAll() {
		return all;
	}

	public void setAll(List<ProcessStateItem> all) {
		this.all = all;
	}


	public String getNosubmitcount() {
		return nosubmitcount;
	}

	public void setNosubmitcount(String nosubmitcount) {
		this.nosubmitcount = nosubmitcount;
	}

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}

	public String getSubmitcount() {
		return submitcount;
	}

	public void setSubmitcount(String submitcount) {
		this.submitcount = submitcount;
	}

	public String getViewcount() {
		return viewcount;
	}

	public void setViewcount(String viewcount) {
		this.viewcount = viewcount;
	}

	public String getNoviewcount() {
		return noviewcount;
	}

	public void setNoviewcount(String noviewcount) {
		this.noviewcount = noviewcount;
	}






}
