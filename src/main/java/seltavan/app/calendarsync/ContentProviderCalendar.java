package seltavan.app.calendarsync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of the authority the calendar sync adapter is declared on. The sync writes the
 * events into the device calendar, so this provider keeps nothing: queries return no cursor and
 * changes touch no rows.
 */
public class ContentProviderCalendar extends ContentProvider {

  @Override
  public boolean onCreate() {
    // True reports the provider as loaded; there is nothing to set up.
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Callers get a null cursor and must handle it, since nothing is stored here.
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
    // Zero rows affected, for delete and update alike.
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
