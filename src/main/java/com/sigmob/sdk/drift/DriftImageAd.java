/*
 * Downloads the image of a drift ad unit into the cache directory and keeps the resulting file,
 * reporting load progress to the AdStatusListener handed over by the controller. startLoad
 * announces the load, builds a request named by a hash of the material's image_src and passes it
 * with a callback to the queue from Networking.getDownloadQueue. In the callback's one-argument a
 * method the .temp file is renamed to .gif or .jpg by its detected type, or an earlier cached copy
 * is reused, before onLoadEnd fires; c reports the error through onLoadError. isValidUnit accepts
 * only units with material, a getCrid value and an image source.
 */
package com.sigmob.sdk.drift;

import android.content.Context;
import android.text.TextUtils;

import com.sigmob.sdk.base.common.AdActivity;
import com.sigmob.sdk.base.common.AdStatusListener;
import com.sigmob.sdk.base.common.BaseAd;
import com.sigmob.sdk.base.common.Networking;
import com.sigmob.sdk.base.common.logging.SdkLog;
import com.sigmob.sdk.base.common.utils.CacheUtil;
import com.sigmob.sdk.base.common.utils.FileTypeUtil;
import com.sigmob.sdk.base.common.utils.HashUtil;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;
import com.sigmob.volley.toolbox.d;
import com.sigmob.volley.toolbox.e;
import com.sigmob.volley.toolbox.h;
import com.sigmob.volley.toolbox.i;
import com.sigmob.volley.toolbox.j;

import java.io.File;
import java.util.Map;

class DriftImageAd extends BaseAd {
    /**
     * Set only by the download callback; null before it runs or when no file was found.
     */
    File imageFile;
    private j imageRequest;

    protected DriftImageAd(AdStatusListener statusListener) {
        super(statusListener);
    }

    @Override
    public void release() {
        super.release();
        // After the base release, the pending request gets its j() call and the reference is
        // dropped, so a second release skips this step.
        if (imageRequest != null) {
            imageRequest.j();
            imageRequest = null;
        }
    }

    @Override
    protected void startLoad(Context context, AdStatusListener statusListener) {

        // The passed listener replaces the stored one so the callbacks below report to it;
        // onLoadStart fires even with no unit, and a null unit then ends the load with no further
        // callback.
        this.listener = statusListener;

        if(this.listener != null){
            this.listener.onLoadStart(adUnit);
        }

        if (adUnit == null) {
            return;
        }
        final MaterialMeta materialMeta = adUnit.getMaterial();
        i queue = Networking.getDownloadQueue();
        // With no queue nothing is requested, and neither onLoadEnd nor onLoadError is called.
        if (queue != null) {
            // The name is a hash of the image source, so the same source always maps to the same
            // .temp, .gif and .jpg paths in the cache directory.
            final String filePath = HashUtil.hash(materialMeta.image_src);
            d dataCacheRequest = new d();
            dataCacheRequest.a = materialMeta.image_src;
            dataCacheRequest.b = e.PICTURE;
            // The callback below looks for this .temp path and renames it to its final extension.
            dataCacheRequest.c = CacheUtil.getCacheDirPath() + File.separator + filePath + ".temp";
            imageRequest = queue.a(dataCacheRequest, new h() {
                @Override
                public void a(final d dataCacheRequest) {
                    File tmp = new File(dataCacheRequest.c);
                    if (tmp.exists()) {
                        // rename the finished ".temp" download by its detected type
                        File tmpFile;
                        String uriEx = FileTypeUtil.getFileType(dataCacheRequest.c);
                        // Any type other than gif is stored as .jpg; e.g. a PNG download still
                        // ends up as the hash name plus .jpg.
                        if (uriEx.equals("gif")) {
                            tmpFile = new File(CacheUtil.getCacheDirPath() + File.separator + filePath + ".gif");
                        } else {
                            tmpFile = new File(CacheUtil.getCacheDirPath() + File.separator + filePath + ".jpg");
                        }
                        // Removing an older copy first lets the fresh download take the final
                        // name.
                        if(tmpFile.exists()){
                            tmpFile.delete();
                        }
                        tmp.renameTo(tmpFile);
                        imageFile = tmpFile;
                    } else {
                        // Without a .temp file, a .gif or .jpg from an earlier download of the
                        // same source is reused, .gif first; with neither, imageFile becomes null.
                        File gifImage = new File(CacheUtil.getCacheDirPath() + File.separator + filePath + ".gif");
                        File jpgImage = new File(CacheUtil.getCacheDirPath() + File.separator + filePath + ".jpg");
                        if (gifImage.exists()) {
                            imageFile = gifImage;
                        } else if (jpgImage.exists()) {
                            imageFile = jpgImage;
                        } else {
                            imageFile = null;
                        }
                    }
                    // onLoadEnd fires whether or not a file was found, so getImageFile can return
                    // null after a successful load callback.
                    if (DriftImageAd.this.listener != null) {
                        DriftImageAd.this.listener.onLoadEnd(DriftImageAd.this.adUnit);
                    }
                }

                @Override
                public void a(d dataCacheRequest, long progress, long total) {

                }

                @Override
                public void b(d dataCacheRequest) {

                }

                @Override
                public void c(d dataCacheRequest) {
                    // The error text is the message of the request's i field, replaced by
                    // String.valueOf(i.a.a) when i.a is non-null; i is passed to SdkLog.exception
                    // even when no listener is set.
                    if(DriftImageAd.this.listener !=null){
                        String message = dataCacheRequest.i.getMessage();
                        if(dataCacheRequest.i.a!=null){
                            message = String.valueOf(dataCacheRequest.i.a.a);
                        }
                        DriftImageAd.this.listener.onLoadError(DriftImageAd.this.adUnit,message);
                    }
                    SdkLog.exception("onErrorResponse: ",dataCacheRequest.i);
                }

            });
        }
    }

    @Override
    public void show(Context context, BaseAdUnit baseAdUnit) {
        // A null unit falls back to the stored adUnit, which is then used for both the base show
        // and the AdActivity launch.
        if (baseAdUnit == null) {
            baseAdUnit = adUnit;
        }
        super.show(context, baseAdUnit);
        AdActivity.start(context, AdActivity.class, baseAdUnit, broadcastIdentifier);
    }

    @Override
    public void prepare(Context context, Map<String, Object> map, BaseAdUnit baseAdUnit) {
        super.prepare(context, map, baseAdUnit);
    }

    public File getImageFile() {
        return imageFile;
    }

    @Override
    protected boolean isValidUnit(BaseAdUnit baseAdUnit) {
        if(baseAdUnit.getMaterial() == null){
            return false;
        }else if(TextUtils.isEmpty(baseAdUnit.getCrid())){
            return false;
        }

        MaterialMeta materialMeta = baseAdUnit.getMaterial();
        if(TextUtils.isEmpty(materialMeta.image_src)){
            return false;
        }
        return true;
    }
}
