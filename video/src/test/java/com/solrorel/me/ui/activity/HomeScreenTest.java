package com.solrorel.me.ui.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import com.solrorel.me.tools.AppSettings;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests of the main screen and its tabs (UserScreenTest's logged-out start and backend
 * restore), each with the preferences of a new install. The device's media store is a plain
 * stand-in holding no media: Robolectric's own has no video thumbnails columns, which the follow
 * tab's look for local videos asks for.
 */
public abstract class HomeScreenTest extends UserScreenTest {

    /**
     * Runs before every test, so each test starts with this provider registered under the media
     * store's authority.
     */
    @Before
    public void emptyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new NoMedia());
    }

    /** AppSettings keeps the application it was made with: it is made again with each test's own, as on a new install. */
    @Before
    @After
    public void newSettings() {
        // Cleared before and after, so neither this test nor the next one in the run gets settings
        // bound to another test's application.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** The device's media store with no media: every query answers no rows of the columns asked for. */
    public static class NoMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            // True marks the provider as loaded, so the resolver hands queries to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor needs column names. A null projection, which asks for all columns, gets
            // the DATA column alone, so an empty cursor can still be made.
            return new MatrixCursor(projection == null ? new String[] {MediaStore.MediaColumns.DATA} : projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored, so no row Uri comes back.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No rows exist, so none are ever deleted.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No rows exist, so none are ever changed.
            return 0;
        }
    }
}
