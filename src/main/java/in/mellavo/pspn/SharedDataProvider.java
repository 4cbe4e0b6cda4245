/*
 * Exposes this game's shared row to other apps as a content provider that can only be read. query
 * makes a new DBHelper from the provider's context on each call and returns its getData cursor for
 * the count of XPromoConstants.PSGamesPackageIds. The URI, projection, selection, arguments and
 * sort order are all ignored. insert, update, delete and getType change nothing and return null or
 * 0.
 */
package in.mellavo.pspn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves this game's shared row (DBHelper) at "content://<package>.PROVIDER", where
 * XPromoUtil.gettingSharedData of each game, this one included, reads its first row.
 */
public class SharedDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Because every query argument is ignored, any URI under this authority gets the same
        // cursor.
        return new DBHelper(getContext()).getData(XPromoConstants.PSGamesPackageIds.length);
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
