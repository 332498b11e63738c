/*
 * Exercises tab 0, the Main activity, against the stub server: what opening shows, the forced
 * update, manual and automatic refresh, choosing a site, a failed config read and repeated failed
 * reads. Each test opens its own tab through Host.tab, except the one that closes the tab, which
 * builds Main directly so it can drive the lifecycle. Results of reads arrive through the main
 * looper, so assertions follow Host.waitFor or an explicit idle.
 */
package com.norvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellavex.calendar.DateWidget;
import com.vellavex.calendar.DayStyle;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The draw tab against stubs/server.py, whose newest draw is 2026 issue 145: 8,17,25,34,39,47,6. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Ball views in the order the draw's seven numbers fill them.
	 */
	private static final int[] NUMBERS = { R.id.textview1, R.id.textview2, R.id.textview3,
			R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7 };

	private Main main;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** The tab ticks its auto-refresh box one interval after it opens, from a thread that outlives
	 * the test: stop any reads and make that tick change nothing. */
	@After
	public void quiet() {
		CheckBox box = (CheckBox) main.findViewById(R.id.auto_fresh_checkbox);
		// The first setChecked runs with the tab's listener still attached, so the tab sees the
		// box unticked. The listener is then removed, so the final tick fires no listener.
		box.setChecked(false);
		box.setOnCheckedChangeListener(null);
		box.setChecked(true);
	}

	private TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	/**
	 * Ball colours are set as the add colour of a LightingColorFilter on the background, so that
	 * is where the test reads them.
	 */
	private static int filterColor(TextView ball) {
		return ((LightingColorFilter) ball.getBackground().getColorFilter()).getColorAdd();
	}

	private DateWidget calendar() {
		// The tab places its DateWidget as the first child of calendar_layout.
		return (DateWidget) ((ViewGroup) main.findViewById(R.id.calendar_layout)).getChildAt(0);
	}

	private TextView calendarDay(int day) {
		DateWidget widget = calendar();
		// Row 0 is the weekday header, so the search starts at row 1. Blank cells have empty text
		// and never match.
		for (int row = 1; row < widget.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) widget.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				TextView cell = (TextView) cells.getChildAt(i);
				if (cell.getText().toString().equals(Integer.toString(day))) {
					return cell;
				}
			}
		}
		throw new AssertionError("no day " + day);
	}

	private void refresh() throws Exception {
		main.findViewById(R.id.refresh).performClick();
		// The progress bar shows as soon as the click is handled, before any read returns. The
		// read is done when the bar is gone again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bar).getVisibility());
		Host.waitFor(() -> main.findViewById(R.id.bar).getVisibility() == View.GONE);
	}

	@Test
	public void openingShowsTheNewestDrawAndTheMonthOfDrawDays() throws Exception {
		main = (Main) Host.tab(0);
		assertEquals("2026年145期开奖结果", MainTabActivity.tv_title.getText().toString());
		assertEquals("2026年12月开奖日期", text(R.id.schedule_title).getText().toString());

		DateWidget widget = calendar();
		ViewGroup header = (ViewGroup) widget.getChildAt(0);
		assertEquals("日", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("六", ((TextView) header.getChildAt(6)).getText().toString());
		assertEquals(6, widget.getChildCount()); // December 2026 starts on a Tuesday: five weeks
		// With weeks starting on Sunday, a Tuesday 1st leaves two blank cells before it.
		assertEquals("", ((TextView) ((ViewGroup) widget.getChildAt(1)).getChildAt(1)).getText().toString());
		assertEquals("1", ((TextView) ((ViewGroup) widget.getChildAt(1)).getChildAt(2)).getText().toString());
		// The stub's draw days include the 31st, so that cell gets the draw background.
		assertEquals(DayStyle.iColorBkgData, ((ColorDrawable) calendarDay(31).getBackground()).getColor());
		// Day 2 is expected to be plain. If the test runs on that very day, today's colours would
		// cover it, so day 4 is used instead.
		Calendar today = Calendar.getInstance();
		int plainDay = today.get(Calendar.YEAR) == 2026 && today.get(Calendar.MONTH) == Calendar.DECEMBER
				&& today.get(Calendar.DAY_OF_MONTH) == 2 ? 4 : 2;
		assertEquals(DayStyle.iColorBkg, ((ColorDrawable) calendarDay(plainDay).getBackground()).getColor());

		String[] numbers = { "8", "17", "25", "34", "39", "47", "6" };
		for (int i = 0; i < 7; i++) {
			assertEquals(numbers[i], text(NUMBERS[i]).getText().toString());
			assertEquals(Color.WHITE, text(NUMBERS[i]).getCurrentTextColor());
		}
		// Ball colours depend on the number. These three are the first three balls of the stub's
		// draw.
		assertEquals(Color.parseColor("#FF0000"), filterColor(text(R.id.textview1)));
		assertEquals(Color.parseColor("#009900"), filterColor(text(R.id.textview2)));
		assertEquals(Color.parseColor("#000099"), filterColor(text(R.id.textview3)));
		assertEquals("鸡", text(R.id.alias1).getText().toString());
		assertEquals("猪", text(R.id.alias7).getText().toString());
		// The installed version is current, so no update dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOlderVersionMustUpdate() throws Exception {
		// Lowers the installed versionCode to 2 so the version check finds the app out of date.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.norvira").versionCode = 2;
		main = (Main) Host.tab(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		// The dialog can't be cancelled, so its button is the only way on.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The button opens the download address in a viewer and closes the tab.
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("https://www.updates.example/168live.apk", update.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void refreshReadsTheDrawAgainAndRedraws() throws Exception {
		main = (Main) Host.tab(0);
		View calendar = calendar();
		// Emptying the first ball first means its text can only come back from a new read.
		text(R.id.textview1).setText("");
		refresh();
		assertEquals("8", text(R.id.textview1).getText().toString());
		// Refresh builds a new calendar widget rather than updating the old one.
		assertNotSame(calendar, calendar());
	}

	@Test
	public void theChosenSiteIsReadNext() throws Exception {
		main = (Main) Host.tab(0);
		Spinner sites = (Spinner) main.findViewById(R.id.sourceUrl);
		// The stub config lists two sites.
		assertEquals(2, sites.getCount());
		assertEquals("站点1", sites.getItemAtPosition(0));
		// Selecting the second site, then idling so the selection callback runs, decides which
		// site the next refresh reads.
		sites.setSelection(1);
		Host.idle();
		refresh();
		// getData moves the site it read to the top of the list
		assertEquals("站点2", sites.getItemAtPosition(0));
		assertEquals("站点1", sites.getItemAtPosition(1));
		assertEquals("8", text(R.id.textview1).getText().toString());
	}

	@Test
	public void autoRefreshTicksItselfReadsEveryIntervalAndStopsWhenUnticked() throws Exception {
		main = (Main) Host.tab(0);
		// Shortens the interval field so that later reads come within the test's waits.
		text(R.id.interval).setText("1");
		CheckBox box = (CheckBox) main.findViewById(R.id.auto_fresh_checkbox);
		assertFalse(box.isChecked());
		Host.waitFor(box::isChecked); // five seconds, the layout's interval, after opening
		// While auto-refresh is on, the manual refresh button can't be clicked.
		assertFalse(main.findViewById(R.id.refresh).isClickable());
		// Lets a read already in flight finish, so the cleared ball can only refill from a later
		// tick.
		Thread.sleep(300);
		Host.idle();
		text(R.id.textview1).setText("");
		Host.waitFor(() -> text(R.id.textview1).getText().length() > 0);
		// A real click unticks the box through its listener, which stops the reads and makes
		// refresh clickable again.
		box.performClick();
		assertFalse(box.isChecked());
		assertTrue(main.findViewById(R.id.refresh).isClickable());
	}

	@Test
	public void anUnreadableConfigStillSetsUpTheTabAndSaysSo() throws Exception {
		// With the server down, the config can't be read, yet the tab must still build its
		// calendar and refresh button.
		StubServer.stop();
		main = (Main) Host.tab(0);
		assertEquals("网络请求超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		// No sites are known, so the site list is empty.
		assertEquals(0, ((Spinner) main.findViewById(R.id.sourceUrl)).getCount());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// No draw days are known, so today's cell shows today's background.
		assertEquals(DayStyle.iColorBkgToday, ((ColorDrawable) calendarDay(today).getBackground()).getColor());
		assertTrue(main.findViewById(R.id.refresh).hasOnClickListeners());
	}

	@Test
	public void closingTheTabStopsAutoRefresh() throws Exception {
		Host.start();
		// Built outside Host.tab so the test holds the controller that pauses, stops and destroys
		// the tab. Host.start() runs first so that a host exists, as it would in the app.
		ActivityController<Main> tab = Robolectric.buildActivity(Main.class).setup();
		main = tab.get();
		text(R.id.interval).setText("1");
		CheckBox box = (CheckBox) main.findViewById(R.id.auto_fresh_checkbox);
		text(R.id.textview1).setText("");
		// Ticking the box by click starts auto-refresh, and the refilled ball shows that reads are
		// running.
		box.performClick();
		Host.waitFor(() -> text(R.id.textview1).getText().length() > 0);
		// Closing the tab must stop its timer.
		tab.pause().stop().destroy();
		// Lets a read already under way finish before the ball is cleared.
		Thread.sleep(300);
		Host.idle();
		text(R.id.textview1).setText("");
		// Two and a half seconds covers two one-second intervals, and the ball must still be empty
		// afterwards.
		Thread.sleep(2500);
		Host.idle();
		assertEquals("", text(R.id.textview1).getText().toString());
		box.setOnCheckedChangeListener(null); // ticked with its flag down: quiet() would start a read
	}

	@Test
	public void fiveFailedReadsInARowSuggestAnotherSite() throws Exception {
		main = (Main) Host.tab(0);
		StubServer.stop();
		// Four failures in a row clear the balls but show no message.
		for (int i = 0; i < 4; i++) {
			refresh();
		}
		assertEquals("", text(R.id.textview1).getText().toString());
		// A failed read leaves the first ball empty, with black text and a white filter.
		assertEquals(Color.BLACK, text(R.id.textview1).getCurrentTextColor());
		assertEquals(Color.WHITE, filterColor(text(R.id.textview1)));
		assertEquals(0, ShadowToast.shownToastCount());
		// The fifth failure in a row brings the toast that suggests another site.
		refresh();
		assertEquals("无法读取当前数据源，请选择其他站点！", ShadowToast.getTextOfLatestToast());
	}
}
