/*
 * Shows image messages full screen in a pager, either the images passed in the intent or, when a
 * target id is given, the chat's image history loaded in the background and grouped into month
 * sections. The pager, the sticky-header grid and the delete and edit actions all share the
 * messages list and the pagerPosition index. Any change to the list therefore installs a fresh
 * pager adapter, and the page listener keeps pagerPosition in step with swipes. In photo-selection
 * mode the header offers delete, and the extras of removed images go back to the caller on finish.
 * Otherwise a grid of all images can be opened over the pager to jump to one. History comes either
 * from a raw query on a local message table or from the RongIM client, and both paths build the
 * same list shape before the callback shows it.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.cache.ImageLoader.OnLoadedSuccessListener;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.SelectImageMessage;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.photobrowse.HackyViewPager;
import com.calvivik.view.photobrowse.ImageDetailFragment;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.RongIM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.stickygridheaders.StickyGridHeadersGridView;
import com.calvivik.view.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * An index into messages is at once the pager page, the grid cell and the key in mapFragmens, so
 * they must stay aligned.
 */
public class ImagePagerActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_MESSAGES = "image_messages";

	/**
	 * Holds the fragment the adapter created most recently, replaced on every getItem call, so it
	 * is not necessarily the visible page.
	 */
	ImageDetailFragment imageDetailFragment;

	private static final String STATE_POSITION = "STATE_POSITION";

	private TextView indicator;

	private TextView title;

	private HackyViewPager mPager;

	private int pagerPosition;

	private StickyGridHeadersGridView gridview;

	private ImageLoader loader;

	private GridAdapter gridAdapter;

	private View grid_layout;

	private View head_layout;

	private View to_grid_view;

	private DisplayMetrics dm;

	/**
	 * Pixel height of every grid cell, one third of the screen width; a 1080-pixel-wide display
	 * gives 360.
	 */
	private int gridHeight;

	/**
	 * When true, getView shows a placeholder for an uncached thumbnail instead of decoding its
	 * file.
	 */
	private boolean gridIsSliding;

	private PopupWindow window;

	/**
	 * Intent images come first; history loaded for a target id is appended after them.
	 */
	private ArrayList<SelectImageMessage> messages = new ArrayList<>();

	/**
	 * Passed to every ImageDetailFragment; it is true unless the intent's "isUrl" extra is false.
	 */
	private boolean isUrl = true;

	private String targetId;

	/**
	 * Kept so that finish can cancel a history load that is still running.
	 */
	private AsyncTask loadHistoryTask;

	private boolean isFromPhotoSelct;

	/**
	 * Extras of the images deleted in photo-selection mode, returned to the caller with
	 * RESULT_CANCELED.
	 */
	private ArrayList<String> deleteData=new ArrayList<>();

	private TextView img_edit_text;

	/**
	 * Page position to fragment, filled as the adapter creates fragments and cleared whenever a
	 * new adapter is built; the edit button reads it.
	 */
	public HashMap<Integer,ImageDetailFragment> mapFragmens=new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		setStatusBarColorBg(getResources().getColor(R.color.cureblack));
		isFromPhotoSelct = getIntent().getBooleanExtra("isFromPhotoSelct", false);

		to_grid_view = findViewById(R.id.to_grid_view);
		head_layout = findViewById(R.id.activity_head_layout);
		img_edit_text = (TextView) findViewById(R.id.img_edit_text);

		// Each parcelable ImageMessage is wrapped so it can carry a section and a message id; a
		// missing extra leaves the list empty.
		ArrayList<ImageMessage> messagesl = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_MESSAGES);
		if (messagesl != null) {
			for (ImageMessage messageListener : messagesl) {
				SelectImageMessage message = new SelectImageMessage();
				message.imageMessage = messageListener;
				messages.add(message);
			}
		}

		// Photo-selection mode shows the header with title and delete at once, and hides the grid
		// entry point.
		if (isFromPhotoSelct) {
			head_layout.setVisibility(View.VISIBLE);
			to_grid_view.setVisibility(View.GONE);
			title = (TextView) findViewById(R.id.title);
			title.setVisibility(View.VISIBLE);

			View delete_layout = findViewById(R.id.delete_layout);
			delete_layout.setVisibility(View.VISIBLE);
			delete_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showClearPop();
				}
			});
		} else {
			to_grid_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The grid adapter is built on first open only, then the grid scrolls to the
					// last image.
					if (gridAdapter == null) {
						gridAdapter = new GridAdapter();
						gridview.setAdapter(gridAdapter);
						gridview.setSelection(messages.size() - 1);
					}
					grid_layout.setVisibility(View.VISIBLE);
					head_layout.setVisibility(View.VISIBLE);
				}
			});
		}

		loader = ImageLoader.getInstance(this);

		dm = ActivityUtil.getDisplayMetrics(this);
		gridHeight = dm.widthPixels / 3;

		overridePendingTransition(R.anim.none, R.anim.none);

		targetId = getIntent().getStringExtra("targetId");
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		indicator = (TextView) findViewById(R.id.title);
		// Before any page is selected, the indicator reads 1 of n, or 0 of 0 for an empty list.
		String text = getString(R.string.viewpager_indicator, messages.isEmpty() ? 0 : 1, messages.size());
		indicator.setText(text);
		isUrl = getIntent().getBooleanExtra("isUrl", true);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Swipes and setCurrentItem both land here, which keeps pagerPosition current for
				// delete, edit and the grid tap check.
				String text = getString(R.string.viewpager_indicator, i + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				pagerPosition = i;
			}
			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// A restored position wins over the intent index on the immediate-adapter path, but both
		// history loaders reset pagerPosition before computing their own.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		grid_layout = findViewById(R.id.grid_layout);
		gridview = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the image already shown just closes the grid; any other cell moves the
				// pager first.
				if (pagerPosition == position) {
					if (grid_layout != null) {
						grid_layout.setVisibility(View.GONE);
					}
				} else {
					mPager.setCurrentItem(position);
					// The callable does no work, so the grid is hidden in the success callback
					// that follows the page change request.
					EMobileTask.doAsync(ImagePagerActivity.this, null, null, new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							return true;
						}
					}, new Callback<Boolean>() {

						@Override
						public void onCallback(Boolean result) {
							if (grid_layout != null) {
								grid_layout.setVisibility(View.GONE);
							}
						}
					}, new Callback<Exception>() {
						@Override
						public void onCallback(Exception result) {

						}
					});
				}
				head_layout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In selection mode back leaves; otherwise it only closes the grid overlay and
				// header.
				if (isFromPhotoSelct) {
					finish();
				} else {
					head_layout.setVisibility(View.GONE);
					grid_layout.setVisibility(View.GONE);
				}
			}
		});

		// With no target id the intent images are shown at once and editing stays hidden.
		if (ActivityUtil.isNull(targetId)) {
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), messages);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(pagerPosition);
			img_edit_text.setVisibility(View.INVISIBLE);
		} else {
			// The spinner stays up and editing stays hidden until the history callback installs
			// the adapter.
			final View loading = findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			img_edit_text.setVisibility(View.INVISIBLE);
			//聊天记录中的图片打开,需要判断是自建IM还是OpenfireIM
			if(Constants.config != null &&Constants.config.isOpenfireModule) {
				loadHistoryTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<ArrayList<SelectImageMessage>>() {

					@Override
					@SuppressLint("SimpleDateFormat")
					public ArrayList<SelectImageMessage> call() throws Exception {
						// Until the current message is found, pagerPosition counts entries from
						// the newest image.
						pagerPosition = 0;
						ArrayList<SelectImageMessage> messages = new ArrayList<SelectImageMessage>();
						try {
							ConversationType conversationType = (ConversationType) getIntent().getSerializableExtra("conversationType");
							Message currMessage = (Message) getIntent().getParcelableExtra("currMessage");
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;
							if (conversationType != null && currMessage != null) {
								StringBuilder sb = new StringBuilder();
								// Only image messages for this target are read, newest first; the
								// second column is the table's primary key, used as the message
								// id.
								sb.append("select send_time,"
										+ MessageDatabaseManager.getInstance().getMessagePrimaryKey()
										+ " from RCT_MESSAGE where target_id=?"
										+ " and clazz_name ='RC:ImgMsg'    "
										+ "order by send_time desc  ");
								String string_sql = sb.toString();
								String[] sqlArgs = new String[] { targetId };
								Map<String, Integer> sections = new HashMap<String, Integer>();
								Cursor cursor = null;
								try {
									// The same SQL runs against one of two database helpers,
									// chosen by ActivityUtil.getCoverInstall().
									if (ActivityUtil.getCoverInstall()) {
										cursor = RongIM_DBHelper.getRongIM_DBHelper()
												.getSQLDatabase()
												.rawQuery(string_sql.toString(), sqlArgs);
									} else {
										cursor = EM_DBHelper.getEMDBHelper()
												.getSQLDatabase()
												.rawQuery(string_sql.toString(), sqlArgs);
									}
									// Section numbers start at 1 and grow by one for each new
									// month key met.
									int section = 1;
									boolean flag = false;
									while (cursor.moveToNext()) {
										// a broken row is skipped, the rest are still read
										try {
											String date = cursor.getString(0);
											int messageId = cursor.getInt(1);
											ImageMessage imageMessage = new ImageMessage();
											// send_time is read as text and turned into epoch
											// milliseconds; NumberUtils.toLong gives 0 for text it
											// cannot parse.
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											int[] t = CalUtil.getDateArr(formatter.format(NumberUtils.toLong(date)));
											int year_i = t[0];
											int month_i = t[1];
											String section_key = "";
											// Images from the current year and month share the
											// localized this-month key; all others get year and
											// month joined by a slash.
											if (year == year_i) {
												if (month == month_i) {
													section_key = getString(R.string.this_month);
												} else {
													section_key = t[0] + "/" + t[1];
												}
											} else {
												section_key = t[0] + "/" + t[1];
											}
											// The section key is stored as the message extra so
											// getHeaderView can print it.
											imageMessage.setExtra(section_key);

											SelectImageMessage selectImageMessage = new SelectImageMessage();
											selectImageMessage.imageMessage = imageMessage;
											selectImageMessage.messageId = messageId + "";

											// A key seen before reuses its number, so every image
											// of one month shares a header id.
											if (sections.containsKey(section_key)) {
												selectImageMessage.section = sections.get(section_key);
											} else {
												selectImageMessage.section = section;
												sections.put(section_key, section);
												section++;
											}
											// Inserting each newer-first row at the front leaves
											// the list in ascending send-time order.
											messages.add(0, selectImageMessage);
											// The size minus one at this point is the current
											// image's distance from the newest image.
											if (!flag && currMessage.getMessageId() == messageId) {
												flag = true;
												pagerPosition = messages.size() - 1;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Converts that distance into a front-based index. For rows A,
									// B, C read newest first with B current: B makes the size 2
									// and the distance 1, the list ends as C, B, A, and 3 - 1 - 1
									// gives 1, B's index.
									pagerPosition = messages.size() - pagerPosition - 1;

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cursor != null && !cursor.isClosed()) {
										cursor.close();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return messages;
					}
				}, new Callback<ArrayList<SelectImageMessage>>() {

					@Override
					public void onCallback(ArrayList<SelectImageMessage> result) {
						// History is appended after any intent images, and the adapter is then
						// rebuilt on the merged list.
						messages.addAll(result);
						ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), messages);
						mPager.setAdapter(mAdapter);
						mPager.setCurrentItem(pagerPosition);

						loading.setVisibility(View.GONE);
						img_edit_text.setVisibility(View.VISIBLE);
					}

				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {

					}
				});

			}else{
				loadHistoryTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<ArrayList<SelectImageMessage>>() {

					@Override
					@SuppressLint("SimpleDateFormat")
					public ArrayList<SelectImageMessage> call() throws Exception {
						pagerPosition = 0;
						ArrayList<SelectImageMessage> messages = new ArrayList<SelectImageMessage>();
						try {
							ConversationType conversationType = (ConversationType) getIntent().getSerializableExtra("conversationType");
							Message currMessage = (Message) getIntent().getParcelableExtra("currMessage");
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;
							if (conversationType != null && currMessage != null) {
								// The client returns the history, which is reversed here so that
								// the list runs oldest first, like the SQL branch.
								List<Message> list = RongIM.getInstance().getRongIMClient().getHistoryMessages(conversationType, targetId, "RC:ImgMsg", -1, Integer.MAX_VALUE);
								Collections.reverse(list);
								if (list != null) {
									Map<String, Integer> sections = new HashMap<String, Integer>();
									int section = 1;
									boolean flag = false;
									for (int j = 0; j < list.size(); j++) {
										Message message = list.get(j);
										// Entries whose content is not an ImageMessage are skipped
										// and do not count toward the position.
										if (message.getContent() != null && message.getContent() instanceof ImageMessage) {
											ImageMessage imageMessage = (ImageMessage) message.getContent();
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											int[] t = CalUtil.getDateArr(formatter.format(new Date(message.getSentTime())));
											int year_i = t[0];
											int month_i = t[1];
											String section_key = "";
											if (year == year_i) {
												if (month == month_i) {
													section_key = getString(R.string.this_month);
												} else {
													section_key = t[0] + "/" + t[1];
												}
											} else {
												section_key = t[0] + "/" + t[1];
											}
											imageMessage.setExtra(section_key);

											SelectImageMessage selectImageMessage = new SelectImageMessage();
											selectImageMessage.imageMessage = imageMessage;
											if (sections.containsKey(section_key)) {
												selectImageMessage.section = sections.get(section_key);
											} else {
												selectImageMessage.section = section;
												sections.put(section_key, section);
												section++;
											}
											messages.add(selectImageMessage);
											// pagerPosition counts the images before the current
											// one. For images X, Y, Z with Z current it ends at 2.
											if (!flag) {
												if (currMessage.getMessageId() == message.getMessageId()) {
													flag = true;
												} else {
													pagerPosition++;
												}
											}
										}
									}
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return messages;
					}
				}, new Callback<ArrayList<SelectImageMessage>>() {

					@Override
					public void onCallback(ArrayList<SelectImageMessage> result) {
						messages.addAll(result);
						ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), messages);
						mPager.setAdapter(mAdapter);
						mPager.setCurrentItem(pagerPosition);

						loading.setVisibility(View.GONE);
						img_edit_text.setVisibility(View.VISIBLE);
					}

				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {

					}
				});

			}

			img_edit_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Edits the fragment of the visible page; the editor is opened only if that
					// fragment saves its image. Request code 1003 is checked in onActivityResult.
					if(mapFragmens.get(pagerPosition) !=null) {
						if (mapFragmens.get(pagerPosition).SaveImageForEdit()) {
							Intent intent = new Intent(ImagePagerActivity.this, AnnotationWithZoneActivity.class);
							intent.putExtra("shouldAddToBitmap", true);
							intent.putExtra("isFromPicEdit", true);
							intent.putExtra("isFromConversation", true);
							startActivityForResult(intent, 1003);
						} else {
							DisplayToast(getString(R.string.file_exception));
						}
					}
				}
			});
		}
	}

	/**
	 * Shows a one-item sheet whose delete entry has id 1, the value checked in the click handler.
	 */
	private void showClearPop() {
		IosDialog dialog=new IosDialog(this).builder();
		List<SheetItem> items=new ArrayList<>();
		items.add(new SheetItem(getString(R.string.delete), "#f06985", 1));
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					//删除照片
					try {
						// Records the removed image's extra for the caller before removing it at
						// the current page.
						ImageMessage imageMessage = messages.get(pagerPosition).imageMessage;
						deleteData.add(imageMessage.getExtra());
						messages.remove(pagerPosition);
						// Steps back one page so the index stays in range. Deleting the last of
						// three leaves two images and shows index 1; deleting index 0 stays at 0.
						if(pagerPosition>0) {
							pagerPosition = pagerPosition - 1;
						}
						// The indicator resets to 1 of the new count, whatever page is shown.
						String text = getString(R.string.viewpager_indicator, messages.isEmpty() ? 0 : 1, messages.size());
						indicator.setText(text);
						// A fresh adapter is installed because the pager keeps fragments for
						// removed items; building it also clears mapFragmens.
						ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), messages);
						mPager.setAdapter(mAdapter);
						mPager.setCurrentItem(pagerPosition);
						// Deleting the final image returns the deleted list and closes the screen.
						if(messages.isEmpty()){
							Intent intent=new Intent();
							intent.putStringArrayListExtra("deleteData",deleteData);
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In selection mode it closes; otherwise an open grid closes
		// first and a second press leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromPhotoSelct) {
				finish();
			} else {
				if (grid_layout.getVisibility() == View.VISIBLE) {
					head_layout.setVisibility(View.GONE);
					grid_layout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class Hold {
		TextView tipText;
		ImageView imageView;
	}

	/**
	 * Grid over the same messages list. Each cell is the image, and the section number serves as
	 * the sticky header id.
	 */
	class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and its height is set to gridHeight.
			Hold hold = new Hold();
			convertView = View.inflate(ImagePagerActivity.this, R.layout.grid_image_item, null);
			hold.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(hold);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
			convertView.setLayoutParams(params);

			final SelectImageMessage selectImageMessage = messages.get(position);
			ImageMessage imageMessage = selectImageMessage.imageMessage;
			// Sources are tried in order: thumbnail, local URI, remote URI, then a load by message
			// id for entries built from the database.
			if (imageMessage.getThumUri() != null) {
				// Turns the percent-encoded '|' back into a literal pipe so the cache key and file
				// path match.
				String url = imageMessage.getThumUri().toString().replace("%7C", "|");
				Bitmap bitmap = loader.getMemoryCache().get(url);
				if (bitmap == null) {
					if (gridIsSliding) {
						hold.imageView.setImageResource(R.drawable.blog_photo_failure);
					} else {
						// Dropping the file URI prefix leaves a path; the decoded bitmap goes into
						// the memory cache for later calls.
						File f = new File(url.replace("file:///", ""));
						bitmap = loader.decodeFile(f, false);
						loader.getMemoryCache().put(url, bitmap);
						hold.imageView.setImageBitmap(bitmap);
					}
				} else {
					hold.imageView.setImageBitmap(bitmap);
				}
			} else if (imageMessage.getLocalUri() != null) {
				String url = imageMessage.getLocalUri().toString();
				loader.DisplayImage(url, hold.imageView, false, R.drawable.blog_photo_failure);
			} else if (imageMessage.getRemoteUri() != null) {
				String url = imageMessage.getRemoteUri().toString();
				loader.DisplayImage(url, hold.imageView, false, R.drawable.blog_photo_failure);
			} else {
				final ImageView imageView = hold.imageView;
				// Once the loader reports success, the bitmap is fetched by message id and set on
				// the cell's view.
				loader.DisplayImage(selectImageMessage.messageId, hold.imageView, false, new OnLoadedSuccessListener() {
					@Override
					public void onLoaded() {
						imageView.setImageBitmap(loader.getBitmap(selectImageMessage.messageId, false));
					}
				}, false);
			}

			return convertView;
		}

		/**
		 * The grid puts items that share a header id and sit next to each other under one header,
		 * so section numbers must not repeat across months.
		 */
		@Override
		public long getHeaderId(int position) {
			return messages.get(position).section;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			Hold hold = null;
			if (convertView == null) {
				convertView = View.inflate(ImagePagerActivity.this, R.layout.grid_stick_head, null);
				hold = new Hold();
				hold.tipText = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}
			ImageMessage imageMessage = messages.get(position).imageMessage;
			hold.tipText.setText(imageMessage.getExtra());
			return convertView;
		}
	}

	@Override
	public void finish() {
		// Cancels any running history load and drops the reference, so onCallback is less likely
		// to touch a closing screen.
		if(loadHistoryTask!=null){
			loadHistoryTask.cancel(true);
			loadHistoryTask=null;
		}

		// Selection mode always returns the deleted extras, even when none were deleted.
		if(isFromPhotoSelct){
			Intent intent=new Intent();
			intent.putStringArrayListExtra("deleteData",deleteData);
			setResult(Activity.RESULT_CANCELED, intent);
		}

		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the pager's current item, read back in onCreate under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Stores the list reference it is given, so it and the activity work on the same list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<SelectImageMessage> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<SelectImageMessage> fileList) {
			super(fm);
			this.fileList = fileList;
			// A new adapter means new fragments, so old position-to-fragment entries are dropped.
			mapFragmens.clear();
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			SelectImageMessage selectImageMessage=fileList.get(position);
			ImageMessage fileInfo = selectImageMessage.imageMessage;
			// The created fragment is recorded under its position for the edit button.
			imageDetailFragment = ImageDetailFragment.newInstance(fileInfo, isUrl, selectImageMessage.messageId);
			mapFragmens.put(position,imageDetailFragment);
			return imageDetailFragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the editor also closes this screen.
		if(requestCode==1003 && resultCode==Activity.RESULT_OK){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
