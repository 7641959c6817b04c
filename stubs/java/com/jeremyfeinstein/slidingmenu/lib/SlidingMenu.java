// Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// written from this app's calls only. A FrameLayout holding the menu behind and the content above:
// showing the menu slides the content to the right so that only the behind offset of it stays
// visible; showing the content puts it back over the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies at the left, behind the content. */
	public static final int LEFT = 0;
	/** A horizontal fling anywhere on the screen opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View behind;
	private View above;
	private boolean menuShowing;
	private boolean slidingEnabled = true;
	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	// Kept only: the menu opens at once, without the scroll the scale would act on.
	private float behindScrollScale;
	private final GestureDetector flingDetector;

	public SlidingMenu(Context context) {
		super(context);
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0) {
					showMenu();
				} else {
					showContent();
				}
				return true;
			}
		});
	}

	/** The view shown above the menu (the activity's content view). */
	public void setContent(View view) {
		if (above != null) {
			removeView(above);
		}
		above = view;
		addView(view);
		apply();
	}

	/** The menu view, behind the content. */
	public void setMenu(View view) {
		if (behind != null) {
			removeView(behind);
		}
		behind = view;
		addView(view, 0);
		apply();
	}

	/**
	 * Opens at once with no animation, unlike the library, which scrolls the content aside.
	 */
	public void showMenu() {
		menuShowing = true;
		apply();
	}

	public void showContent() {
		menuShowing = false;
		apply();
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * The mode is stored but never read, so the menu always sits at the left; the library's
	 * setMode can also place it at the right or on both sides.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		apply();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** The menu is visible only while showing; the content then keeps behindOffset of its width. */
	private void apply() {
		if (behind != null) {
			behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
		if (above != null) {
			above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	/**
	 * Only a fling is acted on, while the library also lets the content be dragged open by the
	 * finger.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN) {
			flingDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu along the left edge of the moved content.
		if (menuShowing && shadow != null && above != null) {
			int edge = (int) (above.getLeft() + above.getTranslationX());
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}
}
