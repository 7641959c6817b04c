/*
 * ListView with a pull-to-refresh header. The header is measured once and hidden by a top padding
 * of minus its height. onTouchEvent tracks a downward drag that begins while the first row is
 * visible, grows the header by the drag distance, and moves between states through setState, which
 * also swaps the arrow, spinner and tip text. Releasing past the threshold enters REFRESHING and
 * calls the listener, and the caller must then call onRefreshComplete to hide the header again.
 */
package com.eldero.android.isms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.sdfwn.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：列表头部一行（pull_refresh_header），平时用负的上边距隐藏，
 * 在列表顶部向下拉时显示，拉过阈值松手即刷新。
 */
public class PushRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private View arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private int headHeight;
	// 松手刷新需要下拉的距离：头部高度与 60dp 中的较大者
	private int threshold;
	private int state = DONE;
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public PushRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured with unconstrained specs to get
		// its natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// With density 2 the minimum is 60×2+0.5 = 120.5, truncated to 120 px. A taller header
		// raises the threshold to its own height.
		threshold = Math.max(headHeight, (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f));

		// The header is not selectable, so taps on it are not treated as item clicks.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Recording can also begin mid-drag, when the list scrolls back to the top during a
			// move.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != REFRESHING) {
				int dy = (int) (ev.getY() - startY);
				if (dy > 0) {
					setState(dy >= threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// A padding of dy minus the header height reveals exactly dy pixels: with a 50
					// px header, a 30 px pull gives a padding of -20.
					headView.setPadding(0, dy - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the threshold just hides the header. While REFRESHING, nothing
			// changes here until onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			// The header stays fully shown for the whole refresh.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	/**
	 * 刷新结束：隐藏头部，显示最近更新时间
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
