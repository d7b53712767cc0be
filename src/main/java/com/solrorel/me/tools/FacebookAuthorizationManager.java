/*
 * Static front for the FacebookAuthorization singleton. initialize must be called first, because
 * setFacebookLoginParams uses the field without a null check, while onActivityResult and onDestroy
 * do nothing until it is set.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class FacebookAuthorizationManager {
	
	private static com.solrorel.me.tools.FacebookAuthorization facebookUtil;
	
	public static void initialize(){
		facebookUtil = com.solrorel.me.tools.FacebookAuthorization.getInstance();
	}
	
	public static void setFacebookLoginParams(Activity activity,View facebookLoginView,String permissions,
                                            com.solrorel.me.tools.FacebookAuthorization.AuthorizationStatusListener loginStatusListener){
		// Activity and view are set before init, which needs the activity and attaches the click
		// listener; permissions come after init and replace the empty list it creates.
		facebookUtil.setFacebookLoginActivity(activity);
		facebookUtil.setFacebookLoginButton(facebookLoginView);
		facebookUtil.init();
		facebookUtil.setFacebookReadPermission(permissions);
		facebookUtil.setOnAuthorizationStatusListener(loginStatusListener);
    }
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(facebookUtil != null){
			facebookUtil.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void onDestroy(){
		if(facebookUtil != null){
			facebookUtil.onDestroy();
		}
	}


}
