/*
 * Checks RollingFileWriter and rolling policies in temporary directories. A log last modified on
 * an earlier day is renamed with that day's suffix before new writes. Rolled files past the
 * configured limit are compressed to a .z copy. A roll blocked by an existing target keeps
 * appending, and a policy with one-minute windows rolls within the same day.
 */
package quarito.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import org.junit.Test;

public class RollingFileWriterTest {

	@Test
	public void rollsAFileOfAnEarlierDayAndZipsThePastMax() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		File log = new File(dir, "w.log");
		Files.write(log.toPath(), "yesterday\n".getBytes());
		long day = 24L * 3600 * 1000;
		// Dates the file a day back, so the writer treats its content as belonging to yesterday.
		log.setLastModified(System.currentTimeMillis() - day);
		File old = new File(dir, "w.log.2000-0101");
		Files.write(old.toPath(), "old\n".getBytes());
		// Thirty days back makes this the oldest rolled file in the directory.
		old.setLastModified(System.currentTimeMillis() - 30 * day);
		Properties props = new Properties();
		// Keeping at most one rolled log means the new yesterday file stays while the 2000-0101
		// file gets compressed.
		props.setProperty("max.rolled.logs", "1");

		RollingFileWriter writer = new RollingFileWriter(log.getPath(), new Properties[] { props });
		writer.write("today\n");
		writer.close();

		// The suffix pattern joins month and day with no separator after the year's dash.
		String rolled = "w.log." + LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MMdd"));
		assertEquals("yesterday\n", new String(Files.readAllBytes(new File(dir, rolled).toPath())));
		assertEquals("today\n", new String(Files.readAllBytes(log.toPath())));
		assertFalse(old.exists());
		// The old rolled file is replaced by its .z copy rather than just deleted.
		assertTrue(new File(dir, "w.log.2000-0101.z").exists());
	}

	@Test
	public void aRollThatCannotMoveKeepsWritingToTheFile() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		File log = new File(dir, "w.log");
		Files.write(log.toPath(), "yesterday\n".getBytes());
		log.setLastModified(System.currentTimeMillis() - 24L * 3600 * 1000);
		String rolled = "w.log." + LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MMdd"));
		// Occupies the target name, so the rename of the current log cannot happen.
		Files.write(new File(dir, rolled).toPath(), "rolled before\n".getBytes());

		// Passing null instead of a properties array is accepted.
		RollingFileWriter writer = new RollingFileWriter(log.getPath(), null);
		writer.write("today\n");
		writer.write("again\n");
		writer.close();

		assertEquals("rolled before\n", new String(Files.readAllBytes(new File(dir, rolled).toPath())));
		// The blocked roll keeps the earlier content and appends the new lines after it.
		assertEquals("yesterday\ntoday\nagain\n", new String(Files.readAllBytes(log.toPath())));
	}

	@Test
	public void aPolicyOfMinuteWindowsRollsWithinTheDay() {
		// Overriding the window size to one minute lets the test roll without waiting for a day
		// boundary.
		AbstractRollingPolicy minutes = new DefaultRollingPolicy(null) {
			@Override
			protected int timeWindowSizeInMinute() {
				return 1;
			}
		};
		// A file attached a minute ago is past its one-minute window, so it should roll; one
		// attached now should not.
		minutes.logFileAttached(System.currentTimeMillis() - 60 * 1000);
		assertTrue(minutes.shouldRoll());
		minutes.logFileAttached(System.currentTimeMillis());
		assertFalse(minutes.shouldRoll());
	}
}
