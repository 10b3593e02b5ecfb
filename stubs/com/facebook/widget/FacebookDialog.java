// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.Collection;

/** The native share dialogs of the Facebook app, which is not installed here: none can show. */
public class FacebookDialog {
    public enum ShareDialogFeature { SHARE_DIALOG, PHOTOS }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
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

    private FacebookDialog() {
    }

    public PendingCall present() {
        throw new FacebookException("no Facebook app to present the dialog");
    }

    private static FacebookDialog buildDialog() {
        throw new FacebookException("no Facebook app: the native share dialog cannot be built");
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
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
            return buildDialog();
        }
    }

    public static class PhotoShareDialogBuilder {
        public PhotoShareDialogBuilder(Activity activity) {
        }

        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            return this;
        }

        public FacebookDialog build() {
            return buildDialog();
        }
    }
}
