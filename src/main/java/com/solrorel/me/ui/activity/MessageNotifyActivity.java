/*
 * Hosts one of two list fragments in R.id.fl_message_notify, chosen by the "isPrivateChat" extra:
 * private letters, or notifications. On first creation the fragment is built with an "unReadMsg"
 * argument; when the activity is recreated, the fragment already in the container is reused. A
 * "position" extra from the launch intent or from onNewIntent is passed to the fragment as
 * arguments. In private chat mode, the title bar's right checkbox toggles delete mode, and back
 * leaves that mode before it closes the screen.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.fragment.MessageNotifyFragment;
import com.solrorel.me.ui.fragment.PrivateLetterFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class MessageNotifyActivity extends SwipeBackActivity {

    private CheckBox mEditBtn;
    private boolean isPrivateChat;
    private Fragment messageNotifyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = findViewById(R.id.message_notify_root);
        setStatusT(root);

        isPrivateChat = getIntent().getBooleanExtra("isPrivateChat", false);
        // A fragment already in the container, after recreation, is kept and no new one is added.
        // The launch intent's position is then not applied.
        messageNotifyFragment = getSupportFragmentManager().findFragmentById(R.id.fl_message_notify);
        if (messageNotifyFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isPrivateChat) {
            messageNotifyFragment = new PrivateLetterFragment();
        } else {
            messageNotifyFragment = new MessageNotifyFragment();
        }
        boolean unReadMsg = getIntent().getBooleanExtra("unReadMsg", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("unReadMsg",unReadMsg);
        messageNotifyFragment.setArguments(bundle);

        initGCMnotification(getIntent());
        transaction.add(R.id.fl_message_notify, messageNotifyFragment);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initGCMnotification(intent);
    }

    private void initGCMnotification(Intent intent) {
        // -1 means no position extra was sent, in which case the fragment's arguments are left as
        // they are.
        int scrollPosition = intent.getIntExtra("position", -1);
        Logger.log("position", "当前position： " + " " + scrollPosition);
        if (scrollPosition != -1) {
            Bundle args = new Bundle();
            args.putInt("position", scrollPosition);
            if (messageNotifyFragment != null) {
                messageNotifyFragment.setArguments(args);
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_message_notify;
    }

    @Override
    protected void initTitle(TitleBar mTitleBar) {
        super.initTitle(mTitleBar);
        mTitleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        // Reads the extra here rather than relying on the isPrivateChat field.
        isPrivateChat = getIntent().getBooleanExtra("isPrivateChat", false);
        if (isPrivateChat) {
            mTitleBar.setTitle(getString(R.string.my_message));
            // mEditBtn is set only in private chat mode and stays null otherwise.
            mEditBtn = mTitleBar.getRightCheckBox();
            mEditBtn.setText("Edit");
        } else {
            mTitleBar.setTitle(getString(R.string.my_notification));
        }
    }

    @Override
    public void onClickBtnBack(View v) {
        super.onClickBtnBack(v);
        // Records the back click and closes the screen.
        CommonTools.trackEventWithLabel("", "message-back-click", "消息页");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckCbRight(CompoundButton mCheck, boolean isChecked) {
        super.onCheckCbRight(mCheck, isChecked);
        // Reacts only to the edit checkbox. That checkbox exists only in private chat mode, where
        // this activity creates a PrivateLetterFragment, so the cast holds in that case.
        if (mCheck == mEditBtn) {
            mCheck.setText(isChecked ? "Delete" : "Edit");
            ((PrivateLetterFragment) messageNotifyFragment).showDelete(isChecked);
        }
    }

    @Override
    public void onBackPressed() {
        // isPrivateChat is checked first, so mEditBtn is never touched when it is null. When
        // delete mode is on, the first back press only leaves that mode.
        if (isPrivateChat && mEditBtn.isChecked()) {
            ((PrivateLetterFragment) messageNotifyFragment).cancelDelete();
            mEditBtn.setChecked(false);
        } else {
            super.onBackPressed();
        }
    }
}
