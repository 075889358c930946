package com.android.sdk.ad.sougou;

import android.support.v4.content.FileProvider;

/**
 * 搜狗文件提供者.
 */
public class SouGouFileProvider extends FileProvider {

}
