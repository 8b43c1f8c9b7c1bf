package com.calvivik.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of client.do?method=checkin&type=getStatus: the attendance sign buttons of today, one per
 * sign-in ("On...") or sign-out ("Off...") time; a button already used carries its detail.
 */
public class RegistrationBean {
	private List<Item> signbtns = new ArrayList<Item>();

	public List<Item> getSignbtns() {
		return signbtns;
	}

	public void setSignbtns(List<Item> signbtns) {
		this.signbtns = signbtns;
	}

	public static class Item {
		/** e.g. "OnDuty" / "OffDuty" */
		private String type;
		/** the set time, e.g. "09:00" */
		private String time;
		/** "true" when the button may be pressed now */
		private String isEnable;
		private Detail detail;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getIsEnable() {
			return isEnable;
		}

		public void setIsEnable(String isEnable) {
			this.isEnable = isEnable;
		}

		public Detail getDetail() {
			return detail;
		}

		public void setDetail(Detail detail) {
			this.detail = detail;
		}
	}

	public static class Detail {
		private String signTime;
		private String signDate;
		private String address;

		public String getSignTime() {
			return signTime;
		}

		public void setSignTime(String signTime) {
			this.signTime = signTime;
		}

		public String getSignDate() {
			return signDate;
		}

		public void setSignDate(String signDate) {
			this.signDate = signDate;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
