/*
 * Stand-in for a class of an early androidx.camera:camera-view that the served 1.5.3 no longer
 * has. PictureSelector v2.7.3-rc06 links against it; the app records no video, so only the
 * members that library names are here.
 */
package androidx.camera.view.video;

public interface OnVideoSavedCallback {
    void onVideoSaved(OutputFileResults outputFileResults);

    void onError(int videoCaptureError, String message, Throwable cause);
}
