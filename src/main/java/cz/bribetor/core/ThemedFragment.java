/*
 * A base fragment that, on Oreo and later, warns at creation when app notifications are off or any
 * of the app's channels is blocked, and offers to open the system notification settings. It also
 * caches four theme colours in public fields, read either from the activity's current theme or
 * from a freshly built dark or light theme, with white as the fallback. The fragment is retained
 * across configuration changes, so these fields survive a rotation.
 */
package cz.bribetor.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import cz.zallavex.bribetor.full.R;

import java.util.List;

/**
 * Fragment with all the parts that are common to all themed fragments
 */
public class ThemedFragment extends Fragment implements ActionDialogFragment.ActionDialogListener {

    /**
     * Set in onCreate by loadThemeColors and overwritten by applyTheme; each holds a resolved
     * colour int.
     */
    public int textColorPrimary;
    public int textColorSecondary;
    public int warningColor;
    public int accentColor;


    /**
     * The check runs before super.onCreate and shows at most one dialog: tag "ntfDisabled" when
     * notifications are off for the whole app, otherwise tag "channelDisabled" when any channel
     * has importance NONE. Both dialogs show the same warning text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager.areNotificationsEnabled()){
                List<NotificationChannel> channels = manager.getNotificationChannels();

                boolean isMuted = false;

                // One blocked channel is enough, so the loop stops at the first.
                for (NotificationChannel channel:channels) {
                    if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                        isMuted=true;
                        break;
                    }
                }

                if(isMuted){
                    ConfirmDialog.newInstance(0, getString(R.string.notification_warning_main), R.string.button_yes, R.string.button_no, -1).show(getChildFragmentManager(), "channelDisabled");
                }
            } else {
                ConfirmDialog.newInstance(0, getString(R.string.notification_warning_main), R.string.button_yes, R.string.button_no, -1).show(getChildFragmentManager(), "ntfDisabled");
            }
        }

        super.onCreate(savedInstanceState);

        //Save instance over screen rotations
        setRetainInstance(true);

        // Reads from the host activity's theme, so it needs getActivity to be non-null, as it is
        // during onCreate.
        loadThemeColors();
    }

    //Tries to get the current editFragment and returns null otherwise
    public Fragment findEditFragment() {
        // Any exception, such as a null activity once the fragment is detached, becomes null, so
        // callers only need a null check.
        try {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("edit");
            if (f != null && f.isAdded()) {
                return f;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    //Get colors from theme
    public void loadThemeColors() {

        // Each colour takes two steps: resolveAttribute puts the attribute's resource value into
        // typedValue.data, which is then read as a style resource for the same attribute, and
        // getColor falls back to white when nothing is found. One TypedValue is reused for all
        // four lookups.
        TypedValue typedValue = new TypedValue();

        //Save colors from theme
        Resources.Theme theme = getActivity().getTheme();

        //Load text color
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // Each array comes from the resolved style resource and is recycled once read.
        TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorPrimary});
        textColorPrimary = arr.getColor(0, Color.WHITE);
        arr.recycle();

        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorSecondary});
        textColorSecondary = arr.getColor(0, Color.WHITE);
        arr.recycle();

        //Load accent color
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                R.attr.colorAccent});
        accentColor = arr.getColor(0, Color.WHITE);
        arr.recycle();

        theme.resolveAttribute(R.attr.repWarningColor, typedValue, true);
        arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                R.attr.repWarningColor});
        warningColor = arr.getColor(0, Color.WHITE);
        arr.recycle();
    }

    //Get colors from the dark or light theme
    public void applyTheme(boolean dark) {

        // Builds a new Theme from the app resources rather than using the activity's, so the
        // colours of either mode can be read without changing the activity theme; the four lookups
        // then match loadThemeColors.
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = getResources().newTheme();

        if (dark) {
            theme.applyStyle(R.style.Bribetor_Dark, true);
        } else {
            theme.applyStyle(R.style.Bribetor_Light, true);
        }

        //Load text color
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = theme.obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorPrimary});
        textColorPrimary = arr.getColor(0, Color.WHITE);
        arr.recycle();

        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        arr = theme.obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.textColorSecondary});
        textColorSecondary = arr.getColor(0, Color.WHITE);
        arr.recycle();

        //Load accent color
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        arr = theme.obtainStyledAttributes(typedValue.data, new int[]{
                R.attr.colorAccent});
        accentColor = arr.getColor(0, Color.WHITE);
        arr.recycle();

        theme.resolveAttribute(R.attr.repWarningColor, typedValue, true);
        arr = theme.obtainStyledAttributes(typedValue.data, new int[]{
                R.attr.repWarningColor});
        warningColor = arr.getColor(0, Color.WHITE);
        arr.recycle();
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // Opens the system notification settings page for this app's package; below Oreo it does
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

            startActivity(intent);
        }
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
}
