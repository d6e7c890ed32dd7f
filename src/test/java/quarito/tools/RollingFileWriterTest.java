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
		log.setLastModified(System.currentTimeMillis() - day);
		File old = new File(dir, "w.log.2000-0101");
		Files.write(old.toPath(), "old\n".getBytes());
		old.setLastModified(System.currentTimeMillis() - 30 * day);
		Properties props = new Properties();
		props.setProperty("max.rolled.logs", "1");

		RollingFileWriter writer = new RollingFileWriter(log.getPath(), new Properties[] { props });
		writer.write("today\n");
		writer.close();

		String rolled = "w.log." + LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MMdd"));
		assertEquals("yesterday\n", new String(Files.readAllBytes(new File(dir, rolled).toPath())));
		assertEquals("today\n", new String(Files.readAllBytes(log.toPath())));
		assertFalse(old.exists());
		assertTrue(new File(dir, "w.log.2000-0101.z").exists());
	}
}
