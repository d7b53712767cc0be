/*
 * Edit text that strips emoji from typed or pasted input and shows a warning toast instead. A
 * TextWatcher inspects each change that inserts two or more chars and checks every char of the
 * inserted span. If any char falls outside the accepted ranges, it deletes the whole span. The
 * resetText flag marks programmatic edits, so the watcher skips the change they cause and clears
 * the flag.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.InputChecker;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils2;

public class ContainsEmojiEditText extends AppCompatEditText {
    /**
     * Set before programmatic edits; the next onTextChanged call consumes it instead of checking
     * the text.
     */
    private boolean resetText;
    private String inputAfterText;

    private int cursorPos;

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEditText();
    }

    private void initEditText() {
        setFocusable(true);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!resetText) {
                    // Single-char changes are never checked; a character beyond the basic plane is
                    // a surrogate pair, so typing one inserts two chars.
                    if (count >= 2) {
                        try {
                            int cursor = getSelectionStart();
                            Logger.debug("emoji xyz", s.toString() + "start:" + cursor  + "end:" + (cursor - count));
                            // Assumes the cursor sits at the end of the inserted text, so the new
                            // span is the count chars before it; an out-of-range index throws and
                            // is only logged.
                            CharSequence tempSub = s.subSequence(cursor - count, cursor);
                            Logger.debug("emoji xyz", tempSub.toString());
                            //判断是否存在表情
                            if (!InputChecker.isEmpty(tempSub.toString())) {
                                if (containsEmoji(tempSub.toString())) {
                                    // The deletion fires onTextChanged again, and the flag makes
                                    // that call skip the check and reset itself.
                                    resetText = true;
                                    //是表情符号就将文本还原为输入表情符号之前的内容
                                    getText().delete(cursor - count,
                                            cursor);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }

                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // The toast appears for the first rejected char and the scan stops there.
            if (!isNonEmojiCharacter(codePoint)) {
                ToastUtils2.showToast(getContext(), getResources().getString(R.string.emoji_filter_tip));
                return true;
            }
        }
        return false;
    }


    /**
     * Accepts tab, LF, CR, NUL and the ranges 0x20–0xD7FF and 0xE000–0xFFFD. A Java char is 16
     * bits, so a surrogate half (0xD800–0xDFFF) fails every test, and any character beyond the
     * basic plane counts as emoji.
     */
    private static boolean isNonEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Discards the requested typeface; every call installs the application's shared one
        // instead.
        tf = MainApplication.getTypeface(3);
        super.setTypeface(tf);
    }


    public void setInputText(String text) {
        resetText = true;
        this.setText(text);
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        resetText = true;
        super.append(text, start, end);
    }

    /**
     * Inserts at the cursor without the emoji check; exceptions, such as those from a missing
     * selection, are dropped silently.
     */
    public void addTextString(CharSequence text) {
        resetText = true;
        try {
            int index = getSelectionStart();
            getText().insert(index, text);
        } catch (Exception e) {

        }
    }

    /**
     * True only for one or more ASCII letters or digits; an empty string fails.
     */
    private boolean isLetter(String str) {
        String regex = "^[A-Za-z0-9]+$";
        return str.matches(regex);
    }

}
