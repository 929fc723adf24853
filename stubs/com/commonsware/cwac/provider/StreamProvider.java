// Stand-in for CommonsWare's StreamProvider (com.commonsware.cwac.provider): only the building of
// a file's content Uri, as the project calls it; no provider serves these Uris. Written from the
// project's callers.
package com.commonsware.cwac.provider;

import android.net.Uri;

import java.io.File;

public class StreamProvider {

    /**
     * content://authority/root/<the file's absolute path>
     */
    public static Uri getUriForFile(String authority, File file) {
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .path("/root" + file.getAbsolutePath())
                .build();
    }
}
