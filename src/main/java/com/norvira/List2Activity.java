/*
 * Shows a paged list of news items from the server's live_newslist.php with id=2, plus a header
 * text and page title taken from the same JSON reply. onCreate starts a background thread for page
 * 1, builds an adapter over the shared data list with one extra trailing "more" row, and wires
 * item clicks and pull refresh. Every network thread hands its raw reply string to MyHandler,
 * which runs on the main thread. MyHandler parses the JSON, then clears or appends rows and moves
 * page according to msg.arg1, so page and data change only on the main thread and only after the
 * reply's top-level keys parse.
 */
package com.norvira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvira.http.HTTPUtil;
import com.norvira.util.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List2Activity extends Activity {

	/**
	 * Values placed in Message.arg1 to tell MyHandler whether a reply replaces the list (0) or is
	 * appended to it (1); TAG_REFRESH matches the arg1 of a freshly obtained Message.
	 */
	private static int TAG_REFRESH = 0;
	private static int TAG_MORE = 1;

	/**
	 * Static, so the last parsed title is shared by every instance of this activity; onResume
	 * pushes it to MainTabActivity so the tab header shows this list's title whenever the activity
	 * returns to the front.
	 */
	public static String pageTitle;

	private TextView tv_content;
	
	// 自定义handler即可
	private MyHandler myHandler = new MyHandler();
	/**
	 * Last page merged into data; the more row asks for page + 1 and only MyHandler advances it,
	 * so a failed load leaves it unchanged. Example: at page 3, tapping the more row requests
	 * page=4 and a good reply sets page to 4.
	 */
	private int page = 1; // 当前页数
	private ProgressDialog progressDialog;
	/**
	 * Each row is a string map with keys news_id, news_type, news_title, news_url and is_read; the
	 * adapter and click listener read it, and only MyHandler and the click listener write it, all
	 * on the main thread.
	 */
	private List<Map<String, String>> data;
	private BaseAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置页面的title
		MainTabActivity.setPageTitle(pageTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list1);
		
		// 创建
		data = new ArrayList<Map<String, String>>();
		tv_content = (TextView)findViewById(R.id.tv_content);
		
		// ProgressDialog
		progressDialog = new ProgressDialog(List2Activity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在加载，请稍候...");
		// The dialog stays up until MyHandler dismisses it, which it does for every reply,
		// including an empty one.
		progressDialog.show();
		
		// 网络请求
		new Thread() {
			@Override
			public void run() {

				super.run();
				
				// Stays empty if the request throws; MyHandler treats an empty string as a timeout
				// and shows a toast.
				String returnStr = "";

				// page is still 1 here, so the first load asks for page 1.
				String url = getText(R.string.serverUrl) + "/live_newslist.php?id=2&page=" + page;
				try {
					returnStr = HTTPUtil.getJSONData(url);
					System.out.println("return:" + returnStr);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// arg1默认为0，即按TAG_REFRESH处理
				Message message = Message.obtain();
				message.obj = returnStr;
				myHandler.sendMessage(message);
			};
		}.start();

		final MyListView listView = (MyListView) findViewById(R.id.listView);
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call and convertView is not reused; text is
				// black unless the row has been read.
				TextView tv = new TextView(getApplicationContext());
				tv.setTextSize(14);
				tv.setPadding(20, 10, 20, 10);
				tv.setTextColor(Color.parseColor("#000000"));

				// Positions below data.size() are news rows; position data.size() is the extra row
				// that getCount adds.
				if (position < data.size()) {
					tv.setText(data.get(position).get("news_title"));

					// is_read becomes "1" only when the row is clicked; rows rebuilt by a refresh
					// start at "0" again, so the red mark is lost.
					if (data.get(position).get("is_read").equals("1")) {
						tv.setTextColor(Color.parseColor("#ff0000"));
					}

					String title = data.get(position).get("news_title");
					// 是否链接
					String newsurl = data.get(position).get("news_url");
					// Titles of link rows are parsed as HTML, other titles shown as plain text;
					// either way this replaces the text set above.
					if (!newsurl.equals("")) {
						tv.setText(Html.fromHtml(title));

					} else {
						
						tv.setText(title);
					}
					
				} else if (position == data.size()) {
					// 最后一项为“查看更多”
					tv.setText("查看更多");
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				return tv;
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			@Override
			public Object getItem(int position) {

				return null;
			}

			@Override
			public int getCount() {

				// One more than the row count so the last position is the more row; with no data
				// the list still shows that single row.
				return data.size() + 1;
			}
		};

		listView.setAdapter(adapter);

		// setOnItemClickListener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The clicked position is one ahead of the data index: position 1 is data index 0,
				// and position data.size() + 1 is the more row.
				if (position - 1 < data.size()) {
					data.get(position - 1).put("is_read", "1");
					// Redraws at once so the clicked row turns red before the next screen opens.
					adapter.notifyDataSetChanged();

					// 启动文章展示Activity
					String news_id = data.get(position - 1).get("news_id");
					String url = data.get(position - 1).get("news_url");

					// 判断是跳转还是链接
					if (url.length() == 0) {
						
						System.out.println("run startacitivity");
					
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("news_id", news_id);
						intent.setClass(List2Activity.this, NewsDetailActivity.class);
						startActivity(intent);
					}else {
						Uri uri = Uri.parse(url);  
						System.out.println("启动浏览器");
						Intent intenturl = new Intent(Intent.ACTION_VIEW, uri);  
						intenturl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// Started from the application context, which needs
						// FLAG_ACTIVITY_NEW_TASK, set on the line above.
						getApplicationContext().startActivity(intenturl);
					}
				} else if (position - 1 == data.size()) {
					
					// Reuses the dialog built in onCreate; MyHandler dismisses it when the reply
					// arrives.
					progressDialog.show();

					new Thread() {
						@Override
						public void run() {

							super.run();
							
							String returnStr = "";
							// Asks for the page after the last merged one; page itself stays
							// unchanged until MyHandler parses the reply.
							String url = getText(R.string.serverUrl) + "/live_newslist.php?id=2&page=" + (page + 1);
							try {
								returnStr = HTTPUtil.getJSONData(url);
								System.out.println("return:" + returnStr);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							Message message = Message.obtain();
							message.obj = returnStr;
							message.arg1 = TAG_MORE;
							myHandler.sendMessage(message);
						};
					}.start();
				}
			}
		});
		
		// 刷新
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// The background step waits one second, starts another thread for page 1 and
				// returns without waiting for it, so onPostExecute can end the refresh animation
				// before the new rows arrive; MyHandler updates the list again when they do.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						new Thread() {
							@Override
							public void run() {

								super.run();
								String returnStr = "";
								// Always page 1; MyHandler then clears the rows and resets page to
								// 1.
								String url = getText(R.string.serverUrl) + "/live_newslist.php?id=2&page=1";
								try {
									returnStr = HTTPUtil.getJSONData(url);
									System.out.println("return:" + returnStr);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								Message message = Message.obtain();
								message.obj = returnStr;
								message.arg1 = TAG_REFRESH;
								myHandler.sendMessage(message);
							};
						}.start();

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				}.execute((Void[]) null);
			}
		});
	}

	// 自定义的Handler
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			// Dismissed before any check so an empty or malformed reply still closes the dialog.
			progressDialog.dismiss();

			// Every sender sets obj to a String, empty when its request threw.
			String returnStr = msg.obj.toString();
			int tag = msg.arg1;
			if (returnStr.equals("")) {
				Toast.makeText(List2Activity.this, "网络请求超时，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(returnStr);
							
					// 获得页面的title
					pageTitle = jsonObject.getString("pagetitle");
					
					MainTabActivity.setPageTitle(pageTitle);
					
					// 顶部的文字
					String topNewsStr = jsonObject.getString("topnews");
					tv_content.setText(topNewsStr);

					JSONArray jsonArray = jsonObject.getJSONArray("newslinst");

					// 加载新数据重新清空原数据
					if (tag == TAG_REFRESH) {
						// This runs only after pagetitle, topnews and newslinst parse. If any key
						// is missing, the old rows and page stay as they were.
						data.clear();
						page = 1;
					} else if (tag == TAG_MORE) {
						page = page + 1;
					}

					// Each item needs integer news_id and news_type and string news_title and
					// news_url; if one fails partway, the items already added stay and page has
					// already moved.
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("news_id", jsonArray.getJSONObject(i).getInt("news_id") + "");
						map.put("news_type", jsonArray.getJSONObject(i).getInt("news_type") + "");
						map.put("news_title", jsonArray.getJSONObject(i).getString("news_title"));
						map.put("news_url",jsonArray.getJSONObject(i).getString("news_url"));
						map.put("is_read", "0"); // 是否读过标注
						data.add(map);
					}

					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					// Shown for a non-empty reply that is not valid JSON or lacks a required key
					// or value of the expected type.
					Toast.makeText(List2Activity.this, "Json解释错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
