/*
 * Tests RMC command encoding against in-memory streams. reply builds a canned firewall reply, and
 * sent runs a command's sendCmd against it, returning the bytes the command wrote wrapped for
 * reading back. The tests cover the validate-response request layout, challenge replies split into
 * tiny reads, the version error on a refused challenge, and little-endian and aligned reads of
 * RMCDataInputStream.
 */
package quarito.rmc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;

import quarito.config.UserAuth;
import quarito.rmc.RMC_Command;
import quarito.rmc.io.RMCDataInputStream;

public class RMCCommandsTest {

	/** A reply: a 104-byte header with the errno, then the given ints. */
	private static DataInputStream reply(int errno, int... body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header fields in order: signature, command 401, flags, main body size, extra size,
		// errno, unused, 80 padding bytes and a trailing int, 104 bytes in all. For example, two
		// body ints give a main size of 8.
		out.writeInt(0x524D4331);
		out.writeShort(401);
		out.writeShort(0);
		out.writeInt(body.length * 4);
		out.writeInt(0);
		out.writeShort(errno);
		out.writeShort(0);
		out.write(new byte[80]);
		out.writeInt(0);
		for (int i : body) {
			out.writeInt(i);
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static RMCDataInputStream sent(RMC_Command cmd, DataInputStream reply) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// sendCmd writes the request into the byte buffer and reads its reply from the given
		// stream; the written bytes come back for inspection.
		cmd.sendCmd(new DataOutputStream(bytes), reply);
		return new RMCDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static UserAuth user() throws IOException {
		UserAuth user = new UserAuth();
		user.szIdentity = "alice".toCharArray();
		user.szChallenge = "default".toCharArray();
		user.szResponse = "secret".toCharArray();
		user.addrPeer = InetAddress.getByName("10.1.2.3").getAddress();
		return user;
	}

	@Test
	public void validateResponseIsReadBackByTheFirewallLayout() throws IOException {
		RMC_UserAuthValidateResponse cmd = new RMC_UserAuthValidateResponse();
		cmd.setUser(user());
		// The reply body 0, 600 should appear as result 0 and expiry 600 in the user status.
		RMCDataInputStream in = sent(cmd, reply(0, 0, 600));
		assertEquals(0x524D4331, in.readInt());
		assertEquals(401, in.readShort());
		in.readShort();
		// 396 main bytes: three 128-char strings at one byte per char (384), then 8 bytes for type
		// and flags and 4 for the peer address.
		assertEquals(396, in.readInt());
		// Skips the rest of the 104-byte header after the 12 bytes already read: extra size,
		// errno, unused, 80 padding bytes and the last int.
		in.skipNBytes(4 + 2 + 2 + 80 + 4);
		assertEquals("alice", in.readString(128));
		assertEquals("default", in.readString(128));
		assertEquals("secret", in.readString(128));
		in.skipNBytes(8);
		assertEquals(InetAddress.getByName("3.2.1.10"), in.readInetAddress());
		// -1 shows that nothing follows the peer address.
		assertEquals(-1, in.read());
		assertEquals(0, cmd.getUserStatus().getResult());
		assertEquals(600, cmd.getUserStatus().getTimeExpire());

		RMC_UserAuthValidateResponse35 cmd35 = new RMC_UserAuthValidateResponse35();
		cmd35.setUser(user());
		in = sent(cmd35, reply(0, 1, 0));
		// The 3.5 variant writes 392 body bytes after the header, 4 fewer than the newer layout;
		// the reply 1, 0 gives result 1.
		assertEquals(104 + 392, in.available());
		assertEquals(1, cmd35.getUserStatus().getResult());
	}

	/** The same reply, handed out at most 5 bytes a read, as a socket may. */
	private static DataInputStream trickle(DataInputStream reply) {
		return new DataInputStream(new FilterInputStream(reply) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Caps each read at 5 bytes, so a reader that expects one read to fill its buffer
				// would get short data.
				return super.read(b, off, Math.min(len, 5));
			}
		});
	}

