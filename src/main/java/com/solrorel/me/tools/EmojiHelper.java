/*
 * Turns bracketed text tokens such as "[VS_SMILE]" into inline images, and measures text with
 * those tokens counted at a fixed width. A static block fills two tables keyed by token:
 * emojiPatterns maps a literal-match pattern to a drawable and drives span building and detection,
 * while emojiChars maps a subset of tokens to Unicode text and drives length masking.
 * buildEmojiText wraps any CharSequence in a new Spannable and hands it to addEmojiSpans, which
 * decodes, scales and attaches one image span per match.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.solrorel.me.R;
import com.solrorel.me.ui.widgets.CenteredImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {

    /**
     * Built from one code point with the String(int[], int, int) constructor; the code point is
     * above 0xFFFF, so the result is a two-char surrogate pair like the escaped entries below.
     */
    private static final String sleepyEmoji = new String(new int[] { 0x1f62a }, 0, 1);

    /**
     * Only its keys are read in this class, by maskEmojis, so tokens absent here, such as the
     * gift, diamond and music tokens, keep their full length when measured.
     */
    public static HashMap<String, String> emojiChars = new HashMap<String, String>();

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * A HashMap, so the order in which tokens are processed is unspecified.
     */
    private static final Map<Pattern, Integer> emojiPatterns = new HashMap<Pattern, Integer>();

    static {
        addPattern(emojiPatterns, "[VS_SMILE]", R.drawable.ee_1);
        addPattern(emojiPatterns, "[VS_LIKE]", R.drawable.ee_2);

        addPattern(emojiPatterns, "[VS_FUNNY]", R.drawable.ee_3);
        addPattern(emojiPatterns, "[VS_CUTE]", R.drawable.ee_4);
        addPattern(emojiPatterns, "[VS_NAUGHTY]", R.drawable.ee_5);
        addPattern(emojiPatterns, "[VS_SURPRISE]", R.drawable.ee_6);
        addPattern(emojiPatterns, "[VS_SHY]", R.drawable.ee_7);
        addPattern(emojiPatterns, "[VS_CRY]", R.drawable.ee_8);
        addPattern(emojiPatterns, "[VS_DOWNCAST]", R.drawable.ee_9);
        addPattern(emojiPatterns, "[VS_ANGRY]", R.drawable.ee_10);
        addPattern(emojiPatterns, "[VS_GRIMACE]", R.drawable.ee_11);
        addPattern(emojiPatterns, "[VS_BLUES]", R.drawable.ee_12);
        addPattern(emojiPatterns, "[VS_KISS1]", R.drawable.ee_13);
        addPattern(emojiPatterns, "[VS_GRIN]", R.drawable.ee_14);
        addPattern(emojiPatterns, "[VS_SATISFIED]", R.drawable.ee_15);
        addPattern(emojiPatterns, "[VS_SCARED]", R.drawable.ee_16);
        addPattern(emojiPatterns, "[VS_LEER]", R.drawable.ee_17);
        addPattern(emojiPatterns, "[VS_LOL]", R.drawable.ee_18);
        addPattern(emojiPatterns, "[VS_GLUM]", R.drawable.ee_19);
        addPattern(emojiPatterns, "[VS_MAD]", R.drawable.ee_20);
        addPattern(emojiPatterns, "[VS_LAUGH]", R.drawable.ee_21);
        addPattern(emojiPatterns, "[VS_MASK]", R.drawable.ee_22);
        addPattern(emojiPatterns, "[VS_SAD]", R.drawable.ee_23);
        addPattern(emojiPatterns, "[VS_TERROR]", R.drawable.ee_24);
        addPattern(emojiPatterns, "[VS_NERVOUS]", R.drawable.ee_25);
        addPattern(emojiPatterns, "[VS_SLEEPY]", R.drawable.ee_26);
        addPattern(emojiPatterns, "[VS_KISS2]", R.drawable.ee_27);
        addPattern(emojiPatterns, "[VS_SMIRK]", R.drawable.ee_28);
        addPattern(emojiPatterns, "[VS_GLOOM]", R.drawable.ee_29);
        addPattern(emojiPatterns, "[VS_CONFUSED]", R.drawable.ee_30);
        addPattern(emojiPatterns, "[VS_DISSATISFIED]", R.drawable.ee_31);
        addPattern(emojiPatterns, "[VS_EMBARRASSED]", R.drawable.ee_32);
        addPattern(emojiPatterns, "[VS_ALIEN]", R.drawable.ee_33);
        addPattern(emojiPatterns, "[VS_COFFEE]", R.drawable.ee_34);

        addPattern(emojiPatterns, "[VS_THUMBS_UP]", R.drawable.ee_35);
        addPattern(emojiPatterns, "[VS_VICTORY]", R.drawable.ee_36);
        addPattern(emojiPatterns, "[VS_ROSY_LIPS]", R.drawable.ee_37);
        addPattern(emojiPatterns, "[VS_HEART]", R.drawable.ee_38);
        addPattern(emojiPatterns, "[VS_CLAP]", R.drawable.ee_39);

        addPattern(emojiPatterns, "[VS_LOVECARD]", R.drawable.ee_40);
        // These last tokens point at diamond, gift and music drawables and have no entry in
        // emojiChars.
        addPattern(emojiPatterns, "[VS_DIAMOND]", R.drawable.iv_diamond_small);
        addPattern(emojiPatterns, "[VS_GIFT]", R.drawable.iv_diamonds);
        addPattern(emojiPatterns, "[VS_GIFT_CAR]", R.drawable.live_gift_8);
        addPattern(emojiPatterns, "[VS_GIFT_MOTOR]", R.drawable.live_gift_10);
        addPattern(emojiPatterns, "[VS_GIFT_FLOWER]", R.drawable.live_gift_7);
        addPattern(emojiPatterns, "[VS_MUSIC]", R.drawable.iv_music);

        emojiChars.put("[VS_SMILE]", "\uD83D\uDE0A");
        emojiChars.put("[VS_LIKE]", "\uD83D\uDE0D");
        emojiChars.put("[VS_FUNNY]", "\uD83D\uDE02");
        emojiChars.put("[VS_CUTE]", "\u263A");
        emojiChars.put("[VS_NAUGHTY]", "\uD83D\uDE1D");
        emojiChars.put("[VS_SURPRISE]", "\uD83D\uDE32");
        emojiChars.put("[VS_SHY]", "\uD83D\uDE33");
        emojiChars.put("[VS_CRY]", "\uD83D\uDE2D");
        emojiChars.put("[VS_DOWNCAST]", "\uD83D\uDE13");
        emojiChars.put("[VS_ANGRY]", "\uD83D\uDE21");
        emojiChars.put("[VS_GRIMACE]", "\uD83D\uDE1C");
        emojiChars.put("[VS_BLUES]", "\uD83D\uDE1E");
        emojiChars.put("[VS_KISS1]", "\uD83D\uDE1A");
        emojiChars.put("[VS_GRIN]", "\uD83D\uDE01");
        emojiChars.put("[VS_SATISFIED]", "\uD83D\uDE0C");
        emojiChars.put("[VS_SCARED]", "\uD83D\uDE28");
        emojiChars.put("[VS_LEER]", "\uD83D\uDE09");
        emojiChars.put("[VS_LOL]", "\uD83D\uDE03");

        emojiChars.put("[VS_GLUM]", "\uD83D\uDE22");
        emojiChars.put("[VS_MAD]", "\uD83D\uDE20");
        emojiChars.put("[VS_LAUGH]", "\uD83D\uDE04");
        emojiChars.put("[VS_MASK]", "\uD83D\uDE37");
        emojiChars.put("[VS_SAD]", "\uD83D\uDE14");
        emojiChars.put("[VS_TERROR]", "\uD83D\uDE31");
        emojiChars.put("[VS_NERVOUS]", "\uD83D\uDE16");
        emojiChars.put("[VS_SLEEPY]", sleepyEmoji);
        emojiChars.put("[VS_KISS2]", "\uD83D\uDE18");
        emojiChars.put("[VS_SMIRK]", "\uD83D\uDE0F");
        emojiChars.put("[VS_GLOOM]", "\uD83D\uDE25");
        emojiChars.put("[VS_CONFUSED]", "\uD83D\uDE23");
        emojiChars.put("[VS_DISSATISFIED]", "\uD83D\uDE12");
        emojiChars.put("[VS_EMBARRASSED]", "\uD83D\uDE30");
        emojiChars.put("[VS_ALIEN]", "\uD83D\uDC7D");
        emojiChars.put("[VS_COFFEE]", "\u2615");

        emojiChars.put("[VS_THUMBS_UP]", "\uD83D\uDC4D");
        emojiChars.put("[VS_VICTORY]", "\u270C\uFE0F");
        emojiChars.put("[VS_ROSY_LIPS]", "\uD83D\uDC8B");
        emojiChars.put("[VS_HEART]", "\uD83D\uDC93");
        emojiChars.put("[VS_CLAP]", "\uD83D\uDE4F");
    }

    /**
     * Pattern.quote makes the brackets literal; unquoted, "[VS_SMILE]" would be a character class
     * matching any single one of its letters, such as the "S" in "SUN".
     */
    private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * Runs every token pattern over the whole text and returns true only if at least one image
     * span was added; uses alignment 1, while the overload below takes the alignment from the
     * caller.
     */
    public static boolean addEmojiSpans(Context context, Spannable text) {

        boolean hasChanges = false;

        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(text);
            while (matcher.find()) {
                boolean set = true;

                // Image spans lying wholly inside the match are removed, so running again on
                // processed text replaces them instead of stacking. If any image span reaches
                // outside the match, the match is skipped: a span over 5..15 blocks a match at
                // 2..12.
                for (ImageSpan span : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (text.getSpanStart(span) >= matcher.start()
                            && text.getSpanEnd(span) <= matcher.end())
                        text.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                // Each match decodes its own bitmap from the drawable and scales it to 60 percent,
                // so a 100x100 source becomes 60x60. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at
                // either edge out of the span.
                if (set) {
                    hasChanges = true;
                    Bitmap emojiBitmap = BitmapFactory.decodeResource(context.getResources(),
                            entry.getValue());

                    text.setSpan(new CenteredImageSpan(context, scaleBitmap(emojiBitmap, 0.6f),
                            1), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return hasChanges;
    }

    /**
     * Same scan and span rules as the two-argument overload, with align passed to
     * CenteredImageSpan instead of 1.
     */
    public static boolean addEmojiSpans(Context context, Spannable text, int align) {

        boolean hasChanges = false;

        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(text);
            while (matcher.find()) {
                boolean set = true;

                for (ImageSpan span : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (text.getSpanStart(span) >= matcher.start()
                            && text.getSpanEnd(span) <= matcher.end())
                        text.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    Bitmap emojiBitmap = BitmapFactory.decodeResource(context.getResources(),
                            entry.getValue());

                    text.setSpan(new CenteredImageSpan(context, scaleBitmap(emojiBitmap, 0.6f),
                            align), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return hasChanges;
    }

    /**
     * The factory copies the input into a new Spannable, so the caller's text gets no spans; the
     * copy is returned even when no token matched.
     */
    public static Spannable buildEmojiText(Context context, CharSequence text) {
        Spannable emojiText = spannableFactory.newSpannable(text);
        addEmojiSpans(context, emojiText);
        return emojiText;
    }

    public static Spannable buildEmojiText(Context context, CharSequence text, int align) {
        Spannable emojiText = spannableFactory.newSpannable(text);
        addEmojiSpans(context, emojiText, align);
        return emojiText;
    }

    /**
     * Same as the three-argument buildEmojiText.
     */
    public static Spannable toSpannable(Context context, CharSequence text, int align) {
        return buildEmojiText(context, text, align);
    }

    private int deleteIconRes = R.drawable.delete_emoji;

    /**
     * True as soon as any token pattern finds a match; only bracketed tokens count, not raw
     * Unicode emoji characters.
     */
    public static boolean containsEmoji(String text) {
        boolean contains = false;
        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher m = entry.getKey().matcher(text);
            if (m.find()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Scales both axes by the same factor with filtering into a new bitmap, so 80x80 at 0.6 gives
     * 48x48; the source bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float size) {
        Matrix matrix = new Matrix();
        matrix.postScale(size, size);
        Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                true);
        return resizeBmp;
    }

    /**
     * Replaces every occurrence of each emojiChars token with the same run of spaces, one token
     * per pass over the running result, so each token counts as that fixed width whatever its own
     * length. Null or empty input comes back unchanged.
     */
    private static String maskEmojis(String s) {

        if (!TextUtils.isEmpty(s)) {
            String retStr = null;
            for (String emoji : emojiChars.keySet()) {
                retStr = s.replace(emoji, "         ");
                s = retStr;
            }
            return retStr;
        } else {
            return s;
        }

    }

    /**
     * Length of s after masking, so "[VS_SMILE]", 10 characters raw, counts as the width of the
     * space run. s must not be null, since the StringBuilder constructor rejects null.
     */
    public static int getMaskedLength(String s) {
        String res = new StringBuilder(s).toString();
        return maskEmojis(res).length();
    }
}
