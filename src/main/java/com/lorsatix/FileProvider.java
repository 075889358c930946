/*
 * Empty subclass of the support library FileProvider with no behaviour of its own.
 */
package com.lorsatix;

public class FileProvider extends android.support.v4.content.FileProvider {
}
