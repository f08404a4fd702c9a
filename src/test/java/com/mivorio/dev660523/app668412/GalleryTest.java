/*
 * Drives the gallery through Robolectric as a user would: it launches the launcher activity, waits
 * for thumbnails, taps and long-presses grid cells, and picks context menu items. It then checks
 * started intents, files written to public picture storage, media store inserts, permission
 * requests, wallpaper state, toasts and the file provider's answers. The helpers share one
 * pattern: act on the main thread, run the main looper idle so posted work lands, then read the
 * result from Robolectric shadows. Photos are told apart by the colour of their top-left pixel.
 */
package com.mivorio.dev660523.app668412;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the gallery images; thumbnail names and full-size names are both relative to
     * it.
     */
    private static final String FOLDER = "Gallery103490/gallery_668412_660523_103490/";
    /**
     * Authority prefix of the app's file provider; a share URI is this prefix plus the asset path.
     */
    private static final String PROVIDER = "content://com.mivorio.dev660523.app668412.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    private Gallery103490 launch() {
        // Reading the launch intent checks the manifest wiring, not just the activity class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        assertEquals(Gallery103490.class.getName(), intent.getComponent().getClassName());

        // setup takes the activity through to resumed and visible, so the grid has laid out its
        // cells.
        Gallery103490 activity = Robolectric.buildActivity(Gallery103490.class, intent).setup().get();

        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the image loader has delivered a drawable to each view. */
    private static void awaitImages(ImageView... views) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, because decoding runs on the loader's
        // own thread, which idle does not drive.
        for (int i = 0; i < 300; i++) {
            idle();
            boolean loaded = true;
            for (ImageView view : views) {
                // A view counts as loaded once it holds a BitmapDrawable; the &= keeps any earlier
                // false.
                loaded &= view.getDrawable() instanceof BitmapDrawable;
            }
            if (loaded) {
                return;
            }
            // Sleeping gives the worker thread time to post its result for the next idle.
            Thread.sleep(10);
        }
        fail("images not loaded");
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(FOLDER + name)) {
            // Raw bytes, used both for byte-exact copy checks and for decoding.
            return in.readAllBytes();
        }
    }

    /** The colour of the named asset, to tell which photo a view shows. */
    private int colour(String name) throws Exception {
        byte[] bytes = asset(name);
        // Only pixel (0, 0) is compared, so two photos with the same corner colour would not be
        // told apart.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
    }

    private static int colour(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    /** Long-presses the thumbnail at position and returns the context menu it opens. */
    private static AlertDialog contextMenu(Gallery103490 activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler);

        // The cell must already be laid out, or findViewHolderForAdapterPosition returns null and
        // this throws.
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // The context menu is taken to be the most recent dialog Robolectric saw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses the context menu item of the group (1 wallpaper, 3 share) for the photo at position. */
    private static void choose(Gallery103490 activity, int position, int group) {
        AlertDialog menu = contextMenu(activity, position);
        ListAdapter items = menu.getListView().getAdapter();

        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by group id, not by order or title.
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                // Idling after the click lets the selection handler, and anything it posts, run
                // before returning.
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no item of group " + group);
    }

    private static File wallpaperFolder() {
        // The public Pictures directory plus the app's folder name, where wallpaper copies are
        // expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cute Kitten Wallpaper");
    }

    /** The Intent.EXTRA_INTENT of a chooser, after checking its title. */
    private Intent chooserTarget(Intent chooser, int title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Returns the wrapped intent so a test can check what the chooser offers.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void launchShowsTitleAndOneThumbnailPerPhoto() throws Exception {
        Gallery103490 activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] thumbnails = array(R.array.Gallery103490_photo_index_files);

        assertEquals(app.getString(R.string.Gallery103490_activity_title), activity.getSupportActionBar().getTitle());
        // The child count equals the array length only while every thumbnail fits on screen at
        // once.
        assertEquals(thumbnails.length, grid.getChildCount());

        ImageView[] views = new ImageView[thumbnails.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
        }
        // Thumbnails load asynchronously, so colours are compared only after every view has a
        // bitmap.
        awaitImages(views);
        for (int i = 0; i < views.length; i++) {
            assertEquals(colour(thumbnails[i]), colour(views[i]));
        }
    }

    @Test
    public void tapOpensThePhotoAtThatPosition() throws Exception {
        Gallery103490 activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);

        // Position 2 is used so that a default of 0 for a missing extra could not pass the check.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery103490_Content.class.getName(), intent.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from a real position.
        assertEquals(2, intent.getIntExtra("index_position", -1));

        // The content screen is built from the captured intent, which reproduces the navigation
        // without a real activity start.
        Gallery103490_Content content = Robolectric.buildActivity(Gallery103490_Content.class, intent).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitImages(photo);
        assertEquals(colour(array(R.array.Gallery103490_photo_files)[2]), colour(photo));
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        AlertDialog menu = contextMenu(launch(), 1);
        ListAdapter items = menu.getListView().getAdapter();

        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        // Exactly two items: wallpaper in group 1 and share in group 3, both with item id 1, so
        // only the group tells them apart.
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(1, wallpaper.getItemId());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(1, share.getItemId());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle().toString());
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOffersSetAs() throws Exception {
        // Granting the permission up front takes the path that copies at once, with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery103490 activity = launch();

        choose(activity, 1, 1);

        File copy = new File(wallpaperFolder(), "wallpaper.jpg");
        // Byte equality shows the asset was copied unchanged, not re-encoded.
        assertArrayEquals(asset(array(R.array.Gallery103490_photo_files)[1]), Files.readAllBytes(copy.toPath()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // The media store row points at the copy's absolute path through the DATA column.
        assertEquals(copy.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Intent setAs = chooserTarget(shadowOf(activity).getNextStartedActivity(), R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The set-as target is a content URI under external images, that is, the inserted row, not
        // the file path.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second save must not overwrite the first: the next name is wallpaper1.jpg, and
        // numbering starts at 1, never 0.
        choose(activity, 1, 1);
        assertTrue(new File(wallpaperFolder(), "wallpaper1.jpg").exists());
        assertFalse(new File(wallpaperFolder(), "wallpaper0.jpg").exists());
    }

    @Test
    public void wallpaperAsksForStoragePermissionAndActsOnlyOnAGrant() throws Exception {
        Gallery103490 activity = launch();

        // Without a grant, the menu choice requests permission with request code 2 and writes
        // nothing.
        choose(activity, 2, 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Passes whether the folder is absent or merely empty.
        assertFalse(wallpaperFolder().exists() && wallpaperFolder().list().length > 0);
        // Drains any started activity so the null check below sees only what the results cause.
        shadowOf(activity).getNextStartedActivity();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial and an empty result array, as when the request is cancelled, must both do
        // nothing.
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only a grant completes the save, and it uses photo 2, the position chosen before the
        // request.
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(array(R.array.Gallery103490_photo_files)[2]), Files.readAllBytes(new File(wallpaperFolder(), "wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogRequestsPermissionFromItsPositiveButton() {
        // Forcing the rationale makes the activity explain itself before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery103490 activity = launch();

        choose(activity, 0, 1);
        // The rationale is a support-library AlertDialog, unlike the framework dialog of the
        // context menu.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request yet, because the dialog must come first.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Clicking the positive button and then idling lets the dialog's listener issue the
        // request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperFallsBackToWallpaperManagerAndAnnouncesItOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // nothing resolves, so no set-as chooser can start here.
        shadowOf(app).checkActivities(true);
        Gallery103490 activity = launch();

        // A wallpaper change before any save must not show a toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        choose(activity, 1, 1);
        // The system wallpaper's corner pixel matching photo 1 shows that this photo was applied.
        assertEquals(colour(array(R.array.Gallery103490_photo_files)[1]),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

        // Two broadcasts after one save still give a single toast, so the announcement is used up
        // once shown.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheProviderUriOfThatPhoto() {
        Gallery103490 activity = launch();

        choose(activity, 2, 3);

        Intent send = chooserTarget(shadowOf(activity).getNextStartedActivity(), R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI is the provider prefix, asset folder and file name joined with no
        // encoding.
        assertEquals(Uri.parse(PROVIDER + FOLDER + array(R.array.Gallery103490_photo_files)[2]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void providerServesASharedPhotoToAnotherApp() throws Exception {
        // The launch only brings the app up; the provider is then reached through the resolver, as
        // another app would reach it.
        launch();
        String name = array(R.array.Gallery103490_photo_files)[0];
        Uri uri = Uri.parse(PROVIDER + FOLDER + name);
        ContentResolver resolver = app.getContentResolver();

        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(asset(name), in.readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        // A null projection still yields a row with display name, size and MIME type.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(name, cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte length.
            assertEquals(asset(name).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }

        // A missing asset must surface as a FileNotFoundException that carries the app's formatted
        // message with the URI.
        Uri missing = Uri.parse(PROVIDER + FOLDER + "missing.jpg");
        try {
            resolver.openInputStream(missing);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
