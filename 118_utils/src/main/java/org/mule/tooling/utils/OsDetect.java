package org.mule.tooling.utils;

import java.util.Locale;

public final class OsDetect {

    public enum OsType {
        Windows, OSX, Linux, Other
    };

    private static OsType detectedOS;
    private static String detectedVersion;

    /**
     * Detects if the operating system is Windows.
     *
     * @return if the detected operating system is Windows
     */
    public static boolean isWindows() {
        if (getOperatingSystemType() == OsType.Windows) {
            return true;
        }
        return false;
    }

    /**
     * Detects if the operating system is Mac OSX.
     *
     * @return if the detected operating system is Mac OSX
     */
    public static boolean isMac() {
        if (getOperatingSystemType() == OsType.OSX) {
            return true;
        }
        return false;
    }

    /**
     * Detects if the operating system is Linux.
     *
     * @return if the detected operating system is Linux
     */
    public static boolean isLinux() {
        if (getOperatingSystemType() == OsType.Linux) {
            return true;
        }
        return false;
    }

    /**
     * Detects the operating system from the os.name System property and cahces
     * the result
     *
     * @return - the operating system detected
     */
    public static OsType getOperatingSystemType() {
        // The result is cached in a plain static field after the first call.
        if (detectedOS == null) {
            // A missing os.name reads as "generic" and ends up as Other.
            String operatingSystem = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
            // Mac is tested before Windows because "darwin" contains "win". Reordering these
            // checks would report macOS as Windows.
            if ((operatingSystem.indexOf("mac") >= 0) || (operatingSystem.indexOf("darwin") >= 0)) {
                detectedOS = OsType.OSX;
            } else if (operatingSystem.indexOf("win") >= 0) {
                detectedOS = OsType.Windows;
            } else if (operatingSystem.indexOf("nux") >= 0) {
                detectedOS = OsType.Linux;
            } else {
                detectedOS = OsType.Other;
            }
        }
        return detectedOS;
    }

    public static String getOperatingSystemVersion() {
        // A null os.version is not cached, so it is looked up again on the next call.
        if (detectedVersion == null) {
            detectedVersion = System.getProperty("os.version");
        }
        return detectedVersion;
    }
}
