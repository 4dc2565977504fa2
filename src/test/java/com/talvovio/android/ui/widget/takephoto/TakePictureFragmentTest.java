/*
 * Tests TakePictureFragment with a shadow camera that returns a real 400x300 JPEG and refuses to
 * preview once released, and with two cameras registered before each test. open() shows the
 * fragment and drives the preview SurfaceView's callbacks by hand, keeping them in surface so a
 * test can destroy and recreate the surface later. shoot() presses the shutter and polls until the
 * finish button is visible and the picture list has the given size. The tests cover a single shot
 * with flash and camera switch, multiple shots with a delete, and a shot saved while the surface
 * is gone.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talvovio.android.R;
import com.talvovio.android.base.OYU;
import com.talvovio.android.ui.widget.WidgetTestBase;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment.EventOnPictureTake;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TakePictureFragmentTest.JpegCamera.class)
public class TakePictureFragmentTest extends WidgetTestBase {

    /** Robolectric's camera hands an empty JPEG to the callback; this one hands a 400x300 picture. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Calls only the jpeg callback, at once and on the calling thread, with a quality-90 JPEG;
         * the shutter and raw callbacks are never invoked.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Passes null as the Camera argument of the callback.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }

        /** As a device's camera does, a released one refuses to preview. */
        @Implementation
        protected void startPreview() {
            // Checked before super, so a released camera never records a preview start.
            if (isReleased()) throw new RuntimeException("Camera is being used after Camera.release() was called");
            super.startPreview();
        }
    }

    /**
     * Pick events posted on the host, in posting order; set up in twoCameras.
     */
    List<EventOnPictureTake> taken;

    @Before
    public void twoCameras() {
        // Clears camera info left by earlier tests, so only ids 0 and 1 exist.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing equals the id: 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so a
            // switch from the back camera lands on id 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        taken = events(EventOnPictureTake.class);
    }

    /**
     * The preview's SurfaceHolder callbacks captured by open(), kept so a test can destroy and
     * recreate the surface later.
     */
    SurfaceHolder.Callback[] surface;

    TakePictureFragment open(boolean single) {
        TakePictureFragment camera = new TakePictureFragment();
        // The ID comes back in each event, as the single-shot test checks.
        camera.setID(single ? "S4TakePhotoFragment" : "ImageUploadFragment");
        camera.setTakeSingle(single);
        camera.show(host.getSupportFragmentManager());
        idle();
        SurfaceView preview = (SurfaceView) camera.getView().findViewById(R.id.take_picture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Copies the callbacks the fragment registered on the preview's fake holder.
        surface = shadowOf(preview).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]);
        // Calling surfaceCreated and then surfaceChanged with a 720x1280 size plays, on every
        // captured callback, the order a device follows when the preview surface appears.
        for (SurfaceHolder.Callback cb : surface) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 720, 1280);
        }
        return camera;
    }

    /** Presses the shutter and waits until the picture is saved (listed: the strip's size then). */
    void shoot(final TakePictureFragment camera, final int listed) throws Exception {
        camera.ivTakePicture.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the finish button shows and the list holds listed pictures: 0 in
                // single mode, where the shot is not added to the list, or the running count in
                // multi mode.
                return camera.tvFinish.getVisibility() == View.VISIBLE && camera.mTakePictureList.size() == listed;
            }
        });
    }

    @Test
    public void singleShotWithFlashAndSwitchIsSavedUnderOyuDir() throws Exception {
        TakePictureFragment camera = open(true);
        // open() leaves the camera previewing, with flash off to start.
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.mCamera.getParameters().getFlashMode());
        // One tap on the flash button moves it from off to on.
        camera.ivFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.mCamera.getParameters().getFlashMode());
        // Switching reopens the camera with id 1, the front one registered above.
        camera.ivSwitch.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shoot(camera, 0);
        // A retake button shows once the single shot is ready.
        assertTrue(text(camera.getView(), "重拍") != null);
        click(camera.getView(), "完成");

        EventOnPictureTake event = taken.get(0);
        assertEquals("S4TakePhotoFragment", event.ID);
        File file = new File(event.path);
        assertTrue(file.isFile());
        // The picture is written directly into the app's OYU directory.
        assertEquals(OYU.app().getOYUDir(), file.getParentFile());

        // Retaking and then cancelling posts a second event, flagged isCancel.
        click(camera.getView(), "重拍");
        click(camera.getView(), "取消");
        assertTrue(taken.get(1).isCancel);
    }

    @Test
    public void multipleShotsAreListedAndOneCanBeDeleted() throws Exception {
        TakePictureFragment camera = open(false);
        // Each shot adds one entry: 1 after the first shot and 2 after the second.
        shoot(camera, 1);
        shoot(camera, 2);
        idle();
        assertEquals(2, camera.mRecyclerView.getChildCount());
        // Deletes the first list item, so the finish event carries one path, which is still a file
        // on disk.
        camera.mRecyclerView.getChildAt(0).findViewById(R.id.item_take_picture_list_del).performClick();
        idle();
        click(camera.getView(), "完成");

        assertEquals(1, taken.get(0).paths.size());
        assertTrue(new File(taken.get(0).paths.get(0)).isFile());
    }

    @Test
    public void aMultiShotIsInsertedAndOneSavedAfterTheSurfaceWentIsKept() throws Exception {
        TakePictureFragment camera = open(false);
        final List<Integer> inserted = new ArrayList<>();
        // Records the start index of each insertion, to check that a new shot is inserted at index
        // 0.
        camera.mImageListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        shoot(camera, 1);
        // The first shot produced one insertion, starting at index 0.
        assertEquals(Arrays.asList(0), inserted);

        SurfaceHolder holder = camera.sfPreview.getHolder();
        // The shadow hands over the JPEG during this click, and the surface is destroyed before
        // the test waits for the save.
        camera.ivTakePicture.performClick();
        for (SurfaceHolder.Callback cb : surface) cb.surfaceDestroyed(holder);
        // The shot still reaches the list although the surface went away in between.
        waitFor(() -> camera.mTakePictureList.size() == 2);
        // Recreating the surface must bring the preview back; the shadow's startPreview throws on
        // a released camera, so this fails if the fragment reuses one.
        for (SurfaceHolder.Callback cb : surface) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 720, 1280);
        }
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
    }
}
