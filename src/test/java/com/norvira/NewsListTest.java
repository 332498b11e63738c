/*
 * Tests the three news list tabs and the news detail screen against the stub server. Each list is
 * opened through Host.tab and read through its wrapped adapter, where every row is a single
 * TextView and the last row is the load-more row. Clicks go through the MyListView, whose
 * pull-to-refresh header is position 0. Failures are checked by toast text and waited for with
 * Host.waitFor, since a toast only follows a finished load.
 */
package com.norvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvira.util.MyListView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news tabs 1-3 (lists id=1..3) and the detail screen against stubs/server.py, 5 items a page. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	private static final String[] PAGE_TITLES = { "最新新闻", "彩市资讯", "网站公告" };
	private static final String[] TOP_NEWS = { "第145期开奖结果已公布", "年末开奖安排", "服务器升级公告" };
	/**
	 * Items in each list across both pages, so after load-more the list holds that many rows plus
	 * the load-more row.
	 */
	private static final int[] ITEMS = { 7, 6, 6 };

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private static MyListView list(Activity tab) {
		return (MyListView) tab.findViewById(R.id.listView);
	}

	/** The rows below the pull-to-refresh header, as the list's own adapter draws them. */
	private static List<TextView> rows(Activity tab) {
		// Unwraps the header adapter and asks for each row with no view to reuse.
		ListAdapter rows = ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
		List<TextView> views = new ArrayList<TextView>();
		for (int i = 0; i < rows.getCount(); i++) {
			views.add((TextView) rows.getView(i, null, list(tab)));
		}
		return views;
	}

	private static List<String> titles(Activity tab) {
		List<String> titles = new ArrayList<String>();
		for (TextView row : rows(tab)) {
			titles.add(row.getText().toString());
		}
		return titles;
	}

	private static Activity open(int list) throws Exception {
		Activity tab = Host.tab(list);
		// A list that failed to load holds only the load-more row, so more than one row means
		// items arrived.
		Host.waitFor(() -> rows(tab).size() > 1);
		return tab;
	}

	@Test
	public void openingATabLoadsItsFirstPage() throws Exception {
		// Each list opens on a first page of five items plus the load-more row, with its top news
		// shown above the list.
		for (int list = 1; list <= 3; list++) {
			Activity tab = open(list);
			assertEquals(PAGE_TITLES[list - 1], MainTabActivity.tv_title.getText().toString());
			assertEquals(TOP_NEWS[list - 1], ((TextView) tab.findViewById(R.id.tv_content)).getText().toString());
			List<String> titles = titles(tab);
			assertEquals(6, titles.size());
			assertEquals("查看更多", titles.get(5));
		}
		// List 1 is opened again to check the title of its first item.
		assertEquals("第145期开奖公告", titles(open(1)).get(0));
	}

	@Test
	public void moreAppendsTheNextPageOnce() throws Exception {
		for (int list = 1; list <= 3; list++) {
			Activity tab = open(list);
			List<String> firstPage = titles(tab).subList(0, 5);
			// Position 6 is the load-more row, one past the five items because of the header.
			list(tab).performItemClick(null, 6, 0);
			int items = ITEMS[list - 1];
			Host.waitFor(() -> rows(tab).size() == items + 1);
			List<String> titles = titles(tab);
			assertEquals(firstPage, titles.subList(0, 5));
			// No item of the second page repeats an item of the first.
			assertEquals(items, titles.subList(0, items).stream().distinct().count());
			// The load-more row stays last after the append.
			assertEquals("查看更多", titles.get(items));
		}
	}

	@Test
	public void pullingDownPastTheHeaderReloadsTheFirstPage() throws Exception {
		Activity tab = open(1);
		list(tab).performItemClick(null, 6, 0);
		Host.waitFor(() -> rows(tab).size() == 8);
		TextView tips = (TextView) tab.findViewById(R.id.head_tipsTextView);
		TextView updated = (TextView) tab.findViewById(R.id.head_lastUpdatedTextView);

		Host.pull(list(tab), 60); // a third of that shows less than the header: no refresh
		// Gives a refresh time to arrive had one started, so an unchanged count means none did.
		Thread.sleep(1500);
		Host.idle();
		assertEquals(8, rows(tab).size());
		// After a short pull, the header goes back to DONE and shows the pull tip.
		assertEquals("下拉刷新", tips.getText().toString());

		// 400 pixels shows about 133 pixels of header, enough to refresh. The release switches the
		// tip and the progress bar before any reload arrives.
		Host.pull(list(tab), 400);
		assertEquals("正在刷新...", tips.getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.head_progressBar).getVisibility());
		// The reload replaces both pages with the first one. onRefreshComplete writes the update
		// time and returns the tip to the pull text.
		Host.waitFor(() -> rows(tab).size() == 6 && updated.getText().length() > 0);
		assertEquals("下拉刷新", tips.getText().toString());
		assertEquals("第145期开奖公告", titles(tab).get(0));
	}

	@Test
	public void anItemReadInTheAppOpensTheDetailScreen() throws Exception {
		Activity tab = open(1);
		// Position 1 is the first item. It turns red as read and, having no address, opens the
		// in-app detail screen with its id.
		list(tab).performItemClick(null, 1, 0);
		assertEquals(Color.RED, rows(tab).get(0).getCurrentTextColor());
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("101", started.getStringExtra("news_id"));

		// The detail screen is built from the intent the list started, as Android would deliver
		// it.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.tv_title);
		// The title fills in once the detail read returns.
		Host.waitFor(() -> title.getText().length() > 0);
		assertEquals("第145期开奖公告", title.getText().toString());
		assertEquals("第145期开奖公告\n\n第1条新闻的正文。",
				((TextView) detail.findViewById(R.id.tv_content)).getText().toString().trim());
	}

	@Test
	public void anItemWithAnAddressOpensIt() throws Exception {
		Activity tab = open(1);
		// Position 3 is the third item, and only the clicked row turns red.
		list(tab).performItemClick(null, 3, 0);
		assertEquals(Color.RED, rows(tab).get(2).getCurrentTextColor());
		assertEquals(Color.BLACK, rows(tab).get(0).getCurrentTextColor());
		// The view intent is started through the application context, so it is read from the
		// application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/news/103", started.getDataString());
	}

	private static void expectToast(String text) throws Exception {
		// Waits for the text instead of checking once, because the toast follows a read.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static NewsDetailActivity detail(String newsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent.putExtra("news_id", newsId))
				.setup().get();
	}

	@Test
	public void anAnswerThatIsNotTheExpectedJsonIsReported() throws Exception {
		// An id the stub doesn't know gets an answer the detail screen can't parse.
		detail("999");
		expectToast("Json解释错误");

		StubServer.stop(); // a server that knows no list
		// A plain 404 server on the stub's port answers every path with text, so the list gets a
		// body that isn't JSON.
		HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.port()), 0);
		notFound.createContext("/", exchange -> {
			byte[] body = "Not Found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		notFound.start();
		try {
			// Clears the detail screen's toast so only the list's own toast can satisfy the wait.
			ShadowToast.reset();
			Host.tab(2);
			expectToast("Json解释错误");
		} finally {
			// Stopped with no delay so the port is free for later tests.
			notFound.stop(0);
		}
	}

	@Test
	public void noAnswerIsReportedAsATimeout() throws Exception {
		StubServer.stop();
		Activity tab = Host.tab(3);
		expectToast("网络请求超时，请稍后再试");
		// When the first page fails, only the load-more row is left.
		assertEquals(1, rows(tab).size());
		// Reset so that the detail screen's own toast is the one awaited.
		ShadowToast.reset();
		detail("301");
		expectToast("网络请求超时，请稍后再试");
	}
}
