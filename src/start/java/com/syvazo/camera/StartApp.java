/*
 * Launches the app the way a device would, using Robolectric. It registers two fake cameras,
 * resolves and starts the manifest's launcher activity, answers its permission request, then
 * renders its window into a PNG. The device state is prepared before the launch, because one setup
 * call creates, starts and resumes the launcher.
 */
package com.syvazo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: the real Application and the manifest's launcher
 * activity, on a device with a back and a front camera, the permissions granted at the prompt.
 * Writes the screen to target/start.png. Not part of the test run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, and each is registered
        // under its own value as the camera id, so a lookup by facing finds back at id 0 and front
        // at id 1.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // The two cameras get different non-zero sensor orientations, so the rotation math has
            // real angles to work with.
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Gives the installed package one fixed signature before launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Reads the permissions the launcher asked for while starting; the run expects such a
        // request to have happened.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting them on the shadow application makes later permission checks pass. The result
        // is then delivered by hand, since no prompt appears under Robolectric.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(16, asked, granted);
        // Runs whatever the permission result posted to the main thread before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screen written to target/start.png");
    }
}
