/*
 * Maps ids and list positions to fixed theme colors and drawable resources by remainder.
 * colorForId cycles through 3 colors and titleBgFor through 3 title backgrounds, while
 * videoTitleBgFor and videoBgFor cycle through 8 drawables each. Inputs that cannot be mapped fall
 * back to the first entry.
 */
package com.solrorel.me.tools;

import android.graphics.Color;

import com.solrorel.me.R;

public class ThemeResources {
    /**
     * Three entries, chosen by colorForId with eventId mod 3.
     */
    public static final int[] colors = new int[]{
            Color.parseColor("#FFB81F"),
            Color.parseColor("#876AD0"),
            Color.parseColor("#ED5050")
    };

    public static final int[] drawables = new int[]{
            R.drawable.shape_home_item_activities_col1,
            R.drawable.shape_home_item_activities_col2,
            R.drawable.shape_home_item_activities_col3
    };

    /**
     * Example: "7" gives 7 % 3 = 1, so colors[1]. A non-numeric id throws NumberFormatException
     * and "-1" gives index -1, which throws out of range; both are caught and give colors[0], as
     * null does.
     */
    public static int colorForId(String eventId) {
        int index;
        if (eventId != null) {
            try {
                index = Integer.parseInt(eventId);
                return colors[index % colors.length];
            } catch (Exception ignored) {

            }
        }
        return colors[0];
    }

    /**
     * Example: 4 % 3 = 1, giving title background 2. A negative i gives a negative remainder in
     * Java, which falls to default and keeps background 1.
     */
    public static int titleBgFor(int i) {
        int drawable = R.drawable.home_activities_title_bg1;
        try {
            switch (i % 3) {
                case 0:
                    drawable = R.drawable.home_activities_title_bg1;
                    break;
                case 1:
                    drawable = R.drawable.home_activities_title_bg2;
                    break;
                case 2:
                    drawable = R.drawable.home_activities_title_bg3;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {

        }
        return drawable;
    }

    /**
     * Example: 10 % 8 = 2, giving video title background 3. Negative positions keep background 1.
     */
    public static int videoTitleBgFor(int i) {
        int drawable = R.drawable.home_video_title_bg1;
        try {
            switch (i % 8) {
                case 0:
                    drawable = R.drawable.home_video_title_bg1;
                    break;
                case 1:
                    drawable = R.drawable.home_video_title_bg2;
                    break;
                case 2:
                    drawable = R.drawable.home_video_title_bg3;
                    break;
                case 3:
                    drawable = R.drawable.home_video_title_bg4;
                    break;
                case 4:
                    drawable = R.drawable.home_video_title_bg5;
                    break;
                case 5:
                    drawable = R.drawable.home_video_title_bg6;
                    break;
                case 6:
                    drawable = R.drawable.home_video_title_bg7;
                    break;
                case 7:
                    drawable = R.drawable.home_video_title_bg8;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {

        }
        return drawable;
    }

    /**
     * Uses the same mod-8 mapping as videoTitleBgFor, so one position gets matching numbers. For
     * example, 13 gives 5, which is background 6 in both.
     */
    public static int videoBgFor(int i) {
        int drawable = R.drawable.home_video_bg1;
        try {
            switch (i % 8) {
                case 0:
                    drawable = R.drawable.home_video_bg1;
                    break;
                case 1:
                    drawable = R.drawable.home_video_bg2;
                    break;
                case 2:
                    drawable = R.drawable.home_video_bg3;
                    break;
                case 3:
                    drawable = R.drawable.home_video_bg4;
                    break;
                case 4:
                    drawable = R.drawable.home_video_bg5;
                    break;
                case 5:
                    drawable = R.drawable.home_video_bg6;
                    break;
                case 6:
                    drawable = R.drawable.home_video_bg7;
                    break;
                case 7:
                    drawable = R.drawable.home_video_bg8;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {

        }
        return drawable;

    }
}
