/*
 * Builds the work-center settings screen: returnedOnCreate sets the layout and, only when the base
 * class setup succeeds, binds each settings row to a handler that opens another screen, starts a
 * download, or runs a confirmed clear-and-logout sequence. The calendar sync, message clearing and
 * password change rows depend on configuration and are hidden with their divider lines when their
 * conditions fail. Child screens report back through onActivityResult, which stores values in
 * fields or application objects. close, reached from the close button or the back key, returns
 * RESULT_OK to the caller only if request 112 came back OK earlier.
 */
package com.calvivik.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.DataCleanManager;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.AlertDialog;
import com.talrivex.env.DomainConfig;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;

public class WorkCenterSettingActivity extends BaseActivity {
	private View lock_layout;
	private View cal_syn_layout;
	private View syn_human_resourse;
	private View about_layout;
	/**
	 * Set by onActivityResult when request 112 returns RESULT_OK; close reads it to decide whether
	 * the caller gets RESULT_OK.
	 */
	private boolean hasSavedMainContent;
	private View checkUpdateLayout;
    private View flow_push_set;
	/**
	 * Assigned this in returnedOnCreate, so the anonymous listeners and onActivityResult can pass
	 * it wherever a Context or activity is needed.
	 */
	public WorkCenterSettingActivity settingActivity = null;

