/*
 * Holds one approval-log record of a workflow: the node, the operation, the operator and their
 * department, the date and time, the remark, and the HTML or data of its attachments, signatures
 * and location. Most setters store the value as given. setNodeName, setOperateType and
 * setReceivedPersons instead replace any value that ActivityUtil.isNull flags with a single space.
 * Once set through those setters, the three fields never hold a value that isNull rejected.
 * isChildShow is the only public field, and flagImage starts as "down".
 */
package com.calvivik.view.bean;

import com.calvivik.view.util.ActivityUtil;

public class OptionApproveBean {
	private String nodeId; // 节点编号
	private String nodeName; // 节点名称
	private String operateType; // 操作类型
	private String receivedPersons; // 认阅人
	private String operatorName; // 操作人
	private String operatorId; // 操作人ID
	private String operatorDept; // 操作部门
	private String operateDate; // 操作时间
	private String operateTime; // 操作分钟
	private String remark; // 操作意见
	private String mobileSuffix; // 来自手机
	private String annexDocHtmls; // 附件
	private String signDocHtmls; // 签字意见附件
	private String signWorkFlowHtmls; // 签字意见关联流程
	private String handWrittenSign; // 手写签名
	private String eletriSignature; // 电子签章
	private String speechAttachment; //语音附件
	private String remarkSign; //意见签字
	private String remarkLocation; //地理位置
	private String customSign; //自定义签字
	
	
	public String getRemarkLocation() {
		return remarkLocation;
	}

	public void setRemarkLocation(String remarkLocation) {
		this.remarkLocation = remarkLocation;
	}

	/**
	 * Public, unlike the other fields, and false by default, so a new record starts with its child
	 * nodes not shown.
	 */
	public boolean isChildShow; // 子级节点是否显示
	private String flagImage = "down"; // 表头图片标识

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Whenever ActivityUtil.isNull(nodeName) is true, the field gets " " instead. A view printing
	 * getNodeName after this call then shows a blank in place of the rejected value.
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = ActivityUtil.isNull(nodeName) ? " " : nodeName;
	}

	public String getSignDocHtmls() {
		return signDocHtmls;
	}

	public void setSignDocHtmls(String signDocHtmls) {
		this.signDocHtmls = signDocHtmls;
	}

	public String getAnnexDocHtmls() {
		return annexDocHtmls;
	}

	public String getSignWorkFlowHtmls() {
		return signWorkFlowHtmls;
	}

	public void setSignWorkFlowHtmls(String signWorkFlowHtmls) {
		this.signWorkFlowHtmls = signWorkFlowHtmls;
	}

	public void setAnnexDocHtmls(String annexDocHtmls) {
		this.annexDocHtmls = annexDocHtmls;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Stored unchanged, so unlike the node name the remark may be null or empty, and callers must
	 * check it.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHandWrittenSign() {
		return handWrittenSign;
	}

	public void setHandWrittenSign(String handWrittenSign) {
		this.handWrittenSign = handWrittenSign;
	}

	public String getSpeechAttachment() {
		return speechAttachment;
	}

	public void setSpeechAttachment(String speechAttachment) {
		this.speechAttachment = speechAttachment;
	}

	public String getEletriSignature() {
		return eletriSignature;
	}

	public void setEletriSignature(String eletriSignature) {
		this.eletriSignature = eletriSignature;
	}
	
	

	/**
	 * Kept apart from operateDate, so joining date and time for display is left to the caller.
	 */
	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public void setOperatorDept(String operatorDept) {
		this.operatorDept = operatorDept;
	}

	public String getOperatorName() {
		return operatorName;
	}

	/** Department of the operator, shown before the name by the older approval list. */
	public String getOperatorDept() {
		return operatorDept;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}
	public void setNodeId(String nodeId){
		this.nodeId = nodeId;
	}

	public String getOperateType() {
		return operateType;
	}

	/**
	 * Same rule as setNodeName: an operation type that isNull flags becomes a single space.
	 */
	public void setOperateType(String operateType) {
		this.operateType = ActivityUtil.isNull(operateType) ? " "
				: operateType;
	}

	public String getReceivedPersons() {
		return receivedPersons;
	}

	/**
	 * Same substitution for the readers list, so a record without readers shows a blank rather
	 * than the flagged value.
	 */
	public void setReceivedPersons(String receivedPersons) {
		this.receivedPersons = ActivityUtil.isNull(receivedPersons) ? " "
				: receivedPersons;
	}

	public String getRemarkSign() {
		return remarkSign;
	}

	public void setRemarkSign(String remarkSign) {
		this.remarkSign = remarkSign;
	}

	public String getCustomSign() {
		return customSign;
	}

	public void setCustomSign(String customSign) {
		this.customSign = customSign;
	}
	

}
