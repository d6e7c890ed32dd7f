/*
 * Checks IPTools: byte-by-byte address comparison, netmasks built from a prefix length or a dotted
 * mask, and dotted-quad validation.
 */
package quarito.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPToolsTest {

	@Test
	public void comparesByEachByteNotAsText() {
		assertTrue(IPTools.compareIPs("10.0.0.9", "10.0.0.10") < 0);
		assertTrue(IPTools.compareIPs("192.168.1.1", "10.0.0.1") > 0);
		assertEquals(0, IPTools.compareIPs("10.0.0.1", "10.0.0.1"));
		// A null address sorts before any address.
		assertTrue(IPTools.compareIPs(null, "10.0.0.1") < 0);
	}

	@Test
	public void netMasks() {
		// A 20-bit prefix leaves 4 set bits in the third byte: 11110000 is 240.
		assertArrayEquals(new int[] { 255, 255, 240, 0 }, IPTools.getNetMask(20));
		assertArrayEquals(new int[] { 255, 255, 255, 0 }, IPTools.getNetMask("24"));
		assertArrayEquals(new int[] { 255, 255, 255, 128 }, IPTools.getNetMask("255.255.255.128"));
		// Invalid masks give null: a byte over 255 here, fewer than four parts below.
		assertNull(IPTools.getNetMask("255.255.256.0"));
		assertNull(IPTools.getNetMask("255.255"));
	}

	@Test
	public void recognisesAddresses() {
		assertTrue(IPTools.isIPAddress("127.0.0.1"));
		assertFalse(IPTools.isIPAddress("127.0.0"));
		assertFalse(IPTools.isIPAddress("127.0.0.300"));
		assertFalse(IPTools.isIPAddress("a.b.c.d"));
	}
}
