/*
 * Covers MainActivity's start-up, its five ViewPager tabs, paging and refresh in a BaseFragment,
 * tag filtering from the navigation drawer, and the grid/list toggle. The static helpers are
 * reused by the other test classes: start builds and sets up the activity with an optional intent,
 * tab selects a page and waits until that fragment has a list and is not loading, and drawerItem
 * finds a drawer entry by its title. Tests that stop the test server bring it back in a finally
 * block so that later steps and tests see it running.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.database.Database;
import com.syrotra.entity.Post;
import com.syrotra.entity.Tag;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, the five tabs, tags, the grid/list toggle. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static MainActivity start(Intent intent) {
        // A null intent gives a plain start; an intent carrying a "tag" extra restricts every tab
        // to that tag.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static BaseFragment tab(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // The fragment is fetched from the pager's adapter for the same position, then the helper
        // waits for its first page.
        BaseFragment fragment = (BaseFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(() -> fragment.array != null && !fragment.isLoading());
        return fragment;
    }

    static MenuItem drawerItem(MainActivity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Returns the first menu entry whose title matches exactly, or null if the drawer has none
        // yet.
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
        return null;
    }

    @Test
    public void startShowsTabsDrawerBannerAndStoredUser() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        // The user row goes straight into the SQLite file at databasePath before start, so the
        // activity finds a stored user during start-up.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO user (id, sid, network, name, email, password, picture, date) VALUES (1, 5, 'mail', 'Ana', 'a@b.c', 'x', 0, '2024-01-01')");
        db.close();

        MainActivity activity = start(null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] labels = {"News", "Top", "GIF", "Video", "Random"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) assertEquals(labels[i], tabs.getTabAt(i).getText().toString());
        assertNotNull(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.btFavorites));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adGarrido).getVisibility());
        // Start-up subscribes to the "news" messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        // App.user is filled after start returns, so the test waits before reading the name.
        waitFor(() -> App.user != null);
        assertEquals("Ana", App.user.getName());
    }

    @Test
    public void eachTabAsksItsOwnKind() {
        MainActivity activity = start(null);
        BaseFragment news = tab(activity, 0);
        // A first page holds 20 posts.
        assertEquals(20, news.array.size());
        BaseFragment top = tab(activity, 1);
        // The Top tab is ordered by hits, each post having at least as many as the next.
        for (int i = 1; i < top.array.size(); i++)
            assertTrue(top.array.get(i - 1).getHits() >= top.array.get(i).getHits());
        for (Post post : tab(activity, 2).array) assertTrue(post.isGIF());
        for (Post post : tab(activity, 3).array) assertTrue(post.isVideo());
        assertEquals(20, tab(activity, 4).array.size());
    }

    @Test
    public void scrollingPagesUntilLastAndRefreshStartsAgain() {
        BaseFragment news = tab(start(null), 0);
        // The page field holds the next page to request: 2 once the first page is in.
        assertEquals(2, news.getPage());
        news.getList().scrollToPosition(19);
        // Scrolling to the last of 20 rows loads the next page: 20 + 16 = 36 posts, and the short
        // page marks the list ended.
        waitFor(() -> news.array.size() > 20 && !news.isLoading());
        assertEquals(36, news.array.size());
        assertTrue(news.isEnded());
        news.getList().scrollToPosition(0);
        news.getList().scrollToPosition(35);
        waitFor(() -> !news.isLoading());
        // Scrolling to the end again still sends a request, which moves the page to 3.
        assertEquals(3, news.getPage());

        // Refresh starts over: back to 20 posts, page 2 and not ended.
        news.onRefresh();
        waitFor(() -> news.array.size() == 20 && !news.isLoading());
        assertEquals(2, news.getPage());
        assertFalse(news.isEnded());
    }

    @Test
    public void failedRequestKeepsThePageAndOfflineShowsTheNotice() throws Exception {
        BaseFragment news = tab(start(null), 0);
        // With the server down the failed request keeps page 2 and the 20 posts already shown.
        TestSupport.stopServer();
        try {
            news.getList().scrollToPosition(19);
            waitFor(() -> !news.isLoading());
            assertEquals(2, news.getPage());
            assertEquals(20, news.array.size());
        } finally {
            TestSupport.server();
        }
        // Offline, a fragment that already has posts only shows a toast, while a fragment in an
        // activity started offline shows its noInternet view.
        TestSupport.setOnline(false);
        news.load();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, news.noInternet.getVisibility());

        ViewPager pager = start(null).findViewById(R.id.viewpager);
        BaseFragment fresh = (BaseFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(View.VISIBLE, fresh.noInternet.getVisibility());
    }

    @Test
    public void drawerTagsFilterEveryTabAndBackLeavesTheTag() {
        MainActivity activity = start(null);
        waitFor(() -> drawerItem(activity, "funny") != null);
        // Once the drawer shows the tags, the database holds all 6 of them.
        assertEquals(6, new Database(activity).getTagCollection().size());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(drawerItem(activity, "funny").getItemId(), 0);
        // Choosing a tag starts a new MainActivity carrying that Tag and finishes the current one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("funny", ((Tag) next.getSerializableExtra("tag")).getName());
        assertTrue(activity.isFinishing());

        // Restarting with that intent titles the screen with the tag, and every tab's posts have
        // tags that begin with it.
        MainActivity tagged = start(next);
        assertEquals("funny", tagged.getSupportActionBar().getTitle().toString());
        for (int i = 0; i < 5; i++)
            for (Post post : tab(tagged, i).array) assertTrue(post.getTags().startsWith("funny"));

        // Back from a tagged screen starts an untagged MainActivity and finishes the tagged one.
        tagged.onBackPressed();
        Intent back = shadowOf(tagged).getNextStartedActivity();
        assertNull(back.getSerializableExtra("tag"));
        assertTrue(tagged.isFinishing());
    }

    @Test
    public void emptyTagShowsEachTabsNotFoundText() {
        // A tag with no posts leaves each tab empty, and each tab has its own not-found text.
        Tag holidays = new Tag();
        holidays.setTag("holidays");
        MainActivity activity = start(new Intent().putExtra("tag", holidays));
        TextView news = tab(activity, 0).txtNotFound;
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals("Nothing found", news.getText().toString());
        assertEquals("No GIFs found", tab(activity, 2).txtNotFound.getText().toString());
        assertEquals("No videos found", tab(activity, 3).txtNotFound.getText().toString());
    }

    @Test
    public void offlineOrFailingDrawerUsesStoredTags() throws Exception {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Tag stored = new Tag();
        stored.setTag("stored");
        ArrayList<Tag> tags = new ArrayList<>();
        tags.add(stored);
        // Tags are stored before start so the drawer has something to fall back on.
        database.setTags(tags);

        TestSupport.setOnline(false);
        // Offline, the stored tags appear in the drawer without waiting.
        assertNotNull(drawerItem(start(null), "stored"));
        TestSupport.setOnline(true);
        // Online but with the server down, the failed request also leads to the stored tags, after
        // a wait.
        TestSupport.stopServer();
        try {
            MainActivity activity = start(null);
            waitFor(() -> drawerItem(activity, "stored") != null);
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void toggleFlipsViewTypeAndColumns() {
        MainActivity activity = start(null);
        BaseFragment news = tab(activity, 0);
        // The list starts as a two-column staggered grid.
        assertEquals(2, ((StaggeredGridLayoutManager) news.getList().getLayoutManager()).getSpanCount());
        shadowOf(activity).clickMenuItem(R.id.action_view_toggle);
        waitFor(() -> ((StaggeredGridLayoutManager) news.getList().getLayoutManager()).getSpanCount() == 1);
        // One toggle gives a single column and saves view_type 2 in the preferences named after
        // the package.
        assertEquals(2, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("view_type", 0));
        // The Random tab is built while the list layout is active, before the toggle back.
        BaseFragment random = tab(activity, 4);
        tab(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_view_toggle);
        waitFor(() -> ((StaggeredGridLayoutManager) news.getList().getLayoutManager()).getSpanCount() == 2);
        tab(activity, 4);
        // After the second toggle the Random tab also shows two columns when returned to, so the
        // setting reaches tabs other than the one on screen.
        assertEquals(2, ((StaggeredGridLayoutManager) random.getList().getLayoutManager()).getSpanCount());
    }
}
