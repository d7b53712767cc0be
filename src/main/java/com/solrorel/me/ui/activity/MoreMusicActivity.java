/*
 * Hosts a two-page music picker. A ViewPager shows two MoreMusicFragment pages that are built up
 * front in fragmentCache: page 0 gets type "capture" plus the caller's fromPage extra, and page 1
 * gets an empty type. Two title TextViews act as tabs and follow the selected page by swapping an
 * underline drawable and a text color. Search taps and LOAD_TAG_MUSIC events put one more
 * MoreMusicFragment into fl_search_music on the back stack, and onBackPressed pops that overlay
 * before leaving. reset() clears the status of the page at lastPage and runs on pause, on destroy
 * and before each overlay is loaded.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.AudioPlayer;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.fragment.MoreMusicFragment;

/**
 * @类名： MoreMusicActivity
 * @类的功能说明：更多音乐界面
 */
public class MoreMusicActivity extends AppCompatActivity implements
        View.OnClickListener, EventListener {
    private static final String TAG = MoreMusicFragment.class.getSimpleName();

    private TextView tv_music_title1;
    private TextView tv_music_title2;
    private ImageButton btn_music_backarrow;
    private ImageButton btn_music_complete;
    private ViewPager vp_music;

    /**
     * Milliseconds: 60 * 1000 = 60000, i.e. 60 seconds, also used as the initial upper bound of
     * the selected range.
     */
    public static final int MAX_MUSIC_LENGTH = 60 * 1000;
    /**
     * Selected range read by getSelectedValues and written by setSelectedValues; nothing here
     * checks that min <= max or that max stays within MAX_MUSIC_LENGTH.
     */
    private int selectedMinValue = 0;
    private int selectedMaxValue = MAX_MUSIC_LENGTH;


    /**
     * Latest overlay fragment, from a search or a tag. It stays non-null once the first overlay is
     * shown, so onBackPressed also checks the back stack count.
     */
    private MoreMusicFragment searchMusicFragment;
    /**
     * 是否可见
     */
    public static boolean visiable;

    /**
     * Index of the selected pager page. It starts at 0 to match the initial tab styling and is
     * read before being overwritten in onPageSelected, so the outgoing page gets resetStatus.
     */
    private int lastPage;

    /**
     * Pager pages keyed by position. The adapter's getCount is this array's size (2) and getItem
     * reads from it, so the pager uses exactly the instances created in initView.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library_style);
        initView();
    }


    private void initView() {
        tv_music_title1 = (TextView) findViewById(R.id.tv_music_title1);
        tv_music_title2 = (TextView) findViewById(R.id.tv_music_title2);

        ((LinearLayout) findViewById(R.id.ll_moremusic_search)).setOnClickListener(this);
        btn_music_backarrow = (ImageButton) findViewById(R.id.btn_music_backarrow);
        btn_music_complete = (ImageButton) findViewById(R.id.btn_music_complete);

        btn_music_backarrow.setOnClickListener(this);
        btn_music_complete.setVisibility(View.VISIBLE);
        btn_music_complete.setOnClickListener(this);

        vp_music = (ViewPager) findViewById(R.id.vp_music);

        MoreMusicFragment fragment1 = new MoreMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "capture");
        // getStringExtra returns null when the launching Intent has no fromPage extra, so the
        // fragment may receive a null value here.
        bundle.putString("fromPage",getIntent().getStringExtra("fromPage"));
        fragment1.setArguments(bundle);
        fragmentCache.put(0, fragment1);

        MoreMusicFragment fragment2 = new MoreMusicFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "");
        fragment2.setArguments(bundle2);
        fragmentCache.put(1, fragment2);

        MusicLibraryAdapter adapter = new MusicLibraryAdapter(getSupportFragmentManager());
        vp_music.setAdapter(adapter);

        //选中标签显示下划线，未选中标签用同尺寸的透明图占位
        Drawable underline = ContextCompat.getDrawable(this, R.drawable.music_tab);
        // setCompoundDrawables draws nothing unless bounds are set, and giving the transparent
        // placeholder the same bounds keeps both titles the same height when the underline moves.
        underline.setBounds(0, 0, underline.getMinimumWidth(), underline.getMinimumHeight());
        Drawable space = new ColorDrawable(getResources().getColor(R.color.transparent_color));
        space.setBounds(0, 0, underline.getMinimumWidth(), underline.getMinimumHeight());

        tv_music_title1.setCompoundDrawables(null, null, null, underline);
        tv_music_title2.setCompoundDrawables(null, null, null, space);

        tv_music_title1.setOnClickListener(this);
        tv_music_title2.setOnClickListener(this);

        vp_music.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The page being left is reset while lastPage still holds its index, and only then is
            // the new index stored. Position 0 styles title1 as selected; any other position
            // styles title2, and each switch sends a tracking event.
            @Override
            public void onPageSelected(int position) {
                ((MoreMusicFragment) fragmentCache.get(lastPage)).resetStatus();
                lastPage = position;
                int selected = getResources().getColor(R.color.music_title_check);
                int unselected = getResources().getColor(R.color.music_title_uncheck);
                switch (position) {
                    case 0:
                        CommonTools.trackEvent("更多音乐", "capture");
                        tv_music_title1.setCompoundDrawables(null, null, null, underline);
                        tv_music_title1.setTextColor(selected);
                        tv_music_title2.setCompoundDrawables(null, null, null, space);
                        tv_music_title2.setTextColor(unselected);
                        break;
                    default:
                        CommonTools.trackEvent("更多音乐", "local");
                        tv_music_title1.setCompoundDrawables(null, null, null, space);
                        tv_music_title1.setTextColor(unselected);
                        tv_music_title2.setCompoundDrawables(null, null, null, underline);
                        tv_music_title2.setTextColor(selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Only LOAD_TAG_MUSIC is subscribed, and onDestroy unregisters the listener.
        EventBus.register(this, new String[]{"LOAD_TAG_MUSIC"});

    }

    /**
     * Replaces whatever fl_search_music holds, tags the fragment with its simple class name and
     * adds the transaction to the "search_music" back stack, so each back press can pop one
     * overlay.
     */
    private void initFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.fl_search_music, fragment, fragment
                .getClass().getSimpleName());
        fragmentTransaction.addToBackStack("search_music");
        fragmentTransaction.commit();
    }

    /**
     * @方法说明：载入搜索音乐信息
     * @方法名称：loadSearchMusic
     */
    private void loadSearchMusic() {
        // Clears the visible pager page's status before the overlay covers it.
        reset();
        searchMusicFragment = new MoreMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "search_music");
        searchMusicFragment.setArguments(bundle);
        initFragment(searchMusicFragment);
    }

    /**
     * The tag id becomes the fragment's "type" argument, in the slot where the pager pages carry
     * "capture" or "".
     */
    private void loadTagMusic(String tagId, String tagName) {
        reset();
        searchMusicFragment = new MoreMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", tagId);
        bundle.putString("tagName", tagName);
        searchMusicFragment.setArguments(bundle);
        initFragment(searchMusicFragment);
    }

    @Override
    public void onBackPressed() {
        // No overlay ever opened, or an empty back stack: finish with RESULT_OK and an empty
        // Intent. Otherwise the overlay's status is reset and one back-stack entry is popped; any
        // exception from resetStatus is swallowed, so the pop still happens.
        if (searchMusicFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() == 0) {
                setResult(RESULT_OK, new Intent());
                super.onBackPressed();
                return;
            } else {
                try {
                    searchMusicFragment.resetStatus();
                } catch (Exception e) {
                }
            }
            manager.popBackStack();
        } else {
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // Both the complete button and the search row open the search overlay. The back arrow
        // calls finish() directly and sets no result, unlike onBackPressed.
        switch (v.getId()) {
            case R.id.btn_music_backarrow:
                finish();
                break;

            case R.id.btn_music_complete:
                loadSearchMusic();
                break;
            case R.id.tv_music_title1:
                vp_music.setCurrentItem(0);
                break;
            case R.id.tv_music_title2:
                vp_music.setCurrentItem(1);
                break;
            case R.id.ll_moremusic_search:
                loadSearchMusic();
                break;
            default:
                break;
        }
    }


    @Override
    public void onMsg(Object sender, String eventName, Object... msg) {
        // msg[0] is read as the tag id and msg[1] as the tag name. A missing element or a
        // non-String throws, the exception is swallowed, and no overlay is loaded.
        if ("LOAD_TAG_MUSIC".equals(eventName)) {
            try {
                String tagId = (String) msg[0];
                loadTagMusic(tagId, (String) msg[1]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a new two-element array, e.g. {0, 60000} before any setSelectedValues call.
     */
    public int[] getSelectedValues() {
        int minValue = selectedMinValue;
        int maxValue = selectedMaxValue;
        return new int[]{minValue, maxValue};
    }

    public void setSelectedValues(int min, int max) {
        selectedMinValue = min;
        selectedMaxValue = max;
    }


    private class MusicLibraryAdapter extends FragmentPagerAdapter {

        /**
         * Page titles indexed by position; getCount (2) must not exceed this array's length or
         * getPageTitle would go out of bounds.
         */
        int[] TITLE = {R.string.music_music, R.string.music_mysong};

        MusicLibraryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MainApplication.getAppContext().getString(TITLE[position]);
        }

        @Override
        public int getCount() {
            return fragmentCache.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentCache.get(position);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // visiable becomes true on every resume and is cleared only in onDestroy, not in onPause.
        visiable = true;
        super.onResume();
        CommonTools.sendScreenView(this, "shoot-music-page");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the visible page on pause.
        reset();
    }

    @Override
    protected void onDestroy() {
        visiable = false;
        reset();
        // Stops the shared AudioPlayer before unregistering from the event bus.
        AudioPlayer.getInstance().stop();
        EventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Calls resetStatus on the pager page at lastPage. Any exception, such as a failed cast, is
     * swallowed so the lifecycle callbacks that call this are not interrupted.
     */
    private void reset() {
        try {
            if (null != fragmentCache) {
                MoreMusicFragment lastMusicFrag = (MoreMusicFragment) fragmentCache.get(lastPage);
                if (null != lastMusicFrag) {
                    lastMusicFrag.resetStatus();
                }
            }
        } catch (Exception e) {
        }
    }

}
