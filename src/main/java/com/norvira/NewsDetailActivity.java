/*
 * Shows one news item. It reads its id from the intent, shows a spinner and fetches JSON on a
 * background thread. A Handler then gets the response on the main thread, closes the spinner and
 * shows the title and HTML content. An empty response shows a timeout message.
 */
package com.norvira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norvira.http.HTTPUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {

	private TextView tv_title;
	private TextView tv_content;
	/**
	 * Made as a field, so it binds to the looper of the thread that creates the activity.
	 */
	private MyHandler myHandler = new MyHandler();
	private String news_id;
	private ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_detail);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// Lets links in the HTML content be tapped.
		tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		// If the extra is absent this is null, and the URL ends with "null".
		news_id = getIntent().getStringExtra("news_id");
		progressDialog = new ProgressDialog(NewsDetailActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.show();
		new Thread() {
			public void run() {
				super.run();
				// Stays "" when the request throws, which the handler reads as a timeout.
				String returnStr = "";
				String url = getText(R.string.serverUrl)
						+ "/live_news.php?id=" + news_id;
				try {
					returnStr = HTTPUtil.getJSONData(url);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message message = Message.obtain(); // 返回结果
				message.obj = returnStr;
				// Views may only be changed on the main thread, so the result goes through the
				// handler.
				myHandler.sendMessage(message); // 发消息到主线线程中
			}
		}.start();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the spinner closes on every outcome.
			progressDialog.dismiss();
			String returnStr = msg.obj.toString();
			if (returnStr.equals("")) {
				Toast.makeText(NewsDetailActivity.this, "网络请求超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(returnStr);
					// getString throws JSONException if a key is missing, caught below with a
					// toast.
					String title = jsonObject.getString("news_title");
					String content = jsonObject.getString("news_content");
					tv_title.setText(title);
					tv_title.setTextSize(16);
					tv_content.setText(Html.fromHtml(content));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewsDetailActivity.this, "Json解释错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
