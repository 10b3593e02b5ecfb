// Stand-in for L-Dialogs (uk.me.lewisdeane.ldialogs, not served here): a working list dialog.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** A list dialog: a title and rows; choosing a row dismisses it and tells the ListClickListener. */
public class CustomListDialog {
    public interface ListClickListener {
        void onListItemSelected(int index, String[] items, String selected);
    }

    private final AlertDialog dialog;
    private ListClickListener listener;

    private CustomListDialog(final Builder b) {
        TextView title = new TextView(b.context);
        title.setText(b.title);
        title.setTextColor(b.titleColor);
        title.setTextSize(b.titleTextSize);
        title.setPadding(24, 24, 24, 24);
        title.setGravity(b.titleAlignment == BaseDialog.Alignment.CENTER ? Gravity.CENTER
                : (b.titleAlignment == BaseDialog.Alignment.RIGHT) != b.rightToLeft ? Gravity.RIGHT : Gravity.LEFT);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(b.context, android.R.layout.simple_list_item_1, b.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(b.itemColor);
                row.setTextSize(b.itemTextSize);
                row.setGravity(b.rightToLeft ? Gravity.RIGHT : Gravity.LEFT);
                return row;
            }
        };
        dialog = new AlertDialog.Builder(b.context, b.darkTheme ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCustomTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null) listener.onListItemSelected(which, b.items, b.items[which]);
                    }
                })
                .create();
    }

    public void setListClickListener(ListClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        final Context context;
        final String title;
        final String[] items;
        boolean darkTheme;
        int titleColor = Color.BLACK;
        int itemColor = Color.DKGRAY;
        float titleTextSize = 18;
        float itemTextSize = 16;
        boolean rightToLeft;
        BaseDialog.Alignment titleAlignment = BaseDialog.Alignment.LEFT;

        public Builder(Context context, String title, String[] items) {
            this.context = context;
            this.title = title;
            this.items = items;
        }

        public Builder darkTheme(boolean dark) {
            darkTheme = dark;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder titleAlignment(BaseDialog.Alignment alignment) {
            titleAlignment = alignment;
            return this;
        }

        public Builder itemColor(int color) {
            itemColor = color;
            return this;
        }

        public Builder titleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder itemTextSize(int size) {
            itemTextSize = size;
            return this;
        }

        public Builder rightToLeft(boolean rtl) {
            rightToLeft = rtl;
            return this;
        }

        public CustomListDialog build() {
            return new CustomListDialog(this);
        }
    }
}
