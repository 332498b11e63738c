/*
 * Checks the tab host itself: the title bar, the six labels that act as tabs, loading of the help
 * tab, and the back-key exit dialog. A label's state is read as the colour of its background
 * ColorDrawable and its current text colour. A highlighted label and the other labels each use a
 * fixed pair of colours. Most tests need only Host.start; the help test goes through Host.tab to
 * get the started HelpActivity.
 */
package com.norvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Labels in tab order: index i is the label that selects tab i.
	 */
	private static final int[] LABELS = { R.id.tv_monitor, R.id.tv_list1, R.id.tv_list2,
			R.id.tv_list3, R.id.tv_history, R.id.tv_help };

	private static void assertLabel(TextView label, String background, String text) {
		// The label's background must be a plain ColorDrawable, or the cast fails the test.
		assertEquals(Color.parseColor(background), ((ColorDrawable) label.getBackground()).getColor());
		assertEquals(Color.parseColor(text), label.getCurrentTextColor());
	}

	@Test
	public void startShowsTitleBarLabelsAndFirstTab() {
		MainTabActivity host = Host.start();
		assertNotNull(MainTabActivity.tv_title);
		assertTrue(MainTabActivity.tv_title.isShown());
		assertEquals(0, host.getTabHost().getCurrentTab());
		// At start, only the first label carries the highlight colours.
		assertLabel((TextView) host.findViewById(R.id.tv_monitor), "#2fb6d4", "#000000");
		for (int i = 1; i < LABELS.length; i++) {
			assertTrue(host.findViewById(LABELS[i]).isShown());
		}
	}

	@Test
	public void tappingALabelHighlightsItAndSwitchesToItsTab() {
		MainTabActivity host = Host.start();
		// Walks from the last tab down, so even the first click moves the current tab away from 0,
		// and the final click brings it back.
		for (int tab = LABELS.length - 1; tab >= 0; tab--) {
			host.findViewById(LABELS[tab]).performClick();
			assertEquals(tab, host.getTabHost().getCurrentTab());
			for (int i = 0; i < LABELS.length; i++) {
				TextView label = (TextView) host.findViewById(LABELS[i]);
				// Exactly one label is highlighted at a time, and all others fall back to the
				// plain pair.
				if (i == tab) {
					assertLabel(label, "#2fb6d4", "#000000");
				} else {
					assertLabel(label, "#000000", "#ffffff");
				}
			}
		}
	}

	@Test
	public void helpTabLoadsTheHelpPage() throws Exception {
		HelpActivity help = (HelpActivity) Host.tab(5);
		WebView webView = (WebView) help.findViewById(R.id.webView);
		// Robolectric's WebView loads nothing; its shadow only records the last address passed to
		// loadUrl.
		assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
		// Reads the asset directly to confirm the page is packaged and holds the help text.
		try (InputStream page = help.getAssets().open("help.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("自动刷新"));
		}
	}

	@Test
	public void backKeyAsksOnceBeforeLeavingAndCancelStays() {
		// 确定 calls System.exit, which would end the test JVM: only 取消 is pressed here.
		MainTabActivity host = Host.start();
		// Both halves of the key press are sent, as a real back key would send them.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// One press shows exactly one dialog and doesn't finish the host.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(host.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确认退出", shadowOf(dialog).getTitle().toString());
		assertEquals("您是否要退出系统？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button only dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());

		// A second back press asks again rather than leaving.
		host.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(host.isFinishing());
	}

	@Test
	public void testPageShowsItsLayout() {
		// TestActivity is built directly, with no host, since it isn't one of the tabs checked
		// here.
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup content = (ViewGroup) test.findViewById(android.R.id.content);
		assertEquals("测试页", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
