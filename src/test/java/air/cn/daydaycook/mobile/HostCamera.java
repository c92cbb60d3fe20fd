package air.cn.daydaycook.mobile;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The host's camera (set in robolectric.properties): as a phone's camera does, a picture taken
 * hands back a small JPEG, where Robolectric's own camera hands back no bytes.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3a7d44);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        if (jpeg != null) {
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }
}
