/*
 * Language picker with four checkable rows: Indonesian, Vietnamese, Thai and English. initView
 * checks the row that matches the saved language code, a row click checks that row and clears the
 * other three, and the title's right button applies the checked choice through switchLanguage.
 * Applying blanks the user's cached message and video lists, sets and saves the locale, updates
 * the resource configuration, starts MainActivity and fires CHANGE_LANGUAGE through MsgCenter with
 * a null sender. When opened with the mainlang extra set to true, Back also opens MainActivity.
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
import android.widget.LinearLayout;

import com.solrorel.me.R;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.TranslucentStatusTool;
import com.solrorel.me.tools.observer.MsgCenter;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.widgets.FeedbackItemView;
import com.solrorel.me.ui.widgets.TitleView;

import java.util.Locale;

public class LanguageSettingActiivty extends BaseActivity  implements View.OnClickListener {

	private LinearLayout ll_language;
	private FeedbackItemView fiv_Indonesia;
	private FeedbackItemView fiv_vietnamese;
	private FeedbackItemView fiv_thailand;
	private FeedbackItemView fiv_english;
	/**
	 * Comes from the mainlang extra, false if absent; only onKeyDown reads it.
	 */
	private boolean booleanMainLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTools.sendScreenView(this, "my-setting-language-page");
		initView();
		booleanMainLang = getIntent().getBooleanExtra("mainlang", false);

		// Pushes content below the status bar, which the next line makes translucent.
		ll_language.setPadding(0, TranslucentStatusTool.getStatusBarHeight(this), 0, 0);	
		TranslucentStatusTool.setTranslucentStatus(this);

		Configuration conf = getResources().getConfiguration();

		// The current locale is only printed here; nothing else in onCreate uses it.
		Locale locale = conf.locale;
		System.out.println(locale);

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_languagesetting;
	}

	@Override
	protected void initTitle(TitleView titleV) {
		super.initTitle(titleV);
		titleV.setTitleStyle(TitleView.TitleStyle.BACK);
		titleV.setTitleRes(this, R.string.my_region);
		titleV.getBtnRight();
	}

	@Override
	public void onClickBtnRight() {
		super.onClickBtnRight();

		// All four states are read before any switch. With no row checked nothing happens; if
		// several were checked, switchLanguage would run once per row in this order and the last
		// call's locale and saved code would remain.
		boolean chekIndonesia = fiv_Indonesia.isChecked();
		boolean chekVietnamese = fiv_vietnamese.isChecked();
		boolean chekThailand = fiv_thailand.isChecked();
		boolean chekEnglish = fiv_english.isChecked();

		if(chekIndonesia){
			switchLanguage(1);//切换到印尼语
		}
		if(chekVietnamese){
			switchLanguage(2);//切换到越南语
		}
		if(chekThailand){
			switchLanguage(3);//切换到泰语
		}
		if(chekEnglish){
			switchLanguage(4);//切换到英语
		}

	}

	private void  initView() {
		ll_language = (LinearLayout)findViewById(R.id.ll_language);
		fiv_Indonesia = (FeedbackItemView)findViewById(R.id.fiv_Indonesia);
		fiv_vietnamese = (FeedbackItemView)findViewById(R.id.fiv_vietnamese);
		fiv_thailand = (FeedbackItemView)findViewById(R.id.fiv_thailand);
		fiv_english = (FeedbackItemView)findViewById(R.id.fiv_english);

		// The saved two-letter code ("in", "vi", "th" or "en") is what switchLanguage stores.
		String language = PreferencesManager.getInstance().getLanguage();
		System.out.println(language);
		setLanguageHX(language);//根据语言设置状态

		fiv_Indonesia.setOnClickListener(this);
		fiv_vietnamese.setOnClickListener(this);
		fiv_thailand.setOnClickListener(this);
		fiv_english.setOnClickListener(this);

	}


	//根据语言设置状态
	private void setLanguageHX(String language) {
		// An empty or unrecognized code checks no row here.
		if(!TextUtils.isEmpty(language)){
			if("in".equals(language)){
				fiv_Indonesia.setChecked();
			}else if("vi".equals(language)){
				fiv_vietnamese.setChecked();
			}else if("th".equals(language)){
				fiv_thailand.setChecked();
			}else if("en".equals(language)){
				fiv_english.setChecked();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each case logs a tracking event and leaves exactly one row true and three false, so
		// onClickBtnRight normally finds a single checked row.
		switch(v.getId()){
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
	//切换语言	
	private void switchLanguage(int flag) {

		PreferencesManager instances = PreferencesManager.getInstance();
		// getUser() is dereferenced directly, so a stored user is required.
		String user_id = instances.getUser().getUser_id();

		//清空缓存的数据
		instances.setMessageCahe(user_id, "msgcache", "");
		instances.setMessageCahe(user_id, "selfvideos", "");
		instances.setMessageCahe(user_id, "likevideos", "");
		instances.setMessageCahe(user_id, "collectionvideos", "");

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		//设置新的语言
		PreferencesManager instance = PreferencesManager.getInstance();
		// Maps 1 to "in", 2 to "vi", 3 to "th" and 4 to Locale.ENGLISH saved as "en"; these codes
		// are the ones setLanguageHX reads back. Any other flag leaves the locale and saved code
		// unchanged, but the caches are still blanked and MainActivity still starts.
		switch (flag) {
		case 1:
			// conf is the Configuration taken from these Resources; the new locale takes effect
			// only once updateConfiguration runs below.
			conf.locale = new Locale("in");
			instance.setLanguage("in");
			break;
		case 2:
			conf.locale = new Locale("vi");
			instance.setLanguage("vi");
			break;
		case 3:
			conf.locale = new Locale("th");
			instance.setLanguage("th");//把需要设置的语言保存在本地
			break;
		case 4:
			conf.locale = Locale.ENGLISH;
			instance.setLanguage("en");
			break;
		}



		// Applies the changed locale to this Resources object, so later string lookups through it
		// use the new language.
		res.updateConfiguration(conf, dm);//更新资源的语言配置

		//跳转到第一个界面
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Fired after MainActivity is started; listeners registered for CHANGE_LANGUAGE or
		// globally are called on this thread, with no params.
		MsgCenter.fireNull("CHANGE_LANGUAGE");

	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs on Back only, and the key is still passed to the superclass
		// afterwards.
		if(booleanMainLang && keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
