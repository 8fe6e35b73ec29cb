package cz.bribetor.core;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service providing the views of the widget's list.
 */
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Every widget gets a factory on the application context; the intent's widget id is not
        // passed to it.
        return new WidgetItemsFactory(getApplicationContext());
    }
}
