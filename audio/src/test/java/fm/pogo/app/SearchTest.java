/*
 * Searches "night" from the home tab's search box and checks which albums come back, how the
 * keyword is coloured in a result's description, and that the clear button empties both field and
 * results. The highlighting is read from the ForegroundColorSpans on the description's text.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.search.SearchActivity;
import java.util.List;
import org.junit.Test;

/** Searching from the home tab's search box, with the keyword marked in the results. */
public class SearchTest extends AudioAppTest {
    @Test
    public void searchListsMatchingAlbumsWithKeywordMarkedAndClears() {
        MainActivity main = launch();
        click(main, "Search albums");
        SearchActivity search = follow(main, SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit_text);
        edit.setText("night");
        // Sending IME_ACTION_SEARCH to the field starts the search as the keyboard's search key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> texts(search).contains("Night Jazz"));
        assertTrue(texts(search).containsAll(List.of("The Night Train", "Late sets from a small club.")));
        // "Morning Laughs" does not contain the keyword, so it must not appear.
        assertTrue(!texts(search).contains("Morning Laughs"));

        // Every match is marked, whatever its case: "Night" and "night" in the description.
        Spanned desc = (Spanned) ((TextView) find(search, "A mystery told over three nights on the night train.")).getText();
        ForegroundColorSpan[] marks = desc.getSpans(0, desc.length(), ForegroundColorSpan.class);
        // "nights" and "night" each hold the keyword once, giving two marks.
        assertEquals(2, marks.length);
        assertEquals(Color.parseColor("#75BAB3"), marks[0].getForegroundColor());
        // The mark covers only the five letters of the keyword, not the whole word around it.
        assertEquals("night", desc.subSequence(desc.getSpanStart(marks[1]), desc.getSpanEnd(marks[1])).toString());

        tap(search.findViewById(R.id.search_clear));
        // The clear button empties the results asynchronously, so the list is polled until it has
        // no rows.
        idleUntil(() -> ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildCount() == 0);
        assertEquals("", edit.getText().toString());
    }
}
