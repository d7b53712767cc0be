/*
 * Builds Spannable text with colored, clickable ranges for @-mentions, #tags, a comment reply
 * prefix, numbers and an appended music title. Mention, tag and reply ranges use ValueClickSpan,
 * which holds an id and passes it to a SpanClickListener when tapped. applyTagSpans picks one of
 * three tag layouts: marking tags already in the text, inserting them at stored positions, or
 * prefixing them all. Link colors are looked up from the application context's resources at draw
 * time.
 */
package com.solrorel.me.tools;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.AtUser;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.bean.Tags;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCompareTools {

    /**
     * Colors its range and carries a key and text for callers to read back; it has no click
     * behavior.
     */
    public static class MySpan extends ForegroundColorSpan {
        public String text;
        public String key;

        public MySpan(String key, String text, int color) {
            super(color);
            this.key = key;
            this.text = text;
        }
    }

    /**
     * colorRes of -1, its starting value, means the default link color; the constructor never
     * changes it.
     */
    public static class ValueClickSpan extends ClickableSpan {
        String value;
        SpanClickListener callback;
        int colorRes = -1;


        /**
         * A click with no value or no callback does nothing.
         */
        @Override
        public void onClick(View widget) {
            Logger.d("advanceEdit", "myclick   " + value);
            if(value != null && callback != null){
                callback.onSpanClick(value);
            }
        }

        public ValueClickSpan(String value, SpanClickListener clickListener) {
            super();
            this.value = value;
            this.callback = clickListener;
        }

        /**
         * Draws the range in the chosen color without the default underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if(colorRes != -1){
                ds.setColor(MainApplication.getAppContext().getResources().getColor(colorRes));
            }else {
                ds.setColor(MainApplication.getAppContext().getResources().getColor(R.color.link_color));
            }

            ds.setUnderlineText(false);
        }
    }

    /**
     * 把@用户的字符串变为可以点击的样式
     *
     */
    public static Spannable applyAtUserSpans(Spannable spannable, List<AtUser> users, SpanClickListener callback) {
        // Users are matched in list order and each search starts after the previous match, so they
        // must be listed in text order: for "@a hi @b" the list [a, b] marks both, while [b, a]
        // marks only @b. Spans go onto the spannable passed in, which is also returned; null users
        // leaves it untouched.
        if(users != null){
            String str = spannable.toString();
            Logger.d("advanceEdit1", str);
            int start = 0;
            int index;

            for(AtUser user : users){
                String key = "@" + user.getName();
                index = str.indexOf(key, start);
                Logger.d("advanceEdit1", "indexOf  " + key + "   " + index);
                if(index >= 0){
                    start = key.length() + index;
                    spannable.setSpan(new ValueClickSpan(user.getU_id(), callback), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    Logger.i("advanceEdit1", "not find  user in string ");
                }
            }
        }

        return spannable;
    }


    /**
     * 把tag的字符串变为可以点击的样式
     *
     */

    public static Spannable applyTagSpans(String origin, List<Tags> tags, StringCompareTools.SpanClickListener listener) {
        // withInline stays true only if every tag occurs as "#name" in origin; isSystemTag becomes
        // true if any tag has a position above zero. A null or blank origin forces prefix mode.
        // With null or empty tags, markTagSpans returns the plain origin.
        boolean withInline = true;
        boolean isSystemTag = false;
        if (tags != null && tags.size() > 0) {
            if(origin != null){
                for(Tags tag : tags){
                    if(!origin.contains("#" + tag.getName())){
                        withInline = false;
                    }

                    if(tag.getPosition() > 0){
                        isSystemTag = true;
                    }
                }
            }
            if(TextUtils.isEmpty(origin) || TextUtils.isEmpty(origin.trim())){
                withInline = false;
                isSystemTag = false;
            }
        }
        if (withInline) {
            return markTagSpans(origin, tags, listener);
        } else {
            if(isSystemTag){
                return insertTagSpans(origin, tags, listener);
            }
            return appendTagSpans(origin, tags, listener);
        }
    }

    /**
     * Each tag becomes "#name " with the trailing space inside its span, and the trimmed origin
     * follows: tags [a, bc] with " hi " give "#a #bc hi" with spans 0..3 and 3..7.
     */
    public static Spannable appendTagSpans(String origin, List<Tags> tags, StringCompareTools.SpanClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (tags == null || tags.size() == 0) {
            if(origin != null){
                ssb.append(origin);
            }
        } else {
            int index = 0;
            for (Tags tag : tags) {
                String key = "#" + tag.getName() + " ";
                ssb.append(key);

                ssb.setSpan(new ValueClickSpan(tag.getT_id(), listener), index, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = ssb.length();
            }

            if(origin != null){
                ssb.append(origin.trim());
            }
        }

        return ssb;
    }

    /**
     * Each "#name" is searched from the start of the previous match, so tags should be listed in
     * text order; a tag whose key is not found gets no span.
     */
    public static Spannable markTagSpans(String origin, List<Tags> tags, StringCompareTools.SpanClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(origin != null){
            ssb.append(origin);
        }

        if (tags == null || tags.size() == 0) {

        } else {
            int start = 0;
            int index;

            for (Tags tag : tags) {
                String key = "#" + tag.getName();
                index = origin.indexOf(key, start);
                Logger.d("advanceEdit",  "indexOf  " + key + "   " + index);
                if(index >= 0){
                    start = index;
                    ssb.setSpan(new ValueClickSpan(tag.getT_id(), listener), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    Logger.i("advanceEdit",  "not find  user in string ");
                }

            }
        }

        return ssb;
    }

    /**
     * Inserts "#name" at each tag's stored position, or appends it when the position is at or past
     * the end; positions apply to the text as it grows with earlier inserts. Example: "hello" with
     * tag x at position 2 gives "he#xllo" with span 2..4.
     */
    public static Spannable insertTagSpans(String origin, List<Tags> tags, StringCompareTools.SpanClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (tags == null || tags.size() == 0) {
            if(origin != null){
                ssb.append(origin);
            }
        } else {

            ssb.append(origin);

            // Sorts the caller's list in place, using the natural order of Tags.
            Collections.sort(tags);
            for (Tags tag : tags) {
                String key = "#" + tag.getName();

                int index = tag.getPosition();
                if(index >= ssb.length()){
                    index = ssb.length();
                    ssb.append(key);
                }else{
                    ssb.insert(index, key);
                }
                // Span length is the name plus one for the '#', so it covers exactly the inserted
                // key.
                ssb.setSpan(new ValueClickSpan(tag.getT_id(), listener), index, index + tag.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        return ssb;
    }


    /**
     * 把@用户的字符串变为可以点击的样式
     *
     */
    public static Spannable applyAtUserVideoSpans(Spannable spannable, List<CommentListBean.AtUserVideo> users, StringCompareTools.SpanClickListener callback) {
        // Same ordered matching as applyAtUserSpans, for comment user entries; an empty list also
        // leaves the text untouched.
        if(users != null && !users.isEmpty()){
            String str = spannable.toString();
            Logger.d("advanceEdit1", " " + str);
            int start = 0;
            int index;

            for(CommentListBean.AtUserVideo user : users){
                String key = "@" + user.getUser_name();
                index = str.indexOf(key, start);
                Logger.i("advanceEdit1",  "indexOf  " + key + "   " + index);
                if(index >= 0){
                    start = key.length() + index;
                    spannable.setSpan(new ValueClickSpan(user.getUser_id(), callback), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    Logger.i("advanceEdit1", "not find  user in string ");
                }
            }
        }

        return spannable;
    }

    /**
     * Receives the id stored in the tapped span; the music title span in appendMusicSpan sends an
     * empty string.
     */
    public static interface SpanClickListener{
        void onSpanClick(String value);
    }


    /**
     * Only recolors numbers and removes the underline; tapping it does nothing.
     */
    private static class NumberSpan extends ClickableSpan{

        public NumberSpan(){
            super();
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(MainApplication.getAppContext().getResources().getColor(R.color.recharge_color));
            ds.setUnderlineText(false);
        }
    }

    public static void linkifyNumbers(TextView view, Spannable spanText) {

        // Matches runs of digits and dots, e.g. "Pay 12.50 now" spans "12.50"; a lone "." also
        // matches. Spans go onto spanText itself, and the view's text is set only when there is at
        // least one match.
        String patternStr = "[0-9\\.]+";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(spanText);
        while(matcher.find()) {
            String num = matcher.group();
            spanText.setSpan(new NumberSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spanText);
        }
    }

    /**
     * 评论的spannable
     *
     */

    public static Spannable buildCommentSpan(CommentListBean.Comment me, SpanClickListener callback){
        // getReply_to() is dereferenced, so every comment must carry a reply object even when its
        // user id is empty; both paths pass the result through EmojiHelper.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable spanableInfo = null;

        if(CommonTools.isNullOrEmpty(me.getReply_to().getUser_id())){
            try{
                if(!TextUtils.isEmpty(me.getComment())){
                    builder.append(me.getComment());
                }
                spanableInfo = EmojiHelper.buildEmojiText(MainApplication.getAppContext(), builder, 1);

            }catch (Exception e){
                Logger.d("commentList", e.toString());

                spanableInfo = EmojiHelper.buildEmojiText(MainApplication.getAppContext(), builder, 1);
            }

        }else{
            String replyUser = me.getReply_to().getUser_name();
            String replyTo = "Reply ";

            builder = new SpannableStringBuilder(replyTo);
            builder.append("@").append(replyUser);
            // The span covers "@name" after "Reply ": with user "ann" that is offsets 6..10.
            builder.setSpan(new ValueClickSpan(me.getReply_to().getUser_id(), callback), replyTo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(" : ").append(me.getComment());
            spanableInfo = EmojiHelper.buildEmojiText(MainApplication.getAppContext(), builder, 1);

        }

        return spanableInfo;

    }

    /**
     * 在文本后追加可以点击的音乐名
     *
     */
    public static Spannable appendMusicSpan(Spannable spannable, String musicTitle, StringCompareTools.SpanClickListener callback) {
        // A null title returns the input unchanged, which may be null; otherwise a null spannable
        // is treated as empty text.
        SpannableStringBuilder builder;
        if (musicTitle != null) {
            builder = new SpannableStringBuilder();
            if (spannable != null)
                builder.append(spannable);
            // Gives text + "[VS_MUSIC]" + title, e.g. "hi" and "Song" give "hi[VS_MUSIC]Song", and
            // only the last four characters are clickable.
            builder.append("[VS_MUSIC]");
            builder.append(musicTitle);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback != null) {
                        callback.onSpanClick("");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(MainApplication.getAppContext().getResources().getColor(R.color.link_color));
                    ds.setUnderlineText(false);
                }
            }, builder.length() - musicTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return spannable;
    }

}
