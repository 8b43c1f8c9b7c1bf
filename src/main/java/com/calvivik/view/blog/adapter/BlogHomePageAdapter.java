/*
 * Binds a list of blog posts to rows, each showing a web-rendered body, author header, date
 * divider, photo grid, location list, mood, rating and comment summary. getView inflates or reuses
 * a row through ViewHolder, then fills each section from one BlogInfo and wires click and touch
 * handlers. Nearly every handler first calls markUnreadRequest, which uses the unread icon's tag
 * as a small state flag so the read request is sent once per bind. Scoring and read-marking run on
 * plain background threads, and results reach the UI through runOnUiThread or by updating the
 * shared mDatas list.
 */
package com.calvivik.view.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.ImagePagerActivity;
import com.calvivik.view.PickOrShowMapActvity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.blog.OthersBlogActivity;
import com.calvivik.view.blog.WriteCommentActivity;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.blog.listener.BlogTabsSelectListener;
import com.calvivik.view.blog.listener.UpdataUnReadNumListener;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ContentTypeToExtension;
import com.calvivik.view.util.StringUtil;

import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

public class BlogHomePageAdapter extends SwipeBaseAdapter {
    private Context mContext;
    private String moduleid;
    private String scopeid;
    private List<BlogInfo> mDatas;
    private ImageLoader mImageLoader;
    private UpdataUnReadNumListener updataUnReadNumListener;
    private BlogTabsSelectListener blogTabsSelectListener;
    /**
     * Today's year, month and day are read once here, so every divider comparison uses the date on
     * which this adapter was built, not the current date at bind time.
     */
    private Calendar calendar;
    private int year;
    private int month;
    private int day;

    public BlogHomePageAdapter(Context context, String moduleid, String scopeid, List<BlogInfo> datas, UpdataUnReadNumListener updataUnReadNumListener) {

        this.mContext = context;
        this.moduleid = moduleid;
        this.scopeid = scopeid;
        this.mDatas = datas;
        this.updataUnReadNumListener = updataUnReadNumListener;
        mImageLoader = ImageLoader.getInstance(context);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, for example 0 for the first month, so one is added to
        // match the one-based month parsed from a post's createDate.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    public void setBlogTabsSelectListener(BlogTabsSelectListener blogTabsSelectListener) {
        this.blogTabsSelectListener = blogTabsSelectListener;
    }

