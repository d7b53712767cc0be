/*
 * Contact list for starting a private chat, filled from the user ranking endpoint. onCreate pads
 * the root for the status bar, initViews wires a vertical RecyclerView to an adapter built from
 * mList, and initData sends one request. The raw response is kept in userRankingJson and in
 * MainApplication.dataCache, then parsed into UserRankBean, and its body replaces mList's contents
 * in a posted Runnable that also notifies the adapter. Tapping a row opens
 * PrivateLetterChatActivity with that user's id, icon and name as extras.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.listener.OnItemClickListener;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.TranslucentStatusTool;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.adapter.PrivateLetterContactsAdapter;
import com.solrorel.me.ui.widgets.SpacesItemDecoration;
import com.solrorel.me.ui.widgets.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class PrivateLetterContactsActivity extends BaseActivity  implements OnItemClickListener {

	private Context mContext;
	private RecyclerView rv_private_letter_contacts;
	PrivateLetterContactsAdapter mAdapter;
	String userRankingJson;
	/**
	 * mList is handed to the adapter in initViews and refilled only inside the Runnable posted
	 * from onSuccess, together with notifyDataSetChanged.
	 */
	List<UserRankBean.UserRank> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//控制沉浸式效果部分
		LinearLayout privateletter_activity = (LinearLayout)findViewById(R.id.ll_private_letter_contacts);
		privateletter_activity.setPadding(0, TranslucentStatusTool.getStatusBarHeight(this),0,0);
		TranslucentStatusTool.setTranslucentStatus(this);

		initViews();
		initData();

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_private_letter_contacts;
	}

	@Override
	protected void initTitle(TitleView top) {
		super.initTitle(top);
	}

	private void initViews() {
		mContext = this;
		rv_private_letter_contacts = (RecyclerView)findViewById(R.id.rv_private_letter_contacts);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
		rv_private_letter_contacts.setLayoutManager(mLinearLayoutManager);
		// Adds 3dp of spacing through SpacesItemDecoration.
		SpacesItemDecoration decoration=new SpacesItemDecoration(DensityUtils.dp2px(mContext,3));
		rv_private_letter_contacts.addItemDecoration(decoration);
		mAdapter = new PrivateLetterContactsAdapter(mContext, mList);
		rv_private_letter_contacts.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
	}

	private void initData(){

		HashMap<String, String> postParams = new HashMap<>();
		// Query parameters for the GET below; signature is the current time in milliseconds, so it
		// differs on every call.
		postParams.put("pn", "0");
		postParams.put("rn", "100");

		postParams.put("signature", String.valueOf(System.currentTimeMillis()));
		SimpleNetWorkManager.getWithParams((HttpUrl.host + HttpUrl.userRankListPath), postParams, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// A failure is only logged; mList keeps its current contents, which are empty on
				// the first load.
				Logger.err("------------ RankingFragment userRanking Error ");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {

				// An empty body does not overwrite userRankingJson, so the parse below works on
				// the last non-empty response this activity received, or on null if none has
				// arrived yet.
				if(!TextUtils.isEmpty(s)){
					userRankingJson  = s ;
					MainApplication.dataCache.put("userRankingJson",userRankingJson);
				}

				UserRankBean userRankBean = JsonUtils.fromJson(userRankingJson, UserRankBean.class);
				if(userRankBean !=  null) {
					final List<UserRankBean.UserRank> nList = userRankBean.getBody();
					if (nList != null) {
						// nList is final so the anonymous Runnable can capture it; a missing bean
						// or a null body leaves mList and the adapter untouched.
						MainThreadUtil.post(new Runnable() {
							public void run() {
								mList.clear();
								mList.addAll(nList);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}

				Logger.syso("------------ userRankingJson : " + userRankingJson);
			}

		});


	}

	private class onBackClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			PrivateLetterContactsActivity.this.onBackPressed();

		}
	}

	@Override
	public <T> void onItemClick(View view, T... data) {
		// The adapter must pass the clicked UserRank as the first argument; an empty array or
		// another type throws here.
		UserRankBean.UserRank model  = (UserRankBean.UserRank) data[0];
		Intent intent = new Intent(this , PrivateLetterChatActivity.class);
		intent.putExtra("user_id",model.getUser_id());
		intent.putExtra("user_icon",model.getUser_icon());
		intent.putExtra("user_name",model.getUser_name());
		startActivity(intent);
	}
}
