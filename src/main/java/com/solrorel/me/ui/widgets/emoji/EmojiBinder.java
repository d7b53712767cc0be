/*
 * bind builds the name list for each page and hands the page views to a LiveGiftPageAdapter. The
 * grid on each page takes the taps: an emoji tap inserts EmojiHelper's text for the EmojiUtils
 * field of that name at the cursor. A delete-key tap removes text before the cursor.
 */
package com.solrorel.me.ui.widgets.emoji;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.solrorel.me.R;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.EmojiUtils;
import com.solrorel.me.ui.adapter.EmojiAdapter;
import com.solrorel.me.ui.adapter.LiveGiftPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard: fills a ViewPager with pages of the 39 face emoji (EmojiUtils.ee_1 to
 * ee_39), 20 a page, each page ending with a delete key, and types the tapped one into an
 * EditText.
 */
public final class EmojiBinder {

    private static final int EMOJI_COUNT = 39;
    private static final int PAGE_SIZE = 20;
    private static final String DELETE_KEY = "delete_emoji";

    private EmojiBinder() {
    }

    public static void bind(Context context, ViewPager pager, EditText input) {
        List<View> pages = new ArrayList<>();
        // first takes the values 1 and 21. That gives pages ee_1..ee_20 and ee_21..ee_39, 19 emoji
        // on the second. With the delete key added, the pages hold 21 and 20 cells.
        for (int first = 1; first <= EMOJI_COUNT; first += PAGE_SIZE) {
            List<String> names = new ArrayList<>();
            for (int i = first; i < first + PAGE_SIZE && i <= EMOJI_COUNT; i++) {
                names.add("ee_" + i);
            }
            names.add(DELETE_KEY);
            pages.add(createPage(context, names, input));
        }
        pager.setAdapter(new LiveGiftPageAdapter(pages));
    }

    private static View createPage(final Context context, List<String> names, final EditText input) {
        View page = View.inflate(context, R.layout.layout_gridview_emoji, null);
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        final EmojiAdapter adapter = new EmojiAdapter(context, 1, names);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is a name string, so the delete key is recognised by its
                // name, not by its position.
                String name = (String) adapter.getItem(position);
                if (DELETE_KEY.equals(name)) {
                    deleteBeforeCursor(input);
                } else {
                    try {
                        // The name must match a public static String field of EmojiUtils; if none
                        // does, the exception is caught and nothing is inserted.
                        String token = (String) EmojiUtils.class.getField(name).get(null);
                        input.getEditableText().insert(input.getSelectionStart(), EmojiHelper.buildEmojiText(context, token));
                    } catch (ReflectiveOperationException e) {
                        // every name is one of EmojiUtils' fields
                    }
                }
            }
        });
        return page;
    }

    /** Deletes the emoji token or the character before the cursor. */
    private static void deleteBeforeCursor(EditText input) {
        int cursor = input.getSelectionStart();
        // A cursor at 0, or -1 with no selection, leaves nothing to delete.
        if (cursor <= 0) {
            return;
        }
        String before = input.getText().toString().substring(0, cursor);
        // A token is the text from the last '[' whose first following ']' is the last character
        // before the cursor, if EmojiHelper.containsEmoji accepts it. Example: text "ab[x]" with
        // the cursor at 5 gives tokenStart 2, and 2..5 is deleted if containsEmoji accepts "[x]".
        // Otherwise only the one character at 4..5 goes.
        int tokenStart = before.lastIndexOf('[');
        if (tokenStart != -1 && before.indexOf(']', tokenStart) == before.length() - 1
                && EmojiHelper.containsEmoji(before.substring(tokenStart))) {
            input.getEditableText().delete(tokenStart, cursor);
        } else {
            input.getEditableText().delete(cursor - 1, cursor);
        }
    }
}
