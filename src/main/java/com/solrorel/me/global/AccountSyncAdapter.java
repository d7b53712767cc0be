/*
 * Sync adapter whose sync pass only writes one info log line. The constructor keeps the context's
 * ContentResolver, but onPerformSync reads none of its arguments and reports nothing through
 * SyncResult.
 */
package com.solrorel.me.global;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.solrorel.me.tools.Logger;

public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {
    ContentResolver resolver;

    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Logger.logInfo("sync", "onPerformSync");
    }
}
