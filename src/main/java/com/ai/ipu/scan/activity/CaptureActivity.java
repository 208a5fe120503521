/*
 * Shows a camera preview with a hint line, decodes each preview frame with a zxing reader, and
 * passes any text it finds to the subclass through onDecoded. The camera is opened in onResume
 * when the CAMERA permission is held, or after the permission prompt grants it, and is released in
 * onPause. Because the surface and the camera can become ready in either order, startPreview is
 * called from both openCamera and surfaceCreated and acts only once both exist.
 */
package com.ai.ipu.scan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码界面基类：打开后置摄像头，逐帧用 zxing 识别，识别到的文字交给 onDecoded
 */
public abstract class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public static final String CALLBACK_RESULT = "CALLBACK_RESULT";
    private static final int CAMERA_REQUEST_CODE = 1;

    protected Camera camera;
    protected FrameLayout layout;
    protected TextView hint;
    private SurfaceHolder surfaceHolder;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        hint = new TextView(this);
        hint.setText("将二维码/条码放入取景框内，即可自动扫描");
        hint.setTextColor(0xFFFFFFFF);
        layout.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, which happens when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // No camera: nothing can be scanned.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // Prevents a second open, since onResume runs again after the permission prompt.
        if (camera != null) {
            return;
        }
        try {
            // Returns null when there is no back-facing camera and throws RuntimeException when
            // the camera is busy or unavailable; both cases end with the hint message.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            hint.setText("无法打开摄像头");
            return;
        }
        // Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the sensor
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            hint.setText("无法打开摄像头");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
            // released camera; camera is set to null so openCamera can open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder stops startPreview from binding to a destroyed surface until
        // surfaceCreated supplies a new one.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // isFinishing stops decoding once finishWithResult or finish has been called.
        if (data == null || isFinishing()) {
            return;
        }
        // For a 640x480 preview the NV21 frame is 640*480*3/2 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Called for every frame that decodes, so while a code stays in view it repeats until
            // the subclass finishes the activity.
            onDecoded(text);
        }
    }

    /**
     * Reads a code from an NV21 frame (its luminance plane); null when the frame holds none.
     */
    protected String decode(byte[] frame, int width, int height) {
        try {
            // Uses the whole frame as the crop with no flip; the source reads only the leading
            // width*height luminance bytes, 307200 for a 640x480 frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // A ReaderException, including NotFoundException, means this frame has no readable
            // code, so the next frame is tried.
            return null;
        } finally {
            // Clears the reader's state after every attempt, whether it succeeded or not.
            reader.reset();
        }
    }

    protected abstract void onDecoded(String text);

    protected void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(CALLBACK_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
