/*
 * Shows a full-screen bottom popup in which a user writes a flow comment, attaches photos, a voice
 * recording, a hand signature, an annotation image, PDF rows, a location and forward recipients,
 * and then picks one of the flow's operations. The constructor parses the phrase JSON into phases,
 * binds the views and listeners, and then fills the operation bar and the phrase dropdown, so each
 * later step relies on the earlier ones. Most attachment buttons start activities on the hosting
 * FlowActivity for a result, and results come back through public setters such as
 * setPichureLayout, setSignHand, setPdf, setAnnotation and setLocationText. Photo thumbnails are
 * packed into rows whose state (images, imagePathMap, iamgeUplaodKey, lineLinearlay, lineCount,
 * currLine) is shared by setPichureLayout and the REMOVE_IMAGEVIEW handler, which rebuilds every
 * row after a deletion. Clicks on the popup's own views go through onClick, which dispatches on
 * the view id.
 */
package com.calvivik.view.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.FlowActivity;
import com.calvivik.view.HandWritingActivity;
import com.calvivik.view.ImagePagerActivity;
import com.calvivik.view.R;
import com.calvivik.view.RongIMLocationActivity;
import com.calvivik.view.VoiceActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.bean.OperationBean;
import com.calvivik.view.bean.Phase;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ScreenShot;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPicPopupWindow extends PopupWindow implements OnClickListener {

    /**
     * Root view passed to the constructor; every other view here is looked up inside it.
     */
    private View mMenuView;

    private ListView usuallyView;

    /**
     * Hosting activity, used for inflation, resources, starting activities for a result, and its
     * upLoad map and static record and sign paths.
     */
    private FlowActivity context;

    /**
     * Operation bar at the bottom; updateBottomMenu hides it when there are no operations.
     */
    private View bottom;

    private TextView pop_first;

    private TextView pop_second;



    private LinearLayout pdf_layout;



    /**
     * Wrapper of the second operation button, shown only when there are at least two operations.
     */
    private View pop_second_layout;

    /**
     * "More" button, shown only when there are three or more operations; it hands the full list to
     * the host.
     */
    private View pop_more;

    private ImageView play;

    private View elect_image_do;

    private TextView voice_time;

    /**
     * Raw JSON whose "phrases" array initData turns into phases.
     */
    private String phrase;

    /**
     * Common phrases shown in the dropdown; initData appends to it and never clears it.
     */
    private List<Phase> phases = new ArrayList<Phase>(1);

    private TextView select_text_one;
    private TextView select_text_two;
    private TextView select_text_three;
    /**
     * Dropdown holding the phrase list, toggled by the title and flag; setPhaseData caps its
     * height at three rows when there are more than three phrases.
     */
    private View scroll_select;

    private ImageView select_more;
    private ImageView title_flag;

    private TextView pop_title;

    private ImageView elect_iamge;

    /**
     * URL of the electronic signature image now on screen, used to find its cached file on click;
     * null after the "markId:Empty" marker.
     */
    private String elect_url;

    private DissPopRelativeLayout layout;

    private View contentView;

    private FullBottomScrollView scrollView;

    private LinearLayout horizontal_layout;

    /**
     * Width of the thumbnail container, read on the first layout call while it is still zero and
     * cached afterwards.
     */
    private int horizontalWidth;

    /**
     * Side in pixels of one square thumbnail cell, taken from R.dimen.left_pane.
     */
    private int everySize;

    /**
     * Photo thumbnails now shown, in insertion order, without the add-photo tile; the removal
     * handler re-adds them from this list.
     */
    private List<DelImageView> images = new ArrayList<DelImageView>(1);

    /**
     * Thumbnail to upload key, kept in insertion order so the image pager lists photos in the
     * order they were added; a deleted photo keeps its entry here and its key goes into
     * deleteImageUplaodkey.
     */
    private Map<View, String> iamgeUplaodKey = new LinkedHashMap<View, String>(1);

    /**
     * Upload keys of photos the user removed; the host reads the live list through
     * getDeleteImageUplaodkey.
     */
    private List<String> deleteImageUplaodkey = new ArrayList<String>(1);

    /**
     * Thumbnails per row, horizontalWidth / everySize, computed once.
     */
    private int lineImageCount;

    /**
     * Cells used in the current row, the add-photo tile included.
     */
    private int lineCount;

    /**
     * Index of the row now being filled, starting at 0.
     */
    private int currLine;

    /**
     * Row index to the horizontal LinearLayout holding that row.
     */
    private Map<Integer, LinearLayout> lineLinearlay = new HashMap<Integer, LinearLayout>();

    public View scrollContent;

    public View scrollBottomContent;

    public View sing_layout;

    /**
     * Plays the recording at FlowActivity.currentRecordPath; reset whenever the recording layout
     * is shown or hidden.
     */
    private MediaPlayer player = new MediaPlayer();

    private ImageView voice_anim;

    /**
     * Preview of the hand signature; it gets its listeners in setSignHand.
     */
    private DelImageView signHand;

    /**
     * Single image view shared by setAnnotation, setHandWriting and setHandWritingView; each call
     * replaces the listeners set by the one before.
     */
    private DelImageView annotationImageView;

    public EditText signContent;

    private Button topClose;

    public View operation_layout;

    public View bottom_close;

    public View flow_sign_tip;

    /**
     * Static, so it is shared by all instances and each newly built popup overwrites it with its
     * own view.
     */
    public static ImageView first_pre;

    public static ImageView third_pre;

    public TakePicturePop takePicturPop;

    /**
     * True once the player holds a prepared recording; cleared when playback completes so the next
     * tap prepares the file again.
     */
    private boolean hasSetSingSource;

    /**
     * Decides whether the top close button brings back the electronic signature button.
     */
    private boolean hasFormSignature;

    private WebView webView;

    /**
     * Until this is true, checkCanUploadPicture blocks photos and annotations with a fixed
     * message.
     */
    private boolean isFormFinished;

    /**
     * When non-empty, this text blocks photos and annotations and is shown as a toast instead.
     */
    private String isAnnexUpload;

    /**
     * Checked after isAnnexUpload; when non-empty it blocks photos and annotations in the same
     * way.
     */
    private String isSignatureAppendfix;

    /**
     * Attachment upload keys; setPictureUpload stores the caller's map itself, so removals made
     * here change that map.
     */
    private Map<String, String> pictureUpload = new HashMap<String, String>(1);

    private static final int PROGRESS_CHANGED = 100;

    private static final int REMOVE_IMAGEVIEW = 101;

    private boolean isMustInputRemark;

    /**
     * Thumbnail to its local file path, recorded on the first layout of each photo and used when
     * rebuilding rows and building file URIs for the pager.
     */
    private Map<View, String> imagePathMap = new HashMap<View, String>();

    /**
     * Location mode passed to setIsAddLocation: "0", "1" or "2".
     */
    private String isAddLocation;

    private LinearLayout location_layout;

    private TextView blog_write_blog_tv_location;

    private ImageLoader mImageLoader;

    private List<OperationBean> operations = new ArrayList<OperationBean>();


    /**
     * Button opening the forward-recipient picker, shown only when forwarding is on and recipients
     * exist.
     */
    private View selectedButton;

    private View select_one_parent;
    private View select_two_parent;
    private View select_three_parent;
    private ImageView select_one;
    private ImageView select_two;
    private ImageView select_three;

    private boolean isForward;
    private String selects_user="";//保存的参照选择框返回的节点id,
    private String selects_user_name="";//保存的参照选择框返回的节点name

    /**
     * Created without a looper, so it is bound to the thread that builds the popup; deleteImage
     * posts to it from its background task so the row rebuild still runs on that thread.
     */
    private  Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:

                    break;
                // Rebuilds the whole grid: reset the row counters, drop the thumbnail from images,
                // record its upload key as deleted, empty every row, re-add the remaining photos
                // in order and end with a new add-photo tile. Example with 4 per row: rows [a b c
                // d][e +], deleting b gives [a c d e][+].
                case REMOVE_IMAGEVIEW:
                    try {
                        lineCount = 0;
                        currLine = 0;
                        lineLinearlay.clear();
                        images.remove(msg.obj);
                        // A photo that never got an upload key adds null to the deleted list.
                        deleteImageUplaodkey.add(iamgeUplaodKey.get(msg.obj));
                        // Each row is emptied before the container so the thumbnails lose their
                        // parent and can be added to new rows; a view that still has a parent
                        // cannot be added again.
                        for (int i = 0; i < horizontal_layout.getChildCount(); i++) {
                        	((LinearLayout)horizontal_layout.getChildAt(i)).removeAllViews();
                        }
                        horizontal_layout.removeAllViews();
                        // No upload key is passed, and images and imagePathMap already hold these
                        // views, so the re-add changes neither the key map nor the lists.
                        for (DelImageView imageView : images) {
                            setPichureLayout(imageView, null, imagePathMap.get(imageView));
                        }
                        // The add-photo tile is made fresh because tiles are never kept in images
                        // or imagePathMap.
                        DelImageView addImage = new DelImageView(context);
                        addImage.setImageResource(R.drawable.blog_addpic_unfocused);
                        addImage.isAddPhoto = true;
                        setPichureLayout(addImage, null, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

        ;
    };

    /**
     * Replaces the operation list and redraws the bar at once.
     */
    public void setOperations(List<OperationBean> operations) {
        this.operations = operations;
        updateBottomMenu();
    }

    /**
     * pop_first always shows operation 0; two operations add pop_second; three or more also show
     * "more". Example: with five operations the buttons show operations 0 and 1 and "more" lists
     * all five through the host. A null or empty list hides the whole bar.
     */
    private void updateBottomMenu() {
        try {
            if (null != operations && !operations.isEmpty()) {
                bottom.setVisibility(View.VISIBLE);
                pop_first.setOnClickListener(this);
                pop_first.setText(operations.get(0).getName());
                if (operations.size() == 1) {
                    pop_first.setVisibility(View.VISIBLE);
                    pop_second_layout.setVisibility(View.GONE);
                    pop_more.setVisibility(View.GONE);
                } else if (operations.size() == 2) {
                    pop_first.setVisibility(View.VISIBLE);
                    pop_second_layout.setVisibility(View.VISIBLE);
                    pop_more.setVisibility(View.GONE);
                    pop_second.setOnClickListener(this);
                    pop_second.setText(operations.get(1).getName());
                } else {
                    pop_first.setVisibility(View.VISIBLE);
                    pop_second_layout.setVisibility(View.VISIBLE);
                    pop_more.setVisibility(View.VISIBLE);
                    pop_second.setOnClickListener(this);
                    pop_second.setText(operations.get(1).getName());
                    pop_more.setOnClickListener(this);
                }
            } else {
                bottom.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the reference, so the removals made by the delete handlers are seen by whoever owns
     * the map.
     */
    public void setPictureUpload(Map<String, String> pictureUpload) {
        this.pictureUpload = pictureUpload;
    }

    /**
     * Fills the phrase list. More than three phrases fix the dropdown height at three times
     * notify_offset so the list scrolls inside it.
     */
    private void setPhaseData() {
        if (null != phases && phases.size() > 3) {
            scroll_select.getLayoutParams().height = 3 * context.getResources().getDimensionPixelSize(R.dimen.notify_offset);
        }
        usuallyView.setAdapter(new PhaseAdapter(phases));
        usuallyView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps on a position beyond the list, such as when phases has
                // shrunk.
                if (null == phases || position >= phases.size()) {
                    return;
                }
                Phase comment = phases.get(position);
                scroll_select.setVisibility(View.GONE);
                title_flag.setImageResource(R.drawable.flag_down);
                scrollView.setShouldChileScroll(false);
                // An empty comment is replaced by the phrase value; otherwise the value goes on a
                // new line. Example: "OK" plus the value "Agree" gives "OK\nAgree".
                String oldText = getSignContentText();
                if("".equals(oldText)){
                    signContent.setText(comment.getValue());
                }else{
                    signContent.setText(oldText+"\n"+comment.getValue());
                }
                // Puts the cursor after the inserted phrase so further typing continues from
                // there.
                setEditCureLast(signContent);
            }
        });
    }


    /**
     * Order matters: initData fills phases, initVeiw binds the views, and only then can
     * updateBottomMenu and setPhaseData use them; pdf_layout and location_layout are bound last,
     * so setPdf and setIsAddLocation work only after construction.
     */
    public SelectPicPopupWindow(FlowActivity context, View view, List<OperationBean> operations, String phrase, int drawTitleFlag) {
        // Full-screen and focusable, which lets the comment EditText take keyboard input inside
        // the popup.
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.phrase = phrase;
        this.mMenuView = view;
        this.setContentView(mMenuView);
        this.setAnimationStyle(R.style.AnimBottom_pop);

        // Shows the soft keyboard when the popup gets focus and keeps the popup working alongside
        // the input method.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Touches outside the popup do not close it; it closes through the operation buttons.
        this.setOutsideTouchable(false);
        initData();
        initVeiw(mMenuView);
       
        this.operations = operations;
        updateBottomMenu();
        usuallyView = (ListView) view.findViewById(R.id.select_linearlayout);
        setPhaseData();
       
        
        pdf_layout = (LinearLayout) view.findViewById(R.id.pdf_layout);
        location_layout = (LinearLayout) view.findViewById(R.id.location_layout);
    }

    // Moves the cursor to the end of the text
    private void setEditCureLast(EditText content){
    	// Selection works only on a Spannable, so the cursor moves only when the text is one; the
    	// end position is the text length.
    	Editable txt = content.getText();  
        if (txt instanceof Spannable) {  
           Selection.setSelection((Spannable) txt, txt.length());  
        }  
    }
    
    /**
     * Returns the comment text with "" in place of null so callers can compare it with equals.
     */
    private String getSignContentText(){
    	String oldText = signContent.getText().toString();
    	if(null == oldText){
    		oldText = "";
    	}
    	return oldText;
    }
    
    /**
     * Overwrites the comment only with a non-empty value and only once signContent is bound; null
     * or "" leaves the text as it is.
     */
    public void setSignContentSystem(String sign){
    	if(null != sign && !"".equals(sign) && null != signContent){
    		signContent.setText(sign);
    	}
    }

    /**
     * "markId:Empty" clears the image and elect_url; any other non-empty value is loaded as an
     * image URL with a failure drawable and kept for the click handler. null or "" changes
     * nothing.
     */
    public void setElectImageVisible(String mark) {
        if (null != mark && !"".equals(mark)) {
            if ("markId:Empty".equals(mark)) {
                elect_iamge.setVisibility(View.GONE);
                elect_iamge.setImageBitmap(null);
                elect_url = null;
                return;
            }
            elect_iamge.setVisibility(View.VISIBLE);
            mImageLoader.DisplayImage(mark, elect_iamge,
                    false, R.drawable.blog_photo_failure);
            elect_url = mark;
        }
    }

    /**
     * Adds one cell to the photo grid. uploadKey is null when re-adding during a rebuild, and
     * localPath is recorded only the first time a photo is seen. Steps: record the path and key,
     * work out the row capacity, let a photo take the place of a trailing add tile, wrap to a new
     * row when full, append the view, attach the listeners, count the cell and scroll to the
     * bottom.
     */
    public void setPichureLayout(final DelImageView imageView, final String uploadKey, String localPath) {
        // The add-photo tile is kept out of imagePathMap and images, so rebuilds never treat it as
        // a photo.
        if(!imageView.isAddPhoto && !imagePathMap.containsKey(imageView)) {
        	imagePathMap.put(imageView, localPath);
        }
        
        // A null key leaves any earlier mapping; a new key for the same view replaces the old one.
        if (null != uploadKey) {
        	
        		iamgeUplaodKey.put(imageView, uploadKey);
        	
        }
        if (!imageView.isAddPhoto && !images.contains(imageView)) {
            images.add(imageView);
        }

        // The width reads 0 until the layout has been measured, so it is read lazily and kept once
        // non-zero.
        if (horizontalWidth == 0) {
            horizontalWidth = horizontal_layout.getWidth();
        }
        // Example: a width of 720 px and left_pane of 160 px give everySize 160 and 4 thumbnails
        // per row.
        if (lineImageCount == 0) {
            everySize = context.getResources().getDimensionPixelSize(R.dimen.left_pane);
            lineImageCount = horizontalWidth / everySize;
        }

        // When the current row ends with the add tile, a new photo takes its slot: the tile is
        // removed and the count lowered by one.
        if (!imageView.isAddPhoto) {
            LinearLayout l = lineLinearlay.get(currLine);
            if (null != l && l.getChildCount() > 0 && ((DelImageView) l.getChildAt(l.getChildCount() - 1)).isAddPhoto) {
                lineCount--;
                l.removeViewAt(l.getChildCount() - 1);
            }

        }

        // A full row starts the next one. Example with 4 per row: the fifth cell finds lineCount
        // 4, resets it to 0 and moves to row 1.
        if (lineCount >= lineImageCount) {
            lineCount = 0;
            currLine++;
        }
        imageView.setPadding(10, 0, 20, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(everySize, everySize);

        // The row index is captured for the click handler's message and stored as a tag below.
        final int parentLine = currLine;
        // The first cell of a row inflates a new row layout and adds it to the container; later
        // cells are appended at the end of the existing row.
        if (!lineLinearlay.containsKey(currLine)) {
            LinearLayout linear = (LinearLayout) View.inflate(context, R.layout.image_linearlayout, null);
            linear.setPadding(0, 5, 0, 0);
            linear.addView(imageView, everySize, everySize);

            lineLinearlay.put(currLine, linear);

            horizontal_layout.addView(linear);
        } else {
            LinearLayout l = lineLinearlay.get(currLine);
            l.addView(imageView, l.getChildCount(), params);
        }
        // A long press puts a photo into delete mode and redraws it; the add tile ignores it.
        // Returning false lets the click fire after release too, which the click handler absorbs
        // through the longPress flag.
        imageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DelImageView dImageView = (DelImageView) v;
                if (dImageView.isAddPhoto) {

                } else {
                    dImageView.setHasDel(true);
                    dImageView.setLongPress(true);
                    dImageView.invalidate();
                }
                return false;
            }
        });

        // Row index as a string, read back by deleteImage.
        imageView.setTag(R.id.tag_first,parentLine+"");
        
        // The add tile hides the operation panel and opens the picture chooser; a photo either
        // absorbs the click that follows a long press, is deleted in delete mode, or opens the
        // image pager.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DelImageView dImageView = (DelImageView) v;
                if (dImageView.isAddPhoto) {
                    operation_layout.setVisibility(View.GONE);
                    flow_sign_tip.setVisibility(View.GONE);
                    bottom_close.setVisibility(View.GONE);

                    // Drops the earlier chooser reference before building a new one.
                    if(null != takePicturPop) {
                    	 takePicturPop = null;
                    }
                    takePicturPop = new TakePicturePop(context);
                    takePicturPop.showPop();


                } else {
                    // The first click after a long press only clears the flag and leaves delete
                    // mode on, so the next tap deletes.
                    if (((DelImageView) v).isLongPress()) {
                        ((DelImageView) v).setLongPress(false);
                    } else if (((DelImageView) v).isHasDel()) {
                        // Removal goes through the handler, the same path deleteImage uses, so the
                        // grid is rebuilt in one place.
                        Message msg = new Message();
                        msg.what = REMOVE_IMAGEVIEW;
                        msg.arg1 = parentLine;
                        msg.obj = v;
                        handler.sendMessage(msg);
                    } else {
                        //查看大图操作

                        Intent lookupImage = new Intent(context, ImagePagerActivity.class);
                        lookupImage.putExtra("isFromPhotoSelct", true);

                        // Lists only photos with an upload key that is not in the deleted list, in
                        // insertion order; index is the tapped view's place in that list. Example:
                        // keys k1, k2, k3 with k2 deleted and the third tapped gives [k1, k3] and
                        // index 1. A photo without a key is not listed and opens at index 0.
                        ArrayList<ImageMessage> list = new ArrayList<ImageMessage>();
                        int cou = 0;
                        int index = 0;
                        for (Entry<View, String> se : iamgeUplaodKey.entrySet()) {
                            if(!deleteImageUplaodkey.contains(se.getValue())) {
                            	  ImageMessage imessage = new ImageMessage();
                                  imessage.setLocalUri(Uri.parse("file:///" + imagePathMap.get(se.getKey())));
                                  imessage.setExtra(se.getValue());
                                  list.add(imessage);
                                  if(v==se.getKey()){
                                  	index  = cou;
                                  }
                                  cou++;
                            }
                           
                        }


                         
                        lookupImage.putParcelableArrayListExtra("image_messages", list);
                        lookupImage.putExtra("image_index", index);
                        // Request code 89 for the image pager.
                        context.startActivityForResult(lookupImage, 89);


                    }
                }

            }
        });
        // Counts the add tile as well as photos, because both take a cell in the row.
        lineCount++;
        // Asks the scroll view to follow the newly added cell; errors are only logged.
        if(null != scrollView) {
        	  try {
				scrollView.setNeedToBottom(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }

    }

    /**
     * Removes photos by upload key in a background task with a please-wait message. For each id,
     * each thumbnail with that key is posted as REMOVE_IMAGEVIEW with its row index from the tag,
     * and the task sleeps 500 ms after each post so the rebuilds run one after another. null or an
     * empty list does nothing.
     */
    public void deleteImage(final ArrayList<String> deleteData) {
        if (null != deleteData && !deleteData.isEmpty()) {
            EMobileTask.doAsync(context, null, context.getString(R.string.being_processed_please_wait), new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    for (String imageId : deleteData) {
                        for (Entry<View, String> se : iamgeUplaodKey.entrySet()) {
                            try {
                                if (imageId.equals(se.getValue())) {
                                    View v = se.getKey();
                                    Message msg = new Message();
                                    msg.what = REMOVE_IMAGEVIEW;
                                    // The row tag is parsed with a default of 0 when it is not a
                                    // number.
                                    msg.arg1 = NumberUtils.toInt("" + v.getTag(R.id.tag_first).toString(), 0);
                                    msg.obj = v;
                                    handler.sendMessage(msg);
                                    Thread.sleep(500);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    return true;
                }

            }, new Callback<Boolean>() {

                @Override
                public void onCallback(Boolean result) {
                }

            }, new Callback<Exception>() {

                @Override
                public void onCallback(Exception result) {

                }

            }, false, true);
        }

    }

    /**
     * With a path, shows that file as the signature preview after clearing the universal image
     * loader's memory and disc caches, so the file is decoded again rather than served from cache.
     * In delete mode a tap hides it and drops "sign" from the host's upLoad map and the signature
     * path; otherwise a tap opens the current sign file. A null path hides and clears the preview.
     */
    public void setSignHand(String path) {
        if (null != path) {
            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
            
            imageLoader.displayImage("file:///" + path, signHand, (ImageLoadingListener) null);
            signHand.setVisibility(View.VISIBLE);
            // Each new signature starts out of delete mode.
            signHand.setHasDel(false);
            signHand.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((DelImageView) v).isLongPress()) {
                        ((DelImageView) v).setLongPress(false);
                    } else if (((DelImageView) v).isHasDel()) {
                        v.setVisibility(View.GONE);
                        signHand.setImageBitmap(null);
                        signHand.setVisibility(View.GONE);
                        context.upLoad.remove("sign");
                        context.handSignImagePath=null;
                    } else {
                        ActivityUtil.openPicture(context, FlowActivity.currentSignPath);
                    }
                }
            });
            signHand.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    DelImageView dImageView = (DelImageView) v;
                    dImageView.setHasDel(true);
                    dImageView.setLongPress(true);
                    dImageView.invalidate();

                    return false;
                }
            });
        } else {
            signHand.setImageBitmap(null);
            signHand.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bitmap in the shared annotation view with the given visibility. In delete mode a
     * tap hides it and removes uploadKey from pictureUpload; otherwise it reopens the annotation
     * editor on path with request code 1001.
     */
    public void setAnnotation(int visibility, final String uploadKey, final String path, Bitmap bitmap) {

        annotationImageView.setHasDel(false);
        annotationImageView.setImageBitmap(bitmap);
        annotationImageView.setVisibility(visibility);
        annotationImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((DelImageView) v).isLongPress()) {
                    ((DelImageView) v).setLongPress(false);
                } else if (((DelImageView) v).isHasDel()) {
                    v.setVisibility(View.GONE);
                    pictureUpload.remove(uploadKey);
                } else {

                    Intent annotation = new Intent(context, AnnotationWithZoneActivity.class);
                    annotation.putExtra("path", path);
                    context.startActivityForResult(annotation, 1001);
                }
            }
        });
        annotationImageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DelImageView dImageView = (DelImageView) v;
                dImageView.setHasDel(true);
                dImageView.setLongPress(true);
                dImageView.invalidate();

                return false;
            }
        });

    }

    /**
     * Same behaviour as setAnnotation, with the same editor and request code.
     */
    public void setHandWriting(int visibility, final String uploadKey, final String path, Bitmap bitmap) {
        annotationImageView.setHasDel(false);
        annotationImageView.setImageBitmap(bitmap);
        annotationImageView.setVisibility(visibility);
        annotationImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((DelImageView) v).isLongPress()) {
                    ((DelImageView) v).setLongPress(false);
                } else if (((DelImageView) v).isHasDel()) {
                    v.setVisibility(View.GONE);
                    pictureUpload.remove(uploadKey);
                } else {

                    Intent annotation = new Intent(context, AnnotationWithZoneActivity.class);
                    annotation.putExtra("path", path);
                    context.startActivityForResult(annotation, 1001);
                }
            }
        });
        annotationImageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DelImageView dImageView = (DelImageView) v;
                dImageView.setHasDel(true);
                dImageView.setLongPress(true);
                dImageView.invalidate();

                return false;
            }
        });
    }

    /**
     * Like setAnnotation, except a plain tap opens the system content picker for PNG images with
     * startActivity, so no result comes back here.
     */
    public void setHandWritingView(int visibility, final String uploadKey, final String path, Bitmap bitmap) {
        annotationImageView.setHasDel(false);
        annotationImageView.setImageBitmap(bitmap);
        annotationImageView.setVisibility(visibility);
        annotationImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((DelImageView) v).isLongPress()) {
                    ((DelImageView) v).setLongPress(false);
                } else if (((DelImageView) v).isHasDel()) {
                    v.setVisibility(View.GONE);
                    pictureUpload.remove(uploadKey);
                } else {
                    Intent intent = new Intent();
                    /* 调用系统文件管理器*/
                    intent.setType("image/png");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    context.startActivity(intent);
                }
            }
        });
        annotationImageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DelImageView dImageView = (DelImageView) v;
                dImageView.setHasDel(true);
                dImageView.setLongPress(true);
                dImageView.invalidate();

                return false;
            }
        });
    }

    /**
     * Adds a row showing the PDF's file name, underlined and blue; for "/sdcard/docs/a.pdf" the
     * name is "a.pdf". Its remove button drops the row and its upload key; tapping the name opens
     * the PDF viewer with request code 1111, only if the file exists. A null path does nothing and
     * errors are logged.
     */
    public void setPdf(final String path, final String uploadKey) {
        if (null != path) {
            try {
                final View parent = View.inflate(context, R.layout.pdftext, null);
                TextView pdfTextView = (TextView) parent.findViewById(R.id.pdf_text);
                pdfTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                int padding_left = 10;
                pdfTextView.setPadding(padding_left, 0, 0, 0);
                pdfTextView.setTextColor(context.getResources().getColor(R.color.blue));
                pdfTextView.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
                parent.findViewById(R.id.remove_pdf).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        pdf_layout.removeView(parent);
                        pictureUpload.remove(uploadKey);
                    }
                });
                pdfTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File file = new File(path);
                        if (file.exists()) {
                            // The data URI is the bare absolute path; the path and upload key also
                            // go in as extras.
                            Uri uri = Uri.parse(file.getAbsolutePath());
                            Intent intent = new Intent(context, MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.putExtra("pdfPath", path);
                            intent.putExtra("uploadKey", uploadKey);

                            context.startActivityForResult(intent, 1111);
                        }
                    }
                });
                pdf_layout.addView(parent);
                // The tag lets removePdfByTag find this row by its upload key.
                parent.setTag(uploadKey);
                if(null != scrollView) {
               	 scrollView.setNeedToBottom(true);
             }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the first PDF row tagged with uploadKey and its upload entry; with no such row,
     * pictureUpload is left untouched.
     */
    public void removePdfByTag(final String uploadKey) {
        View pdf = pdf_layout.findViewWithTag(uploadKey);
        if (null != pdf) {
            pdf.setTag(null);
            pdf_layout.removeView(pdf);
            pictureUpload.remove(uploadKey);
        }
    }

    /**
     * Hiding resets the player and calls recod, which, because the layout is now hidden, opens the
     * recorder in record mode, so the visibility must change first. Showing prepares the current
     * recording and prints its length in whole seconds: 12800 ms gives 12".
     */
    public void setSingLayoutVisable(int visibility) {
        try {
            sing_layout.setVisibility(visibility);
            if (visibility == View.GONE) {
                player.reset();
                recod();
            } else {
                player.reset();
                player.setDataSource(FlowActivity.currentRecordPath);
                player.prepare();
                hasSetSingSource = true;
                voice_time.setText(player.getDuration() / 1000 + "\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFormSignature(boolean hasFormSignature) {
        this.hasFormSignature = hasFormSignature;
    }

    /**
     * When required and the comment is empty, the scroll view gets the required-field background;
     * the text watcher then switches between the required and normal backgrounds as the text
     * empties or fills. The watcher stays for the popup's life; a later false only updates the
     * flag.
     */
    public void setMustInputRemark(boolean isMustInputRemark) {
        this.isMustInputRemark = isMustInputRemark;
        if (this.isMustInputRemark) {
            if (null != signContent) {
                String content = signContent.getEditableText().toString();

                if (null == content || "".equals(content)) {
                    scrollView.setBackgroundResource(R.drawable.edit_connner_nessary);
                }
                signContent.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable content) {
                        String text = content.toString();
                        if (text == null || "".equals(text)) {

                            scrollView.setBackgroundResource(R.drawable.edit_connner_nessary);

                        } else {

                            scrollView.setBackgroundResource(R.drawable.edit_connner);

                        }
                    }
                });
            }

        }
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    /**
     * Shows the recipient button only while forwarding is on.
     */
    public void setForward(boolean isForward) {
        this.isForward = isForward;
        if (isForward) {
            selectedButton.setVisibility(View.VISIBLE);
        } else {
            selectedButton.setVisibility(View.GONE);
        }
    }

    public boolean isForward() {
        return isForward;
    }

    /**
     * Binds the views and registers this class for the ids that onClick handles; it must run
     * before updateBottomMenu and setPhaseData.
     */
    private void initVeiw(View mMenuView) {
        bottom = mMenuView.findViewById(R.id.bottom);
        pop_first = (TextView) mMenuView.findViewById(R.id.pop_first);
        pop_second = (TextView) mMenuView.findViewById(R.id.pop_second);

        pop_second_layout = mMenuView.findViewById(R.id.pop_second_layout);

        pop_more = mMenuView.findViewById(R.id.pop_more);

        mMenuView.findViewById(R.id.text_annotation).setOnClickListener(this);
        mMenuView.findViewById(R.id.hand_word_do).setOnClickListener(this);
        mMenuView.findViewById(R.id.voice_work_do).setOnClickListener(this);
        mMenuView.findViewById(R.id.taken_picture).setOnClickListener(this);
        play = (ImageView) mMenuView.findViewById(R.id.play);
        voice_anim = (ImageView) mMenuView.findViewById(R.id.voice_anim);
        elect_image_do = mMenuView.findViewById(R.id.elect_image_do);
        elect_image_do.setOnClickListener(this);
        bottom_close = mMenuView.findViewById(R.id.bottom_close);
        bottom_close.setOnClickListener(this);
        operation_layout = mMenuView.findViewById(R.id.operation_layout);
        operation_layout.setOnClickListener(this);
        flow_sign_tip = mMenuView.findViewById(R.id.flow_sign_tip);
        selectedButton = mMenuView.findViewById(R.id.selectedButton);
        selectedButton.setOnClickListener(this);
        select_one_parent = mMenuView.findViewById(R.id.select_one_parent);
        select_two_parent = mMenuView.findViewById(R.id.select_two_parent);
        select_three_parent = mMenuView.findViewById(R.id.select_three_parent);
        select_one = (ImageView) mMenuView.findViewById(R.id.select_one);
        select_two = (ImageView) mMenuView.findViewById(R.id.select_two);
        select_three = (ImageView) mMenuView.findViewById(R.id.select_three);
        select_text_one = (TextView) mMenuView.findViewById(R.id.select_text_one);
        select_text_two = (TextView) mMenuView.findViewById(R.id.select_text_two);
        select_text_three = (TextView) mMenuView.findViewById(R.id.select_text_three);
        select_more = (ImageView) mMenuView.findViewById(R.id.select_more);
        scroll_select = mMenuView.findViewById(R.id.scroll_select);

        mImageLoader =ImageLoader.getInstance(context);

        elect_iamge = (ImageView) mMenuView.findViewById(R.id.elect_image);
        elect_iamge.setOnClickListener(this);
        scrollView = (FullBottomScrollView) mMenuView.findViewById(R.id.content_srcoll_view);
        // A touch on the scroll view closes an open dropdown unless child scrolling is flagged.
        scrollView.setClickScrollListener(new FullBottomScrollView.setOnClickScrollListener() {

            @Override
            public void onClickScrollListener(MotionEvent ev) {
                if (scroll_select.getVisibility() == View.VISIBLE) {
                    if(scrollView.isShouldChileScroll()) {
                        return;
                    }
                    scroll_select.setVisibility(View.GONE);
                    title_flag.setImageResource(R.drawable.flag_down);
                    scrollView.setShouldChileScroll(false);

                }

            }
        });
        horizontal_layout = (LinearLayout) mMenuView.findViewById(R.id.horizontal_layout);
        scrollBottomContent = mMenuView.findViewById(R.id.scroll_bottom_content);
        scrollBottomContent.setOnClickListener(this);

        scrollContent = mMenuView.findViewById(R.id.in_scroll_content);
        scrollContent.setOnClickListener(this);

        sing_layout = mMenuView.findViewById(R.id.sing_layout);
        sing_layout.setOnClickListener(this);

        mMenuView.findViewById(R.id.delete_luyin).setOnClickListener(this);

        voice_time = (TextView) mMenuView.findViewById(R.id.voice_time);

        first_pre = (ImageView) mMenuView.findViewById(R.id.first_pre_image);
        first_pre.setOnClickListener(this);
        signHand = (DelImageView) mMenuView.findViewById(R.id.second_pre_image);

        annotationImageView = (DelImageView) mMenuView.findViewById(R.id.annotation_image);

        signContent = (EditText) mMenuView.findViewById(R.id.sign_content);

        // Tapping the comment closes the dropdown and flags child scrolling on.
        signContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (scroll_select.getVisibility() == View.VISIBLE) {
                    scroll_select.setVisibility(View.GONE);
                    title_flag.setImageResource(R.drawable.flag_down);
                    
                }
                scrollView.setShouldChileScroll(true);

            }
        });
        signContent.setFocusableInTouchMode(true);
        signContent.setFocusable(true);


        // Brings the operation panel back, and the electronic signature button only when the form
        // has a signature.
        topClose = (Button) mMenuView.findViewById(R.id.pop_top_close);
        topClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                operation_layout.setVisibility(View.VISIBLE);
                flow_sign_tip.setVisibility(View.VISIBLE);
                bottom_close.setVisibility(View.VISIBLE);
                if (hasFormSignature) {
                    elect_image_do.setVisibility(View.VISIBLE);
                }
            }
        });

        title_flag = (ImageView) mMenuView.findViewById(R.id.title_flag);
        pop_title = (TextView) mMenuView.findViewById(R.id.pop_title);
        // Toggles the dropdown and its flag icon; if the phrase list has no adapter yet, it parses
        // the phrases and builds the list then.
        OnClickListener l1 = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (scroll_select.getVisibility() == View.GONE) {
                    scroll_select.setVisibility(View.VISIBLE);
                    scrollView.setShouldChileScroll(true);
                    title_flag.setImageResource(R.drawable.flag_up);
                } else {
                    scroll_select.setVisibility(View.GONE);
                    scrollView.setShouldChileScroll(false);
                    title_flag.setImageResource(R.drawable.flag_down);
                }

                if (usuallyView.getAdapter() == null) {
                    initData();

                    setPhaseData();
                }


            }
        };
        title_flag.setOnClickListener(l1);
        pop_title.setOnClickListener(l1);
        // The root layout gets the content view and a reference to this popup.
        layout = (DissPopRelativeLayout) mMenuView.findViewById(R.id.work_flow_id);
        layout.setOnClickListener(this);
        contentView = mMenuView.findViewById(R.id.linearlay_content);
        contentView.setOnClickListener(this);
        layout.setContentView(contentView);
        layout.setPop(this);


    }

    private void initData() {
        if (null == phrase || "".equals(phrase)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(phrase);
            JSONArray array = jsonObject.getJSONArray("phrases");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Phase phase = new Phase();
                phase.setName(ActivityUtil.getDataFromJson(obj, "name"));
                phase.setValue(ActivityUtil.getDataFromJson(obj, "value"));
                phases.add(phase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null list changes nothing, not even the stored ids. An empty id string hides the button;
     * otherwise up to three avatars are filled, each with the server thumbnail when HeaderURL is
     * set or the last two characters of Name, so "Zhang Wei" shows "ei". Unused slots are
     * INVISIBLE so they keep their space, and more than three entries show the "more" marker.
     */
    public void setSelectsUserAndName(String selects_user,String selects_user_name,ArrayList<Map<String,String>> list){
        if(list == null){
            return;
        }
        this.selects_user = selects_user;
        this.selects_user_name = selects_user_name;
        if(ActivityUtil.isNull(selects_user)) {
            selectedButton.setVisibility(View.GONE);
        }else{
            selectedButton.setVisibility(View.VISIBLE);
            if(list.size()>=1){
                String url = list.get(0).get("HeaderURL");

                if(ActivityUtil.isNull(url)){
                    select_text_one.setVisibility(View.VISIBLE);
                    select_one.setVisibility(View.INVISIBLE);
                    select_one_parent.setVisibility(View.INVISIBLE);
                    String name = list.get(0).get("Name");
                    if(name.length()>2){
                        name = name.substring(name.length()-2,name.length());
                    }
                    select_text_one.setText(name);
                }else{
                    select_text_one.setVisibility(View.INVISIBLE);
                    select_one.setVisibility(View.VISIBLE);
                    select_one_parent.setVisibility(View.VISIBLE);
                    // The thumbnail URL replaces "client" with "downloadpic" in the server address
                    // and adds the avatar url and thumbnail=1.
                    String imageurl = Constants.serverAdd.replace("client","downloadpic")+"?url="+url+"&thumbnail=1";
                    mImageLoader.DisplayImage(imageurl,select_one,false,R.drawable.widget_dface_loading);
                }

            }else{
                select_text_one.setVisibility(View.INVISIBLE);
                select_one.setVisibility(View.INVISIBLE);
                select_one_parent.setVisibility(View.INVISIBLE);
            }

            if(list.size()>=2){
                String url = list.get(1).get("HeaderURL");

                if(ActivityUtil.isNull(url)){
                    select_text_two.setVisibility(View.VISIBLE);
                    select_two.setVisibility(View.INVISIBLE);
                    select_two_parent.setVisibility(View.INVISIBLE);
                    String name = list.get(1).get("Name");
                    if(name.length()>2){
                        name = name.substring(name.length()-2,name.length());
                    }
                    select_text_two.setText(name);
                }else{
                    select_text_two.setVisibility(View.INVISIBLE);
                    select_two.setVisibility(View.VISIBLE);
                    select_two_parent.setVisibility(View.VISIBLE);

                    String imageurl = Constants.serverAdd.replace("client","downloadpic")+"?url="+url+"&thumbnail=1";
                    mImageLoader.DisplayImage(imageurl,select_two,false,R.drawable.widget_dface_loading);
                }
            }else{
                select_text_two.setVisibility(View.INVISIBLE);
                select_two.setVisibility(View.INVISIBLE);
                select_two_parent.setVisibility(View.INVISIBLE);
            }

            if(list.size()>=3){
                String url = list.get(2).get("HeaderURL");

                if(ActivityUtil.isNull(url)){
                    select_text_three.setVisibility(View.VISIBLE);
                    select_three.setVisibility(View.INVISIBLE);
                    select_three_parent.setVisibility(View.INVISIBLE);
                    String name = list.get(2).get("Name");
                    if(name.length()>2){
                        name = name.substring(name.length()-2,name.length());
                    }
                    select_text_three.setText(name);
                }else{
                    select_text_three.setVisibility(View.INVISIBLE);
                    select_three.setVisibility(View.VISIBLE);
                    select_three_parent.setVisibility(View.VISIBLE);
                    String imageurl = Constants.serverAdd.replace("client","downloadpic")+"?url="+url+"&thumbnail=1";
                    mImageLoader.DisplayImage(imageurl,select_three,false,R.drawable.widget_dface_loading);
                }
            }else{
                select_text_three.setVisibility(View.INVISIBLE);
                select_three.setVisibility(View.INVISIBLE);
                select_three_parent.setVisibility(View.INVISIBLE);
            }
            if(list.size()>3){
                select_more.setVisibility(View.VISIBLE);
            }else{
                select_more.setVisibility(View.INVISIBLE);
            }

        }
    }

    public String getSelects_user_name(){
        return selects_user_name;
    }

    public String getSelects_user(){
        return selects_user;
    }

    /**
     * Splits the stored ids on commas, so "a,b" gives [a, b], and passes them as preselected IDs
     * to the recipient picker with a title; it starts with startActivity, so no result returns
     * here.
     */
    private void selectButton(){
        ArrayList<String> selectList = new ArrayList<>();
        String[] strArray = selects_user.toString().split(",");
        if (strArray != null && strArray.length > 0) {
            for (int i = 0; i < strArray.length; i++) {
                selectList.add(strArray[i]);
            }
        }
        Intent intent = new Intent(context,ChatSelectPeopleActivity.class);
        intent.putExtra("title", context.getString(R.string.select_forwarding_people));
        if(!selectList.isEmpty()){
            intent.putStringArrayListExtra("selectedIDs", selectList);

        }
        context.startActivity(intent);
    }


    /**
     * Dispatches clicks by view id; any exception in a branch is logged and the click is ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.elect_image_do:
                    operation_layout.setVisibility(View.GONE);
                    flow_sign_tip.setVisibility(View.GONE);
                    bottom_close.setVisibility(View.GONE);
                    signWorkDo();
                    break;
                case R.id.hand_word_do:

                    operation_layout.setVisibility(View.GONE);
                    flow_sign_tip.setVisibility(View.GONE);
                    bottom_close.setVisibility(View.GONE);
                    hand();
                    break;
                // While the label still shows the insert-location placeholder, location
                // permissions are checked and the picker opens with request code 11; once a place
                // is set, a dialog offers to refresh or clear it.
                case R.id.location_layout:
                    if (blog_write_blog_tv_location.getText().toString().equals(context.getResources().getString(R.string.insert_location))) {
                        boolean hasPermission1 = ActivityUtil.hasPermission(AppClose.getInstance().getCurrActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION, EMobileApplication.mApplication.getString(R.string.no_location_permission));
                        // The coarse permission is checked only when the fine one is granted,
                        // because && stops at the first false.
                        boolean hasPermission2 = hasPermission1 && ActivityUtil.hasPermission(AppClose.getInstance().getCurrActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION, EMobileApplication.mApplication.getString(R.string.no_location_permission));
                        if (hasPermission1 && hasPermission2)
                        {
                            Intent intent1 = new Intent(context, RongIMLocationActivity.class);
                            intent1.putExtra("from_flowActivity", "from_flowActivity");
                            context.startActivityForResult(intent1, 11);
                        }
                    } else {
                        showLocationDialog();
                    }
                    break;
                case R.id.voice_work_do:
                    // Recording starts only with audio permission, and the panel is hidden only
                    // then.
                    boolean hasPermission = ActivityUtil.hasPermission(context, android.Manifest.permission.RECORD_AUDIO, EMobileApplication.mApplication.getString(R.string.no_audio_permission));
                    if(hasPermission) {
                        operation_layout.setVisibility(View.GONE);
                        flow_sign_tip.setVisibility(View.GONE);
                        bottom_close.setVisibility(View.GONE);
                        recod();
                    }
                    break;
                case R.id.taken_picture:
                    // A non-null message blocks taking a picture and is shown as a toast.
                    String defaultString = checkCanUploadPicture();
                    if (null != defaultString) {
                        ActivityUtil.DisplayToast(context, defaultString);
                    } else {
                        operation_layout.setVisibility(View.GONE);
                        flow_sign_tip.setVisibility(View.GONE);
                        bottom_close.setVisibility(View.GONE);

                        if(null != takePicturPop) {
                        	 takePicturPop = null;
                        }
                        takePicturPop = new TakePicturePop(context);
                        takePicturPop.showPop();
                    }
                    break;
                case R.id.text_annotation:
                    // The panel is hidden before the permission check, so it stays hidden even
                    // when the check fails.
                    operation_layout.setVisibility(View.GONE);
                    flow_sign_tip.setVisibility(View.GONE);
                    bottom_close.setVisibility(View.GONE);
                    String isPermit = checkCanUploadPicture();

                    if (null != isPermit) {
                        ActivityUtil.DisplayToast(context, isPermit);
                    } else {
                        // Sets a new target file under the app's external image folder, saves a
                        // screenshot of the form web view, then opens the annotation editor with
                        // request code 1001.
                        AnnotationWithZoneActivity.PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/image/" + AnnotationWithZoneActivity.getFileName();
                        ScreenShot.saveWebviewContent(webView);
                        Intent annotation = new Intent(context, AnnotationWithZoneActivity.class);

                        context.startActivityForResult(annotation, 1001);

                    }
                    break;
                case R.id.selectedButton:
                    selectButton();
                    break;
                case R.id.sing_layout:
                    //播放录音
                    playSing();
                    break;
                // Hides the recording, resets the player and drops "sing" from the host's upload
                // map.
                case R.id.delete_luyin:
                    sing_layout.setVisibility(View.GONE);
                    player.reset();
                    context.upLoad.remove("sing");
                    break;
                case R.id.elect_image:
                    // Opens the cached copy of the electronic signature image shown by
                    // setElectImageVisible.
                    String path = mImageLoader .getFileCache().getSavePath(elect_url);
                    ActivityUtil.openPicture(context, path);
                    break;
                // Type "4" keeps the popup and keyboard open; any other type hides the keyboard
                // and dismisses first. Either way the host gets the operation's callback, type and
                // forward key.
                case R.id.pop_first:
                    if (null != operations && !operations.isEmpty()) {
                        OperationBean o = operations.get(0);
                        String callback = o.getCallback();
                        String type = o.getType();
                        String key  = o.getForwardoperationkey();
                        if (!"4".equals(type)) {
                            try {
                                context.hideOrShowSoftInput(false, signContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismiss();// 隐藏底部菜单
                        }
                        	
                        context.clickOperition(callback, type,key);
                    }
                    break;
                case R.id.pop_second:
                    if (null != operations && !operations.isEmpty() && operations.size() >= 2) {
                        OperationBean o = operations.get(1);
                        String callback = o.getCallback();
                        String type = o.getType();
                        String key = o.getForwardoperationkey();
                        if (!"4".equals(type)) {
                            try {
                                context.hideOrShowSoftInput(false, signContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismiss();// 隐藏底部菜单
                        }
                        context.clickOperition(callback, type,key);
                    }
                    break;
                // Closes the popup and lets the host show every operation.
                case R.id.pop_more:
                    dismiss();
                    context.showAllOperation();
                    break;
                // Taps on the background close the dropdown and take every photo and the
                // annotation image out of delete mode.
                case R.id.scroll_bottom_content:
                case R.id.horizontal_layout:
                case R.id.work_flow_id:
                case R.id.in_scroll_content:
                case R.id.linearlay_content:
                    if (scroll_select.getVisibility() == View.VISIBLE) {
                        scroll_select.setVisibility(View.GONE);
                        title_flag.setImageResource(R.drawable.flag_down);
                    }
                    scrollView.setShouldChileScroll(false);
                    
                   
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i).isHasDel()) {
                            images.get(i).setHasDel(false);
                            images.get(i).invalidate();
                        }
                    }
                    if (annotationImageView.getVisibility() == View.VISIBLE) {
                        if (annotationImageView.isHasDel()) {
                            annotationImageView.setHasDel(false);
                            annotationImageView.invalidate();
                        }
                    }
                    break;
                case R.id.second_pre_image:
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                    
                    ActivityUtil.openPicture(context, FlowActivity.currentSignPath);
                    break;
                // Hides the close button together with the operation panel and the tip.
                case R.id.bottom_close:
                    bottom_close.setVisibility(View.GONE);
                    operation_layout.setVisibility(View.GONE);
                    flow_sign_tip.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();


        }

    }

    /**
     * While playing, a tap pauses and restores the play icon; otherwise it prepares the file if
     * needed, starts playback and the animation. A pause keeps hasSetSingSource set, so the next
     * tap resumes from the paused position; completion clears it so the following tap prepares
     * from the start.
     */
    private void playSing() {
        try {
            // voice_anim's background must be an AnimationDrawable; a failed cast ends up in the
            // catch.
            final AnimationDrawable voiceAnim = (AnimationDrawable) voice_anim.getBackground();
            if (null != player && player.isPlaying()) {
                player.pause();
                voiceAnim.stop();
                play.setImageResource(R.drawable.play_new);
            } else {
                if(!hasSetSingSource) {
                    player.reset();
                    player.setDataSource(FlowActivity.currentRecordPath);
                    player.prepare();
                    hasSetSingSource = true;
                }
                player.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceAnim.stop();
                        play.setImageResource(R.drawable.play_new);
                        hasSetSingSource = false;

                    }
                });
                player.start();

                voiceAnim.start();
                play.setImageResource(R.drawable.pause_new);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the form page's script that starts chapter signing with the form's signature callback;
     * without a web view nothing happens.
     */
    private void signWorkDo() {
        if (null != webView) {

            webView.loadUrl("javascript:window.showhtml.doSignChapter(window.getFormSignatureCallback());");


        }

    }

    /**
     * Request code 100 for the handwriting screen.
     */
    private void hand() {
        Intent intent = new Intent(context, HandWritingActivity.class);
        context.startActivityForResult(intent, 100);
    }

    /**
     * Returns the first blocking message: unfinished form first, then a non-empty isAnnexUpload,
     * then a non-empty isSignatureAppendfix; null means the upload is allowed.
     */
    private String checkCanUploadPicture() {
        if (!isFormFinished) {
            return "\u6d41\u7a0b\u6ca1\u6709\u52a0\u8f7d\u5b8c\u6bd5\u6216\u8005\u6ca1\u6709\u627e\u5230\u8be5\u529f\u80fd";
        }
        if (null != isAnnexUpload && !"".equals(isAnnexUpload)) {
            return isAnnexUpload;
        } else if (null != isSignatureAppendfix && !"".equals(isSignatureAppendfix)) {
            return isSignatureAppendfix;
        }

        return null;
    }

    /**
     * Pauses playback, then opens the voice screen with request code 4. With no recording shown it
     * creates the record folder on external storage and sets record.mp3 there as the current path
     * in record mode; with a recording shown it opens play mode on the current path. No mounted
     * storage means nothing is launched.
     */
    private void recod() {
       
      
       if(null != player && player.isPlaying() ){
    	   player.pause();
       }
        Intent intent = new Intent(context, VoiceActivity.class);
      

        if (sing_layout.getVisibility() != View.VISIBLE) {

            String path = getSDPath();

            if (path != null) {

                path = path + "/Android/data/com.calvivik.view/record/";

                File path2 = new File(path);

                if (!path2.exists()) {
                    path2.mkdirs();
                }
                FlowActivity.currentRecordPath = path2.getPath() + "/record.mp3";
                intent.putExtra("flag", "record");
                intent.putExtra("currentRecordPath", FlowActivity.currentRecordPath);
                context.startActivityForResult(intent, 4);
            }
        } else {
        	
            intent.putExtra("flag", "play");
            intent.putExtra("currentRecordPath", FlowActivity.currentRecordPath);
            context.startActivityForResult(intent, 4);
        }
    }






    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, else null.
     */
    protected String getSDPath() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;

    }

    /**
     * Required by signWorkDo and by the text annotation screenshot.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }


    /**
     * Reuses the row view when possible and shows each phrase's name; the value is what gets
     * inserted on tap. Only the last row gets setNeedDraw(false).
     */
    class PhaseAdapter extends SwipeBaseAdapter {
        public PhaseAdapter(List<Phase> datas) {
            this.datas = datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView=convertView==null?(BottomTextView) View.inflate(context,R.layout.phase, null):convertView;
             Phase phase = (Phase) datas.get(position);
             if(position==getCount()-1)
                 ((BottomTextView)convertView).setNeedDraw(false);
             else
                 ((BottomTextView)convertView).setNeedDraw(true);
             ((BottomTextView)convertView).setText(phase.getName());
            return convertView;
        }
    }


    /**
     * Counts and items come from phases; each row is inflated fresh from the phase layout without
     * setting its text.
     */
    class UsuallyPhaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return phases.size();
        }

        @Override
        public Object getItem(int position) {
            return phases.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.phase, null);


            return view;
        }

    }


    /**
     * Feeds checkCanUploadPicture; a non-empty value blocks uploads with this text.
     */
    public void setIsAnnexUpload(String isAnnexUpload) {
        this.isAnnexUpload = isAnnexUpload;
    }


    /**
     * Checked by checkCanUploadPicture after isAnnexUpload.
     */
    public void setIsSignatureAppendfix(String isSignatureAppendfix) {
        this.isSignatureAppendfix = isSignatureAppendfix;
    }


    /**
     * Until true, photo and annotation uploads are refused.
     */
    public void setFormFinished(boolean isFormFinished) {

        this.isFormFinished = isFormFinished;

    }

    public EditText getSignContent() {
        return signContent;
    }

    /**
     * Returns the live list, so the caller sees later deletions too.
     */
    public List<String> getDeleteImageUplaodkey() {
        return deleteImageUplaodkey;
    }

    public String getIsAddLocation() {
        return isAddLocation;
    }


    /**
     * Inflates a new location row on each call and points the label field at it. "0" hides the
     * area; "1" and "2" add the row, show the area and route its clicks to onClick. This must run
     * before setLocationText or a location tap, since both use the label.
     */
    public void setIsAddLocation(String isAddLocation) {
        this.isAddLocation = isAddLocation;
        View view = View.inflate(context, R.layout.locationtext, null);
        this.blog_write_blog_tv_location = (TextView) view.findViewById(R.id.blog_write_blog_tv_location);
        if ("0".equals(isAddLocation)) {
            location_layout.setVisibility(View.GONE);
        } else if ("1".equals(isAddLocation)) {
            location_layout.setVisibility(View.VISIBLE);
            location_layout.addView(view);
            location_layout.setOnClickListener(this);
        } else if ("2".equals(isAddLocation)) {
            location_layout.addView(view);
            location_layout.setVisibility(View.VISIBLE);
            location_layout.setOnClickListener(this);
        }
    }

    /**
     * Sets the label that onClick compares with the placeholder to choose between the picker and
     * the dialog.
     */
    public void setLocationText(String strAddr) {
        blog_write_blog_tv_location.setText(strAddr);
    }

    /**
     * Bottom-aligned dialog: refresh reopens the location picker with request code 11, clear
     * restores the placeholder so the next tap opens the picker directly, and cancel only closes
     * it.
     */
    private void showLocationDialog() {
        View view = View.inflate(context, R.layout.location_operate, null);
        final AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).setView(view).create();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        alertDialog.show();
        Button get_location_info_again_btn1 = (Button) view.findViewById(R.id.get_location_info_again_btn1);
        Button clear_location_info_btn2 = (Button) view.findViewById(R.id.clear_location_info_btn2);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        get_location_info_again_btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, RongIMLocationActivity.class);
                intent1.putExtra("from_flowActivity", "from_flowActivity");
                context.startActivityForResult(intent1, 11);
                alertDialog.dismiss();
            }

        });
        clear_location_info_btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                blog_write_blog_tv_location.setText(context.getResources().getString(R.string.insert_location));
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });
    }

}
