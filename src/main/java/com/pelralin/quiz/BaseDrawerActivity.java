package com.pelralin.quiz;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelralin.quiz.drawer.DrawerAdapter;
import com.pelralin.quiz.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class forms the basis for the navigation drawer implementation that is used by the application.
 * All the basic structural code here is also part of this class (drawer implementation)
 * so that it can be easily shared between all the screens that need it.
 */
public abstract class BaseDrawerActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Each constant is both the list index used in getDrawerItems and the position the adapter
     * reports, so the two must stay in step. ArrayList.add(index, item) throws if the index is
     * larger than the current size, so the items must be added in ascending order.
     */
    public static final int HOME_POSITION = 0;
    public static final int LEADERBOARDS_POSITION = 1;
    public static final int ACHIEVEMENTS_POSITION = 2;
    public static final int ACCOUNT_POSITION = 3;
    public static final int SHOP_POSITION = 4;
    public static final int HISTORY_POSITION = 5;
    public static final int OTHER_POSITION = 6;
    public static final int SETTINGS_POSITION = 7;
    DrawerLayout drawerLayout;
    ListView drawerView;
    DrawerAdapter adapter;

    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass's onCreate calls setContentView, so the findViewById calls below only
        // find views after it has run.
        super.onCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.list_drawer);
        adapter = new DrawerAdapter(this, getDrawerItems());
        drawerView.setAdapter(adapter);
        drawerView.setOnItemClickListener(this);


        // The menu is rebuilt whenever the drawer opens or closes, so it can change with the
        // drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            public void onDrawerClosed(View view) {
                BaseDrawerActivity.this.supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                BaseDrawerActivity.this.supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        // This aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        // select home at start
        onNavigationDrawerItemSelected(HOME_POSITION);
    }

    private List<DrawerItem> getDrawerItems() {
        List<DrawerItem> items = new ArrayList<>();
        items.add(HOME_POSITION, new DrawerItem(R.string.menu_home, R.drawable.start));
        items.add(LEADERBOARDS_POSITION, new DrawerItem(R.string.menu_leaderboards, R.drawable.podium));
        items.add(ACHIEVEMENTS_POSITION, new DrawerItem(R.string.menu_achievements, R.drawable.cup));
        items.add(ACCOUNT_POSITION, new DrawerItem(R.string.menu_account, R.drawable.human));
        items.add(SHOP_POSITION, new DrawerItem(R.string.menu_shop, R.drawable.basket));
        items.add(HISTORY_POSITION, new DrawerItem(R.string.menu_history, R.drawable.detail));
        items.add(OTHER_POSITION, new DrawerItem(R.string.menu_other, R.drawable.more));
        items.add(SETTINGS_POSITION, new DrawerItem(R.string.menu_settings, R.drawable.setting));
        return items;
    }

    /**
     * Children pages need to know which item of the navigationdrawer was picked
     * so they can act accordingly.
     *
     * @param position the index (0-based) of the navigation option.
     */
    public abstract void onNavigationDrawerItemSelected(int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored before the callback runs, because onBackPressed reads it to
        // decide between leaving and returning home.
        adapter.setSelectedPosition(position);
        updateTitle(adapter.getItem(position).name);

        drawerLayout.closeDrawer(Gravity.LEFT);

        onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Next, it leaves the screen only from home; from any
        // other item it goes to home. Only the position is read in onItemClick, so null parent and
        // view are accepted there.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (adapter.getSelectedPosition() == HOME_POSITION) {
            // if home was selected, pass event on
            super.onBackPressed();
        } else {
            // go back to home
            onItemClick(null, null, HOME_POSITION, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle consumes the home button, the base class never sees it, so onBackPressed
        // is not triggered.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
