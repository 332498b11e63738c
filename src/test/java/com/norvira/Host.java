/*
 * Test helpers for tabs under Robolectric. tab() switches the TabHost, builds the activity named
 * by that tab's intent through its lifecycle, and puts its window into the host's tab content so
 * its views count as shown. idle and waitFor let work posted to the main looper, such as the
 * results of reads, run between checks, and pull feeds a view a simple downward drag.
 */
package com.norvira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays the tab host's part under Robolectric, whose TabHost starts no tab activity: starts
 * MainTabActivity and then the current tab's activity, whose window goes into the tab content.
 */
final class Host {

	static MainTabActivity start() {
		// setup() runs create, start, post-create and resume, and then makes the activity visible.
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	static Activity tab(MainTabActivity host, int index) throws Exception {
		TabHost tabHost = host.getTabHost();
		tabHost.setCurrentTab(index);
		// The tab spec's content is read from its shadow as an Intent, and that intent's component
		// names the activity to build.
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Built with the tab's own intent so the activity sees the same extras. It isn't made
		// visible itself; instead its decor view is attached under the host's tab content.
		Activity activity = Robolectric.buildActivity(type, intent).create().start()
				.postCreate(null).resume().get();
		((ViewGroup) host.findViewById(android.R.id.tabcontent))
				.addView(activity.getWindow().getDecorView());
		// Runs anything the new tab posted while starting.
		idle();
		return activity;
	}

	static Activity tab(int index) throws Exception {
		// Starts a new host on every call, so tests never share one.
		return tab(start(), index);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds with a 20 ms sleep each, which is ten seconds plus whatever the checks
		// and idling take.
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The sleep gives other threads time to post their results before the next idle.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** A finger put on the list, moved down by distance pixels and lifted. */
	static void pull(ViewGroup list, int distance) {
		// Events at x 50 move from y 5 to 5 plus distance. MyListView shows a third of that
		// distance as header.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 5 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 5 + distance, 0));
		idle();
	}
}
