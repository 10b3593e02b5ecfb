// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import com.facebook.model.GraphPlace;

public class PlacePickerFragment extends PickerFragment<GraphPlace> {
    private GraphPlace selection;

    public GraphPlace getSelection() {
        return selection;
    }
}
