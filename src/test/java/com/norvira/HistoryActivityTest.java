/*
 * Drives the history tab through Host. Each test starts the stub server, opens tab 4 in a fresh
 * host and waits until the list has an adapter. Rows are read through the wrapped adapter, so the
 * pull-to-refresh header isn't counted. Clicks go through the list itself, where the header adds
 * one to each position.
 */
package com.norvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvira.util.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The history tab against stubs/server.py: draws 145 down to 138, five a page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private HistoryActivity history;

	@Before
	public void open() throws Exception {
		StubServer.start();
		history = (HistoryActivity) Host.tab(4);
		// The adapter is set once the first load arrives, so every test begins with the first page
		// in place.
		Host.waitFor(() -> list().getAdapter() != null);
	}

	private MyListView list() {
		return (MyListView) history.findViewById(R.id.lv_history);
	}

	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private String date(int row) {
		return ((TextView) rows().getView(row, null, list()).findViewById(R.id.tv_date)).getText().toString();
	}

	@Test
	public void openingShowsTheFirstPageNewestFirst() {
		assertEquals("开奖记录", MainTabActivity.tv_title.getText().toString());
		// Five draws plus the row that loads more.
		assertEquals(6, rows().getCount());
		assertEquals("2026-145", date(0));
		assertEquals("2026-141", date(4));
		View row = rows().getView(0, null, list());
		TextView first = (TextView) row.findViewById(R.id.textview1);
		assertEquals("8", first.getText().toString());
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		// The ball colour is carried by the background's colour filter, not by the text.
		assertEquals(Color.parseColor("#FF0000"),
				((LightingColorFilter) first.getBackground().getColorFilter()).getColorAdd());
		assertEquals("鸡", ((TextView) row.findViewById(R.id.alias1)).getText().toString());
		assertEquals("羊", ((TextView) row.findViewById(R.id.alias4)).getText().toString());
		assertEquals("更多历史记录", ((TextView) rows().getView(5, null, list())).getText().toString());
	}

	@Test
	public void moreAppendsTheNextPage() throws Exception {
		// List position 6 is wrapped row 5, the load-more row, because the header is position 0.
		list().performItemClick(null, 6, 0);
		// The second page brings the last three draws of the stub's range: eight draws plus the
		// load-more row.
		Host.waitFor(() -> rows().getCount() == 9);
		assertEquals("2026-141", date(4));
		assertEquals("2026-140", date(5));
		assertEquals("2026-138", date(7));
	}

	@Test
	public void pullingDownReloadsTheFirstPage() throws Exception {
		list().performItemClick(null, 6, 0);
		Host.waitFor(() -> rows().getCount() == 9);
		// 400 pixels of finger travel shows about 133 pixels of header, which is enough for the
		// release to refresh. The first page then replaces the list rather than being appended to
		// it.
		Host.pull(list(), 400);
		Host.waitFor(() -> rows().getCount() == 6);
		assertEquals("2026-145", date(0));
	}

	@Test
	public void aFailedLoadClosesTheProgressDialog() throws Exception {
		// With no server the load fails. The progress dialog must open on the click and close
		// afterwards, leaving the first page in place and the tab open.
		StubServer.stop();
		list().performItemClick(null, 6, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Host.waitFor(() -> !progress.isShowing());
		assertEquals(6, rows().getCount());
		assertFalse(history.isFinishing());
	}
}
