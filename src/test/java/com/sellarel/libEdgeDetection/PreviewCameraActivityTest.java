/*
 * Exercises the camera page in Robolectric by reading its private camera field through reflection
 * and feeding it preview frames, picture bytes and touches by hand. It then checks the finish
 * result or whether the shutter is clickable. The corners are checked with a picture size twice
 * the preview size. A target path whose parent is a plain file must give a cancelled result, and
 * the shutter must stay disabled while a photo is pending.
 */
package com.sellarel.libEdgeDetection;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera page finds the corners of a sheet in the preview (a stand-in frame: a light
 * sheet on a dark table) and returns them with the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewCameraActivityTest {

    @Test
    public void returnsTheCornersOfTheSheetInThePreview() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sheets/photo.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewCameraActivity.class);
        intent.putExtra("pictureImageFilePath", photo.getAbsolutePath());
        intent.putExtra("check", true);
        PreviewCameraActivity activity = Robolectric.buildActivity(PreviewCameraActivity.class, intent).setup().get();

        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The picture is twice the preview in each axis, so the corners in the result come out as
        // preview positions doubled.
        parameters.setPreviewSize(320, 240);
        parameters.setPictureSize(640, 480);
        camera.setParameters(parameters);

        // The buffer is a YUV 4:2:0 frame: 320 × 240 = 76800 luma bytes followed by half as many
        // chroma bytes, 115200 in all. Only the luma plane is filled; the chroma bytes stay zero.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Luma is 220 inside columns 80 to 239 and rows 60 to 179 and 30 elsewhere, giving
                // a bright 160 × 120 rectangle centred in the 320 × 240 frame.
                frame[y * 320 + x] = (byte) (x >= 80 && x < 240 && y >= 60 && y < 180 ? 220 : 30);
            }
        }
        activity.onPreviewFrame(frame, camera);
        activity.takePhoto();
        // the camera delivers the photo taken
        activity.onPictureTaken(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, camera);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(photo.exists());
        int[] corners = shadow.getResultIntent().getIntArrayExtra("cornerPoints");
        // Corners run clockwise from the top left as x, y pairs. 160 and 120 are the sheet's left
        // edge 80 and top edge 60 doubled. 476 and 356 are 238 and 178 doubled, one pixel inside
        // the sheet's last column 239 and last row 179.
        assertArrayEquals(new int[]{160, 120, 476, 120, 476, 356, 160, 356}, corners);
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNotReturnedAsTaken() throws Exception {
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sheets-file");
        // The cache entry is created as a plain file, so the photo path beneath it has a file as
        // its parent and cannot be written.
        assertTrue(notAFolder.createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewCameraActivity.class);
        intent.putExtra("pictureImageFilePath", new File(notAFolder, "photo.jpg").getAbsolutePath());
        PreviewCameraActivity activity = Robolectric.buildActivity(PreviewCameraActivity.class, intent).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");

        activity.takePhoto();
        activity.onPictureTaken(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, camera);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void shutterOfACameraWithoutFocusModesCannotBePressedAgainWhileTakingThePhoto() throws Exception {
        PreviewCameraActivity activity = openWithFocusModes("sheets/fixed.jpg", Camera.Parameters.FOCUS_MODE_FIXED);

        activity.takePhoto();
        // With only the fixed focus mode supported, the shutter is already disabled right after
        // the press, before any picture arrives.
        assertFalse(activity.findViewById(com.sellarel.mcloud.rafy.R.id.snapButton).isClickable());
    }

    @Test
    public void shutterPressedBeforeATapFocusAnswersGetsTheFocusAnswer() throws Exception {
        PreviewCameraActivity activity = openWithFocusModes("sheets/tapped.jpg", Camera.Parameters.FOCUS_MODE_AUTO);
        Camera camera = ReflectionHelpers.getField(activity, "camera");

        // the user taps to focus and presses the shutter before the camera answers
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 700, 0));
        // The tap at 360, 700 lies inside the 720 × 1480 surface the helper reports, so its focus
        // request is still unanswered when the shutter is pressed.
        activity.takePhoto();
        View shutter = activity.findViewById(com.sellarel.mcloud.rafy.R.id.snapButton);
        assertFalse(shutter.isClickable());
        // the one answer is the shutter's: focus failed, so the shutter can be pressed again
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertTrue(shutter.isClickable());
    }

    /** Opens the page to take a photo into the given cache path, on a camera with the given focus modes and a laid-out preview. */
    private static PreviewCameraActivity openWithFocusModes(String path, String... modes) {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewCameraActivity.class);
        intent.putExtra("pictureImageFilePath", photo.getAbsolutePath());
        PreviewCameraActivity activity = Robolectric.buildActivity(PreviewCameraActivity.class, intent).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The modes are set on the parameters' shadow and written back with setParameters, so the
        // page's later reads of the camera see them.
        shadowOf(parameters).setSupportedFocusModes(modes);
        camera.setParameters(parameters);
        SurfaceView preview = activity.findViewById(com.sellarel.mcloud.rafy.R.id.cameraSurfaceView);
        activity.surfaceChanged(preview.getHolder(), 0, 720, 1480);
        return activity;
    }
}
