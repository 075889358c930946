/*
 * Static drawing helpers: rounded rectangles drawn through a ShapeDrawable, background
 * descriptions kept as maps of thousandth-based sizes, drawable-to-bitmap conversion, view ID
 * generation and a Picasso transformation that rescales to a computed height. The addBg overloads
 * fill in zero margins, padding and padding colour, then append one map per call to a list the
 * caller owns. drawRoundBackground later reads one such map, scales every size by
 * perfectHeight/1000 and draws it through drawRound in two passes: a padding frame, then a
 * gradient body. The remaining helpers stand alone.
 */
package com.lorsatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;

import com.squareup.picasso.Transformation;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Drawhelper {

    /**
     * Each corner is circular, because its value serves as both the x and y radius. Argument order
     * is left-top, right-top, left-bottom, right-bottom, which differs from the clockwise order
     * that addBg takes.
     */
    public static void drawRound(Canvas canvas, int left, int top, int right, int bottom, RectF rect, int lt, int rt, int lb, int rb, int fillColor, Shader shader) {
        drawRound(canvas, left, top, right, bottom, rect, lt, lt, rt, rt, rb, rb, lb, lb, fillColor, shader);
    }

    public static void drawRound(Canvas canvas, int left, int top, int right, int bottom, RectF rect, int lt1, int lt2, int rt1, int rt2, int rb1, int rb2, int lb1, int lb2, int fillColor, Shader shader) {
        // RoundRectShape reads radii as x,y pairs clockwise from the top-left, so the pairs are
        // laid out in that order. The same array also rounds the inner cut-out when rect is given.
        float[] outerRects = new float[]{lt2, lt1, rt1, rt2, rb2, rb1, lb1, lb2};
        // With a non-null rect, its four fields are insets from each edge and only the band
        // between the outer and inner shapes is painted. With null, the whole rounded rectangle is
        // filled.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRects, rect, outerRects));
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(fillColor);
        // When a shader is set, it supplies the visible colours in place of fillColor.
        if (shader != null) {
            paint.setShader(shader);
        }
        shapeDrawable.setBounds(left, top, right, bottom);
        shapeDrawable.draw(canvas);
    }


    //获取屏幕的宽所占屏幕宽/高最小的比例 例如1000为100%  800为80%
    public static int getPercentSize(Context context, int percent) {
        // Worked example: a 1080x1920 screen with percent 500 gives 500*1080/1000 = 540.
        int smallSize = Math.min(getWidthPixels(context), getHeightPixels(context));
        return percent * smallSize / 1000;
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;

    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    public static void addBg(List<HashMap<String, Integer>> mBgList, int height, int lt, int rt, int rb, int lb, int shaderH1, int shaderH2, int shader) {
        // Resolves to the margin overload with zero margins, which in turn stores zero padding and
        // a padding colour of 0.
        addBg(mBgList, height, lt, rt, rb, lb, 0, 0, 0, 0, shaderH1, shaderH2, shader);
    }

    public static void addBg(List<HashMap<String, Integer>> mBgList, int height, int lt, int rt, int rb, int lb, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int paddingColor, int shaderH1, int shaderH2, int shader) {
        addBg(mBgList, height, lt, rt, rb, lb, 0, 0, 0, 0, paddingLeft, paddingTop, paddingRight, paddingBottom, paddingColor, shaderH1, shaderH2, shader);
    }

    public static void addBg(List<HashMap<String, Integer>> mBgList, int height, int lt, int rt, int rb, int lb, int marginLeft, int marginTop, int marginRight, int marginBottom, int shaderH1, int shaderH2, int shader) {
        addBg(mBgList, height, lt, rt, rb, lb, marginLeft, marginTop, marginRight, marginBottom, 0, 0, 0, 0, 0, shaderH1, shaderH2, shader);
    }

    //记录背景参数，尺寸在绘制时按千分比缩放
    public static void addBg(List<HashMap<String, Integer>> mBgList, int height, int lt, int rt, int rb, int lb, int marginLeft, int marginTop, int marginRight, int marginBottom, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int paddingColor, int shaderH1, int shaderH2, int shader) {
        // Corners arrive clockwise (lt, rt, rb, lb) but are stored under named keys, so
        // drawRoundBackground reads them by name. Every key is written on each call, and
        // drawRoundBackground depends on that because a missing key would fail when unboxed.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("height", height);
        hashMap.put("rightTop", rt);
        hashMap.put("leftTop", lt);
        hashMap.put("rightBottom", rb);
        hashMap.put("leftBottom", lb);
        hashMap.put("paddingLeft", paddingLeft);
        hashMap.put("paddingTop", paddingTop);
        hashMap.put("paddingRight", paddingRight);
        hashMap.put("paddingBottom", paddingBottom);
        hashMap.put("paddingColor", paddingColor);
        hashMap.put("marginLeft", marginLeft);
        hashMap.put("marginTop", marginTop);
        hashMap.put("marginRight", marginRight);
        hashMap.put("marginBottom", marginBottom);
        hashMap.put("shaderStart", shaderH1);
        hashMap.put("shaderEnd", shaderH2);
        hashMap.put("shaderType", shader);
        mBgList.add(hashMap);
    }

    /**
     * Every stored size is multiplied by perfectHeight and divided by 1000 with integer
     * truncation; for example, marginLeft 20 at perfectHeight 1080 gives 21. changeHeight is a
     * vertical offset in the same thousandth units, and the drawing spans downward from the scaled
     * offset by the background height.
     */
    public static void drawRoundBackground(Canvas canvas, int changeHeight, int width, int defauleHeight, HashMap<String, Integer> bgMap, int perfectHeight) {
        // Padding is forced to be non-negative, while margins keep their sign.
        int paddingLeft = Math.abs(bgMap.get("paddingLeft") * perfectHeight / 1000);
        int paddingTop = Math.abs(bgMap.get("paddingTop") * perfectHeight / 1000);
        int paddingRight = Math.abs(bgMap.get("paddingRight") * perfectHeight / 1000);
        int paddingBottom = Math.abs(bgMap.get("paddingBottom") * perfectHeight / 1000);
        int marginLeft = bgMap.get("marginLeft") * perfectHeight / 1000;
        int marginTop = bgMap.get("marginTop") * perfectHeight / 1000;
        int marginRight = bgMap.get("marginRight") * perfectHeight / 1000;
        int marginBottom = bgMap.get("marginBottom") * perfectHeight / 1000;
        // A stored height of 0 means defauleHeight, which is already in pixels, plus the scaled
        // offset. For example, defauleHeight 300, changeHeight 100 and perfectHeight 1000 give
        // bgHeight 400 and bgBottom 500.
        int bgHeight = (bgMap.get("height") == 0 ? (defauleHeight + changeHeight * perfectHeight / 1000) : (bgMap.get("height") * perfectHeight / 1000));
        changeHeight = changeHeight * perfectHeight / 1000;
        int bgBottom = changeHeight + bgHeight;
        int bgTop = changeHeight + marginTop;
        // First pass: the padding values act as insets, so only the border band inside the margins
        // is filled, in paddingColor.
        drawRound(canvas, marginLeft, bgTop, width - marginRight, bgBottom - marginBottom + 1, new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom),
                bgMap.get("leftTop") * perfectHeight / 1000, bgMap.get("rightTop") * perfectHeight / 1000, bgMap.get("leftBottom") * perfectHeight / 1000, bgMap.get("rightBottom") * perfectHeight / 1000
                , bgMap.get("paddingColor"), null);
        //shaderType==0 竖向渐变,==-1 默认渐变色,其他为横向渐变
        LinearGradient shader = (bgMap.get("shaderType") == 0 ? new LinearGradient(0, 0, 0, (bgBottom - changeHeight)//渐变色
                , bgMap.get("shaderStart"), bgMap.get("shaderEnd"), Shader.TileMode.CLAMP) : (bgMap.get("shaderType") == -1 ?
                new LinearGradient(0, 0, 0, (bgBottom - changeHeight)//渐变色
                        , new int[]{Color.parseColor("#529FEF"), Color.parseColor("#2a89eb"), Color.parseColor("#2a89eb")}, new float[]{0, 0.4f, 1}, Shader.TileMode.CLAMP)
                : new LinearGradient(0, 0, width, 0, bgMap.get("shaderStart"), bgMap.get("shaderEnd"), Shader.TileMode.CLAMP)));
        // The gradient uses canvas coordinates starting at 0. Kinds 0 and -1 run vertically over
        // bgHeight, with -1 using three fixed colours at stops 0, 0.4 and 1; any other kind runs
        // horizontally across the full width. This second pass fills the area inside both margins
        // and padding.
        drawRound(canvas, marginLeft + paddingLeft, marginTop + paddingTop + changeHeight, width - marginRight - paddingRight, bgBottom - marginBottom - paddingBottom + 1, null,
                bgMap.get("leftTop") * perfectHeight / 1000, bgMap.get("rightTop") * perfectHeight / 1000, bgMap.get("leftBottom") * perfectHeight / 1000, bgMap.get("rightBottom") * perfectHeight / 1000
                , bgMap.get("shaderStart"), shader);
    }

    //将Drawable转化为Bitmap
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, int width, int height) {
        // Non-opaque drawables get ARGB_8888 so alpha is kept; opaque ones use RGB_565, which has
        // no alpha channel and half the memory per pixel. createBitmap throws if width or height
        // is not positive.
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's existing bounds so it stretches to the full bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    //将Drawable转化为Bitmap
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, View view) {
        // Drawables without an intrinsic size report -1, as a ColorDrawable does, and take the
        // view's current size instead. A view not yet laid out reports 0, which createBitmap
        // rejects.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0) {
            width = view.getWidth();
        }
        if (height <= 0) {
            height = view.getHeight();
        }
        return drawableToBitmap(context, drawable, width, height);
    }

    /**
     * Atomic because it is shared by every caller of generateViewId on older platforms.
     */
    private static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // API 17 and later use the framework's generator; older versions emulate it with the
        // shared counter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // compareAndSet fails if another thread advanced the counter after get. The loop then
            // rereads and retries, so no two callers receive the same value.
            for (; ; ) {
                final int result = sNextGeneratedId.get();

                int newValue = result + 1;
                // Wraps from 0x00ffffff back to 1, keeping the top byte zero and so away from
                // resource IDs, whose top byte is nonzero.
                if (newValue > 0x00ffffff) newValue = 1;
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }


    //图片转化工具，等比例缩放
    public static Transformation getScalerImage(final Context context, final int desireWidth) {
        return new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // The target height comes from DrawUtils.calculateHeight for the requested width.
                // The width is then derived so the source aspect ratio is kept.
                int height = DrawUtils.calculateHeight(context, desireWidth);
                double scaleRate;
                int width;


                // Both branches give width ≈ height × sourceWidth / sourceHeight. With a target
                // height of 200, a 400x800 source gives scaleRate 2 and width 100, and an 800x400
                // source gives scaleRate 2 and width 400.
                if (source.getHeight() > source.getWidth() || source.getHeight() == source.getWidth()) {
                    scaleRate = (double) source.getHeight() / (double) source.getWidth();
                    width = (int) ((double) height / scaleRate);
                    // A zero dimension would make createScaledBitmap throw, so scaling is skipped
                    // and the source is returned unchanged.
                    if (width != 0 && height != 0) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, false);
                        // createScaledBitmap can return the same instance when no resize is
                        // needed. The source is recycled only when a distinct bitmap came back, as
                        // Picasso requires when a transformation returns a new bitmap.
                        if (bitmap != source) {
                            source.recycle();
                            source = bitmap;
                        }
                    }

                } else {
                    scaleRate = (double) source.getWidth() / (double) source.getHeight();
                    width = (int) ((double) height * scaleRate);
                    if (width != 0 && height != 0) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, false);
                        if (bitmap != source) {
                            source.recycle();
                            source = bitmap;
                        }
                    }

                }


                return source;
            }

            @Override
            public String key() {
                return "transformation desiredWidth";
            }
        };

    }
}
