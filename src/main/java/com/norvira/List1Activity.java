/*
 * Shows a news list with a headline text above it, loaded page by page from the news-list
 * endpoint. Each request runs on a plain Thread that posts the raw response string to MyHandler.
 * The handler is the only place that parses JSON, adds or clears rows, changes page and pageTitle,
 * and dismisses the dialog. Message.arg1 tells it whether the response replaces the list
 * (TAG_REFRESH, also used for the first load) or extends it (TAG_MORE). Clicking a row marks it
 * read and opens either NewsDetailActivity or the row's URL; clicking the trailing row asks for
 * the next page.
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

public class List1Activity extends Activity {

	/**
	 * Page of the last response the handler applied; "more" requests ask for page + 1 without
	 * changing it.
	 */
	private int page = 1;

	/**
	 * Null until the first response sets it from "pagetitle"; onResume passes it on as it stands.
	 */
	public static String pageTitle;

	private ProgressDialog progressDialog;

	/**
	 * Each map holds news_id, news_type, news_title, news_url and is_read, all as strings.
	 */
	private List<Map<String, String>> data;

	private BaseAdapter adapter;
	/**
	 * Created in a field initializer, so the Handler binds to the looper of the thread building
	 * the activity, and handleMessage runs there rather than on the fetch threads.
	 */
	private MyHandler myHandler = new MyHandler();
	private TextView tv_content;

	/**
	 * Values carried in Message.arg1; TAG_REFRESH is 0, which is arg1 in an obtained message when
	 * nothing sets it, so the first load from onCreate counts as a refresh.
	 */
	private static int TAG_REFRESH = 0;
	private static int TAG_MORE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list1);

		// 初始化内容
		data = new ArrayList<Map<String, String>>();

		tv_content = (TextView) findViewById(R.id.tv_content);
		// 加载动画
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setTitle("提示");//
		progressDialog.setMessage("正在加载，请稍候...");// 设置提示对话框要显示的信息
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				super.run();
				// Stays empty when getJSONData throws, and the handler reports that as a timeout
				// toast.
				String returnStr = "";
				String url = getText(R.string.serverUrl)
						+ "/live_newslist.php?id=1&page=" + page;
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
				myHandler.sendMessage(message);

			}
		}.start();

		final MyListView listView = (MyListView) findViewById(R.id.listView);

		// 适配器模式
		adapter = new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return 0;
			}
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				// The extra position is the "查看更多" row.
				return data.size() + 1;// 多一条 查看更多
			}
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				TextView tv = new TextView(List1Activity.this
						.getApplicationContext());// 生成一个TextView
				tv.setTextSize(14);
				tv.setPadding(20, 10, 20, 10);// 设置边框
				tv.setTextColor(Color.parseColor("#000000"));
				
				if (position < data.size()) {
					
					String title =  data.get(position).get("news_title");
					
					// A row with a URL shows its title parsed as HTML; a row without one shows the
					// raw title.
					if(!data.get(position).get("news_url").equals(""))
					{
						
						tv.setText(Html.fromHtml(title));
					} else
					{
						tv.setText(title);
					}
					
					// Read rows are drawn red, unread ones black.
					if (data.get(position).get("is_read").equals("1"))
						tv.setTextColor(Color.parseColor("#ff0000"));

				} else if (position == data.size()) {
					tv.setText("查看更多");
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
				}

				return tv;
			}

		};
		listView.setAdapter(adapter);

		// 列表监听事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 判断是不是点击更多
				if ((position - 1) < data.size()) {
					// Marked read before leaving, so the row is red when the user comes back.
					data.get(position - 1).put("is_read", "1");
					adapter.notifyDataSetChanged();
					String news_id = data.get(position - 1).get("news_id");

					String url = data.get(position - 1).get("news_url");
					// An empty news_url opens the article in-app by its id; otherwise the URL goes
					// to whatever handles ACTION_VIEW.
					if (url.length() == 0) {
						System.out.println("run startacitivity");
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("news_id", news_id);
						intent.setClass(List1Activity.this,
								NewsDetailActivity.class);
						List1Activity.this.startActivity(intent);

					} else {

						Uri uri = Uri.parse(url);
						System.out.println("启动浏览器");
						Intent intenturl=new Intent(Intent.ACTION_VIEW,uri);
						intenturl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// FLAG_ACTIVITY_NEW_TASK is needed here because the start goes through the
						// application context, not the activity.
						List1Activity.this.getApplicationContext().startActivity(intenturl);
					}

				} else if ((position - 1) == data.size()) {

					// 查看更多
					progressDialog.show();

					new Thread() {
						@Override
						public void run() {
							super.run();
							String returnStr = "";
							// Asks for the next page; page itself is not changed here, the
							// handler advances it only after a TAG_MORE response parses.
							String url = getText(R.string.serverUrl)
									+ "/live_newslist.php?id=1&page=" + (page + 1);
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

						}
					}.start();
				}
			}
		});

		// 下拉刷新事件
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						try {
							// Refresh waits one second, then starts the fetch thread and returns
							// without waiting for it, so onPostExecute ends the refresh before the
							// new page arrives; the rows change later when the handler gets
							// TAG_REFRESH.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Thread() {
							@Override
							public void run() {
								super.run();
								String returnStr = "";
								String url = getText(R.string.serverUrl)
										+ "/live_newslist.php?id=1&page=1";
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

							}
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

	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed for every response, success or not, including refresh responses that never
			// showed it.
			progressDialog.dismiss();

			String returnStr = msg.obj.toString();
			int tag = msg.arg1;
			// An empty string means the request threw; nothing is parsed and the list stays as it
			// is.
			if (returnStr.equals("")) {
				Toast.makeText(List1Activity.this, "网络请求超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(returnStr);
					pageTitle = jsonObject.getString("pagetitle");
					MainTabActivity.setPageTitle(pageTitle);
					
					String topNews = jsonObject.getString("topnews");
					tv_content.setText(topNews);

					// A missing list throws JSONException before data or page change, though the
					// title and headline may already be updated.
					JSONArray jsonArray = jsonObject.getJSONArray("newslinst");

					// A refresh clears data and resets page to 1; a "more" response advances page,
					// then appends. Neither happens when the answer has no list.
					if (tag == TAG_REFRESH) {

						data.clear();
						page = 1;

					} else if (tag == TAG_MORE) {

						page++;

					}

					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();

						// Numeric fields become strings through + "" so every map value is a
						// String; getInt throws if the value cannot be read as a number.
						map.put("news_id",
								jsonArray.getJSONObject(i).getInt("news_id")
										+ "");
						map.put("news_type",
								jsonArray.getJSONObject(i).getInt("news_type")
										+ "");

						map.put("news_title", jsonArray.getJSONObject(i)
								.getString("news_title"));
						map.put("news_url", jsonArray.getJSONObject(i)
								.getString("news_url"));

						// 0为未读，1为已读
						map.put("is_read", "0");

						data.add(map);

					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(List1Activity.this, "Json解释错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the last received title on; before any response this is null.
		MainTabActivity.setPageTitle(pageTitle);
	}

}
