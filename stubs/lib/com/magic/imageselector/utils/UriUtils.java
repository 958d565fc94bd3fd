// Stand-in for the imageselector library's UriUtils (com.magic.imageselector.utils): turns the file
// paths that the selector returns into Uris.
package com.magic.imageselector.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriUtils {
    public static Uri pathToUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }

    /** The library looks the file up in MediaStore; the selector's copies live in the app cache. */
    public static Uri getImageContentUri(Context context, String path) {
        return pathToUri(context, path);
    }
}
