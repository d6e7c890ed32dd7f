/*
 * Checks cryptMD5 against known MD5-crypt outputs.
 */
package quarito.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5BsdCryptTest {

	/** The expected values were made with openssl passwd -1 -salt SALT PASSWORD. */
	@Test
	public void matchesOpensslMd5Crypt() throws Exception {
		assertEquals("$1$saltsalt$9xy1btjgzLYfb7hivXtC//", MD5BsdCrypt.cryptMD5("secret", "$1$saltsalt$"));
		// A bare salt gives the same result as one wrapped in the $1$ prefix and trailing $.
		assertEquals("$1$saltsalt$9xy1btjgzLYfb7hivXtC//", MD5BsdCrypt.cryptMD5("secret", "saltsalt"));
		// A full earlier hash works as the salt argument, since the output matches it. A password
		// longer than sixteen bytes is handled too.
		assertEquals("$1$ab$mDGc1aZYHnvkdMFiSgxl.1",
				MD5BsdCrypt.cryptMD5("a-much-longer-password-than-sixteen-bytes", "$1$ab$mDGc1aZYHnvkdMFiSgxl.1"));
	}
}
