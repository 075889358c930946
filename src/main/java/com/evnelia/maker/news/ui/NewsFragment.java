/*
 * Builds and drives a scrolling news list that loads pages over HTTP and reserves a native ad slot
 * at every fifth row. onCreateView inflates the layout, builds the list and posts a delayed
 * message to delNewsHandler, whose getNews call runs the request on a ThreadExecutorProxy worker.
 * Parsed NewsBean pages return through handler to initDate, which appends them to the list shown
 * by AdapterNews. Reaching the last visible row asks for the next page, and layzLoad keeps a
 * second request from being scheduled while one is pending. The paging cursor (newsIndex,
 * newsLastID, pubtime, weight) is taken from the last item of each page and used in the next
 * request URL.
 */
package com.evnelia.maker.news.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.view.RoundRecImageView;
import com.lorsatix.Logger;
import com.lorsatix.widget.library.PullToRefreshBase;
import com.lorsatix.widget.library.PullToRefreshListView;
import com.evnelia.maker.Activties.NewDetialActivity;
import com.evnelia.maker.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment {
    public static boolean canGetAd=false;
    /**
     * Sent by the close button; the receiver registered in closeReceiver filters on a different
     * action, so it does not react to this one.
     */
    public static String CLOSE_FRAGMENT_ACTION = "com.new.closerNewFragReciver";
    /**
     * Base list endpoint; getNews appends the query string with the paging cursor.
     */
    public static final String URL_NEW_LIST_SERVICE = "http://news.example/front/list";
    public static final String URL_NEW_DETAIL_SERVICE = "http://news.example/detail/detailInfo";

    public static final String URL_NEW_LIST_LOCAL = "http://192.168.0.243:9988/front/list";
    public static final String URL_NEW_DETAIL_LOCAL = "http://news.example/front/list";

    /**
     * Holds every item loaded so far across pages; the adapter keeps this same list instance, so
     * appending to it and notifying is enough to show new rows.
     */
    private List<NewsBean> listNews;
    private RelativeLayout rl_new_root;
    private PullToRefreshListView listView;
    private AdapterNews adapterNews;
    private LinearLayout ll_loading;
    /**
     * Sent as the num parameter and incremented after each delivered page; the value 1 marks the
     * first page, which creates the adapter.
     */
    private int newsIndex = 1;
    /**
     * Cursor fields copied from the last item of the previous page; a first request sends lastId
     * 0, pubtime 0 and weight 1.
     */
    private int newsLastID = 0;
    private long pubtime = 0;
    private int weight = 1;
    Context mContext;
    /**
     * True while no page load is scheduled or running; cleared when a load is scheduled and set
     * again once handler has processed the result, success or not.
     */
    boolean layzLoad = true;
    List<NewsBean> tempList = new ArrayList<>();
    /**
     * Created with no Looper argument, so it runs on the thread that built this object; it starts
     * the network request and marks a load as in progress.
     */
    Handler delNewsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getNews();
            layzLoad = false;
        }
    };
    /**
     * Receives the result of getNews: message 0 carries the parsed page in obj, while failures
     * send message 1 with a null obj. On failure nothing is appended, but layzLoad is still reset,
     * so the next scroll to the end can retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                tempList = (List<NewsBean>) msg.obj;
                initDate();
            }
            layzLoad = true;
        }
    };
    /**
     * Ad type for the next ad slot, which rotates 2, 3, 1, 0 and back to 2. Starting at 2, overall
     * rows 5, 10, 15, 20 and 25 get the types 2, 3, 1, 0 and 2.
     */
    int flag=2;
    View rootView;
    /**
     * One flag per parsed row, set once a native ad has been requested for that row; viewData
     * reads it to decide whether the ad container is shown.
     */
    List<Boolean> showIndex=new ArrayList<>();
    /**
     * One entry per parsed row: -1 for a plain row, otherwise the ad type picked from flag.
     */
    List<Integer> adtypeList=new ArrayList<>();
    /**
     * ThreadExecutorProxy is built before any getNews call can run. listNews is created before the
     * first load fires, which comes three seconds later, because initDate appends to it.
     */
    public View onCreateView(Context context) {
        ThreadExecutorProxy.buildInstance();
        mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_news, null);
        rl_new_root = (RelativeLayout) rootView.findViewById(R.id.rl_new_root);
        initView();
        listNews = new ArrayList<>();
        closeReceiver();
        // The first page is requested after a 3 second delay; delNewsHandler then clears layzLoad
        // until the result arrives.
        delNewsHandler.sendEmptyMessageDelayed(0, 3000);


        return rootView;
    }

    /**
     * Builds the PullToRefreshListView in code instead of from the layout and adds it to
     * rl_new_root, wiring paging, close and scroll listeners.
     */
    void initView() {
        ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        listView = new PullToRefreshListView(mContext);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setCacheColorHint(Color.parseColor("#00000000"));
        // Five times the platform scroll friction makes a fling slow down and stop sooner.
        refreshableView.setFriction(ViewConfiguration.getScrollFriction() * 5);
        refreshableView.setDividerHeight(0);
        try {
            // A failure to set the transparent selector is only logged, so list setup goes on.
            refreshableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e("" + e.getMessage());
        }

        listView.setLayoutParams(new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)));
        // Pull gestures are turned off; further pages are loaded only through the last-item
        // listener below.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: the first callback sees true, clears it and schedules a load after one
                // second; repeated callbacks before handler runs see false and do nothing.
                if (layzLoad) {
                    layzLoad = false;
                    delNewsHandler.sendEmptyMessageDelayed(0,1000);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 每次滚动时重新布局列表
                if (absListView != null) {
                    try {
                        // Errors thrown by the relayout are caught and logged so a scroll event
                        // cannot crash the list.
                        absListView.requestLayout();
                    } catch (Throwable e) {
                        Logger.e("onScroll: " + e);
                    }
                }
            }
        });
        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only broadcasts the action; it does not remove any view itself.
                mContext.sendBroadcast(new Intent(CLOSE_FRAGMENT_ACTION));
            }
        });
        rl_new_root.addView(listView);
    }

    /**
     * Appends the page in tempList. On the first page it also creates the adapter and swaps the
     * loading view for the list. Example: with newsIndex 1 the adapter is created and newsIndex
     * becomes 2; the next call only notifies, and newsIndex becomes 3.
     */
    void initDate() {
        if (newsIndex == 1) {
            listNews.addAll(tempList);
            Logger.e(getClass().getSimpleName() + "===>>>新闻数据开始加载 初始化 ListView   newsIndex=" + newsIndex);

            adapterNews = new AdapterNews(listNews);
            listView.setAdapter(adapterNews);

            ll_loading.setVisibility(View.GONE);
            rl_new_root.setVisibility(View.VISIBLE);
        } else {
            listNews.addAll(tempList);
            adapterNews.notifyDataSetChanged();
        }
        newsIndex++;
    }

    /**
     * Runs the list request on a worker thread and reports the result to handler; the label,
     * column and domain parameters are fixed and only the cursor fields change.
     */
    public void getNews() {
        Logger.e(" getNews() --->>> 获取新闻列表");
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {

                // Example for the first request: pubtime=0, weight=1, num=1 and lastId=0, taken
                // from the field defaults.
                String url = URL_NEW_LIST_SERVICE + "?labelId=36&pubtime=" + pubtime + "&weight=" + weight + "&columnId=98&domain=200&num=" + newsIndex + "&lastId=" + newsLastID;
                ZZHttpRequestUtils.sendHttpRequestForGet(mContext, null, url, null, false, new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object responseJO) {
                        JSONObject responseJsonObject = (JSONObject) responseJO;
                        if (responseJO != null) {
                            // Built on the worker thread and handed over whole in the message, so
                            // the list shown on screen is not changed from this thread.
                            final List<NewsBean> pageList = new ArrayList<>();
                            try {
                                // If the response has no news array, optJSONArray yields null, the
                                // length call throws, and the catch block sends the failure
                                // message.
                                JSONArray newArray = responseJsonObject.optJSONArray("news");
                                for (int i = 0; i < newArray.length(); i++) {
                                    JSONObject jsonObject = newArray.getJSONObject(i);
                                    if (jsonObject != null) {
                                        NewsBean bean = new NewsBean();
                                        // The opt getters fall back to 0 or an empty string when a
                                        // key is missing, so a partial item is still added.
                                        bean.id = jsonObject.optInt("id");
                                        bean.litpictype = jsonObject.optInt("litpictype");
                                        bean.litpic = jsonObject.optString("litpic");
                                        bean.title = jsonObject.optString("title");
                                        bean.pubtime = jsonObject.optLong("pubtime");
                                        bean.tag = jsonObject.optInt("tag");
                                        bean.weight = jsonObject.optInt("weight");
                                        bean.click1 = jsonObject.optInt("click1");
                                        bean.click2 = jsonObject.optInt("click2");
                                        bean.detailPath = jsonObject.optString("detailPath");
                                        pageList.add(bean);
                                        // adtypeList is never reset, so index counts rows across
                                        // all pages. Example: the first page's item 0 is skipped,
                                        // and the sixth item loaded overall has index 5 and gets
                                        // an ad type.
                                        adtypeList.add(-1);
                                        int index=adtypeList.size()-1;
                                        if (index%5==0&&index!=0){
                                            switch (flag){
                                                case 0:
                                                    Logger.e("CJSF:IAD");
                                                    adtypeList.set(index,0);
                                                     flag=2;
                                                    break;
                                                case 1:
                                                    Logger.e("CJSF:百度");
                                                    adtypeList.set(index,1);
                                                     flag=0;
                                                    break;
                                                case 2:
                                                    Logger.e("CJSF:穿山甲");
                                                    adtypeList.set(index,2);
                                                     flag=3;

                                                    break;
                                                case 3:
                                                    Logger.e("CJSF:广点通");
                                                    adtypeList.set(index,3);
                                                     flag=1;

                                                    break;
                                            }

                                        }
                                        // New rows start with no ad requested; the adapter sets
                                        // the flag when it first binds an ad row.
                                        showIndex.add(false);
                                        // The last item of the page moves the cursor used by the
                                        // next request.
                                        if (i == newArray.length() - 1) {
                                            newsLastID = bean.id;
                                            pubtime = bean.pubtime;
                                            weight = bean.weight;
                                        }
                                    }
                                }
                                Logger.e("请求新闻数据成功....");
                                // Message 0 with the page as obj is delivered to handler on its
                                // own thread, which then calls initDate.
                                handler.obtainMessage(0, pageList).sendToTarget();


                            } catch (Exception e) {
                                Logger.e(e.getMessage());
                                // Parse errors, a null response, exceptions and failures all end
                                // in message 1, which only resets layzLoad.
                                handler.sendEmptyMessage(1);
                            }

                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onException(String msg) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Object error) {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    /**
     * Binds NewsBean rows through an ItemView holder and fills ad rows with native ad views, which
     * are stored by position so they can be moved into whichever recycled row shows that position.
     */
    class AdapterNews extends BaseAdapter {

        List<NewsBean> mList;
        LayoutInflater mInflator;
        String pkg ;
        List<ItemAdView> adViewList = new ArrayList<ItemAdView>();
        int requestSuccessCount = 0;
        boolean dd = false;
        public AdapterNews(List<NewsBean> listNews) {
            mList = listNews;
            mInflator = LayoutInflater.from(mContext);
            pkg = mContext.getPackageName();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
        /**
         * Touch coordinates from the latest gesture on any view set up by setClickAdEvent; every
         * ACTION_DOWN clears them.
         */
        private Map<String, Integer> mClickCoordinatesMap = null;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemView itemHolder = null;

            if (convertView == null) {
                itemHolder = new ItemView();
                convertView = addToConvertViewFromLocal(itemHolder);
            } else {
                itemHolder = (ItemView) convertView.getTag();
            }
            try {
                viewData(itemHolder, position);
                Logger.e("当前位置:" + position);

                if (position % 5 == 0 && position != 0) {
                    if (!showIndex.get(position)) {
                        // The flag is set before the request, so binding the same row again while
                        // the ad loads does not start a second request.
                        showIndex.set(position,true);
                        SDKAdManager.showNativeAd(((Activity)mContext), itemHolder.adView, new SDKAdManager.AdCallback() {
                            @Override
                            public void onLoadSucc(String adType) {
                            }

                            @Override
                            public void onShowSucc(View view) {
                                if (adViewList != null) {
                                    adViewList.add(new ItemAdView(position, (ViewGroup) view));
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadFail(int reuslt, String msg) {
                            }

                            @Override
                            public void onShowFail(int result, String msg) {
                            }

                            @Override
                            public void onClick(View view) {

                            }

                            @Override
                            public void onClose() {

                            }

                        });
                    }

                }
            } catch (Exception e) {
                Logger.e("" + e.getMessage());
            }
            return convertView;
        }
        /**
         * Inflates one row and caches its child views in the holder, which is stored as the row's
         * tag for reuse.
         */
        public  View addToConvertViewFromLocal(ItemView holder) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_new_sone, null);
            holder.imgRight = (RoundRecImageView) item.findViewById(R.id.img_right);
            holder.imgOne = (RoundRecImageView) item.findViewById(R.id.img_one);
            holder.imgTwo = (RoundRecImageView) item.findViewById(R.id.img_two);
            holder.imgThree = (RoundRecImageView) item.findViewById(R.id.img_three);
            holder.ll_threeImg = (LinearLayout) item.findViewById(R.id.ll_threeImg);
            holder.ll_oneImg = (LinearLayout) item.findViewById(R.id.ll_oneImg);
            holder.imgBig = (RoundRecImageView) item.findViewById(R.id.img_big);
            holder.msg = (TextView) item.findViewById(R.id.txt_msg);
            holder.adView = (RelativeLayout) item.findViewById(R.id.ad_view);
            holder.ll_img_container = (LinearLayout) item.findViewById(R.id.ll_img_container);
            item.setTag(holder);
            return item;
        }

        /**
         * Shows or hides the ad container, then binds the click handler and the images for the
         * item's layout type.
         */
        public void viewData(ItemView item, int position) {
            if (showIndex.get(position)) {
                item.adView.setVisibility(View.VISIBLE);
                // Clears the container because a recycled row may still hold the ad view of
                // another position.
                item.adView.removeAllViews();
                //遍历 广告集合 找到对应索引的进行 替换
                for (ItemAdView ad : adViewList) {
                    if (ad.mPosition == position){
                        // A view can have only one parent, and addView throws
                        // IllegalStateException otherwise, so the ad is detached from its old row
                        // first.
                        if (ad.mView.getParent() != null) {
                            ((ViewGroup) ad.mView.getParent()).removeView(ad.mView);
                        }
                        item.adView.addView(ad.mView);
                    }
                }
            } else {
                item.adView.setVisibility(View.GONE);
            }
            // Set again on every bind so the listener uses the current position; it opens the
            // detail screen with detailPath under the key url and request code 999.
            item.ll_img_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsBean bean = listNews.get(position);
                    if (bean != null) {
                        String detail = bean.detailPath;

                        Intent intent = new Intent(mContext, NewDetialActivity.class);
                        intent.putExtra("url", detail);
                        ((Activity) mContext).startActivityForResult(intent, 999);
                    }
                }
            });
            NewsBean bean = mList.get(position);
            // Layout type 1 shows the small right image, 2 the big image, 3 three images and 4
            // text only; any other value leaves visibility as the recycled row had it.
            switch (bean.litpictype) {
                case NewsBean.S_ONE:
                    item.ll_threeImg.setVisibility(View.GONE);
                    item.ll_oneImg.setVisibility(View.GONE);
                    item.imgRight.setVisibility(View.VISIBLE);
                    // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
                    Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(item.imgRight);
                    item.msg.setText(bean.title);
                    break;
                case NewsBean.BIG_ONE:
                    Logger.e("绘制 大图新闻  position -->" + position);
                    item.imgRight.setVisibility(View.GONE);
                    item.ll_threeImg.setVisibility(View.GONE);
                    item.ll_oneImg.setVisibility(View.VISIBLE);
                    item.imgBig.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(item.imgBig);
                    item.msg.setText(bean.title);
                    break;
                case NewsBean.THREE:
                    item.ll_oneImg.setVisibility(View.GONE);
                    item.ll_threeImg.setVisibility(View.VISIBLE);
                    item.imgRight.setVisibility(View.GONE);
                    item.imgOne.setVisibility(View.VISIBLE);
                    item.imgTwo.setVisibility(View.VISIBLE);
                    item.imgThree.setVisibility(View.VISIBLE);

                    // litpic holds comma-separated URLs and only the first three are loaded.
                    // Example: "a,b" loads a into imgOne and b into imgTwo.
                    String[] imgs = bean.litpic.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        switch (i) {
                            case 0:
                                Picasso.with(mContext).load(imgs[i]).config(Bitmap.Config.RGB_565).into(item.imgOne);
                                break;
                            case 1:
                                Picasso.with(mContext).load(imgs[i]).config(Bitmap.Config.RGB_565).into(item.imgTwo);
                                break;
                            case 2:
                                Picasso.with(mContext).load(imgs[i]).config(Bitmap.Config.RGB_565).into(item.imgThree);
                                break;
                        }
                    }
                    item.msg.setText(bean.title);
                    break;
                // The text-only case hides the image views; the null checks skip any that the
                // layout did not provide.
                case NewsBean.NONE:
                    item.msg.setText(bean.title);
                    item.ll_oneImg.setVisibility(View.GONE);
                    if (item.imgOne != null) {
                        item.imgOne.setVisibility(View.GONE);
                    }
                    if (item.imgTwo != null) {
                        item.imgTwo.setVisibility(View.GONE);
                    }
                    if (item.imgRight != null) {
                        item.imgRight.setVisibility(View.GONE);
                    }
                    if (item.imgThree != null) {
                        item.imgThree.setVisibility(View.GONE);
                    }
                    break;
            }

        }

        /*自定义点击事件的监听*/
        public void setClickAdEvent(final View eventView, final ZZAdEntity ad) {
            if (eventView == null) {
                return;
            }
            eventView.setTag(eventView);
            eventView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // DOWN fills the D keys and UP or CANCEL fill the U keys; the A values come
                    // from screen coordinates and the R values from coordinates relative to the
                    // view, each rounded with 0 as fallback.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            int rawX = StringUtils.floatToInt(motionEvent.getRawX(), 0);
                            int rawY = StringUtils.floatToInt(motionEvent.getRawY(), 0);
                            int x = StringUtils.floatToInt(motionEvent.getX(), 0);
                            int y = StringUtils.floatToInt(motionEvent.getY(), 0);
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) { //如果是手指按下
                                if (mClickCoordinatesMap == null) {
                                    mClickCoordinatesMap = new HashMap<>();
                                } else {
                                    mClickCoordinatesMap.clear();
                                }
                                if (v.getTag() != null && v.getTag() instanceof View) {
                                    int[] locationArr = new int[]{0, 0};
                                    try {
                                        ((View) v.getTag()).getLocationOnScreen(locationArr);
                                    } catch (Throwable th) {
                                        LogUtils.printStackTrace(th);
                                    }
                                    // When the view is away from the screen origin, relative
                                    // coordinates are taken from the screen position instead.
                                    // Example: rawX 300 with the view's left edge at 100 gives x
                                    // 200.
                                    if (locationArr[0] > 0 || locationArr[1] > 0) {
                                        x = rawX - locationArr[0];
                                        y = rawY - locationArr[1];
                                    }
                                }

                                mClickCoordinatesMap.put(DX_A, rawX);
                                mClickCoordinatesMap.put(DY_A, rawY);
                                mClickCoordinatesMap.put(DX_R, x);
                                mClickCoordinatesMap.put(DY_R, y);
                            } else {  //除了手指按下的事件
                                // An UP with no earlier DOWN leaves the map null, so only the log
                                // line runs.
                                if (mClickCoordinatesMap != null) {
                                    mClickCoordinatesMap.put(UX_A, rawX);
                                    mClickCoordinatesMap.put(UY_A, rawY);
                                    mClickCoordinatesMap.put(UX_R, x);
                                    mClickCoordinatesMap.put(UY_R, y);
                                }
                                LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires.
                    return false;
                }
            });
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click with the coordinates of the last gesture, then hides the
                    // ad view.
                    DspAdManager.clickAd(ad, mClickCoordinatesMap);
                    eventView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Pairs a row position with the ad view shown for it; the AD_ constants share the values 0
         * to 3 that getNews writes into adtypeList.
         */
        class ItemAdView{
            public int mPosition;  //位置
            public ViewGroup mView;//广告View
            public static final int AD_BAIDU=1;
            public static final int AD_IAD=0;
            public static final int AD_CSJ=2;
            public static final int AD_GDT=3;

            public ItemAdView(int position,ViewGroup view){
                mPosition=position;
                mView=view;

            }
        }
        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ItemView {
            RoundRecImageView imgRight;
            RoundRecImageView imgOne;
            RoundRecImageView imgTwo;
            RoundRecImageView imgThree;
            RoundRecImageView imgBig;
            TextView msg;
            LinearLayout ll_threeImg;
            LinearLayout ll_oneImg;
            LinearLayout ll_img_container;
            RelativeLayout adView;

        }
        /**
         * Map keys for setClickAdEvent: U keys are written on UP or CANCEL, D keys on DOWN, A for
         * screen and R for view-relative coordinates.
         */
        public static final String UX_A = "UX_A";
        public static final String UX_R = "UX_R";
        public static final String UY_R = "UY_R";
        public static final String UY_A = "UY_A";
        public static final String DX_A = "DX_A";
        public static final String DX_R = "DX_R";
        public static final String DY_R = "DY_R";
        public static final String DY_A = "DY_A";
    }

    /**
     * Once the adapter exists, this gives the list focus again and rebinds its rows, so the ad
     * containers are rebuilt from adViewList and showIndex.
     */
    BroadcastReceiver closerReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapterNews != null && listView != null) {
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                listView.requestFocusFromTouch();
                adapterNews.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registers closerReciver on the application context for the action string below; it is called
     * once from onCreateView.
     */
    public void closeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.CLOSE_DSP_AD");
        mContext.getApplicationContext().registerReceiver(closerReciver, intentFilter);
    }


    /**
     * One news item as parsed in getNews; litpictype picks the row layout through the constants
     * below.
     */
    public class NewsBean {
        public static final int S_ONE = 1;
        public static final int BIG_ONE = 2;
        public static final int THREE = 3;
        public static final int NONE = 4;
        public int id;
        public int litpictype;
        public String litpic;
        public String title;
        public long pubtime;
        public int tag;
        public int weight;
        public int click1;
        public int click2;
        public String detailPath;
    }
}
