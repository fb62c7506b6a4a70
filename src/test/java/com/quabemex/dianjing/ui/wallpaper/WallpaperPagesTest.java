/*
 * Exercises the lock screen's wallpaper windows and activities through LockTestHost, which owns
 * the application and lets tests pump the looper, await conditions and fetch running window
 * services. Images are fetched from the stub server and written into DownloadPaths.downloadDir,
 * where the local lists find them. The chosen wallpaper is observed through the
 * "wallpaperFilePath" preference and through "changeWallpaper" broadcasts. openPicker opens the
 * lock window and its wallpaper button to reach WallpaperPage, and openCategory and openEditor
 * build on it to reach the download pager and the edit page. Local list counts are checked with >=
 * or by path rather than exactly.
 */
package com.quabemex.dianjing.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.LockTestHost;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.DownloadWallPaperPager;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshGridView;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.DownloadPaths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;
import wei.mark.standout.StandOutWindow;

/** The wallpaper windows of the lock screen, driven the way the system drives their services. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPagesTest {

    private static ApiStubServer server;
    private Application app;
    /**
     * Built anew in each setUp; app is taken from it.
     */
    private LockTestHost host;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() throws Exception {
        host = new LockTestHost();
        app = host.app;
        // Runs before any saveImage, so the folder exists when FileOutputStream opens a file in
        // it.
        DownloadPaths.ensureDownloadDir();
    }

    /**
     * Copies the server's reply in 4 KB chunks into the download folder under the given name, and
     * returns the file so that tests can compare its absolute path with adapter items and
     * preferences.
     */
    private File saveImage(String name, String imagePath) throws Exception {
        File file = new File(DownloadPaths.downloadDir, name);
        InputStream in = new URL(server.baseUrl() + imagePath).openStream();
        FileOutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    /** The lock page's wallpaper button, open once the side pages were visited. */
    private WallpaperPage openPicker() throws Exception {
        // Set before the lock window is shown, so the page is built as if the side pages had
        // already been visited.
        PreferenceStore.setBoolean("isrightfirst", true);
        StandOutWindow.show(app, LockScreenActivity.class, 0);
        // Pumps so the lock window is created before its button is looked up.
        host.pump();
        host.window(LockScreenActivity.class).findViewById(R.id.settingwallpaper).performClick();
        // Pumps again so the service started by the click is running before it is fetched.
        host.pump();
        return host.service(WallpaperPage.class);
    }

    private static GridView grid(View root, int id) {
        View v = root.findViewById(id);
        // Some ids name a PullToRefreshGridView wrapper, whose inner GridView is returned; any
        // other view is cast directly.
        return v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (GridView) v;
    }

    private boolean broadcastSent(String action) {
        // Looks at every broadcast the shadow application recorded in this test, so one sent
        // earlier also counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickerShowsServerCategoriesAndSavedWallpapers() throws Exception {
        File saved = saveImage("local_1.png", "/img/60x100/local_1.png");
        final WallpaperPage page = openPicker();
        final View root = page.getWindow(0);
        final GridView grid = grid(root, R.id.loaddatagridview);
        // Polls until the server's categories replace any earlier adapter; there are 5.
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() instanceof WallpaperAdapter && grid.getAdapter().getCount() == 5;
            }
        }));
        assertEquals("风景", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.category)).getText().toString());

        // Tab "本地壁纸" (android:onClick="changMode", found on the window's service).
        root.findViewById(R.id.local).performClick();
        ListAdapter local = grid.getAdapter();
        assertTrue(local instanceof LocalWallpaperAdapter);
        assertTrue(local.getCount() >= 1);
        boolean listed = false;
        for (int i = 0; i < local.getCount(); i++) {
            // Local items are path strings, compared by equals.
            listed |= saved.getAbsolutePath().equals(local.getItem(i));
        }
        assertTrue(listed);
        // The edit button is shown in local mode.
        assertEquals(View.VISIBLE, root.findViewById(R.id.bt_edit).getVisibility());

        // Deleting elsewhere: the receiver rebuilds the local list.
        saved.delete();
        // After the file is removed, this broadcast makes the receiver rebuild the local list.
        app.sendBroadcast(new Intent("dianjing.intent.action.wallpaper_local_change"));
        host.pump();
        // The adapter is read again on each pass, because the rebuild may install a new one.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse(saved.getAbsolutePath().equals(grid.getAdapter().getItem(i)));
        }
    }

    /** A category's window as the picker opens it, with DownloadService ready to be bound. */
    private GridView openCategory() throws Exception {
        // Runs before the picker opens, so binding DownloadService succeeds when the pager starts.
        host.downloadsBindable();
        WallpaperPage page = openPicker();
        final GridView categories = grid(page.getWindow(0), R.id.loaddatagridview);
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getAdapter() != null && categories.getAdapter().getCount() == 5;
            }
        }));
        categories.performItemClick(null, 0, 0);
        host.pump();
        DownloadWallPaperPager pager = host.service(DownloadWallPaperPager.class);
        final GridView grid = grid(pager.getWindow(0), R.id.gv_download_wallpaper_gridview);
        // The pager's title is the name of the clicked category.
        assertEquals("风景", ((TextView) pager.getWindow(0).findViewById(R.id.tv_download_wallpaper_title)).getText().toString());
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                // This category holds 12 wallpapers.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 12;
            }
        }));
        return grid;
    }

    /** The adapter asks for the screen size: "…/1_i,720,1280.jpg" becomes "…/1_i,<width>,<height>.jpg". */
    private static File wallpaperFile(int i) {
        // getFilePath turns the full download URL into the local file it is saved to, so tests can
        // delete or pre-create that file.
        return new File(DownloadPaths.getFilePath(server.baseUrl() + "/img/wall/1_" + i + ","
                + AppConfig.screenWidth + "," + AppConfig.screenHeight + ".jpg"));
    }

    @Test
    public void categoryWallpaperIsDownloadedAndApplied() throws Exception {
        final File expected = wallpaperFile(0);
        // Deleted first so the cell starts in its "down" state and a click downloads it.
        expected.delete();
        final GridView grid = openCategory();
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.down).getVisibility());
        cell.findViewById(R.id.iv_download_indexItemimg).performClick();
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return expected.getAbsolutePath().equals(PreferenceStore.getString("wallpaperFilePath"));
            }
        }));
        // The download wrote a non-empty file.
        assertTrue(expected.length() > 0);
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("dianjing.intent.action.changeWallpaper");
            }
        }));
        // A fresh cell is built so it reflects the new preference: "using" is shown and "down" is
        // hidden.
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.using).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.down).getVisibility());
    }

    @Test
    public void savedWallpaperOpensThePreviewInsteadOfFetchingAgain() throws Exception {
        File saved = wallpaperFile(1);
        // Any image under the expected name makes the cell count as saved.
        saveImage(saved.getName(), "/img/60x100/any.png");
        GridView grid = openCategory();
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.use).getVisibility());
        // Cleared so the loop below sees only requests made after the click.
        server.clearRequests();
        cell.findViewById(R.id.iv_download_indexItemimg).performClick();
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return host.service(PreviewOutWindow.class) != null;
            }
        }));
        assertTrue(host.shown(PreviewOutWindow.class));
        // Opening the preview must not change the wallpaper in use.
        assertFalse(saved.getAbsolutePath().equals(PreferenceStore.getString("wallpaperFilePath")));
        for (String request : server.requests()) {
            assertFalse(request, request.startsWith("/img/wall/"));
        }
    }

    @Test
    public void localWallpaperIsPreviewedAndSet() throws Exception {
        final File image = saveImage("local_2.png", "/img/60x100/local_2.png");
        // Emptied so no local file counts as in use.
        PreferenceStore.setString("wallpaperFilePath", "");
        WallpaperPage page = openPicker();
        GridView grid = grid(page.getWindow(0), R.id.loaddatagridview);
        page.getWindow(0).findViewById(R.id.local).performClick();
        // Stays -1 if the file is not listed; the last match wins.
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (image.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
                position = i;
            }
        }
        grid.getAdapter().getView(position, null, grid).performClick();
        host.pump();
        PreviewOutWindow preview = host.service(PreviewOutWindow.class);
        View root = preview.getWindow(0);
        assertTrue(preview.getWindow(0).shown);
        assertNotNull(((android.widget.ImageView) root.findViewById(R.id.wallpaper)).getDrawable());

        root.findViewById(R.id.setWallpaper).performClick();
        // Setting the wallpaper updates the preference and broadcasts synchronously, and closes
        // the preview.
        assertEquals(image.getAbsolutePath(), PreferenceStore.getString("wallpaperFilePath"));
        assertTrue(broadcastSent("dianjing.intent.action.changeWallpaper"));
        assertFalse(host.shown(PreviewOutWindow.class));
        // Once the new wallpaper is loaded the change is broadcast again.
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).getBroadcastIntents().stream()
                        .filter(i -> "dianjing.intent.action.changeWallpaper".equals(i.getAction())).count() == 2;
            }
        }));
    }

    @Test
    public void previewActivitySetsTheWallpaperAndCloses() throws Exception {
        final File image = saveImage("local_3.png", "/img/60x100/local_3.png");
        PreferenceStore.setString("wallpaperFilePath", "");
        // imageExtra carries the image path the activity previews.
        final PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.imageExtra, image.getAbsolutePath()))
                .setup().get();
        activity.findViewById(R.id.setWallpaper).performClick();
        assertEquals(image.getAbsolutePath(), PreferenceStore.getString("wallpaperFilePath"));
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                // The activity finishes and broadcasts the change.
                return activity.isFinishing() && broadcastSent("dianjing.intent.action.changeWallpaper");
            }
        }));
    }

    @Test
    public void activityShowsCategoriesAndMakesAGalleryPictureTheWallpaper() throws Exception {
        File picture = saveImage("gallery.png", "/img/200x300/gallery.png");
        final WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        final GridView grid = grid(activity.getWindow().getDecorView(), R.id.loaddatagridview);
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 5;
            }
        }));

        // Opens a popup whose button starts an ACTION_PICK request for a result.
        activity.findViewById(R.id.openphoto_layout).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_photochoosertask).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns RESULT_OK with a file URI, as a gallery would.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(host.await(new Callable<Boolean>() {
            public Boolean call() {
                return broadcastSent("dianjing.intent.action.changeWallpaper");
            }
        }));
        File wallpaper = new File(PreferenceStore.getString("wallpaperFilePath"));
        // The preference names a new file, not the picked picture itself.
        assertTrue(wallpaper.isFile() && !wallpaper.equals(picture));
    }

    private WallpaperEditPage openEditor() throws Exception {
        WallpaperPage page = openPicker();
        // The editor is reached from the local tab, where bt_edit is shown.
        page.getWindow(0).findViewById(R.id.local).performClick();
        page.getWindow(0).findViewById(R.id.bt_edit).performClick();
        host.pump();
        return host.service(WallpaperEditPage.class);
    }

    @Test
    public void selectAllThenDeleteRemovesEveryListedWallpaperButTheOneInUse() throws Exception {
        File a = saveImage("edit_a.png", "/img/60x100/edit_a.png");
        File b = saveImage("edit_b.png", "/img/60x100/edit_b.png");
        File inUse = saveImage("edit_use.png", "/img/60x100/edit_use.png");
        PreferenceStore.setString("wallpaperFilePath", inUse.getAbsolutePath());
        View root = openEditor().getWindow(0);
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        // At least the two unused files are listed.
        assertTrue(grid.getAdapter().getCount() >= 2);

        root.findViewById(R.id.bt_complete).performClick();
        // The unused files are deleted and the grid ends empty, while the file in use stays on
        // disk.
        root.findViewById(R.id.delete).performClick();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(inUse.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(broadcastSent("dianjing.intent.action.wallpaper_local_change"));
    }

    @Test
    public void deleteRemovesOnlyTheSelectedFiles() throws Exception {
        File keep1 = saveImage("keep_1.png", "/img/60x100/keep_1.png");
        File drop = saveImage("drop_1.png", "/img/60x100/drop_1.png");
        File keep2 = saveImage("keep_2.png", "/img/60x100/keep_2.png");
        View root = openEditor().getWindow(0);
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        int before = grid.getAdapter().getCount();
        for (int i = 0; i < before; i++) {
            // Editor items are WallpaperItem objects whose path field is compared; clicking the
            // row view selects it.
            if (drop.getAbsolutePath().equals(((WallpaperEditPage.WallpaperItem) grid.getAdapter().getItem(i)).path)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        root.findViewById(R.id.delete).performClick();
        assertTrue(keep1.exists());
        assertTrue(keep2.exists());
        assertFalse(drop.exists());
        // Exactly one item left the list.
        assertEquals(before - 1, grid.getAdapter().getCount());
    }
}