    /**
     * Loading every link back into the same WebView keeps navigation inside the row instead of
     * handing it to another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    };
    private MyWebViewDownLoadListener listenrer = new MyWebViewDownLoadListener();

    /**
     * Hands WebView downloads to DownLoadActivity, passing the URL, the MIME type and a file
     * extension derived from that type by ContentTypeToExtension.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Intent intent = new Intent(mContext, DownLoadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", url);
            intent.putExtra("mimetype", mimetype);
            intent.putExtra("extension", ContentTypeToExtension.TranContentType(mimetype));
            mContext.startActivity(intent);
        }
    }

    /**
     * Appends to the list given to the constructor, so that caller's list changes too, then
     * redraws the rows.
     */
    @Override
    public void addAll(List datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * A null list counts as empty, which is the only case where the adapter reports no rows.
     */
    @Override
    public int getCount() {

        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        if (mDatas == null) {

            return position;
        }
        return mDatas.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the body container, hides the no-network text and builds a WebView only when the row's
     * container does not already hold this post. The container's tag stores the post URL, so a
     * recycled row bound again to the same post keeps its loaded page instead of reloading it.
     */
    private void setWebView(LinearLayout ll, final BlogInfo blogInfo, View no_net, final ImageView isivRead, final int position) {
        ll.setVisibility(View.VISIBLE);
        no_net.setVisibility(View.GONE);

        // The page URL is derived from the server address with "/client.do" removed, plus the post
        // id; it serves both as the cache key and as the base URL for relative links.
        final String url = Constants.serverAdd.replace("/client.do", "")
                + "/mobile/plugin/11/BlogViewContent.jsp?"
                + "discussid=" + blogInfo.getId();

        // A null tag means a freshly inflated row; a different tag means the row was recycled from
        // another post, so the old WebView is removed first.
        if (ll.getTag() == null || (ll.getTag() != null && !url.equals(ll.getTag().toString()))) {
            ll.removeAllViews();
            final WebView wv = new WebView(mContext);
            wv.setFocusableInTouchMode(false);
            ll.setTag(url);
            WebSettings setting;
            // These zero-height params are replaced by the MATCH_PARENT params passed to addView
            // below.
            wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            setting = wv.getSettings();
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            setting.setJavaScriptEnabled(true);
            // Network images are blocked, so only text and locally resolvable content render
            // inside the row.
            setting.setBlockNetworkImage(true);
            setting.setDomStorageEnabled(true);
            setting.setAppCacheEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setBuiltInZoomControls(false);
            wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            wv.setWebViewClient(webViewClient);
            wv.setDownloadListener(listenrer);
            // The HTML comes from blogInfo.getContent(), not from the network; the URL only serves
            // as the base for resolving relative paths.
            wv.loadDataWithBaseURL(url, blogInfo.getContent(), "text/html", "UTF-8", null);

            ll.addView(wv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Lifting a finger on an unread post hides its unread icon at once and starts the read
            // request; returning false lets the WebView still handle the touch.
            wv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (blogInfo.getIsNew().equals("0")) {
                            isivRead.setVisibility(View.INVISIBLE);
                            markUnreadRequest(position, blogInfo, isivRead);
                        }
                    }
                    return false;
                }
            });

        }

    }

    /**
     * Fills one row in a fixed order: body, date divider, unread icon, header, photos, locations,
     * resubmit note, mood, rating, comments, then handlers. Every section sets visibility on both
     * branches, because a recycled row may still show values from a different post.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated and its child views are looked up once into a ViewHolder stored
        // as the view's tag; later binds read them back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.blog_main_page_view_item, null);
            holder.webview = (LinearLayout) view.findViewById(R.id.webview_layout);
            holder.rlDivision = (RelativeLayout) view.findViewById(R.id.blog_main_page_view_item_rl_division);
            holder.tvDivision = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_division);
            holder.llHeadInfos = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_headInfos);
            holder.ivIcon = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_icon);
            holder.ivIsRead = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_unread);
            holder.ivMood = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_mood);

            holder.tvName = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_name);
            holder.tvDuty = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_duty);
            holder.tvCreateDate = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_time);
            holder.no_net = (TextView) view.findViewById(R.id.no_net);

            holder.rbExponent = (RatingBar) view.findViewById(R.id.blog_main_page_view_item_ratingBar);
            holder.tvDiscuss = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_discuss);
            holder.tvPrivateRating = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_private_rating);
            holder.lvDiscussListView = (ListView) view.findViewById(R.id.blog_main_page_view_item_lv_discussList);
            holder.llGridLayout = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_gridlayout);
            holder.llLocationLayout = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_locationLayout);
            holder.tvMoreLocation = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_MoreLocation);
            holder.tvIsReplenish = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_isReplenish);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //数据源
        final BlogInfo blogInfo = mDatas.get(position);

        // 设置博客内容

        setWebView(holder.webview, blogInfo, holder.no_net, holder.ivIsRead, position);

        //设置分割布局
        try {
            int blogDisplayYear = 0;
            int blogDisplayMonth = 0;
            int blogDisplayDay = 1;
            int blogLastDisplayYear = 0;
            int blogLastDisplayMonth = 0;
            int blogLastDisplayDay = 1;
            String displayDate = null;
            // createDate must be dash-separated year, month and day; each part is parsed to an int
            // for comparison.
            String[] currentYearMonthDay = blogInfo.getCreateDate().split("-");
            blogDisplayYear = Integer.valueOf(currentYearMonthDay[0]);
            blogDisplayMonth = Integer.valueOf(currentYearMonthDay[1]);
            blogDisplayDay = Integer.valueOf(currentYearMonthDay[2]);

            holder.tvCreateDate.setText(blogInfo.getCreateDate() + "\t\t" + blogInfo.getCreateTime());

            // Posts from today get no divider.
            if (year == blogDisplayYear && month == blogDisplayMonth && day == blogDisplayDay) {
                holder.rlDivision.setVisibility(View.GONE);
            } else {
                // Yesterday and the day before get named labels from resources; older posts get
                // the text CalUtil.getWeekFromYearMonthDay returns.
                if (CalUtil.isYesterday(blogDisplayYear, blogDisplayMonth, blogDisplayDay) || CalUtil.isTheDayBeforeYesterday(blogDisplayYear, blogDisplayMonth, blogDisplayDay)) {
                    if (CalUtil.isYesterday(blogDisplayYear, blogDisplayMonth, blogDisplayDay)) {
                        displayDate = mContext.getResources().getString(R.string.yesterday);
                    } else {
                        displayDate = mContext.getResources().getString(R.string.the_day_before_yesterday);
                    }

                } else {
                    displayDate = CalUtil.getWeekFromYearMonthDay(blogDisplayYear, blogDisplayMonth, blogDisplayDay, 1);
                }
                // The divider is shown only where the date changes: the first row always gets one,
                // and a later row gets one only if the previous row's date differs. Posts sharing
                // a day therefore appear under a single header.
                if (position > 0) {
                    String[] lastYearMonthDay = mDatas.get(position - 1).getCreateDate().split("-");
                    blogLastDisplayYear = Integer.valueOf(lastYearMonthDay[0]);
                    blogLastDisplayMonth = Integer.valueOf(lastYearMonthDay[1]);
                    blogLastDisplayDay = Integer.valueOf(lastYearMonthDay[2]);
                    if (blogLastDisplayYear == blogDisplayYear && blogLastDisplayMonth == blogDisplayMonth && blogLastDisplayDay == blogDisplayDay) {

                        holder.rlDivision.setVisibility(View.GONE);
                    } else {
                        holder.rlDivision.setVisibility(View.VISIBLE);

                        holder.tvDivision.setText(String.format(mContext.getString(R.string.blog_home_page_divider_info), blogDisplayMonth, blogDisplayDay, displayDate));

                    }
                } else {
                    holder.rlDivision.setVisibility(View.VISIBLE);
                    holder.tvDivision.setText(String.format(mContext.getString(R.string.blog_home_page_divider_info), blogDisplayMonth, blogDisplayDay, displayDate));

                }

            }
        } catch (NumberFormatException e) {
            // Parse failures are caught here, so the rest of the row still binds.
            e.printStackTrace();
        } catch (Exception e) {


        }

        //设置是否未读图标
        final boolean isNew = blogInfo.getIsNew().equals("0");
        // An isNew value of "0" is what this adapter treats as unread, and it shows the unread
        // marker.
        if (isNew) {
            holder.ivIsRead.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsRead.setVisibility(View.INVISIBLE);
        }
        final ImageView imageView = holder.ivIsRead;
        // The tag is reset to "1" on each bind, which re-arms markUnreadRequest for this row; it
        // moves to "2" while a request runs and to "3" after it succeeds.
        imageView.setTag("1");
        if (isNew) {
            // Any touch on an unread row attempts the read request; returning false leaves the
            // touch to the row's children and the list.
            view.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    markUnreadRequest(position, blogInfo, imageView);
                    return false;
                }
            });
        } else {
            // The listener is cleared for read posts because a recycled row may carry one from an
            // unread post.
            view.setOnTouchListener(null);
        }


        //head icon
        if (blogInfo.getImageUrl() != null) {
            // The avatar URL swaps "client" for "downloadpic" in the server address and asks for a
            // thumbnail; the adapter's isSliding() result is passed on to the image loader.
            String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + blogInfo.getImageUrl() + "&thumbnail=1";
            mImageLoader.DisplayImage(url, holder.ivIcon, isSliding());
        } else {
            holder.ivIcon.setImageResource(R.drawable.widget_dface_loading);
        }

        //blogger name
        String name = blogInfo.getName();
        holder.tvName.setText(name == null ? "" : name);
        String duty = blogInfo.getDuty();
        holder.tvDuty.setText(duty == null ? "" : duty);

        // The same unread icon is captured under several names; all handlers below pass this one
        // view into markUnreadRequest, so they share its tag gate.
        final ImageView currentImageView = imageView;
        //set grid gallery
        String imageIds = blogInfo.getImageIds();
        if (imageIds != null && imageIds.length() > 0) {
            holder.llGridLayout.setVisibility(View.VISIBLE);
            holder.llGridLayout.removeAllViews();
            // imageIds is a comma-separated list of file ids; each id becomes one grid cell.
            String[] imageId = imageIds.split(",");
            final List<String> fileIds = new ArrayList<String>();
            fileIds.clear();
            for (String str : imageId) {
                fileIds.add(str);
            }

            GridView gridView;
            // The grid has five columns and each row is 70dp tall. Seven ids give 7 / 5 + 1 = 2
            // rows, or 140dp, and three ids give one row of 70dp.
            if (fileIds.size() > 5) {
                gridView = createGridView(mContext, fileIds.size() / 5 + 1);
            } else {
                gridView = createGridView(mContext, 1);
            }

            holder.llGridLayout.addView(gridView);

            BlogContentGridAdapter mGridAdapter = new BlogContentGridAdapter(mContext, fileIds);
            gridView.setAdapter(mGridAdapter);
            // A tap marks the post read if needed, then opens the image pager on all of the post's
            // photos, starting at the tapped index.
            gridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                    if (isNew) {
                        markUnreadRequest(position, blogInfo, currentImageView);
                    }

                    // Each file id becomes an ImageMessage whose remote URI points at the download
                    // endpoint, which is obtained by replacing "/client.do" in the server address.
                    ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
                    for (String fileid : fileIds) {
                        String url = Constants.serverAdd.replace("/client.do", "/download.do") + "?fileid=" + fileid;
                        ImageMessage msg = new ImageMessage();
                        Uri uri = Uri.parse(url);
                        msg.setRemoteUri(uri);
                        imageList.add(msg);
                    }
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putParcelableArrayListExtra("image_messages", imageList);
                    intent.putExtra("image_index", pos);

                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.llGridLayout.setVisibility(View.GONE);
        }

        // set location info
        ArrayList<BlogLocation> locationList = blogInfo.getLocationList();
        // A null or empty location list hides both the location area and the "more" link.
        if (locationList == null || locationList.size() == 0) {
            holder.llLocationLayout.setVisibility(View.GONE);
            holder.tvMoreLocation.setVisibility(View.GONE);
        } else {
            holder.llLocationLayout.setVisibility(View.VISIBLE);
            holder.llLocationLayout.removeAllViews();
            TextView location;
            // Locations are added from the end of the list backwards, so the last entry in the
            // list becomes the first child shown.
            for (int i = locationList.size() - 1; i >= 0; -- i) {
                location = createLocationTextView(mContext);
                final String address = locationList.get(i).getLocationAddress();
                final String longitude = locationList.get(i).getLongitude();
                final String latitude = locationList.get(i).getLatitude();
                // The first five characters of createTime are used as the time label, so
                // createTime must be at least five characters long.
                final String locationTime = locationList.get(i).getCreateTime().substring(0, 5);
                // Without an address the label falls back to the coordinates, written as latitude
                // then longitude.
                if (address == null || address.equals("")) {
                    location.setText(locationTime + "\t" + "[" + latitude + "," + longitude + "]");
                } else {
                    location.setText(locationTime + "\t" + address);
                }
                // Every entry starts hidden; the code after the loop decides how many to reveal.
                location.setVisibility(View.GONE);
                final ImageView locationUnreadIcon = currentImageView;
                location.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNew) {
                            markUnreadRequest(position, blogInfo, locationUnreadIcon);
                        }

                        Intent intent =  new Intent(mContext, PickOrShowMapActvity.class);
                        intent.putExtra("lat", NumberUtils.toDouble(latitude));
                        intent.putExtra("lon", NumberUtils.toDouble(longitude));
                        intent.putExtra("addr", "" + address);
                        mContext.startActivity(intent);
                    }
                });

                holder.llLocationLayout.addView(location);
            }

            // Up to three entries are shown directly; more than three shows the first three plus a
            // link for the rest.
            final int len = holder.llLocationLayout.getChildCount();
            if (len < 4) {
                holder.tvMoreLocation.setVisibility(View.GONE);
                for (int i = 0; i < len; ++ i) {
                    holder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < 3; ++ i) {
                    holder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
                holder.tvMoreLocation.setVisibility(View.VISIBLE);
                String str = mContext.getResources().getString(R.string.blog_more_location);
                // With five locations, children 0 to 2 are shown and the link is formatted with 5
                // - 3 = 2 hidden entries.
                holder.tvMoreLocation.setText(String.format(str, len - 3));
                final ImageView moreUnreadIcon = currentImageView;
                final ViewHolder vHolder = holder;
                // Tapping the link reveals every location and hides the link itself.
                holder.tvMoreLocation.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNew) {
                            markUnreadRequest(position, blogInfo, moreUnreadIcon);
                        }
                        for (int i = 0; i < len; ++ i) {
                            vHolder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
                            vHolder.tvMoreLocation.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }


        //是否补报的提示
        if (blogInfo.getIsReplenish() != null && blogInfo.getIsReplenish().equals("1")) {
            // Resubmitted posts show a note built from workDate, which must also be dash-separated
            // year, month and day; a parse failure here is not caught by this method.
            holder.tvIsReplenish.setVisibility(View.VISIBLE);
            String[] currentYearMonthDay = blogInfo.getWorkDate().split("-");
            int workYear = Integer.valueOf(currentYearMonthDay[0]);
            int workMonth = Integer.valueOf(currentYearMonthDay[1]);
            int workDay = Integer.valueOf(currentYearMonthDay[2]);
            String workDate = CalUtil.getWeekFromYearMonthDay(workYear, workMonth, workDay, 1);
            holder.tvIsReplenish.setText(String.format(mContext.getResources().getString(R.string.blog_home_page_resubmit_info), workMonth, workDay, workDate));
        } else {
            holder.tvIsReplenish.setVisibility(View.GONE);
        }

        blogInfo.getHtmlContent();

        //set mood icon
        String mood = blogInfo.getMood();
        // A null or empty mood hides the icon, "2" selects one drawable, and any other value
        // selects the other.
        if (mood == null) {
            holder.ivMood.setVisibility(View.GONE);
        } else {
            holder.ivMood.setVisibility(View.VISIBLE);
            if (mood.equals("")) {
                holder.ivMood.setVisibility(View.GONE);
            } else if (mood.equals("2")) {
                holder.ivMood.setImageResource(R.drawable.blog_bukaixin_hot1);
            } else {
                holder.ivMood.setImageResource(R.drawable.blog_kaixin_hot);
            }
        }

        //set ratingBar
        holder.rbExponent.setOnRatingBarChangeListener(null);
        // The rating listener was removed just before, so this programmatic setRating does not
        // fire a score request through a listener left over from an earlier bind. Empty or
        // unparsable exponents fall back to zero or keep the previous rating.
        try {
            if (StringUtil.isNotEmpty(blogInfo.getExponent())) {
                holder.rbExponent.setRating(Float.valueOf(blogInfo.getExponent()));
            } else {
                holder.rbExponent.setRating(0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // Only the user whose id matches the post's manager id can change the rating; for everyone
        // else the bar is display-only.
        if (blogInfo.getManagerId() != null && blogInfo.getManagerId().equals(Constants.contactItem.id)) {
            holder.rbExponent.setIsIndicator(false);
        } else {
            holder.rbExponent.setIsIndicator(true);
        }
        int discussCount = 0;
        int PrivateRatingCount = 0;
        List<DiscussInfo> discussInfos = blogInfo.getDiscussInfos();


        // A comment type of "0" counts as a public comment and any other value counts as a private
        // rating; a null list counts as no entries.
        for (DiscussInfo discussInfo : discussInfos != null ? discussInfos : new ArrayList<DiscussInfo>()) {
            if (discussInfo.getCommentType().equals("0")) {
                discussCount++;
            } else {
                PrivateRatingCount++;
            }
        }
        // The labels include a count only when it is non-zero, otherwise they use the plain text.
        if (discussCount != 0) {

            holder.tvDiscuss.setText(String.format(mContext.getResources().getString(R.string.blog_comments_has_num), discussCount));
        } else {

            holder.tvDiscuss.setText(mContext.getResources().getString(R.string.blog_comments));
        }
        if (PrivateRatingCount != 0) {

            holder.tvPrivateRating.setText(String.format(mContext.getResources().getString(R.string.blog_private_rating_has_num), PrivateRatingCount));
        } else {
            holder.tvPrivateRating.setText(mContext.getResources().getString(R.string.blog_private_rating));
        }
        // The nested list gets its own adapter, using the same 900 code that
        // startToWriteCommentActivity sends, and is then sized to fit all its rows so nothing is
        // clipped inside the outer row.
        if (discussInfos != null && discussInfos.size() > 0) {
            holder.lvDiscussListView.setVisibility(View.VISIBLE);
            BlogDiscussListAdapter mBlogDiscussListAdapter = new BlogDiscussListAdapter(mContext, moduleid, scopeid, discussInfos, blogInfo, 900);
            holder.lvDiscussListView.setAdapter(mBlogDiscussListAdapter);
            //需要重新调用onMeasure指定高度
            setListViewHeightBasedOnChildren(holder.lvDiscussListView);
        } else {
            holder.lvDiscussListView.setVisibility(View.GONE);
        }

        final ImageView carrentImageView = imageView;

        final BlogInfo currentBlog = blogInfo;

        //打分改变的监听器
        holder.rbExponent.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            // Fires for programmatic changes as well, but makeTheBlogScore acts only when fromUser
            // is true.
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                if (isNew) {
                    markUnreadRequest(position, currentBlog, carrentImageView);
                }
                makeTheBlogScore(position, currentBlog, rating, fromUser);
            }
        });

        // Opens the comment editor with type "0"; the private rating link below uses type "1",
        // matching how the counts above split entries.
        holder.tvDiscuss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNew) {
                    markUnreadRequest(position, currentBlog, carrentImageView);
                }
                startToWriteCommentActivity(mContext.getResources().getString(R.string.blog_write_comments), "0", currentBlog);
            }
        });
        holder.tvPrivateRating.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNew) {
                    markUnreadRequest(position, currentBlog, carrentImageView);
                }
                startToWriteCommentActivity(mContext.getResources().getString(R.string.blog_write_private_rating), "1", currentBlog);
            }
        });
        // Touches on the comment list mark the post read but return false, so the list still
        // handles them.
        holder.lvDiscussListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isNew) {
                    markUnreadRequest(position, currentBlog, carrentImageView);
                }
                return false;
            }
        });
        // Tapping the author header switches to tab 1 when the post belongs to the current user;
        // otherwise it opens that author's blog with this adapter's module and scope ids.
        holder.llHeadInfos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNew) {
                    markUnreadRequest(position, currentBlog, carrentImageView);
                }
                if (currentBlog.getUserId().equals(Constants.contactItem.id)) {
                    if (blogTabsSelectListener != null) {
                        blogTabsSelectListener.selectTabs(1);
                    }
                } else {
                    Intent intent = new Intent(mContext, OthersBlogActivity.class);
                    intent.putExtra("userName", currentBlog.getName());
                    intent.putExtra("userId", currentBlog.getUserId());
                    intent.putExtra("moduleid", moduleid);
                    intent.putExtra("scopeid", scopeid);
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * height is a number of grid rows; each row gets 70dp, and the pixel value comes from
     * DensityUtil.dip2px.
     */
    private GridView createGridView(Context context, int height) {
        GridView gridView = null;
        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, height * 70));
        gridView = new GridView(context);
        gridView.setLayoutParams(layoutParams);
        // Five columns match the divisor used to compute the row count in getView.
        gridView.setNumColumns(5);
        gridView.setHorizontalSpacing(DensityUtil.dip2px(context, 5));
        gridView.setVerticalSpacing(DensityUtil.dip2px(context, 10));
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView;
    }

    /**
     * Builds one location chip: a single-line blue text with a location icon on its left and a
     * small bottom margin between chips.
     */
    private TextView createLocationTextView(Context context) {
        TextView text = null;
        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtil.dip2px(context, 5);
        text = new TextView(context);
        text.setLayoutParams(layoutParams);
        text.setPadding(
                DensityUtil.dip2px(context, 15),
                DensityUtil.dip2px(context, 3),
                DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 3));
        text.setBackgroundResource(R.drawable.blog_location_bg);
        text.setSingleLine();
        Drawable drawable = context.getResources().getDrawable(R.drawable.blog_loaction_ok);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text.setCompoundDrawables(drawable, null, null, null);
        text.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));

        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(13);
        text.setTextColor(context.getResources().getColor(R.color.blue));
        return text;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public LinearLayout webview;
        public RelativeLayout rlDivision;
        public TextView tvDivision;
        public ImageView ivIcon;
        public ImageView ivIsRead;
        public ImageView ivMood;
        public TextView tvName;
        public TextView tvDuty;
        public TextView tvCreateDate;
        public TextView no_net;
        public RatingBar rbExponent;
        public TextView tvDiscuss;
        public TextView tvPrivateRating;
        public ListView lvDiscussListView;
        public LinearLayout llGridLayout;
        public LinearLayout llLocationLayout;
        public TextView tvMoreLocation;
        public TextView tvIsReplenish;
        public LinearLayout llHeadInfos;
    }

    // 启动评论页面
    private void startToWriteCommentActivity(String title, String commentType, BlogInfo blogInfo) {
        // Opens the comment editor with the title, the comment type and the whole BlogInfo, plus
        // this adapter's module and scope ids and request code 900.
        Intent intent = new Intent(mContext, WriteCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("RequestCode", 900);
        intent.putExtra("TITLE", title);
        intent.putExtra("CommentType", commentType);
        intent.putExtra("BlogInfo", blogInfo);
        intent.putExtra("moduleid", moduleid);
        intent.putExtra("scopeid", scopeid);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same measurement as setListViewHeightBasedOnChildren below.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View childView = listAdapter.getView(i, null, listView);
            childView.measure(0, 0);
            totalHeight += childView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sets the ListView height to the sum of its rows so that it can sit inside another scrolling
     * row at full size. It must run after setAdapter, since a null adapter returns without
     * changing anything.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is created fresh with no recycled view and measured with measure(0, 0), which
        // is an unspecified size in both directions, so each row reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // iterate all listitem
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // calculate child view width and height
            totalHeight += listItem.getMeasuredHeight(); // calculate listview height
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider heights are added between rows, one fewer than the row count; three rows of 40px
        // with a 2px divider give 120 + 2 * 2 = 124px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sends a user-made rating to the server; changes that were not made by the user are ignored.
     */
    private void makeTheBlogScore(final int position, final BlogInfo blogInfo, float arg1, boolean fromUser) {

        if (fromUser) {
            // The float rating is cut to an int, so 3.5 stars is sent as 3.
            final int score = (int) arg1;


            Runnable r = new Runnable() {

                @Override
                public void run() {


                    try {
                        JSONObject result = EMobileHttpClientData.sendAddScoreRequest(blogInfo.getId(), moduleid, scopeid, String.valueOf(score));
                        if (result != null && result.getString("status").equals("1")) {
                            // On status "1" the new score is written into mDatas at the row's
                            // position, so the next bind shows it; the row is not redrawn from
                            // here.
                            mDatas.get(position).setExponent(String.valueOf(score));
                        }

                    } catch (Exception e) {

                    }

                }
            };
            // The network call runs on a new thread, so it never blocks the UI thread.
            new Thread(r).start();
        }

    }

    /**
     * Sends the read notice for a post at most once per bind, using the icon's tag as the gate:
     * only "1" lets a request start. mContext must be an Activity, since results are posted back
     * with runOnUiThread.
     */
    private void markUnreadRequest(final int position, final BlogInfo blogInfo, final ImageView imageView) {
        if (((String) imageView.getTag()) != null && ((String) imageView.getTag()).equals("1")) {
            // The tag is set to "2" before the thread starts, so repeated touches during the
            // request are ignored.
            imageView.setTag("2");
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject result = EMobileHttpClientData.sendBlogItemHasReadRequest(Constants.contactItem.id, moduleid, scopeid, blogInfo.getUserId(), blogInfo.getId());
                        // A null result or a missing status throws, which is handled by the catch
                        // at the end.
                        final String status = result.getString("status");
                        if (status.equals("1")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (updataUnReadNumListener != null) {
                                        updataUnReadNumListener.updata(status, position);
                                    }
                                    // After success the tag is "3", so later touches on this bound
                                    // row send nothing more.
                                    imageView.setTag("3");
                                }
                            });

                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (updataUnReadNumListener != null) {
                                        updataUnReadNumListener.updata(status, position);
                                    }
                                    // A status other than "1" still notifies the listener, and the
                                    // tag returns to "1" so a later touch retries.
                                    imageView.setTag("1");
                                }
                            });
                        }
                    } catch (Exception e) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // After an exception the tag becomes "3", so this bind makes no
                                // further attempts and the listener is not called.
                                imageView.setTag("3");
                            }
                        });
                    }
                }
            };
            new Thread(r).start();

        }
    }


}
