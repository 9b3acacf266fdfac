/*
 * Reads a text file from the app's assets as UTF-8 and returns all of its content as one string.
 */
package com.cyrotro.ecp.utils.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 下的 json 文件
 */
public class GetJsonDataUtil {

    /**
     * assets 文件内容；读取失败时为空串
     */
    public String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            // readLine strips line terminators, so the result is the file's lines joined with
            // nothing between them.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.e("GetJsonDataUtil", "read " + fileName, e);
        }
        return builder.toString();
    }
}
