/*
 * Builds ad requests for the native ad server and decodes its replies. It chooses the endpoint and
 * serializes device, app and slot details into a JSON body. buildRequest lets the base class
 * assemble the HTTP request and passes it through RequestSender with an AES key, and parseResponse
 * decrypts the reply with the same key, which getAesKey loads once and caches. Each failing stage
 * produces an error result with a numeric code instead of throwing, and buildRequestBody falls
 * back to an empty body.
 */
package com.ak.torch.plak.request;

import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.crypto.AesKeyProvider;
import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.net.HttpRequest;
import com.velraria.base.utils.Clock;
import com.velraria.base.utils.DeviceInfo;
import com.velraria.base.utils.DisplayUtils;
import com.velraria.base.utils.JsonHelper;
import com.velraria.base.utils.LocationTracker;
import com.velraria.base.utils.NetworkUtils2;
import com.velraria.base.utils.PackageUtils;
import com.velraria.base.utils.StringUtils2;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.http.RequestSender;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdMeta;
import com.ak.torch.base.model.DisplayConfig;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.base.result.ParseResult;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.request.BaseAdRequest;
import com.ak.torch.plak.nativead.NativeAdItem;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求
 */
public final class AdRequest extends BaseAdRequest {

    /**
     * getAesKey loads this key lazily; sending the request and decrypting the response share it.
     */
    private byte[] aesKey;
    /**
     * The uid stays empty until getUid computes it, and if hashing fails it stays empty so that
     * the next call retries.
     */
    private String uid = "";

    public AdRequest(com.ak.torch.base.model.AdRequest request) {
        super(request);
    }

    /**
     * 请求地址
     */
    @Override
    public String getUrl() {
        // TorchConfig.testAd selects the test host instead of the production host; both ask for
        // protocol version 4, matching the pver field in the body.
        StringBuilder url = new StringBuilder();
        if (TorchConfig.testAd) {
            url.append("http://test-m.adserver.example/adsdk?pver=4");
        } else {
            url.append("http://show-m.adserver.example/adsdk?pver=4");
        }
        return url.toString();
    }

    /**
     * 构建请求
     */
    @Override
    public byte[] buildRequestBody() {
        byte[] reqData;
        try {
            JSONObject json = new JSONObject();
            json.put("pver", 4);
            json.put("", TorchConfig.getSdkVersion());
            json.put("sdkcorev", "3107");
            json.put("channelid", 5);
            json.put("", 1);
            json.put("", DeviceInfo.getOsVersion());
            json.put("osvint", DeviceInfo.getSdkVersion());
            json.put("imei", DeviceInfo.getDeviceId());
            json.put("imsi", DeviceInfo.getSubscriberId());
            json.put("androidid", DeviceInfo.getAndroidId());
            json.put("mac", DeviceInfo.getMacAddress(AppContext.getContext()));
            json.put("model", DeviceInfo.getModel());
            json.put("", DisplayUtils.getDisplayWidth());
            json.put("", DisplayUtils.getDisplayHeight());
            json.put("", DisplayUtils.getDisplayDensity());

            json.put("brand", String.valueOf(DeviceInfo.getBrand()));

            json.put("serialid", String.valueOf(DeviceInfo.getSerial()));

            json.put("", DeviceInfo.getUniqueId());
            json.put("", TorchConfig.getFingerPrint());
            // A location string that Double.parseDouble cannot parse throws here, and the catch
            // below then replaces the whole body with an empty array.
            json.put("lon", Double.parseDouble(LocationTracker.getInstance().getLongitude()));
            json.put("lat", Double.parseDouble(LocationTracker.getInstance().getLatitude()));
            json.put("carrier", DeviceInfo.getOperator());
            json.put("", DisplayUtils.getDisplayDpi());
            json.put("net", NetworkUtils2.getNetworkType());
            json.put("time", String.valueOf(Clock.now()));
            json.put("bssid", NetworkUtils2.getConnectedBssid());
            // APP相关字段
            json.put("",
                    PackageUtils.getVersionName(AppContext.getContext().getPackageName()));

            json.put("appvint",
                    PackageUtils.getVersionCode(AppContext.getContext().getPackageName()));

            json.put("appname", PackageUtils.getAppLabel(AppContext.getContext().getPackageName()));

            json.put("apppkg", AppContext.getContext().getPackageName());

            // appchannel is omitted entirely when no channel is configured.
            if (!TextUtils.isEmpty(TorchConfig.channel)) {
                json.put("appchannel", TorchConfig.channel);
            }
            json.put("istest", TorchConfig.testAd ? 1 : 0);
            json.put("adtype", request.getIndex());
            // joinUtag and buildExtraJson each drop their whole input when it holds more than 20
            // entries.
            json.put("utag", joinUtag("", request.getRules().getUtagSet()));
            json.put("extra", buildExtraJson(request.getRules().getExtraMap()));

            DisplayConfig displayConfig = request.getSlotConfig();
            JSONArray spacesArray = new JSONArray();
            JSONObject spaces = new JSONObject();
            JsonHelper.put(spaces, "adspaceid", displayConfig.getAdSpaceId());
            // The requested count starts at 100 and is limited by clampAdNum; the field is written
            // only when the clamped value is positive.
            int adNum = 100;
            adNum = request.clampAdNum(adNum);
            if (adNum > 0) {
                JsonHelper.put(spaces, "", adNum);
            }

            TorchAdSpace adSpace = request.getAdSpace();
            // Optional ad space settings are copied only when they are present; the page channel
            // must also be non-empty.
            if (adSpace.getmSizes() != null) {
                JsonHelper.put(spaces, "sizes", adSpace.getmSizes());
            }
            if (adSpace.getmAdInfoTypes() != null) {
                JsonHelper.put(spaces, "adinfo_type", adSpace.getmAdInfoTypes());
            }

            if (adSpace.getmTestIds() != null) {
                JsonHelper.put(spaces, "ab_test_ids", adSpace.getmTestIds());
            }

            if (adSpace.getmKeyWorkds() != null){
                JsonHelper.put(spaces, "keywords", adSpace.getmKeyWorkds());
            }

            if(!TextUtils.isEmpty(adSpace.getmPageChannel())){
                JsonHelper.put(spaces, "channel", adSpace.getmPageChannel());
            }

            spacesArray.put(spaces);
            json.put("spaces", spacesArray);

            json.put("uid", getUid());
            //request type
            json.put("reqtype", request.getRules().getRequestType());
            // Recommendation tag ids are joined with underscores, so [3, 7] becomes 3_7; the field
            // is omitted when the list is null or empty.
            if (request.getRules().getRecomTagIds() != null && request.getRules().getRecomTagIds().size() > 0) {
                json.put("recom_tagid", android.text.TextUtils.join("_", request.getRules().getRecomTagIds()));
            }

            // recom_apppkg is sent only together with a non-empty recom_appname.
            if (!android.text.TextUtils.isEmpty(request.getRules().getRecomAppName())) {
                json.put("recom_appname", request.getRules().getRecomAppName());
                if (!android.text.TextUtils.isEmpty(request.getRules().getRecomAppPkg())) {
                    json.put("recom_apppkg", request.getRules().getRecomAppPkg());
                }
            }
            int reqTimes = request.getRules().getReqTimes();
            // Integer.MIN_VALUE means no request count was set, so reqtimes is left out.
            if (reqTimes != Integer.MIN_VALUE) {
                json.put("reqtimes", reqTimes);
            }
            ErrorLogger.debug(json.toString());
            reqData = json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // Any exception while filling the body, including a JSONException or an encoding
            // failure, results in an empty request body.
            reqData = new byte[0];
        }
        return reqData;
    }

