/*
 * A drawing screen: it sets up the handwriting view with a pen width and colour, and shows a
 * hidden options panel with two one-row grids for choosing them. It also wires the bottom buttons
 * to close, clear, undo and toggle that panel. The chosen size and colour indices are static
 * fields, so a later instance in the same process opens with the same pen. The handwriting view is
 * also a static field, so code outside the activity can reach it once onCreate has run.
 */
package com.calvivik.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.GridViewAdapterColor;
import com.calvivik.view.adapter.GridViewAdapterSize;
import com.calvivik.view.widget.HandWritingHistoryView;

/**
 * Registered as the click listener of every bottom button in initView, so a new button must also
 * get a case in onClick.
 */
public class PaneWithHistoryActivity extends Activity implements View.OnClickListener {
	private Button clearBtn;

	private Button saveBtn;

	private Button changePenBtn;

	private ImageButton editorCloseBtn;

	private Button revocationBtn;

	private LinearLayout optionsLinearLayout;

	public static HandWritingHistoryView mHandWriteEditor; // 手写控件

	private GridView optionGridView;// 选项列表

	private TextView textSize;

	private TextView textColor;

	private GridViewAdapterSize adapterSize;// SHape布局的适配器

	private GridViewAdapterColor adapterColor;// 颜色布局的适配器

	private GridView colorGridView;// 颜色布局的布局

	private boolean isclear = false;

	public static int Pan_SC_CODE = 0x03;


	// 默认的笔尺寸宽度
	private final int[] sizes = { 2, 5, 8, 11, 14 };

	// 默认的笔颜色
	private final int[] colors = { Color.BLACK, Color.RED, Color.BLUE,
			Color.YELLOW, Color.GREEN, Color.GRAY };

	// 当前笔尺寸下标
	public static int currSizeIndex = 0;

	// 当前笔颜色下标
	public static int currColorIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks its views up in this layout, so the layout must be set first.
		setContentView(R.layout.pane_history);

		initView();
	}


	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initView() {

		// 加载控件
		mHandWriteEditor = (HandWritingHistoryView) findViewById(R.id.detail_inkEditior);

		// The pen is applied here from the stored indices, then applied again below once each
		// index has been range-checked.
		mHandWriteEditor.setPaintColor(colors[currColorIndex]);
		mHandWriteEditor.setPaintSize(sizes[currSizeIndex]);
		// Any touch on the drawing surface hides the options panel. Returning false leaves the
		// event unconsumed, so the view still gets the touch to draw with.
		mHandWriteEditor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				optionsLinearLayout.setVisibility(View.GONE);
				return false;
			}
		});

		changePenBtn = (Button) findViewById(R.id.detail_change_pen_btn);
		changePenBtn.setOnClickListener(this);

		optionsLinearLayout = (LinearLayout) findViewById(R.id.optionsLinearLayout);
		// Starts INVISIBLE, while a touch on the editor hides it with GONE. The toggle in onClick
		// treats both states as hidden.
		optionsLinearLayout.setVisibility(View.INVISIBLE);

		saveBtn = (Button) findViewById(R.id.detail_save_btn);
		saveBtn.setOnClickListener(this);

		editorCloseBtn = (ImageButton) findViewById(R.id.detail_close_btn);
		editorCloseBtn.setOnClickListener(this);

		clearBtn = (Button) findViewById(R.id.detail_clear_notes_btn);
		clearBtn.setOnClickListener(this);

		revocationBtn = (Button) findViewById(R.id.detail_revocation_note_btn);
		revocationBtn.setOnClickListener(this);
		/* 选项部分 */
		optionGridView = (GridView) findViewById(R.id.optionGridView);
		// The adapter gets the same width array that the pen uses, so a grid position maps
		// straight to a width.
		adapterSize = new GridViewAdapterSize(this, sizes);
		// 笔尺寸与设置界面的表现保持一致
		if (currSizeIndex >= sizes.length || currSizeIndex < 0)
			currSizeIndex = 0;

		// The index was reset to 0 if it fell outside 0..4. For example, a stored 7 becomes 0, so
		// the highlighted cell and the pen width of 2 agree.
		adapterSize.setCurrentIndex(currSizeIndex);
		// 设置笔尺寸
		mHandWriteEditor.setPaintSize(sizes[currSizeIndex]);

		// 笔大小部分
		optionGridView.setNumColumns(adapterSize.getCount());
		// Setting the column count to the item count (five) puts every width in a single row.
		optionGridView.setAdapter(adapterSize);
		optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {

				// Stored in the static field, so the next time this screen opens it starts with
				// this width.
				currSizeIndex = position;
				mHandWriteEditor.setPaintSize(sizes[position]);
				// 笔大小部分
				adapterSize.setCurrentIndex(position);
				// Redraws the grid so the highlight moves to the tapped cell.
				adapterSize.notifyDataSetChanged();
			}
		});

		// 颜色部分
		colorGridView = (GridView) findViewById(R.id.colorGridView);
		adapterColor = new GridViewAdapterColor(this, colors);
		// 笔颜色与设置界面的表现保持一致
		if (currColorIndex > colors.length || currColorIndex < 0)
			currColorIndex = 0;
		// The colour index went through a range check just above, and the highlight is set before
		// the pen colour is applied from the same index.
		adapterColor.setCurrentIndex(currColorIndex);
		// 设置笔颜色
		mHandWriteEditor.setPaintColor(colors[currColorIndex]);

		// Six colours give six columns, so the colours also sit in one row.
		colorGridView.setNumColumns(adapterColor.getCount());
		colorGridView.setAdapter(adapterColor);
		colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Kept static like the size index, so the colour survives leaving and reopening
				// the screen.
				currColorIndex = position;

				mHandWriteEditor.setPaintColor(colors[position]);

				adapterColor.setCurrentIndex(position);
				adapterColor.notifyDataSetChanged();
			}
		});
	}


	/**
	 * 底部按钮的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭
			case R.id.detail_save_btn:
				// Finishes without emptying the editor, unlike the close button, so the strokes
				// stay in the static view.
				finish();
			break;
			// 改变笔设置
			case R.id.detail_change_pen_btn:
				// Any state other than VISIBLE, whether INVISIBLE at start or GONE after a touch,
				// opens the panel.
				if (optionsLinearLayout.getVisibility() == View.VISIBLE) {
					optionsLinearLayout.setVisibility(View.INVISIBLE);
				} else {
					optionsLinearLayout.setVisibility(View.VISIBLE);
				}
			break;
			// 关闭
			case R.id.detail_close_btn:
				// The strokes are emptied before finishing, so the static editor does not carry
				// them over.
				mHandWriteEditor.emptyWall();
				finish();
			break;
			// 清除笔记
			case R.id.detail_clear_notes_btn:
				isclear = true;
				// Clears the drawing but keeps the screen open.
				mHandWriteEditor.emptyWall();
			break;
			// 撤销笔记
			case R.id.detail_revocation_note_btn:
				mHandWriteEditor.revocation();
			break;
		}

	}

}
