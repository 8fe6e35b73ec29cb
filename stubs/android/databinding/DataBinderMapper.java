package android.databinding;

import android.view.View;

import cz.zallavex.bribetor.editor.FragmentEditorBinding;
import cz.zallavex.bribetor.full.R;

/**
 * Stand-in for the class the data binding compiler generates (it runs only inside the Android
 * Gradle plugin). library-1.3.1 needs it at run time: ViewDataBinding's static initializer reads
 * TARGET_MIN_SDK and DataBindingUtil calls the rest. It maps fragment_editor to the binding the
 * editor (core/EditorFragment) uses.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_editor) return new FragmentEditorBinding(component, view);
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/fragment_editor_0".equals(tag) ? R.layout.fragment_editor : 0;
    }

    String convertBrIdToString(int id) {
        return id == 1 ? "viewModel" : null;
    }
}
