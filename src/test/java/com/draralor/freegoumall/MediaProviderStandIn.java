package com.draralor.freegoumall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks. It answers
 * only the call that a camera intent with a file:// output makes (MediaStore.scanFile, for a
 * targetSdk below 30): the file gets a content Uri, which the camera then writes to.
 */
public class MediaProviderStandIn extends ContentProvider {

    private static final List<String> FILES = new ArrayList<>();

    /** The file a Uri stands for: a content Uri this provider gave out, or a file:// Uri. */
    public static File file(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return new File(FILES.get(Integer.parseInt(uri.getLastPathSegment())));
        }
        return new File(uri.getPath());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        FILES.add(arg);
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (FILES.size() - 1)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
