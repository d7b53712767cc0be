package com.solrorel.me.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.ChallengeDetail;
import com.solrorel.me.bean.LiveMsgInfo;

/**
 * Texts with a tappable user name in them; the view needs LinkMovementMethod for the taps.
 */
public class LinkTextUtil {

    /** Told the id of the user whose name was tapped; callers override either method. */
    public static abstract class SpanClickListener {
        /**
         * Overriding this without calling super means onUserClick is never called.
         */
        public void onSpanClick(String userId) {
            onUserClick(userId);
        }

        public void onUserClick(String userId) {
        }
    }

    /** "by <name>", the name in the given colour. */
    public static CharSequence buildUserLink(ChallengeDetail.UserInfo user, int colorRes, SpanClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder("by ");
        // user must not be null; a null name gives "by " followed by an empty link.
        appendLink(text, user.getName(), user.getU_id(), ContextCompat.getColor(MainApplication.getAppContext(), colorRes), listener);
        return text;
    }

    /** "<sender>: <comment>" of a live room message, the sender's name in the link colour. */
    public static SpannableStringBuilder buildSpannable(LiveMsgInfo message, SpanClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        appendLink(text, message.getUser_info().getUser_name(), message.getUser_info().getU_id(),
                ContextCompat.getColor(MainApplication.getAppContext(), R.color.link_color), listener);
        return text.append(": ").append(message.getContent().getComment());
    }

    private static void appendLink(SpannableStringBuilder text, String name, final String userId, final int color,
            final SpanClickListener listener) {
        int start = text.length();
        // A null name becomes an empty, zero-length span that cannot be tapped.
        text.append(name == null ? "" : name);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onSpanClick(userId);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // super is not called, so the link takes only this colour and gets no underline.
                paint.setColor(color);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
