package vi.pdfscanner.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

// Stand-in for the camera device in tests (registered in robolectric.properties): Robolectric's
// camera hands no picture. This one hands the JPEG file named by the environment variable
// CAMERA_IMAGE, else a plain grey frame of the picture size; the preview stops, as on a device.
@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {
    @RealObject
    private Camera camera;

    /**
     * Only this three-argument takePicture is replaced; the four-argument one is left to
     * ShadowCamera.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture(), camera);
        }
    }

    private byte[] picture() {
        String path = System.getenv("CAMERA_IMAGE");
        try {
            if (path != null && !path.isEmpty()) {
                return Files.readAllBytes(Paths.get(path));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpegBytes);
        return jpegBytes.toByteArray();
    }
}
