// Stand-in for ActionBar-PullToRefresh (not served here): only a field type in the app.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    public PullToRefreshLayout(Context context) {
        super(context);
    }
}
