/*
 * Shows a paged list of draw records. Each HistoryAsyncTask fetches one page of JSON from the
 * history endpoint and parses every entry into a HistoryModel off the UI thread. onPostExecute
 * then appends those entries to listModel, which the anonymous adapter renders followed by one
 * "more" footer row. The page counter is a string shared by the footer click handler, the
 * pull-to-refresh listener and the task. A footer click raises it before the request, a refresh
 * resets it to "1" and clears the list, and a failed load lowers it again. listModel is changed in
 * the listeners and in onPostExecute, never in doInBackground.
 */
package com.norvira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvira.http.HTTPUtil;
import com.norvira.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends Activity {

	private String Tag = "com.norvira.HistoryActivity";

	// json请求
	private String historyURL = "/live_history.php";
	
	/**
	 * Held as a decimal string and parsed with Integer.parseInt on each change; it is the page
	 * last asked for, e.g. "1" at start and "2" after one footer click.
	 */
	private String page = "1";

	private MyListView listView;
	private BaseAdapter adapter;
	/**
	 * Static title pushed to the tab host each time onResume runs.
	 */
	public static String pageTitle = "开奖记录";
	private ProgressDialog progressDialog;
	/**
	 * Rows the adapter shows; cleared on create and on refresh, and appended to only in
	 * onPostExecute.
	 */
	private List<HistoryModel> listModel = new ArrayList<HistoryModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history);

		// 初始化全局变量
		listModel.clear();
		
		//加载动画
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setTitle("提示");//
		progressDialog.setMessage("正在加载，请稍候...");// 设置提示对话框要显示的信息

		//手动刷新视图
		listView = (MyListView) findViewById(R.id.lv_history);
		// 适配器模式重写
		adapter = new BaseAdapter() {

			public long getItemId(int position) {
				return 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public int getCount() {
				// One more than the data so the last row is the "more" footer; with an empty list
				// the footer is the only row.
				return listModel.size() + 1;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View vRet = null;
				// Positions below listModel.size() are data rows; the single position equal to it
				// is the footer built in the else branch.
				if(position < listModel.size()) {
					
					//定义View中所有组件
					LayoutInflater mInflater = LayoutInflater.from(HistoryActivity.this);
					// A fresh row is inflated on every call, so nothing from an earlier row
					// carries over.
					vRet =  mInflater.inflate(R.layout.history_listitem,null);
					
					HistoryModel item = listModel.get(position);
					TextView tv_date = (TextView) vRet.findViewById(R.id.tv_date);
					TextView textview1 = (TextView) vRet.findViewById(R.id.textview1);
					TextView textview2 = (TextView) vRet.findViewById(R.id.textview2);
					TextView textview3 = (TextView) vRet.findViewById(R.id.textview3);
					TextView textview4 = (TextView) vRet.findViewById(R.id.textview4);
					TextView textview5 = (TextView) vRet.findViewById(R.id.textview5);
					TextView textview6 = (TextView) vRet.findViewById(R.id.textview6);
					TextView textview7 = (TextView) vRet.findViewById(R.id.textview7);
					
					TextView alias1 = (TextView) vRet.findViewById(R.id.alias1);
					TextView alias2 = (TextView) vRet.findViewById(R.id.alias2);
					TextView alias3 = (TextView) vRet.findViewById(R.id.alias3);
					TextView alias4 = (TextView) vRet.findViewById(R.id.alias4);
					
					
					// Heading is h_year and h_times joined by a dash, the same string getH_title
					// returns.
					tv_date.setText(item.h_year + "-" + item.h_times);
					
					textview1.setText(item.h_b1);
					textview2.setText(item.h_b2);
					textview3.setText(item.h_b3);
					textview4.setText(item.h_b4);
					textview5.setText(item.h_b5);
					textview6.setText(item.h_b6);
					textview7.setText(item.h_b7);
					
					// White text is drawn over the colored backgrounds set just below.
					textview1.setTextColor(Color.parseColor("#ffffff"));
					textview2.setTextColor(Color.parseColor("#ffffff"));
					textview3.setTextColor(Color.parseColor("#ffffff"));
					textview4.setTextColor(Color.parseColor("#ffffff"));
					textview5.setTextColor(Color.parseColor("#ffffff"));
					textview6.setTextColor(Color.parseColor("#ffffff"));
					textview7.setTextColor(Color.parseColor("#ffffff"));
					
					// LightingColorFilter with multiply 0 and add c drops the drawable's own RGB
					// and paints c while keeping its alpha, so each ball takes its server color;
					// Color.parseColor throws IllegalArgumentException on a string it cannot
					// parse.
					textview1.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b1c)));
					textview2.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b2c)));
					textview3.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b3c)));
					textview4.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b4c)));
					textview5.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b5c)));
					textview6.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b6c)));
					textview7.getBackground().setColorFilter(
							new LightingColorFilter(0, Color.parseColor(item.h_b7c)));
					
					// Labels are parsed as HTML, so markup in the h_bNstr strings is rendered
					// rather than shown as text.
					alias1.setText(Html.fromHtml(item.h_b1str));
					alias2.setText(Html.fromHtml(item.h_b2str));
					alias3.setText(Html.fromHtml(item.h_b3str));
					alias4.setText(Html.fromHtml(item.h_b4str));
					
				} else
				{
					// Footer is a plain TextView built in code, not inflated from the row layout.
					TextView tv_more = new TextView(HistoryActivity.this.getApplicationContext());//生成一个TextView
					tv_more.setTextSize(20);
					tv_more.setPadding(20, 10, 20, 10);//设置边框
					tv_more.setTextColor(Color.parseColor("#000000"));
					
					tv_more.setText("更多历史记录");
					tv_more.setGravity(Gravity.CENTER_HORIZONTAL);
					
					vRet = tv_more;
					
				}
				
				return vRet;
			}
		};


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 判断是不是点击更多
				if ((position - 1) == listModel.size()) {
					//显示加载动画
					progressDialog.show();
					// Page is raised before the request and onPostExecute lowers it if the load
					// fails, e.g. "2" becomes "3", then returns to "2".
					page = Integer.toString(Integer.parseInt(page) + 1);
					Log.i(Tag, "点击更多。当前第" + page + "页");
					try {
						new HistoryAsyncTask().execute(historyURL, page);

					} catch (Exception e) {
						Toast.makeText(HistoryActivity.this, "获取服务器数据失败。",
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});

		// 下拉刷新事件
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// 初始化参数
				page = "1";
				Log.i(Tag, "刷新页面。当前第" + page + "页");
				listModel.clear();
				adapter.notifyDataSetChanged();

				// 启动初始化json
				try {
					new HistoryAsyncTask().execute(historyURL, page);

				} catch (Exception e) {
					Toast.makeText(HistoryActivity.this, "获取服务器数据失败。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 启动初始化json
		new HistoryAsyncTask().execute(historyURL, page);

	}
	
	/**
	 * Plain holder for one entry of "hlist", filled field by field in doInBackground; every value
	 * is kept as the string the JSON gave.
	 */
	public class HistoryModel {
		public String	h_b1;
		public String	h_b1str;
		public String	h_b2;
		public String	h_b2str;
		public String	h_b3;
		public String	h_b3str;
		public String	h_b4;
		public String	h_b4str;
		public String	h_b5;
		public String	h_b5str;
		public String	h_b6;
		public String	h_b6str;
		public String	h_b7;
		public String	h_b7str;
		public String	h_id;
		public String h_times;
		public String h_year;
		
		public String	h_b1c;
		public String	h_b2c;
		public String	h_b3c;
		public String	h_b4c;
		public String	h_b5c;
		public String	h_b6c;
		public String	h_b7c;
		
		public String getH_title() {
			return h_year+"-"+h_times;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-sends the title on each return to this screen.
		MainTabActivity.setPageTitle(pageTitle);
	}
	

	/**
	 * 开奖记录 异步
	 * 
	 */
	public class HistoryAsyncTask extends AsyncTask<String, Integer, Object> {
		/**
		 * Nothing to prepare; the footer click shows the dialog itself, while the first load and
		 * refresh show none.
		 */
		protected void onPreExecute() {
		}

		/**
		 * Reads every object in "hlist"; onPostExecute appends them to listModel on the UI thread,
		 * where the list reads it. Any missing key or parse error returns null and appends nothing.
		 */
		protected Object doInBackground(String... params) {
			String result_json;
			List<HistoryModel> loaded = new ArrayList<HistoryModel>();
			// The request URL is the serverUrl resource, then the endpoint path, then the page,
			// e.g. page "3" gives serverUrl + "/live_history.php?page=3".
			try {
				// Fetch JSON array from server
				result_json = HTTPUtil.getJSONData(getString(R.string.serverUrl) + params[0] + "?page=" + params[1]);

				// Make json array object
				JSONArray json_array = new JSONObject(result_json)
						.getJSONArray("hlist");

				for (int i = 0; i < json_array.length(); i++) {
					JSONObject j_object = json_array.getJSONObject(i);
					HistoryModel temp = new HistoryModel();
					temp.h_b1 = j_object.getString("h_b1");
					temp.h_b1str = j_object.getString("h_b1str");
					temp.h_b2 = j_object.getString("h_b2");
					temp.h_b2str = j_object.getString("h_b2str");
					temp.h_b3 = j_object.getString("h_b3");
					temp.h_b3str = j_object.getString("h_b3str");
					temp.h_b4 = j_object.getString("h_b4");
					temp.h_b4str = j_object.getString("h_b4str");
					temp.h_b5 = j_object.getString("h_b5");
					temp.h_b5str = j_object.getString("h_b5str");
					temp.h_b6 = j_object.getString("h_b6");
					temp.h_b6str = j_object.getString("h_b6str");
					temp.h_b7 = j_object.getString("h_b7");
					temp.h_b7str = j_object.getString("h_b7str");
					temp.h_id = j_object.getString("h_id");
					temp.h_times = j_object.getString("h_times");
					temp.h_year = j_object.getString("h_year");
					
					temp.h_b1c = j_object.getString("h_b1c");
					temp.h_b2c = j_object.getString("h_b2c");
					temp.h_b3c = j_object.getString("h_b3c");
					temp.h_b4c = j_object.getString("h_b4c");
					temp.h_b5c = j_object.getString("h_b5c");
					temp.h_b6c = j_object.getString("h_b6c");
					temp.h_b7c = j_object.getString("h_b7c");
					
					loaded.add(temp);

				}
				return loaded;

			} catch (Exception e) {
				Log.e(Tag, "获取json报错" + e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {// 返回doInBackground值 传给onPostExecute
			// The adapter is attached only after a successful load; the refresh header and the
			// dialog are closed either way, and a page that failed is asked for again next time.
			if (result != null) {
				// The cast holds because doInBackground returns only the loaded list or null.
				listModel.addAll((List<HistoryModel>) result);
				// Attaching here means the list has no rows, footer included, until the first page
				// loads.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (!page.equals("1")) {
				// Page "1" is never lowered, so a failed first load or refresh keeps "1".
				page = Integer.toString(Integer.parseInt(page) - 1);
			}
			listView.onRefreshComplete();
			progressDialog.dismiss();//关闭加载动画
		}
	}

}
