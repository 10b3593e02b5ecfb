// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Facebook's web dialogs (app requests, feed posts). Facebook's pages cannot be shown here: the
 * dialog lists what would be sent, Send completes it with a new request or post id, Cancel
 * completes it with a cancellation.
 */
public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, final String idKey, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle("Facebook");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        StringBuilder shown = new StringBuilder();
        // Where the SDK loads Facebook's page in a web view, this stub shows only the params, one
        // "key: value" line each.
        for (String key : params.keySet()) shown.append(key).append(": ").append(params.get(key)).append('\n');
        text.setText(shown);
        layout.addView(text);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString(idKey, UUID.randomUUID().toString());
                dismiss();
                if (listener != null) listener.onComplete(values, null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onComplete(null, new FacebookOperationCanceledException("cancelled"));
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private static class Builder {
        final Context context;
        final Bundle params;
        final String idKey;
        OnCompleteListener listener;

        /**
         * The session is ignored here, unlike the SDK, whose builders take the access token from
         * it.
         */
        Builder(Context context, Session session, Bundle params, String idKey) {
            this.context = context;
            this.params = params;
            this.idKey = idKey;
        }

        public WebDialog build() {
            return new WebDialog(context, idKey, params, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, "request");
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Unlike the SDK, this builder has no setOnCompleteListener, so its dialog tells no listener
     * of Send or Cancel.
     */
    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, "post_id");
        }
    }
}
