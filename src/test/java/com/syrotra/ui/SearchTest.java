/*
 * Checks the search box in MainActivity, the KeywordActivity result list and
 * PopularKeywordsActivity. keyword() opens KeywordActivity with or without a keyword; results are
 * paged like the main tabs, survive recreation, and show a notice when nothing is found, the
 * request fails or the device is offline. Popular keywords come from the server when App reports
 * them outdated, and from the database otherwise or when the request fails; every test starts with
 * the test server running.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.database.Database;
import com.syrotra.entity.Keyword;
import com.syrotra.entity.Post;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Search suggestions, keyword results, popular keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static KeywordActivity keyword(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class);
        // A null keyword adds no extra, which lets a test check how the activity handles a missing
        // keyword.
        if (keyword != null) intent.putExtra("keyword", keyword);
        return Robolectric.buildActivity(KeywordActivity.class, intent).setup().get();
    }

    @Test
    public void typingSuggestsKeywordsAndOpensKeywordResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The queries are typed one after another; only the suggestions for the last one, "of",
        // are checked.
        main.searchView.setQuery("o", false);
        main.searchView.setQuery(" o ", false);
        main.searchView.setQuery("of", false);
        waitFor(() -> main.searchView.getSuggestionsAdapter() != null);
        CursorAdapter suggestions = main.searchView.getSuggestionsAdapter();
        // Two suggestions come back, "coffee" and "office" in either order, so the first is
        // matched against both.
        assertEquals(2, suggestions.getCount());
        View row = suggestions.getView(0, null, null);
        String first = ((TextView) row.findViewById(R.id.suggest)).getText().toString();
        assertTrue(Arrays.asList("coffee", "office").contains(first));
        // Tapping a suggestion opens keyword results for that word.
        row.performClick();
        assertEquals(first, shadowOf(main).getNextStartedActivity().getStringExtra("keyword"));
        View second = suggestions.getView(1, null, null);
        // Passing the first row as convertView rebinds it to position 1, so its text must then
        // match the freshly built second row.
        suggestions.getView(1, row, null);
        assertEquals(((TextView) second.findViewById(R.id.suggest)).getText().toString(),
                ((TextView) row.findViewById(R.id.suggest)).getText().toString());

        // Submitting the query opens KeywordActivity with the typed text.
        main.searchView.setQuery("party", true);
        Intent submitted = shadowOf(main).getNextStartedActivity();
        assertEquals(KeywordActivity.class.getName(), submitted.getComponent().getClassName());
        assertEquals("party", submitted.getStringExtra("keyword"));
    }

    @Test
    public void keywordResultsPageToTheLastAndRefresh() {
        KeywordActivity activity = keyword("about");
        waitFor(() -> activity.adapter != null && !activity.isLoading());
        assertEquals(20, activity.adapter.getItemCount());
        assertEquals("about", activity.adapter.getKeyword());
        activity.getList().scrollToPosition(19);
        // As on the main tabs, 20 + 16 = 36 results end the list.
        waitFor(() -> activity.adapter.getItemCount() == 36 && !activity.isLoading());
        assertTrue(activity.isEnded());
        // A load after the end still advances the page from 2 to 3.
        activity.load();
        assertEquals(3, activity.getPage());

        // Refresh goes back to the first 20 results and page 2.
        activity.onRefresh();
        waitFor(() -> activity.adapter.getItemCount() == 20 && !activity.isLoading());
        assertEquals(2, activity.getPage());

        KeywordActivity coffee = keyword("coffee");
        waitFor(() -> coffee.adapter != null && !coffee.isLoading());
        // Each "coffee" result contains the word, in any case, in its title, text or tags.
        for (Post post : coffee.array)
            assertTrue((post.getTitle() + post.getText() + post.getTags()).toLowerCase().contains("coffee"));
    }

    @Test
    public void keywordResultsSurviveRecreationBeforeAndAfterTheFirstPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class).putExtra("keyword", "about");
        // An empty saved-state Bundle stands for recreation before any page had arrived; the
        // activity must still load on its own.
        KeywordActivity early = Robolectric.buildActivity(KeywordActivity.class, intent).setup(new Bundle()).get();
        waitFor(() -> early.array != null && !early.isLoading());

        ActivityController<KeywordActivity> controller = Robolectric.buildActivity(KeywordActivity.class, intent).setup();
        waitFor(() -> controller.get().adapter != null && !controller.get().isLoading());
        // Recreating after the first page keeps page 2, and paging continues from there up to 36
        // results.
        controller.recreate();
        KeywordActivity rotated = controller.get();
        assertEquals(2, rotated.getPage());
        rotated.getList().scrollToPosition(19);
        waitFor(() -> rotated.isEnded() && !rotated.isLoading());
        assertEquals(36, rotated.adapter.getItemCount());
    }

    @Test
    public void nothingFoundFailureOfflineAndNoKeyword() throws Exception {
        KeywordActivity none = keyword("zzz");
        // A keyword with no matches shows the "Nothing found" notice.
        waitFor(() -> !none.isLoading() && none.txtAux.getVisibility() == View.VISIBLE);
        assertEquals("Nothing found", none.txtAux.getText().toString());

        TestSupport.stopServer();
        try {
            KeywordActivity failed = keyword("coffee");
            waitFor(() -> !failed.isLoading());
            // With the server down no page arrives, so the page stays at 1 and the notice is
            // shown.
            assertEquals(1, failed.getPage());
            assertEquals(View.VISIBLE, failed.txtAux.getVisibility());
        } finally {
            TestSupport.server();
        }

        TestSupport.setOnline(false);
        // Offline the noInternet view is shown, and without a keyword the activity finishes.
        assertEquals(View.VISIBLE, keyword("coffee").noInternet.getVisibility());
        assertTrue(keyword(null).isFinishing());
    }

    @Test
    public void popularKeywordsComeFromServerWhenOutdatedElseFromTheDatabase() {
        PopularKeywordsActivity activity = Robolectric.buildActivity(PopularKeywordsActivity.class).setup().get();
        waitFor(() -> activity.adapter != null);
        // The first open finds the cache outdated and fetches 10 keywords from the server, ordered
        // by hits from highest down.
        assertEquals(10, activity.adapter.getCount());
        for (int i = 1; i < activity.adapter.getCount(); i++)
            assertTrue(activity.adapter.getItem(i - 1).getHits() >= activity.adapter.getItem(i).getHits());
        assertEquals(View.GONE, activity.listLoading.getVisibility());
        Database database = new Database(activity);
        // The fetched keywords are written to the database after a while and the update is
        // recorded, so the cache counts as fresh.
        waitFor(() -> database.getKeywordCollection().size() == 10);
        assertTrue(!App.getInstance().isKeywordOutdated());

        // fresh cache: the stored list, with a stored keyword's hits replaced
        Keyword stored = new Keyword("stored");
        // Adding the same keyword twice replaces its hits, 500 then 900, and does not add a second
        // row, giving 10 + 1 = 11 entries.
        stored.setHits(500);
        database.addKeywords(new ArrayList<>(Arrays.asList(stored)));
        stored.setHits(900);
        database.addKeywords(new ArrayList<>(Arrays.asList(stored)));
        PopularKeywordsActivity cached = Robolectric.buildActivity(PopularKeywordsActivity.class).setup().get();
        assertEquals(11, cached.adapter.getCount());
        assertEquals("stored", cached.adapter.getItem(0).getKeyword());
        assertEquals(900, cached.adapter.getItem(0).getHits());

        ListView list = cached.findViewById(R.id.listKeywords);
        // Tapping a row opens keyword results for that keyword.
        cached.adapter.getView(0, null, list).performClick();
        assertEquals("stored", shadowOf(cached).getNextStartedActivity().getStringExtra("keyword"));
        // clear empties the adapter.
        cached.adapter.clear();
        assertEquals(0, cached.adapter.getCount());
    }

    @Test
    public void outdatedCacheAfterAMinuteAndFailedRequestShowStored() throws Exception {
        // Recording an update makes the cache fresh; moving last_keyword_update back 61 seconds
        // makes it outdated again.
        App.getInstance().registerKeywordUpdate();
        assertTrue(!App.getInstance().isKeywordOutdated());
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("last_keyword_update", System.currentTimeMillis() - 61000).commit();
        assertTrue(App.getInstance().isKeywordOutdated());

        Keyword stored = new Keyword("stored");
        stored.setHits(1);
        new Database(RuntimeEnvironment.getApplication()).addKeywords(new ArrayList<>(Arrays.asList(stored)));
        // The outdated cache triggers a request that fails with the server down, so the single
        // stored keyword is shown.
        TestSupport.stopServer();
        try {
            PopularKeywordsActivity activity = Robolectric.buildActivity(PopularKeywordsActivity.class).setup().get();
            waitFor(() -> activity.adapter != null);
            assertEquals(1, activity.adapter.getCount());
            assertEquals("stored", activity.adapter.getItem(0).getKeyword());
        } finally {
            TestSupport.server();
        }
    }
}
