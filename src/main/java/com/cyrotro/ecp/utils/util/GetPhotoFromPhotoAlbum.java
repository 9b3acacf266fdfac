/*
 * Turns an image Uri from the gallery or a crop into a local file path. It tries three sources in
 * order: the Uri's own path, then the media store, then a copy written to the cache directory.
 */
package com.cyrotro.ecp.utils.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册/裁剪返回的 Uri 转文件路径
 */
public class GetPhotoFromPhotoAlbum {

    /**
     * file:// 直接取路径；content:// 先查媒体库的文件路径，取不到时把内容复制到缓存目录并返回该文件路径。
     * 失败时为 null。
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // Query errors are logged, not thrown, so any failure here falls through to the copy
        // below.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                // A path is accepted only if a file exists there; otherwise the content is copied.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.w("GetPhotoFromPhotoAlbum", "query " + uri, e);
        }
        // The timestamp in the name gives each copy its own file in the cache directory.
        File out = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            // openInputStream may return null, and then the method gives null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // On a read or write error the method returns null rather than the path of a partly
            // written copy.
            Log.e("GetPhotoFromPhotoAlbum", "copy " + uri, e);
            return null;
        }
        return out.getPath();
    }
}
