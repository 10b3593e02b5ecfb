/*
 * Shows a menu list in a RecyclerView built from a Gson JsonArray, one row per element, each with
 * a title and an icon chosen by its numeric "no" field. setDao supplies the data and
 * setItemListener the click callback. onCreateViewHolder hands the current listener to each new
 * holder. bind reads the element at the row's position and reports taps back through MenuListener
 * with that position.
 */
package com.qualetor.facup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private static final String TAG = "MenuAdapter";
    private Context context;
    /**
     * Menu entries. While this is null, getItemCount returns 0, so bind is never reached without
     * data.
     */
    private JsonArray jsonArray;
    MenuListener itemListener;

    public void setDao(JsonArray ja) {
        jsonArray = ja;
    }

    public interface MenuListener {
        void onMenuClick(View v, int position);
    }

    /**
     * Call this before rows are created. Each holder copies the listener when it is built, so
     * holders made earlier keep the previous one.
     */
    public void setItemListener(MenuListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item, parent, false);
        return new MenuAdapter.ViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return jsonArray == null ? 0 : jsonArray.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        MenuListener itemListener;

        public ViewHolder(View view, MenuListener itemLister) {
            super(view.getRootView());
            this.view = view;
            this.itemListener = itemLister;
        }

        public void bind(final int position) {
            int drawable = R.drawable.ic_home;
            JsonObject jo = jsonArray.get(position).getAsJsonObject();
            String url = "";
            int no = 0;
            String text = "";
            String icon = "";

            // Missing keys fall back to 0 or the empty string, so an entry without "no" gets the
            // icon for 0 rather than the default one.
            no = jo.has("no") ? jo.get("no").getAsInt() : 0;
            text = jo.has("text") ? jo.get("text").getAsString() : "";
            icon = jo.has("icon") ? jo.get("icon").getAsString() : "";
            url = jo.has("url") ? jo.get("url").getAsString() : "";

            Logger.d(TAG, "text " + text);
            Logger.d(TAG, "no " + no);

            // Example: no 2 shows ic_result, while any value outside 0 to 4, such as 7 or -1,
            // shows ic_home.
            switch (no) {
                case 0:drawable = R.drawable.ic_home_main;break;
                case 1:drawable = R.drawable.ic_calendar;break;
                case 2:drawable = R.drawable.ic_result;break;
                case 3:drawable = R.drawable.ic_video;break;
                case 4:drawable = R.drawable.ic_news;break;
                default:drawable = R.drawable.ic_home;break;
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);

            tvTitle.setText(text);
            ivMenu.setImageResource(drawable);

            // Each bind installs a new listener, so a reused row reports the position it was last
            // bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onMenuClick(v, position);
                }
            });
        }
    }
}
