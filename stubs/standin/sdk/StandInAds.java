/*
 * Stand-in helper (not part of the app): what the outside ad SDK stand-ins share. They answer on
 * the main thread, build one plain ad from the request (its slot id in the text, its pictures on
 * the stand-in server), report a view as shown once it is on screen (attached to a window), and
 * never reach the internet.
 */
package standin.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInAds {

    /** Error code of every stand-in's "no slot id" answer. */
    public static final int NO_SLOT = 40001;
    public static final String NO_SLOT_MSG = "no slot id";

    private StandInAds() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** A picture of the slot, served by the stand-in server's image route. */
    public static String imageUrl(String sdk, String slotId, String name) {
        return "http://ads.standin.example/" + sdk + "/" + slotId + "/" + name + ".png";
    }

    /** The plain ad view: its text on a solid colour. */
    public static TextView adView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        view.setMinHeight(120);
        return view;
    }

    /** The ad mark an SDK hands out as a bitmap. */
    public static Bitmap logo() {
        Bitmap bitmap = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /** Runs whenShown once, after the view is first attached to a window. */
    public static void onShown(final View view, final Runnable whenShown) {
        if (view.isAttachedToWindow()) {
            post(whenShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(whenShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** A full-screen ad over the activity: shown, clicked (a tap on it) and dismissed. */
    public static Dialog showDialog(Activity activity, String text, Runnable onShow, final Runnable onClick,
                                    final Runnable onDismiss) {
        final Dialog dialog = new Dialog(activity);
        TextView view = adView(activity, text);
        view.setOnClickListener(v -> onClick.run());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onDismiss.run());
        onShown(view, onShow);
        dialog.show();
        return dialog;
    }
}
