/*
 * Fixed paths on external storage: the app root, where ServiceFactory keeps its HTTP caches, and
 * the OCR and tessdata folders nested inside it.
 */
package com.drarenor.screentranslation.storage;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * Computed once at class load from Environment.getExternalStorageDirectory().
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().toString()
            + File.separator + "ScreenTranslation";

    public static final String tessDataDir = Environment.getExternalStorageDirectory().toString()
            + File.separator + "ScreenTranslation" + File.separator + "OCR" + File.separator + "tessdata";

    public static final String ocrDir = Environment.getExternalStorageDirectory().toString()
            + File.separator + "ScreenTranslation" + File.separator + "OCR";

}
