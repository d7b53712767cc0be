/*
 * Displays the outcome of a reward exchange. The boolean extra success picks either the success or
 * the failure image, headline and tip, and a missing extra is read as failure. A home button
 * relaunches MainActivity so that the existing main screen is brought forward. onResume reports a
 * screen view to analytics each time the page comes to the front.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.widgets.TitleBar;

public class ExchangeResultActivity extends SwipeBackActivity {

    /**
     * Simple name of the runtime class, used as the log tag in initTitle.
     */
    private final String TAG = getClass().getSimpleName();
    private ImageView iv_exchange_result;
    private TextView tv_exchange_result_state;
    private TextView tv_exchange_result_tip;
    private Button btn_exchange_result_home;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusT(findViewById(R.id.exchange_result_root_layout));
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this,"income_reward_result_page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_exchange_result;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        Logger.verbose(TAG,"initTitle ");
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    @Override
    public void onClickBtnBack(View view) {
        // Defers entirely to the base class back handling.
        super.onClickBtnBack(view);
    }

    private void initViews(){
        this.iv_exchange_result = (ImageView) findViewById(R.id.iv_exchange_result);
        this.tv_exchange_result_state = (TextView) findViewById(R.id.tv_exchange_result_state);
        this.tv_exchange_result_tip = (TextView) findViewById(R.id.tv_exchange_result_tip);
        this.btn_exchange_result_home = (Button) findViewById(R.id.btn_exchange_result_home);

        // The extra defaults to false, so a caller that omits success gets the failure image and
        // texts.
        boolean  success = getIntent().getBooleanExtra("success",false);
        if(success){
            this.iv_exchange_result.setImageResource(R.drawable.reward_exchange_success);
            this.tv_exchange_result_state.setText(R.string.reward_success);
            this.tv_exchange_result_tip.setText(R.string.reward_success_tip);
        }else{
            this.iv_exchange_result.setImageResource(R.drawable.reward_exchange_fail);
            this.tv_exchange_result_state.setText(R.string.reward_fail);
            this.tv_exchange_result_tip.setText(R.string.reward_fail_tip);
        }

        this.btn_exchange_result_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent is built against the application context; CLEAR_TOP with SINGLE_TOP
                // reuses an existing MainActivity on the stack and removes activities above it,
                // while NEW_TASK allows a start outside an activity context.
                Intent intent = new Intent(MainApplication.getAppContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    private void initData(){
    }


}
