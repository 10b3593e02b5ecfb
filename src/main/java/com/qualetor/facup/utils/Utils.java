package com.qualetor.facup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.qualetor.facup.ActivityShowPoint;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final String TAG = "Utils";

    public static void clearGC() {
        System.gc();
    }

    /** The thumbnail resizer's URL for an image path at the given size; crop is "yes" or "no". */
    public static String GetRealImageUrl(String base, String image, String width, String height, String crop) {
        return base + "?src=" + image + "&w=" + width + "&h=" + height + "&crop=" + crop;
    }

    /** Epoch seconds as text in the given pattern, Thai month and day names, Buddhist-era year. */
    public static String LongDateToFormatTH(long seconds, String pattern) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        String year = String.valueOf(c.get(Calendar.YEAR) + 543);
        return LongDateToFormat(seconds, pattern.replace("yyyy", "'" + year + "'"), "th");
    }

    /** Epoch seconds as text in the given pattern, month and day names in the given language. */
    public static String LongDateToFormat(long seconds, String pattern, String language) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(language));
        format.setCalendar(Calendar.getInstance(Locale.US));
        return format.format(new Date(seconds * 1000));
    }

    /** How long ago a board post was made, both times in milliseconds. */
    public static String CompareFormatTime(long now, long time) {
        long minutes = Math.max(0, (now - time) / 60000);
        if (minutes < 1) return "เมื่อสักครู่";
        if (minutes < 60) return minutes + " นาทีที่แล้ว";
        if (minutes < 24 * 60) return (minutes / 60) + " ชั่วโมงที่แล้ว";
        return LongDateToFormatTH(time / 1000, "d MMM yyyy HH:mm");
    }

    public static String priceToString(double price) {
        return new DecimalFormat("#,##0").format(price);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "md5 " + e);
            return "";
        }
    }

    /** The bitmap cut to a circle, for avatars. */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Plays an mp3 from the app's assets. */
    public static void SetPlaySound_Facup(Context context, String asset) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(asset);
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Logger.e(TAG, "SetPlaySound_Facup " + asset + " " + e);
        }
    }

    public static void SetVibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(milliseconds);
    }

    /** Shows the points won (or the message, with no points) in ActivityShowPoint. */
    public static void ShowPoint(Activity activity, int point, String title) {
        Intent intent = new Intent(activity, ActivityShowPoint.class);
        intent.putExtra("extra_point", point);
        intent.putExtra("extra_title", title);
        activity.startActivity(intent);
    }

    /** Starts the app of the given package afresh, from its launcher screen. */
    public static void startApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
