/*
 * Hosts the app's main screen and picks which content fragment to show from the "alpha" int extra
 * of the launching or redelivered intent: the item list, an editor for a given item id, or an
 * editor opened on the next system alarm id looked up in the store. The dark-theme flag is read
 * from the "Settings" preferences before the view is built, and it is forwarded to child fragments
 * through their arguments. A ThemedFragment, found by tag or else created, is handed to fragments
 * as their presenter. Fragments call the toolbar methods to switch the drawer between an unlocked
 * hamburger mode and a locked up-arrow mode. Drawer items open the defaults, settings and widget
 * screens as dialogs on tablets and as stacked fragments on phones.
 */
package cz.bribetor.core;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import cz.zallavex.bribetor.FragmentDefaults;
import cz.zallavex.bribetor.RepInterfaces;
import cz.zallavex.bribetor.full.R;

public class ActivityAlpha extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ActionDialogFragment.ActionDialogListener, ListContracts.PresenterProvider, ListContracts.ContentPresenterView, ListContracts.ToolbarView, ListContracts.ToolbarPresenterView, RepInterfaces.SettingsInterface {
    /**
     * Assigned in onCreate after setContentView; back handling and the toolbar callbacks use it,
     * so they rely on onCreate having run first.
     */
    private DrawerLayout drawerLayout;
    /**
     * Looked up by the "retain_fragment" tag, so a recreated activity reuses the instance already
     * held by the fragment manager instead of adding a second one.
     */
    private ThemedFragment retainFragment;
    /**
     * Read once per onCreate and copied into the "dark" argument of the editor and defaults
     * fragments.
     */
    private boolean darkTheme;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or views would be
        // inflated with the default theme.
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        darkTheme = settings.getBoolean("dark", false);
        if(darkTheme)
        {
            setTheme(R.style.Bribetor_Dark);
            // TaskDescription with a colour needs API 21. colorPrimary is resolved from the dark
            // theme that was just applied, so the recents entry uses the dark primary colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TypedValue typedValue = new TypedValue();
                Theme theme = this.getTheme();
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                @ColorInt int color = typedValue.data;
                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, color);
                setTaskDescription(taskDesc);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alpha);
        FragmentManager fragmentManager = getSupportFragmentManager();
        retainFragment = (ThemedFragment) fragmentManager.findFragmentByTag("retain_fragment");
        if (retainFragment == null) {
            retainFragment = new ThemedFragment();
            // commit is asynchronous, but getPresenter returns the field directly, so callers do
            // not wait for the transaction to run.
            fragmentManager.beginTransaction().add(retainFragment, "retain_fragment").commit();
        }
        // Only on a fresh start. After recreation the fragment manager restores the shown fragment
        // itself, and replacing it here would discard that restored state.
        if(savedInstanceState == null)
            showAlphaFragment(fragmentManager, false);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header view 0 holds the web and mail buttons; their clicks are routed to onClick.
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.header_web).setOnClickListener(this);
        headerView.findViewById(R.id.header_mail).setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in showAlphaFragment read the new extras rather than those of
        // the original launch intent.
        setIntent(intent);
        showAlphaFragment(getSupportFragmentManager(), true);
    }

    private void showAlphaFragment(FragmentManager fragmentManager, boolean wasNewIntent) {
        Bundle editBundle;
        // A missing extra reads as 0, the list. Values other than 0, 1 and 2 change nothing. On a
        // redelivered intent with 0, the current screen is left as it is.
        switch (getIntent().getIntExtra("alpha", 0)) {
            case 0: //main
                if(!wasNewIntent) {
                    editBundle = new Bundle();
                    editBundle.putBoolean("recreateAlarms", true);
                    MainFragment mainFragment = new MainFragment();
                    mainFragment.setArguments(editBundle);
                    fragmentManager.beginTransaction().replace(R.id.app_content, mainFragment, "main").commit();
                }
                break;
            case 1: //editor
                // -1 means the extra is absent, so the editor opens for a new item. For example,
                // id 42 gives isEdit true with id 42.
                long id = getIntent().getLongExtra("id", -1);
                editBundle = new Bundle();
                editBundle.putBoolean("dark", darkTheme);
                editBundle.putBoolean("standalone", true); //EditorFragment started from the activity
                if(id != -1) {
                    editBundle.putBoolean("isEdit", true);
                    editBundle.putLong("id", id);
                } else
                    editBundle.putBoolean("isEdit", false);
                showEditFragment(fragmentManager, wasNewIntent, editBundle);
                break;
            case 2: //sysalarm
                editBundle = new Bundle();
                editBundle.putBoolean("dark", darkTheme);
                editBundle.putBoolean("standalone", true); //EditorFragment started from the activity
                editBundle.putBoolean("isEdit", true);
                // The editor is opened in edit mode on the id returned by getNextSysAlarmId.
                RepItemStore db = new RepItemStore(this);
                // The store is closed right after this one lookup.
                long sysAlarmId = db.getNextSysAlarmId();
                db.close();
                editBundle.putLong("id", sysAlarmId);
                showEditFragment(fragmentManager, wasNewIntent, editBundle);
                break;
        }
    }
    /**
     * On tablets the editor is shown as an "edit" dialog. The list is put into app_content first
     * only on a fresh start; on a redelivered intent the existing content stays beneath. On phones
     * the editor replaces the content, so no list remains behind it.
     */
    private void showEditFragment(FragmentManager fragmentManager, boolean wasNewIntent, Bundle editBundle) {
        EditorFragment editFragment = new EditorFragment();
        editFragment.setArguments(editBundle);
        if(getResources().getBoolean(R.bool.isTablet)) {
            if(!wasNewIntent) { //on tablets the editor is a dialog over the main list
                Bundle mainBundle = new Bundle();
                mainBundle.putBoolean("recreateAlarms", true);
                MainFragment mainFragment = new MainFragment();
                mainFragment.setArguments(mainBundle);
                fragmentManager.beginTransaction().replace(R.id.app_content, mainFragment, "main").commit();
            }
            editFragment.show(fragmentManager, "edit");
        } else
            fragmentManager.beginTransaction().replace(R.id.app_content, editFragment, "edit").commit();
    }

    /**
     * On phones each screen is added on top of the current content with a back-stack entry, so
     * Back removes it and shows what was there before. On tablets it is shown as a dialog tagged
     * "dialog".
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case(R.id.drawer_defaults):
                FragmentDefaults defaults = new FragmentDefaults();
                Bundle defaultsBundle = new Bundle();
                defaultsBundle.putBoolean("dark", darkTheme);
                defaults.setArguments(defaultsBundle);
                if(getResources().getBoolean(R.bool.isTablet))
                    defaults.show(getSupportFragmentManager(), "dialog");
                else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.app_content, defaults);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // Runs the queued add at once instead of on a later pass of the main loop.
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            case(R.id.drawer_settings):
                if(getResources().getBoolean(R.bool.isTablet))
                    new SettingsFragment().show(getSupportFragmentManager(), "dialog");
                else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.app_content, new SettingsFragment());
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            case(R.id.drawer_widget):
                if(getResources().getBoolean(R.bool.isTablet))
                    new WidgetConfigFragment().show(getSupportFragmentManager(), "dialog");
                else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.app_content, new WidgetConfigFragment());
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            case(R.id.drawer_more):
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_store)));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfs) {
                    //no app to handle the link, ignore
                }
                break;
        }
        // The drawer is closed for every item, including unhandled ids. Returning true marks the
        // item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each header link opens through ACTION_VIEW. When no app can take the URI, the click does
        // nothing.
        switch (v.getId()) {
            case R.id.header_mail:
                try {
                    Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_email_uri)));
                    startActivity(email);
                } catch (ActivityNotFoundException anfm) {
                    //no app to handle the link, ignore
                }
                break;
            case R.id.header_web:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_web_uri)));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfw) {
                    //no app to handle the link, ignore
                }
                break;
        }
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
    }

    @Override
    public void onNegativeClick(android.support.v4.app.DialogFragment dialog) {

    }

    @Override
    public void onNeutralClick(android.support.v4.app.DialogFragment dialog) {

    }


    @Override
    public void onDismissed(android.support.v4.app.DialogFragment dialog) {

    }

    @Override
    public ThemedFragment getPresenter() {
        return retainFragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override public void onBackPressed() {
        // An open drawer takes the first Back press. Only when it is closed does Back pop the back
        // stack or leave the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void setBackNavigation(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onReset() {
        if(getResources().getBoolean(R.bool.isTablet))
            if(getSupportFragmentManager().findFragmentByTag("main") != null)
                if(getSupportFragmentManager().findFragmentByTag("main").isAdded())
                    ((MainFragment)getSupportFragmentManager().findFragmentByTag("main")).applySettings();

    }

    @Override
    public void onShow() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onHide() {
        if(getSupportFragmentManager().findFragmentByTag("main").isAdded())
            ((MainFragment)getSupportFragmentManager().findFragmentByTag("main")).reloadItems();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
