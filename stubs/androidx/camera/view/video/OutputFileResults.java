/*
 * Stand-in for a class of an early androidx.camera:camera-view that the served 1.5.3 no longer
 * has (see OnVideoSavedCallback): the result of a saved video, which the app never records.
 */
package androidx.camera.view.video;

public class OutputFileResults {
}
