/*
 * Launches MainActivity under Robolectric and checks the side menu and its fragments. It expects
 * five menu rows, a fixed title on the first row, FragmentIndex in the content frame and
 * FragmentLogin in the login frame. It then clicks the fifth row and expects FragmentNews and a
 * new activity title.
 */
package com.qualetor.facup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qualetor.facup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsMenuAndHomeAndARowShowsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so that posted fragment transactions and RecyclerView
        // layout have finished before any child view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.menu_list);
        assertEquals(5, menu.getAdapter().getItemCount());
        assertEquals("หน้าแรก", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentIndex);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_frame) instanceof FragmentLogin);

        // getChildAt(4) only works if all five rows are laid out as visible children.
        menu.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentNews);
        assertEquals("ข่าว", activity.getTitle().toString());
    }
}
