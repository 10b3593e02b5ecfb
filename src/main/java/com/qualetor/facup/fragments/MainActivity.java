/*
 * Builds the main screen. It stores the display size in MainGlobals, loads the menu rows from
 * assets/menu.json into MainGlobals and into a horizontal RecyclerView, and swaps the fragment in
 * content_frame when a row is tapped. MenuAdapter calls onMenuClick back through the listener set
 * on it. On a first creation it also adds the login and live-game fragments and shows row 0.
 */
package com.qualetor.facup.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualetor.facup.R;
import com.qualetor.facup.adapter.MenuAdapter;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The launcher: the toolbar, the sign-in strip (FragmentLogin), the menu of assets/menu.json, the
 * screen of the chosen row, the live game entry (FragmentLiveGame) and the ads.
 */
public class MainActivity extends AppCompatActivity implements MenuAdapter.MenuListener {
    private static final String TAG = "MainActivity";

    private final MainGlobals mg = MainGlobals.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Stored before any fragment is created below, so fragments can read the pixel sizes from
        // MainGlobals.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mg.set_widthPixels(metrics.widthPixels);
        mg.set_heightPixels(metrics.heightPixels);

        mg.set_JArrayMenu(readMenu());
        MenuAdapter menuAdapter = new MenuAdapter();
        menuAdapter.setItemListener(this);
        menuAdapter.setDao(mg.get_JArrayMenu());
        RecyclerView menu = (RecyclerView) findViewById(R.id.menu_list);
        menu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menu.setAdapter(menuAdapter);

        // Only on a first creation: after a rotation or restore the fragment manager brings back
        // the fragments it held, and adding them again would stack duplicates in the frames.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_frame, new FragmentLogin())
                    .add(R.id.live_game_frame, new FragmentLiveGame())
                    .commit();
            // Shows the first menu row's screen as the start page, with a null view since no tap
            // occurred.
            onMenuClick(null, 0);
        }
    }

    private JsonArray readMenu() {
        try (InputStream in = getAssets().open("menu.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token, which Gson parses and which must be a JSON array.
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonArray();
        } catch (Exception e) {
            Logger.e(TAG, "menu.json " + e);
            // Any failure, whether a missing asset, an empty file, or malformed or non-array JSON,
            // is logged and yields an empty menu.
            return new JsonArray();
        }
    }

    /** Shows the screen of the menu row's "no". */
    @Override
    public void onMenuClick(View v, int position) {
        JsonObject row = mg.get_JArrayMenu().get(position).getAsJsonObject();
        Fragment fragment;
        // Each row needs an integer "no" and a "text". Values 1 to 4 pick a screen and any other
        // number falls to FragmentIndex; for example, a row {"no":3,"text":"Video"} shows
        // FragmentVideo titled Video.
        switch (row.get("no").getAsInt()) {
            case 1: fragment = new FragmentMatchSchedule(); break;
            case 2: fragment = new FragmentResult(); break;
            case 3: fragment = new FragmentVideo(); break;
            case 4: fragment = new FragmentNews(); break;
            default: fragment = new FragmentIndex(); break;
        }
        setTitle(row.get("text").getAsString());
        // replace removes whatever fragment content_frame held, so only one menu screen exists at
        // a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
