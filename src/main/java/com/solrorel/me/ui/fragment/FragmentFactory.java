/*
 * Creates the main-tab fragments by position (0 home, 1 follow, 2 ranking, 3 discover) and caches
 * each in a static SparseArray, so later calls for a position return the same instance.
 * cleanHashMap empties and nulls the cache, and createFragment rebuilds it on its next call.
 */
package com.solrorel.me.ui.fragment;

import androidx.fragment.app.Fragment;
import android.util.SparseArray;

public class FragmentFactory {

    private static SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public static Fragment createFragment(int position){
        Fragment fragment = null;

        if(fragmentCache == null) {
            fragmentCache = new SparseArray<>();
        }
        fragment = fragmentCache.get(position);
        if (fragment == null) {

            switch (position) {
                case 0:
                    fragment = new HomeFragment_b();
                    break;
                case 1:
                    fragment = new FollowFragment();
                    break;
                case 2:
                    fragment = new RankingFragment();
                    break;
                case 3:
                    fragment = new DiscoverFragment();
                    break;
                default:
                    break;
            }
            // For any other position null is stored, so later lookups for it also return null.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
    public static void cleanHashMap(){
        if (fragmentCache != null) {
            for(int i=0;i<fragmentCache.size();i++) {
                Fragment fragment =fragmentCache.get(i);
                if (fragment != null) {
                }
            }
            fragmentCache.clear();
        }
        fragmentCache = null;
    }
    /**
     * Returns the live cache, or null after cleanHashMap until createFragment runs again.
     */
    public static SparseArray<Fragment> getHashMap(){
        return fragmentCache;
    }
}
