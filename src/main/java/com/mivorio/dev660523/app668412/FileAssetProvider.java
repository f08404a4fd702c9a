/*
 * Exposes bundled asset files through content URIs. The URI path, minus its leading slash, is used
 * as an asset path and opened with the AssetManager captured in onCreate. openAssetFile and
 * openTypedAssetFile return the asset's descriptor. query returns a one-row cursor with display
 * name, MIME type, data and, when known, the byte size. Delete, insert and update change nothing,
 * and every URI is typed as JPEG.
 */
package com.mivorio.dev660523.app668412;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that allows access to files in the assets directory.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; every open and query method reads through it.
     */
    private AssetManager assets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports this type, whatever file it names.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Dropping the first character turns "/dir/photo.jpg" into "dir/photo.jpg", the relative
        // form that AssetManager opens.
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset makes it throw, which ends in FileNotFoundException here.
                return assets.openFd(path);
            } catch (IOException e) {
                // Falls through to the FileNotFoundException below
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns no descriptor; asset content is served by openAssetFile and openTypedAssetFile.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // The requested mimeType and opts are ignored, and the asset is returned as stored.
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                return assets.openFd(path);
            } catch (IOException e) {
                // Falls through to the FileNotFoundException below
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);

        // Stays 0 when the asset cannot be opened, which selects the column set without SIZE
        // below.
        long size = 0;

        if (path != null) {
            try {
                AssetFileDescriptor afd = assets.openFd(path);

                if (afd != null) {
                    // getLength gives the asset's byte count, and the descriptor is closed at once
                    // because only the size is wanted.
                    size = afd.getLength();

                    afd.close();
                }
            } catch (IOException e) {
                // Size stays unknown
            }
        }

        String[] cols = null;

        // A size of 0 drops the SIZE column instead of reporting zero bytes, so an empty asset is
        // also listed without a size.
        if (size == 0) {
            cols = new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            cols = new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor cursor = new MatrixCursor(cols);

        if (size == 0) {
            // The display name and the DATA column both carry the last path segment, e.g.
            // "photo.jpg" for "/dir/photo.jpg".
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            // Row values must follow the column order chosen above.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String buildErrorMessage(Uri uri) {
        // The message is an app string resource formatted with the URI.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
