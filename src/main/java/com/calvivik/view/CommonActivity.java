/*
 * Lets a user write an outgoing ("sendout") opinion and a consult opinion, each either by hand on
 * a drawing view or as typed text, with an image preview for each area. onCreate inflates the
 * layout, gets the shared fileUtil and iapprevision instances, binds views in initView, applies
 * pen settings and listeners in initListener, and then decides which area is editable. Every
 * button routes to onClick. The word and sign buttons swap an area between text and handwriting
 * and capture its content to temporary bitmap paths owned by fileUtil. The verify buttons fetch
 * signature history on a worker thread and hand the result to handler, and sign_save writes the
 * outgoing drawing to a file and finishes. The static fieldName is set just before each signature
 * import or verify call, because both areas share it.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.almetix.iapprevision.CommonMethodUtil;
import com.almetix.iapprevision.FileUtil;
import com.almetix.iapprevision.AlmetixConstant;
import com.almetix.iapprevision.AlmetixSignature;
import com.almetix.iapprevision.iAppRevision;
import com.almetix.iapprevision.iAppRevisionEditText;
import com.almetix.iapprevision.iAppRevisionAlmeTixView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity registers itself as the listener for every button, so the switch on view id in
 * onClick is the single place where clicks are handled.
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener ,AlmetixConstant{
    private static final String TAG = "CommonActivity";
    /**
     * Static so that other code can read it after this activity finishes. It stays empty until
     * sign_save assigns savePath plus "/handwriting.jpg".
     */
    public static String fileimagpath = "";
    /**
     * The directory lives under external storage and is created on demand by the sign_save branch
     * of onClick.
     */
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/image/";

    protected Button word_btn1;
    protected Button sign_btn1;
    protected Button word_btn2;
    protected Button sign_btn2;
    protected Button sign_save_btn;
    protected Button close;

    protected Button btn_pen;
    protected Button btn_clear;
    protected Button btn_redo;
    protected Button btn_undo;
    protected Button import_signature1;
    protected Button signature1_verify;//signed notes

    protected Button btn_pen2;
    protected Button btn_clear2;
    protected Button btn_redo2;
    protected Button btn_undo2;
    protected Button import_signature2;
    protected Button signature2_verify;

    protected TableRow sendout_tableRow;//outgoing area
    protected TableRow consult_tableRow;//Advisory area
    protected iAppRevisionAlmeTixView almeTixView1;
    protected ImageView imageView1;
    protected iAppRevisionAlmeTixView almeTixView2;
    protected ImageView imageView2;
    protected TextView sendout_prompt;
    protected TextView consult_prompt;
    protected iAppRevisionEditText editText1;
    protected iAppRevisionEditText editText2;

    private LinearLayout btn_layout;
    private RelativeLayout sendout_layout;
    private RelativeLayout consult_layout;


    protected iAppRevision iapprevision;
    /**
     * Both values are read only once, in onCreate, when the iapprevision instance is obtained.
     * They must be assigned before this activity starts for them to take effect.
     */
    public static String LIC = "";
    public static String licPath = "";

    protected String author_name = "";
    public static final int HandWriting_CODE = 100;

    protected FileUtil fileUtil;
    /**
     * Set in onCreate and used later by handler and by the settings and signature windows, which
     * all need a Context.
     */
    private Context mContext;

    /**
     * The outgoing and consult areas pass different setting names to the pen calls and to
     * setSignProperties, so changes made in one area's pen window do not touch the other area's
     * pen.
     */
    private String senout_penColorName = "penColor1"; //Common settings of brush color
    private String senout_penTypeName = "";           //Common settings for brush types
    private String senout_penMaxSizeName = "penMaxSize1";          //Common setting of the brush's width

    private String consult_penColorName = "penColor2"; //Common settings of brush color
    private String consult_penTypeName = "";           //Common settings for brush types
    private String consult_penMaxSizeName = "penMaxSize2";          //Common setting of the brush's width

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity, which is the main thread. This lets the verify worker threads post UI work back to
     * it. what 1 carries the history string under the key "history_list", and what 2 reports an
     * empty history.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    String history_list=bundle.getString("history_list");
                    CommonMethodUtil.getSignatureHistoryWindow(mContext, history_list);
                    break;
                case 2:
                    // Reached when getSignatureHistory returned null or an empty string.
                    Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must be inflated before initView runs, or every findViewById call would
        // return null.
        setContentView(R.layout.handwriting_wly);
        mContext=this;
        fileUtil = FileUtil.getFileUtil(this);
        // iapprevision has to exist before initListener, because initListener calls its
        // pen-setting methods on both drawing views.
        iapprevision = iAppRevision.getiAppRevisionInstance(this,LIC,licPath);
        initView();
        initListener();

       String editType = iAppRevision.editType;
       // The edit mode is fixed to the issuance opinion
       String EditType = "1";
        // With EditType "1", only the outgoing area is editable. The consult canvas and text box
        // are disabled and its row is hidden, while its space in the layout is kept. This branch
        // runs after initListener, so its setCanDraw(false) on almeTixView2 overrides the true set
        // there.
        if(EditType.equals("1")){//Only have the right to edit the issuance opinion
/** display outgoing comments*/
            almeTixView1.setCanDraw(true);//handwriting
            iapprevision.setiAppRevisionViewLic(almeTixView1);//Apply the revision license to the handwriting view

            almeTixView2.setCanDraw(false);//Consult handwriting permission off
            editText1.setEnabled(true);//Enable opinion Input permission
            editText2.setEnabled(false);//Consult text input permission off


            sendout_tableRow.setVisibility(View.VISIBLE);   /** Issuance comment Editing Zone */
            consult_tableRow.setVisibility(View.INVISIBLE); /** Advisory Comment Editing Zone*/

            sendout_prompt.setVisibility(View.VISIBLE);
            sendout_prompt.setText("");
            almeTixView1.setVisibility(View.VISIBLE);
            editText1.setVisibility(View.GONE);
            editText1.setCursorVisible(false);  /** editText1 gets rid of the cursor*/
            btn_pen.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.VISIBLE);
            btn_undo.setVisibility(View.VISIBLE);
            btn_redo.setVisibility(View.VISIBLE);

            // The current text is captured to the temp text path before resetAppRevisionEditText
            // runs, so the preview refreshed in between shows that text and the reset does not
            // lose it.
            CommonMethodUtil.getEditTextContent(editText1, fileUtil.getTemp_sendout_text_bitmap_path());
            setSendOutImageBitmap();//Set opinion display for outgoing text
            iapprevision.resetAppRevisionEditText(editText1);/** Reset the text box and return the display mode to the original one*/
        }else if(EditType.equals("2")){
            almeTixView1.setCanDraw(false);
            almeTixView2.setCanDraw(true);

            editText1.setEnabled(false);
            editText2.setEnabled(true);

            sendout_tableRow.setVisibility(View.INVISIBLE);
            consult_tableRow.setVisibility(View.VISIBLE);
        }else if(EditType.equals("3")){
            almeTixView1.setCanDraw(true);
            almeTixView2.setCanDraw(true);

            editText1.setEnabled(true);
            editText2.setEnabled(true);

            sendout_tableRow.setVisibility(View.VISIBLE);
            consult_tableRow.setVisibility(View.VISIBLE);
        }else if(EditType.equals("0")){
            almeTixView1.setCanDraw(false);
            almeTixView2.setCanDraw(false);

            editText1.setEnabled(false);
            editText2.setEnabled(false);

            sendout_tableRow.setVisibility(View.INVISIBLE);
            consult_tableRow.setVisibility(View.INVISIBLE);

            sendout_prompt.setText("");
            consult_prompt.setText("");
        }
    }

    /**
     * Binds every view. Listeners for the drawing tools, signature import and verify buttons are
     * set here, while the mode, save and close buttons get theirs in initListener.
     */
    private void initView() {
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        sendout_layout = (RelativeLayout) findViewById(R.id.sendout_layout);
        consult_layout = (RelativeLayout) findViewById(R.id.consult_layout);

        // Both areas contain views with the same ids, so the canvas, edit text and image view are
        // looked up inside sendout_layout and consult_layout. Looking them up on the activity
        // would return only the first match for both areas.
        almeTixView1 = (iAppRevisionAlmeTixView) sendout_layout.findViewById(R.id.writing_canvas);
        almeTixView2 = (iAppRevisionAlmeTixView) consult_layout.findViewById(R.id.writing_canvas);
        editText1 = (iAppRevisionEditText) sendout_layout.findViewById(R.id.editText);
        editText2 = (iAppRevisionEditText) consult_layout.findViewById(R.id.editText);
        imageView1 = (ImageView) sendout_layout.findViewById(R.id.imageview);
        imageView2 = (ImageView) consult_layout.findViewById(R.id.imageview);
        sendout_prompt = (TextView) findViewById(R.id.sendout_prompt);
        consult_prompt = (TextView) findViewById(R.id.consult_prompt);
        sendout_tableRow = (TableRow) findViewById(R.id.sendout_row);
        consult_tableRow = (TableRow) findViewById(R.id.consult_row);

        word_btn1 = (Button) findViewById(R.id.word1);
        sign_btn1 = (Button) findViewById(R.id.sign1);
        word_btn2 = (Button) findViewById(R.id.word2);
        sign_btn2 = (Button) findViewById(R.id.sign2);
        sign_save_btn = (Button) findViewById(R.id.sign_save);
        close = (Button) findViewById(R.id.close);

        btn_pen = (Button) findViewById(R.id.btn_pen);
        btn_pen.setOnClickListener(this);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_redo.setOnClickListener(this);
        btn_undo = (Button) findViewById(R.id.btn_undo);
        btn_undo.setOnClickListener(this);
        import_signature1 = (Button) findViewById(R.id.import_signature1);
        import_signature1.setOnClickListener(this);
        signature1_verify = (Button) findViewById(R.id.signature1_verify);
        signature1_verify.setOnClickListener(this);

        btn_pen2 = (Button) findViewById(R.id.btn_pen2);
        btn_pen2.setOnClickListener(this);
        btn_clear2 = (Button) findViewById(R.id.btn_clear2);
        btn_clear2.setOnClickListener(this);
        btn_redo2 = (Button) findViewById(R.id.btn_redo2);
        btn_redo2.setOnClickListener(this);
        btn_undo2 = (Button) findViewById(R.id.btn_undo2);
        btn_undo2.setOnClickListener(this);
        import_signature2 = (Button) findViewById(R.id.import_signature2);
        import_signature2.setOnClickListener(this);
        signature2_verify = (Button) findViewById(R.id.signature2_verify);
        signature2_verify.setOnClickListener(this);
    }

    /**
     * Enables drawing on both canvases and gives each one its own pen width, color and type names.
     * onCreate may later turn drawing off for an area, because it calls this method first.
     */
    private void initListener() {
        //The outgoing opinion line sets the handwritten brush.
        almeTixView1.setCanDraw(true);
        iapprevision.setPenMaxSizeName(almeTixView1, senout_penMaxSizeName);//Set the width of the outgoing pen
        iapprevision.setPenColorName(almeTixView1, senout_penColorName);//Set the color of the outgoing pen
        iapprevision.setPenTypeName(almeTixView1, senout_penTypeName);//Set the type of the outgoing pen

        //The consult opinion line sets the handwritten brush.
        almeTixView2.setCanDraw(true);
        iapprevision.setPenMaxSizeName(almeTixView2, consult_penMaxSizeName);//Set the width of the consult pen
        iapprevision.setPenColorName(almeTixView2, consult_penColorName);//Set the color of the consult pen
        iapprevision.setPenTypeName(almeTixView2, consult_penTypeName);//Set the type of the consult pen

        word_btn1.setOnClickListener(this);
        sign_btn1.setOnClickListener(this);
        word_btn2.setOnClickListener(this);
        sign_btn2.setOnClickListener(this);
        sign_save_btn.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            /**Outgoing handwriting settings*/
            case R.id.btn_pen:
                // Opens the pen settings window for almeTixView1 with wrap-content size. Because
                // the sendout setting names are passed, the chosen values apply to the outgoing
                // canvas only.
                CommonMethodUtil.setSignProperties(mContext,almeTixView1,
                        senout_penMaxSizeName,
                        senout_penColorName,
                        senout_penTypeName, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);//Call the window that sets the color and width of the pen
                break;
            case R.id.btn_clear://Clear the works of the outgoing handwriting
                almeTixView1.clear();
                break;
            case R.id.btn_undo://Undo outgoing handwriting
                almeTixView1.undo();
                break;
            case R.id.btn_redo://Redo outgoing handwriting
                almeTixView1.redo();
                break;
            /**Consult notes handwriting settings*/
            case R.id.btn_pen2:
                CommonMethodUtil.setSignProperties(mContext,almeTixView2,
                        consult_penMaxSizeName,
                        consult_penColorName,
                        consult_penTypeName, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.btn_clear2:
                almeTixView2.clear();
                break;
            case R.id.btn_undo2:
                almeTixView2.undo();
                break;
            case R.id.btn_redo2:
                almeTixView2.redo();
                break;
            // Finishing without setResult leaves the caller with RESULT_CANCELED, unlike the
            // sign_save path.
            case R.id.close:
                finish();
                break;
                /**Edit signature name and call to import signature processes*/
            case R.id.import_signature1:
                // fieldName is a single static shared by both areas. It is set before the window
                // opens so that the import applies to the outgoing field rather than whichever
                // field was named last.
                iAppRevision.fieldName = "SendOut";//Set the outgoing signature field name
                // The window is sized from imageView1's current width and height, so the imported
                // signature is sized to the outgoing preview area.
                AlmetixSignature almetixSignature = CommonMethodUtil.getSignatureWindow(mContext,imageView1.getWidth(),imageView1.getHeight());
                almetixSignature.setSignatureListener(new AlmetixSignature.OnSignatureListener() {
                    @Override
                    public void onCloseWidndow() {
                        // The preview is reloaded when the window closes. Unlike
                        // setSendOutImageBitmap, a null bitmap is passed straight through here,
                        // and setImageBitmap(null) clears the preview.
                        imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView1.setImageBitmap(fileUtil.getSendoutBitmap(true));
                    }
                });
                break;
            /**Edit signature name and call to import signature processes*/
            case R.id.import_signature2:
                // Same flow as the outgoing import, but named "Consult" and refreshed from
                // getConsultBitmap into imageView2.
                iAppRevision.fieldName = "Consult";//Set the consult signature field name
                AlmetixSignature almetixSignature2 =   CommonMethodUtil.getSignatureWindow(mContext,imageView2.getWidth(),imageView2.getHeight());
                almetixSignature2.setSignatureListener(new AlmetixSignature.OnSignatureListener() {
                    @Override
                    public void onCloseWidndow() {
                        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView2.setImageBitmap(fileUtil.getConsultBitmap(true));
                    }
                });

                break;
            /**Set the picture verification function*/
            case R.id.signature1_verify://Outgoing signature verification
                /**Note: The name of the signature needs to be set before calling this function.*/
                iAppRevision.fieldName = "SendOut";//Set the outgoing signature field name
                // getSignatureHistory runs off the main thread, and the result goes back through
                // handler because toasts and windows must be shown on the main thread. A non-empty
                // string is sent as what 1 with a bundle. Null or "" becomes an empty what 2
                // message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String history_list=iapprevision.getSignatureHistory();
                        if(!TextUtils.isEmpty(history_list)){
                            Message msg = new Message();
                            msg.what=1;
                            Bundle bundle = new Bundle();
                            bundle.putString("history_list",history_list);
                            msg.setData(bundle);

                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
                break;
            case R.id.signature2_verify://Advisory opinion verification
                /**Note: The name of the signature needs to be set before calling this function.*/
                iAppRevision.fieldName = "Consult";
                // Same as the outgoing verify. The only difference is that fieldName was set to
                // "Consult" just above, so the history is fetched for the consult field.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String history_list=iapprevision.getSignatureHistory();
                        if(!TextUtils.isEmpty(history_list)){
                            Message msg = new Message();
                            msg.what=1;
                            Bundle bundle = new Bundle();
                            bundle.putString("history_list",history_list);
                            msg.setData(bundle);

                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
                break;
            /** Switch to the edit text mode for outgoing text, and switch the edit opinion display to handwriting*/
            case R.id.word1:
                sendout_prompt.setVisibility(View.VISIBLE);
                sendout_prompt.setText("");
                editText1.setCursorVisible(true); //editText1 turn on cursor
                almeTixView1.setVisibility(View.GONE);
                editText1.setVisibility(View.VISIBLE);
                btn_pen.setVisibility(View.INVISIBLE);
                btn_clear.setVisibility(View.INVISIBLE);
                btn_undo.setVisibility(View.INVISIBLE);
                btn_redo.setVisibility(View.INVISIBLE);

                // The drawing is saved to the temp sign path and the preview is refreshed before
                // the canvas is cleared. Reversing this order would save an empty canvas.
                CommonMethodUtil.getAlmetixViewContent(almeTixView1, fileUtil.getTemp_sendout_sign_bitmap_path());
                setSendOutImageBitmap();
                almeTixView1.clear();
                break;
            /**Changes the text editing mode*/
            case R.id.word2:
                // Mirrors word1 for the consult area, saving almeTixView2 to the consult temp sign
                // path before clearing it.
                consult_prompt.setVisibility(View.VISIBLE);
                consult_prompt.setText("");
                editText2.setCursorVisible(true);//editText2 turn on cursor
                almeTixView2.setVisibility(View.GONE);
                editText2.setVisibility(View.VISIBLE);
                btn_pen2.setVisibility(View.INVISIBLE);
                btn_clear2.setVisibility(View.INVISIBLE);
                btn_undo2.setVisibility(View.INVISIBLE);
                btn_redo2.setVisibility(View.INVISIBLE);
                CommonMethodUtil.getAlmetixViewContent(almeTixView2, fileUtil.getTemp_consult_sign_bitmap_path());
                setConsultImageBitmap();
                almeTixView2.clear();
                break;
            /** Switch to image opinion editing mode and switch from text to handwriting mode*/
            case R.id.sign1:
                sendout_prompt.setVisibility(View.VISIBLE);
                sendout_prompt.setText("");
                almeTixView1.setVisibility(View.VISIBLE);
                editText1.setVisibility(View.GONE);
                editText1.setCursorVisible(false);//editText1 turn off cursor
                btn_pen.setVisibility(View.VISIBLE);
                btn_clear.setVisibility(View.VISIBLE);
                btn_undo.setVisibility(View.VISIBLE);
                btn_redo.setVisibility(View.VISIBLE);

                CommonMethodUtil.getEditTextContent(editText1, fileUtil.getTemp_sendout_text_bitmap_path());
                setSendOutImageBitmap();
                iapprevision.resetAppRevisionEditText(editText1);
                break;
            /**Change the image opinion editing mode, and switch to written mode from text mode*/
            case R.id.sign2:
                consult_prompt.setVisibility(View.VISIBLE);
                consult_prompt.setText("");
                almeTixView2.setVisibility(View.VISIBLE);
                editText2.setVisibility(View.GONE);
                editText2.setCursorVisible(false);//editText2 turn off cursor
                btn_pen2.setVisibility(View.VISIBLE);
                btn_clear2.setVisibility(View.VISIBLE);
                btn_undo2.setVisibility(View.VISIBLE);
                btn_redo2.setVisibility(View.VISIBLE);

                // Both areas' text is captured to their own temp text paths here. Only the consult
                // preview is refreshed, and only editText2 is reset.
                CommonMethodUtil.getEditTextContent(editText1, fileUtil.getTemp_sendout_text_bitmap_path());
                CommonMethodUtil.getEditTextContent(editText2, fileUtil.getTemp_consult_text_bitmap_path());
                setConsultImageBitmap();
                iapprevision.resetAppRevisionEditText(editText2);
                break;
            case R.id.sign_save:
                //Release cursor
                editText1.setCursorVisible(false);
                editText2.setCursorVisible(false);

                // Creates savePath and any missing parent directories, so the image file below can
                // be created in it.
                File file = new File(savePath);
                if (!file.exists()){
                    file.mkdirs();
                }
                fileimagpath = savePath + "/handwriting.jpg";

                File imaFile = new File(fileimagpath);
                // A failure here is only logged. savePic later opens the same path with
                // FileOutputStream, which creates or truncates the file on its own.
                if (!imaFile.exists()) {
                    try {
                        imaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try{
                    // Captures both text areas and the outgoing drawing to their temp paths before
                    // the drawing is written to fileimagpath.
                    CommonMethodUtil.getEditTextContent(editText1, fileUtil.getTemp_sendout_text_bitmap_path());
                    CommonMethodUtil.getEditTextContent(editText2, fileUtil.getTemp_consult_text_bitmap_path());

                    CommonMethodUtil.getAlmetixViewContent(almeTixView1, fileUtil.getTemp_sendout_sign_bitmap_path());

                    // Any exception from savePic, including the IOException it rethrows, skips
                    // setResult and finish. The toast in the catch block is shown instead, and the
                    // activity stays open.
                    savePic(almeTixView1.getDrawingCache(),fileimagpath);

                   // RESULT_OK is set only after the image write returned normally. The caller can
                   // then read the static fileimagpath.
                   setResult(RESULT_OK);
                   finish();
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",1000).show();
               }
                break;
            default:
                break;
        }
    }

    /**Display outgoing comment image*/
    protected void setSendOutImageBitmap() {
        // A null bitmap leaves whatever image the view already shows.
        Bitmap imageBitmap=fileUtil.getSendoutBitmap(true);
        if(imageBitmap != null){
            imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView1.setImageBitmap(imageBitmap);
        }
    }
    /** display consult comment image*/
    protected void setConsultImageBitmap(){
        // As with the outgoing preview, a null bitmap keeps the previous image.
        Bitmap imageBitmap=fileUtil.getConsultBitmap(true);
        if(imageBitmap != null){
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView2.setImageBitmap(imageBitmap);
        }
    }
    /**
     * Builds the window's drawing cache and crops it starting below the status bar. The crop
     * height removes the status bar, the sendout row and the button bar. For example, with a
     * display height of 1920, a status bar of 72, a row of 600 and a bar of 150, the crop is 1098
     * rows tall, starting at row 72. The crop must fit inside the cache bitmap, or
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    private Bitmap takeScreenShot(Activity activity) {
        //View is what you want to screenshot
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // Get the status bar height
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height, because the
        // visible frame starts just below it.
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);

        // Get the height of the title bar
        // 获取标题栏高度
        int titleBarHeight = sendout_tableRow.getHeight();
        int btnBarHeight = btn_layout.getHeight();

        // Get the width and height of the window
        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight()-statusBarHeight-titleBarHeight-btnBarHeight;
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height);
        // The drawing cache is released once the cropped bitmap has been made.
        view.destroyDrawingCache();
        return b;

    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value 90 has no effect on the
     * output. A false return from compress becomes an IOException naming the file. Both catch
     * blocks log the exception and rethrow it, so sign_save's catch still sees the failure.
     */
    private void savePic(Bitmap b, String strFileName) throws IOException {
        try {
            FileOutputStream fos = new FileOutputStream(strFileName);
            if (!b.compress(Bitmap.CompressFormat.PNG, 90, fos))
                throw new IOException("image not written: " + strFileName);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
