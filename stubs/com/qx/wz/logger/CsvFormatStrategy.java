// Stands in for the SDK's shaded logger (com.orhanobut:logger API, not served): CSV lines into a folder.
package com.qx.wz.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CsvFormatStrategy {

    private final String folder;
    private final String tag;

    private CsvFormatStrategy(Builder b) {
        folder = b.folder;
        tag = b.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    void log(int priority, String onceOnlyTag, String message) {
        if (folder == null) {
            return;
        }
        File dir = new File(folder);
        dir.mkdirs();
        // Writes synchronously to one logs.csv with no size limit, where orhanobut's logger writes
        // on a background thread to size-capped logs_N.csv files.
        try (FileWriter w = new FileWriter(new File(dir, "logs.csv"), true)) {
            w.write(System.currentTimeMillis() + "," + priority + "," + (tag != null ? tag : onceOnlyTag) + ","
                    + message.replace('\n', ' ') + "\n");
        } catch (IOException ignored) {
        }
    }

    public static class Builder {
        private String folder;
        private String tag;

        public Builder folder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(this);
        }
    }
}
