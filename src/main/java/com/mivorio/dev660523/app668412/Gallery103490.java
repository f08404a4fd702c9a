/*
 * Shows a grid of bundled photo thumbnails and lets the user open, share or set one as wallpaper.
 * onCreate sizes square cells from the display and builds a GalleryAdapter over a string array of
 * asset names. It also registers a wallpaper-change receiver, which onDestroy removes. A tap opens
 * a content activity with the position. A long press builds a context menu whose group id picks
 * the action and whose item id carries the position. The wallpaper action first needs
 * write-storage permission, and onRequestPermissionsResult resumes it through setPhotoAs. Sharing
 * sends a content URI that the asset provider serves.
 */
package com.mivorio.dev660523.app668412;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery103490 extends MivorioActivity {
	/**
	 * Shows the success toast only while wallpaperPending is set, which happens only in
	 * setWallpaperFromAsset. It then clears the flag, so later wallpaper changes stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Created in onCreate, and only when the recycler view is found.
     */
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Set to 2 before each wallpaper request; the rationale dialog passes it to
     * requestPermissions, and onRequestPermissionsResult handles case 2.
     */
    int permissionRequestCode;
    /**
     * Remembers the chosen photo across the asynchronous permission request, so the result
     * callback acts on the same position.
     */
    private int selectedPosition;

    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper.
     */
    int activityIndex = -1;

    private int selectedIndex = -1;
    /**
     * When false, the wallpaper menu entry is not added and setPhotoAs returns at once.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Raised just before WallpaperManager is called, and cleared on failure or when the change
     * broadcast arrives.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Computed in onCreate before the adapter exists; each PhotoViewHolder reads it to size its
     * image.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isAdSupported() {
        return false;
    }

    private Uri prepareImageUri(int position, boolean wallpaper) {
        String assetPath = getPhotoPath(position);
        Uri assetUri = null;

        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
        }

        if (assetUri == null) {
            return null;
        }

        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. ".jpg" from "cat.jpg".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        Uri fileUri = null;
        File sdRoot = null;
        File copyFile = null;

        if (wallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExt = ".jpg";
            } else {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
        }

        // From Froyo on, the platform's public Pictures directory is used; older levels build the
        // same path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            sdRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Cute Kitten Wallpaper");
        } else {
            sdRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                    + "Cute Kitten Wallpaper");
        }

        if (!sdRoot.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so a failure
            // surfaces as an IOException during the copy below.
            sdRoot.mkdirs();
        }

        String filePath = sdRoot.getAbsolutePath();

        if (filePath != null) {
            filePath = buildUniqueFileUri(filePath, fileName, fileExt);
        }

        if (filePath != null) {
            fileUri = Uri.parse(filePath);

            if (fileUri != null) {
                fileName = fileUri.getPath();

                copyFile = new File(fileName);
            }
        }

        if (copyFile != null) {
            try {
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);

                copyAssetToFile(afd, copyFile);

                // Let any interested parties know about our new file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException ex) {
                // A partial copy is deleted, so the caller finds no file behind the returned URI.
                copyFile.delete();

                ex.printStackTrace();
            }
        }

        return fileUri;
    }

    /**
     * Maps a grid position to an asset path by indexing the photo-files array, so a position
     * outside the array throws ArrayIndexOutOfBoundsException. The folder prefix makes the name
     * openable both through AssetManager and through the asset provider's URI path.
     */
    private String getPhotoPath(int position) {
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery103490_photo_files);
        String photoPath = photoFileNames[position];

        if (photoPath != "") {
            photoPath = "Gallery103490/gallery_668412_660523_103490/" + photoPath;
        }

        return photoPath;
    }

    private static String buildUniqueFileUri(String dir, String base, String extension) {
        int sequence = 0;
        String filename = base + extension;

        File file = new File(dir, filename);

        while (file.exists()) {
            sequence++;

            filename = base + sequence + extension;

            file = new File(dir, filename);
        }

        return "file://" + dir + File.separator + filename;
    }

    /**
     * Streams the asset into file in 8 KB chunks, replacing any earlier content. The last buffered
     * bytes reach the file only when close flushes them. An IOException from reading, writing or
     * closing is logged and rethrown, so prepareImageUri can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            int read;

            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();

            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();

                throw ex;
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // The app's activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getSectionName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery103490_activity_title);
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu, not a resource id.
        int selectedIndex = item.getItemId();

        if (selectedIndex != RecyclerView.NO_POSITION) {
            // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // accepted and does nothing.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any request, so the dialog listener and
                        // the permission result use the same code and position.
                        permissionRequestCode = 2;
                        selectedPosition = selectedIndex;

                        // Check if we have write permission
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // The copy to public storage needs this permission, so without it the
                        // action waits for a grant and resumes in onRequestPermissionsResult.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // The rationale branch applies after an earlier denial; only the
                            // dialog's OK button goes on to the system request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String prompt = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int whichButton) {
                                        switch (whichButton) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery103490.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // The permission is already granted, so the wallpaper flow runs at
                            // once.
                            setPhotoAs(selectedPosition);
                        }
                    }

                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);

                            intent.setType("image/jpeg");

                            String photoPath = getPhotoPath(selectedIndex);

                            if (photoPath != "") {
                                // The asset path becomes the URI path, and FileAssetProvider drops
                                // its leading slash to open the same asset.
                                Uri fileUri = Uri.parse("content://com.mivorio.dev660523.app668412.provider.FileAssetProvider/" + photoPath);

                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                                // The chooser lets the user pick the receiving app each time.
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver stays registered for the activity's whole life; onDestroy unregisters it.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Resolve the activity index if it has not been set yet
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);
        }

        initViews();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView!=null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Example: a 1000x1920 display gives min(333, 640) = 333. Then 1000/333 = 3, but
            // 1000.0/333 ≈ 3.003, so the count rises to 4. The final size is 1000/4 = 250, so the
            // cells fill the width exactly. A 1080-wide display gives 360 and 3 columns with no
            // rounding up.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount++;
            }

            thumbnailSize = display.getWidth() / columnCount;

            // Cells never change size with content, so RecyclerView can skip re-measuring itself
            // when adapter contents change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType){
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);

            // Spacing applies only in grid mode.
            if (layoutType == 1) {
                SpacingItemDecoration decoration = new SpacingItemDecoration(this);

                recyclerView.addItemDecoration(decoration);
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        // The ad loads into the content layout whether or not the recycler view was found.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws, so the two must stay together.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked, since one permission is requested. An empty
                // array means the request was interrupted, and then nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(selectedPosition);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    private void setPhotoAs(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.prefersSetAsChooser()) {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    Uri fileUri = prepareImageUri(position, wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    Uri contentUri = null;
                    String value = file.getAbsolutePath();

                    // The copy's absolute path is matched against the DATA column, so an existing
                    // MediaStore row is reused instead of a second one being added.
                    Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{BaseColumns._ID}, Images.ImageColumns.DATA + "=? ",
                        new String[]{value}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

                        contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // The file is missing when the copy failed; then no row is inserted,
                        // contentUri stays null and no chooser is shown.
                        if (file.exists()) {
                            ContentValues values = new ContentValues();

                            values.put(Images.Media.DATA, value);

                            contentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Analytics.trackEvent("Photo", "Set picture as", photoPath);
                        Analytics.trackAction("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // When no app handles the attach request, a device-specific fallback
                            // is preferred; without one, the wallpaper is set straight from the
                            // asset.
                            if (DeviceHelper.hasWallpaperFallback()) {
                                DeviceHelper.showWallpaperFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        setWallpaperFromAsset(photoPath);
                                    }
                                } catch (NullPointerException nullEx) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                }
            }
        } else {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                setWallpaperFromAsset(photoPath);
            }
        }
    }

    /**
     * Streams the asset directly to WallpaperManager without a file copy. wallpaperPending is
     * raised first, so the change broadcast shows the success toast. On IOException it is cleared
     * and a failure toast appears instead. The stream is closed in finally whether setStream
     * succeeds or throws.
     */
    private void setWallpaperFromAsset(String photoPath) {
        try {
            wallpaperPending = true;

            InputStream imageStream = getResources().getAssets().open(photoPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

            try {
                wallpaperManager.setStream(imageStream);
            } finally {
                imageStream.close();
            }

            Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
            Analytics.trackAction("Photo", "Set as wallpaper");
        } catch (IOException ex) {
            wallpaperPending = false;

            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    public final class GalleryAdapter extends RecyclerView.Adapter {
        private Context context;

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;

        /**
         * Thumbnails come from the index-files array, while menu actions on a position use the
         * photo-files array through getPhotoPath; both are indexed by the same position.
         */
        int photoArrayRes = R.array.Gallery103490_photo_index_files;
        /**
         * Field initializers run before the constructor body and read the outer activity's
         * resources.
         */
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoArrayRes);

        public GalleryAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            final ImageViewLoadCallback imageCallback;
            BitmapDrawable imageDrawable;

            if (photoViewHolder!=null){
                if (photoViewHolder.thumbnail != null) {
                    // The path becomes the view's tag. When loadDrawable returns a drawable at
                    // once, it is shown now and the tag is cleared; a null return leaves the
                    // tagged view to imageCallback.
                    String assetPath = "Gallery103490/gallery_668412_660523_103490/" + photoNames[position];

                    imageCallback = new ImageViewLoadCallback(photoViewHolder.thumbnail, assetPath);

                    photoViewHolder.thumbnail.setTag(assetPath);

                    imageDrawable = imageLoader.loadDrawable(assetPath, imageCallback);

                    if (imageDrawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(imageDrawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            final View view = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(final View view){
                super(view);

                view.setOnClickListener(this);

                // A long press yields a menu only when at least one action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Every cell is square at the size computed in onCreate, e.g. 250x250 in a
                    // 4-column grid on a 1000-pixel-wide display.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            // Handles the row being clicked
            @Override
            public final void onClick(View v) {
                int position = this.getAdapterPosition();

                try {
                    // The content activity is looked up by name at run time; if the class cannot
                    // be loaded, the click does nothing.
                    Class clazz = Class.forName("com.mivorio.dev660523.app668412.Gallery103490_Content");

                    Intent intent = new Intent(Gallery103490.this, clazz);

                    // CLEAR_TOP closes any activities above an existing instance of the target in
                    // the task, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    IntentLauncher.startActivity(Gallery103490.this, intent);
                } catch (ClassNotFoundException ex) {
                    // Do nothing
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes the menu item id that onContextItemSelected reads back;
                // group 1 means wallpaper and group 3 means share.
                int position = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
