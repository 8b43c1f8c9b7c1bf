/*
 * Adds a picture entry to the chat input's extension panel, opening a bottom popup that shows
 * recent gallery thumbnails and actions to take, pick, edit or send photos. obtainPluginDrawable
 * must run before onPluginClick, because it stores the ConversationActivity that every later step
 * uses. onPluginClick reads the conversation type and target from the activity's intent, then
 * showPopwindow builds the popup and fills its strip in the background through EMobileTask. The
 * selected paths in imageList and the isLoading flag are shared between the popup's listeners and
 * the async callbacks.
 */
package com.calvivik.view.widget;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.devsmart.android.ui.HorizontalListView;
import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.ItemPicture;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class NewImageExtendProvider extends InputProvider.ExtendProvider {
	/**
	 * Filled in by onPluginClick and later read by the send task to address the images.
	 */
	private String targetId;// 当前会话id
	private Conversation.ConversationType mConversationType;// 当前会话类型

	/**
	 * Caches the thumbnail and check-mark views of one strip row so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView image;
		ImageView check;
	}

	private ConversationActivity mContext;
	/**
	 * Thumbnails shown in the strip; each entry's isSelected flag drives its check icon.
	 */
	private List<ItemPicture> pictureList;
	/**
	 * Paths the user has ticked, in tick order; its size decides what the shoot and edit buttons
	 * do.
	 */
	private List<String> imageList;
	// 拍照
	private Button shootPic;
	// 修改图片
	private Button edit_pic;
	private PopupWindow window;

	/**
	 * Set while a popup's thumbnail query runs, so repeated plugin clicks do not stack popups;
	 * only the async success or failure callback clears it.
	 */
	private boolean isLoading;// 加载缩略图标志位
	/**
	 * Never read or written by the code below.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();

	/**
	 * 构造函数， 创建 ExtendProvider 依赖当前会话。
	 * 
	 * @param context
	 *          RongContext 上下文。
	 */
	public NewImageExtendProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		// Cast throws ClassCastException if the plugin is hosted by any other activity; later
		// methods rely on this field being set here.
		mContext = ((ConversationActivity) context);
		return context.getResources().getDrawable(R.drawable.rc_ic_picture);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.picture);
	}

	@Override
	public void onPluginClick(View view) {
		Intent intent = mContext.getIntent();
		// The conversation type comes from the upper-cased last path segment of the intent URI, so
		// a segment like "discussion" maps to DISCUSSION; an unknown segment makes valueOf throw.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.getDefault()));
		targetId = intent.getData().getQueryParameter("targetId");
		if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)
				&& StringUtil.isEmpty(targetId)) {
			// 讨论组只带有 targetIds 时，从 UriFragment 的 Uri 中获取 targetId
			String targetIds = intent.getData().getQueryParameter("targetIds");
			if (!StringUtil.isEmpty(targetIds)) {
				// Assumes the first fragment is the conversation UriFragment, whose URI carries
				// the targetId.
				UriFragment fragment = (UriFragment) mContext
						.getSupportFragmentManager().getFragments().get(0);
				fragment.getUri();
				targetId = fragment.getUri().getQueryParameter("targetId");
			} else {
				String info = "创建群组失败!";
				// The popup is still shown after this toast, with targetId left empty.
				mContext.DisplayToast(info);
			}
		}

		showPopwindow();

	}

	// 选择图片和拍照
	private void showPopwindow() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Fresh lists per opening, so ticks from an earlier popup never carry over.
		pictureList = new ArrayList<ItemPicture>();
		imageList = new ArrayList<String>();
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.popwindow, null);
		window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Hands the popup to the activity through its picPopWondow field.
		mContext.picPopWondow = window;

		window.setFocusable(true);
		// A background drawable is set so the focusable popup reacts to outside touches and the
		// back key.
		window.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		RelativeLayout rl_popup = (RelativeLayout) v.findViewById(R.id.rl_popup);
		// Tapping the full-screen backdrop closes the popup and drops the selection.
		rl_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				imageList.clear();
			}
		});
		final HorizontalListView hListView = (HorizontalListView) v
				.findViewById(R.id.image_list);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				ItemPicture itemPicture = pictureList.get(position);
				if (itemPicture.isSelected) {
					ImageView check = (ImageView) itemView.findViewById(R.id.check);
					check.setImageResource(R.drawable.work_center_push_unselect);
					itemPicture.isSelected = false;
					// Removes the first entry equal to this path, which keeps imageList in step
					// with the flags.
					imageList.remove(itemPicture.imagePath);
					if (imageList.size() == 0) {
						// With nothing ticked the button goes back to taking a photo; otherwise it
						// shows the send count, e.g. three ticks give send_many formatted with 3.
						shootPic.setText(R.string.taking_pictures);
					} else {
						shootPic.setText(String.format(
								mContext.getString(R.string.send_many),
								imageList.size()));
					}
				} else {
					ImageView check = (ImageView) itemView.findViewById(R.id.check);
					check.setImageResource(R.drawable.work_center_push_select);
					itemPicture.isSelected = true;
					imageList.add(itemPicture.imagePath);
					shootPic.setText(String.format(
							mContext.getString(R.string.send_many),
							imageList.size()));
				}
				// The edit button is shown in the normal text colour only when exactly one picture
				// is ticked, matching the one-image rule in its click handler.
				if (imageList.size() == 1) {
					edit_pic.setTextColor(mContext.getResources().getColor(
							R.color.black_text));
				} else {
					edit_pic.setTextColor(mContext.getResources().getColor(
							R.color.work_center_list_bottom_title));
				}
			}

		});

		edit_pic = (Button) v.findViewById(R.id.edit_pic);
		edit_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击进入编辑界面

				if (imageList.size() == 1) {
					// Copy target folder under the app's external data directory; the original
					// gallery file is never edited.
					String pathCopy = android.os.Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/"
							+ "Android"
							+ "/"
							+ "data"
							+ "/"
							+ "com.calvivik.view" + "/" + "image" + "/";

					// The editor reads this static PATH, so it must be set before
					// startActivityForResult.
					AnnotationWithZoneActivity.PATH = pathCopy
							+ AnnotationWithZoneActivity.getFileName();
					FileUtils.copyFile(imageList.get(0),
							AnnotationWithZoneActivity.PATH, pathCopy);
					Intent editPic = new Intent(mContext,
							AnnotationWithZoneActivity.class);
					editPic.putExtra("shouldAddToBitmap",
							true);
					editPic.putExtra("isFromPicEdit", true);
					// Request code 1003 lets the activity's onActivityResult pick up the edited
					// image.
					mContext.startActivityForResult(editPic,
							1003);

				}
			}
		});
		shootPic = (Button) v.findViewById(R.id.shoot_pic);
		// One button, two roles: camera when nothing is ticked, send when imageList holds paths.
		shootPic.setOnClickListener(new View.OnClickListener() {

			private CameraTool cameraTool;

			@Override
			public void onClick(View v) {
				// 点击进入照相机页面
				window.dismiss();
				// The popup is already dismissed here, but imageList keeps its paths for the send
				// task.
				if (imageList.size() == 0) {
					// The camera only opens when hasPermission reports the CAMERA permission as
					// granted, passing the no_cammer_permission text.
					if (ActivityUtil.hasPermission(mContext,
							Manifest.permission.CAMERA, EMobileApplication.mApplication
									.getString(R.string.no_cammer_permission))) {
						cameraTool = CameraTool.getInstance(mContext);
						cameraTool.setUseTimeName(true);
						cameraTool.takePicture();
					}
				} else {// 点击发送图片
					EMobileTask.doAsync(mContext, null, null, new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							// Sending runs off the UI thread; the callable returns null and the
							// callback ignores it.
							ActivityUtil.sendImageMessage(imageList, mConversationType,
									targetId, mContext, false);
							return null;
						}

					}, new Callback<Boolean>() {

						@Override
						public void onCallback(Boolean result) {
						}
					});
				}
			}
		});
		Button selectPic = (Button) v.findViewById(R.id.select_pic);
		selectPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// 点击进入到图片文件夹选择
				Intent intent1 = new Intent(mContext, SelectPictureBucketActivity.class);
				mContext.startActivity(intent1);

			}
		});
		Button cannel = (Button) v.findViewById(R.id.cancel);
		cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// Same effect as tapping the backdrop: close and forget the selection.
				imageList.clear();
			}
		});
		EMobileTask.doAsync(mContext, null, null, new Callable<List<ItemPicture>>() {

			@Override
			public List<ItemPicture> call() throws Exception {
				List<ItemPicture> selectPictures = new ArrayList<ItemPicture>();
				ContentResolver cr = mContext.getContentResolver();
				String[] projection = { MediaStore.Images.Media.DATA };
				// 长度等于0的照片不显示 避免程序卡住
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, " date_added desc");
				try {
				if (cursor.moveToFirst()) {
					// index starts at 1 and is raised before the check, so the break fires when
					// the 9th valid file lifts it to 10: at most nine thumbnails are collected.
					int index = 1;
					int count = 10;
					int index_Column_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					do {
						String path = cursor.getString(index_Column_data);
						File file = new File(path);

						// Missing or zero-length files are skipped and do not count toward the
						// limit.
						if (file.exists() && file.length() > 0) {
							index++;

							ItemPicture item = new ItemPicture(path, false);
							selectPictures.add(item);
							if (index >= count) {
								break;
							}
						}
					} while (cursor.moveToNext());
				}
				} finally {
					// The cursor is closed even when reading a row throws.
					cursor.close();
				}
				return selectPictures;
			}

		}, new Callback<List<ItemPicture>>() {

			@Override
			public void onCallback(List<ItemPicture> itemList) {
				// An empty result leaves the strip without an adapter; isLoading is still cleared
				// either way.
				if (itemList != null && !itemList.isEmpty()) {
					pictureList.addAll(itemList);
					ImageAdapter imageAdapter = new ImageAdapter(mContext,
							R.layout.pic_select_item, pictureList);
					hListView.setAdapter(imageAdapter);
				}
				isLoading = false;
			}
		},

		new Callback<Exception>() {

			@Override
			public void onCallback(Exception param) {
				// Clearing the flag on failure lets the user open the popup again.
				isLoading = false;
			}
		});
	}


	/**
	 * Writes the bitmap as JPEG at quality 20 into getFilePath under a millisecond-timestamp name,
	 * returning its absolute path, or null if opening or writing the stream fails.
	 */
	public String saveBitmap(Bitmap bm) {
		File f = null;
		try {
			f = new File(getFilePath(),
					System.currentTimeMillis() + ".png");
			// A file with the same timestamp name is deleted first so the new stream starts empty.
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 20, out);
			out.flush();
			out.close();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the photo folder and creates it with mkdirs on every call.
	 */
	private String getFilePath() {
		String filePath = null;
		String state = android.os.Environment.getExternalStorageState();
		// External storage is used only when its state is MEDIA_MOUNTED.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			filePath = file.toString();
		}
		if (filePath == null) {
			// Fallback inside internal storage: the files directory path joined directly with
			// "data/blog/photo".
			File file = new File(mContext.getFilesDir().getPath()
					+ "data/blog/photo");
			file.mkdirs();
			filePath = mContext.getFilesDir().getPath() + "data/blog/photo";
			return filePath;
		}
		// With storage mounted, the result is the external root plus the app's blog/photo folder.
		filePath += "/Android/data/com.calvivik.view/blog/photo";
		File file = new File(filePath);
		file.mkdirs();
		return filePath;

	}


	/**
	 * 所选图片Adapter，根据选中状态显示勾选图标
	 */
	private class ImageAdapter extends ArrayAdapter<ItemPicture> {
		private Context context;
		private int resource;

		public ImageAdapter(Context context, int resource,
				List<ItemPicture> selectImage) {
			super(context, resource, selectImage);
			this.context = context;
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// getItem reads the same list object as pictureList, so flags toggled by item clicks
			// show up when rows are redrawn.
			ItemPicture item = getItem(position);
			if (convertView == null) {
				// A new row is inflated with a null parent so that, without a recycled view,
				// holder setup runs once per row view.
				convertView = LayoutInflater.from(context).inflate(resource, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.check = (ImageView) convertView.findViewById(R.id.check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imagePath = item.imagePath;

			// Universal Image Loader takes a URI, so the absolute path is given the file scheme
			// prefix.
			ImageLoader.getInstance().displayImage("file:///" + imagePath,
					holder.image);
			// The icon is set on every bind because recycled rows may still show another item's
			// state.
			if (item.isSelected) {// 勾选图标的显示
				holder.check.setImageResource(R.drawable.work_center_push_select);
			} else {
				holder.check.setImageResource(R.drawable.work_center_push_unselect);
			}

			return convertView;
		}

	}

}
