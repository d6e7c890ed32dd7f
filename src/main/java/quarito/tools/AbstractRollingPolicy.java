/*
 * Decides when a log file has left its time window by turning two moments, the attached file's
 * modification time and now, into window indexes. Each index is a count of minutes, hours or days
 * since the epoch day, divided by the window size, and a roll is reported when the two indexes
 * differ. logFileAttached moves the reference moment and rolledFileName stamps the rolled name
 * with it, while subclasses supply the window sizes and the name pattern.
 */
package quarito.tools;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public abstract class AbstractRollingPolicy implements RollingPolicy {

    /**
     * Fixed past moment used until logFileAttached runs.
     */
    LocalDateTime activeTime = LocalDateTime.of(2000, Month.JANUARY,1,0,0);

    /**
     * The day window is computed first in every case, so timeWindowSizeInDays must never return 0,
     * even when a minute or hour window is set, or the division throws ArithmeticException.
     */
    public boolean shouldRoll(){
        LocalDateTime current = LocalDateTime.now();

        long activeTimeWindow = activeDayWindow(activeTime);
        long currentTimeWindow = activeDayWindow(current);
        // A window of minutes or hours, where the policy sets one, takes the place of days.
        if (timeWindowSizeInMinute() > 0) {
            activeTimeWindow = activeMinuteWindow(activeTime);
            currentTimeWindow = activeMinuteWindow(current);
        } else if (timeWindowSizeInHour() > 0) {
            activeTimeWindow = activeHourWindow(activeTime);
            currentTimeWindow = activeHourWindow(current);
        }

        return activeTimeWindow!=currentTimeWindow;
    }

    /**
     * With a size of 15, 10:14 and 10:16 on the same day fall in windows 40 and 41 of that day
     * (614/15 and 616/15), so shouldRoll reports a roll.
     */
    private long activeMinuteWindow(LocalDateTime time) {
        return getEpochMinute(time) / timeWindowSizeInMinute();
    }

    LocalDate epoch = LocalDate.ofEpochDay(0);
    /**
     * Counts from the local wall-clock fields with no zone; 02:30 one day after the epoch gives
     * 1440 + 150 = 1590.
     */
    private long getEpochMinute(LocalDateTime time) {
        long days = ChronoUnit.DAYS.between(epoch, time.toLocalDate());
        long minute = time.getMinute();
        long hour = time.getHour();
        return days * 24 * 60 + hour * 60 + minute;
    }

    private long activeHourWindow(LocalDateTime time) {
        return getEpochHour(time) / timeWindowSizeInHour();
    }

    private long activeDayWindow(LocalDateTime time) {
        return getEpochDays(time) / timeWindowSizeInDays();
    }

    protected abstract long timeWindowSizeInHour();



    private long getEpochDays(LocalDateTime time) {
        return ChronoUnit.DAYS.between(epoch, time.toLocalDate());
    }

    private long getEpochHour(LocalDateTime time) {
        long days = ChronoUnit.DAYS.between(epoch, time.toLocalDate());
        long hour = time.getHour();
        return days * 24 + hour;
    }

    protected abstract int timeWindowSizeInMinute();

    @Override
    public void logFileAttached(long fileModified) {
        // Converted in the system default zone, so windows follow local wall-clock time.
        activeTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(fileModified), ZoneId.systemDefault());
    }

    @Override
    public String rolledFileName(String mainFileName) {
        // Formats activeTime, the time of the file being rolled, not the current time.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(getRolledFilePattern());
        return mainFileName + "." + formatter.format(activeTime);
    }

    protected abstract long timeWindowSizeInDays();
}