	@Test
	public void challengeRepliesSplitIntoSmallReadsAreReadWhole() throws IOException {
		// 99 ints are 396 bytes: 96 cover the three 128-byte strings, then type 7, flags 9 and the
		// peer. 0x0A090807 is written big-endian as bytes 10, 9, 8, 7.
		int[] body = new int[99];
		body[96] = 7;
		body[97] = 9;
		body[98] = 0x0A090807;
		RMC_UserAuthChallengeGet cmd = new RMC_UserAuthChallengeGet();
		cmd.setUser(user());
		sent(cmd, trickle(reply(0, body)));
		assertEquals(7, cmd.getUser().lType);
		assertEquals(9, cmd.getUser().lFlags);
		assertEquals(InetAddress.getByName("10.9.8.7"), InetAddress.getByAddress(cmd.getUser().addrPeer));

		RMC_UserAuthChallengeGet35 cmd35 = new RMC_UserAuthChallengeGet35();
		cmd35.setUser(user());
		// The 3.5 reply is one int shorter (98 ints, 392 bytes) and has no peer address, so only
		// type and flags are checked.
		sent(cmd35, trickle(reply(0, java.util.Arrays.copyOf(body, 98))));
		assertEquals(7, cmd35.getUser().lType);
		assertEquals(9, cmd35.getUser().lFlags);
	}

	@Test
	public void refusedChallengeRaisesIncorrectVersion() throws IOException {
		RMC_UserAuthChallengeGet cmd = new RMC_UserAuthChallengeGet();
		cmd.setUser(user());
		try {
			// A reply carrying errno 1 and no body should make the newer challenge command throw
			// IncorrectVersionException after marking itself in error.
			sent(cmd, reply(1));
			fail();
		} catch (IncorrectVersionException e) {
			assertTrue(cmd.isError());
		}
	}

	@Test
	public void littleEndianAndAlignedReads() throws IOException {
		byte[] data = { 1, 2, 3, 4, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x34, 0x12, 9, 9, 0x12,
				0x34, 9, 9, 'a', 'b', 0, 'c', 127, 0, 0, 1 };
		RMCDataInputStream in = new RMCDataInputStream(new ByteArrayInputStream(data));
		// Bytes 1, 2, 3, 4 read as 0x04030201, because HF reads are little-endian.
		assertEquals(0x04030201, in.readHFInt());
		// Four 0xff bytes read unsigned give 0xffffffff as a long instead of -1.
		assertEquals(0xffffffffL, in.readHFUnsignedInt());
		// Bytes 0x34, 0x12 give 0x1234 little-endian, and the aligned read also consumes the two
		// filler 9s.
		assertEquals(0x1234, in.readHFAlignedShort());
		// Bytes 0x12, 0x34 give the same value, because the non-HF aligned read is big-endian; it
		// too skips two filler bytes.
		assertEquals(0x1234, in.readAlignedShort());
		// readString(4) consumes all four bytes but ends the text at the first zero, so 'c' is
		// dropped.
		assertEquals("ab", in.readString(4));
		assertEquals(InetAddress.getByName("127.0.0.1"), in.readInetAddress());
		in = new RMCDataInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xc3, (byte) 0xa9, '!', 0 }));
		// With a charset given, the bytes 0xc3 0xa9 decode as the single UTF-8 character é.
		assertEquals("\u00e9!", in.readString(4, "UTF-8"));
		in = new RMCDataInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xfe, (byte) 0xff, (byte) 0xfe, (byte) 0xff }));
		// Bytes 0xfe, 0xff little-endian are 0xfffe: -2 as a signed short, 65534 unsigned.
		assertEquals(-2, in.readHFShort());
		assertEquals(0xfffe, in.readHFUnsignedShort());
	}
}
