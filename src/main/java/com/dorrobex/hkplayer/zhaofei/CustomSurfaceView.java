package com.dorrobex.hkplayer.zhaofei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.hikvision.sdk.net.bean.CustomRect;

/**
 * A SurfaceView that, while a zoom listener is set, turns a two-finger pinch into rectangles: the
 * view's own rect and that rect scaled (never below 1x) about the point where the pinch started.
 */
public class CustomSurfaceView extends SurfaceView {

	public interface OnZoomListener {
		void onZoomChange(CustomRect originalRect, CustomRect curRect);
	}

	/**
	 * With no listener, touches go to SurfaceView's own handling.
	 */
	private OnZoomListener mZoomListener;
	/**
	 * True from a two-finger start until the gesture ends or only one finger is left.
	 */
	private boolean mPinching = false;
	private float mStartDistance;
	private float mPivotX;
	private float mPivotY;

	public CustomSurfaceView(Context context) {
		super(context);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnZoomListener(OnZoomListener listener) {
		mZoomListener = listener;
		// Setting a listener drops any pinch in progress.
		mPinching = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mZoomListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third finger does not move the start
			// distance or pivot.
			if (event.getPointerCount() == 2) {
				mPinching = true;
				mStartDistance = distance(event);
				mPivotX = (event.getX(0) + event.getX(1)) / 2;
				mPivotY = (event.getY(0) + event.getY(1)) / 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPinching && event.getPointerCount() >= 2) {
				// A zero start distance (both fingers on one point) gives scale 1, avoiding a
				// division by zero.
				float scale = mStartDistance > 0 ? distance(event) / mStartDistance : 1f;
				// Clamped so pinching in never shrinks the view below its own rect.
				if (scale < 1f) {
					scale = 1f;
				}
				float w = getWidth();
				float h = getHeight();
				CustomRect original = new CustomRect(0, 0, w, h);
				// Scaling about the pivot keeps it in place: e.g. pivot 50 in a 100 wide view at 2x
				// gives left -50 and right 150.
				CustomRect current = new CustomRect(mPivotX - mPivotX * scale, mPivotY - mPivotY * scale,
						mPivotX + (w - mPivotX) * scale, mPivotY + (h - mPivotY) * scale);
				mZoomListener.onZoomChange(original, current);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting finger, so 2 means one finger stays down.
			if (event.getPointerCount() <= 2) {
				mPinching = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPinching = false;
			break;
		default:
			break;
		}
		// The whole gesture is kept (from the first finger on) so the second finger's events arrive.
		return true;
	}

	/**
	 * Measures between pointers 0 and 1 only; any further fingers are ignored.
	 */
	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
