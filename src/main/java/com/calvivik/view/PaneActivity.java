/*
 * Hosts a handwriting pad with a pop-up options panel for stroke width and colour, plus buttons to
 * clear, undo, save or close. onCreate inflates the layout, then initView looks up every view,
 * applies the pen size and colour at the stored indices and attaches the listeners. The two index
 * fields are static, so a chosen size and colour carry over to the next instance of this activity,
 * while the pad itself is emptied on each creation. The pad reference is also static, so it can be
 * reached without an instance.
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
import com.calvivik.view.widget.HandWritingView;

/**
 * 画笔activity。提供画笔工具集 提供 - 画笔粗细 - 颜色 - 清空轨迹 - 撤销
 */
public class PaneActivity extends Activity implements View.OnClickListener {

	/**
	 * 画笔手写板
	 */
	public static HandWritingView mHandWriteEditor;

	/**
	 * Each tap in this grid stores the position in currColorIndex, recolours the pen and moves the
	 * adapter's highlight.
	 */
	private GridView colorGridView; // 改变画笔颜色 GridView

	private GridView optionGridView; // 改变画笔粗细

	private LinearLayout optionsLinearLayout;

	private Button changePenBtn;

	private Button revocationBtn;

	private Button saveBtn;

	private Button clearBtn;

	private ImageButton editorCloseBtn; // 关闭手写板按钮

	private boolean isclear = false;

	public static int Pan_SC_CODE = 0x03;

	private TextView textSize;
	private TextView textColor;

	private GridViewAdapterSize adapterSize;
	private GridViewAdapterColor adapterColor;

	/**
	 * 画笔大小选项
	 */
	private final int[] sizes = { 2, 5, 8, 11, 14 };
	/**
	 * 画笔颜色选项
	 */
	private final int[] colors = { Color.BLACK, Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.GRAY };

	/**
	 * 画笔颜色索引暂存
	 */
	public static int currColorIndex = 0;
	/**
	 * 画笔大小索引暂存
	 */
	public static int currSizeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initView, because findViewById only searches the layout inflated
		// here.
		setContentView(R.layout.pane);
		initView();
	}

	private void initView() {
		mHandWriteEditor = (HandWritingView) this.findViewById(R.id.detail_inkEditior);
		// Strokes are wiped on every creation, but the pen settings are then restored from the
		// static indices.
		mHandWriteEditor.emptyWall();
		mHandWriteEditor.setPaintColor(colors[currColorIndex]);
		mHandWriteEditor.setPaintSize(sizes[currSizeIndex]);
		mHandWriteEditor.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				optionsLinearLayout.setVisibility(View.GONE);
				// Returning false leaves the event unconsumed, so the pad still handles the touch
				// and draws; the listener only hides the panel.
				return false;
			}
		});

		changePenBtn = (Button) this.findViewById(R.id.detail_change_pen_btn);
		changePenBtn.setOnClickListener(this);
		optionsLinearLayout = (LinearLayout) this.findViewById(R.id.optionsLinearLayout);
		// The panel starts hidden. The toggle below only tests for VISIBLE, so both INVISIBLE and
		// the GONE set by the touch listener reopen it.
		optionsLinearLayout.setVisibility(View.INVISIBLE);
		saveBtn = (Button) this.findViewById(R.id.detail_save_btn);
		saveBtn.setOnClickListener(this);
		editorCloseBtn = (ImageButton) this.findViewById(R.id.detail_close_btn);
		editorCloseBtn.setOnClickListener(this);
		clearBtn = (Button) this.findViewById(R.id.detail_clear_notes_btn);
		clearBtn.setOnClickListener(this);
		revocationBtn = (Button) this.findViewById(R.id.detail_revocation_note_btn);
		revocationBtn.setOnClickListener(this);
		optionGridView = (GridView) this.findViewById(R.id.optionGridView);
		adapterSize = new GridViewAdapterSize(PaneActivity.this, sizes);

		// This resets a stale index to 0 before it indexes the array. For example, 7 becomes 0 and
		// gives width 2.
		if (currSizeIndex >= sizes.length || currSizeIndex < 0) {
			currSizeIndex = 0;
		}
		adapterSize.setCurrentIndex(currSizeIndex);
		mHandWriteEditor.setPaintSize(sizes[currSizeIndex]);
		// There is one column per option, so all five sizes sit in a single row.
		optionGridView.setNumColumns(adapterSize.getCount());
		optionGridView.setAdapter(adapterSize);
		optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from the same array, so the position indexes sizes
				// directly. For example, position 3 gives width 11.
				currSizeIndex = position;
				mHandWriteEditor.setPaintSize(sizes[position]);
				adapterSize.setCurrentIndex(position);
				// The list is redrawn so the new current index is shown.
				adapterSize.notifyDataSetChanged();
			}

		});
		colorGridView = (GridView) this.findViewById(R.id.colorGridView);
		adapterColor = new GridViewAdapterColor(PaneActivity.this, colors);
		if (currColorIndex > colors.length || currColorIndex < 0) {
			currColorIndex = 0;
		}
		adapterColor.setCurrentIndex(currColorIndex);
		mHandWriteEditor.setPaintColor(colors[currColorIndex]);
		colorGridView.setNumColumns(adapterColor.getCount());
		colorGridView.setAdapter(adapterColor);
		colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes colors directly. For example, position 1 gives Color.RED.
				currColorIndex = position;
				mHandWriteEditor.setPaintColor(colors[position]);
				adapterColor.setCurrentIndex(position);
				adapterColor.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_change_pen_btn:
			if (optionsLinearLayout.getVisibility() == View.VISIBLE) {
				optionsLinearLayout.setVisibility(View.INVISIBLE);
			} else {
				optionsLinearLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.detail_close_btn:
			// Close empties the pad before finishing. Save, below, finishes without clearing it.
			mHandWriteEditor.emptyWall();
			this.finish();
			break;
		case R.id.detail_save_btn:
			this.finish();
			break;
		case R.id.detail_clear_notes_btn:
			isclear = true;
			mHandWriteEditor.emptyWall();

			break;
		case R.id.detail_revocation_note_btn:
			mHandWriteEditor.revocation();
			break;
		default:
			break;
		}
	}
}
