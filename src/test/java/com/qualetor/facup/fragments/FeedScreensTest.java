/*
 * Checks the menu screens that MainActivity shows in its content frame, as a user reaches them
 * from the drawer list, with every feed answered by the test server. Helpers build the activity,
 * pick a menu row, read the lists' inner adapters and pop the activities the screens start. Tests
 * either wait for real replies or call a fragment's renderContent directly with a null or empty
 * reply to drive its failure paths. Selection is checked through the MainGlobals singleton, where
 * the screens put the tapped entry and its image before ActivityDetail opens.
 */
package com.qualetor.facup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qualetor.facup.TestLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualetor.facup.ActivityDetail;
import com.qualetor.facup.ActivityLiveGame;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.MainGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import bbtv.player.brightcove.BcPlayer;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** The menu screens as MainActivity joins them, with the feeds answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
    /**
     * Set by show and read by next, so next reports starts from the screen built most recently.
     */
    private MainActivity activity;
    /**
     * Process-wide singleton; the feed screens store the tapped entry and image URL in it, and
     * ActivityDetail reads them from it.
     */
    private final MainGlobals mg = MainGlobals.getInstance();

    /**
     * Row 0 is the home screen, which shows on its own; any other row is scrolled into view,
     * waited on until its holder is bound, then clicked, and one more looper step lets the
     * fragment transaction commit before the content frame is read.
     */
    private Fragment show(final int row) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (row > 0) {
            RecyclerView menu = (RecyclerView) activity.findViewById(R.id.menu_list);
            menu.scrollToPosition(row);
            waitFor(() -> menu.findViewHolderForAdapterPosition(row) != null);
            menu.findViewHolderForAdapterPosition(row).itemView.performClick();
            waitFor(() -> true);
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Unwraps a header-and-footer wrapper so only the feed's own entries are counted, not the
     * loading footer; a list with no adapter yet counts 0.
     */
    private static int count(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** Row i as the list's adapter draws it. */
    private static View row(AdapterView<?> list, int i) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a.getView(i, null, list);
    }

    /**
     * Takes the next started activity off the queue, or null when nothing was started.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homePagesTheNewsGridTenAtATime() throws Exception {
        final FragmentIndex home = (FragmentIndex) show(0);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview_news);
        waitFor(() -> count(grid) >= 10);
        // A multiple of ten shows that only whole pages have arrived so far.
        assertEquals(0, count(grid) % 10);
        // Each bottom asks for the next 10 (the grid reaches its bottom by itself too); the
        // stand-in holds 23, and the empty page after them removes the loading footer. The pages
        // come back in any order, so the wait is for the footer and the last page, and
        // every entry must be there once.
        for (int i = 0; i < 3; i++) home.scrolledBottom((AbsListView) grid, 0);
        waitFor(() -> ((in.srain.cube.views.GridViewWithHeaderAndFooter) grid).getFooterViewCount() == 0 && count(grid) >= 23);
        assertEquals(23, count(grid));
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < 23; i++)
            titles.add(((TextView) row(grid, i).findViewById(R.id.item_title)).getText().toString());
        // 23 distinct titles among 23 rows means no page was added twice, whatever order the pages
        // came back in.
        assertEquals(23, titles.size());
        assertTrue(titles.contains("ข่าวเอฟเอคัพ 23: ทีมที่ 23 ผ่านเข้ารอบ"));
    }

    /**
     * Starts a refresh once the last one, and the header's closing that each reply sets two seconds
     * ahead, are over; the screen's first refresh starts by itself.
     */
    private PtrFrameLayout refresh() throws Exception {
        // quiet holds the last time a refresh was seen running; the first wait ends once three
        // quiet seconds have passed, for example a refresh seen until 1200 ms lets the wait end at
        // 4200 ms, which at 10 ms a step stays well under waitFor's 1000 steps.
        final PtrFrameLayout ptr = (PtrFrameLayout) activity.findViewById(R.id.material_style_ptr_frame);
        final long[] quiet = {SystemClock.uptimeMillis()};
        waitFor(() -> {
            if (ptr.isRefreshing()) quiet[0] = SystemClock.uptimeMillis();
            return SystemClock.uptimeMillis() - quiet[0] >= 3000;
        });
        // autoRefresh is called again on each step because a call made while the header is still
        // closing may not start anything.
        waitFor(() -> {
            ptr.autoRefresh(true);
            return ptr.isRefreshing();
        });
        return ptr;
    }

    /** A reply with entries closes the header two seconds after it comes; a failed one, sooner. */
    private static void closesSoon(PtrFrameLayout ptr) throws Exception {
        // Waiting 1500 ms, under the two seconds that a reply with entries keeps the header open,
        // means a closed header here can only come from the failure path.
        final long start = SystemClock.uptimeMillis();
        waitFor(() -> SystemClock.uptimeMillis() - start >= 1500);
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void scheduleClosesTheHeaderWhenAFeedFailsOrIsEmpty() throws Exception {
        FragmentMatchSchedule schedule = (FragmentMatchSchedule) show(1);
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.ptr_gridview_schedule);
        // The schedule feed returns two live matches, so two rows show once the reply is handled.
        waitFor(() -> list.getChildCount() == 2);
        PtrFrameLayout ptr = refresh();
        // A null reply is handled as a failed feed, which must close the refresh header early.
        schedule.renderContent("", null, null);
        closesSoon(ptr);
        // An empty live feed while its rows are still shown: a tap on one opens nothing.
        schedule.renderContent("", new org.json.JSONObject("{\"feed\":{\"entry\":[]}}"), null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(null, next());
    }

    @Test
    public void resultsCloseTheHeaderWhenTheFeedFails() throws Exception {
        FragmentResult results = (FragmentResult) show(2);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.ptr_gridview_result);
        // Three results rows mark the first reply as handled before the refresh starts.
        waitFor(() -> count(grid) == 3);
        PtrFrameLayout ptr = refresh();
        results.renderContent("", null, null);
        closesSoon(ptr);
    }

    /** A cell tapped before a refresh's reply still opens its entry; a failed reply closes the header. */
    private void keepsItsEntriesThroughARefresh(int row, int gridId) throws Exception {
        // Row 3 shows FragmentVideo and row 4 FragmentNews, which is why the cast below depends on
        // the row.
        Fragment screen = show(row);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
        waitFor(() -> grid.getChildCount() > 0);
        PtrFrameLayout ptr = refresh();
        // Tapped while the refresh reply is pending, so the cell must still open its entry from
        // the list that is shown.
        grid.performItemClick(row(grid, 0), 0, 0);
        assertEquals(ActivityDetail.class.getName(), next().getComponent().getClassName());
        if (row == 3) ((FragmentVideo) screen).renderContent("", null, null);
        else ((FragmentNews) screen).renderContent("", null, null);
        closesSoon(ptr);
    }

    @Test
    public void videosKeepTheirEntriesThroughARefresh() throws Exception {
        keepsItsEntriesThroughARefresh(3, R.id.gridview_news_video);
    }

    @Test
    public void newsKeepsItsEntriesThroughARefresh() throws Exception {
        keepsItsEntriesThroughARefresh(4, R.id.gridview_news);
    }

    @Test
    public void homeSlideShowsLiveMatchesAndTapsOpenTheirScreens() throws Exception {
        show(0);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.txt_title) != null);
        // Two live matches give the home slider two pages.
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.findViewById(R.id.parent);
        assertEquals("Arsenal", ((TextView) page.findViewById(R.id.team1)).getText().toString());
        page.findViewById(R.id.icn_schedule_live).performClick();
        Intent detail = next();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        // The live icon passes "live" as the string "true", not as a boolean extra.
        assertEquals("true", detail.getStringExtra("live"));
        page.findViewById(R.id.icn_schedule_playgame).performClick();
        // The play icon starts ActivityGame, compared by name because that class is not imported
        // here.
        assertEquals("com.qualetor.facup.ActivityGame", next().getComponent().getClassName());

        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview_news);
        waitFor(() -> grid.getChildCount() > 1);
        // Position 1 is the second news entry, so MainGlobals must then hold entry 5002 and the
        // second image.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(ActivityDetail.class.getName(), next().getComponent().getClassName());
        assertEquals("5002", mg.get_JsonObjectItem().get("entry_id").getAsString());
        assertTrue(mg.get_default_image_url().contains("/uploads/news/2.jpg"));
    }

    @Test
    public void scheduleListsLiveMatchesWhoseRowsAndPlayIconsOpenTheirScreens() throws Exception {
        show(1);
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.ptr_gridview_schedule);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = next();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("true", detail.getStringExtra("live"));
        View play = list.getChildAt(0).findViewById(R.id.icn_playgame);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(ActivityLiveGame.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void resultsLabelTheFirstRowOfEachRound() throws Exception {
        show(2);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.ptr_gridview_result);
        waitFor(() -> count(grid) == 3);
        // The first two rows are in one round and the third in another; only the first row of each
        // round shows its label, and the others hide it with GONE.
        View first = row(grid, 0), second = row(grid, 1), third = row(grid, 2);
        assertEquals("รอบ 8 ทีม", ((TextView) first.findViewById(R.id.roundLabel)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.roundLabel).getVisibility());
        assertEquals("รอบ 16 ทีม", ((TextView) third.findViewById(R.id.roundLabel)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.score1)).getText().toString());
        assertEquals("Watford", ((TextView) first.findViewById(R.id.team2)).getText().toString());
    }

    @Test
    public void newsShowsTheHighlightAndTheRestInTheGrid() throws Exception {
        show(4);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview_news);
        waitFor(() -> count(grid) > 0 && grid.getChildCount() > 0);
        // The first news entry fills the highlight, so the grid starts at the second one.
        assertEquals("ข่าวเอฟเอคัพ 1: ทีมที่ 1 ผ่านเข้ารอบ", ((TextView) activity.findViewById(R.id.hilight_text)).getText().toString());
        assertEquals("ข่าวเอฟเอคัพ 2: ทีมที่ 2 ผ่านเข้ารอบ", ((TextView) row(grid, 0).findViewById(R.id.item_title)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("5002", mg.get_JsonObjectItem().get("entry_id").getAsString());
        // The highlight then opens with its own image, not the tapped cell's.
        activity.findViewById(R.id.hilight_image).performClick();
        next();
        assertEquals("5001", mg.get_JsonObjectItem().get("entry_id").getAsString());
        assertTrue(mg.get_default_image_url().contains("/uploads/news/1.jpg"));
    }

    @Test
    public void videosKeepTheCategoryFilterOnEveryPage() throws Exception {
        final FragmentVideo videos = (FragmentVideo) show(3);
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview_news_video);
        // The automatic refresh starts over at the first page, so the pages are asked for after it.
        final in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) activity.findViewById(R.id.material_style_ptr_frame);
        // The first page is shown while the screen's own refresh runs; waiting for that refresh to
        // end keeps it from resetting the pages asked for next.
        waitFor(() -> count(grid) >= 9 && ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
        for (int i = 0; i < 2; i++) videos.scrolledBottom((AbsListView) grid, 0);
        waitFor(() -> ((in.srain.cube.views.GridViewWithHeaderAndFooter) grid).getFooterViewCount() == 0 && count(grid) >= 10);
        // The stand-in's clips 4, 8 and 12 are of category 300, outside the filter.
        assertEquals(10, count(grid));
        for (int i = 0; i < count(grid); i++) {
            String title = ((TextView) row(grid, i).findViewById(R.id.item_title)).getText().toString();
            // Any title ending in a space and 4, 8 or 12 would be a filtered clip; other numbers
            // that end in those digits do not match.
            assertTrue(title, !title.matches(".* (4|8|12)"));
        }
    }

    @Test
    public void detailShowsTheEntryAndPlaysAVideo() throws Exception {
        // ActivityDetail reads its entry from MainGlobals, so the entry and image are set before
        // the activity is built.
        mg.set_JsonObjectItem(new JsonParser().parse("{\"entry_id\":\"7001\",\"title\":\"Clip one\","
                + "\"content\":\"Highlights\",\"entry_date\":1797485400,\"category_id\":\"211\",\"site\":\"ch7\"}").getAsJsonObject());
        mg.set_default_image_url("http://api.media-host.example/images/thumb/index.php?src=/v.jpg");
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class).setup().get();
        assertEquals("Clip one", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("Highlights", ((TextView) detail.findViewById(R.id.detail_text)).getText().toString());
        final BcPlayer player = (BcPlayer) detail.findViewById(R.id.detail_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player loads and starts playing only after some looper steps, so this waits for it
        // instead of checking once.
        waitFor(player::isPlaying);
    }

    @Test
    public void liveAndPlayIconsOnlyInsideTheMatchWindow() throws Exception {
        // Match times are in Unix seconds, so the clock is read in seconds to build windows around
        // now.
        long now = System.currentTimeMillis() / 1000;
        // In the window at its start, ch7: both icons; ch3: live only; before start and after end: none.
        assertIcons(now, now + 60, "ch7", View.VISIBLE, View.VISIBLE);
        assertIcons(now - 60, now + 60, "ch3", View.VISIBLE, View.INVISIBLE);
        assertIcons(now + 60, now + 120, "ch7", View.INVISIBLE, View.INVISIBLE);
        assertIcons(now - 120, now - 1, "ch7", View.INVISIBLE, View.INVISIBLE);
    }

    /**
     * Builds one match with the given window and channel, shows it in a schedule page hosted by a
     * plain FragmentActivity, and checks the visibility of the live and play icons.
     */
    private void assertIcons(long start, long end, String via, int live, int play) {
        JsonArray entries = new JsonParser().parse("[{\"title\":\"t\",\"team_1\":\"A\",\"team_2\":\"B\",\"start_time\":" + start
                + ",\"end_time\":" + end + ",\"live_via\":\"" + via + "\",\"gallery\":[]}]").getAsJsonArray();
        // The entries are handed over before the commit that builds the view, and commitNow
        // attaches the page at once so getView is ready for the checks.
        FragmentIndexSchedule page = FragmentIndexSchedule.newInstance("0", 0);
        page.setJsonArray(entries);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(live, page.getView().findViewById(R.id.icn_schedule_live).getVisibility());
        assertEquals(play, page.getView().findViewById(R.id.icn_schedule_playgame).getVisibility());
    }
}
