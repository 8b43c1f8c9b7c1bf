/*
 * Shows one album's images and videos in a grid and lets the user pick them, in a mode set by
 * intent extras: QR scan (one image, decoded in the background), single select, multi-select
 * capped at nine, or a lone video confirmed through a dialog. Picked images live as path-to-bitmap
 * entries in the static SelectPictureBucketActivity.selectBitmapMap, mirrored by thumbnails in a
 * bottom strip. The inner adapter reports each add or remove through OnItemChangedListener, so the
 * activity keeps map, strip and OK button in step. Confirming copies the selection into
 * Bimp.selectedMap and closes the activity stack through BlogActivityUtil.
 */
package com.calvivik.view.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxingdemo.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxingdemo.QRCodeDecoderForPure;

import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.photo.AlbumHelper;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.blog.photo.BitmapCache;
import com.calvivik.view.blog.photo.BitmapCache.ImageCallback;
import com.calvivik.view.blog.photo.ImageItem;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SelectPictureActivity extends BaseActivity implements OnClickListener
{
    private GridView gridView;
    /**
     * Bottom-strip thumbnail for each selected image path, kept in insertion order; removals look
     * views up here by path, and the edit action takes the earliest entry.
     */
    private LinkedHashMap<String, ImageView> selectedImageViewMap = new LinkedHashMap<String, ImageView>();
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    private LinearLayout llSelectedLayout;
    private TextView tvOk;
    private TextView tvBack;
    /**
     * Items from the "imagelist" extra; each item's isSelected flag is the grid's selection state.
     * It can be null when the extra is absent, which initParams and getCount both handle.
     */
    private List<ImageItem> dataList;
    private TextView tvTitle;
    /**
     * Set from intent extras in onCreate; together with isSingleSelect it decides which branch of
     * the grid tap handler runs and how the OK button behaves.
     */
    private boolean isFromScanActivity;
    private boolean isFromConversation;
    private String titleName;
    private boolean isSingleSelect;
    /**
     * Running count of selected images for the nine-image cap in multi-select mode; seeded from
     * the strip's child count, then moved by one per toggle.
     */
    private int selectTotal = 0;
    /**
     * Grid position of the current pick in scan and single-select modes; 999 means nothing is
     * picked, and the OK handler checks for it before decoding.
     */
    private int selectedPosition = 999;
    /**
     * Video confirmation dialog; message 115 dismisses it and clears this reference.
     */
    private AlertDialog showSendVideodialog;
    /**
     * Static so the chosen video stays readable after this screen closes; reset to null on each
     * onCreate and set only when the user confirms a video.
     */
    public static ImageItem seletedVideoFile;
    /**
     * Video currently picked on this screen; while it is set, tapping a still image shows a
     * warning instead of selecting it.
     */
    private ImageItem seletedVideo;
    private View editButton;
    
    /**
     * Message 0 warns that the nine-image cap is reached; message 115 closes the video dialog and
     * the whole activity stack after a video is confirmed.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // The 9 formatted into the message matches the selectTotal cap the adapter
                    // enforces.
                    Toast.makeText(SelectPictureActivity.this,
                            String.format(getResources()
                                    .getString(R.string.most_select_how_much_pic),
                                    9),
                            Toast.LENGTH_LONG).show();
                    break;
                case 115:
                    if (SelectPictureActivity.this.showSendVideodialog != null)
                    {
                        SelectPictureActivity.this.showSendVideodialog
                                .dismiss();
                        // Nulling the field after dismissing keeps a repeated 115 message from
                        // dismissing the same dialog again.
                        SelectPictureActivity.this.showSendVideodialog = null;
                    }
                    BlogActivityUtil.getInstance().closeActivity();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered with BlogActivityUtil, whose closeActivity is called on each confirming path
        // below.
        BlogActivityUtil.getInstance().addActivity(this);
        setContentView(R.layout.blog_image_grid);
        /** 覆盖主色 **/
        findViewById(R.id.blog_main_rl_top)
                .setBackgroundColor(Constants.config.navcolor);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Cleared on each launch so a video picked in an earlier session is not reported again.
        seletedVideoFile = null;
        Intent intent = getIntent();
        isFromScanActivity = intent.getBooleanExtra("isFromScanActivity",
                false);
        isFromConversation = intent.getBooleanExtra("isFromConversation",
                false);
        titleName = intent.getStringExtra("Title");
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        // Read as a serializable extra and cast without a check; a null result is tolerated
        // further on.
        dataList = (List<ImageItem>) getIntent()
                .getSerializableExtra("imagelist");
        // Order matters: initView finds the views the later steps write to, and initParams marks
        // items selected before the adapter first draws them.
        initView();
        initParams();
        initHasSelectedImage();
        initGridView();
        registerListener();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    private void initParams()
    {
        // Concatenating with an empty string shows "null" instead of throwing when no Title extra
        // was given.
        tvTitle.setText("" + titleName);
        if (dataList == null)
        {
            return;
        }
        // Restores selection marks from the shared map by matching each stored path against this
        // album's items. The inner break stops at the first match, so a path repeated in dataList
        // is marked only once.
        for (Map.Entry<String, Bitmap> entry : SelectPictureBucketActivity.selectBitmapMap
                .entrySet())
        {
            String imagePath = entry.getKey();
            for (ImageItem imageItem : dataList)
            {
                if (imageItem.imagePath.equals(imagePath))
                {
                    imageItem.isSelected = true;
                    break;
                }
            }
        }
    }
    
    private void initHasSelectedImage()
    {
        // Rebuilds the strip from the shared map, one thumbnail per entry, so the strip's child
        // count equals the map size.
        selectedImageViewMap.clear();
        llSelectedLayout.removeAllViews();
        for (Map.Entry<String, Bitmap> entry : SelectPictureBucketActivity.selectBitmapMap
                .entrySet())
        {
            String imagePath = entry.getKey();
            final ImageView imageView = createImageView(entry.getValue());
            llSelectedLayout.addView(imageView);
            selectedImageViewMap.put(imagePath, imageView);
        }
        // Example: two images already in the map give a count of 2, so OK reads the sure text plus
        // "(2)", the edit button stays hidden, and the cap leaves seven more picks.
        int totalCount = llSelectedLayout.getChildCount();
        setOkBtn(totalCount);
        selectTotal = totalCount;
        // In scan and single-select modes the button starts with the plain label and the active
        // background, replacing what setOkBtn just set; its tag stays as setOkBtn left it.
        if (isFromScanActivity || isSingleSelect)
        {
            tvOk.setText(getResources().getString(R.string.sure));
            tvOk.setBackgroundResource(R.drawable.blog_photo_has_selected_bg);
        }
    }
    
    /**
     * Drives the OK button from the thumbnail count. A positive count goes into the label and sets
     * the tag to "true", which the multi-select OK handler requires before confirming; zero
     * restores the plain label and the tag "false". The edit button is shown only for exactly one
     * selection, because editing uses a single image.
     */
    private void setOkBtn(int totalCount)
    {
        if (totalCount > 0)
        {
            tvOk.setText(getResources().getString(R.string.sure) + "("
                    + totalCount + ")");
            tvOk.setBackgroundResource(
                    R.drawable.blog_photo_has_selected_bg);
            tvOk.setTag("true");
        }
        else
        {
            tvOk.setText(getResources().getString(R.string.sure));
            tvOk.setBackgroundResource(
                    R.drawable.blog_photo_no_selected_bg);
            tvOk.setTag("false");
        }
        if (totalCount == 1)
        {
            editButton.setVisibility(View.VISIBLE);
        }
        else
        {
            editButton.setVisibility(View.INVISIBLE);
        }
    }
    
    private void initView()
    {
        // setOkBtn shows and hides this button, so it must be found before initHasSelectedImage
        // runs.
        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.blog_main_tv_title);
        gridView = (GridView) findViewById(R.id.blog_image_grid_gridview);
        llSelectedLayout = (LinearLayout) findViewById(
                R.id.blog_image_grid_ll_selectedLayout);
        tvOk = (TextView) findViewById(R.id.blog_image_grid_tv_ok);
    }
    
    private void initGridView()
    {
        // A transparent selector removes the grid's own highlight; item views draw the selection
        // marks instead.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new ImageGridAdapter(SelectPictureActivity.this, dataList,
                mHandler);
        gridView.setAdapter(adapter);
        // Flag 1 adds a path: its bitmap is decoded, stored in the shared map and shown in the
        // strip. Flag 2 removes the strip view and both map entries. After either one, the OK
        // button is recomputed from the strip's child count.
        adapter.setItemChangedListener(new OnItemChangedListener()
        {
            @Override
            public void onItemChanged(int flag, String imagePath)
            {
                if (flag == 1)
                {
                    // createBitmap returns null when decoding throws; that null is passed on to
                    // the map and to the thumbnail.
                    Bitmap bitmap = createBitmap(imagePath);
                    final ImageView imageView = createImageView(bitmap);
                    SelectPictureBucketActivity.selectBitmapMap.put(imagePath, bitmap);
                    selectedImageViewMap.put(imagePath, imageView);
                    llSelectedLayout.addView(imageView);
                }
                else if (flag == 2)
                {
                    llSelectedLayout.removeView(selectedImageViewMap.get(
                            imagePath));
                    SelectPictureBucketActivity.selectBitmapMap.remove(imagePath);
                    selectedImageViewMap.remove(imagePath);
                }
                setOkBtn(llSelectedLayout.getChildCount());
            }
        });
    }
    
    /**
     * Decodes through Bimp.revitionImageSize; an IOException is printed and null is returned
     * instead of being thrown.
     */
    private Bitmap createBitmap(String imagePath)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bimp.revitionImageSize(imagePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Builds a 40 by 40 dp thumbnail with 5 dp side margins, converted to pixels for the screen
     * density; FIT_XY stretches the bitmap to fill it regardless of aspect ratio.
     */
    private ImageView createImageView(Bitmap bitmap)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 40),
                DensityUtil.dip2px(this, 40));
        params.leftMargin = DensityUtil.dip2px(this, 5);
        params.rightMargin = DensityUtil.dip2px(this, 5);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
    
    private void registerListener()
    {
        tvBack.setOnClickListener(this);
        // Grid item clicks only refresh the grid; the selection toggling is done by the per-image
        // click listener set in getView.
        gridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                    long arg3)
            {
                adapter.notifyDataSetChanged();
            }
        });
        tvOk.setOnClickListener(this);
    }
    
    /**
     * 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1003 is the edit screen started from the edit button. On success, the edited
        // file at AnnotationWithZoneActivity.PATH becomes the only chosen image and the stack is
        // closed.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1003)
        {
            try
            {
                // Both selection stores are cleared first so the edited copy is the sole result;
                // if decoding throws, the exception is printed and control falls through to the
                // superclass.
                Bimp.clearDatas();
                SelectPictureBucketActivity.selectBitmapMap.clear();
                Bimp.selectedMap.put(AnnotationWithZoneActivity.PATH, Bimp
                        .revitionImageSize(AnnotationWithZoneActivity.PATH));
                BlogActivityUtil.getInstance().closeActivity();
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 点击返回
            case R.id.back:
                onBackPressed();
                break;
            // 点击选择按钮
            case R.id.blog_image_grid_tv_ok:
                // In scan mode OK decodes the one picked image; otherwise it confirms the
                // selection only when setOkBtn has tagged the button "true".
                if (isFromScanActivity)
                {
                    if (selectedPosition != 999)
                    {
                        // Decoding runs in doInBackground off the main thread; onPostExecute runs
                        // on the main thread, where toasts and navigation happen.
                        new AsyncTask<Void, Void, String>()
                        {
                            @Override
                            protected String doInBackground(Void... params)
                            {
                                return QRCodeDecoder.syncDecodeQRCode(dataList.get(selectedPosition).imagePath);
                            }
                            
                            @Override
                            protected void onPostExecute(String result)
                            {
                                // When the first decoder returns nothing, the image is tried again
                                // with QRCodeDecoderForPure. selectedPosition is checked again
                                // because taps made during decoding can reset it to 999.
                                if (TextUtils.isEmpty(result) && selectedPosition != 999 && selectedPosition < dataList.size())
                                {
                                    String path = QRCodeDecoderForPure.QRCodeDecoderForPure(dataList.get(selectedPosition).imagePath);
                                    if (StringUtil.isEmpty(path))
                                    {
                                        ActivityUtil.DisplayToast(SelectPictureActivity.this, getResources().getString(R.string.notfindQR));
                                        return;
                                    }
                                    ActivityUtil.findQRcode(SelectPictureActivity.this, path);
                                    BlogActivityUtil.getInstance().closeActivity();
                                }
                                else
                                {
                                    ActivityUtil.findQRcode(SelectPictureActivity.this, result);
                                    BlogActivityUtil.getInstance().closeActivity();
                                }
                            }
                        }.execute();
                    }
                    else
                    {
                        ActivityUtil.DisplayToast(SelectPictureActivity.this, getResources().getString(R.string.choose_image));
                    }
                }
                else if (((String) tvOk.getTag())
                        .equals("true"))
                {
                    // Replaces Bimp's previous selection with every entry from the shared map,
                    // then closes the stack.
                    Bimp.clearDatas();
                    Bimp.selectedMap.putAll(SelectPictureBucketActivity.selectBitmapMap);
                    BlogActivityUtil.getInstance().closeActivity();
                }
                break;
            // 点击编辑按钮
            case R.id.edit:
                // Only the first entry in insertion order is used, since the loop breaks after one
                // pass; the edit button is visible only when exactly one image is selected.
                if (selectedImageViewMap != null && !selectedImageViewMap.isEmpty())
                {
                    for (Entry<String, ImageView> map : selectedImageViewMap.entrySet())
                    {
                        // The chosen image is copied to a fresh file in the app's external data
                        // directory. That path goes into the static
                        // AnnotationWithZoneActivity.PATH, which onActivityResult decodes when
                        // request 1003 returns.
                        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/image/";
                        String fileName = dirPath + AnnotationWithZoneActivity.getFileName();
                        AnnotationWithZoneActivity.PATH = fileName;
                        String oldPath = map.getKey();
                        FileUtils.copyFile(oldPath, AnnotationWithZoneActivity.PATH, dirPath);
                        Intent intent = new Intent(SelectPictureActivity.this, AnnotationWithZoneActivity.class);
                        intent.putExtra("isFromPicEdit", true);
                        startActivityForResult(intent, 1003);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Only the strip is emptied on the way back; the shared selection map keeps its entries.
        llSelectedLayout.removeAllViews();
        super.onBackPressed();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Adapter over the same item list as the activity. It draws each item's selection and video
     * marks from ImageItem fields and, on taps, changes those fields, the activity's counters, and
     * the shared map through its listener.
     */
    class ImageGridAdapter extends BaseAdapter
    {
        private List<ImageItem> dataList;
        private BitmapCache cache;
        private Handler mHandler;
        private Activity act;
        private OnItemChangedListener itemChangedListener;
        /**
         * Paths selected through this adapter, each stored as both key and value.
         */
        private Map<String, String> map = new HashMap<>();
        
        public ImageGridAdapter(Activity a, List<ImageItem> list, Handler mHandler)
        {
            act = a;
            dataList = list;
            cache = new BitmapCache();
            this.mHandler = mHandler;
        }
        
        public void setItemChangedListener(OnItemChangedListener itemChangedListener)
        {
            this.itemChangedListener = itemChangedListener;
        }
        
        @Override
        public int getCount()
        {
            return dataList != null ? dataList.size() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        /**
         * The tag check drops a bitmap whose view has since been bound to another path; getView
         * sets the tag to the item's imagePath before asking the cache.
         */
        ImageCallback callback = new ImageCallback()
        {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap,
                    Object... params)
            {
                if (imageView != null && bitmap != null)
                {
                    String url = (String) params[0];
                    if ((url != null) && url.equals((String) imageView
                            .getTag()))
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            // Rows are recycled: a new row inflates the layout and keeps its child views in a
            // Holder on the tag, while a reused row reads that Holder back.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = View.inflate(act, R.layout.blog_image_grid_item,
                        null);
                holder.iv = (ImageView) convertView
                        .findViewById(R.id.image);
                holder.selected = (ImageView) convertView
                        .findViewById(R.id.isselected);
                holder.text = (TextView) convertView
                        .findViewById(R.id.item_image_grid_text);
                holder.image_play = (ImageView) convertView.findViewById(R.id.image_play);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            final Holder holderForClick = holder;
            final ImageItem item = dataList.get(position);
            // Tagging before displayBmp lets the callback match the delivered bitmap to this item.
            holder.iv.setTag(item.imagePath);
            cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath,
                    callback);
            if (item.isSelected)
            {
                holder.selected
                        .setImageResource(R.drawable.icon_data_select);
                holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
            }
            else
            {
                holder.selected
                        .setImageResource(-1);
                holder.text.setBackgroundColor(0x00000000);
            }
            if (item.isVideo)
            {
                holder.image_play.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.image_play.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind and captures this position and item; the
            // branch taken depends on the mode flags and on whether a video or images are already
            // chosen.
            holder.iv
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String imagePath = dataList.get(position)
                                    .imagePath;
                            // Scan mode keeps at most one marked item: the previous pick is
                            // unmarked, then selectedPosition becomes this position, or 999 if the
                            // tap unmarked it. Example: tapping item 3 and then item 5 unmarks 3
                            // and leaves selectedPosition at 5.
                            if (isFromScanActivity)
                            {
                                item.isSelected = !item.isSelected;
                                if (selectedPosition != 999)
                                {
                                    dataList.get(selectedPosition).isSelected = false;
                                }
                                notifyDataSetChanged();
                                selectedPosition = position;
                                if (!item.isSelected)
                                {
                                    selectedPosition = 999;
                                }
                            }
                            else if (isSingleSelect)
                            {
                                // Single-select mode clears every item and reports a removal for
                                // each path before reporting the tapped one as added, so no other
                                // path from this album stays in the shared map or strip.
                                item.isSelected = !item.isSelected;
                                if (item.isSelected)
                                {
                                    for (ImageItem imageItem : dataList)
                                    {
                                        imageItem.isSelected = false;
                                        String key = imageItem.imagePath;
                                        if (itemChangedListener != null)
                                        {
                                            itemChangedListener.onItemChanged(2, key);
                                        }
                                        map.remove(key);
                                    }
                                    item.isSelected = true;
                                    if (itemChangedListener != null)
                                    {
                                        itemChangedListener.onItemChanged(1, imagePath);
                                    }
                                    map.put(imagePath, imagePath);
                                }
                                else
                                {
                                    if (!item.isSelected)
                                    {
                                        if (itemChangedListener != null)
                                        {
                                            itemChangedListener.onItemChanged(2, imagePath);
                                        }
                                        map.remove(imagePath);
                                    }
                                }
                                notifyDataSetChanged();
                                selectedPosition = position;
                            }
                            else if (item.isVideo
                                    && SelectPictureBucketActivity.selectBitmapMap != null
                                    && SelectPictureBucketActivity.selectBitmapMap.size() != 0)
                            {
                                ActivityUtil.showDialog(act,
                                        getResources().getString(R.string.Picturesandvideosnotbesent),
                                        getString(R.string.tip));
                            }
                            else if (!item.isVideo
                                    && seletedVideo != null)
                            {
                                ActivityUtil.showDialog(act,
                                        getResources().getString(R.string.Picturesandvideosnotbesent),
                                        getString(R.string.tip));
                            }
                            else if (item.isVideo
                                    && SelectPictureBucketActivity.selectBitmapMap != null
                                    && SelectPictureBucketActivity.selectBitmapMap.size() == 0)
                            {
                                // A video can be picked only when no images are chosen. Choosing
                                // it unmarks every other item, and the confirm dialog opens on
                                // each tap in this branch.
                                item.isSelected = !item.isSelected;
                                if (item.isSelected)
                                {
                                    for (ImageItem imageItem : dataList)
                                    {
                                        imageItem.isSelected = false;
                                    }
                                    item.isSelected = true;
                                    seletedVideo = item;
                                }
                                else
                                {
                                    setOkBtn(0);
                                    seletedVideo = null;
                                }
                                showSendVideodialog = new AlertDialog(act)
                                        .builder();
                                showSendVideodialog.setMsg(getResources().getString(R.string.IsSendVideo));
                                showSendVideodialog.setTitle(getString(R.string.tip));
                                // Cancel forgets the video and toggles the item's mark back.
                                showSendVideodialog.setNegativeButton("", new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                        seletedVideo = null;
                                        item.isSelected = !item.isSelected;
                                        notifyDataSetChanged();
                                    }
                                });
                                showSendVideodialog.setPositiveButton(act.getString(R.string.ok), new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Confirm publishes the video through the static
                                        // seletedVideoFile and posts message 115, whose handler
                                        // dismisses this dialog and closes the stack.
                                        if (seletedVideo != null)
                                        {
                                            seletedVideoFile = seletedVideo;
                                            mHandler.sendEmptyMessage(115);
                                        }
                                    }
                                });
                                showSendVideodialog.show();
                                notifyDataSetChanged();
                            }
                            else
                            {
                                // Multi-select mode below nine: a tap toggles the item, updates
                                // this row's mark directly without a full refresh, moves
                                // selectTotal by one and reports the change. Example: with
                                // selectTotal at 8, a new pick makes it 9.
                                if (selectTotal < 9)
                                {
                                    item.isSelected = !item.isSelected;
                                    if (item.isSelected)
                                    {
                                        holderForClick.selected
                                                .setImageResource(R.drawable.icon_data_select);
                                        holderForClick.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                                        selectTotal++;
                                        if (itemChangedListener != null)
                                        {
                                            itemChangedListener.onItemChanged(1, imagePath);
                                        }
                                        map.put(imagePath, imagePath);
                                    }
                                    else
                                    {
                                        if (!item.isSelected)
                                        {
                                            holderForClick.selected
                                                    .setImageResource(-1);
                                            holderForClick.text.setBackgroundColor(0x00000000);
                                            selectTotal--;
                                            if (itemChangedListener != null)
                                            {
                                                itemChangedListener.onItemChanged(2, imagePath);
                                            }
                                            map.remove(imagePath);
                                        }
                                    }
                                }
                                else
                                {
                                    // At the cap, a marked item can still be unmarked, bringing
                                    // selectTotal back to 8; an unmarked item is refused with
                                    // message 0, which shows the limit toast.
                                    if (selectTotal >= 9)
                                    {
                                        if (item.isSelected)
                                        {
                                            item.isSelected = !item.isSelected;
                                            holderForClick.selected
                                                    .setImageResource(-1);
                                            holderForClick.text.setBackgroundColor(0x00000000);
                                            selectTotal--;
                                            if (itemChangedListener != null)
                                            {
                                                itemChangedListener.onItemChanged(2, imagePath);
                                            }
                                            map.remove(imagePath);
                                        }
                                        else
                                        {
                                            Message msg = Message.obtain(mHandler, 0);
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            }
                        }
                    });
            return convertView;
        }
        
        /**
         * Stores pos as the activity's selectedPosition and redraws the grid.
         */
        public void changeState(int pos)
        {
            selectedPosition = pos;
            notifyDataSetChanged();
        }
        
        /**
         * A row's child views, kept on the row's tag so recycled rows skip findViewById.
         */
        class Holder
        {
            private ImageView iv;
            private ImageView selected;
            private TextView text;
            private ImageView image_play;
        }
    }
    
    /**
     * Callback from the adapter to the activity; flag 1 means imagePath was selected and flag 2
     * means it was unselected.
     */
    public interface OnItemChangedListener
    {
        public void onItemChanged(int flag, String imagePath);
    }
    
}
