/*
 * Runs a five-tab main screen. All tab views are inflated once in onCreate, and each radio-button
 * click empties the single container, re-runs that tab's init method and adds the tab view back,
 * so every switch rebuilds the tab's content from scratch. The photo tab and the image search fill
 * a Waterfall from the search URL. The talk tab and the word search feed a PulldownView through a
 * TalkLoader that writes into the shared static talkList. Payment builds a quoted key=value order
 * string, runs the blocking PayTask call on a worker thread, and hands the result string to
 * mHandler on the main thread, which shows a toast.
 */
package com.jaltetix.finwod.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.PayResult;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.TalkLoader;
import com.jaltetix.finwod.Waterfall;
import com.jaltetix.finwod.adapter.TalkAdapter;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.view.KeywordsFlow;
import com.jaltetix.finwod.view.LazyScrollView;
import com.jaltetix.finwod.view.PulldownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	View photoView;
	View talkView;
	View searchView;
	View gameView;
	View aboutView;
	KeywordsFlow keywordsFlow;
	/*find exit*/
	private long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press always falls outside the 2000 ms window.
	 */
	private long touchTime = 0;
	/*find view*/
	private ArrayList<View> pageViews;
	/**
	 * Holds exactly one tab view at a time, because onClick empties it before adding the selected
	 * tab.
	 */
	private LinearLayout viewPager;
	
	/**
	 * Read once in onCreate and handed to every TalkAdapter this class creates.
	 */
	Integer screenWidth;
	private ImageView topScrolling;
	private String keyword;
	public String searchType = "image";  //搜索类型 image、words
	private TalkAdapter talkAdapter;
	/**
	 * 谈谈
	 */
	private PulldownView talkListView;
	
	/**
	 * Shared static list that each TalkLoader fills. It is cleared before every talk-tab load and
	 * every word search, so the talk tab and the search results reuse and reset the same list.
	 */
	public static List<JSONObject> talkList = new ArrayList<JSONObject>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Inflated with a null parent, so the views stay detached until added to viewPager. The
		// same instances are reused on every switch, so later findViewById calls on them still
		// find their children.
		photoView = inflater.inflate(R.layout.main_tab_photo, null);
		talkView = inflater.inflate(R.layout.main_tab_talk, null);
		searchView = inflater.inflate(R.layout.main_tab_search, null);
		gameView = inflater.inflate(R.layout.main_tab_game, null);
		aboutView = inflater.inflate(R.layout.main_tab_about, null);
		// 对应五个选项卡添加到pageview容器
		pageViews.add(photoView);
		pageViews.add(talkView);
		pageViews.add(searchView);
		pageViews.add(gameView);
		pageViews.add(aboutView);
		viewPager = (LinearLayout) findViewById(R.id.tabpager);
		RadioButton radio_photo = (RadioButton) findViewById(R.id.radio_photo);
		radio_photo.setOnClickListener(this);
		RadioButton radio_talk = (RadioButton) findViewById(R.id.radio_talk);
		radio_talk.setOnClickListener(this);
		RadioButton radio_search = (RadioButton) findViewById(R.id.radio_search);
		radio_search.setOnClickListener(this);
		RadioButton radio_game = (RadioButton) findViewById(R.id.radio_game);
		radio_game.setOnClickListener(this);
		RadioButton radio_about = (RadioButton) findViewById(R.id.radio_about);
		radio_about.setOnClickListener(this);
		// Only the photo tab is built here, matching the single view added below. The other tabs
		// are built when their button is clicked.
		this.initLayoutPhoto(photoView);
		setAdView();
		viewPager.addView(photoView); // 初始化的时候添加一个view，默认当前页
	}
	
	/*
	 * 加载游戏
	 */
	public void initLayoutGame(View view)
	{
		WebView wv = (WebView)view.findViewById(R.id.wv);
    	// JavaScript is enabled before loadUrl so the page's scripts can run. The page is loaded
    	// again on every switch to the game tab.
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.loadUrl(Config.getGameUrl());
	}
	
	/*
	 * 加载关于
	 */
	public void initLayoutAbout(View view)
	{
		TextView version = (TextView)view.findViewById(R.id.txt_version);
		// The #version# placeholder is replaced with the version name before the string is parsed
		// as HTML.
		version.setText(Html.fromHtml(getString(R.string.html_version).replace("#version#", Config.getVerName(this))));
		TextView about_words = (TextView)view.findViewById(R.id.txt_about);
		about_words.setText(Html.fromHtml(getString(R.string.html_about)));
		// Without LinkMovementMethod the links in the HTML text would render but not respond to
		// taps.
		about_words.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/*
     * 再按一次退出程序
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Example: a first press at 10000 ms with touchTime 0 gives a gap of 10000, which is at
		// least 2000, so the hint shows and touchTime becomes 10000. A second press at 11500 gives
		// a gap of 1500, so the app finishes and exits. A press at 13000 would show the hint again
		// instead. Returning true consumes the back key, so the default handling never closes the
		// screen on the first press.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime-touchTime) >= waitTime) {
				ToastUtil.showMessage(this, "再按一次退出程序");
				touchTime = currentTime;
			}else {
				finish();
				System.exit(0);
			}
			flag = true;
		}else {
			// Every key other than back keeps the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/*
	 * 加载谈谈
	 */
	@SuppressLint("InflateParams")
	public void initLayoutTalk(View view)
	{
		topScrolling = (ImageView)view.findViewById(R.id.home_layout_top_scrolling);
		topScrolling.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 滚动到顶部
				talkListView.setSelection(0);
			}
		});
		
		// Cleared so that revisiting the tab does not append to the earlier results.
		talkList.clear();  // 再加载把已有的清除
		talkListView = (PulldownView)view.findViewById(R.id.talk_listView);
		talkAdapter = new TalkAdapter(this, talkListView, screenWidth);
		// The loader is not kept in a field; only its constructor is called, with the shared list,
		// the new adapter, and ContentActivity as the class argument.
		new TalkLoader(this, talkListView, talkAdapter, talkList, ContentActivity.class, Config.getSearchUrl());
	}
	
	/*
	 * 加载搜索
	 */
	public void initLayoutSearch(View view)
	{
		keywordsFlow = (KeywordsFlow) view.findViewById(R.id.keywordsFlow);  //搜索标签
		
		// The keyword cloud is seeded with the image keywords, animated over 800 ms, and shown
		// when the tab is built.
		keywordsFlow.setKeywords(Config.imageKey);
		keywordsFlow.setDuration(800l);  //动画
		keywordsFlow.feedKeywordsFlow(Config.imageKey);
		keywordsFlow.go2Show(1);
		
		final EditText searchText = (EditText)view.findViewById(R.id.edtSearch);
		ImageButton searchButton = (ImageButton)view.findViewById(R.id.searchButton);
		final ImageButton searchClearBtn = (ImageButton)view.findViewById(R.id.searchClearBtn);
		TextView search_image = (TextView)view.findViewById(R.id.search_image);
		TextView search_words = (TextView)view.findViewById(R.id.search_words);
		
		// Switching type sets searchType first, then swaps the keyword set and the edit box icon.
		// Finally changeKeyword clears the box and removes any result view.
		search_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchType = "image";
				changeSearchType(searchText, v, Config.imageKey);
				changeKeyword(searchText, searchClearBtn);
			}
		});
		
		search_words.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchType = "words";
				changeSearchType(searchText, v, Config.wordsKey);
				changeKeyword(searchText, searchClearBtn);
			}
		});
		//设置搜索清除按钮默认关闭
		searchClearBtn.setVisibility(View.GONE);
		// 标签点击事件
		keywordsFlow.setOnItemClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only TextView items carry a keyword. Copying the keyword into the box does not
				// run a search; the search button still has to be pressed.
				if (v instanceof TextView) {
					String keyword = String.valueOf(((TextView) v).getText());
					searchText.setText(keyword);
					searchClearBtn.setVisibility(View.VISIBLE);
					keywordsFlow.setVisibility(View.VISIBLE);
				}
			}
		});
		// 搜索按钮的点击事件
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The keyword is read when the button is clicked, and empty text is passed on as
				// it is.
				keyword = searchText.getText().toString();
				if("image".equals(searchType)) {  //搜索图片，显示到waterfall
					Waterfall searchWaterfall = new Waterfall(MainActivity.this, Config.getSearchUrl());
					FrameLayout layout = (FrameLayout) view.findViewById(R.id.searchContent);
					// Child 0 of searchContent is the base layer and index 1 holds the current
					// result. Removing index 1 before adding keeps at most one result layered on
					// top.
					if(layout.getChildAt(1) != null){
						layout.removeViewAt(1);
					}
					layout.addView(searchWaterfall.getView(), 1);
					searchWaterfall.setKeyword(keyword);
					// Page numbering starts at 1.
					searchWaterfall.startImageList(1); //访问第一页的数据
					searchWaterfall.getView().setVisibility(View.VISIBLE);
				} else {
					/*
					 * 搜索文字，显示到listview中
					 */
					talkList.clear();
					// Each word search inflates a fresh list and replaces the talkListView and
					// talkAdapter fields.
					talkListView = (PulldownView) LayoutInflater.from(MainActivity.this).inflate(R.layout.talk_list, null);
					talkAdapter = new TalkAdapter(MainActivity.this, talkListView, screenWidth);
					new TalkLoader(MainActivity.this, talkListView, talkAdapter, talkList, ContentActivity.class, Config.getSearchUrl(), keyword);
					FrameLayout layout = (FrameLayout) view.findViewById(R.id.searchContent);
					if(layout.getChildAt(1) != null) {
						layout.removeViewAt(1);
					}
					layout.addView(talkListView, 1);
				}
				// The cloud stays hidden while results show. The clear button brings it back
				// through changeKeyword.
				keywordsFlow.setVisibility(View.GONE);
				searchClearBtn.setVisibility(View.VISIBLE);
			}
		});
		// 用来清除输入框的文字
		searchClearBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeKeyword(searchText, searchClearBtn);
			}
		});
	}
	/*
	 * 修改搜索类型
	 */
	public void changeSearchType(EditText searchText, View v, String[] keywords)
	{
		// 设置搜索词汇
		keywordsFlow.setKeywords(keywords);
		keywordsFlow.setDuration(800l);  //动画
		keywordsFlow.feedKeywordsFlow(keywords);
		keywordsFlow.go2Show(1);
		// The background drawable of the tapped type label becomes the left icon of the edit box,
		// showing which search type is active.
		Drawable drawable = v.getBackground();
		searchText.setCompoundDrawables(drawable, null, null, null);
	}
	
	/*
	 * 切换关键径
	 */
	public void changeKeyword(EditText searchText, ImageButton searchClearBtn)
	{
		searchText.setText("");
		keywordsFlow.setVisibility(View.VISIBLE);
		// Looks up searchContent through the searchView field rather than a parameter, so any
		// listener can call this method.
		FrameLayout layout = (FrameLayout) searchView.findViewById(R.id.searchContent);
		if(layout.getChildAt(1) != null) {
			layout.removeViewAt(1);
		}
		searchClearBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		Integer id  = v.getId();
		// Emptied before the switch so that exactly one tab is ever attached, including when the
		// id matches no case.
		viewPager.removeAllViews();
		switch (id) {
		case R.id.radio_photo:
			initLayoutPhoto(photoView);
			viewPager.addView(photoView);
			break;
		case R.id.radio_talk:
		{
			initLayoutTalk(talkView);
			viewPager.addView(talkView);
			break;
		}
		case R.id.radio_search:
		{
			initLayoutSearch(searchView);
			keywordsFlow.onTouchEvent(null);
			viewPager.addView(searchView);
			break;
		}
		case R.id.radio_game:
		{
			initLayoutGame(gameView);
			viewPager.addView(gameView);
			break;
		}
		case R.id.radio_about:
		{
			initLayoutAbout(aboutView);
			viewPager.addView(aboutView);
			break;
		}
		default:
			break;
		}
	}

	private void initLayoutPhoto(View view) {
		Waterfall photoWaterfall = new Waterfall(this, Config.getSearchUrl());
		ViewGroup content = (ViewGroup) view.findViewById(R.id.layoutContent);
		// 再加载把已有的瀑布流换掉
		if (content.getChildAt(0) instanceof LazyScrollView) {
			content.removeViewAt(0);
		}
		content.addView(photoWaterfall.getView(), 0);
		photoWaterfall.startImageList(1);
	}
	
	/*
	 * 支付宝支付
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
			{
				// Parses the raw result string returned by PayTask. getResult is called before the
				// status is read, and its return value is not used.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * 调用支付
	 */
	public void pay(View v) throws Exception {
		// PayTask.pay blocks, so it runs off the main thread. Any exception, such as a key missing
		// from the pay info JSON, is only printed; then no message is sent and no toast appears.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject payInfo = Config.getPayInfo();
					String partner = payInfo.getString("partner");  // 签约合作者身份ID  
					String subject = payInfo.getString("subject");  // 商品名称
					String content = payInfo.getString("content");  // 商品详情
					String orderNo = payInfo.getString("orderNo");
					String price = payInfo.getString("price");  // 商品金额
					String sign = payInfo.getString("sign");  // 签名
					// The content value is passed into the body parameter of getOrderInfo.
					String orderInfo = getOrderInfo(partner, orderNo, subject, content, price);
					
					// Example: order info O with sign S gives O&sign="S"&sign_type="RSA".
					String fullOrderInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();  
					
					PayTask alipay = new PayTask(MainActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(fullOrderInfo, true);
					
					Message msg = new Message();
					// This what value routes the message to the result case in mHandler.
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String partner, String orderNo, String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + partner + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

		// 接口名称， 固定为
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定为
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定为
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and the pairs are joined with &. The partner
		// value fills both partner and seller_id. Example: partner P and order N give
		// partner="P"&seller_id="P"&out_trade_no="N"&..., followed by the fixed service, payment
		// type, charset, 30m timeout and return fields.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the sign field in pay.
		return "sign_type=\"RSA\"";
	}
}
