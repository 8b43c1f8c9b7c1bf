/*
 * Shows a swipeable full-screen preview of the paths passed in the "Urilist" extra and returns
 * them to the caller on confirm. onCreate reads the list. initView then builds one ImageView per
 * path up front, starts each image load through the shared ImageLoader, and hands the array to
 * MyAdapter, which only attaches and detaches those cached views as the ViewPager pages. The
 * isChecked flag, flipped in onClick, goes back as "isPictureOriginal" with the list.
 */
package com.calvivik.view.blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectOnePictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    RelativeLayout rl_picture_select_bottom, rl_picture_select_tittle;
    TextView top_back, cancel;
    ImageView iv_picture_select;
    private ViewPager mViewPaper;

    ArrayList<String> imageLists;
    private ImageView[] mImageViews;
    public boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_select_layout);
        imageLists = getIntent().getStringArrayListExtra("Urilist");
        // A missing extra becomes an empty list, so initView builds zero pages instead of failing
        // on size().
        if(imageLists == null){
            imageLists = new ArrayList<String>();
        }
        initView();

        isChecked = false;
    }

    public void initView(){
        rl_picture_select_bottom = (RelativeLayout) findViewById(R.id.rl_picture_select_bottom);
        iv_picture_select = (ImageView) findViewById(R.id.iv_picture_select);
        rl_picture_select_tittle = (RelativeLayout) findViewById(R.id.rl_picture_select_tittle);
        rl_picture_select_bottom.setBackgroundColor(Constants.config.navcolor);
        rl_picture_select_tittle.setBackgroundColor(Constants.config.navcolor);
        top_back = (TextView) findViewById(R.id.top_back);
        top_back.setOnClickListener(this);
        // The view with id sure is held in cancel; it is made visible here and acts as the confirm
        // button handled in onClick.
        cancel = (TextView) findViewById(R.id.sure);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);

        // Views are created eagerly and kept for the activity's life, so the adapter never creates
        // pages itself; the array length equals imageLists.size(), which getCount relies on.
        mImageViews = new ImageView[imageLists.size()];
        for (int i = 0; i < mImageViews.length; i++) {

            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            String string = imageLists.get(i);
            if(string.startsWith("file:///")){

            }else{
                string = "file:///"+string;
            }
            ImageLoader.getInstance().displayImage(string, imageView);
        }
        mViewPaper = (ViewPager) findViewById(R.id.vp_picture_select);
        mViewPaper.setAdapter(new MyAdapter());
        mViewPaper.setOnPageChangeListener(this);
        mViewPaper.setCurrentItem(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.sure:
                // Returns RESULT_OK with the flag and the same list received; the back branch
                // finishes without setResult, so the caller gets the default canceled result.
                Intent intent1 = new Intent();
                intent1.putExtra("isPictureOriginal", isChecked);
                intent1.putExtra("Urilist", imageLists);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.iv_picture_select:{
                if(isChecked){
                    isChecked = false;
                    iv_picture_select.setImageResource(R.drawable.picture_unchecked);
                }else{
                    isChecked = true;
                    iv_picture_select.setImageResource(R.drawable.picture_checked);
                }
                break;
            }
            case R.id.picture_send:
                Intent intent = new Intent();
                intent.putExtra("isPictureOriginal", isChecked);
                intent.putExtra("Urilist", imageLists);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Pages map one-to-one onto mImageViews: instantiateItem attaches the cached view and returns
     * it as the page key, destroyItem detaches that same view so it can be attached again, and
     * isViewFromObject therefore compares by identity.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageLists.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position], 0);
            return mImageViews[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }
}
