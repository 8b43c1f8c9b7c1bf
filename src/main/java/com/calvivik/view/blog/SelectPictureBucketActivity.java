/*
 * Lists photo albums, or video groups when opened from a conversation, in a grid, opens a chosen
 * album in SelectPictureActivity, and shows already chosen pictures in a bottom strip. onCreate
 * starts a media scan, reads the launch flags and calls getImagesBuckets. Its Callable loads both
 * lists and copies Bimp.selectedMap into the static selectBitmapMap, then its Callback sets up
 * views in a fixed order. dataList is the one list the grid adapter reads, refilled in place by
 * initData. Confirming copies selectBitmapMap back into Bimp and calls
 * BlogActivityUtil.closeActivity.
 */
package com.calvivik.view.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.TransactionTooLargeException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.adapter.ImageBucketAdapter;
import com.calvivik.view.blog.photo.AlbumHelper;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.blog.photo.ImageBucket;
import com.calvivik.view.blog.photo.ImageItem;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.SegmentControl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SelectPictureBucketActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack, tvTitle, tvOk, tvSure;
    private SegmentControl segmentControl;
    private LinearLayout llSelectedLayout, xiangce_textlayout;

    private GridView gridView;
    private ImageBucketAdapter adapter;

    private AlbumHelper helper;
    /**
     * Shared by reference with ImageBucketAdapter; initData must refill it in place rather than
     * reassign it, or the grid would keep showing the old list.
     */
    private List<ImageBucket> dataList = new ArrayList<ImageBucket>();
    public static Bitmap bimap;
    public static LinkedHashMap<String, ImageView> selectedImageViewMap = new LinkedHashMap<String, ImageView>();    //页面上，已经被选择的图片
    /**
     * Static, so it outlives this activity and other classes can reach it; filled from
     * Bimp.selectedMap during loading and written back to it on confirm. Its insertion order sets
     * the order of the thumbnail strip.
     */
    public static LinkedHashMap<String, Bitmap> selectBitmapMap  = new LinkedHashMap<String, Bitmap>();      //外界保存过来的已经被选择的图片
    public final static String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * Filled from helper.getAllVideoInfos() and shown for any segment other than index 0;
     * allPhotos holds the image buckets shown for index 0.
     */
    private List<ImageBucket> allPhotosTemp = new ArrayList<ImageBucket>();
    private List<ImageBucket> allPhotos = new ArrayList<ImageBucket>();
    private boolean isFromConversation;                                        // 是否是从会话聊天界面跳转过来的
    /**
     * These two flags are only read from the intent and forwarded to SelectPictureActivity.
     */
    private boolean isFromScanActivity;
    private boolean isSingleSelect;

    private ProgressBar loadingBucket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Asks the media scanner to scan the external storage root so newer files can appear
            // in the albums; any failure is only logged and loading goes on.
            MediaScannerConnection.scanFile(this,
                    new String[] {
                            Environment.getExternalStorageDirectory().getAbsolutePath()
                    }, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlogActivityUtil.getInstance().addActivity(this);
        setContentView(R.layout.blog_image_bucket);
        View view = findViewById(R.id.blog_main_rl_top);
        view.setBackgroundColor(Constants.config.navcolor);

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        Intent intent = getIntent();
        // The flags must be read before getImagesBuckets, which picks the segment control or the
        // plain title layout from isFromConversation.
        if (intent != null) {
            isFromConversation = getIntent().getBooleanExtra("isFromConversation", false);
            isFromScanActivity = intent.getBooleanExtra("isFromScanActivity", false);
            isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        }

        getImagesBuckets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initHasSelectedImage();
    }

    private void initHasSelectedImage() {
        // llSelectedLayout stays null until the load callback runs initView, so a resume before
        // that does nothing; the callback calls this again once views exist, and later resumes
        // rebuild the strip after returning from SelectPictureActivity.
        if (llSelectedLayout != null) {
            llSelectedLayout.removeAllViews();
            for (Map.Entry<String, Bitmap> entry : selectBitmapMap.entrySet()) {
                Bitmap bitmap = entry.getValue();
                llSelectedLayout.addView(createImageView(bitmap));
            }
            // The count drives the confirm button, e.g. three entries give the sure text followed
            // by "(3)" and tag "true".
            setOkBtn(llSelectedLayout.getChildCount());
        }
    }

    /**
     * 创建的imageview样式
     */
    private ImageView createImageView(Bitmap bitmap) {
        // Each thumbnail is a 40dp square with 5dp margins on both sides, converted to pixels for
        // this screen, and FIT_XY stretches the bitmap to fill it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(
                SelectPictureBucketActivity.this, 40), DensityUtil.dip2px(
                SelectPictureBucketActivity.this, 40));
        params.leftMargin = DensityUtil.dip2px(SelectPictureBucketActivity.this, 5);
        params.rightMargin = DensityUtil.dip2px(SelectPictureBucketActivity.this, 5);
        ImageView imageView = new ImageView(SelectPictureBucketActivity.this);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    private void initGridView() {

        // A transparent selector hides the default pressed highlight of grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageBucketAdapter(SelectPictureBucketActivity.this, dataList);
        gridView.setAdapter(adapter);
    }

    private void initSingleButton() {
        if (isFromConversation) {
            // Sets the same filter listener as getImagesBuckets, now after the adapter exists.
            segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
                @Override
                public void onSegmentControlClick(int index) {
                    initData(index);// 根据点击选中的按钮筛选显示的相片列表
                }
            });
        }
    }

    private void getImagesBuckets() {
        xiangce_textlayout = (LinearLayout) findViewById(R.id.xiangce_textlayout);
        segmentControl = (SegmentControl) findViewById(R.id.segment_control);
        if (isFromConversation) {
            segmentControl.setVisibility(View.VISIBLE);
            xiangce_textlayout.setVisibility(View.GONE);
            segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

                @Override
                public void onSegmentControlClick(int index) {
                    initData(index);// 根据点击选中的按钮筛选显示的相片列表
                }
            });
        } else {
            segmentControl.setVisibility(View.GONE);
            xiangce_textlayout.setVisibility(View.VISIBLE);
        }

        loadingBucket = (ProgressBar) (this.findViewById(R.id.loadingBucket));
        loadingBucket.setVisibility(View.VISIBLE);
        // Loading goes into the Callable and all view setup into the Callback, which receives the
        // result of call(); that result is null, so the callback ignores its argument.
        EMobileTask.doAsync(SelectPictureBucketActivity.this, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                bimap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.blog_addpic_unfocused);
                // Cleared first so the map mirrors Bimp.selectedMap exactly instead of keeping
                // entries from an earlier visit.
                selectBitmapMap.clear();
                selectBitmapMap.putAll(Bimp.selectedMap);
                allPhotos = helper.getImagesBucketList();
                allPhotosTemp = helper.getAllVideoInfos();
                return null;
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean arg0) {
                loadingBucket.setVisibility(View.INVISIBLE);
                // Order matters: initData(0) fills dataList while the adapter is still null,
                // initView must find the views before initGridView builds the adapter on the
                // filled list, and registerListener and initHasSelectedImage use those views.
                initData(0);
                initView();
                initGridView();
                registerListener();
                initSingleButton();
                initHasSelectedImage();
            }
        });
    }

    /**
     * 根据点击选中的按钮筛选显示的相片列表
     */
    private void initData(int index) {
        // Index 0 shows the image buckets, any other index the video list; the adapter is null
        // only on the first call from the load callback.
        if (index == 0) {
            dataList.clear();
            dataList.addAll(allPhotos);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            dataList.clear();
            dataList.addAll(allPhotosTemp);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.blog_image_bucket_gridview);
        llSelectedLayout = (LinearLayout) findViewById(R.id.blog_image_grid_ll_selectedLayout);
        tvOk = (TextView) findViewById(R.id.blog_image_grid_tv_ok);
    }

    /** 设置完成按钮的文字、背景和选中状态 */
    private void setOkBtn(int size) {
        if (size > 0) {
            tvOk.setText(getResources().getString(R.string.sure) + "(" + size + ")");
            tvOk.setBackgroundResource(R.drawable.blog_photo_has_selected_bg);
            // The tag string is the state onClick reads: "true" allows confirming, "false" makes
            // the click do nothing.
            tvOk.setTag("true");
        } else {
            tvOk.setText(getResources().getString(R.string.sure));
            tvOk.setBackgroundResource(R.drawable.blog_photo_no_selected_bg);
            tvOk.setTag("false");
        }

    }

    private void registerListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(SelectPictureBucketActivity.this,
                            SelectPictureActivity.class);
                    intent.putExtra("isFromConversation", isFromConversation);
                    intent.putExtra("isFromScanActivity", isFromScanActivity);
                    intent.putExtra("isSingleSelect", isSingleSelect);
                    // The bucket's item list travels as a Serializable extra, so a very large
                    // album can exceed the binder transaction limit handled below.
                    intent.putExtra(EXTRA_IMAGE_LIST,
                            (Serializable)dataList.get(position).imageList);
                    intent.putExtra("Title", dataList.get(position).bucketName);
                    startActivity(intent);
                    // The strip is cleared on leaving; onResume refills it from selectBitmapMap on
                    // return.
                    llSelectedLayout.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On TransactionTooLargeException, thrown directly or as the cause, the launch
                    // is retried with the first two thirds of the items, e.g. 300 items become
                    // subList(0, 200); integer division rounds down, so 1 item becomes 0. Other
                    // exceptions are only logged.
                    if (e instanceof TransactionTooLargeException
                            || e.getCause() instanceof TransactionTooLargeException){
                        Intent intent = new Intent(SelectPictureBucketActivity.this,
                                SelectPictureActivity.class);
                        List<ImageItem> imageList = dataList.get(position).imageList;
                        intent.putExtra(EXTRA_IMAGE_LIST,
                                new ArrayList<ImageItem>(imageList.subList(0, imageList.size() * 2 / 3)));
                        intent.putExtra("Title", dataList.get(position).bucketName);
                        startActivity(intent);
                        llSelectedLayout.removeAllViews();
                    }
                }
            }
        });

        tvBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.blog_image_grid_tv_ok:
                String isTrue = (String)tvOk.getTag();
                // Acts only when setOkBtn last saw at least one selected picture.
                if (isTrue != null && isTrue.equals("true")) {
                    Bimp.clearDatas();
                    // Bimp.clearDatas runs first so selectedMap ends up holding exactly the
                    // selection kept in selectBitmapMap.
                    Bimp.selectedMap.putAll(selectBitmapMap);
                    BlogActivityUtil.getInstance().closeActivity();
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
