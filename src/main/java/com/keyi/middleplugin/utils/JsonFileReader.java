/*
 * Loads a text asset, such as JSON, in one call for parsing elsewhere.
 */
package com.keyi.middleplugin.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset file into a String (UTF-8); "" if it cannot be read.
 */
public class JsonFileReader {

    public String read(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole buffer at once keeps multi-byte characters intact even if they
            // were split across reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
