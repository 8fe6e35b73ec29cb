/*
 * Builds each home-screen widget's views from the "Widget" preferences, wires its click targets
 * and hands its list to WidgetService. updateWidget picks a layout from the title flag and the
 * theme, then sets or cancels three pending intents (header, list-item template, add button),
 * attaches the list adapter and pushes the views. onUpdate and onAppWidgetOptionsChanged call it
 * for each affected widget. A tap on a list item comes back as an ONCLICK_LIST broadcast to
 * onReceive, which opens the main activity, carrying the item id when one is present.
 */
package cz.bribetor.core;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import cz.zallavex.bribetor.full.R;

import java.util.Objects;

/**
 * App widget displaying the list of {@link Reminder}s.
 */
public class WidgetProviderInfo extends AppWidgetProvider {

	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		SharedPreferences widgetSettings = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
		boolean showTitle = widgetSettings.getBoolean("title", true);
		boolean showAdd = widgetSettings.getBoolean("add", false);
		int theme = widgetSettings.getInt("theme", 0);
		boolean onTap = widgetSettings.getBoolean("ontap", true);
		// The item-tap setting falls back to the header-tap value, so until it is stored on its
		// own, list taps follow the header setting.
		boolean onTapItem = widgetSettings.getBoolean("ontapitem", onTap);

		RemoteViews views;

		if (showTitle) {
			// Any theme value other than 0, 1 or 2 falls back to the light layout, as does the
			// no-title switch below.
			switch (theme) {
				case 0:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_light);
					break;
				case 1:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_dark);
					break;
				case 2:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_transparent);
					break;
				default:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_light);
					break;
			}
			// The add button's visibility is set only for the titled layouts; the no-title layouts
			// leave it untouched.
			if (showAdd) {
				views.setViewVisibility(R.id.widget_add, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.widget_add, View.GONE);
			}
		} else {
			switch (theme) {
				case 0:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_no_title_light);
					break;
				case 1:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_no_title_dark);
					break;
				case 2:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_no_title_transparent);
					break;
				default:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_no_title_light);
					break;
			}
		}

		// Define onClick handlers for the entire information panel (header) and individual item onclicks
		Intent mainActivity = new Intent(context, ActivityAlpha.class);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent activityTemplate = new Intent(context, WidgetProviderInfo.class);
		activityTemplate.setAction("cz.zallavex.bribetor.ONCLICK_LIST");
		Intent addLauncher = new Intent(context, ActivityAlpha.class);
		addLauncher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Launcher for the 'add' button
		addLauncher.putExtra("alpha", 1);

		// When a target is turned off, the matching pending intent is fetched with the same
		// request code and intent and then cancelled, so one handed out earlier stops working.
		// Request codes 0 and 2 keep the header and add intents apart, because both target the
		// same activity and pending intents are matched without regard to extras.
		if (onTap) {
			views.setOnClickPendingIntent(R.id.widget_header, PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
		}
		if (onTapItem) {
			// The template is a broadcast back to this provider; each list row fills in its own
			// extras, which onReceive reads.
			views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 1, activityTemplate, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			PendingIntent.getBroadcast(context, 1, activityTemplate, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
		}
		if (showAdd) {
			views.setOnClickPendingIntent(R.id.widget_add, PendingIntent.getActivity(context, 2, addLauncher, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			PendingIntent.getActivity(context, 2, addLauncher, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
		}

		Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Putting the intent's own URI into its data makes intents for different widget ids
		// differ, since intent matching ignores extras and they would otherwise count as equal.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.widget_list, intent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions){
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		updateWidget(context, appWidgetManager, appWidgetId);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Objects.equals also covers a broadcast that has no action, where getAction returns null.
		if (Objects.equals(intent.getAction(), "cz.zallavex.bribetor.ONCLICK_LIST")) {
			Intent mainActivity = new Intent(context, ActivityAlpha.class);
			mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			long id = intent.getLongExtra("cz.zallavex.bribetor.EXTRA_ITEM_ID", -1);
			// An id of -1 means the row supplied no item, so the main activity opens plainly;
			// otherwise it gets "alpha" set to 1 plus the item id.
			if (id != -1) {
				mainActivity.putExtra("alpha", 1);
				mainActivity.putExtra("id", id);
			}
			context.startActivity(mainActivity);
		}

		// The superclass still dispatches the standard widget broadcasts, such as updates, to
		// onUpdate and the other callbacks.
		super.onReceive(context, intent);
	}
}
