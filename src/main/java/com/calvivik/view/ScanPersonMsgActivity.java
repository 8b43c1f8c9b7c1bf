/*
 * Shows one contact's details from the ContactItem passed as the "data" extra, and lets the user
 * dial its numbers, write an email or save the person to the device contacts. returnedOnCreate
 * sets the layout and runs initView, which fills the fields and adds one name/value row per entry
 * of the custominfo JSON array. onClick sends taps on the numbers and the email to dialer and mail
 * intents. The save button checks WRITE_CONTACTS and then opens an IosDialog that offers a new
 * contact or an insert-or-edit.
 */
package com.calvivik.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanPersonMsgActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Not null once initView has run, since a missing extra is replaced by an empty ContactItem;
	 * onClick reads its fields directly.
	 */
	private ContactItem data;

	private TextView name;
	private TextView post;
	private TextView dept;
	private TextView mobile_num;
	private TextView phone_num;
	private TextView email;
	private TextView address;
	private LinearLayout addcustomlayout;

	private void initView() {
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.detail_msg);
		addcustomlayout = (LinearLayout) findViewById(R.id.addcustomlayout);
		name = (TextView) findViewById(R.id.name);
		post = (TextView) findViewById(R.id.post);
		dept = (TextView) findViewById(R.id.dept);
		mobile_num = (TextView) findViewById(R.id.mobile_num);
		mobile_num.setOnClickListener(this);
		phone_num = (TextView) findViewById(R.id.phone_num);
		phone_num.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		email.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);

		data = (ContactItem) getIntent().getSerializableExtra("data");
		if (data == null)
			data = new ContactItem();
		if (StringUtil.isNotEmpty(data.lastname))
			name.setText(data.lastname);
		if (StringUtil.isNotEmpty(data.jobtitle))
			post.setText(getString(R.string.job_title) + ":" + data.jobtitle);
		else
			post.setText(getString(R.string.job_title) + ":");
		if (StringUtil.isNotEmpty(data.dept))
			dept.setText(getString(R.string.department_text) + ":" + data.dept);
		else
			dept.setText(getString(R.string.department_text) + ":");
		if (StringUtil.isNotEmpty(data.mobile))
			mobile_num.setText(data.mobile);
		if (StringUtil.isNotEmpty(data.telephone))
			phone_num.setText(data.telephone);
		if (StringUtil.isNotEmpty(data.email))
			email.setText(data.email);
		if (StringUtil.isNotEmpty(data.location))
			address.setText(data.location);
		LayoutInflater inflater = LayoutInflater.from(this);
		// custominfo is a JSON array of objects with name and value keys. For example,
		// [{"name":"Room","value":"301"}] inflates one row reading Room / 301 into
		// addcustomlayout.
		if (data.custominfo != null && data.custominfo.length() != 0) {
			try {
				final JSONArray info = new JSONArray(data.custominfo);
				for (int i = 0; i < info.length(); i++) {
					JSONObject obj = info.getJSONObject(i);
					View v = inflater.inflate(R.layout.custom_qrcode_layout,
							null);
					TextView name = (TextView) v.findViewById(R.id.name);
					TextView value = (TextView) v.findViewById(R.id.value);
					name.setText(ActivityUtil.getDataFromJson(obj, "name"));
					value.setText(ActivityUtil.getDataFromJson(obj, "value"));
					addcustomlayout.addView(v);
				}
			} catch (Exception e) {
				// A parse failure stops adding rows; rows added before the bad element stay on
				// screen.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scan_person_layout);
		// initView runs only when the base class returns true, while this method returns true in
		// both cases.
		if (super.returnedOnCreate(savedInstanceState)) {
			initView();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.mobile_num:
			// A null or empty number shows a toast instead of opening the dialer; the telephone
			// case below uses the same message.
			if (data.mobile == null || data.mobile.equals("")) {
				DisplayToast(getResources().getString(R.string.no_cellphone));
				return;
			}
			Uri mvUri = Uri.parse("tel:" + data.mobile);
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			// The intent is started only if some activity can handle it.
			Intent intent = new Intent("android.intent.action.DIAL", mvUri);
			if (ActivityUtil.isExistIntentCanResponse(intent, this))
				startActivity(intent);
			break;
		case R.id.phone_num:
			if (data.telephone == null || data.telephone.equals("")) {
				DisplayToast(getResources().getString(R.string.no_cellphone));
				return;
			}
			Uri mUri = Uri.parse("tel:" + data.telephone);
			Intent intent1 = new Intent("android.intent.action.DIAL", mUri);
			if (ActivityUtil.isExistIntentCanResponse(intent1, this))
				startActivity(intent1);
			break;
		case R.id.email:
			if (data.email == null || data.email.equals("")) {
				DisplayToast(getResources().getString(R.string.no_email));
				return;
			}
			Uri muri = Uri.parse("mailto:" + data.email);
			// ACTION_SENDTO with a mailto Uri is resolved only by apps that handle mailto links.
			Intent intent2 = new Intent(Intent.ACTION_SENDTO, muri);
			if (ActivityUtil.isExistIntentCanResponse(intent2, this))
				startActivity(intent2);
			break;
		case R.id.save:
			// Stops here unless ActivityUtil.hasPermission reports WRITE_CONTACTS as granted.
			if (!ActivityUtil.hasPermission(this, Manifest.permission.WRITE_CONTACTS, EMobileApplication.mApplication.getString(R.string.no_address_permission)))
				return;
			IosDialog addDialog = new IosDialog(this);
			List<SheetItem> addItems = new ArrayList<SheetItem>();
			// The third argument is the value passed back as which in onClickItem: 1 means add a
			// new contact, 2 means insert or edit.
			SheetItem addItem = new SheetItem(getString(R.string.add_new), null,
					1);
			SheetItem replaceItem = new SheetItem(getString(R.string.replace_contacts),
					null, 2);
			addItems.add(addItem);
			addItems.add(replaceItem);
			addDialog.setSheetItems(addItems,
					new OnSheetMyItemClickListner() {
						public void onClickItem(int which) {
							try {
								Intent mIntent = new Intent();

								switch (which) {
								case 1:
									// ACTION_INSERT on the legacy Contacts.People URI asks for a
									// new-contact editor.
									Uri uri = Contacts.People.CONTENT_URI;
									mIntent.setAction(Intent.ACTION_INSERT);
									mIntent.setData(uri);
									break;

								case 2:
									mIntent.setAction(Intent.ACTION_INSERT_OR_EDIT);
									// Each setType call replaces the previous type, so the intent
									// ends up with the raw_contact item type.
									mIntent.setType("vnd.android.cursor.item/person");
									mIntent.setType("vnd.android.cursor.item/contact");
									mIntent.setType("vnd.android.cursor.item/raw_contact");
									break;
								}

								// The extras fill the contact form: telephone goes in as the
								// primary phone, mobile as the secondary phone, dept as notes and
								// location as the postal address.
								mIntent.putExtra("name", data.lastname);
								mIntent.putExtra("phone", data.telephone);
								mIntent.putExtra("phone_type", 3);
								mIntent.putExtra("secondary_phone",
										data.mobile);
								mIntent.putExtra("secondary_phone_type", 2);
								mIntent.putExtra("email", data.email);
								mIntent.putExtra("email_type",
										getString(R.string.address_email));
								mIntent.putExtra("notes", data.dept);
								mIntent.putExtra("postal", data.location);
								mIntent.putExtra("job_title",
										data.jobtitle);

								// Any exception here, such as no activity accepting the intent, is
								// caught and printed, and the dialog action simply ends.
								startActivity(mIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			addDialog.show();
			break;
		}
	}

}
