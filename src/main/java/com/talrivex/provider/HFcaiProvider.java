/*
 * Inherits all file-sharing behaviour unchanged from the support library FileProvider.
 */
package com.talrivex.provider;

import android.support.v4.content.FileProvider;

public class HFcaiProvider extends FileProvider {
}
