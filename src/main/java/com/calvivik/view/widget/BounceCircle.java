package com.calvivik.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Full-screen overlay that draws an unread badge being dragged away ("sticky bubble").
 * down() fixes the badge's origin; move() drags a copy of it, joined to the origin by a
 * stretching neck while near; up() either snaps it back (not dragged far enough: the
 * original badge shows again) or dismisses it: then the FinishListener is told, for a
 * single conversation (onSingleDismiss) or for all unread messages (onAllDismiss), and the
 * original badge stays hidden.
 */
public class BounceCircle extends View {

	public interface FinishListener {
		void onSingleDismiss(int value, String targetId);

		void onAllDismiss();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private FinishListener finishListener;
	private View orginView;
	private boolean single;
	private int conversationValue;
	private String targetId;
	private String message = "";
	private float radius;
	private float originX;
	private float originY;
	private float curX;
	private float curY;
	/** Past this distance the neck breaks and releasing dismisses the badge. */
	private float maxDistance;
	private boolean broken;

	public BounceCircle(Context context) {
		this(context, null);
	}

	public BounceCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BounceCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(0xfff43530);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				context.getResources().getDisplayMetrics()));
		maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				context.getResources().getDisplayMetrics());
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/** The badge view that is hidden while dragging and shown again on snap-back. */
	public void setOrginView(View orginView) {
		this.orginView = orginView;
	}

	/** True: the badge of one conversation (onSingleDismiss); false: the total (onAllDismiss). */
	public void setSingle(boolean single) {
		this.single = single;
	}

	/** The conversation whose badge is dragged, reported by onSingleDismiss. */
	public void setConversation(int value, String targetId) {
		this.conversationValue = value;
		this.targetId = targetId;
	}

	/** Starts a drag of a badge of radius r centred at (x, y), showing message. */
	public void down(int r, float x, float y, String message) {
		this.radius = r;
		this.originX = x;
		this.originY = y;
		this.curX = x;
		this.curY = y;
		this.message = message == null ? "" : message;
		this.broken = false;
		invalidate();
	}

	public void move(float x, float y) {
		curX = x;
		curY = y;
		if (distance() > maxDistance) {
			broken = true;
		}
		invalidate();
	}

	private float distance() {
		float dx = curX - originX;
		float dy = curY - originY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public void up() {
		if (broken && distance() > maxDistance) {
			setVisibility(View.GONE);
			if (finishListener != null) {
				if (single) {
					finishListener.onSingleDismiss(conversationValue, targetId);
				} else {
					finishListener.onAllDismiss();
				}
			}
			return;
		}
		// Snap back to the origin, then show the real badge again.
		final float startX = curX;
		final float startY = curY;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				curX = startX + (originX - startX) * f;
				curY = startY + (originY - startY) * f;
				invalidate();
				if (f >= 1f) {
					setVisibility(View.GONE);
					if (orginView != null) {
						orginView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius <= 0) {
			return;
		}
		float d = distance();
		if (!broken && d > 0) {
			// The origin shrinks as the neck stretches.
			float originRadius = Math.max(radius * (1 - d / maxDistance), radius * 0.3f);
			canvas.drawCircle(originX, originY, originRadius, paint);
			float sin = (curY - originY) / d;
			float cos = (curX - originX) / d;
			float midX = (originX + curX) / 2;
			float midY = (originY + curY) / 2;
			path.reset();
			path.moveTo(originX - originRadius * sin, originY + originRadius * cos);
			path.quadTo(midX, midY, curX - radius * sin, curY + radius * cos);
			path.lineTo(curX + radius * sin, curY - radius * cos);
			path.quadTo(midX, midY, originX + originRadius * sin, originY - originRadius * cos);
			path.close();
			canvas.drawPath(path, paint);
		}
		canvas.drawCircle(curX, curY, radius, paint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(message, curX, curY - (fm.ascent + fm.descent) / 2f, textPaint);
	}
}
