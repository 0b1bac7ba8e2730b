package it.weblink.pulsar123;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;

/**
 * The device's media scanner (the "media" provider), which a camera intent's file Uri passes through
 * under targetSdk < 30: it keeps the Uri. Registered by the start and by ProfiloTest.
 */
public class MediaScanner extends ContentProvider {
    public boolean onCreate() { return true; }
    public Bundle call(String method, String path, Bundle extras) {
        Bundle uri = new Bundle();
        uri.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return uri;
    }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri u) { return null; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
