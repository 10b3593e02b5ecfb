// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
    private final List<GraphUser> selection = new ArrayList<GraphUser>();

    public List<GraphUser> getSelection() {
        return selection;
    }
}
