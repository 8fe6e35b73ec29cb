/*
 * Edits the widget options kept in the "Widget" shared preferences and, when opened for one
 * widget, builds and installs that widget's RemoteViews. A widgetId of -1 means app-wide mode,
 * with a ToolbarPresenterView host and either an embedded toolbar or a dialog. Any other id means
 * widget mode, with a ToolbarListener host, an options menu whose confirm action pushes the layout
 * and finishes with RESULT_OK, and a leave dialog that can finish with RESULT_CANCELED. Clicks and
 * the seek bar change only fields and views; onPause stores the fields and asks every widget of
 * the provider to refresh.
 */
package cz.bribetor.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.zallavex.bribetor.full.R;

import java.util.Locale;

/**
 * Fragment which manages widget settings activity
 */
public class WidgetConfigFragment extends DialogFragment implements View.OnClickListener, ActionDialogFragment.ActionDialogListener {

	/*
	 * Listeners
	 */
	private ListContracts.ToolbarPresenterView host;
	/**
	 * Only one of host and widgetHost is assigned, chosen by widgetId in onAttach.
	 */
	private ListContracts.ToolbarListener widgetHost;

	/*
	 * Current settings
	 */
	private int widgetId = -1, limit, theme;
	/**
	 * widgetId -1 selects app-wide mode; limit 0 means unlimited; theme 0, 1 and 2 pick the light,
	 * dark and transparent layouts.
	 */
	private boolean titleEnabled, onTapEnabled, onTapItemEnabled, addEnabled, showDisabled;

	/*
	 * Views
	 */
	private View addView;
	private TextView addText, themeText, limitText;
	private SwitchCompat titleSwitch, addSwitch, showDisabledSwitch, onTapSwitch, onTapItemSwitch;

	private boolean inDialog = false;
	/**
	 * Non-null while the leave confirmation is open; onPause checks it to decide whether to save.
	 */
	private ConfirmDialog leaveDialog = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (getArguments() != null) {
			// Arguments, when present, overwrite any id given through setWidgetId; getInt returns
			// 0 when the key is missing, which then counts as widget mode.
			widgetId = getArguments().getInt("widget_id");
		}

