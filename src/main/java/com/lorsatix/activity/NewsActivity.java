/*
 * Shows a paged news feed in a pull-to-refresh list built in code, and inserts ad rows into it.
 * onCreate builds the views and calls getNews, which fetches one page on a background executor and
 * parses it into tempList. It then posts to handler, whose initDate appends the page to listNews
 * on the main thread. The first page creates AdapterNews; later pages are requested by the
 * last-item listener after a one-second delay, guarded by layzLoad. Parsing and the adapter share
 * showIndex, one flag per row, which requestAd sets when an ad is loaded for every fifth position.
 */
package com.lorsatix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.Logger;
import com.lorsatix.RoundRecImageView;
import com.lorsatix.widget.library.PullToRefreshBase;
import com.lorsatix.widget.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.zz.R;
import com.android.sdk.ad.dsp.core.DspAdApi;
import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "新闻"页面
 * 
 */
public class NewsActivity extends Activity {

	/**
	 * Holder for one parsed news item; getNews fills each field from the JSON key of the same
	 * name, and viewData picks the row layout from litpictype.
	 */
	public class NewsBean {
		/**
		 * These four constants are the litpictype values that viewData switches on.
		 */
		public static final int S_ONE = 1;
		public static final int BIG_ONE = 2;
		public static final int THREE = 3;
		public static final int NONE = 4;

		public int id;// 新闻id
		public int litpictype;// litpictype 1，普通新闻 2，大图 3：3图 4：没有图
		public String litpic;// 列表图，三图时以逗号分隔
		public String title;
		public long pubtime;// 时间
		public int tag;
		public int weight;
		public int click1;
		public int click2;
		public String detailPath;// 新闻详情地址

	}

	/**
	 * The adapter keeps this same list object, so appending here and calling notifyDataSetChanged
	 * is how later pages appear.
	 */
	List<NewsBean> listNews;
	Context mContext;

	private PullToRefreshListView		listView;
	private AdapterNews					adapterNews;
	private RelativeLayout rl_new_root;

	private LinearLayout ll_loading;

	/**
	 * Page number sent as num. It starts at 1 and grows by one in initDate after each page is
	 * appended; the value 1 also means the adapter has not been created yet.
	 */
	private int newsIndex = 1;
	/**
	 * Together with pubtime and weight, this is the cursor from the previous page. It starts at 0,
	 * 0 and 1, and each parse replaces all three with the last item's id, pubtime and weight.
	 */
	private int newsLastID = 0;
	private long pubtime = 0;
	private int weight = 1;

	public static final String URL_NEW_LIST_LOCAL = "http://192.168.0.243:9988/front/list"; // 请求新闻列表
	public static final String URL_NEW_DETAIL_LOCAL= "http://api.example/front/list"; // 请求新闻详情
	
	public static final String URL_NEW_LIST_SERVICE= "http://api.example/front/list"; // 请求新闻列表
	public static final String URL_NEW_DETAIL_SERVICE = "http://api.example/detail/detailInfo";//请求新闻详情


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		rl_new_root = (RelativeLayout) findViewById(R.id.rl_new_root);
		mContext = this;

		// initView must run before getNews so that listView and ll_loading exist when initDate or
		// newsFailed touch them.
		initView();

		listNews = new ArrayList<>();

		registerCloseReceiver();