    /**
     * A null set and a set of more than 20 tags both return an empty string; tags that
     * checkNameLength reduces to empty are skipped, and each kept tag is appended after the
     * delimiter.
     */
    private static String joinUtag(CharSequence delimiter, HashSet<String> tokens) {
        StringBuilder sb = new StringBuilder();
        if (null == tokens) return "";
        if (tokens.size() > 20) {
            ErrorLogger.debug("utag数量超过限制！");
            return "";
        }

        for (String token : tokens) {
            String valueTag = StringUtils2.checkNameLength(token);
            if (!valueTag.isEmpty()) {
                sb.append(delimiter).append(valueTag);
                ErrorLogger.debug("extra \"" + token + "");
            }
        }

        // Returns everything after the first character of the built string, or an empty string
        // when one character or none was built.
        if (sb.length() > 1) {
            return sb.substring(1, sb.length());
        } else {
            return "";
        }
    }

    /**
     * Copies only the entries whose key and value are both non-empty after checkNameLength; a null
     * map or a map of more than 20 entries gives an empty object rather than a partial one.
     */
    private static JSONObject buildExtraJson(HashMap<String, String> extraMap) throws JSONException {
        JSONObject extra = new JSONObject();
        if (extraMap == null) return extra;
        if (extraMap.size() > 20) {
            ErrorLogger.debug("extra数量超过限制！");
            return extra;
        }
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            String property = StringUtils2.checkNameLength(entry.getKey());
            String value = StringUtils2.checkNameLength(entry.getValue());
            if (!property.isEmpty() && !value.isEmpty()) {
                extra.put(property, value);
                ErrorLogger.debug("extra \"" + property + ":" + value + "");
            }
        }

