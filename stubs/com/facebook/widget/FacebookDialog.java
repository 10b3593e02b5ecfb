// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.Collection;

/**
 * The native share dialogs of the Facebook app, a host program that can't be had here. The setting
 * facebook.app (a JVM system property) says whether it is installed: "installed" lets a dialog start
 * the app's share screen for a result; unset, no dialog can show.
 */
public class FacebookDialog {
    public enum ShareDialogFeature { SHARE_DIALOG, PHOTOS }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A presented dialog, known again by the request code of its result. */
    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private static final int REQUEST_CODE = 0xFB;
    /** The Facebook app's share screen, which answers with the post's result extras. */
    private static final String SHARE_ACTION = "com.facebook.app.SHARE";

    private static boolean appInstalled() {
        return "installed".equals(System.getProperty("facebook.app"));
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return appInstalled();
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result != null && result.getBoolean("com.facebook.platform.extra.DID_COMPLETE");
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result == null ? null : result.getString("com.facebook.platform.extra.COMPLETION_GESTURE");
    }

    public static String getNativeDialogPostId(Bundle result) {
        return result == null ? null : result.getString("com.facebook.platform.extra.POST_ID");
    }

    private final Activity activity;

    private FacebookDialog(Activity activity) {
        this.activity = activity;
    }

    /** Starts the Facebook app's share screen for a result from the activity that built the dialog. */
    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        activity.startActivityForResult(new Intent(SHARE_ACTION), call.getRequestCode());
        return call;
    }

    private static FacebookDialog buildDialog(Activity activity) {
        if (!appInstalled()) {
            throw new FacebookException("no Facebook app: the native share dialog cannot be built");
        }
        return new FacebookDialog(activity);
    }

    public static class ShareDialogBuilder {
        private final Activity activity;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return buildDialog(activity);
        }
    }

    public static class PhotoShareDialogBuilder {
        private final Activity activity;

        public PhotoShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            return this;
        }

        public FacebookDialog build() {
            return buildDialog(activity);
        }
    }
}
