/*
 * Hosts DiscoverFriendFragment beneath a user-search field. Pressing the keyboard's search action
 * opens SearchUserActivity with the trimmed text as "search_key" and hides the keyboard. A
 * Facebook SDK CallbackManager is created in onCreate and exposed through getCallbackManager.
 * onActivityResult forwards each result to FacebookLoginFacade and then to that manager, so
 * callbacks registered on it receive their results. FacebookLoginFacade.init runs in onCreate and
 * logout in onDestroy.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.FacebookLoginFacade;
import com.solrorel.me.ui.fragment.DiscoverFriendFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class DiscoverFriendActivity extends SwipeBackActivity {

    private CallbackManager callbackManager;

    private EditText et_userranking_searchuser;
    private SearchTextWatcher myTextWatcher;
    private SearchActionListener myOnEditorActionListener;
    private ImageButton ib_userranking_searchuser_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused search field visible above the keyboard without resizing the
        // layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        FacebookLoginFacade.init();

        callbackManager = CallbackManager.Factory.create();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this,"follow-discover-page");
    }

    /**
     * Returns null if called before onCreate has created the manager.
     */
    public CallbackManager getCallbackManager() {
            return callbackManager;
        }

    @Override protected void onActivityResult(int requestCode, int responseCode, Intent intent){
        super.onActivityResult(requestCode, responseCode, intent);

        // Every result goes to both handlers, whatever the requestCode. Each one decides for
        // itself whether the result belongs to it.
        FacebookLoginFacade.onActivityResult(requestCode,responseCode,intent);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_discover_friend;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onClickBtnRight() {
        super.onClickBtnRight();
    }

    public void initView(){
        setStatusT(findViewById(R.id.discover_friend_root));
        // Added only when the container is empty, so a recreated activity keeps the fragment the
        // system restored.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_discover_friend) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_discover_friend,new DiscoverFriendFragment()).commit();
        }
        initSearchView();
    }

    private void initSearchView() {
        et_userranking_searchuser = (EditText) findViewById(R.id.et_userranking_searchuser);

        myTextWatcher = new SearchTextWatcher();
        et_userranking_searchuser.addTextChangedListener(myTextWatcher);

        myOnEditorActionListener = new SearchActionListener();
        et_userranking_searchuser.setOnEditorActionListener(myOnEditorActionListener);

        ib_userranking_searchuser_cancel = (ImageButton) findViewById(R.id.ib_userranking_searchuser_cancel);
        ib_userranking_searchuser_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers SearchTextWatcher, which hides this button again.
                et_userranking_searchuser.setText("");
                et_userranking_searchuser.setHint(R.string.hotuser_searchuser);
            }
        });

    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the field instead of s and trims it, so whitespace-only input counts as empty
            // and keeps the clear button hidden.
            if (et_userranking_searchuser.getText().toString().trim().length() == 0) {
                ib_userranking_searchuser_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_userranking_searchuser_cancel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the same visibility check once the edit has been applied.
            if (et_userranking_searchuser.getText().toString().trim().length() == 0) {
                ib_userranking_searchuser_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_userranking_searchuser_cancel.setVisibility(View.VISIBLE);
            }
        }
    }

    private class SearchActionListener implements TextView.OnEditorActionListener{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed. Returning false for any other action leaves it
            // to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchUser();
                handled = true;
            }

            return handled;
        }
    }


    private void searchUser(){
        if(et_userranking_searchuser != null){
            Intent intent = new Intent(DiscoverFriendActivity.this, SearchUserActivity.class);
            // The key can be an empty string if search is pressed on a blank field; it is passed
            // on as it is.
            intent.putExtra("search_key",et_userranking_searchuser.getText().toString().trim());
            startActivity(intent);
            hideSoftKeyBorad();
        }
    }

    public void hideSoftKeyBorad() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is null once the field is detached; in that case, and on any
            // exception, the keyboard is left as it is.
            if (imm != null && et_userranking_searchuser != null && et_userranking_searchuser.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(et_userranking_searchuser.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher is removed before the field reference is dropped; later calls to searchUser
        // and hideSoftKeyBorad see the null and do nothing.
        if(myTextWatcher != null){
            et_userranking_searchuser.removeTextChangedListener(myTextWatcher);
        }
        et_userranking_searchuser = null;
        myOnEditorActionListener = null;
        FacebookLoginFacade.logout();
        super.onDestroy();
    }

}