        return extra;
    }

    /**
     * Hashes the device id, the package name and the context's hashCode, concatenated as strings,
     * and caches the result; any exception leaves uid empty so that the next call tries again.
     */
    private String getUid() {
        if (TextUtils.isEmpty(uid)) {
            try {
                this.uid = HashUtils.hash(
                        DeviceInfo.getDeviceId()
                                + AppContext.getContext().getApplicationInfo().packageName
                                + AppContext.getContext().hashCode());
            } catch (Exception e) {
                //Ignored
            }
        }
        return uid;
    }

    @Override
    public HttpRequest buildRequest() {
        // The base class builds the request and the unique id is appended as a parameter before
        // RequestSender applies the AES key. Any throwable is reported with code 11000002 and null
        // is returned, so callers must handle a null request.
        HttpRequest httpRequest = super.buildRequest();
        httpRequest.addParam("" + DeviceInfo.getUniqueId());
        try {
            httpRequest = RequestSender.send(httpRequest, getAesKey());
            return httpRequest;
        } catch (Throwable e) {
            new ErrorReport(11000002, "").setCause(e).report();
            return null;
        }
    }

    /**
     * The key is loaded on first use; if load returns null, the next call tries again.
     */
    private byte[] getAesKey() {
        if (aesKey == null) {
            aesKey = AesKeyProvider.load();
        }
        return aesKey;
    }

    /**
     * 解析接口响应
     */
    @Override
    public ParseResult parseResponse(byte[] data) {
        ParseResult parseResult = new ParseResult();
        byte[] decrypt;

        try {
            byte[] tAesKey = getAesKey();
            // A missing key or null data skips decryption and yields an empty array; that then
            // fails JSON parsing below and returns error 11000007.
            if (tAesKey == null || tAesKey.length <= 0 || data == null) {
                decrypt = new byte[0];
            } else {
                Cipher cipher;
                // With NoPadding the input must be a whole number of 16-byte AES blocks; otherwise
                // doFinal throws and the catch turns the exception into an error result.
                cipher = Cipher.getInstance("AES/CBC/NoPadding");

                SecretKeySpec keySpec = new SecretKeySpec(tAesKey, "AES");
                byte[] iv = "".getBytes();
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                decrypt = cipher.doFinal(data);
            }
        } catch (Throwable e) {
            parseResult.result = buildError(e);
            return parseResult;
        }

        if (decrypt == null) {
            parseResult.result = buildError(new NullPointerException("empty result"));
            return parseResult;
        }

        DownloadResult<List<AdData2>> parsed = new DownloadResult<>();
        List<AdData2> nativeAdValues = new ArrayList<>();

        // trim removes leading and trailing characters up to U+0020, which includes any NUL bytes
        // left at the end of the last block.
        String purified = new String(decrypt).trim();

        JSONObject json;
        try {
            json = new JSONObject(purified);
            parseResult.json = json;
        } catch (JSONException e) {
            parseResult.result = buildError(11000007);
            return parseResult;
        }

        // Any errno other than the string 0, including a missing errno, is reported as 11000001
        // with the value appended.
        String errorno = json.optString("errno");
        if (!"0".equals(errorno)) {
            parseResult.result = buildError(11000001, "" + errorno);
            return parseResult;
        }

        JSONArray ads;
        try {
            // A missing field, or one that is not an array, throws and maps to error 11000007.
            ads = json.getJSONArray("");
        } catch (JSONException e) {
            parseResult.result = buildError(11000007);
            return parseResult;
        }
        if (ads == null) {
            parseResult.result = buildError(11000008);
            return parseResult;
        }

        // Null entries and empty objects are skipped. An entry whose NativeAdItem constructor
        // throws JSONException is dropped, and parsing continues with the next entry.
        for (int idx = 0; idx < ads.length(); idx++) {
            JSONObject adJson = ads.optJSONObject(idx);
            if (adJson != null && adJson.keys().hasNext()) {
                try {
                    String slotId = request.getSlotConfig().getSlotId();
                    String adSpaceId = request.getAdSpaceId();
                    String displayConfigId = request.getSlotConfig().getAdSpaceId();
                    String requestId = request.getRequestId();
                    long timestamp = Clock.now();
                    // order is the position in the server array, counting skipped entries; if
                    // entry 0 is empty, the first kept ad has order 1.
                    int order = idx;
                    int adIndex = request.getIndex();
                    int layoutType = request.getLayoutType();
                    // Every ad in one response shares the slot, space and request ids, the request
                    // index and the layout type; only timestamp and order differ.
                    AdMeta adMeta = new AdMeta(slotId, adSpaceId, displayConfigId, requestId, timestamp, order, adIndex, layoutType);
                    nativeAdValues.add(new NativeAdItem(adJson, adMeta));
                } catch (JSONException e) {
                    buildError(11000006, adJson.toString(), e);
                }
            }
        }

        ErrorLogger.log("" + nativeAdValues.size());
        // A non-empty array in which no entry was usable still returns error 11000005.
        if (nativeAdValues.isEmpty()) {
            parseResult.result = buildEmptyError(11000005);
            return parseResult;
        }

        // On success the status is 0 and the list holds the kept ads in the order the server sent
        // them.
        parseResult.result = buildResult(parsed, 0, "", nativeAdValues);
        return parseResult;
    }

    @Override
    public int getType() {
        return 1;
    }
}
