/*
 * Subclasses FileProvider without changes, giving it its own class name.
 */
package com.android.sdk.ad;

import android.support.v4.content.FileProvider;

public class DPProvider extends FileProvider {
}
