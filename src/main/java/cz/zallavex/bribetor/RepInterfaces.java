/*
 * Groups the callback contracts that components use to reach their host: item rows ask for
 * context, editing, enabling, deleting and skipping by id or position, while other hosts wire a
 * Toolbar for navigation and handle refresh, reset or a count warning.
 */
package cz.zallavex.bribetor;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

public interface RepInterfaces {

    interface AdapterInterface {
        Context getMainContext();
        void runEditor(boolean modifying, long id);
        int setRepItemEnabled(long id, boolean enabled, int position);
        void deleteItem(int position);
        void skipItem(long id);
    }

    interface EditorInterface {
        void setActionBar(Toolbar bar, View view);
        void refreshAll();
    }

    interface MainInterface {
        void setDrawerToggle(Toolbar toolbar);
        void showFreeWarning(int amount);
    }

    interface SettingsInterface {
        void setBackNavigation(Toolbar toolbar);
        void onReset();
    }
}