	@Override
	public boolean returnedOnCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		settingActivity = this;
		setContentView(R.layout.work_center_setting);
		if (super.returnedOnCreate(savedInstanceState)) {

			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			View logout = findViewById(R.id.logout);
			this.checkUpdateLayout = findViewById(R.id.checkUpdateLayout);
			logout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					loginOut();
					
					
				}
			});

			flow_push_set = findViewById(R.id.flow_push_set);
			flow_push_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent fName = new Intent(WorkCenterSettingActivity.this, PushSetActivity.class);
					startActivity(fName);
				}
			});
			
			lock_layout = findViewById(R.id.lock_layout);
			lock_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent fName = new Intent(WorkCenterSettingActivity.this, SafeSetingActivity.class);
					startActivity(fName);
				}
			});

			cal_syn_layout = findViewById(R.id.cal_syn_layout);
			// The calendar sync row is usable only when the device has a local calendar and a
			// schedule scope id is found among the navigation items; otherwise the row and its
			// divider are hidden.
			String sceduleId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
			if (CalUtil.hasLocalCal(this) && !ActivityUtil.isNull(sceduleId)) {
				cal_syn_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent fName = new Intent(WorkCenterSettingActivity.this, WorkCenterCalSynActivity.class);
						// The same Intent is retargeted to NewWorkCenterCalSynActivity when the
						// loaded configuration sets hasNewCal.
						if (Constants.config!= null && Constants.config.hasNewCal) {
							fName.setClass(WorkCenterSettingActivity.this, NewWorkCenterCalSynActivity.class);							
						}
						startActivity(fName);
					}
				});
			} else {
				cal_syn_layout.setVisibility(View.GONE);
				findViewById(R.id.cal_line).setVisibility(View.GONE);
			}

			syn_human_resourse = findViewById(R.id.syn_human_resourse);
			syn_human_resourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the isHResouseLoading preference is true, a toast says the HR
					// resources are already downloading in the background and the handler returns,
					// so a second download is not started.
					boolean isHResouse = EMobileApplication.mPref.getBoolean("isHResouseLoading", false);
					if (isHResouse) {
						ActivityUtil.DisplayToast(WorkCenterSettingActivity.this, "人力资源已在后台下载");
						return;
					}
					ActivityUtil.loadHResourceWithDialog(settingActivity, null, false, false);
				}
			});

			about_layout = findViewById(R.id.about_layout);
			about_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent fName = new Intent(WorkCenterSettingActivity.this, WorkCenterAboutActivity.class);
					startActivity(fName);
				}
			});
			checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					checkVersion();
				}
			});
			
			LinearLayout clear_msg_layout = (LinearLayout) findViewById(R.id.clear_msg_layout);
			ImageView iv_msg_clear_line = (ImageView) findViewById(R.id.iv_msg_clear_line);
			// The message clearing row and its divider are shown only when config.messagecenter is
			// true, and its click listener is attached only in that branch.
			if(!Constants.config.messagecenter){
				clear_msg_layout.setVisibility(View.GONE);
				iv_msg_clear_line.setVisibility(View.GONE);
			}else{
				clear_msg_layout.setVisibility(View.VISIBLE);
				iv_msg_clear_line.setVisibility(View.VISIBLE);
				clear_msg_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dialog = new AlertDialog(WorkCenterSettingActivity.this).builder();
						dialog.setTitle(getString(R.string.prompt));
						dialog.setMsg(getString(R.string.clear_all_msg));
						dialog.setPositiveButton(getString(R.string.lockpattern_confirm_button_text),
		               		 new View.OnClickListener() {
							@Override
			               	 public void onClick(View v) {
								// After confirmation, message databases are cleared and a logout
								// request is sent before the stored login state is reset.
								DataCleanManager.clearMsgDatabases(WorkCenterSettingActivity.this);
								EMobileHttpClient.sendLogOut();
								// The value stored under ryudid is itself used as a preference key
								// and removed first. This must happen before ryudid is blanked
								// below, or that key would be lost.
								String rungogn = EMobileApplication.mPref.getString("ryudid", "");
								EMobileApplication.mPref.edit().remove(rungogn).commit();
								SharedPreferences.Editor editor = mPref.edit();
	            				editor.putBoolean("autoLogin", false);
	            				editor.putBoolean("hasLogined", false);
	       						editor.putBoolean("isLoginOut", true);
	       						editor.putString("ryudid", "");
	       						editor.putString("save_app_key", "");
	       						editor.remove("exit_app");
	       						editor.commit();
	       						// The not-care id cache is cleared only in Openfire mode.
	       						if (Constants.config != null && Constants.config.isOpenfireModule) {
									EMobileApplication.NotCareIdCache.clear();
								}
	            				// Other activities are closed, the login screen is started, and
	            				// then this screen finishes.
	            				AppClose.getInstance().CloseOther();
	            				Intent login = new Intent(settingActivity, LoginActivity.class);
	            				startActivity(login);
	            				finish();
							}
						});
						dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
						dialog.show();
						
					}
				});
			}
			
			findViewById(R.id.clear_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog(WorkCenterSettingActivity.this).builder();
					dialog.setMsg(getString(R.string.clear_tip));
					dialog.setTitle(getString(R.string.prompt));
					dialog.setPositiveButton(getString(R.string.lockpattern_confirm_button_text),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The full data clear starts by clearing the gesture lock. It then
							// disconnects whichever chat transport the configuration selects: XMPP
							// in Openfire mode, RongIM otherwise, each only if an instance exists.
							ActivityUtil.clearGusture(mLockPatternUtils, mPref);
							try{
								if (Constants.config != null && Constants.config.isOpenfireModule) {
									if (XmppConnection.getConnection() != null)
										XmppConnection.closeConnection();
								} else {
									if (RongIM.getInstance() != null)
										RongIM.getInstance().disconnect(false);
								}
								// As in the message clear handler, the key named by ryudid is
								// removed before ryudid itself is emptied.
								String rungogn = EMobileApplication.mPref.getString("ryudid", "");
								EMobileApplication.mPref.edit().remove(rungogn).commit();
								EMobileHttpClient.sendLogOut();
								SharedPreferences.Editor editor = mPref.edit();
								editor.putBoolean("autoLogin", false);
								editor.putBoolean("hasLogined", false);
								editor.putBoolean("isLoginOut", true);
								editor.putString("ryudid", "");
								editor.putString("save_app_key", "");
								// The bubble color entry is keyed by the server-and-user string,
								// so only the current account's entry is emptied.
								editor.putString(ActivityUtil.getServerAndUserString() + "bubblecolor", "");
								// calKey joins the base URL and the username, so the two calendar
								// auto-sync flags belong to this server and user. They are written
								// through separate editors, each committed at once.
								String calKey = DomainConfig.getBaseUrl() + EMobileApplication.mPref.getString("username", "");
								EMobileApplication.mPref.edit().putBoolean(calKey + "calAutoToPhone", false).commit();
								EMobileApplication.mPref.edit().putBoolean(calKey + "calAutoToEmobile", false).commit();
								editor.putBoolean("hr_asy", false).commit();
								editor.commit();
								AppClose.getInstance().CloseOther();
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				            	notificationManager.cancelAll();
				            	// In Openfire mode, the saved discussion icon list is read into
				            	// EMobileApplication.clearDataChatIcon before cleanApplicationData
				            	// wipes storage. It is written back further down, so a non-empty
				            	// list survives the wipe.
				            	if (Constants.config != null && Constants.config.isOpenfireModule) {
				            		try {
				    					List<Map<String, String>> picUrl = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
				    					if (picUrl != null && picUrl.size() > 0) {
				    						EMobileApplication.clearDataChatIcon = picUrl;
				    					}
				    				} catch (Exception e1) {
				    					e1.printStackTrace();
				    				}
				    			}
								
								// finish does not end this handler, so the cache and data cleanup
								// below still runs after the login screen is started.
								Intent login = new Intent(settingActivity, LoginActivity.class);
								startActivity(login);
								finish();
								ImageLoader.getInstance(settingActivity).clearCache();
								DataCleanManager.cleanApplicationData(settingActivity);
								// The list held in memory is written back only when it is non-null
								// and non-empty. Its write errors are caught here so they do not
								// abort the outer block.
								if (Constants.config != null && Constants.config.isOpenfireModule) {
									try {
										List<Map<String, String>> picUrl = EMobileApplication.clearDataChatIcon;
				    					if (picUrl != null && picUrl.size() > 0) {
				    						ObjectToFile.writeObject(picUrl, "discussion_icon");
				    					}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
				            	// The Universal Image Loader keeps its own memory and disc caches,
				            	// separate from the project ImageLoader cleared above, so both are
				            	// emptied.
				            	com.nostra13.universalimageloader.core.ImageLoader imageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				            	imageloader.clearMemoryCache();
				            	imageloader.clearDiscCache();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				}
			});
			// 密码修改
            View modify_password_layout = findViewById(R.id.modify_password_layout);
            // When canModifyPassword is false, the row and its divider are hidden. Otherwise a
            // click needs a non-empty modify-password token; without one, a toast asks the user to
            // log in again.
            if (Constants.config.canModifyPassword) {
                modify_password_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String modifyPassToken = EMobileApplication.mApplication1.getModifyPassToken();
                        if (TextUtils.isEmpty(modifyPassToken)) {
                            Toast.makeText(WorkCenterSettingActivity.this, "用户信息获取失败，请重新登录后重试。", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(WorkCenterSettingActivity.this, ModifyPasswordActivity.class);
                            // Request code 4444 is matched in onActivityResult to store the new
                            // password.
                            startActivityForResult(intent, 4444);
                        }
                    }
                });
            } else {
                modify_password_layout.setVisibility(View.GONE);
                findViewById(R.id.modify_password_line).setVisibility(View.GONE);
            }
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 112 && resultCode == RESULT_OK) {
			hasSavedMainContent = true;
		}
		if (requestCode == 2222 && resultCode == RESULT_OK) {
			Intent qrActivityIntent = new Intent(settingActivity, WorkCenterQRScanActvitiy.class);
			qrActivityIntent.putExtra("qr", data.getAction());
			qrActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(qrActivityIntent, 3333);
		}
		if (requestCode == 4444 && resultCode == RESULT_OK && data != null) {
		    String password = data.getStringExtra("new_password");
		    EMobileApplication.mApplication1.setPassWord(password);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, with repeat count 0, goes to close and is
		// consumed; repeats and other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Without a saved main-content result, the caller receives the default result that finish
	 * sends when none was set.
	 */
	private void close() {
		if (hasSavedMainContent) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
