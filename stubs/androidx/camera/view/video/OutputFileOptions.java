/*
 * Stand-in for a class of an early androidx.camera:camera-view that the served 1.5.3 no longer
 * has (see OnVideoSavedCallback): where a video is to be saved.
 */
package androidx.camera.view.video;

import java.io.File;

public class OutputFileOptions {
    private final File file;

    private OutputFileOptions(File file) {
        this.file = file;
    }

    public static Builder builder(File file) {
        return new Builder(file);
    }

    public static class Builder {
        private final File file;

        Builder(File file) {
            this.file = file;
        }

        public OutputFileOptions build() {
            return new OutputFileOptions(file);
        }
    }
}
