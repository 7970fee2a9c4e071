/*
 * Reads heap figures from Runtime and formats them as one line in whole megabytes.
 */
package util;

/**
 * Reports the heap figures of the running JVM.
 */
public class SystemMemory {
    private static final long MB = 1024L * 1024L;

    public String getCurrentStats() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        // Used is total minus free; integer division truncates, so 1.9 MB prints as 1.
        return String.format("Memory (MB) used: %,d, free: %,d, total: %,d, max: %,d", (total - free) / MB, free / MB,
                total / MB, rt.maxMemory() / MB);
    }
}
