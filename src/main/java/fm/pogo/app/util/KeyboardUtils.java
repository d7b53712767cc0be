/*
 * Hides the soft keyboard from the window that a given view is attached to.
 */
package fm.pogo.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies only the window token; flags of 0 ask for a plain hide.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
