/*
 * Lets the user pick one of four app languages and applies it. On create it marks the language
 * saved in AppSettings, and each tap leaves only the tapped item checked. The title bar's right
 * button calls switchLanguage for each checked item. switchLanguage empties four per-user caches,
 * stores the language code, updates the resource locale, reopens MainActivity and posts
 * "CHANGE_LANGUAGE" on the event bus.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.widgets.FeedbackItemView;
import com.solrorel.me.ui.widgets.TitleBar;

import java.util.Locale;

public class LanguageSettingActivity extends SwipeBackActivity implements View.OnClickListener {
	private FeedbackItemView fiv_Indonesia;
	private FeedbackItemView fiv_vietnamese;
	private FeedbackItemView fiv_thailand;
	private FeedbackItemView fiv_english;
	/**
	 * True when the screen was opened with the "mainlang" extra. In that case Back reopens
	 * MainActivity and finishes this screen.
	 */
	private boolean booleanMainLang ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusT(findViewById(R.id.ll_language));
		initView();
		booleanMainLang = getIntent().getBooleanExtra("mainlang", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonTools.sendScreenView(this, "my-setting-language-page");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_languagesetting;
	}

	@Override
	protected void initTitle(TitleBar titleBar) {
		super.initTitle(titleBar);
		titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
		titleBar.setTitleRes(this, R.string.my_region);
		titleBar.showRightButton();
	}

	@Override
	public void onClickBtnRight() {
		super.onClickBtnRight();
		// Items are tested in the order Indonesian, Vietnamese, Thai, English, and each checked
		// one triggers its own switchLanguage call. With nothing checked, no language is applied.
		boolean indonesia = fiv_Indonesia.isCheckedState();
		boolean vietnamese = fiv_vietnamese.isCheckedState();
		boolean thailand = fiv_thailand.isCheckedState();
		boolean english = fiv_english.isCheckedState();

		if (indonesia) {
			switchLanguage(1);
		}
		if (vietnamese) {
			switchLanguage(2);
		}
		if (thailand) {
			switchLanguage(3);
		}
		if (english) {
			switchLanguage(4);
		}
	}

	private void initView() {
		fiv_Indonesia = (FeedbackItemView) findViewById(R.id.fiv_Indonesia);
		fiv_vietnamese = (FeedbackItemView) findViewById(R.id.fiv_vietnamese);
		fiv_thailand = (FeedbackItemView) findViewById(R.id.fiv_thailand);
		fiv_english = (FeedbackItemView) findViewById(R.id.fiv_english);

		String language = AppSettings.getInstance().getLanguage();
		System.out.println(language);
		checkSavedLanguage(language);

		fiv_Indonesia.setOnClickListener(this);
		fiv_vietnamese.setOnClickListener(this);
		fiv_thailand.setOnClickListener(this);
		fiv_english.setOnClickListener(this);

	}

	/**
	 * These codes match the ones switchLanguage stores. An empty, null or unknown value checks no
	 * item.
	 */
	private void checkSavedLanguage(String language) {
		if (!TextUtils.isEmpty(language)) {
			if ("in".equals(language)) {
				fiv_Indonesia.check();
			} else if ("vi".equals(language)) {
				fiv_vietnamese.check();
			} else if ("th".equals(language)) {
				fiv_thailand.check();
			} else if ("en".equals(language)) {
				fiv_english.check();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case checks the tapped item and clears the other three, so after any tap only that
		// item is checked.
		switch (v.getId()) {
		case R.id.fiv_Indonesia:
			CommonTools.trackEvent("印尼语选择", "my-setting-language-indonesia-click");
			fiv_Indonesia.setCheckedState(true);
			fiv_vietnamese.setCheckedState(false);
			fiv_thailand.setCheckedState(false);
			fiv_english.setCheckedState(false);
			break;

		case R.id.fiv_vietnamese:
			CommonTools.trackEvent("越南语选择", "my-setting-language-vietnam-click");
			fiv_Indonesia.setCheckedState(false);
			fiv_vietnamese.setCheckedState(true);
			fiv_thailand.setCheckedState(false);
			fiv_english.setCheckedState(false);
			break;

		case R.id.fiv_thailand:
			CommonTools.trackEvent("泰语选择", "my-setting-language-thailand-click");
			fiv_Indonesia.setCheckedState(false);
			fiv_vietnamese.setCheckedState(false);
			fiv_thailand.setCheckedState(true);
			fiv_english.setCheckedState(false);
			break;
		case R.id.fiv_english:
			CommonTools.trackEvent("英语选择", "my-setting-language-english-click");
			fiv_Indonesia.setCheckedState(false);
			fiv_vietnamese.setCheckedState(false);
			fiv_thailand.setCheckedState(false);
			fiv_english.setCheckedState(true);
			break;
		}
	}

	private void switchLanguage(int language) {

		// 清除各个caches
		AppSettings settings = AppSettings.getInstance();
		// The current user's id keys the four cache entries that are emptied below.
		String user_id = settings.getUser().getUser_id();
		// 清除 消息列表缓存    全部消息和系统消息
		settings.setCacheInfo(user_id, "msgcache", "");
		// 清除 个人视频缓存
		settings.setCacheInfo(user_id, "selfvideos", "");
		// 清除个人喜欢视屏缓存
		settings.setCacheInfo(user_id, "likevideos", "");
		// 清除收藏视频缓存
		settings.setCacheInfo(user_id, "collectionvideos", "");

		Resources resources = getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

		AppSettings settingsLang = AppSettings.getInstance();

		// Codes 1 to 4 match the calls in onClickBtnRight. The locale and the stored setting use
		// the same two-letter value, which checkSavedLanguage reads back on the next visit. Any
		// other code changes neither, but the update, restart and event below still run.
		switch (language) {
		case 1:
			config.locale = new Locale("in"); // 目标语言 for印尼语
			settingsLang.setLanguage("in");
			break;
		case 2:
			config.locale = new Locale("vi"); // 目标语言 for vi 越南语
			settingsLang.setLanguage("vi");
			break;
		case 3:
			config.locale = new Locale("th"); // 目标语言 for th 泰国语
			settingsLang.setLanguage("th");
			break;
		case 4:
			config.locale = Locale.ENGLISH; // 目标语言 for en 英语
			settingsLang.setLanguage("en");
			break;
		}

		// Applies the changed locale to these resources before MainActivity is started and the
		// event is posted.
		resources.updateConfiguration(config, dm);

		// This screen is not finished here. Subscribers on EventBusHolder's bus receive the plain
		// string event.
		startActivity(new Intent(this, MainActivity.class));
		EventBusHolder.getEventBus().post("CHANGE_LANGUAGE");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back relaunches MainActivity here.
		if (booleanMainLang && keyCode == KeyEvent.KEYCODE_BACK) {	
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// super.onKeyDown still runs after finish(), so default Back handling also applies in the
		// mainlang case.
		return super.onKeyDown(keyCode, event);
	}
}
