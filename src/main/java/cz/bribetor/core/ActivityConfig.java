/*
 * Configures a home-screen widget. It reads the app widget id from the launching intent and hosts
 * a WidgetConfigFragment with that id. When the fragment asks to finish, it returns a result
 * carrying the same id. The dark theme is applied the same way as on the main screen. Back is
 * passed to the fragment's leave dialog, so the activity finishes only through finishWithResult.
 */
package cz.bribetor.core;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

import cz.zallavex.bribetor.full.R;

public class ActivityConfig extends AppCompatActivity implements ListContracts.ToolbarListener {
    /**
     * Stays -1 when the intent lacks EXTRA_APPWIDGET_ID; that value is then passed to the fragment
     * and returned in the result.
     */
    private int widgetId = -1;
    private ThemedFragment retainFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean darkTheme = settings.getBoolean("dark", false);
        // setTheme must come before super.onCreate so the inflated layout uses the dark theme; the
        // task colour needs API 21.
        if(darkTheme) {
            setTheme(R.style.Bribetor_Dark);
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
        setContentView(R.layout.activity_config);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses the retained instance after recreation instead of adding a duplicate.
        retainFragment = (ThemedFragment) fragmentManager.findFragmentByTag("retain_fragment");
        if (retainFragment == null) {
            retainFragment = new ThemedFragment();
            fragmentManager.beginTransaction().add(retainFragment, "retain_fragment").commit();
        }
        // Read on every start, as a recreated activity returns the same id
        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if(savedInstanceState == null) {// If it is new start, else it will restore on rotation
            Bundle bundle = new Bundle();
            // The fragment receives the id as its "widget_id" argument.
            bundle.putInt("widget_id", widgetId);
            WidgetConfigFragment widgetConfigFragment = new WidgetConfigFragment();
            widgetConfigFragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.app_content, widgetConfigFragment, "widget_config").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A redelivered intent replaces the id, and the attached fragment is updated through
        // setWidgetId so it stops using the old one.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.findFragmentByTag("widget_config").isAdded())
            ((WidgetConfigFragment)fragmentManager.findFragmentByTag("widget_config")).setWidgetId(widgetId);
    }

    @Override public void onBackPressed() {
        // super.onBackPressed is not called: leaving is left to the fragment's dialog, which then
        // ends the activity through finishWithResult.
        if(getSupportFragmentManager().findFragmentByTag("widget_config").isAdded())
            ((WidgetConfigFragment)getSupportFragmentManager().findFragmentByTag("widget_config")).showLeaveDialog();
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        // Only sets the action bar; this screen has no drawer.
        setSupportActionBar(toolbar);
    }

    @Override
    public void finishWithResult(int resultCode) {
        // The widget id is always attached so the caller can match the result to its widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(resultCode, resultValue);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
