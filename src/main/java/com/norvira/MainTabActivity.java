/*
 * Hosts six tabs, each running its own activity by intent, below a row of six TextView buttons
 * that pick a tab by index and highlight the chosen button. A custom title bar is installed and
 * its TextView is kept in a static field, so other classes can change it through setPageTitle. The
 * tab host is static too, so other classes can switch tabs. The back key is caught in
 * dispatchKeyEvent, which asks in a dialog whether to exit and ends the process on yes.
 */
package com.norvira;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class MainTabActivity extends TabActivity {

	/**
	 * The six tab buttons; onClick maps them in this order to tab indices 0 to 5.
	 */
	private TextView tv_monitor, tv_list1, tv_list2, tv_list3, tv_history,
			tv_help;
	/**
	 * Null until onCreate runs; other classes may use it to switch tabs.
	 */
	public static TabHost TABHOST;
	/**
	 * setPageTitle throws NullPointerException if called before onCreate assigns this.
	 */
	public static TextView tv_title;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// requestFeature must come before setContentView or Android throws; setFeatureInt after it
		// then puts the mytitle layout in the title bar.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabhost);
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_monitor = (TextView) findViewById(R.id.tv_monitor);
		// The first button starts highlighted to match tab 0, chosen at the end of onCreate, using
		// the same colours setColor gives the selected button.
		tv_monitor.setBackgroundColor(Color.parseColor("#2fb6d4"));
		tv_monitor.setTextColor(Color.parseColor("#000000"));
		tv_list1 = (TextView) findViewById(R.id.tv_list1);
		tv_list2 = (TextView) findViewById(R.id.tv_list2);
		tv_list3 = (TextView) findViewById(R.id.tv_list3);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_help = (TextView) findViewById(R.id.tv_help);

		tv_monitor.setOnClickListener(tabClickListener);
		tv_list1.setOnClickListener(tabClickListener);
		tv_list2.setOnClickListener(tabClickListener);
		tv_list3.setOnClickListener(tabClickListener);
		tv_history.setOnClickListener(tabClickListener);
		tv_help.setOnClickListener(tabClickListener);

		// Tags and indicator labels play no part in switching, which is by index, so the order of
		// these addTab calls fixes the index: Main 0, List1Activity 1, List2Activity 2,
		// List3Activity 3, HistoryActivity 4, HelpActivity 5.
		TABHOST = getTabHost();
		TABHOST.addTab(TABHOST.newTabSpec("1").setIndicator("a")
				.setContent(new Intent(MainTabActivity.this, Main.class)));
		TABHOST.addTab(TABHOST.newTabSpec("2").setIndicator("b")
				.setContent(new Intent(MainTabActivity.this, List1Activity.class)));
		TABHOST.addTab(TABHOST
				.newTabSpec("3")
				.setIndicator("c")
				.setContent(new Intent(MainTabActivity.this, List2Activity.class)));
		TABHOST
				.addTab(TABHOST
						.newTabSpec("4")
						.setIndicator("d")
						.setContent(
								new Intent(MainTabActivity.this,
										List3Activity.class)));
		TABHOST
				.addTab(TABHOST
						.newTabSpec("5")
						.setIndicator("e")
						.setContent(
								new Intent(MainTabActivity.this,
										HistoryActivity.class)));
		TABHOST.addTab(TABHOST.newTabSpec("6").setIndicator("f")
				.setContent(new Intent(MainTabActivity.this, HelpActivity.class)));
		TABHOST.setCurrentTab(0);
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Recolours before switching, so the highlight and the shown tab change together.
			setColor(v);
			if (v.equals(tv_monitor)) {
				TABHOST.setCurrentTab(0);
			} else if (v.equals(tv_list1)) {
				TABHOST.setCurrentTab(1);
			} else if (v.equals(tv_list2)) {
				TABHOST.setCurrentTab(2);
			} else if (v.equals(tv_list3)) {
				TABHOST.setCurrentTab(3);
			} else if (v.equals(tv_history)) {
				TABHOST.setCurrentTab(4);
			} else if (v.equals(tv_help)) {
				TABHOST.setCurrentTab(5);
			}
		}
	};

	/**
	 * Resets all six buttons to black with white text, then highlights only v; for example, after
	 * a click on tv_history it is the only highlighted button. v must be a TextView or the cast
	 * throws ClassCastException.
	 */
	public void setColor(View v) {
		tv_monitor.setBackgroundColor(Color.parseColor("#000000"));
		tv_monitor.setTextColor(Color.parseColor("#ffffff"));
		tv_list1.setBackgroundColor(Color.parseColor("#000000"));
		tv_list1.setTextColor(Color.parseColor("#ffffff"));
		tv_list2.setBackgroundColor(Color.parseColor("#000000"));
		tv_list2.setTextColor(Color.parseColor("#ffffff"));
		tv_list3.setBackgroundColor(Color.parseColor("#000000"));
		tv_list3.setTextColor(Color.parseColor("#ffffff"));
		tv_history.setBackgroundColor(Color.parseColor("#000000"));
		tv_history.setTextColor(Color.parseColor("#ffffff"));
		tv_help.setBackgroundColor(Color.parseColor("#000000"));
		tv_help.setTextColor(Color.parseColor("#ffffff"));
		v.setBackgroundColor(Color.parseColor("#2fb6d4"));
		((TextView) v).setTextColor(Color.parseColor("#000000"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the process here also ends the activities running inside the tabs.
		System.exit(0);
	}

	public static void setPageTitle(String titleName) {
		tv_title.setText(titleName);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Logs every key code to standard output.
		System.out.println("点击了event 键" + event.getKeyCode());
		// Other keys are dispatched normally and their result returned unchanged. The back key goes
		// no further, so onKeyDown, onBackPressed and the tab's activity add no dialog or finish of
		// their own, and only its key-down asks.
		final boolean handled = event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
		// Key-up for the same press also arrives here but shows nothing, so one press opens one
		// dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainTabActivity.this);
			builder.setTitle("确认退出");
			builder.setMessage("您是否要退出系统？");
			// Not cancelable, so back or an outside touch cannot close it; the user must pick a
			// button.
			builder.setCancelable(false);
			builder.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
			builder.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {

						// Does nothing; the dialog closes on its own and the app keeps running.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			System.out.println("点击了back 键");
			builder.show();
		}
		return handled;
	}

	@Override
	// 点击后退键
	public void onBackPressed() {
		// Builds the same confirm dialog as dispatchKeyEvent.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainTabActivity.this);
		builder.setTitle("确认退出");
		builder.setMessage("您是否要退出系统？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The base call finishes the activity, so it waits for this answer.
						MainTabActivity.super.onBackPressed();
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		System.out.println("点击了back 键");
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows the same exit dialog, then the base handling below still runs for the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainTabActivity.this);
			builder.setTitle("确认退出");
			builder.setMessage("您是否要退出系统？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();

		}

		return super.onKeyDown(keyCode, event);
	}

}
