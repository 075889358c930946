/*
 * Turns a DSP's creative type and the assets an ad actually carries into the numeric view type
 * used for rendering. Subclasses parse the response JSON and build ZZAdEntity lists, and
 * getViewType is the shared step that classifies each entity. It first picks a view type from the
 * creative type, combined with the placement dspType where the creative type does not fix one,
 * then checks the entity has the assets that type needs, falling back to inferring a type from
 * those assets. Finally it fills in a missing icon, title or description so the chosen layout can
 * be drawn.
 */
package com.android.sdk.ad.dsp.core.common.dsp;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseResponseEntity {

    // 三方广告内容类型creativeType
    public static final int CREATIVE_TYPE_UNKNOWN = -1;
    /**
     * Creative types 22–24 and 32–34 already name the placement, so they map to one view type
     * each; 1, 10, 20 and 30 take their placement from dspType.
     */
    protected static final int CREATIVE_TYPE_TEXT = 1;
    protected static final int CREATIVE_TYPE_IMAGE_TEXT = 10;
    protected static final int CREATIVE_TYPE_IMAGE = 20;
    protected static final int CREATIVE_TYPE_NATIVE_IMAGE = 21;
    protected static final int CREATIVE_TYPE_HTML = 30;
    protected static final int CREATIVE_TYPE_NATIVE_HTML = 31;
    protected static final int CREATIVE_TYPE_NATIVE = 40;

    protected static final int CREATIVE_TYPE_BANNER_IMAGE = 22;
    protected static final int CREATIVE_TYPE_BANNER_HTML = 32;
    protected static final int CREATIVE_TYPE_INTERSTITIAL_IMAGE = 23;
    protected static final int CREATIVE_TYPE_INTERSTITIAL_HTML = 33;
    protected static final int CREATIVE_TYPE_OPENING_IMAGE = 24;
    protected static final int CREATIVE_TYPE_OPENING_HTML = 34;

    /**
     * 解析DPS广告请求结果的JSONObject对象, 子类需要实现将样式类型对应的数据实体类的数据解析出来转换为ZZAdEntity对象
     */
    public abstract void parseJsonObject(JSONObject jsonObject);

    /**
     * 解析DPS广告请求结果的JSONObject对象后, 将样式类型对应的数据实体类转换为ZZAdEntity对象
     */
    public abstract List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity);

    /**
     * 根据三方广告内容类型和DSP配置信息, 获取ZZ视图类型viewType.
     */
    public static int getViewType(int crtType, ZZAdEntity zzAdEntity, DspConfigInfoEntity dspConfigInfoEntity) {
        // Reads dspType from the config and delegates to the full overload.
        return getViewType(dspConfigInfoEntity.getDspType(), crtType, zzAdEntity, dspConfigInfoEntity);
    }

    /**
     * 根据三方广告内容类型和DSP配置信息, 获取ZZ视图类型viewType.
     * dspType: 4原生, 1横幅, 2插屏, 3开屏;
     * viewType: 1大图, 2图文, 3文字, 4HTML, 横幅/插屏/开屏依次再加20/40/60, 0未知.
     */
    public static int getViewType(int dspType, int crtType, ZZAdEntity zzAdEntity, DspConfigInfoEntity dspConfigInfoEntity) {
        // A missing entity or config yields 0, the unknown view type.
        if (null == zzAdEntity || dspConfigInfoEntity == null) {
            return 0;
        }

        // 根据creativeType获取ZZ的样式viewType
        int viewType;
        switch (crtType) {
            // Example: a text creative with dspType 2 (interstitial) gives 3 + 40 = 43; a dspType
            // outside 1–4 gives 0.
            case CREATIVE_TYPE_TEXT:
                if (dspType == 4) {
                    viewType = 3;
                } else if (dspType == 1) {
                    viewType = 23;
                } else if (dspType == 2) {
                    viewType = 43;
                } else if (dspType == 3) {
                    viewType = 63;
                } else {
                    viewType = 0;
                }
                break;
            case CREATIVE_TYPE_IMAGE_TEXT:
                if (dspType == 4) {
                    viewType = 2;
                } else if (dspType == 1) {
                    viewType = 22;
                } else if (dspType == 2) {
                    viewType = 42;
                } else if (dspType == 3) {
                    viewType = 62;
                } else {
                    viewType = 0;
                }
                break;
            case CREATIVE_TYPE_IMAGE:
                if (dspType == 4) {
                    viewType = 1;
                } else if (dspType == 1) {
                    viewType = 21;
                } else if (dspType == 2) {
                    viewType = 41;
                } else if (dspType == 3) {
                    viewType = 61;
                } else {
                    viewType = 0;
                }
                break;
            // The placement is fixed by the creative type, so dspType is ignored here.
            case CREATIVE_TYPE_NATIVE_IMAGE:
                viewType = 1;
                break;
            case CREATIVE_TYPE_BANNER_IMAGE:
                viewType = 21;
                break;
            case CREATIVE_TYPE_INTERSTITIAL_IMAGE:
                viewType = 41;
                break;
            case CREATIVE_TYPE_OPENING_IMAGE:
                viewType = 61;
                break;
            case CREATIVE_TYPE_HTML:
                if (dspType == 4) {
                    viewType = 4;
                } else if (dspType == 1) {
                    viewType = 24;
                } else if (dspType == 2) {
                    viewType = 44;
                } else if (dspType == 3) {
                    viewType = 64;
                } else {
                    viewType = 0;
                }
                break;
            case CREATIVE_TYPE_NATIVE_HTML:
                viewType = 4;
                break;
            case CREATIVE_TYPE_BANNER_HTML:
                viewType = 24;
                break;
            case CREATIVE_TYPE_INTERSTITIAL_HTML:
                viewType = 44;
                break;
            case CREATIVE_TYPE_OPENING_HTML:
                viewType = 64;
                break;
            // Native creatives are classified by assets in the order image, icon plus text, HTML,
            // text, and always get the base values 1–4 whatever the dspType; for example a native
            // ad with an image URL under dspType 1 gets 1, not 21.
            case CREATIVE_TYPE_NATIVE:
                if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                    viewType = 1;
                } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl()) && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                    viewType = 2;
                } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                    viewType = 4;
                } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    viewType = 3;
                } else {
                    viewType = 0;
                }
                break;
            default:
                // Any other value, including CREATIVE_TYPE_UNKNOWN, is classified from the
                // entity's assets by placement.
                viewType = handleNoCreativeType(dspType, zzAdEntity);
                break;
        }

        //viewType正确性判断
        if (viewType == 1 || viewType == 21 || viewType == 41  || viewType == 61) {
            if (TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                viewType = handleNoCreativeType(dspType, zzAdEntity);
            }
        } else if (viewType == 2 || viewType == 22 || viewType == 42  || viewType == 62) {
            // Because && binds tighter than ||, this fails when there is neither an image nor an
            // icon, or when there is neither a title nor a description.
            if (TextUtils.isEmpty(zzAdEntity.getImgUrl()) && TextUtils.isEmpty(zzAdEntity.getIconUrl())
                    || TextUtils.isEmpty(zzAdEntity.getTitle()) && TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = handleNoCreativeType(dspType, zzAdEntity);
            }
        } else if (viewType == 4 || viewType == 24 || viewType == 44  || viewType == 64) {
            if (TextUtils.isEmpty(zzAdEntity.getHtml())) {
                viewType = handleNoCreativeType(dspType, zzAdEntity);
            }
        } else if (viewType == 3 || viewType == 23 || viewType == 43  || viewType == 63) {
            if (TextUtils.isEmpty(zzAdEntity.getTitle()) && TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = handleNoCreativeType(dspType, zzAdEntity);
            }
        }

        // ZZAdEntity属性处理, 方便UI处理
        if (viewType == 2 || viewType == 22 || viewType == 42 || viewType == 62) {
            if (TextUtils.isEmpty(zzAdEntity.getIconUrl())) {
                zzAdEntity.setIconUrl(zzAdEntity.getImgUrl());
            }
            // Only interstitial and opening layouts need both lines of text; title and description
            // are copied into each other, and since validation guarantees at least one of them is
            // non-empty, both end up filled.
            if (viewType == 42 || viewType == 62) {
                if (TextUtils.isEmpty(zzAdEntity.getTitle())) {
                    zzAdEntity.setTitle(zzAdEntity.getDesc());
                } else if (TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    zzAdEntity.setDesc(zzAdEntity.getTitle());
                }
            }
        }

        return viewType;
    }

    // 根据广告实体已有的素材推断视图类型
    private static int handleNoCreativeType(int dspType, ZZAdEntity zzAdEntity) {
        // A missing entity yields 0.
        if (zzAdEntity == null) {
            return 0;
        }
        int viewType = 0;
        // Each placement uses the same asset priority as the native case, image then icon with
        // text then HTML then text, adding its offset; 0 remains when nothing fits or dspType is
        // not 1–4.
        if (dspType == 4) {
            if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                viewType = 1;
            } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl()) && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                viewType = 2;
            } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                viewType = 4;
            } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = 3;
            }
        } else if (dspType == 1) {
            if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                viewType = 21;
            } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl()) && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                viewType = 22;
            } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                viewType = 24;
            } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = 23;
            }
        } else if (dspType == 2) {
            if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                viewType = 41;
            } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl()) && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                viewType = 42;
            } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                viewType = 44;
            } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = 43;
            }
        } else if (dspType == 3) {
            if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                viewType = 61;
            } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl()) && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                viewType = 62;
            } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                viewType = 64;
            } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) && !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                viewType = 63;
            }
        }
        return viewType;
    }
}
