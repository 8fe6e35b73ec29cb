package cz.bribetor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.zallavex.bribetor.full.R;

import java.util.List;

/**
 * The main list of reminders. Rows come from RepItemStore in the "sort" order of the settings with
 * enabled reminders first, the same pair that setItemEnabled and findItemById are given, so the
 * positions they return match the rows.
 */
public class MainFragment extends Fragment implements ListContracts.ItemListView {
    /**
     * Opened in onCreate and closed in onDestroy; the receiver and every list action use it in
     * between.
     */
    private RepItemStore store;
    private RepetitionAdapter adapter;
    /**
     * The same list the adapter shows, so removeItem's items.get(position) names the row that was
     * swiped.
     */
    private List<Reminder> items;
    private int sort;
    private ListContracts.ToolbarView host;

    /**
     * ReceiverAlarm sends the id of the reminder that fired, whose row is refreshed.
     */
    private final BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands in when the extra is missing. A null result leaves the list untouched.
            Reminder item = store.findItemById(intent.getLongExtra("id", -1), sort, true);
            if (item != null)
                adapter.updateItem(item);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the activity implements ToolbarView; onCreateView needs
        // host for the toolbar and the theme colours.
        host = (ListContracts.ToolbarView) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new RepItemStore(getContext());
        // Default 2 must match applySettings, or the first load and a reload would sort
        // differently.
        sort = getSettings().getInt("sort", 2);
        if (getArguments() != null && getArguments().getBoolean("recreateAlarms")) {
            NotificationBuilder notificationBuilder = new NotificationBuilder(getContext().getApplicationContext());
            for (Reminder item : store.getEnabledItems()) {
                // A negated counter marks a deleted reminder whose notification still shows.
                if (item.getRepeatCount() < 0)
                    continue;
                notificationBuilder.setReminder(item);
                notificationBuilder.scheduleAlarm();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        host.setupToolbar(view.findViewById(R.id.toolbar));
        ThemedFragment presenter = host.getPresenter();
        // Sorted with enabled reminders first, like every store call here that returns a position.
        items = store.getAllItems(sort, true);
        adapter = new RepetitionAdapter(items, presenter.textColorPrimary, presenter.textColorSecondary,
                presenter.warningColor, getContext(), this);
        RecyclerView list = view.findViewById(R.id.main_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.main_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(false, -1);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so updates sent while the fragment is stopped are not
        // delivered.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(countdownReceiver, new IntentFilter("UPDATE_COUNTDOWN"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(countdownReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // onStop has already unregistered the receiver by now, so no broadcast reaches a closed
        // store.
        store.close();
        super.onDestroy();
    }

    private SharedPreferences getSettings() {
        return getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Opens the editor as ActivityAlpha.showEditFragment does: a dialog tagged "edit" on tablets,
     * else it replaces the list on the back stack, which the editor pops when it closes.
     */
    @Override
    public void openEditor(boolean isEdit, long id) {
        Bundle bundle = new Bundle();
        // The theme flag goes in the arguments, so the editor gets it without reading the
        // settings.
        bundle.putBoolean("dark", getSettings().getBoolean("dark", false));
        bundle.putBoolean("isEdit", isEdit);
        // Only edits carry an id; the -1 passed by the add button never reaches the editor.
        if (isEdit)
            bundle.putLong("id", id);
        EditorFragment editor = new EditorFragment();
        editor.setArguments(bundle);
        if (getResources().getBoolean(R.bool.isTablet))
            editor.show(getFragmentManager(), "edit");
        else
            getFragmentManager().beginTransaction().replace(R.id.app_content, editor, "edit").addToBackStack(null).commit();
    }

    private void schedule(Reminder item, boolean enabled) {
        // Built on the application context, so the builder holds no reference to the activity.
        NotificationBuilder notificationBuilder = new NotificationBuilder(getContext().getApplicationContext());
        notificationBuilder.setReminder(item);
        if (enabled)
            notificationBuilder.scheduleAlarm();
        else
            notificationBuilder.cancelAlarm();
    }

    /**
     * The adapter passes the row position. As the editor's delete does, a reminder whose
     * notification shows keeps its row with a negated counter, any other is deleted.
     */
    @Override
    public void removeItem(int position) {
        Reminder item = items.get(position);
        int affected;
        // A positive counter means the notification shows. It is negated (3 becomes -3) so the row
        // survives until that notification goes.
        if (item.getRepeatCount() > 0)
            affected = store.setNotificationCounter(item.getId(), item.getRepeatCount() * -1);
        else
            affected = store.deleteItem(getContext(), item.getId());
        // Only when exactly one row changed are the alarm cancelled and the row removed. Otherwise
        // the list stays as it was.
        if (affected == 1) {
            schedule(item, false);
            adapter.removeItem(position);
        }
    }

    /**
     * The adapter passes the new switch state and the row position; returns the new row or -1.
     */
    @Override
    public int findPosition(long id, boolean enabled, int position) {
        // Returns the reminder's row under the current sort, or -1 when nothing changed. In that
        // case the alarm is left alone.
        int newPosition = store.setItemEnabled(id, enabled, true, sort);
        if (newPosition != -1)
            schedule(store.getItemById(id), enabled);
        return newPosition;
    }

    /**
     * Moves the reminder one repetition on, one less remaining when it has a limit.
     */
    @Override
    public void skipItem(long id) {
        Reminder item = store.getItemById(id);
        // For example, next 10:00 and 30 minutes between gives 10:30. A limit with 4 remaining
        // drops to 3.
        long nextTime = item.getNextTime() + item.getDurationToNext();
        if (item.hasLimit())
            store.setNextTimeAndLimitRemain(id, nextTime, item.getLimitRemain() - 1);
        else
            store.setNextTime(id, nextTime);
        // Read again with the list's sort, so the adapter gets the row's current data and
        // position.
        item = store.findItemById(id, sort, true);
        schedule(item, true);
        adapter.updateItem(item);
    }

    @Override
    public void setSortOrder(int sort) {
        // apply() writes in the background but updates the in-memory values at once, so
        // applySettings reads the new sort straight away.
        getSettings().edit().putInt("sort", sort).apply();
        applySettings();
    }

    public void reloadItems() {
        // The field and the adapter's list are replaced together, so positions passed back by the
        // adapter stay valid.
        items = store.getAllItems(sort, true);
        adapter.setItems(items);
    }

    public void applySettings() {
        sort = getSettings().getInt("sort", 2);
        reloadItems();
    }
}
