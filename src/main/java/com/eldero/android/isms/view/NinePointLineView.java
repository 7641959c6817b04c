/*
 * Custom view that draws a 3×3 pattern pad. layoutPoints computes the point centres from the
 * current size, and onTouchEvent collects points through joinPoint into the chosen list. When the
 * finger lifts, the sequence becomes a digit string that is handed to check. check asks
 * ViewMethod.checkPwd for a verdict keyword and then saves, clears or swaps patterns through
 * ViewMethod, updates the prompt, or finishes the activity. onDraw renders the prompt, lines and
 * circles from the same state.
 */
package com.eldero.android.isms.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.eldero.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图：3×3 九个点，手指经过的点依次连成密码（"1"-"9"），
 * 松手后交给 ViewMethod.checkPwd 判断。
 * mode：FIRST 首次设置，LOGIN 解锁验证，MODIFY 修改密码。
 */
public class NinePointLineView extends View {

	private Activity activity;
	private String mode;
	private ViewMethod viewMethod;
	private String message;

	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	private float radius;
	/**
	 * Holds indices 0-8 in the order they were reached, and each index appears at most once.
	 */
	private List<Integer> chosen = new ArrayList<Integer>();
	private float touchX, touchY;
	private boolean touching;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * modifyFlag、statusBarHeight、firstGesture 不影响本视图：触摸坐标取视图内坐标。
	 */
	public NinePointLineView(Activity activity, String mode, String modifyFlag, int statusBarHeight, boolean firstGesture) {
		super(activity);
		this.activity = activity;
		this.mode = mode;
		viewMethod = new ViewMethod(activity);
		message = "MODIFY".equals(mode) ? "请输入原手势密码" : "请绘制手势密码";

		float density = activity.getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setColor(Color.GRAY);
		chosenPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		linePaint.setStrokeWidth(4 * density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 按视图大小排列九个点；视图还没有大小时用屏幕大小
	 */
	private void layoutPoints() {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			w = Constant.PHONE_WIDTH;
			h = Constant.PHONE_HEIGHT;
		}
		if (w == 0 || h == 0) {
			w = getResources().getDisplayMetrics().widthPixels;
			h = getResources().getDisplayMetrics().heightPixels;
		}
		// The grid is a square of side min(w,h) centred in the view. For 1080×1920 the cell is
		// 360, left is 0 and top is 420, so the middle point (index 4) sits at (540, 960) with
		// radius 90.
		float cell = Math.min(w, h) / 3f;
		float left = (w - 3 * cell) / 2;
		float top = (h - 3 * cell) / 2;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3 + 0.5f);
			pointY[i] = top + cell * (i / 3 + 0.5f);
		}
		radius = cell / 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The grid is recomputed on every draw and every touch, so it follows size changes without
		// an onSizeChanged override.
		layoutPoints();
		canvas.drawText(message, getWidth() / 2f, textPaint.getTextSize() * 1.5f, textPaint);
		for (int i = 1; i < chosen.size(); i++) {
			int a = chosen.get(i - 1);
			int b = chosen.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
		}
		if (touching && chosen.size() > 0) {
			int last = chosen.get(chosen.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			if (chosen.contains(i)) {
				canvas.drawCircle(pointX[i], pointY[i], radius / 3, chosenPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		layoutPoints();
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture always starts from an empty selection, so a point under the first
			// touch becomes the first digit.
			chosen.clear();
			touching = true;
			joinPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			joinPoint();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			joinPoint();
			if (chosen.size() > 0) {
				StringBuilder pwd = new StringBuilder();
				for (int i : chosen) {
					// Stored digits are indices plus one, so sweeping the top row gives [0,1,2],
					// which becomes "123".
					pwd.append(i + 1);
				}
				check(pwd.toString());
			}
			// Cleared after every check, so the next gesture starts fresh whatever the verdict.
			chosen.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			chosen.clear();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 手指进入某点半径内且该点未选过时，把它连入密码
	 */
	private void joinPoint() {
		for (int i = 0; i < 9; i++) {
			float dx = touchX - pointX[i];
			float dy = touchY - pointY[i];
			// A point is added only when its circle contains a sampled touch position. A fast
			// swipe can pass over a point between two samples without selecting it.
			if (!chosen.contains(i) && dx * dx + dy * dy <= radius * radius) {
				chosen.add(i);
			}
		}
	}

	/**
	 * checkPwd 只判断不保存，保存、修改都在这里按结果调用
	 */
	private void check(String pwd) {
		String res = viewMethod.checkPwd(pwd, mode);
		if ("success".equals(res)) {
			// Completing first-time setup also records in private preferences that the first-time
			// flag is now false.
			if ("FIRST".equals(mode)) {
				activity.getSharedPreferences("Weimenhui", Activity.MODE_PRIVATE).edit().putBoolean("is_firstnp", false).commit();
			}
			activity.finish();
		} else if ("need2save".equals(res)) {
			viewMethod.savePwd(pwd, mode);
			message = "请再次绘制手势密码";
		} else if ("pwdIswrong".equals(res)) {
			if ("FIRST".equals(mode)) {
				// 首次设置时保存的是第一次绘制的密码，不一致就清掉重来
				viewMethod.savePwd("", mode);
				message = "两次绘制不一致，请重新绘制";
			} else {
				message = "手势密码错误，请重试";
			}
		} else if ("modify_check_success".equals(res)) {
			// After the old pattern is accepted, the prompt asks for a new one, and the next
			// gesture goes through checkPwd again in the same mode.
			viewMethod.changePwd();
			message = "请绘制新手势密码";
		} else if ("modify_check_fail".equals(res)) {
			message = "手势密码错误，请重试";
		} else if ("modify_need2save".equals(res)) {
			viewMethod.savefirstPwd(pwd, mode);
			message = "请再次绘制新手势密码";
		} else if ("modify_success".equals(res)) {
			// On a confirmed change, ViewMethod updates and clears its stored patterns in this
			// order before the screen closes.
			viewMethod.updatePwd();
			viewMethod.clearOldPwd();
			viewMethod.clearfirstPwd();
			activity.finish();
		} else if ("modify_wrong".equals(res)) {
			viewMethod.clearfirstPwd();
			message = "两次绘制不一致，请重新绘制";
		}
	}
}
