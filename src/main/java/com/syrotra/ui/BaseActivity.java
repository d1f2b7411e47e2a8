/*
 * Shared base for screens that have a navigation drawer and a toolbar search box. Subclasses call
 * createDrawer after their layout is in place, then receive drawer open and close events through
 * two abstract hooks. onPostCreate and syncToggleState keep the hamburger icon in step with the
 * drawer. Each edit in the search view goes to ServerSide.getKeywords, and the returned keywords
 * are shown as suggestions. A submitted query opens KeywordActivity.
 */
package com.syrotra.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.syrotra.adapter.SuggestAdapter;
import com.syrotra.entity.Keyword;
import com.syrotra.network.ServerSide;
import com.syrotra.network.events.OnRequestJSON;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

abstract class BaseActivity extends PermissionActivity implements SearchView.OnQueryTextListener
{
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    public SearchView searchView;

    /**
     * True between onPause and the next onResume, and written only through setPaused.
     */
    private boolean paused = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        setPaused(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        setPaused(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void createDrawer()
    {
        // Requires drawer_layout and toolbar views in the current content view, so call this after
        // setContentView.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                BaseActivity.this.onDrawerClosed();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                BaseActivity.this.onDrawerOpened();
            }
        };
        // syncState sets the hamburger icon to match whether the drawer is currently open.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public abstract void onDrawerOpened();
    public abstract void onDrawerClosed();

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes taps on the toolbar's home icon to open or close the drawer.
        // mDrawerToggle must exist by now, so createDrawer has to have run.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("TOGGLE","POST");
        // Runs after instance state is restored, so the icon reflects a drawer state brought back
        // from a saved instance.
        syncToggleState();
    }

    public void syncToggleState ()
    {
        // Tolerates subclasses that have not called createDrawer. Any exception from syncState is
        // printed rather than thrown.
        if (mDrawerToggle == null)
        {
            Log.e("TOGGLE","NULL");
            return;
        }
        try
        {
            mDrawerToggle.syncState();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setTitle (CharSequence title)
    {
        // The title is written through the support action bar, so the activity must have one.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search item's action view is an appcompat SearchView, and its searchable
        // configuration comes from this activity's component.
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setQueryHint(getString(R.string.label_buscar));
        // This activity handles both text changes and submits.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // A new listener is built for each text change, and each successful response replaces the
        // suggestions adapter.
        OnRequestJSON<Keyword> listener = new OnRequestJSON<Keyword>()
        {
            @Override
            public void onReady(ArrayList<Keyword> list)
            {
                // Cursor-based adapters need an _id column, so rows are numbered by position. For
                // example, keywords [cats, dogs] give rows (0, cats) and (1, dogs).
                String[] columnNames = {"_id", "text"};
                String[] temp = new String[2];
                MatrixCursor cursor = new MatrixCursor(columnNames);

                int i=0;

                for (Keyword item : list)
                {
                    temp[0] = Integer.toString(i);
                    temp[1] = item.getKeyword();
                    cursor.addRow(temp);
                    i++;
                }
                // The keyword list is passed along with the cursor, so the adapter gets the
                // Keyword objects as well as their text.
                SuggestAdapter adapter = new SuggestAdapter(BaseActivity.this, cursor, list);
                searchView.setSuggestionsAdapter(adapter);
                searchView.getSuggestionsAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFail()
            {
                Log.e("FAIL","KEYWORDS");
            }
        };

        ServerSide.getKeywords(newText,listener);
        // Returning false lets SearchView carry out its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Only a null query is refused. An empty string still opens the keyword screen.
        if (query == null)
        {
            Toast.makeText(this, R.string.notice_search_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The query is passed to KeywordActivity as the "keyword" extra.
        Intent intent = new Intent(getBaseContext(), KeywordActivity.class);
        intent.putExtra("keyword",query);
        startActivity(intent);
        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
