/*
 * Turns emoji tokens such as "[VS_SMILE]" in text into inline bitmap spans. A static table is
 * filled once at class load and maps a literal-match Pattern for each of 45 tokens to a drawable
 * resource. Each getEmojiText variant wraps the text in a new Spannable and passes it to the
 * matching addEmoji variant. That variant walks every table entry, decodes the drawable, scales it
 * and sets a span over each match. The addEmoji variants differ only in bitmap size and in the
 * alignment value given to VerticalImageSpan, while containsKey and ignoreEmojis reuse the same
 * table to detect or strip tokens in plain strings.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.ui.widgets.VerticalImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    /**
     * Shared factory that gives each getEmojiText call its own Spannable to attach spans to.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Token strings as they appear in message text; each is matched literally, brackets included,
     * and token ee_N pairs with drawable ee_N for N up to 40.
     */
    public static final String ee_1 = "[VS_SMILE]";
    public static final String ee_2 = "[VS_LIKE]";
    public static final String ee_3 = "[VS_FUNNY]";
    public static final String ee_4 = "[VS_CUTE]";
    public static final String ee_5 = "[VS_NAUGHTY]";
    public static final String ee_6 = "[VS_SURPRISE]";
    public static final String ee_7 = "[VS_SHY]";
    public static final String ee_8 = "[VS_CRY]";
    public static final String ee_9 = "[VS_DOWNCAST]";
    public static final String ee_10 = "[VS_ANGRY]";
    public static final String ee_11 = "[VS_GRIMACE]";
    public static final String ee_12 = "[VS_BLUES]";
    public static final String ee_13 = "[VS_KISS1]";
    public static final String ee_14 = "[VS_GRIN]";
    public static final String ee_15 = "[VS_SATISFIED]";
    public static final String ee_16 = "[VS_SCARED]";
    public static final String ee_17 = "[VS_LEER]";
    public static final String ee_18 = "[VS_LOL]";
    public static final String ee_19 = "[VS_GLUM]";
    public static final String ee_20 = "[VS_MAD]";
    public static final String ee_21 = "[VS_LAUGH]";
    public static final String ee_22 = "[VS_MASK]";
    public static final String ee_23 = "[VS_SAD]";
    public static final String ee_24 = "[VS_TERROR]";
    public static final String ee_25 = "[VS_NERVOUS]";
    public static final String ee_26 = "[VS_SLEEPY]";
    public static final String ee_27 = "[VS_KISS2]";
    public static final String ee_28 = "[VS_SMIRK]";
    public static final String ee_29 = "[VS_GLOOM]";  //愁眉苦脸
    public static final String ee_30 = "[VS_CONFUSED]";
    public static final String ee_31 = "[VS_DISSATISFIED]";
    public static final String ee_32 = "[VS_EMBARRASSED]"; //尴尬
    public static final String ee_33 = "[VS_ALIEN]";
    public static final String ee_34 = "[VS_COFFEE]";
    public static final String ee_35 = "[VS_THUMBS_UP]";
    public static final String ee_36 = "[VS_VICTORY]";
    public static final String ee_37 = "[VS_ROSY_LIPS]";
    public static final String ee_38 = "[VS_HEART]";
    public static final String ee_39 = "[VS_CLAP]";
    public static final String ee_40 = "[VS_LOVECARD]";

    /**
     * The last five tokens map to differently named drawables instead of ee_41 to ee_45.
     */
    public static final String ee_41 = "[VS_DIAMOND]";
    public static final String ee_42 = "[VS_GIFT]";
    public static final String ee_43 = "[VS_GIFT_CAR]";
    public static final String ee_44 = "[VS_GIFT_MOTOR]";
    public static final String ee_45 = "[VS_GIFT_FLOWER]";
    /**
     * Keyed by compiled Pattern; as a HashMap its iteration order is not the declaration order, so
     * tokens are processed in an unspecified order.
     */
    private static final Map<Pattern, Integer> emojiIcons = new HashMap<Pattern, Integer>();

    static {
	    // 添加表情文字 到 表情值的对应
    	addPattern(emojiIcons, ee_1, R.drawable.ee_1);
	    addPattern(emojiIcons, ee_2, R.drawable.ee_2);
	    addPattern(emojiIcons, ee_3, R.drawable.ee_3);
	    addPattern(emojiIcons, ee_4, R.drawable.ee_4);
	    addPattern(emojiIcons, ee_5, R.drawable.ee_5);
	    addPattern(emojiIcons, ee_6, R.drawable.ee_6);
	    addPattern(emojiIcons, ee_7, R.drawable.ee_7);
	    addPattern(emojiIcons, ee_8, R.drawable.ee_8);
	    addPattern(emojiIcons, ee_9, R.drawable.ee_9);
	    addPattern(emojiIcons, ee_10, R.drawable.ee_10);
	    addPattern(emojiIcons, ee_11, R.drawable.ee_11);
	    addPattern(emojiIcons, ee_12, R.drawable.ee_12);
	    addPattern(emojiIcons, ee_13, R.drawable.ee_13);
	    addPattern(emojiIcons, ee_14, R.drawable.ee_14);
	    addPattern(emojiIcons, ee_15, R.drawable.ee_15);
	    addPattern(emojiIcons, ee_16, R.drawable.ee_16);
	    addPattern(emojiIcons, ee_17, R.drawable.ee_17);
	    addPattern(emojiIcons, ee_18, R.drawable.ee_18);
	    addPattern(emojiIcons, ee_19, R.drawable.ee_19);
	    addPattern(emojiIcons, ee_20, R.drawable.ee_20);
	    addPattern(emojiIcons, ee_21, R.drawable.ee_21);
	    addPattern(emojiIcons, ee_22, R.drawable.ee_22);
	    addPattern(emojiIcons, ee_23, R.drawable.ee_23);
	    addPattern(emojiIcons, ee_24, R.drawable.ee_24);
	    addPattern(emojiIcons, ee_25, R.drawable.ee_25);
	    addPattern(emojiIcons, ee_26, R.drawable.ee_26);
	    addPattern(emojiIcons, ee_27, R.drawable.ee_27);
	    addPattern(emojiIcons, ee_28, R.drawable.ee_28);
	    addPattern(emojiIcons, ee_29, R.drawable.ee_29);
	    addPattern(emojiIcons, ee_30, R.drawable.ee_30);
	    addPattern(emojiIcons, ee_31, R.drawable.ee_31);
	    addPattern(emojiIcons, ee_32, R.drawable.ee_32);
	    addPattern(emojiIcons, ee_33, R.drawable.ee_33);
	    addPattern(emojiIcons, ee_34, R.drawable.ee_34);
	    addPattern(emojiIcons, ee_35, R.drawable.ee_35);
	    addPattern(emojiIcons, ee_36, R.drawable.ee_36);
	    addPattern(emojiIcons, ee_37, R.drawable.ee_37);
	    addPattern(emojiIcons, ee_38, R.drawable.ee_38);
	    addPattern(emojiIcons, ee_39, R.drawable.ee_39);
	    addPattern(emojiIcons, ee_40, R.drawable.ee_40);

	    addPattern(emojiIcons, ee_41, R.drawable.iv_diamond_small);
	    addPattern(emojiIcons, ee_42, R.drawable.iv_diamonds);
	    addPattern(emojiIcons, ee_43, R.drawable.iv_car);
	    addPattern(emojiIcons, ee_44, R.drawable.iv_motor);
	    addPattern(emojiIcons, ee_45, R.drawable.iv_flower);
    }

	/**
	 * 添加表情规则
	 *
	 * @param map
	 * @param emoji
	 * @param resource
	 */
	private static void addPattern(Map<Pattern, Integer> map, String emoji,
	                              int resource) {
	    // Pattern.quote makes the brackets literal, so "[VS_SMILE]" matches only that exact text
	    // instead of being read as a character class.
	    map.put(Pattern.compile(Pattern.quote(emoji)), resource);
	}

	/**
	 * 添加表情
	 *
	 * @param context
	 * @param spannable
	 * @return
	 */
	public static boolean addEmoji(Context context, Spannable spannable) {
	    // Ends true if at least one span was set; text without any token leaves the spannable
	    // untouched and returns false.
	    boolean hasChanges = false;
	    for (Map.Entry<Pattern, Integer> entry : emojiIcons.entrySet()) {
		    Matcher matcher = entry.getKey().matcher(spannable);
		    while (matcher.find()) {
			    boolean set = true;
			    // Existing ImageSpans overlapping the match are checked: one lying wholly inside
			    // the match is removed so the new span replaces it, while one reaching past either
			    // end cancels this match; spans removed before that break stay removed.
			    for (ImageSpan span : spannable.getSpans(matcher.start(),
					                                      matcher.end(), ImageSpan.class))
				    if (spannable.getSpanStart(span) >= matcher.start()
						        && spannable.getSpanEnd(span) <= matcher.end())
					    spannable.removeSpan(span);
				    else {
					    set = false;
					    break;
				    }
			    if (set) {
				    hasChanges = true;
				    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getValue());
				    // Shrinks the decoded drawable to 60% on both axes, e.g. a 50x50 px bitmap
				    // becomes 30x30.
				    Bitmap newbitmap = getScaledBitmap(bitmap, 0.6f);
				    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
				    // span; ALIGN_BASELINE is the alignment here, while the other overloads take
				    // it from type.
				    spannable.setSpan(new VerticalImageSpan(context, newbitmap, ImageSpan.ALIGN_BASELINE), matcher.start(),
						                     matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
		    }
	    }
	    return hasChanges;
	}

	/**
	 * 添加表情
	 * @param context
	 * @param spannable
	 * @return
	 */
	public static boolean addEmoji(Context context, Spannable spannable,int type) {
		// Same walk as the two-argument addEmoji, except the caller's type is passed to
		// VerticalImageSpan in place of ALIGN_BASELINE.
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Integer> entry : emojiIcons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				for (ImageSpan span : spannable.getSpans(matcher.start(),
						matcher.end(), ImageSpan.class))
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else {
						set = false;
						break;
				}
				if (set) {
					hasChanges = true;
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getValue());
					Bitmap newbitmap = getScaledBitmap(bitmap,
							0.6f);
					spannable.setSpan(new VerticalImageSpan(context, newbitmap, type), matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	/**
     * 添加表情
     *
     * @param context
     * @param spannable
     * @return
     */
    public static boolean addEmoji(TextView v, Context context, Spannable spannable, int type) {
	    // Same walk again, but each bitmap is sized from the given TextView's text size instead of
	    // a fixed 60% scale, so icons follow that view's font size.
	    boolean hasChanges = false;
	    for (Map.Entry<Pattern, Integer> entry : emojiIcons.entrySet()) {
		    Matcher matcher = entry.getKey().matcher(spannable);
		    while (matcher.find()) {
			    boolean set = true;
			    for (ImageSpan span : spannable.getSpans(matcher.start(),
					                                      matcher.end(), ImageSpan.class) )
				    if (spannable.getSpanStart(span) >= matcher.start()
						        && spannable.getSpanEnd(span) <= matcher.end()
						 )
					    spannable.removeSpan(span);
				    else {
					    set = false;
					    break;
				    }
			    if (set) {
				    hasChanges = true;
				    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getValue());
				    Bitmap newbitmap = getScaledBitmap(bitmap, v);
				    spannable.setSpan(new VerticalImageSpan(context, newbitmap, type), matcher.start(),
						                     matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
		    }
	    }
	    return hasChanges;
    }

	public static Spannable getEmojiText(Context context, CharSequence text) {
	    // The result of addEmoji is dropped; the spannable is returned whether or not any token
	    // was found.
	    Spannable spannable = spannableFactory.newSpannable(text);
	    addEmoji(context, spannable);
	    return spannable;
    }

	/**
	 * 替换图片
	 * @param context
	 * @param text
	 * @param type
	 * @return
     */
	public static Spannable getEmojiText(Context context, CharSequence text,int type) {
		Spannable spannable = spannableFactory.newSpannable(text);
		addEmoji(context, spannable,type);
		return spannable;
	}

	/**
	 * 替换图片
	 * @param v
	 * @param context
	 * @param text
	 * @param type
	 * @return
     */
	public static Spannable getEmojiText(TextView v, Context context, CharSequence text, int type) {
	    Spannable spannable = spannableFactory.newSpannable(text);
	    addEmoji(v, context, spannable, type);
	    return spannable;
    }
	
	/**
	 * 是否包含表情
	 * @param key
	 * @return
	 */
	public static boolean containsKey(String key){
		// find searches anywhere in key, so "hi [VS_SMILE]!" gives true; the loop stops at the
		// first token found.
		boolean b = false;
		
		for(Map.Entry<Pattern, Integer> entry : emojiIcons.entrySet()){
			Matcher matcher = entry.getKey().matcher(key);
			if(matcher.find()){
				b = true;
				break;
	        }
		}
		
		return b;
	}
	
	public static Bitmap getScaledBitmap(Bitmap bitmap, float scalWap) {
        Matrix matrix = new Matrix();
        // The same factor is applied to both axes over the full source rectangle with filtering
        // on; 0.6 on a 50x50 bitmap yields 30x30.
        matrix.postScale(scalWap, scalWap);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getScaledBitmap(Bitmap bitmap, TextView v) {
        // getTextSize is in pixels as a float and the cast truncates, so 41.6 px gives a 41x41
        // square bitmap whatever the drawable's aspect ratio.
        int pxs = (int) v.getTextSize();
        return Bitmap.createScaledBitmap(bitmap, pxs, pxs, true);
    }

	public static String ignoreEmojis(String key){
		String emojiString = null;
		for (Pattern pt:emojiIcons.keySet()) {
			// pattern() returns the quoted source, so replaceAll still removes the token
			// literally; each pass feeds the already stripped text to the next, e.g.
			// "a[VS_SMILE]b[VS_CRY]" ends as "ab".
			emojiString = key.replaceAll(pt.pattern(), "");
			key = emojiString;
		}

		return emojiString;
	}
}
