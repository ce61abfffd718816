package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for tess-two's TessBaseAPI, whose engine is native code built for Android devices and
 * cannot load on this JVM. It keeps the members the app calls and hands the reading to Debian's
 * tesseract command (package tesseract-ocr), with the model under the data path given to init.
 */
public class TessBaseAPI {
    private String dataPath;
    private String language;
    private int pageSegMode = 3;
    private File image;

    /** dataPath is the folder that holds tessdata/; false when the language's model is not there. */
    public boolean init(String dataPath, String language) {
        this.dataPath = dataPath;
        this.language = language;
        return new File(dataPath, "tessdata/" + language + ".traineddata").exists();
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public void setImage(Bitmap bitmap) {
        clear();
        try {
            image = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the image to read", e);
        }
    }

    /** The text read from the image, without surrounding white space. */
    public String getUTF8Text() {
        try {
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout",
                    "--tessdata-dir", new File(dataPath, "tessdata").getPath(),
                    "-l", language, "--psm", String.valueOf(pageSegMode))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(text);
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException("tesseract failed on " + image);
            }
            return new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot run tesseract", e);
        }
    }

    public void clear() {
        if (image != null) {
            image.delete();
            image = null;
        }
    }

    public void end() {
        clear();
    }
}
