/*
 * Turns a picked Uri into a file path by its scheme and document authority, falling back to the
 * _data column of a content query. It also opens a local file in a viewer app by mapping its
 * extension to a MIME type and sharing the file through the FileProvider with read permission
 * granted. Both public methods are static and the class keeps no state.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import seltavan.app.utility.Log;

/**
 * File helpers: the path behind a picked Uri, and opening a file in another app.
 */
public class FileUtilsCustom {

    /**
     * Authority of the app's FileProvider, as ActivityDisplayMedia uses it.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.seltavan.fronterapp";

    private FileUtilsCustom() {
    }

    /**
     * The file system path of a file picked through a file chooser: file:// Uris, the documents of
     * the external storage, downloads and media providers, and other content:// Uris whose provider
     * has a _data column. Null when no path is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Download/report.pdf"
                String[] split = documentId.split(":", 2);
                // The limit of 2 keeps any further colons inside the path part. Only the primary
                // volume is mapped, so a document on any other volume gives null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // Some download ids carry the path itself after "raw:", so
                // "raw:/storage/emulated/0/Download/a.pdf" gives
                // "/storage/emulated/0/Download/a.pdf".
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
                // Any other id must be the numeric row id of the public downloads table; a
                // non-numeric id ends in null instead of an exception.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42"
                String[] split = documentId.split(":", 2);
                Uri contentUri;
                // The type before the colon picks the MediaStore table, and any other type queries
                // the general files table; the row is then selected by the id after the colon.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = "_data";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            // Only the first row is read; a provider without a _data column gives index -1 and so
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index == -1 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // Any exception from the query or the cursor is logged and becomes null, so callers
            // only ever see a missing path.
            Log.appError("Could not read the path of uri " + uri + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Offers the file to the apps that can view its type.
     *
     * @return false when the type is unknown or no app can open it.
     */
    public static boolean openFileChooser(File file, Activity activity) {
        // Lower-casing lets "PDF" and "pdf" find the same type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase());
        if (mimeType == null) {
            return false;
        }
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // the provider shares; that case is logged and reported as false.
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            Log.appError("The file provider cannot share '" + file.getPath() + "': " + e.getMessage());
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The receiving app can read the content Uri only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking for a resolving activity first avoids an empty chooser; the catch below still
        // covers a launch that fails anyway.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
