package com.eltetro.android.siji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle, with an optional outside and inside border ring
 * (attributes border_thickness, border_outside_color, border_inside_color).
 */
public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All three attributes default to 0, and a color of 0 is treated as "no ring".
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// There is nothing to draw before layout has given the view a size.
		if (0 == width || 0 == height) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		// The circle fits the shorter side: 100x80 gives radius 40.
		float radius = Math.min(width, height) / 2f;

		// Each colored ring takes borderThickness off the picture's radius, outside ring first.
		int rings = (0 != borderOutsideColor ? 1 : 0) + (0 != borderInsideColor ? 1 : 0);
		// For example, with radius 40, thickness 4 and both colors set, the picture is clipped to
		// radius 32.
		float imageRadius = radius - rings * borderThickness;

		// save and restore keep the clip from cutting off the rings drawn next.
		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (0 < borderThickness) {
			borderPaint.setStrokeWidth(borderThickness);
			// A stroke is centred on its path, so the outside ring is drawn half a thickness in.
			// With radius 40 and thickness 4 it is drawn at 38 (covering 36 to 40), and the inside
			// ring at 34.
			float ringRadius = radius - borderThickness / 2f;
			if (0 != borderOutsideColor) {
				borderPaint.setColor(borderOutsideColor);
				canvas.drawCircle(cx, cy, ringRadius, borderPaint);
				ringRadius -= borderThickness;
			}
			if (0 != borderInsideColor) {
				borderPaint.setColor(borderInsideColor);
				canvas.drawCircle(cx, cy, ringRadius, borderPaint);
			}
		}
	}
}
