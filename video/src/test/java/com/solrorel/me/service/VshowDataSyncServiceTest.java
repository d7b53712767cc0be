/*
 * Tests the account authenticator and sync adapter services the way the framework binds them. bind
 * resolves the service for an action with its meta-data, reads one android: attribute from the
 * first start tag of the XML stored under that action, creates the declared class by name and
 * returns its onBind result. Attribute values collect in order, so the account type sits at index
 * 0 and the authority at index 1. The sync test adds an account of that type and waits for the
 * adapter to report a finished sync without errors.
 */
package com.solrorel.me.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.solrorel.me.SystemTest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

/** The account and sync services as the account framework and the sync manager bind them. */
public class VshowDataSyncServiceTest extends SystemTest {
    /**
     * The namespace URI under which android: attributes are read from the meta-data XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service declared for the action, bound as Android does, and an attribute of its meta-data. */
    private IBinder bind(String action, List<String> attribute, String name) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), action);
        // Skips events up to the first start tag, the root element that holds the attribute.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        attribute.add(xml.getAttributeValue(ANDROID, name));
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(info.name);
        return Robolectric.buildService(type, intent).create().get().onBind(intent);
    }

    @Test
    public void theSyncManagerSyncsTheAppsAccountThroughItsAuthority() throws Exception {
        // The account framework holds this permission itself, so the test grants it before calling
        // the authenticator.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the account framework's own
        List<String> declared = new ArrayList<>();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                bind("android.accounts.AccountAuthenticator", declared, "accountType"));
        List<String> answers = new ArrayList<>();
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answers.add("result");
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answers.add("error " + errorCode);
            }
        }, declared.get(0), null, null, new Bundle());
        // The authenticator must answer addAccount once, through onError with
        // ERROR_CODE_INVALID_RESPONSE.
        assertEquals("[error " + AccountManager.ERROR_CODE_INVALID_RESPONSE + "]", answers.toString());

        Account account = new Account("Maya Sari", declared.get(0));
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(bind("android.content.SyncAdapter", declared, "contentAuthority"));
        // A copy-on-write list because onFinished may run on a sync thread while the test thread
        // polls it.
        List<SyncResult> finished = new CopyOnWriteArrayList<>();
        // Makes the binder calls appear to come from the system UID, as the sync manager's do.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager runs in the system
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, declared.get(1), account, new Bundle());
        idleUntil(() -> !finished.isEmpty());
        // The SyncResult's text is used as the failure message.
        assertFalse(finished.get(0).toString(), finished.get(0).hasError());
    }
}
