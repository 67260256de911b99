package com.aldaza.apphelper.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {
    /**
     * Joins the lines with no separator, so line breaks in the asset are lost. That is fine for
     * JSON. On an IOException it returns what was read so far, possibly an empty string.
     */
    public String readAssetFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            while (true) {
                String line = inputReader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }
}
