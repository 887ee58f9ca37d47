/*
 * Keeps one random UUID string as a persistent identifier in a file under the JVM's working
 * directory, cached in a static field. The first getCurrentId call reads the file, or generates a
 * new id and writes it when the file is missing.
 */
package org.mule.tooling.ui.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * This class stores a unique String in a file to identify the studio installation
 */
public class StudioAnalyticsIdStore {

    /**
     * Stays null when reading fails, so the next getCurrentId call tries the file again.
     */
    private static String STUDIO_STATIC_ID;
    public static String STUDIO_ID_FILENAME = ".studio_analytics_id.txt";

    /**
     * Read once when the class loads; it is the process working directory given by user.dir.
     */
    private static final String INSTALLATION_DIR = System.getProperty("user.dir");

    public static String getCurrentId() {
        if (STUDIO_STATIC_ID == null) {
            loadValue();
        }
        return STUDIO_STATIC_ID;
    }

    private static void loadValue() {
        IPath analyticsFile = getStudioAnalyticsIdFile();
        if (analyticsFile != null) {
            File analyticsIdFile = analyticsFile.toFile();
            if (analyticsIdFile.exists()) {
                try {
                    // The file content is returned exactly as stored, including any trailing
                    // whitespace.
                    STUDIO_STATIC_ID = FileUtils.readFileToString(analyticsIdFile, StandardCharsets.UTF_8.name());
                } catch (IOException e) {
                    MuleCorePlugin.logError("Could not read analytics file", e);
                }

            } else {
                // The new id is cached before saving, so this run uses it even if the write fails.
                STUDIO_STATIC_ID = UUID.randomUUID().toString();
                save();
            }
        }
    }

    private static void save() {
        IPath analyticsFile = getStudioAnalyticsIdFile();
        if (analyticsFile != null) {
            File analyticsIdFile = analyticsFile.toFile();
            try {
                FileUtils.writeStringToFile(analyticsIdFile, STUDIO_STATIC_ID, StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                MuleCorePlugin.logError("Could not read analytics file", e);
            }
        }
    }

    private static IPath getStudioAnalyticsIdFile() {
        IPath location = null;
        IPath baseLocation = new Path(INSTALLATION_DIR);
        // new Path never returns null, so this branch always runs and the method always returns a
        // path.
        if (baseLocation != null) {
            location = baseLocation.append(new Path(STUDIO_ID_FILENAME));
        }
        return location;
    }

    public static File getStudioAnalyticsFile() {
        // The returned file may not exist yet if getCurrentId has never run.
        return getStudioAnalyticsIdFile().toFile();
    }

}
