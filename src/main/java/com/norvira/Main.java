/*
 * Shows a screen of seven draw numbers under a calendar of scheduled days, built from a JSON
 * configuration and a score string fetched over HTTP. onCreate runs getBase to fill source URLs,
 * schedule days and the colour and alias lookup tables, then getData to turn the selected source's
 * score text into dataArray, and setAll to paint the seven number views through matchString
 * lookups. The manual refresh, the delayed startup thread and the UpdateThread loop all fetch off
 * the main thread and post messages to MyHandler, which rebuilds the calendar and reruns setAll on
 * the main thread. The static access_times counter, shared by every fetch path, counts consecutive
 * failed fetches.
 */
package com.norvira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.calendar.DateWidget;
import com.norvira.http.HTTPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {

	private Spinner sourceUrl;
	private EditText ed_interval;
	private TextView schedule_title;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView alias1;
	private TextView alias2;
	private TextView alias3;
	private TextView alias4;
	private TextView alias5;
	private TextView alias6;
	private TextView alias7;
	private TextView copyRightText;
	private Button refreshButton;
	private CheckBox auto_fresh_checkbox;

	private ProgressBar bar;

	private Calendar _cal;
	private int sdyear;
	private int sdmonth;
	/**
	 * Day-of-month numbers parsed from schedule.sdday; it starts empty, so addCalendar adds
	 * nothing if getBase never filled it.
	 */
	private int[] sddayArr = new int[0];
	/**
	 * addCalendar only appends, so any caller that redraws must clear this first.
	 */
	private ArrayList<Calendar> _list = new ArrayList<Calendar>();// 存放多个日期
	/**
	 * addCalendar overwrites this with the first scheduled day.
	 */
	private Calendar _current = Calendar.getInstance();// 当前日期
	private Activity _activity;
	private RelativeLayout _rootLayout;

	/**
	 * Seven display slots taken from fields 1 to 7 of the score string; because it is static, the
	 * last result outlives this activity instance.
	 */
	public static String[] dataArray;
	public static String monitorTitle;

	private int spinnerDefaultIndex;
	private String website;
	/**
	 * Paired index-for-index with webSiteList; getData swaps entries in both so each label stays
	 * with its URL.
	 */
	private String[] sourceArr = new String[0];
	/**
	 * URL of the source to fetch next; when it is empty, getData falls back to sourceArr[0].
	 */
	private String sourceurlsString = "";
	private ArrayList<String> webSiteList = new ArrayList<String>(); 
	private ArrayAdapter<String> adapter;
	/**
	 * Written on the main thread by the checkbox and read by the UpdateThread loop, hence
	 * volatile.
	 */
	private volatile boolean updateFlag = false;
	private int interval;
	private String copyright;
	private String software_ver;
	private int software_code;
	private String sysname;
	private String sysapp;
	private String sysappName;
	private String schedule_title_text;
	/**
	 * Consecutive fetches that returned 0; MyHandler warns at exactly 5 and resets it, and any
	 * success resets it too.
	 */
	private static int access_times = 0;

	private String xmlString = "";
	private String jsonString = "";
	/**
	 * The auto-refresh loop compares itself to this field, so starting a new thread makes an older
	 * loop exit after its current sleep.
	 */
	private volatile Thread updateThread;
	//------------------------define JSON data----------------------
	public static List<List<String>> colorValueList = new ArrayList<List<String>>();
	/**
	 * Parallel to colorValueList: row i of that list holds the number strings drawn in colour
	 * colorKeyList.get(i).
	 */
	public static List<String> colorKeyList;
	/**
	 * Row i holds the number strings labelled with aliasKeyList.get(i).
	 */
	private List<List<String>> aliasValueList = new ArrayList<List<String>>();
	private List<String> aliasKeyList;
	/**
	 * Created during field initialisation, so the no-argument Handler binds to the main thread's
	 * looper and its messages may touch views.
	 */
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
			}
			
		}catch(Exception e){
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		try {
			// getBase must run first because getData reads sourceArr and webSiteList, which
			// getBase fills.
			getBase();
			// getData returns 0 when no score could be extracted and 1 otherwise.
			if (getData() == 0) {
				access_times = access_times + 1;
			} else {
				access_times = 0;
			}
			// Fills _list and _current before DateWidget is built from them.
			addCalendar();
			// 1.加载界面主布局（注意这里导入布局的方法）
			_rootLayout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.main, null);

			// 2.定义日历显示组件
			ViewGroup dategroup = (ViewGroup) _rootLayout
					.findViewById(R.id.calendar_layout);
			DateWidget widget = new DateWidget(this, dategroup, _list,
					_current, false);
			dategroup.addView(widget);
			// 3.设置显示主内容
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.setContentView(_rootLayout);

			textView1 = (TextView) this.findViewById(R.id.textview1);
			textView2 = (TextView) this.findViewById(R.id.textview2);
			textView3 = (TextView) this.findViewById(R.id.textview3);
			textView4 = (TextView) this.findViewById(R.id.textview4);
			textView5 = (TextView) this.findViewById(R.id.textview5);
			textView6 = (TextView) this.findViewById(R.id.textview6);
			textView7 = (TextView) this.findViewById(R.id.textview7);
			alias1 = (TextView) this.findViewById(R.id.alias1);
			alias2 = (TextView) this.findViewById(R.id.alias2);
			alias3 = (TextView) this.findViewById(R.id.alias3);
			alias4 = (TextView) this.findViewById(R.id.alias4);
			alias5 = (TextView) this.findViewById(R.id.alias5);
			alias6 = (TextView) this.findViewById(R.id.alias6);
			alias7 = (TextView) this.findViewById(R.id.alias7);
			refreshButton = (Button) this.findViewById(R.id.refresh);
			auto_fresh_checkbox = (CheckBox) this
					.findViewById(R.id.auto_fresh_checkbox);

			ed_interval = (EditText) this.findViewById(R.id.interval);
			// The interval is in seconds; every sleep multiplies it by 1000.
			interval = Integer.parseInt(ed_interval.getText().toString());

			sourceUrl = (Spinner) this.findViewById(R.id.sourceUrl);
			schedule_title = (TextView) this.findViewById(R.id.schedule_title);
			bar = (ProgressBar) this.findViewById(R.id.bar);
			// Needs dataArray and both lookup tables in place, which is why it runs after getBase
			// and getData.
			setAll();
			//服务监听代码
			setListeners();
			// 等待一个刷新间隔后自动开启自动刷新
			new Thread() {

				@Override
				public void run() {
					try {
						sleep(interval * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = Message.obtain();
					message.obj = "auto_refresh";
					myHandler.sendMessage(message);
					super.run();
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the UpdateThread loop end after its current sleep.
		updateFlag = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pushes the title that setAll last built to the tab host.
		MainTabActivity.setPageTitle(monitorTitle);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Example: sysname "2012" and a score whose first field is "0" give the title "2012年0期开奖结果".
	 */
	public void setAll() {
		monitorTitle = sysname + "年" + sysappName + "期开奖结果";
		schedule_title.setText(sdyear + "年" + sdmonth + "月开奖日期");
		// The adapter is backed by webSiteList itself, so label swaps done in getData appear in
		// the spinner.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, webSiteList);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sourceUrl.setAdapter(adapter);
		// getData moves the active source to index 0, so selecting index 0 keeps the spinner on
		// the source in use.
		sourceUrl.setSelection(spinnerDefaultIndex);

		textView1.setText(dataArray[0]);
		textView2.setText(dataArray[1]);
		textView3.setText(dataArray[2]);
		textView4.setText(dataArray[3]);
		textView5.setText(dataArray[4]);
		textView6.setText(dataArray[5]);
		textView7.setText(dataArray[6]);

		// Each number either gets its row's colour as a solid background with white text or a
		// white background with black text. LightingColorFilter(0, colour) multiplies the drawable
		// by zero and adds the colour. Example: with the embedded table, "7" is in row 0, so the
		// background becomes #FF0000.
		if (matchString(dataArray[0], Main.colorValueList) != -1) {
			textView1.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[0], Main.colorValueList)))));
			textView1.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView1.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView1.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[1], Main.colorValueList) != -1) {
			textView2.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[1], Main.colorValueList)))));
			textView2.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView2.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView2.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[2], Main.colorValueList) != -1) {
			textView3.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[2], Main.colorValueList)))));
			textView3.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView3.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView3.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[3], Main.colorValueList) != -1) {
			textView4.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[3], Main.colorValueList)))));
			textView4.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView4.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView4.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[4], Main.colorValueList) != -1) {
			textView5.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[4], Main.colorValueList)))));
			textView5.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView5.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView5.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[5], Main.colorValueList) != -1) {
			textView6.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[5], Main.colorValueList)))));
			textView6.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView6.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView6.setTextColor(Color.parseColor("#000000"));
		}
		if (matchString(dataArray[6], Main.colorValueList) != -1) {
			textView7.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor(Main.colorKeyList
							.get(matchString(dataArray[6], Main.colorValueList)))));
			textView7.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView7.getBackground().setColorFilter(
					new LightingColorFilter(0x000000, Color.parseColor("#ffffff")));
			textView7.setTextColor(Color.parseColor("#000000"));
		}
		// Example: "5" sits in alias row 0, so alias1 shows aliasKeyList.get(0); a number found in
		// no row gets an empty label.
		if (matchString(dataArray[0], aliasValueList) != -1) {
			alias1.setText(aliasKeyList.get(matchString(dataArray[0],
					aliasValueList)));
		} else {
			alias1.setText("");
		}
		if (matchString(dataArray[1], aliasValueList) != -1) {
			alias2.setText(aliasKeyList.get(matchString(dataArray[1],
					aliasValueList)));
		} else {
			alias2.setText("");
		}
		if (matchString(dataArray[2], aliasValueList) != -1) {
			alias3.setText(aliasKeyList.get(matchString(dataArray[2],
					aliasValueList)));
		} else {
			alias3.setText("");
		}
		if (matchString(dataArray[3], aliasValueList) != -1) {
			alias4.setText(aliasKeyList.get(matchString(dataArray[3],
					aliasValueList)));
		} else {
			alias4.setText("");
		}
		if (matchString(dataArray[4], aliasValueList) != -1) {
			alias5.setText(aliasKeyList.get(matchString(dataArray[4],
					aliasValueList)));
		} else {
			alias5.setText("");
		}
		if (matchString(dataArray[5], aliasValueList) != -1) {
			alias6.setText(aliasKeyList.get(matchString(dataArray[5],
					aliasValueList)));
		} else {
			alias6.setText("");
		}
		if (matchString(dataArray[6], aliasValueList) != -1) {
			alias7.setText(aliasKeyList.get(matchString(dataArray[6],
					aliasValueList)));
		} else {
			alias7.setText("");
		}
	}

	/**
	 * Calendar months are zero-based, so sdmonth 12 is set as 11, which is December.
	 */
	public void addCalendar() {
		if (sddayArr.length != 0) {

			for (int i = 0; i < sddayArr.length; i++) {
				if (i == 0) {
					_current.set(sdyear, sdmonth - 1, sddayArr[i]); // 设置当前时间
				}

				// A fresh instance each pass is needed because _list keeps references; reusing one
				// Calendar would turn every entry into the last day.
				_cal = Calendar.getInstance();
				_cal.set(sdyear, sdmonth - 1, sddayArr[i]);
				_list.add(_cal);
			}
		}

	}

	public void setListeners() {
		sourceUrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection only records which URL to use; nothing is fetched until the next
				// manual or automatic refresh.
				website = sourceUrl.getItemAtPosition(position).toString();
				sourceurlsString = Main.this.sourceArr[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ed_interval.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field stores 0, which UpdateThread later treats as 3 seconds.
				if (ed_interval.getText().toString().equals("")) {
					interval = 0;
				} else {
					interval = Integer.parseInt(ed_interval.getText()
							.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		auto_fresh_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The toggle follows updateFlag, not isChecked, so the flag and the
						// checkbox must change together. The refresh button is unclickable while
						// the loop runs.
						if (updateFlag) {
							updateFlag = false;
							refreshButton.setClickable(true);
						} else {
							updateFlag = true;
							// Any earlier loop stops once this field points at the new thread.
							updateThread = new Thread(new UpdateThread());
							updateThread.start();
							refreshButton.setClickable(false);
						}
					}
				});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});
	}

	/**
	 * Shows the progress bar, fetches on a worker thread and then posts an empty-string message,
	 * which MyHandler treats as "redraw".
	 */
	private void update() {

		bar.setVisibility(View.VISIBLE);
		new Thread() {

			@Override
			public void run() {
				System.out.println("手动刷新线程启动......");
				super.run();
				if (getData() == 0) {
					access_times = access_times + 1;
				} else {
					access_times = 0;
				}
				Message message = Message.obtain();
				message.obj = "";
				myHandler.sendMessage(message);
			}

		}.start();

	}

	/**
	 * Returns the index of the first row with an exact string match, or -1 when nothing matches,
	 * the list is empty or string is null. Example: matchString("9", [["1","2"],["9"]]) returns 1.
	 */
	public static int matchString(String string, List<List<String>> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).size(); j++) {
				if (list.get(i).get(j).equals(string)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * When the flag resource is "1", the JSON is fetched from the baseUrl resource; otherwise an
	 * embedded sample with the same keys is parsed.
	 */
	public void getBase() {

		if (getText(R.string.flag).equals("1")) {
			try {
				jsonString = HTTPUtil.getJSONData(getText(R.string.baseUrl))
						.replace("\n", "");
				System.out.println(jsonString);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			jsonString = "{\"copyright\":\"EXAMPLE.COM\",\"software_ver\":\"v 1.0\",\"software_code\":\"1\",\"sysname\":\"2012\",\"sysapp\":\"{sysname}年{sysapp}开奖结果\",\"sourceurl\":[\"http://203.0.113.10:8088/data2.xml\",\"http://203.0.113.11:8088/data2.xml\"],\"schedule\":{\"keyname\":\"schedule\",\"sdyear\":2012,\"sdmonth\":12,\"sdday\":\"1,4,6,8,11,13,15,18,20,23,25,27,29,31\"},\"scheduletitle\":\"{sdyear}年{sdmonth}月开奖日期\",\"valcolor\":[{\"keycolor\":\"#FF0000\",\"keyvalues\":[1,2,7,8,12,13,18,19,23,24,29,30,34,35,40,45,46]},{\"keycolor\":\"#000099\",\"keyvalues\":[3,4,9,10,14,15,20,25,26,31,36,37,41,42,47,48]},{\"keycolor\":\"#009900\",\"keyvalues\":[5,6,11,16,17,21,22,27,28,32,33,38,39,43,44,49]}],\"valalias\":[{\"keyname\":\"鼠\",\"keyvalues\":[5,17,29,41]},{\"keyname\":\"牛\",\"keyvalues\":[4,16,28,40]},{\"keyname\":\"虎\",\"keyvalues\":[3,15,27,39]},{\"keyname\":\"兔\",\"keyvalues\":[2,14,26,38]},{\"keyname\":\"龙\",\"keyvalues\":[1,13,25,37,49]},{\"keyname\":\"蛇\",\"keyvalues\":[12,24,36,48]},{\"keyname\":\"马\",\"keyvalues\":[11,23,35,47]},{\"keyname\":\"羊\",\"keyvalues\":[10,22,34,46]},{\"keyname\":\"猴\",\"keyvalues\":[9,21,33,45]},{\"keyname\":\"鸡\",\"keyvalues\":[8,20,32,44]},{\"keyname\":\"狗\",\"keyvalues\":[7,19,31,43]},{\"keyname\":\"猪\",\"keyvalues\":[6,18,30,42]}]}";
		}

		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonString);
			if (jObject != null) {
				copyright = jObject.getString("copyright");
				software_ver = jObject.getString("software_ver");
				// software_code arrives as a JSON string, so it is parsed to an int for the
				// version comparison.
				software_code = Integer.parseInt(jObject
						.getString("software_code"));
				int verCode = Config.getVerCode(this);
				// Any mismatch, higher or lower, raises a non-cancelable dialog; show() does not
				// block, so parsing continues below. The button opens the download URI in a viewer
				// and finishes the activity.
				if (verCode != software_code) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("软件更新");
					builder.setMessage("发现有新版本，请更新后再使用！!");
					builder.setCancelable(false);
					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.err.println("退出系统");
									Uri uri = Uri
											.parse("https://www.updates.example/168live.apk");
									startActivity(new Intent(
											Intent.ACTION_VIEW, uri));
									_activity.finish();
								}
							});
					builder.show();
				}
				sysname = jObject.getString("sysname");
				sysapp = jObject.getString("sysapp");
				schedule_title_text = jObject.getString("scheduletitle");
				// getString also returns numeric values as text, so 2012 becomes "2012" before
				// parseInt.
				sdyear = Integer.parseInt(jObject.getJSONObject("schedule")
						.getString("sdyear"));
				sdmonth = Integer.parseInt(jObject.getJSONObject("schedule")
						.getString("sdmonth"));
				String sddayString = jObject.getJSONObject("schedule")
						.getString("sdday");
				// Example: "1,4,6" becomes [1,4,6]; a blank or non-numeric entry throws
				// NumberFormatException, which the catch below handles.
				String[] sddayStringArr = sddayString.split(",");

				sddayArr = new int[sddayStringArr.length];
				for (int i = 0; i < sddayStringArr.length; i++) {
					sddayArr[i] = Integer.parseInt(sddayStringArr[i]);
				}

				JSONArray sourceUrlArray = jObject.getJSONArray("sourceurl");

				sourceArr = new String[sourceUrlArray.length()];
				// Cleared so that a repeated call does not duplicate labels; labels run "站点1",
				// "站点2" and so on.
				webSiteList.clear();
				for (int i = 0; i < sourceUrlArray.length(); i++) {
					webSiteList.add("站点" + (i + 1));
					sourceArr[i] = sourceUrlArray.getString(i);
				}

				// New lists replace the static ones instead of being cleared, so a partly parsed
				// table never mixes with the previous one.
				colorKeyList = new ArrayList<String>();
				colorValueList = new ArrayList<List<String>>();
				JSONArray colorArray = jObject.getJSONArray("valcolor");
				for (int i = 0; i < colorArray.length(); i++) {
					List<String> colorValues = new ArrayList<String>();
					colorKeyList.add(colorArray.getJSONObject(i).getString(
							"keycolor"));
					for (int j = 0; j < colorArray.getJSONObject(i)
							.getJSONArray("keyvalues").length(); j++) {
						// toString turns a JSON number such as 7 into "7", the form that
						// matchString compares against.
						colorValues.add(colorArray.getJSONObject(i)
								.getJSONArray("keyvalues").get(j).toString());
					}
					colorValueList.add(colorValues);
				}

				aliasKeyList = new ArrayList<String>();
				aliasValueList = new ArrayList<List<String>>();
				JSONArray aliasArray = jObject.getJSONArray("valalias");
				for (int i = 0; i < aliasArray.length(); i++) {
					List<String> aliasValues = new ArrayList<String>();
					aliasKeyList.add(aliasArray.getJSONObject(i).getString(
							"keyname"));
					for (int j = 0; j < aliasArray.getJSONObject(i)
							.getJSONArray("keyvalues").length(); j++) {
						aliasValues.add(aliasArray.getJSONObject(i)
								.getJSONArray("keyvalues").get(j).toString());
					}
					aliasValueList.add(aliasValues);
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// An empty jsonString means the fetch produced nothing, so a timeout message is shown;
			// otherwise the message reports a parse error. Fields assigned before the failure keep
			// their new values.
			e.printStackTrace();
			Toast.makeText(this, jsonString.equals("") ? "网络请求超时，请稍后再试" : "Json解释错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Synchronized because the startup path, manual-refresh threads and UpdateThread all call it,
	 * and it reorders shared arrays and replaces dataArray.
	 */
	public synchronized int getData() {

		if (sourceurlsString.equals("") && sourceArr.length > 0) {
			sourceurlsString = sourceArr[0];
		} else {
			// Swaps the selected URL and its label into slot 0 of both arrays. Example: if the
			// selection is at index 1, entries 0 and 1 trade places, and the spinner's index 0 now
			// names the active source.
			for (int i = 0; i < sourceArr.length; i++) {
				if (sourceArr[i].equals(sourceurlsString)) {
					String tempWebsite = webSiteList.get(0);
					webSiteList.set(0, webSiteList.get(i));
					webSiteList.set(i, tempWebsite);

					String tempString = sourceArr[0];
					sourceArr[0] = sourceArr[i];
					sourceArr[i] = tempString;

				}
			}
		}
		// Without the flag, a fixed sample score string is used instead of a network call.
		if (getText(R.string.flag).equals("1")) {
			System.out.println(sourceurlsString);
			HTTPUtil httpUtil = new HTTPUtil();
			xmlString = httpUtil.visitURL2(sourceurlsString);
			System.out.println(xmlString);
		} else {
			xmlString = "<?xml version='1.0' encoding='utf-8'?><scorelist><score>0,,,,,,,</score></scorelist>";
		}

		// An empty response counts as a failure: it returns 0 with dataArray left as seven nulls,
		// which setAll shows as blank, uncoloured views.
		if (xmlString.equals("")) {
			sysappName = "";
			dataArray = new String[7];
			for (int i = 1; i < dataArray.length; i++) {
				dataArray[i] = "";
			}
			dataArray = new String[7];
			return 0;
		} else {
			// Only the text between the first <score> and the next </score> is read; if either tag
			// is missing, the method returns 0.
			String xmlQianZhui = "<score>";
			String xmlHouZhui = "</score>";
			int xmlQianZhuiLenth = xmlQianZhui.length();
			int qianZhuiIndex = xmlString.indexOf(xmlQianZhui);
			if (qianZhuiIndex < 0) {
				sysappName = "";
				dataArray = new String[7];
				return 0;
			}
			int startIndex = qianZhuiIndex + xmlQianZhuiLenth;
			int endIndex = xmlString.indexOf(xmlHouZhui, startIndex);
			if (endIndex < 0) {
				sysappName = "";
				dataArray = new String[7];
				return 0;
			}

			String scoreDataString = xmlString
					.substring(startIndex, endIndex);

			// Field 0 is the period name and fields 1 to 7 are the numbers. Example: "123,07,15"
			// gives sysappName "123", then "7" and "15". The sample "0,,,,,,," splits to just
			// ["0"] because trailing empty strings are dropped.
			String[] scoreStringsArr = scoreDataString.split(",");
			dataArray = new String[7];
			sysappName = scoreStringsArr[0];
			// The i <= 7 bound keeps dataArray[i - 1] within index 6; any fields beyond the
			// seventh are ignored.
			for (int i = 1; i < scoreStringsArr.length && i <= dataArray.length; i++) {
				// Leading zeros are removed so "07" matches the table entry "7"; "00" shrinks to
				// "" and the loop stops there.
				while (scoreStringsArr[i].startsWith("0")) {
					scoreStringsArr[i] = scoreStringsArr[i].substring(1);
				}
				dataArray[i - 1] = scoreStringsArr[i];
			}
			// Success needs only the tags; fewer than seven numbers leave the remaining slots
			// null.
			return 1;
		}
	}

	public static class Config {
		private static final String TAG = "Config";
		public static final String UPDATE_SERVER = "http://www.updates.example/";

		public static final String UPDATE_SAVENAME = "168live.apk";

		/**
		 * 获取当前程序的版本号
		 */
		public static int getVerCode(Context context) {
			// Stays -1 if the package lookup fails, which makes getBase's version comparison
			// differ.
			int verCode = -1;
			try {
				verCode = context.getPackageManager().getPackageInfo(
						"com.norvira", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
			return verCode;
		}

		/**
		 * 获取当前程序的版本名称
		 */
		public static String getVerName(Context context) {
			String verName = "";
			try {
				verName = context.getPackageManager().getPackageInfo(
						"com.norvira", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
			return verName;
		}

		public static String getAppName(Context context) {
			return context.getResources().getText(R.string.app_name)
					.toString();
		}
	}

	/**
	 * Dispatches on the message's String obj: "1" shows the progress bar, "auto_refresh" ticks the
	 * checkbox, and anything else redraws the calendar and numbers.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String returnString = (String) msg.obj;
			if (returnString.equals("1")) {
				bar.setVisibility(View.VISIBLE);
			} else if (returnString.equals("auto_refresh")) {
				// CompoundButton notifies only on a real change, so if the box is already checked
				// no second loop starts.
				auto_fresh_checkbox.setChecked(true);
			} else {
				super.handleMessage(msg);
				ViewGroup vg = (ViewGroup) _activity
						.findViewById(R.id.calendar_layout);
				// The views and _list are cleared first because addCalendar only appends.
				vg.removeAllViews();
				_list.clear();
				addCalendar();
				DateWidget date = new DateWidget(_activity, vg, _list,
						_current, false);
				vg.addView(date);
				setAll();
				bar.setVisibility(View.GONE);

				// The warning fires only at exactly five consecutive failures; the counter then
				// restarts from zero.
				if (access_times == 5) {
					Toast.makeText(Main.this, "无法读取当前数据源，请选择其他站点！",
							Toast.LENGTH_SHORT).show();
					access_times = 0;
				}
			}
		}
	}

	/**
	 * Each pass shows the bar, fetches, asks for a redraw and sleeps one interval.
	 */
	class UpdateThread implements Runnable {
		@Override
		public void run() {
			// Exits when the flag is cleared or when updateThread has been replaced by a newer
			// thread.
			while (updateFlag && updateThread == Thread.currentThread()) {
				Message message = Message.obtain();
				message.obj = "1";
				myHandler.sendMessage(message);
				System.out.println("自动刷新线程启动....");
				if (getData() == 0) {
					access_times = access_times + 1;
				} else {
					access_times = 0;
				}
				message = Message.obtain();
				message.obj = "";
				myHandler.sendMessage(message);

				// A zero interval is written back as 3, so the loop never spins without sleeping.
				if (interval == 0) {
					interval = 3;
				}
				try {
					Thread.sleep(interval * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
