/*
 * Contract the writer uses to decide when to roll, how to name the rolled file and how many rolled
 * and archived files to keep.
 */
package quarito.tools;

public interface RollingPolicy {
    boolean shouldRoll();
    void logFileAttached(long fileModified);


    String rolledFileName(String mainFileName);


    int getMaxRolled();
    int getMaxArchived();
    String getRolledFilePattern();
}
