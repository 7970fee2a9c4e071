/*
 * Static helpers that check whether a directory or file exists, logging a miss and optionally
 * ending the process, format elapsed milliseconds as hh:mm:ss.SSS, and convert between strings and
 * UTF-8 bytes.
 */
package util;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File checks, runtime formatting and byte conversions shared by the user stories.
 */
public class Utilities {
    private static final Logger logger = LogManager.getLogger(Utilities.class);

    private Utilities() {
        throw new AssertionError("No instances for you!");
    }

    public static boolean checkForDir(String path, boolean exit) {
        return found(path != null && new File(path).isDirectory(), "Directory", path, exit);
    }

    public static boolean checkForFile(String path, boolean exit) {
        return found(path != null && new File(path).isFile(), "File", path, exit);
    }

    /**
     * Exits with status 1 only when exit is set; otherwise returns the flag, so a null path
     * reports not found.
     */
    private static boolean found(boolean exists, String kind, String path, boolean exit) {
        if (!exists) {
            logger.error(kind + " not found: " + path);
            if (exit) {
                System.exit(1);
            }
        }
        return exists;
    }

    /**
     * @param millis
     * @return the elapsed time as hh:mm:ss.SSS
     */
    public static String formatRuntime(long millis) {
        // Hours do not wrap at 24: 3723004 ms gives 01:02:03.004.
        return String.format("%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60,
                millis % 1000);
    }

    public static byte[] getBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A null array gives an empty string, while getBytes maps null to null.
     */
    public static String bytesToString(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }
}
