/*
 * Opens a PDF in the inherited viewer, sets it up from Intent extras, and adds a toolbar for
 * full-screen handwriting, text notes, submitting and closing. onCreateImpl reads the extras
 * before building the toolbar, because isEditPDF decides which toolbar groups are shown. It then
 * puts the PDF view in the book_frame layout and registers the touch listeners. Tapping the first
 * item builds a new handwriting layer, wires its buttons, and opens it over the page. The layer's
 * save button writes the strokes on a worker thread and posts message 201 so myHandler can hide
 * the views on the main thread. Each exit path sets a result code (1111, 3333 or 8888), finishes,
 * and kills the process.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.bean.ConstantValue;
import com.calvivik.view.dialog.SignConfigDialog;
import com.calvivik.view.dialog.TextAnnotDialog;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;

public class IappPdfActivity extends IAppPDFActivity implements ConstantValue, View.OnClickListener {
    private int annotType;
    private String pdfPath;
    private FrameLayout frameLayout;
    private int signId = -1;
    private LinearLayout layout_first;
    private TextView full_signature, area_signature ,
            cachu, full_signature_delete, cancel, submit, chexiao
            , huitui,text_sign;
    /**
     * Handwriting layout and canvas are rebuilt on every tap of the first toolbar item and stay
     * null until that first tap. The button listeners, myHandler case 201 and the submit path all
     * read these fields when they run, so they always act on the most recent layer.
     */
    private View handwriteView_layout;
    private PDFHandWriteView full_handWriteView;
    public Button btnClose, btnEarse, btnSave, btnUndo, btnRedo, btnClear, btnPen;
    /**
     * Stays false unless the "isEditPDF" extra is true, and must be read before initView, which
     * uses it to show or hide the toolbar groups.
     */
    private boolean isEditPDF;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the framework throws if the
        // content is set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.activity_iapppdf);
        // Extras are read before initView so that isEditPDF is already set when toolbar visibility
        // is chosen.
        initPDFParams();
        initView();
        // 传入根布局，初始化PDF阅读视图
        frameLayout = (FrameLayout) findViewById(R.id.book_frame);
        super.initPDFView(frameLayout);
        super.setOnViewTouchAddAnnotListener(new OnViewTouchAddAnnotListener() {
            @Override
            public void onTouch(float xPos, float yPos) {
                // The flag is cleared before the dialog opens, so each time it is set at most one
                // new note is added; touches while it is false do nothing.
                if (isAnnotation) {
                    isAnnotation = false;
                    addTextAnnot(xPos, yPos);
                }
            }
        });
        super.setOnViewTouchShowAnnotListener(new OnViewTouchShowAnnotListener() {
            @Override
            public void onTouchTextAnnot(Annotation annot) {
                // 当点击文字批注控件时，弹出文字批注编辑框
                showTextAnnot(annot);
            }

            // Touches on sound annotations are ignored.
            @Override
            public void onTouchSoundAnnot(Annotation annot) {
            }
        });
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        // Portrait orientation is requested again on every resume, not only at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initView() {
        full_signature = (TextView) findViewById(R.id.first);
        layout_first = (LinearLayout) findViewById(R.id.layout_first);
        area_signature = (TextView) findViewById(R.id.second);
        cachu = (TextView) findViewById(R.id.third);
        full_signature_delete = (TextView) findViewById(R.id.fourth1);
        submit = (TextView) findViewById(R.id.fifth);
        LinearLayout layout_fifth = (LinearLayout) findViewById(R.id.layout_fifth);
        cancel = (TextView) findViewById(R.id.sixth);
        chexiao = (TextView) findViewById(R.id.chexiao);
        huitui = (TextView) findViewById(R.id.huitui);
        text_sign = (TextView)findViewById(R.id.text_sign);
        LinearLayout layout_text_sign = (LinearLayout)findViewById(R.id.layout_text_sign);
        text_sign.setOnClickListener(this);
        chexiao.setOnClickListener(this);
        huitui.setOnClickListener(this);
        full_signature.setOnClickListener(this);
        area_signature.setOnClickListener(this);
        cachu.setOnClickListener(this);
        full_signature_delete.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // In edit mode the first, fifth and text-sign groups are visible; otherwise they are gone
        // and their buttons cannot be reached.
        if (isEditPDF) {
            layout_first.setVisibility(View.VISIBLE);
            layout_fifth.setVisibility(View.VISIBLE);
            layout_text_sign.setVisibility(View.VISIBLE);
        } else {
            layout_first.setVisibility(View.GONE);
            layout_fifth.setVisibility(View.GONE);
            layout_text_sign.setVisibility(View.GONE);
        }
    }

    /**
     * 1、初始化SDK授权所需的license、authorization name；
     * 2、初始化PDF打开配置参数；
     */
    private void initPDFParams() {
        Intent intent = getIntent();
        // Each extra replaces the inherited default only when its key is present; a missing key
        // leaves that setting unchanged.
        if (intent.hasExtra("demo_name")) {//设置用户名称
            userName = intent.getStringExtra("demo_name");
            Log.e("name", userName);
        }
        if (intent.hasExtra("demo_lic")) {
            copyRight = intent.getStringExtra("demo_lic");
        }
        if (intent.hasExtra("demo_T7Mode")) {
            isSupportEbenT7Mode = intent.getBooleanExtra("demo_T7Mode", false);
        }
        if (intent.hasExtra("demo_ebenSDK")) {
            isUseEbenSDK = intent.getBooleanExtra("demo_ebenSDK", false);
        }
        if (intent.hasExtra("demo_savevectortopdf")) {
            isSaveVector = intent.getBooleanExtra("demo_savevectortopdf", true);
        }
        if (intent.hasExtra("demo_vectorsign")) {
            isVectorSign = intent.getExtras().getBoolean("demo_vectorsign");
        }

        if (intent.hasExtra("demo_viewMode")) {
            // Only 101 (vertical scroll) and 102 (horizontal single page) are mapped; any other
            // value, for example 103, leaves pageViewMode as it was.
            int vMode = intent.getIntExtra("demo_viewMode", 101);//文件打开布局是否开启单页模式
            switch (vMode) {
                case 101:
                    pageViewMode = PageViewMode.VSCROLL;
                    break; //垂直滚动
                case 102:
                    pageViewMode = PageViewMode.SINGLEH;
                    break; //水平分页展示
            }
        }
        if (intent.hasExtra("demo_loadCache")) {
            loadPDFReaderCache = intent.getBooleanExtra("demo_loadCache", true);
        }
        if (intent.hasExtra("demo_filename")) {
            fileName = intent.getStringExtra("demo_filename");
        }
        if (intent.hasExtra("pdfPath")) {
            pdfPath = intent.getStringExtra("pdfPath");
        }
        if (intent.hasExtra("demo_filedata")) {
            fileData = intent.getByteArrayExtra("demo_filedata");
        }
        if (intent.hasExtra("isEditPDF")) {
            isEditPDF = intent.getBooleanExtra("isEditPDF", false);
        }
    }

    @Override
    protected void onDestroyImpl(boolean isConfigurationChange) {
        super.onDestroyImpl(isConfigurationChange);
    }

    @Override
    public void onClick(View v) {
        // While a page is loading (progressBarStatus 1), every toolbar click is refused with a
        // toast, cancel included.
        if (progressBarStatus == 1) {
            Toast.makeText(context, "正在加载页面，请稍后尝试！", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.first:
                if (getController().getView().isScrollFinished() == false) {// 滚动未结束时先强制结束滚动
                    getController().getView().forceFinishScroll();
                }
                handwriteView_layout = View.inflate(this, R.layout.signature_almetix_full, null);
                full_handWriteView = (PDFHandWriteView) handwriteView_layout.findViewById(R.id.v_canvas);
                // Pen settings come from the app-wide preferences, with defaults of type 0, opaque
                // black 0xff000000 and size 8; these values are applied to the canvas below.
                int penType = EMobileApplication.mPref.getInt("iappPdfPenType", 0);
                int penColor = EMobileApplication.mPref.getInt("iappPdfPenColor", 0xff000000);
                Float penSize = EMobileApplication.mPref.getFloat("iappPdfPenSize", 8);
                SharedPreferences penPref = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
                int dpenType = penPref.getInt("penType", 0);
                int dpenColor = penPref.getInt("penColor", 0xff000000);
                Float dpenSize = penPref.getFloat("penMaxSize", 8.f);

                // Buttons are bound on the freshly inflated layout before it is opened, and the
                // pen info is applied only after the layer is open.
                initBtnView(handwriteView_layout);
                openHandwriteAnnotation(handwriteView_layout, full_handWriteView);
                full_handWriteView.setPenInfo(penSize, penColor, penType);//设置画笔信息
                break;
            // These ids, along with chexiao, huitui and third below, fall through without any
            // action.
            case R.id.second:
            case R.id.fourth:
                break;
            case R.id.text_sign:
                openTextAnnotation();
                break;
            case R.id.chexiao:
                break;
            case R.id.huitui:
                break;
            case R.id.third:

                break;
            case R.id.fifth:
                // Writes any handwriting, saves the document, then asks for confirmation;
                // confirming saves again and returns the path.
                doSaveHandwriteInfo(true, false, full_handWriteView);
                saveDocument();
                showDialogForSub();
                break;
            case R.id.sixth:
                fanhui();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm saves, puts pdfPath in the result with code 1111, finishes and kills the process, so
     * nothing after it runs. Cancel only closes the dialog, and the document stays saved from the
     * step before.
     */
    private void showDialogForSub() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("是否提交");


        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDocument();
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("pdfPath", pdfPath);
                setResult(1111, intent);
                finish();
                Process.killProcess(Process.myPid());
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示 用户是否保存当前文档对话框
     */
    private void showSaveDialog(Context content) {
        final View view = View.inflate(content, R.layout.save_dialog_layout, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnNoSave = (Button) view.findViewById(R.id.btn_no_save);
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        final Dialog dialog = new Dialog(content, R.style.MyDialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnNoSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reader settings are kept even when the document changes are discarded.
                if (loadPDFReaderCache) {
                    savePDFReadSettings();
                }
                closeDocument();
                finish();
                Process.killProcess(Process.myPid());
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {//保存并关闭当前PDF文档
                dialog.dismiss();
                saveAndExit();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false); // 不可以用“返回键”取消
        dialog.show();
    }

    /**
     * 保存PDF文档和PDF阅读器缓存，并退出应用
     */
    private void saveAndExit() {
        if (!isUseEbenSDK) {
            // The read-only state is applied before saveDocument so that it is written into the
            // saved file.
            if (getIntent().hasExtra("demo_annotprotect")) // 如果传入参数，demo_annotprotect
                setAllAnnotationsOnlyRead(getIntent().getBooleanExtra("demo_annotprotect", false));

            if (isSupportEbenT7Mode) { // 在退出之前，将T7模式手写画面的数据再向PDF文档中写一次
                doSaveHandwriteInfo(false, false, getT7ModePDFHandwriteView());
            }
            saveDocument();
            if (loadPDFReaderCache) {
                Log.v("tbz", "save reader setting on exit");
                savePDFReadSettings();// 保存PDF阅读器缓存数据
            }
            // Code 3333 marks a save-and-exit, unlike 1111 for submit and 8888 for close without
            // saving.
            setResult(3333);
            finish();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always routed to fanhui and consumed, so the superclass only sees other
        // keys.
        if (keyCode == event.KEYCODE_BACK) {
            fanhui();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Confirming sets result 8888, finishes and kills the process without saving; the negative
     * button only dismisses. The dialog cannot be cancelled with back, so one of the two buttons
     * must be chosen.
     */
    public void fanhui() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("是否关闭当前文档");
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                setResult(8888);
                dialog.dismiss();
                finish();
                Process.killProcess(Process.myPid());
            }

        });
        builder.setNegativeButton(getString(R.string.update_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Binds the close, save, undo, redo, clear and pen buttons of the given layout. Their
     * listeners read full_handWriteView when clicked, not the parameter, so they drive whichever
     * canvas was created last.
     */
    private void initBtnView(View handwriteView_layout) {

        btnClose = (Button) handwriteView_layout.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // In erase mode, close only leaves erase mode and shows the tool buttons again;
                // otherwise it hands the layout and canvas to doCloseHandwriteInfo.
                if (full_handWriteView.getEarseState()) {
                    full_handWriteView.cancelEarseHandwriteInfo();
                    btnUndo.setVisibility(View.VISIBLE);
                    btnRedo.setVisibility(View.VISIBLE);
                    btnClear.setVisibility(View.VISIBLE);
                    btnPen.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnEarse.setVisibility(View.VISIBLE);
                } else {
                    doCloseHandwriteInfo(handwriteView_layout, full_handWriteView);
                }
            }
        });

        btnSave = (Button) handwriteView_layout.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With nothing drawn, a toast is shown and no thread is started.
                if (full_handWriteView.canSave()) {
                    //手写批注正在插入时，不允许执行保存动作
                    if (insertVertorFlag != 0) return;
                    final View dialog_view = getLayoutInflater().inflate(R.layout.insert_progress, null);
                    // The progress view is shown before the worker starts and is removed only when
                    // message 201 arrives.
                    showViewToPDF(dialog_view);
                    // Strokes are written off the main thread; the view changes go back through
                    // myHandler because views may only be touched on the main thread.
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            doSaveHandwriteInfo(true, false, full_handWriteView);
                            Message msg = new Message();
                            msg.what = 201;
                            msg.obj = dialog_view;
                            myHandler.sendMessage(msg);
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    Toast.makeText(AbstractActionActivity.context, "没有保存内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUndo = (Button) handwriteView_layout.findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                full_handWriteView.doUndoHandwriteInfo();
            }
        });

        btnRedo = (Button) handwriteView_layout.findViewById(R.id.btn_redo);
        btnRedo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                full_handWriteView.doRedoHandwriteInfo();
            }
        });

        btnClear = (Button) handwriteView_layout.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                full_handWriteView.doClearHandwriteInfo();
            }
        });


        btnPen = (Button) handwriteView_layout.findViewById(R.id.btn_pen);
        btnPen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the pen settings for the current canvas, stored under the sign_size,
                // sign_color and sign_type keys, with 50 passed as the last argument.
                SignConfigDialog signConfigDialog = new SignConfigDialog(AbstractActionActivity.context, full_handWriteView, "sign_size", "sign_color", "sign_type", 50);
                signConfigDialog.showSettingWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Created as the activity is constructed, so it handles messages on the main thread. 203 turns
     * touch back on and refreshes the document, 1005 shows msg.obj as a toast, and 201 hides the
     * progress view and the handwriting layer. Any other code is ignored.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 203:
                    if (!touchEnable) touchEnable = true;
                    refreshDocument();

                    break;

                case 1005:
                    Log.d("tbz", "send msg annot info");
                    String annotIdInfo = (String) msg.obj;
                    Toast.makeText(AbstractActionActivity.context, annotIdInfo, Toast.LENGTH_SHORT).show();
                    break;

                case 201://手写录入结束
                    View dialog_view = (View) msg.obj;
                    hiddenViewFromPDF(dialog_view);
                    // The layout hidden is the one in the field at the time the message is
                    // handled, that is, the latest layer.
                    hiddenViewFromPDF(handwriteView_layout);
                    break;
            }
        }
    };

    /**
     * Builds an empty note with the current userName as author, hides the delete button for a note
     * that does not exist yet, and on save places it at the touch coordinates captured here. The
     * bitmap form of the save callback does nothing.
     */
    public void addTextAnnot(final float xPos, final float yPos) {
        final Annotation annot = new Annotation();
        annot.setAuthorName(userName);
        TextAnnotDialog textAnnotdialog = new TextAnnotDialog(IappPdfActivity.this, annot);
        textAnnotdialog.setDeleteBtnGone();
        textAnnotdialog.setSaveAnnotListener(new TextAnnotDialog.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation annot) {
                doSaveTextAnnot(annot, xPos, yPos);
            }

            @Override
            public void onAnnotSave(Bitmap bm, String ZwAnnotContent) {

            }
        });
    }

    public void showTextAnnot(final Annotation annot) {
        // getAuthorName must not be null here, since equals is called on it. A different author
        // only triggers a warning toast; the note can still be edited or deleted.
        if (!annot.getAuthorName().equals(userName))
            Toast.makeText(IappPdfActivity.this, R.string.username_different_edit, Toast.LENGTH_SHORT).show();
        TextAnnotDialog textAnnotdialog = new TextAnnotDialog(IappPdfActivity.this, annot);
        textAnnotdialog.setSaveAnnotListener(new TextAnnotDialog.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation annot) {
                // Edits update the existing annotation in place, and delete removes that same
                // annotation object.
                doUpdateTextAnnotation(annot);
            }

            @Override
            public void onAnnotSave(Bitmap bm, String ZwAnnotContent) {

            }
        });
        textAnnotdialog.setDeleteAnnotListener(new TextAnnotDialog.OnDeleteAnnotListener() {

            @Override
            public void onAnnotDelete() {
                doDeleteTextAnnotation(annot);
            }
        });

    }

}