		try {
			if (widgetId == -1)
				host = (ListContracts.ToolbarPresenterView) context;
			else
				widgetHost = (ListContracts.ToolbarListener) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getActivity().getSharedPreferences("Widget", Context.MODE_PRIVATE);
		titleEnabled = prefs.getBoolean("title", true);
		onTapEnabled = prefs.getBoolean("ontap", true);
		// A missing ontapitem value falls back to the ontap value just read, so item taps follow
		// header taps until stored on their own.
		onTapItemEnabled = prefs.getBoolean("ontapitem", onTapEnabled);
		addEnabled = prefs.getBoolean("add", false);
		showDisabled = prefs.getBoolean("showDisabled", false);
		limit = prefs.getInt("limit", 0);
		theme = prefs.getInt("theme", 0);

		// The options menu carrying the confirm action exists only in widget mode.
		setHasOptionsMenu(widgetId != -1);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.widget_settings);
		inDialog = true;

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_widget, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);

		// In widget mode the host sets up the toolbar whether or not the fragment is a dialog.
		if (widgetId != -1) {
			widgetHost.setToolbar(toolbar);
		} else {
			if (inDialog) {
				toolbar.setVisibility(View.GONE);
			} else {
				toolbar.setTitle(R.string.widget_settings);
				host.setupToolbar(toolbar);
			}
		}

		addView = view.findViewById(R.id.widget_item_add);
		addView.setOnClickListener(this);
		view.findViewById(R.id.widget_item_show_disabled).setOnClickListener(this);
		view.findViewById(R.id.widget_item_title).setOnClickListener(this);
		view.findViewById(R.id.widget_item_ontap).setOnClickListener(this);
		view.findViewById(R.id.widget_item_ontap_item).setOnClickListener(this);
		view.findViewById(R.id.widget_item_theme).setOnClickListener(this);

		titleSwitch = view.findViewById(R.id.widget_switch_title);
		addSwitch = view.findViewById(R.id.widget_switch_add);
		showDisabledSwitch = view.findViewById(R.id.widget_switch_show_disabled);
		onTapSwitch = view.findViewById(R.id.widget_switch_ontap);
		onTapItemSwitch = view.findViewById(R.id.widget_switch_ontap_item);
		addText = view.findViewById(R.id.widget_text_add);
		this.themeText = view.findViewById(R.id.widget_text_theme);
		this.limitText = view.findViewById(R.id.widget_text_limit);
		final SeekBar limitSb = view.findViewById(R.id.widget_seekbar_limit);

		titleSwitch.setChecked(titleEnabled);
		addSwitch.setChecked(addEnabled);

		// The add button is configured only on the titled layouts, so its row is greyed out while
		// the title is off; addEnabled itself keeps its value.
		if (titleEnabled) {
			addView.setEnabled(true);
			addText.setEnabled(true);
			addSwitch.setEnabled(true);
		} else {
			addView.setEnabled(false);
			addText.setEnabled(false);
			addSwitch.setEnabled(false);
		}

		showDisabledSwitch.setChecked(showDisabled);
		onTapSwitch.setChecked(onTapEnabled);
		onTapItemSwitch.setChecked(onTapItemEnabled);

		switch (theme) {
			case 0:
				themeText.setText(R.string.widget_theme_light);
				break;
			case 1:
				themeText.setText(R.string.widget_theme_dark);
				break;
			case 2:
				themeText.setText(R.string.widget_theme_transparent);
				break;
		}

		// Example: limit 3 shows 3 followed by the plural form for 3, while limit 0 shows the
		// unlimited text with no count.
		limitText.setText((limit == 0) ? getString(R.string.limit_unlimited) : String.format(Locale.getDefault(), "%1$d %2$s", limit, getResources().getQuantityString(R.plurals.widget_limit_plural, limit)));
		// The progress is set before the listener is attached, so the initial value does not go
		// through onProgressChanged.
		limitSb.setProgress(limit);
		limitSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				limit = progress;
				limitText.setText((limit == 0) ? getString(R.string.limit_unlimited) : String.format(Locale.getDefault(), "%1$d %2$s", limit, getResources().getQuantityString(R.plurals.widget_limit_plural, limit)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing while the leave dialog is open closes it and skips saving, so the stored options
		// stay as they were; the widget refresh below runs in both cases.
		if (leaveDialog != null) {
			leaveDialog.dismiss();
			leaveDialog = null;
		} else {
			SharedPreferences.Editor ed = getActivity().getSharedPreferences("Widget", Context.MODE_PRIVATE).edit();

			ed.putBoolean("title", titleEnabled);
			ed.putBoolean("add", addEnabled);
			ed.putBoolean("ontap", onTapEnabled);
			ed.putBoolean("ontapitem", onTapItemEnabled);
			ed.putInt("limit", limit);
			ed.putInt("theme", theme);
			ed.putBoolean("showDisabled", showDisabled);

			ed.apply();
		}

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
		// Each widget of WidgetProviderInfo gets an empty options Bundle, which sends the provider
		// an options-changed broadcast, and its list data is then marked changed so the rows are
		// rebuilt.
		int widgetIDs[] = widgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderInfo.class));
		for (int aWidgetID : widgetIDs)
			widgetManager.updateAppWidgetOptions(aWidgetID, new Bundle());

		widgetManager.notifyAppWidgetViewDataChanged(widgetIDs, R.id.widget_list);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.widget_config, menu);
		super.onCreateOptionsMenu(menu, inflater);


		// Item 0 of widget_config must have an action view; a click on that view, not
		// onOptionsItemSelected, performs the confirmation.
		menu.getItem(0).getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
				RemoteViews widgetView;

				// The layout comes from titleEnabled and theme, and an unknown theme falls back to
				// the light variant; the add button's visibility is set only on titled layouts.
				if (titleEnabled) {
					switch (theme) {
						case 0:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_light);
							break;
						case 1:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_dark);
							break;
						case 2:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_transparent);
							break;
						default:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_light);
					}

					if (addEnabled)
						widgetView.setViewVisibility(R.id.widget_add, View.VISIBLE);
					else
						widgetView.setViewVisibility(R.id.widget_add, View.GONE);
				} else {
					switch (theme) {
						case 0:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_no_title_light);
							break;
						case 1:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_no_title_dark);
							break;
						case 2:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_no_title_transparent);
							break;
						default:
							widgetView = new RemoteViews(getActivity().getPackageName(), R.layout.widget_no_title_light);
					}
				}
				Intent headerIntent = new Intent(getActivity(), ActivityAlpha.class);
				headerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				headerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent listIntent = new Intent(getActivity(), WidgetProviderInfo.class);
				listIntent.setAction("cz.zallavex.bribetor.ONCLICK_LIST");

				Intent addIntent = new Intent(getActivity(), ActivityAlpha.class);
				addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				addIntent.putExtra("alpha", 1);

				// Each PendingIntent has its own request code (0 header, 1 list template, 2 add),
				// needed because the header and add intents differ only in extras, which
				// PendingIntent matching ignores. When an option is off, the matching
				// PendingIntent is fetched and cancelled so an earlier one no longer fires.
				if (onTapEnabled)
					widgetView.setOnClickPendingIntent(R.id.widget_header, PendingIntent.getActivity(getActivity(), 0, headerIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				else
					PendingIntent.getActivity(getActivity(), 0, headerIntent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();

				if (onTapItemEnabled)
					widgetView.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(getActivity(), 1, listIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				else
					PendingIntent.getBroadcast(getActivity(), 1, listIntent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();

				if (addEnabled) {
					widgetView.setOnClickPendingIntent(R.id.widget_add, PendingIntent.getActivity(getActivity(), 2, addIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				else
					PendingIntent.getActivity(getActivity(), 2, addIntent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();

				Intent svcIntent = new Intent(getActivity(), WidgetService.class);
				svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// Putting the intent's own URI form into its data makes intents for different
				// widget ids compare unequal, which extras alone would not, so each widget gets
				// its own list adapter.
				svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

				widgetView.setRemoteAdapter(R.id.widget_list, svcIntent);
				appWidgetManager.updateAppWidget(widgetId, widgetView);

				// The host finishes with RESULT_OK only after the widget has been updated.
				widgetHost.finishWithResult(Activity.RESULT_OK);
			}
		});
	}

	@Override
	public void onClick(View v) {
		PopupMenu popupMenu;

		switch (v.getId()) {
			case R.id.widget_item_add:
				addEnabled = !addEnabled;
				addSwitch.setChecked(addEnabled);

				break;
			case R.id.widget_item_ontap:
				onTapEnabled = !onTapEnabled;
				onTapSwitch.setChecked(onTapEnabled);
				break;
			case R.id.widget_item_ontap_item:
				onTapItemEnabled = !onTapItemEnabled;
				onTapItemSwitch.setChecked(onTapItemEnabled);
				break;
			case R.id.widget_item_show_disabled:
				showDisabled = !showDisabled;
				showDisabledSwitch.setChecked(showDisabled);
				break;
			case R.id.widget_item_theme:
				// The chosen theme is written as 0, 1 or 2 and saved on the next onPause.
				popupMenu = new PopupMenu(getActivity(), themeText);
				popupMenu.inflate(R.menu.widget_theme);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.widget_theme_light: theme = 0; themeText.setText(R.string.widget_theme_light); return true;
							case R.id.widget_theme_dark: theme  = 1; themeText.setText(R.string.widget_theme_dark); return true;
							case R.id.widget_theme_transparent: theme = 2; themeText.setText(R.string.widget_theme_transparent); return true;
							default: return false;
						}
					}
				});

				popupMenu.show();
				break;
			case R.id.widget_item_title:
				// Toggling the title enables or disables the add row to match, the same rule
				// onCreateView applies.
				titleEnabled = !titleEnabled;
				titleSwitch.setChecked(titleEnabled);

				if (titleEnabled) {
					addView.setEnabled(true);
					addText.setEnabled(true);
					addSwitch.setEnabled(true);
				} else {
					addView.setEnabled(false);
					addText.setEnabled(false);
					addSwitch.setEnabled(false);
				}
				break;
		}
	}

	/**
	 * onAttach picks the host from widgetId and rereads it from any arguments, so this setter
	 * counts only when called before attachment on a fragment without arguments.
	 */
	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	// Leave message
	public void showLeaveDialog() {
		// The reference is kept so onPause and the neutral and dismiss callbacks can tell whether
		// the dialog is still open; it is shown through the child fragment manager.
		leaveDialog = ConfirmDialog.newInstance(0, getString(R.string.widget_config_leave_message), R.string.button_ok, R.string.button_cancel, -1);
		leaveDialog.show(getChildFragmentManager(), "widgetConfigLeaveMessage");
	}

	@Override
	public void onPositiveClick(DialogFragment fragment) {
		// In app-wide mode the screen is closed the way it was shown; in widget mode the host
		// finishes with RESULT_CANCELED instead.
		if (widgetId == -1) {
			if (inDialog)
				getDialog().dismiss();
			else
				getActivity().getSupportFragmentManager().popBackStack();
		} else {
			widgetHost.finishWithResult(Activity.RESULT_CANCELED);
		}
	}

	@Override
	public void onNegativeClick(DialogFragment fragment) {

	}

	@Override
	public void onNeutralClick(DialogFragment fragment) {
		// Clearing the reference lets the next onPause save the settings again.
		leaveDialog = null;
	}

	@Override
	public void onDismissed(DialogFragment fragment) {
		// Back or a touch outside also keeps the user editing.
		leaveDialog = null;
	}
}
