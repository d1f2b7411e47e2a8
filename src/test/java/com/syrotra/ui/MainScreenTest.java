package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syrotra.TestSupport;
import com.zueiraswhatsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void startShowsTabsDrawerAndBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Random", tabs.getTabAt(4).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.btFavorites));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adGarrido).getVisibility());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        NewsFragment news = (NewsFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> news.array != null && news.array.size() > 0 && !news.isLoading());
        assertEquals(20, news.array.size());
        RecyclerView list = news.getList();
        assertTrue(list.getAdapter().getItemCount() == 20);
    }
}
