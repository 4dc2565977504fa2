/*
 * Robolectric tests of the photo page in the house-publishing flow, each starting from a draft
 * opened at the info group page and then sent to the upload page through its info_upload entry,
 * with the cached upload list cleared first. Tests press dialog buttons by their text, fire the
 * picker and camera events that PickPictureFragment and TakePictureFragment would send, and then
 * check which page shows, whether ImageUploadService was started, and what the TestServer or the
 * cached list holds. pictures supplies real JPEG files, images counts one server image group, and
 * cachedLocalImage scans the cached upload list for pictures not yet sent.
 */
package com.talvovio.android.ui.house.publish;

import static com.talvovio.android.ui.house.publish.PubFlow.click;
import static com.talvovio.android.ui.house.publish.PubFlow.serverHouse;
import static com.talvovio.android.ui.house.publish.PubFlow.view;
import static com.talvovio.android.ui.house.publish.PubFlow.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.google.gson.JsonElement;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.house.publish.upload.ImageUploadService;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import roboguice.RoboGuice;
import roboguice.event.EventManager;

@RunWith(RobolectricTestRunner.class)
public class PublishPhotoTest {

    HomeActivity act;
    ImageUploadFragment photos;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Clearing the singleton's upload list before the draft opens means a list left by an
        // earlier test is not picked up by the page.
        OyuCache.Instance().setImageUploadList(null);
        act = PubFlow.draftAtInfoGroup();
        // The upload page is reached the way a user reaches it, from the hub, and waitPage returns
        // it once shown.
        click(PubFlow.hub(act), R.id.info_upload);
        photos = waitPage(act, ImageUploadFragment.class);
    }

    /** The first room row's name ("外部环境", the outside, which needs photos). */
    View firstRoom() {
        // Only laid-out children are scanned, and rows without a room_name view are passed over,
        // so the first row that has a name wins; if none has one yet, the test fails here.
        RecyclerView list = (RecyclerView) view(photos, R.id.pic_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.room_name);
            if (name != null) return name;
        }
        throw new AssertionError("no room row");
    }

    /**
     * Writes n blank 64x48 images as JPEG at quality 80 into the app cache dir, named p0.jpg,
     * p1.jpg and so on. Each call reuses the same names, so pictures(1) overwrites p0.jpg, and n
     * of 0 gives an empty list.
     */
    static ArrayList<String> pictures(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            paths.add(f.getPath());
        }
        return paths;
    }

    @Test
    public void galleryPickUploadedByServiceOneByOne() throws Exception {
        assertEquals("外部环境", ((android.widget.TextView) firstRoom()).getText().toString());
        // Submitting while the outside has no photos brings up a dialog, and choosing "现在添加" keeps
        // the user on this page.
        click(photos, R.id.submit);
        PubFlow.pressDialog(act, "现在添加");
        assertTrue(photos.isVisible());

        firstRoom().performClick();
        PubFlow.idle();
        PubFlow.pressDialog(act, "选择照片");
        // Stands in for the gallery's answer: the event is tagged "ImageUploadFragment" so this
        // page takes it, and carries two file paths.
        RoboGuice.getInjector(act).getInstance(EventManager.class)
                .fire(new PickPictureFragment.EventOnPicturePick("ImageUploadFragment", pictures(2)));
        PubFlow.idle();
        // With photos added, submit leaves for InfoGroupFragment and starts the upload service.
        click(photos, R.id.submit);
        waitPage(act, InfoGroupFragment.class);

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_START", start.getAction());
        // Ion answers a service only while Android lists it as running, as a device does.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        // The service is built with the very intent the app started, then created and sent
        // startCommand with flags 0 and start id 1.
        ImageUploadService service = Robolectric.buildService(ImageUploadService.class, start).create().startCommand(0, 1).get();
        // A foreground notification is expected as soon as the command is handled.
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertNotNull(progress);
        // The server may hold both before the service has handled the last answer.
        PubFlow.waitFor(() -> images("90") == 2 && !cachedLocalImage());
        // Group id is "90" followed by the cached house id; both picked files must now be on the
        // server and none left marked local in the cache.
        assertEquals(2, images("90"));
        assertFalse(cachedLocalImage());
    }

    @Test
    public void laterUploadsWhatThereIsAndGoesBack() throws Exception {
        // Choosing "以后再说" instead of adding photos still starts the service for whatever is there
        // and returns to the info group page.
        click(photos, R.id.submit);
        PubFlow.pressDialog(act, "以后再说");
        waitPage(act, InfoGroupFragment.class);
        assertEquals("ACTION_START", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void serviceRestartedWithoutIntentGoesOnFromTheCache() {
        // The service is created without a start intent, and onStartCommand gets null with
        // START_FLAG_RETRY, as Android passes when it restarts a sticky service.
        ImageUploadService service = Robolectric.buildService(ImageUploadService.class).create().get();
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // Nothing local is left to send, so it says so and stops.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void photoPageLeftTakesNoLatePick() throws Exception {
        // The gallery is opened from the first room, and then the page is left through its title
        // button before any picture arrives.
        firstRoom().performClick();
        PubFlow.idle();
        PubFlow.pressDialog(act, "选择照片");
        photos.onTitleButtonClick(null, true);
        PubFlow.hub(act);
        // The late pick carries the same tag as a live one, yet the current room must gain no
        // local image from it.
        RoboGuice.getInjector(act).getInstance(EventManager.class)
                .fire(new PickPictureFragment.EventOnPicturePick("ImageUploadFragment", pictures(1)));
        PubFlow.idle();
        for (NWGetRoomList.RoomImage image : photos.currentRoom.Images) assertFalse(image.isLocalImage());
    }

    /** Whether the cached upload list still holds a local image. */
    static boolean cachedLocalImage() {
        // Stops at the first local image in any room; false only when every room's list has none.
        for (NWGetRoomList.AboutImagesInfo room : OyuCache.Instance().getImageUploadList().Rooms) {
            for (NWGetRoomList.RoomImage image : room.Images) {
                if (image.isLocalImage()) return true;
            }
        }
        return false;
    }

    @Test
    public void moreThanNinePhotosInARoomAreRefused() throws Exception {
        firstRoom().performClick();
        PubFlow.idle();
        PubFlow.pressDialog(act, "相机拍照");
        RoboGuice.getInjector(act).getInstance(EventManager.class)
                .fire(new TakePictureFragment.EventOnPictureTake("ImageUploadFragment", false, null, pictures(10)));
        PubFlow.idle();
        // Submit then offers "进入编辑模式"; choosing it keeps the page open, and no service has been
        // started at all.
        click(photos, R.id.submit);
        PubFlow.pressDialog(act, "进入编辑模式");
        assertTrue(photos.isVisible());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** How many pictures the server keeps in the house's image group "<prefix><HouseId>". */
    static int images(String prefix) throws Exception {
        // For example, prefix "90" and house id "123" look for the group "90123".
        String id = prefix + OyuCache.Instance().getHouseId();
        for (JsonElement group : serverHouse().getAsJsonArray("Images")) {
            if (group.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return group.getAsJsonObject().getAsJsonArray("Images").size();
            }
        }
        // A missing group gives -1 rather than 0, so a waitFor on a count of 2 keeps waiting
        // instead of mistaking absence for an empty group.
        return -1;
    }
}
