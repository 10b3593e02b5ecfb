// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.model.GraphObject;

/** A picker of Graph objects: only its listener types are used. */
public abstract class PickerFragment<T extends GraphObject> extends Fragment {
    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(PickerFragment<?> fragment);
    }

    OnDoneButtonClickedListener onDoneButtonClickedListener;
    OnSelectionChangedListener onSelectionChangedListener;

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
        onDoneButtonClickedListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        onSelectionChangedListener = listener;
    }
}
