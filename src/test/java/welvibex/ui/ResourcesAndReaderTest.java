/*
 * Checks ResourceManager and XMLReader.loadDocument. With no code base set, an absolute path is
 * found on the class path; once a code base is set, a bare name resolves under its Resources/wsdl
 * folder. The code base is reset to null in finally so that later tests see none. loadDocument
 * returns every byte up to the end of the stream, including a zero byte.
 */
package welvibex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import welvibex.rest.XMLReader;

public class ResourcesAndReaderTest {

	@Test
	public void resourcesComeFromTheClassPathOrTheCodeBase() throws Exception {
		assertNotNull(ResourceManager.getResource("/Resources/padlock_on.gif"));
		ResourceManager.setCodeBase("http://127.0.0.1/applet");
		try {
			assertEquals("http://127.0.0.1/applet/Resources/wsdl/a.xml", ResourceManager.getResource("a.xml").toString());
		} finally {
			ResourceManager.setCodeBase(null);
		}
	}

	@Test
	public void loadDocumentReadsUpToTheEnd() throws Exception {
		assertArrayEquals("<root/>".getBytes(), XMLReader.loadDocument(new ByteArrayInputStream("<root/>".getBytes())));
		byte[] zero = { 'a', 0, 'b' };
		assertArrayEquals(zero, XMLReader.loadDocument(new ByteArrayInputStream(zero)));
	}
}
