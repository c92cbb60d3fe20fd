/*
 * Ties the camera's lifetime to the surface. surfaceCreated opens the default camera and previews
 * on this view's holder, and surfaceDestroyed or a failed open releases it. A click calls
 * takePicture, whose callback restarts the preview, writes the JPEG bytes to the app's external
 * cache directory and then notifies the listener. Each picture gets a new file name from the
 * current time in milliseconds.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's preview; a tap on it takes a picture, saved as a JPEG file and handed to the
 * listener as a file:// Uri. releaseCameraView() frees the camera.
 */
public class cameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPictureTakenListener {
        void OnPictureTaken(Uri uri);
    }

    /**
     * Null when no camera is held; every use checks for it.
     */
    private Camera camera;
    private OnPictureTakenListener listener;

    public cameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    public void setOnPictureTakenListener(OnPictureTakenListener listener) {
        this.listener = listener;
    }

    private void takePicture() {
        // A tap before the surface exists or after release is ignored.
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given. Taking a picture stops the preview, which the callback
        // starts again.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera taken) {
                // The camera may have been released while the picture was being taken.
                if (camera != null) {
                    camera.startPreview();
                }
                File file = new File(getContext().getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e("cameraView", e.toString());
                    // When the file cannot be written, the listener is not called.
                    return;
                }
                if (listener != null) {
                    listener.OnPictureTaken(Uri.fromFile(file));
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("cameraView", "no camera: " + e);
            // Frees a camera that opened but whose preview failed to start.
            releaseCameraView();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCameraView();
    }

    public void releaseCameraView() {
        if (camera != null) {
            // The preview stops before release. Clearing the field makes later taps and repeat
            // calls do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
