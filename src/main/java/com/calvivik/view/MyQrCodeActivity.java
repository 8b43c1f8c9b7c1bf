/*
 * Shows the current user's name, job title, department line and head picture. It renders a vCard
 * 3.0 text of the user's contact fields as a QR bitmap. Custom fields from the user's custominfo
 * JSON array are appended to the vCard as X- properties. The back button finishes the activity,
 * and clicks are reported to EventTrack.
 */
package com.calvivik.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
	private List<CustomObject> custominfoObjects = new ArrayList<CustomObject>();

	/**
	 * Sets the layout before calling super; views are filled only when super returns true. The QR
	 * code is built either way, and the method returns true.
	 */
	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.my_qr_code_layout);
		if (super.returnedOnCreate(savedInstanceState)) {
			findViewById(R.id.top_back).setOnClickListener(this);
			((TextView) findViewById(R.id.title)).setText(R.string.my_qr_code);

			((TextView) findViewById(R.id.name)).setText(Constants.contactItem.lastname);
			((TextView) findViewById(R.id.post)).setText(Constants.contactItem.jobtitle);
			String field = "";
			// Combines subcompany and department: only one set shows that one, both show
			// "subcom/dept" (e.g. "Sales/East"), and neither leaves it empty.
			if (StringUtil.isEmpty(Constants.contactItem.subcom) && !StringUtil.isEmpty(Constants.contactItem.dept)) {
				field = Constants.contactItem.dept;
			} else if (!StringUtil.isEmpty(Constants.contactItem.subcom) && StringUtil.isEmpty(Constants.contactItem.dept)) {
				field = Constants.contactItem.subcom;
			} else if (!StringUtil.isEmpty(Constants.contactItem.subcom) && !StringUtil.isEmpty(Constants.contactItem.dept)) {
				field = Constants.contactItem.subcom + "/" + Constants.contactItem.dept;
			}
			((TextView) findViewById(R.id.dept)).setText(field);

			// Parsed before the vCard is built, so the custom fields can be appended as X- lines.
			initCustominfo();
			
			String headpic = EMobileApplication.mPref.getString("userHeadpic",
					"");
			if (!ActivityUtil.isNull(headpic)) {
				ImageView head_image = (ImageView) findViewById(R.id.head_image);

				// A relative picture path is prefixed with the server address, with "/client.do"
				// removed.
				if (!headpic.startsWith("http")) {
					headpic = Constants.serverAdd.replace("/client.do", "")
							+ headpic;
				}
				ImageLoader.getInstance(this).DisplayImage(headpic, head_image, false,
						R.drawable.widget_dface_loading);
			}

		}

		// Fields are appended as they are; a null field is written as an empty value.
		String text = "BEGIN:VCARD\n";
		text += "VERSION:3.0\n";
		text += "N:" + emptyIfNull(Constants.contactItem.lastname) + "\n";
		text += "TEL;CELL;VOICE:" + emptyIfNull(Constants.contactItem.mobile) + "\n";
		text += "TEL;WORK;VOICE:" + emptyIfNull(Constants.contactItem.telephone) + "\n";
		text += "EMAIL:" + emptyIfNull(Constants.contactItem.email) + "\n";
		text += "TITLE:" + emptyIfNull(Constants.contactItem.jobtitle) + "\n";
		text += "ROLE:" + emptyIfNull(Constants.contactItem.dept) + "\n";
		text += "ADR;WORK:" + emptyIfNull(Constants.contactItem.location) + "\n";
		// Custom names and values go in by plain string concatenation, so a null name or value is
		// written as "null".
		if (custominfoObjects != null && custominfoObjects.size() != 0) {
			for (int i = 0; i < custominfoObjects.size(); i++) {
				text += "X-" + custominfoObjects.get(i).name + ":"
						+ custominfoObjects.get(i).value + "\n";
			}
		}
		text += "END:VCARD";
		// Encodes the whole vCard text, passing 500 for both size arguments.
		Bitmap mBitmap = ActivityUtil.createQRImage(500, 500, text);
		((ImageView) findViewById(R.id.qr_image)).setImageBitmap(mBitmap);

		return true;
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	class CustomObject {
		public String name;
		public String value;
	}

	private static JoinPoint.StaticPart clickJoinPoint = null;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("MyQrCodeActivity.java",
				MyQrCodeActivity.class);
		clickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.calvivik.view.MyQrCodeActivity", "android.view.View",
						"v", "", "void"), 91);
	}

	@Override
	public void onClick(View v) {
		JoinPoint cloneFinder = Factory.makeJP(clickJoinPoint, this, this, v);

		try {
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			default:
				break;
			}
		} finally {
			EventTrack.aspectOf().onClickAspectj(cloneFinder);
		}
	}

	/**
	 * Reads name and value from each element of the JSON array. Any exception stops parsing
	 * silently, and elements added before the failure stay in the list.
	 */
	private void initCustominfo() {
		try {
			if (Constants.contactItem != null
					&& StringUtil.isNotEmpty(Constants.contactItem.custominfo)) {
				JSONArray jsonInfoArr = new JSONArray(
						Constants.contactItem.custominfo);
				for (int i = 0; i < jsonInfoArr.length(); i++) {
					CustomObject customObject = new CustomObject();
					customObject.name = ActivityUtil.getDataFromJson(
							jsonInfoArr.getJSONObject(i), "name");
					customObject.value = ActivityUtil.getDataFromJson(
							jsonInfoArr.getJSONObject(i), "value");
					custominfoObjects.add(customObject);
				}
			}
		} catch (Exception e) {

		}
	}

}
