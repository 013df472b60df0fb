package com.eltetro.android.siji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob; a tap toggles it.
 */
public class WiperSwitch extends View {
	private boolean checked = false;
	private OnChangedListener listener = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public WiperSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52x28 dp, which is 104x56 px at density 2. resolveSize still gives way to an
		// exact size or a smaller limit from the parent.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// Half the height rounds the track ends into semicircles and also sets the knob size.
		float radius = height / 2;

		// Green track when on, gray when off.
		paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// The knob sits on the right when on, on the left when off.
		paint.setColor(Color.WHITE);
		float cx = checked ? width - radius : radius;
		// The knob is 2 px smaller than the track, so a rim of the track color shows around it.
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only ACTION_UP toggles. Returning true for the other actions keeps the rest of the
		// gesture coming to this view.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener is called, so the listener receives the new state.
		checked = !checked;
		invalidate();
		if (null != listener) {
			listener.OnChanged(this, checked);
		}
		return super.performClick();
	}

	public void setChecked(boolean checked) {
		// Unlike a tap, this does not call the listener.
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
