/*
 * Turns a vertical drag that starts with the list at its top into header padding, one pixel of
 * header for every three of finger travel. onTouchEvent moves between the four states and sets the
 * padding while the finger moves. setState draws each state on the header's arrow, progress bar
 * and tip text. Once the state is REFRESHING, only onRefreshComplete brings the header back to
 * DONE, so the listener's owner must call it when its reload ends.
 */
package com.norvira.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvira.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header (layout head) at position 0. The header stays hidden
 * until the list, scrolled to its top, is pulled down; released past the header's height it
 * calls OnRefreshListener.onRefresh() and shows the progress bar until onRefreshComplete().
 */
public class MyListView extends ListView {

	private static final int RATIO = 3;// 手指移动距离与头部露出距离之比

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor. Both the padding that hides the header and the release
	 * threshold use it.
	 */
	private int headContentHeight;

	private int state = DONE;
	private boolean isRecorded;// 本次下拉是否从列表顶部开始
	/**
	 * Y of the event where recording began, kept for the rest of the gesture.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header isn't laid out yet, so it is measured with no constraints to learn its
		// natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus its height pushes the whole header above the list's top edge.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a header that can't be selected, so it takes adapter position 0 and every row's
		// list position is one higher than in the wrapped adapter.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Recording also starts on a MOVE, so a gesture that began lower in the list becomes a
			// pull once the list scrolls back to its first item; startY is then where the top was
			// reached.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// Converts finger travel to header pixels. With a header 60 high, a finger 180
				// pixels below startY gives 60 and selects RELEASE_TO_REFRESH, while 90 pixels
				// gives 30 and selects PULL_TO_REFRESH.
				int pulled = ((int) event.getY() - startY) / RATIO;
				if (pulled > 0) {
					setState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Top padding runs from minus the header height upward, so the header follows
					// the finger. setState leaves the padding alone in these two states, so this
					// value is the one that shows.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold starts a refresh, and the listener runs right away
			// inside this touch handler.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// A release short of the threshold only hides the header.
				setState(DONE);
			}
			// Cleared on every UP or CANCEL so the next gesture records its own start.
			isRecorded = false;
			break;
		}
		// Every event also goes on to ListView, so the list still scrolls and handles row clicks
		// during a pull.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		// The arrow shows in every state except REFRESHING. It is turned 180 degrees only when a
		// release would refresh.
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开刷新");
		} else if (state == REFRESHING) {
			tipsTextView.setText("正在刷新...");
			// REFRESHING holds the header fully in view until onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText("下拉刷新");
			if (state == DONE) {
				// PULL_TO_REFRESH keeps the padding the touch handler set; only DONE hides the
				// header.
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// The listener may stay null. A release past the threshold then still enters REFRESHING,
		// and the header stays shown until onRefreshComplete.
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header and stamps the local time of completion. Until this is called, the state
	 * stays REFRESHING and moves are ignored.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
