/*
 * Builds a white branding strip that centres the host app's icon beside its name and an optional
 * one-line description. The icon, and the name when none is given, come from the running app's own
 * package through AppContext rather than from any ad. Everything is assembled in the constructor
 * inside one try block.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.DimenUtils;
import com.velraria.base.utils.PackageUtils;

public final class SplashAppInfoView extends RelativeLayout {
    public SplashAppInfoView(Context context, String name, String desc) {
        super(context);

        try {
            this.setBackgroundColor(Color.parseColor("#ffffff"));
            this.setId(this.hashCode());
            // Children use the app-wide context from AppContext; the constructor's context is only
            // passed to the superclass.
            LinearLayout row = new LinearLayout(AppContext.getContext());
             row.setOrientation(LinearLayout.HORIZONTAL);
             row.setGravity(Gravity.CENTER_VERTICAL);
            // getApplicationIcon can throw NameNotFoundException. It is caught below and ignored,
            // and because nothing has been added to this view yet, the view stays an empty white
            // box with its id set.
            Drawable ico = AppContext.getContext().getPackageManager().getApplicationIcon(AppContext.getContext().getPackageName());
            ImageView logo = new ImageView(AppContext.getContext());
             logo.setScaleType(ScaleType.FIT_XY);
             logo.setImageDrawable(ico);
             // The icon is stretched to fill a 60 dp square.
             row.addView(logo, new LayoutParams(DimenUtils.dpToPx(60.0F), DimenUtils.dpToPx(60.0F)));
             LinearLayout textColumn = new LinearLayout(AppContext.getContext());
             textColumn.setOrientation(LinearLayout.VERTICAL);
             textColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView labelTv = new TextView(AppContext.getContext());
             // An empty or null name falls back to the host app's label from PackageUtils.
             labelTv.setText(TextUtils.isEmpty(name)?PackageUtils.getAppLabel(AppContext.getContext().getPackageName()):name);
             labelTv.setTextColor(Color.parseColor("#333333"));
             labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0F);
             labelTv.setMaxLines(1);
             labelTv.setEllipsize(TruncateAt.END);
             textColumn.addView(labelTv);

            // The description line is added only when desc has text; otherwise the column holds
            // just the name.
            if(!TextUtils.isEmpty(desc)) {
                TextView descTv = new TextView(AppContext.getContext());
                 descTv.setText(desc);
                 descTv.setTextColor(Color.parseColor("#A8A8A8"));
                 descTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                 descTv.setMaxLines(1);
                 descTv.setEllipsize(TruncateAt.END);
                 textColumn.addView(descTv);
            }

            RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             // A 20-pixel gap separates the icon from the text column.
             columnParams.leftMargin = 20;
             row.addView(textColumn, columnParams);
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The row is centred both ways and kept 20 pixels from each side; these margins are
            // raw pixels, unlike the dp sizes used for the icon and text.
            rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rowParams.setMargins(20, 0, 20, 0);
            this.addView(row, rowParams);
        } catch (NameNotFoundException e) {
        }

    }
}
