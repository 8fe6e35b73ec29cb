package cz.bribetor.core;

import android.content.Context;
import android.support.v7.widget.Toolbar;

/**
 * Contracts between the list views and their presenters.
 */

interface ListContracts {

    /**
     * Implemented by the list screen, which is driven by item toggles keyed by row id and
     * deletions keyed by list position.
     */
    interface ItemListView {
        Context getContext();

        void openEditor(boolean isEdit, long id);

        void removeItem(int position);

        /**
         * Find the position of the toggled item in the list.
         */
        int findPosition(long id, boolean enabled, int position);

        /**
         * The sort value uses the same codes as RepItemStore's order clause, 0 to 5.
         */
        void setSortOrder(int sort);

        void skipItem(long id);
    }

    interface ContentPresenterView {
        ThemedFragment getPresenter();

        void onShow();

        void onHide();
    }

    interface ToolbarListener {
        /**
         * Set the toolbar to use.
         */
        void setToolbar(Toolbar toolbar);

        /**
         * End the configuration with the given result code.
         */
        void finishWithResult(int resultCode);
    }

    interface ToolbarView {
        /**
         * Hook the view up for toolbar events.
         */
        void setupToolbar(Toolbar toolbar);

        ThemedFragment getPresenter();
    }

    interface ToolbarPresenterView {
        /**
         * Hook the toolbar up.
         */
        void setupToolbar(Toolbar toolbar);

        ThemedFragment getPresenter();

        void onReset();
    }

    /**
     * Gives access to the ThemedFragment that acts as presenter.
     */
    interface PresenterProvider {
        ThemedFragment getPresenter();
    }
}