		getNews();
	}

	void initView() {

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// The list is created in code and added to rl_new_root at the end of this method rather
		// than inflated from the layout.
		listView = new PullToRefreshListView(mContext);
		final ListView refreshableView = listView.getRefreshableView();
		refreshableView.setCacheColorHint(Color.parseColor("#00000000"));
		// Five times the default scroll friction, so a fling stops sooner.
		refreshableView.setFriction(ViewConfiguration.getScrollFriction() * 5);
		refreshableView.setDividerHeight(0);
		try {
			refreshableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			Logger.e("" + e.getMessage());
		}
		listView.setLayoutParams(new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)));
		// Pull gestures are off; more pages arrive only through the last-item listener below.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				ThreadExecutorProxy.execute(new Runnable() {
					@Override
					public void run() {
						// The clicked position is shifted down by one before indexing, so position
						// 1 reads listNews index 0.
						NewsBean bean = listNews.get(position - 1);
						if (bean != null) {
							String detailPath = bean.detailPath;
							Intent intent = new Intent(NewsActivity.this,NewDetialActivity.class);
							// The detail screen receives the item's detailPath under the key
							// "url".
							intent.putExtra("url",detailPath);
							startActivity(intent);
						}
					}
				});
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The layzLoad flag lets only one load be pending at a time. It is set back to
				// true only after the requested page has been appended or its request has
				// failed, so repeated last-item callbacks meanwhile are ignored.
				if (layzLoad) {
					layzLoad = false;
					delNewsHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});

		rl_new_root.addView(listView);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
		});
	}

	boolean layzLoad = true;

	// 处理加载新闻
	Handler delNewsHandler = new Handler(){
		// Created with the no-argument Handler constructor while the activity is being built, so
		// handleMessage runs on the main thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getNews();
		}
	};

	// 初始化Listview
	Handler handler = new Handler(){
		// Moves initDate onto the main thread. getNews sends message 0 from its request callback
		// rather than changing the list and adapter itself.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initDate();
		}
	};

	/**
	 * tempList holds only the most recently parsed page: it is cleared before each parse and
	 * copied into listNews by initDate. showIndex gets one false per parsed item, in the same
	 * order the items reach listNews, so index i tells whether row i shows an ad.
	 */
	List<NewsBean> tempList = new ArrayList<>();
	List<Boolean> showIndex = new ArrayList<>();
	// 初始化数据
	void initDate(){
		// Example: with newsIndex 1 the adapter is built and the loading panel hidden; with
		// newsIndex 2 and later the page is only appended and the adapter notified.
		if (newsIndex == 1){ 	// 第一次去请求新闻数据
			listNews.addAll(tempList);
			Logger.e(getClass().getSimpleName()+"===>>>"+"新闻数据开始加载 初始化 ListView   newsIndex="+newsIndex);
			adapterNews = new AdapterNews(listNews);
			listView.setAdapter(adapterNews);
			ll_loading.setVisibility(View.GONE);
			rl_new_root.setVisibility(View.VISIBLE);
		}else{
			listNews.addAll(tempList);
			adapterNews.notifyDataSetChanged();
		}
		// The counter moves only after data is added, so a failed request asks for the same page
		// number again.
		newsIndex++;
		layzLoad = true;
	}

	// 加载新闻
	public void getNews() {
		Logger.e(" getNews() --->>> 获取新闻列表");
		ThreadExecutorProxy.execute(new Runnable() {
			@Override
			public void run() {
				// On the first call the cursor part sends pubtime=0, weight=1, num=1 and lastId=0.
				// After a page whose last item has id 57, the next call sends lastId=57 along with
				// that item's pubtime and weight.
				String url = URL_NEW_LIST_SERVICE+ "?labelId=36&pubtime="+NewsActivity.this.pubtime+"&weight="+weight+"&columnId=98&domain=200&num="
				+newsIndex+"&lastId="+newsLastID;
				ZZHttpRequestUtils.sendHttpRequestForGet(mContext, null, url, null, false, new ZZHttpRequestUtils.HttpRequestCallback() {
					@Override
					public void onSuccess(Object object) {
						JSONObject response = (JSONObject) object;
						// A null response goes straight to newsFailed; the check below keeps
						// parsing from running on it.
						if (response == null) newsFailed();
						if (response != null) {
							tempList.clear();
							try {
								// optJSONArray returns null when "news" is missing or is not an
								// array. array.length() then throws, and the catch below reports
								// the failure through newsFailed.
								JSONArray array = response.optJSONArray("news");
								for (int i = 0; i < array.length(); i ++){
									JSONObject obj = array.getJSONObject(i);
									if (obj != null) {
										NewsBean bean = new NewsBean();
										bean.id = obj.optInt("id");
										bean.litpictype = obj.optInt("litpictype");
										bean.litpic = obj.optString("litpic");
										bean.title = obj.optString("title");
										bean.pubtime = obj.optLong("pubtime");
										bean.tag = obj.optInt("tag");
										bean.weight = obj.optInt("weight");
										bean.click1 = obj.optInt("click1");
										bean.click2 = obj.optInt("click2");
										bean.detailPath = obj.optString("detailPath");
										tempList.add(bean);
										showIndex.add(false);
										// Only the last item of the page updates the cursor for
										// the next request.
										if (i == array.length() - 1){
											newsLastID = bean.id;
											NewsActivity.this.pubtime = bean.pubtime;
											NewsActivity.this.weight = bean.weight;
										}
									}
								}
								Logger.e("请求新闻数据成功....");
								// Even an empty "news" array reaches initDate, which advances
								// newsIndex and re-enables lazy loading.
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								Logger.e(e.getMessage());
								newsFailed();
							}
						}
					}

					@Override
					public void onException(String errorMsg){
						// Request exceptions and failed responses take the same path as a parse
						// error.
						newsFailed();
					}

					@Override
					public void onFailed(Object object) {
						newsFailed();
					}
				});
			}
		});
	}

	/**
	 * Runs its work on the UI thread. It releases layzLoad so reaching the last item can try
	 * again, shows a toast, and on the first page makes the loading panel tappable to retry.
	 */
	private void newsFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layzLoad = true;
				Toast.makeText(mContext, "新闻加载失败，请重试", Toast.LENGTH_SHORT).show();
				if (newsIndex == 1) {
					ll_loading.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener removes itself before retrying, so repeated taps start
							// only one request per failure.
							v.setOnClickListener(null);
							getNews();
						}
					});
				}
			}
		});
	}

	/**
	 * 广告关闭回调广播。
	 */
	BroadcastReceiver closerReciver = new BroadcastReceiver() {

		// Ignored until the first page has built the adapter. After that, the list takes focus
		// back and redraws its rows whenever the ad-close action arrives.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(adapterNews != null && listView != null){
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
				listView.requestFocus();
				listView.requestFocusFromTouch();
				adapterNews.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 注册"关闭广告"接收广播
	 */
	public void registerCloseReceiver() {
		IntentFilter closeAdFilter = new IntentFilter();
		closeAdFilter.addAction(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION);
		// Registered on the application context, so onDestroy has to unregister from that same
		// context.
		getApplicationContext().registerReceiver(closerReciver, closeAdFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(closerReciver);
		if (listNews != null){
			listNews.clear();
		}

	}

	// 新闻适配器----------------------------------------//
	class AdapterNews extends BaseAdapter {
		/**
		 * This is the activity's listNews itself, so getCount follows every append without
		 * copying.
		 */
		List<NewsBean> mList;
		LayoutInflater mInflator;
		String 	pkg;
		/**
		 * Every ad view loaded so far, paired with its row position. Entries are only added, so
		 * viewData scans all of them to find the ad for a position.
		 */
		List<ItemAdView>	adViewList = new ArrayList<ItemAdView>();
		/**
		 * Counts successful ad loads; it is used only in log output.
		 */
		int					requestSuccessCount= 0;
		boolean dd = false;
		public AdapterNews(List<NewsBean> list) {
			this.mList = list;
			mInflator = LayoutInflater.from(mContext);
			pkg = mContext.getPackageName();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * getItem and getItemId return fixed values; rows are read from listNews by position
		 * directly, as the click listener does.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ItemView viewHolder = null;

			// Rows are inflated once and reused; the ItemView stored as the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				viewHolder = new ItemView();
				convertView = addToConvertViewFromLocal(viewHolder);
			} else {
				viewHolder = (ItemView) convertView.getTag();
			}
			// Any exception while binding is logged, and the row is returned as it stands.
			try {

				viewData(viewHolder, position);
				Logger.e("当前位置:"+position);
				// Ads are requested at positions 5, 10, 15 and so on, and only while that row's
				// flag is false; position 0 is excluded even though 0 % 5 is 0. A failed load
				// leaves the flag false, so the row asks again the next time it is bound.
				if ( (position % 5 == 0) && position != 0 && !showIndex.get(position)){ // 每隔5条请求一条广告
					Logger.e("开始请求信息流广告    当前位置:"+position);
					requestAd(viewHolder.adView,position);
				}

			} catch (Exception e) {
				Logger.e("" + e.getMessage());
			}

			return convertView;
		}

		// 【添加视图,初始化数据】
		public View addToConvertViewFromLocal(ItemView viewHolder) {

			View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_sone, null);

			viewHolder.imgRight = (RoundRecImageView) convertView.findViewById(R.id.img_right);
			viewHolder.imgOne = (RoundRecImageView) convertView.findViewById(R.id.img_one);
			viewHolder.imgTwo = (RoundRecImageView) convertView.findViewById(R.id.img_two);
			viewHolder.imgThree = (RoundRecImageView) convertView.findViewById(R.id.img_three);

			viewHolder.ll_threeImg = (LinearLayout) convertView.findViewById(R.id.ll_threeImg);
			viewHolder.ll_oneImg = (LinearLayout) convertView.findViewById(R.id.ll_oneImg);
			viewHolder.imgBig = (RoundRecImageView) convertView.findViewById(R.id.img_big);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.txt_msg);

			viewHolder.adView = (RelativeLayout) convertView.findViewById(R.id.ad_view);

			convertView.setTag(viewHolder);
			return convertView;
		}

		// 【显示数据】
		public void viewData(ItemView viewHolder, int position) {
			// Because rows are recycled, the ad container is hidden or rebuilt on every bind, so
			// it never keeps an ad from an earlier position.
			if (!showIndex.get(position)){ // 没有广告显示
				viewHolder.adView.setVisibility(View.GONE);
			}else{ // 广告显示
				viewHolder.adView.setVisibility(View.VISIBLE);
				viewHolder.adView.removeAllViews();
				for (ItemAdView itemAdView: adViewList) {
					if (itemAdView.mPosition == position){
						// A view can have only one parent, and addView throws if the child already
						// has one. The ad is therefore detached from the recycled row that last
						// showed it before being added here.
						if (itemAdView.mView.getParent() != null){
							ViewGroup mRlParent = (ViewGroup) itemAdView.mView.getParent();
							mRlParent.removeView(itemAdView.mView);
						}
						viewHolder.adView.addView(itemAdView.mView);
					}
				}
			}

			NewsBean bean = mList.get(position);
			switch (bean.litpictype) {
				case NewsBean.S_ONE : // 普通新闻
					viewHolder.ll_threeImg.setVisibility(View.GONE);
					viewHolder.ll_oneImg.setVisibility(View.GONE);
					viewHolder.imgRight.setVisibility(View.VISIBLE);
					Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(viewHolder.imgRight);
					viewHolder.msg.setText(bean.title);
					break;
				case NewsBean.BIG_ONE :// 大图新闻
					Logger.e("绘制 大图新闻  position -->"+position);
					viewHolder.imgRight.setVisibility(View.GONE);
					viewHolder.ll_threeImg.setVisibility(View.GONE);
					viewHolder.ll_oneImg.setVisibility(View.VISIBLE);
					viewHolder.imgBig.setVisibility(View.VISIBLE);

					Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(viewHolder.imgBig);

					viewHolder.msg.setText(bean.title);
					break;
				case NewsBean.THREE : // 三图新闻
					viewHolder.ll_oneImg.setVisibility(View.GONE);
					viewHolder.ll_threeImg.setVisibility(View.VISIBLE);
					viewHolder.imgRight.setVisibility(View.GONE);
					viewHolder.imgOne.setVisibility(View.VISIBLE);
					viewHolder.imgTwo.setVisibility(View.VISIBLE);
					viewHolder.imgThree.setVisibility(View.VISIBLE);

					// Only the first three URLs are loaded, into imgOne, imgTwo and imgThree in
					// order; any further URLs are ignored.
					String[] urls = bean.litpic.split(",");
					for (int i = 0; i < urls.length; i++){
						switch (i) {
							case 0:
								Picasso.with(mContext).load(urls[i]).config(Bitmap.Config.RGB_565).into(viewHolder.imgOne);
								break;
							case 1:
								Picasso.with(mContext).load(urls[i]).config(Bitmap.Config.RGB_565).into(viewHolder.imgTwo);
								break;
							case 2:
								Picasso.with(mContext).load(urls[i]).config(Bitmap.Config.RGB_565).into(viewHolder.imgThree);
								break;
						}
					}

					viewHolder.msg.setText(bean.title);
					break;
				case NewsBean.NONE: // 没有图
					viewHolder.msg.setText(bean.title);
					if (viewHolder.imgOne != null) viewHolder.imgOne.setVisibility(View.GONE);
					if (viewHolder.imgTwo != null) viewHolder.imgTwo.setVisibility(View.GONE);
					if (viewHolder.imgRight != null) viewHolder.imgRight.setVisibility(View.GONE);
					if (viewHolder.imgThree != null) viewHolder.imgThree.setVisibility(View.GONE);
					viewHolder.ll_oneImg.setVisibility(View.GONE);
					break;
			}

		}

		/**
		 * Links a loaded ad view to the row position it was requested for, so viewData can place
		 * it when that row is bound.
		 */
		class ItemAdView{
			public int mPosition;
			public RelativeLayout mView;
			public ItemAdView(int position, RelativeLayout view) {
				mPosition = position;
				mView = view;
			}
		}

		/**
		 * Views of one inflated row, found once in addToConvertViewFromLocal.
		 */
		class ItemView {

			RoundRecImageView imgRight, imgOne, imgTwo, imgThree, imgBig;

			LinearLayout ll_threeImg, ll_oneImg;

			TextView msg;

			RelativeLayout	adView;
		}

		/**-----------------------------------广告处理--------------------------------------------------------------*/
		public static final String	DX_A	= "DX_A";
		/**
		 * Keys of mClickCoordinatesMap: D marks the press and U the release, X and Y the axis, A
		 * screen coordinates from getRawX/getRawY, and R coordinates relative to the ad view.
		 */
		public static final String	DY_A	= "DY_A";
		public static final String	DX_R	= "DX_R";
		public static final String	DY_R	= "DY_R";
		public static final String	UX_A	= "UX_A";
		public static final String	UY_A	= "UY_A";
		public static final String	UX_R	= "UX_R";
		public static final String	UY_R	= "UY_R";
		/**
		 * Filled by the touch listener and read by the click listener. There is one map per
		 * adapter, and it is cleared on each press.
		 */
		private Map<String, Integer>			mClickCoordinatesMap						= null;
		/**
		 * Puts two listeners on the same view. The touch listener records where the press and the
		 * release happened, and the click listener reports the click with those coordinates. The
		 * touch listener returns false, so a tap still reaches onClick.
		 */
		public void setClickAdEvent(final View eventView, final ZZAdEntity ad) {
			if (eventView == null) {
				return;
			}

			// The view is stored as its own tag so the touch handler can get its screen location
			// through v.getTag().
			eventView.setTag(eventView);
			eventView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							break;
						default:
							// Other actions, such as moves, are passed on without recording
							// anything.
							return false;
					}
					int rawx = StringUtils.floatToInt(event.getRawX(), 0);
					int rawy = StringUtils.floatToInt(event.getRawY(), 0);

					int x = StringUtils.floatToInt(event.getX(), 0);
					int y = StringUtils.floatToInt(event.getY(), 0);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下， 保存点击坐标

						if (mClickCoordinatesMap == null) {
							mClickCoordinatesMap = new HashMap<String, Integer>();
						} else {
							mClickCoordinatesMap.clear();
						}
						int[] location = new int[2];
						if (v.getTag() != null && v.getTag() instanceof View) {
							try {
								((View) (v.getTag())).getLocationOnScreen(location);
							} catch (final Throwable e) {
								LogUtils.printStackTrace(e);
							}
							// When the screen location is known, relative coordinates are
							// recomputed from the raw ones. For example, raw 300,900 on a view at
							// 20,800 gives R values 280,100. If the location stays 0,0, getX/getY
							// are kept.
							if (location[0] > 0 || location[1] > 0) {
								x = rawx - location[0];
								y = rawy - location[1];
							}
						}
						mClickCoordinatesMap.put(DX_A, rawx);
						mClickCoordinatesMap.put(DY_A, rawy);
						mClickCoordinatesMap.put(DX_R, x);
						mClickCoordinatesMap.put(DY_R, y);
					} else {// 抬起， 保存点击坐标
						// A release or cancel adds the up keys to the press map; without an
						// earlier press the map is null and only the log runs.
						if (mClickCoordinatesMap != null) {
							mClickCoordinatesMap.put(UX_A, rawx);
							mClickCoordinatesMap.put(UY_A, rawy);
							mClickCoordinatesMap.put(UX_R, x);
							mClickCoordinatesMap.put(UY_R, y);
						}
						LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));

					}
					return false;
				}
			});

			eventView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 广告点击统计
					DspAdManager.clickAd(ad, AdapterNews.this.mClickCoordinatesMap);
					// The ad view is hidden once the click has been reported.
					eventView.setVisibility(View.GONE);
				}
			});
		}

		/**-----------------------------------广告的逻辑处理--------------------------------------------------------------*/

		/**
		 * 请求广告
		 */
		public void requestAd(final RelativeLayout container, final int location){
			// Each request gets a new container, so an ad loaded for one position is never placed
			// into another row's slot.
			final RelativeLayout adView = new RelativeLayout(mContext);
			adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			DspAdApi.showAd(adView,
					0,
					0, 4, new DspAdApi.ICallback() {
						@Override
						public void onSuccess(String requestId, Bundle bundle) {
							if (bundle != null){
								final ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
								if (zzAdEntity != null){
									// Only an entity whose getDspType is 4 is shown. Any other
									// result is dropped, and the row's flag stays false.
									if (zzAdEntity.getDspType() == 4){ // 信息流广告
										((Activity) mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Setting the flag first stops further requests for
												// this row and makes viewData show the ad on later
												// binds.
												showIndex.set(location,true);
												Logger.e("信息流广告展示-->>  position = "+location);
												container.setVisibility(View.VISIBLE);
												adViewList.add(new ItemAdView(location, adView));
												Logger.e("广告视图数量:"+adViewList.size());

												// 进行广告渲染等处理
												container.addView(adView);
												// Rebinding runs viewData, which moves adView into
												// whichever recycled row currently shows this
												// position.
												notifyDataSetChanged();
												requestSuccessCount++;
												Logger.e("[广告请求成功次数]: "+requestSuccessCount+"  [广告个数]: "+adViewList.size()+" [当前位置] "+location);
											}
										});

									}
								}

							}
						}

						@Override
						public void onFail(String requestId, Bundle bundle) {
						}
					});

		}
	}

}
