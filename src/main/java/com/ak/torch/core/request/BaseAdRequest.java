package com.ak.torch.core.request;

import com.ak.base.net.HttpRequest;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.base.result.ParseResult;
import com.ak.torch.core.report.ErrorReport;

import java.util.List;

/**
 * An ad source's HTTP request for one AdRequest: its address, body and answer parsing, and the
 * outcomes parsing ends in.
 */
public abstract class BaseAdRequest {

    protected final AdRequest request;

    protected BaseAdRequest(AdRequest request) {
        this.request = request;
    }

    public abstract String getUrl();

    public abstract byte[] buildRequestBody();

    public abstract ParseResult parseResponse(byte[] data);

    public abstract int getType();

    /**
     * The request, sent: its answer is on it, or null when it could not be sent.
     */
    public HttpRequest buildRequest() {
        return new HttpRequest(getUrl(), buildRequestBody());
    }

    private static DownloadResult<List<AdData2>> failure(int code, String message) {
        DownloadResult<List<AdData2>> result = new DownloadResult<>();
        result.status = DownloadResult.Status.FAILED;
        result.code = code;
        result.message = message;
        return result;
    }

    /**
     * An answer that could not be read (11000003).
     */
    protected final DownloadResult<List<AdData2>> buildError(Throwable cause) {
        return buildError(11000003, String.valueOf(cause), cause);
    }

    protected final DownloadResult<List<AdData2>> buildError(int code) {
        return failure(code, "");
    }

    protected final DownloadResult<List<AdData2>> buildError(int code, String message) {
        return failure(code, message);
    }

    /**
     * Also reports the error with its cause.
     */
    protected final DownloadResult<List<AdData2>> buildError(int code, String message, Throwable cause) {
        new ErrorReport(code, message).setCause(cause).report();
        return failure(code, message);
    }

    /**
     * An answer without any usable ad.
     */
    protected final DownloadResult<List<AdData2>> buildEmptyError(int code) {
        return failure(code, "");
    }

    protected final DownloadResult<List<AdData2>> buildResult(DownloadResult<List<AdData2>> result, int code, String message, List<AdData2> ads) {
        result.status = DownloadResult.Status.SUCCESS;
        result.code = code;
        result.message = message;
        result.data = ads;
        return result;
    }
}
