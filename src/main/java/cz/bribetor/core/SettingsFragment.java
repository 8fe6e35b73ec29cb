/*
 * Shows and edits the app-wide settings kept in the "Settings" shared preferences, either embedded
 * with its own toolbar or as a dialog. onCreate copies the six stored values into fields, and
 * onCreateView mirrors them into switches and a label. onClick toggles a field and its switch
 * together, and onPause writes every field back in one apply. onCreateDialog runs before
 * onCreateView when the fragment is shown as a dialog, so the inDialog flag it sets decides
 * whether the toolbar is hidden. Changing the theme also asks the host's presenter to apply it and
 * recreates the activity.
 */
package cz.bribetor.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.zallavex.bribetor.full.R;

/**
 * Fragment class using to manage settings of application
 */
public class SettingsFragment extends DialogFragment implements View.OnClickListener {

	/*
	 * Host activity of fragment
	 */
	private ListContracts.ToolbarPresenterView settingsHost;

	/*
	 * Actual values of settings
	 */
	private boolean bootEnabled;
	private boolean darkTheme;
	private boolean swipeEnabled;
	private boolean bottomNav;
	private boolean pinLockEnabled;
	/**
	 * Choice number 1 to 6 for the alarm timeout, default 4; it selects one of the six
	 * value_alarm_timeout strings, and any other stored number matches no case and leaves the
	 * label text as laid out.
	 */
	private int alarmTimeout;

	/*
	 * Views
	 */
	private SwitchCompat bootSwitch, themeSwitch, swipeSwitch, bottomSwitch, pinLockSwitch;
	private TextView alarmTimeoutText;

	/**
	 * Set to true only by onCreateDialog; it stays false when the fragment is added as an ordinary
	 * screen, which keeps the toolbar visible.
	 */
	private boolean inDialog = false;

	/**
	 * Actions by fragment attached ({@link android.app.Activity})
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity is expected to implement ToolbarPresenterView; a failed cast is
			// only printed and leaves settingsHost null for the later toolbar, presenter and reset
			// calls.
			settingsHost = (ListContracts.ToolbarPresenterView) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Actions by creation of fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults apply on first run: boot, swipe and bottom navigation on, dark theme and PIN
		// lock off, timeout choice 4. The keys must match the ones written in onPause.
		SharedPreferences prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		bootEnabled = prefs.getBoolean("boot", true);
		darkTheme = prefs.getBoolean("dark", false);
		swipeEnabled = prefs.getBoolean("swipe", true);
		bottomNav = prefs.getBoolean("bottom", true);
		pinLockEnabled = prefs.getBoolean("pinLock", false);
		alarmTimeout = prefs.getInt("alarmTimeout", 4);
	}

	/**
	 * Create settings dialog, when fragment is shown as a dialog
	 * @param savedInstanceState saved state of the fragment
	 * @return dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.settings);
		inDialog = true;

		return dialog;
	}

	/**
	 * Create settings layout
	 * @param inflater {@link LayoutInflater}, using to create fragment layout
	 * @param container {@link  ViewGroup}, containing fragment layout
	 * @param savedInstanceState saved state of the fragment
	 * @return {@link View} created fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * Creating view
		 */
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		/*
		 * Toolbar is hidden when shown as a dialog
		 */
		if (inDialog) {
			// As a dialog, the window title set in onCreateDialog takes the toolbar's place, so
			// the host's toolbar setup is skipped.
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setTitle(R.string.settings);
			settingsHost.setupToolbar(toolbar);
		}

		view.findViewById(R.id.settings_item_boot).setOnClickListener(this);
		view.findViewById(R.id.settings_item_theme).setOnClickListener(this);
		view.findViewById(R.id.settings_item_swipe).setOnClickListener(this);
		view.findViewById(R.id.settings_item_bottom).setOnClickListener(this);
		view.findViewById(R.id.settings_item_pin_lock).setOnClickListener(this);
		view.findViewById(R.id.settings_item_alarm_timeout).setOnClickListener(this);

		bootSwitch = view.findViewById(R.id.settings_switch_boot);
		themeSwitch = view.findViewById(R.id.settings_switch_theme);
		swipeSwitch = view.findViewById(R.id.settings_switch_swipe);
		bottomSwitch = view.findViewById(R.id.settings_switch_bottom);
		pinLockSwitch = view.findViewById(R.id.settings_switch_pin_lock);

