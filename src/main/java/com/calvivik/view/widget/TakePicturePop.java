/*
 * Shows a full-screen bottom popup for picking pictures: a horizontal strip of recent gallery
 * images, plus buttons to shoot or send, edit, and browse the gallery. The constructor builds the
 * window, wires every handler and starts an async MediaStore query whose result fills pictureList
 * and installs the adapter. Row taps keep the isSelected flags in pictureList and the paths in
 * imageList in step, and relabel the shoot button. That button sends imageList to the activity
 * when it has entries and opens the camera when it is empty. Callers create the popup, may adjust
 * the public request codes and flags, then call showPop.
 */
package com.calvivik.view.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.ItemPicture;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TakePicturePop {

	/**
	 * Pictures shown in the strip, filled once by the async query; an item's isSelected flag
	 * should match whether its path is in imageList.
	 */
	private List<ItemPicture> pictureList = new ArrayList<ItemPicture>();
	/**
	 * Paths of the selected pictures in selection order; its size drives the shoot button label
	 * and the edit button colour.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Implemented by the host activity to receive the selected paths; the shoot handler checks
	 * with instanceof, so an activity without it receives nothing.
	 */
	public interface PictureSendListener{
		public void onTakenPictureSend(List<String> imagePath, int requestCode);
	}
	
	private View view;
	public PopupWindow window;
	
	/**
	 * Request codes and flags are public and read at click time, so callers can change them after
	 * construction.
	 */
	public int Taken_Request = 100;
	public int Cammer_Requet = 1131;
	public int Edit_Pic_Request = 1003;
	public int TAKEN_FROM_GALLERY = 0;
	public boolean isSingleSelect = false;
	
	public TakePicturePop(final Activity activity){
		LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(R.layout.popwindow, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		window.setFocusable(true);
		//透明背景
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		//rl_popup
		RelativeLayout rl_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
		rl_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		
		final Button shootPic = (Button) view.findViewById(R.id.shoot_pic);
		shootPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the button takes a photo; otherwise it sends the
				// selection.
				if(imageList.size() == 0){
					//此处判断权限
					if (ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission))){
						CameraTool camera = CameraTool.getInstance(activity);
						camera.setCrop(false, 320, 320);
						camera.setUseTimeName(true);
						camera.takePicture(Cammer_Requet);
					}else{
						// Without camera permission the handler returns before dismiss, so the
						// popup stays open.
						return;
					}
				}else{
					if(activity instanceof PictureSendListener){
						((PictureSendListener) activity).onTakenPictureSend(imageList,Taken_Request);
					}
				}
				window.dismiss();
			}
		});
		
		final Button edit_pic = (Button) view.findViewById(R.id.edit_pic);
		edit_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing acts only on exactly one selected picture; any other count makes the tap
				// do nothing.
				if(imageList.size()==1){
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Android/data/com.calvivik.view/image/";
					// Sets the static PATH to a new file name under path, then copies the selected
					// image there before the editor activity is started.
					AnnotationWithZoneActivity.PATH = path + AnnotationWithZoneActivity.getFileName();
					FileUtils.copyFile(imageList.get(0), AnnotationWithZoneActivity.PATH, path);
					
					Intent intent = new Intent(activity, AnnotationWithZoneActivity.class);
					intent.putExtra("isFromPicEdit", true);
					activity.startActivityForResult(intent,Edit_Pic_Request);
					window.dismiss();
				}
			}
		});
		
		Button selectPic = (Button) view.findViewById(R.id.select_pic);
		selectPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the preference synchronously, so the value is stored before the
				// bucket activity starts.
				EMobileApplication.mPref.edit().putInt("TAKEN_FROM_GALLERY", TAKEN_FROM_GALLERY).commit();
				Intent intent = new Intent(activity,SelectPictureBucketActivity.class);
				intent.putExtra("isSingleSelect", isSingleSelect);
				activity.startActivity(intent);
				window.dismiss();
			}
		});
		
		final HorizontalListView hListView = (HorizontalListView) view.findViewById(R.id.image_list);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which indexes pictureList directly because
				// the adapter wraps that same list.
				ItemPicture pic = pictureList.get(arg2);
				
				// In single-select mode, choosing a picture first clears every other selection, so
				// imageList holds at most one path.
				if(isSingleSelect){
					if(pic.isSelected){
						((ImageView) arg1.findViewById(R.id.check)).setImageResource(R.drawable.work_center_push_unselect);
						pic.isSelected = false;
						imageList.remove(pic.imagePath);
						if(imageList.size() == 0){
							shootPic.setText(R.string.taking_pictures);
						}else{
							shootPic.setText(String.format(activity.getString(R.string.upload_and_num),imageList.size()));
						}
					}else{
						// Clears any earlier choice; the clicked item is not selected yet, so this
						// loop leaves it alone.
						for(int i=0;i<pictureList.size();i++){
							if(pictureList.get(i).isSelected){
								pictureList.get(i).isSelected = false;
								imageList.remove(pictureList.get(i).imagePath);
							}
						}
						// Other rows' check icons may have changed too, so the whole list is
						// redrawn rather than only this row.
						pic.isSelected = true;
						imageList.add(pic.imagePath);
						shootPic.setText(String.format(activity.getString(R.string.upload_and_num),imageList.size()));
						((ImageAdapter)hListView.getAdapter()).notifyDataSetChanged();
					}
				}else{
					// In multi-select mode only the tapped row changes, so its check icon is
					// swapped in place.
					if(pic.isSelected){
						((ImageView) arg1.findViewById(R.id.check)).setImageResource(R.drawable.work_center_push_unselect);
						pic.isSelected = false;
						imageList.remove(pic.imagePath);
						if(imageList.size() == 0){
							shootPic.setText(R.string.taking_pictures);
						}else{
							shootPic.setText(String.format(activity.getString(R.string.upload_and_num),imageList.size()));
						}
					}else{
						((ImageView) arg1.findViewById(R.id.check)).setImageResource(R.drawable.work_center_push_select);
						pic.isSelected = true;
						imageList.add(pic.imagePath);
						shootPic.setText(String.format(activity.getString(R.string.upload_and_num),imageList.size()));
					}
				}
				
				// The edit button looks active only with exactly one selection, matching the check
				// in its handler.
				if(imageList.size()==1){
					edit_pic.setTextColor(activity.getResources().getColor(R.color.black_text));
				}else{
					edit_pic.setTextColor(activity.getResources().getColor(R.color.work_center_list_bottom_title));
				}
			}
		});
		
		// Queries the MediaStore for image file paths, newest first by date_added, through
		// EMobileTask; the list is passed to the first Callback.
		EMobileTask.doAsync(activity,null,null, new Callable<List<ItemPicture>>() {
			@Override
			public List<ItemPicture> call() throws Exception {
				List<ItemPicture> list = new ArrayList<ItemPicture>();
				ContentResolver cr = activity.getContentResolver();
				String[] projection = {MediaStore.MediaColumns.DATA};
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, " date_added desc");
				try{
				if(cursor.moveToFirst()){
					int columnindex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					// c starts at 1 and grows with each kept file, and the loop stops once it
					// reaches 10, so at most nine pictures are kept: after the ninth kept file c
					// is 10 and the loop ends.
					int c = 1;
					do{
						String uri = cursor.getString(columnindex);
						File file = new File(uri);
						// Rows whose file is missing or empty are skipped and do not count toward
						// the limit.
						if(file.exists()&&file.length()>0){
							list.add(new ItemPicture(uri, false));
							c++;
						}
					}while(cursor.moveToNext()&&c<10);
					return list;
				}else{
					return list;
				}
				}finally{
					// The finally block closes the cursor on both return paths.
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}, new Callback<List<ItemPicture>>() {
			@Override
			public void onCallback(List<ItemPicture> data) {
				// A null or empty result leaves the strip without an adapter.
				if(data != null && !data.isEmpty()){
					pictureList.addAll(data);
					ImageAdapter adapter = new ImageAdapter(activity, R.layout.pic_select_item, TakePicturePop.this.pictureList);
					hListView.setAdapter(adapter);
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception data) {
			}
		});
	}
	
	/**
	 * Shows the popup at the bottom of the window holding its own inflated view, with no offset.
	 */
	public void showPop(){
		if(window!=null && view != null){
			window.showAtLocation(view,Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Binds each ItemPicture to a thumbnail and a check icon; it shares pictureList with the
	 * popup, so isSelected changes show on the next bind.
	 */
	private class ImageAdapter extends ArrayAdapter<ItemPicture> {
		private Context context;
		private int resource;
		class ViewHolder{
			ImageView image;
			ImageView check;
		}
		public ImageAdapter(Context context, int resource,
				List<ItemPicture> objects) {
			super(context, resource, objects);
			this.context = context;
			this.resource = resource;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemPicture picture = getItem(position);
			final ViewHolder holder;
			// A recycled row reuses the ViewHolder stored as its tag, avoiding repeated
			// findViewById calls.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(resource, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The path is prefixed with a file URI scheme so the image loader reads it from local
			// storage.
			ImageLoader.getInstance().displayImage("file:///" + picture.imagePath, holder.image);
			// The check icon is set on every bind because a recycled row still shows its previous
			// icon.
			if(picture.isSelected){
				holder.check.setImageResource(R.drawable.work_center_push_select);
			}else{
				holder.check.setImageResource(R.drawable.work_center_push_unselect);
			}
			return convertView;
		}
	}
}
