package com.ak.torch.base.result;

import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.DownloadResult;

import org.json.JSONObject;

import java.util.List;

/**
 * A parsed ad answer: its JSON, if it was readable, and the outcome (the ads or the error).
 */
public final class ParseResult {
    public JSONObject json;
    public DownloadResult<List<AdData2>> result;
}
