/*
 * Subclasses the support-library FileProvider unchanged, giving it its own class name.
 */
package com.android.sdk.ad.ks;

import android.support.v4.content.FileProvider;

public class KSFileProvider extends FileProvider {
}
