package com.zenletix.videointerview.views;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the live picture of an opened camera. The owner adds it to the frame whose id it passes
 * and releases the camera itself (after removing this callback from the holder). Every camera call
 * is skipped when the camera is null, and camera errors are only logged.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    /**
     * Half the side of the tap-to-focus square, in camera area units (-1000 to 1000).
     */
    private static final int FOCUS_AREA_HALF_SIZE = 100;

    private final Activity activity;
    private final Camera camera;
    private final int cameraId;
    private final int frameResId;

    public CameraPreview(Activity activity, Camera camera, int cameraId, int frameResId) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
        this.cameraId = cameraId;
        this.frameResId = frameResId;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.startPreview();
        } catch (Exception e) {
            logError("Error starting the camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            logError("Preview size not applied", e);
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            logError("Error restarting the camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // the camera may already be released by the owner
        }
    }

    /**
     * Focuses (and meters, where supported) on the touched point. The event comes from the touch
     * listener of the preview's frame, so its coordinates are taken relative to that frame.
     */
    public void focusOnTouch(MotionEvent event) {
        if (camera == null || event == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        try {
            View frame = activity.findViewById(frameResId);
            View reference = frame != null && frame.getWidth() > 0 ? frame : this;
            if (reference.getWidth() == 0 || reference.getHeight() == 0) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() <= 0) {
                return;
            }
            Rect focusRect = toCameraArea(event.getX(), event.getY(), reference.getWidth(), reference.getHeight());
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(focusRect, 1000));

            camera.cancelAutoFocus();
            parameters.setFocusAreas(areas);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (CommonUtil.isPrintDebug()) {
                        Log.d(TAG, "Auto focus done: " + success);
                    }
                }
            });
        } catch (Exception e) {
            logError("Tap to focus failed", e);
        }
    }

    /**
     * Maps a point of a width x height view to a square in camera area units. The preview is
     * rotated on the screen, so the point is turned back by the display orientation first.
     */
    private Rect toCameraArea(float x, float y, int width, int height) {
        // view coordinates to -1000..1000
        float viewX = x / width * 2000f - 1000f;
        float viewY = y / height * 2000f - 1000f;
        float camX;
        float camY;
        switch (getDisplayOrientation()) {
            case 90:
                camX = viewY;
                camY = -viewX;
                break;
            case 180:
                camX = -viewX;
                camY = -viewY;
                break;
            case 270:
                camX = -viewY;
                camY = viewX;
                break;
            default:
                camX = viewX;
                camY = viewY;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front image is mirrored along the sensor's vertical axis
            camX = -camX;
        }
        int centerX = clamp((int) camX, -1000 + FOCUS_AREA_HALF_SIZE, 1000 - FOCUS_AREA_HALF_SIZE);
        int centerY = clamp((int) camY, -1000 + FOCUS_AREA_HALF_SIZE, 1000 - FOCUS_AREA_HALF_SIZE);
        return new Rect(centerX - FOCUS_AREA_HALF_SIZE, centerY - FOCUS_AREA_HALF_SIZE,
                centerX + FOCUS_AREA_HALF_SIZE, centerY + FOCUS_AREA_HALF_SIZE);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Degrees to turn the preview so it is upright for the current screen rotation, from the
     * camera's mounting angle. The front camera image is mirrored, hence its own formula.
     */
    private int getDisplayOrientation() {
        int degrees = 0;
        try {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                int result = (info.orientation + degrees) % 360;
                return (360 - result) % 360;
            }
            return (info.orientation - degrees + 360) % 360;
        } catch (Exception e) {
            logError("Camera info not available", e);
        }
        return 0;
    }

    /**
     * The supported preview size closest to the view's aspect ratio (portrait views are compared
     * with the camera's landscape sizes turned round); among equal ratios the one nearest the
     * view's size.
     */
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width == 0 || height == 0) {
            return null;
        }
        int targetLong = Math.max(width, height);
        double targetRatio = (double) targetLong / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - targetRatio);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && Math.abs(Math.max(size.width, size.height) - targetLong)
                    < Math.abs(Math.max(best.width, best.height) - targetLong))) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void logError(String message, Exception e) {
        if (CommonUtil.isPrintDebug()) {
            Log.e(TAG, message + ": " + e.getMessage());
        }
        Crashlytics.logException(e);
    }
}
