/*
 * Screen that hosts a SearchFragment under the toolbar title SEARCH, opened through start.
 */
package fm.pogo.app.module.main.search;

import android.content.Context;
import android.content.Intent;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

public class SearchActivity extends BaseActivity {

    /**
     * Uses an explicit intent with no extras, since the fragment takes no arguments.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        return SearchFragment.newInstance();
    }

    @Override
    public String getToolbarTitle() {
        return "SEARCH";
    }
}
