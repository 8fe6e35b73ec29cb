/*
 * Edits the home-screen widget settings (title switch, on-tap switch, theme and item limit) that
 * are stored in the private "Widget" preferences. onCreate reads the four values into fields, and
 * the views and listeners change only those fields. onPause writes them back and asks every placed
 * widget of WidgetProviderInfo to refresh. The fragment works either as a dialog, where the dialog
 * carries the title and the layout's toolbar is hidden, or embedded, where the toolbar shows the
 * title and the host wires back navigation. Theme is stored as 0, 1 or 2, and a limit of 0 means
 * unlimited.
 */
package cz.zallavex.bribetor;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.bribetor.core.WidgetProviderInfo;

import java.util.Locale;

public class FragmentWidget extends DialogFragment implements View.OnClickListener {
    private SwitchCompat swTitle, swOntap;
    private TextView tvTheme, tvLimit;
    /**
     * Working copies of the stored settings, changed by the views and persisted together in
     * onPause.
     */
    private boolean title, ontap;
    /**
     * limit equals the seek bar progress, with 0 meaning unlimited; theme is 0 light, 1 dark, 2
     * transparent, matching both the popup menu items and the label switch in onCreateView.
     */
    private int limit, theme;
    private RepInterfaces.SettingsInterface settingsInterface;
    /**
     * Set by onCreateDialog, which DialogFragment calls before onCreateView only when showing as a
     * dialog; it decides whether the toolbar is hidden or set up.
     */
    private boolean isDialog = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement SettingsInterface; if the cast fails the
            // error is only printed and the field stays null, and it is read only in the embedded
            // toolbar branch.
            settingsInterface = (RepInterfaces.SettingsInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults when nothing has been saved yet: both switches on, unlimited, light theme.
        SharedPreferences settings = getActivity().getSharedPreferences("Widget", Context.MODE_PRIVATE);
        title = settings.getBoolean("title", true);
        ontap = settings.getBoolean("ontap", true);
        limit = settings.getInt("limit", 0);
        theme = settings.getInt("theme", 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.widget_settings);
        isDialog = true;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (isDialog) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.widget_settings);
            settingsInterface.setBackNavigation(toolbar);
        }

        rootView.findViewById(R.id.widget_item_title).setOnClickListener(this);
        rootView.findViewById(R.id.widget_item_ontap).setOnClickListener(this);
        rootView.findViewById(R.id.widget_item_theme).setOnClickListener(this);
        swTitle = rootView.findViewById(R.id.widget_switch_title);
        swOntap = rootView.findViewById(R.id.widget_switch_ontap);
        tvTheme = rootView.findViewById(R.id.widget_text_theme);
        tvLimit = rootView.findViewById(R.id.widget_text_limit);
        SeekBar sbLimit = rootView.findViewById(R.id.widget_seekbar_limit);

        swTitle.setChecked(title);
        swOntap.setChecked(ontap);
        // Maps the stored theme code to its label; a code outside 0 to 2 leaves the layout's own
        // text.
        switch (theme) {
            case 0:
                tvTheme.setText(R.string.widget_theme_light);
                break;
            case 1:
                tvTheme.setText(R.string.widget_theme_dark);
                break;
            case 2:
                tvTheme.setText(R.string.widget_theme_transparent);
                break;
        }

        // A limit of 0 shows the unlimited text; otherwise the label is the number plus the plural
        // form chosen for it, so a limit of 3 gives "3 " followed by the quantity string for 3.
        tvLimit.setText(limit == 0 ? getString(R.string.limit_unlimited) :
                String.format(Locale.getDefault(), "%1$d %2$s",
                        limit, getResources().getQuantityString(R.plurals.widget_limit_plural, limit)));
        // The progress is set before the listener is attached, so this initial value does not pass
        // through onProgressChanged.
        sbLimit.setProgress(limit);
        sbLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or not, updates the field and the
                // label; nothing is saved until onPause.
                limit = progress;
                tvLimit.setText(limit == 0 ? getString(R.string.limit_unlimited) :
                        String.format(Locale.getDefault(), "%1$d %2$s",
                                limit, getResources().getQuantityString(R.plurals.widget_limit_plural, limit)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on pause stores the settings whenever the screen leaves the foreground, whether
        // it is shown as a dialog or embedded.
        SharedPreferences settings = getActivity().getSharedPreferences("Widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("title", title);
        editor.putBoolean("ontap", ontap);
        editor.putInt("limit", limit);
        editor.putInt("theme", theme);
        editor.apply();

        // Pushes the new settings to every placed widget of this provider: one empty options
        // update per id, then a data-changed notice for the widget_list collection so that its
        // rows are reloaded.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        ComponentName thisWidget = new ComponentName(getActivity(), WidgetProviderInfo.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {
            appWidgetManager.updateAppWidgetOptions(widgetId, new Bundle()); //trigger onAppWidgetOptionsChanged
        }
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
    }

    @Override
    public void onClick(View view) {
        // Tapping a whole row toggles the field and mirrors it on the switch, so each switch only
        // displays its field.
        switch(view.getId()) {
            case R.id.widget_item_title:
                title = !title;
                swTitle.setChecked(title);
                break;
            case R.id.widget_item_ontap:
                ontap = !ontap;
                swOntap.setChecked(ontap);
                break;
            case R.id.widget_item_theme:
                // The theme popup is anchored to the theme label; choosing an item sets the code
                // and label together, and an unknown item returns false so the click is not
                // consumed.
                PopupMenu popup = new PopupMenu(getActivity(), tvTheme);
                popup.inflate(R.menu.widget_theme);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.widget_theme_light:
                                theme = 0;
                                tvTheme.setText(R.string.widget_theme_light);
                                break;
                            case R.id.widget_theme_dark:
                                theme = 1;
                                tvTheme.setText(R.string.widget_theme_dark);
                                break;
                            case R.id.widget_theme_transparent:
                                theme = 2;
                                tvTheme.setText(R.string.widget_theme_transparent);
                                break;
                            default:
                                return false;
                        }

                        return true;
                    }
                });
                popup.show();
                break;
        }
    }
}