		alarmTimeoutText = view.findViewById(R.id.settings_text_alarm_timeout);

		bootSwitch.setChecked(bootEnabled);
		themeSwitch.setChecked(darkTheme);
		swipeSwitch.setChecked(swipeEnabled);
		bottomSwitch.setChecked(bottomNav);
		pinLockSwitch.setChecked(pinLockEnabled);

		// Example: a stored 4 shows value_alarm_timeout_4, while a stored 7 matches no case.
		switch (alarmTimeout) {
			case 1: alarmTimeoutText.setText(R.string.value_alarm_timeout_1); break;
			case 2: alarmTimeoutText.setText(R.string.value_alarm_timeout_2); break;
			case 3: alarmTimeoutText.setText(R.string.value_alarm_timeout_3); break;
			case 4: alarmTimeoutText.setText(R.string.value_alarm_timeout_4); break;
			case 5: alarmTimeoutText.setText(R.string.value_alarm_timeout_5); break;
			case 6: alarmTimeoutText.setText(R.string.value_alarm_timeout_6); break;
		}

		return view;
	}

	/**
	 * Save settings to shared preferences
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause rather than on each click stores all pending toggles at once; apply
		// updates the in-memory preferences at once and writes to disk in the background.
		SharedPreferences.Editor ed = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();

		ed.putBoolean("boot", bootEnabled);
		ed.putBoolean("dark", darkTheme);
		ed.putBoolean("swipe", swipeEnabled);
		ed.putBoolean("bottom", bottomNav);
		ed.putBoolean("pinLock", pinLockEnabled);
		ed.putInt("alarmTimeout", alarmTimeout);

		ed.apply();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Tells the host to reset after the screen goes away, by which time onPause has already
		// saved the values.
		settingsHost.onReset();
	}

	/**
	 * Event listener for view was clicked
	 * @param v which view was clicked
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_item_boot:
				bootEnabled = !bootEnabled;
				bootSwitch.setChecked(bootEnabled);
				break;
			case R.id.settings_item_theme:
				darkTheme = !darkTheme;
				themeSwitch.setChecked(darkTheme);

				// The theme is applied through the presenter before recreating; recreate pauses
				// this fragment first, so onPause saves darkTheme before the new instance's
				// onCreate reads it back.
				settingsHost.getPresenter().applyTheme(darkTheme);
				getActivity().recreate();
				break;
			case R.id.settings_item_swipe:
				swipeEnabled = !swipeEnabled;
				swipeSwitch.setChecked(swipeEnabled);
				break;
			case R.id.settings_item_bottom:
				bottomNav = !bottomNav;
				bottomSwitch.setChecked(bottomNav);
				break;
			case R.id.settings_item_pin_lock:
				pinLockEnabled = !pinLockEnabled;
				pinLockSwitch.setChecked(pinLockEnabled);
				break;
			case R.id.settings_item_alarm_timeout:
				// The popup is anchored to the timeout label; choosing an item stores its number 1
				// to 6 and updates the label, and the value reaches storage on the next onPause.
				PopupMenu popupMenu = new PopupMenu(getActivity(), alarmTimeoutText);
				popupMenu.inflate(R.menu.alarm_timeout_menu);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.alarm_timeout_1: alarmTimeout = 1; alarmTimeoutText.setText(R.string.value_alarm_timeout_1); return true;
							case R.id.alarm_timeout_2: alarmTimeout = 2; alarmTimeoutText.setText(R.string.value_alarm_timeout_2); return true;
							case R.id.alarm_timeout_3: alarmTimeout = 3; alarmTimeoutText.setText(R.string.value_alarm_timeout_3); return true;
							case R.id.alarm_timeout_4: alarmTimeout = 4; alarmTimeoutText.setText(R.string.value_alarm_timeout_4); return true;
							case R.id.alarm_timeout_5: alarmTimeout = 5; alarmTimeoutText.setText(R.string.value_alarm_timeout_5); return true;
							case R.id.alarm_timeout_6: alarmTimeout = 6; alarmTimeoutText.setText(R.string.value_alarm_timeout_6); return true;
							// Returning false leaves any other menu item unhandled.
							default: return false;
						}
					}
				});

				popupMenu.show();
				break;
		}
	}
}
