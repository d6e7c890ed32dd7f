/*
 * Computes a salted MD5 crypt string of the form "$1$" + salt + "$" + 22 characters. Two digests
 * are mixed: one over password, prefix and salt, and an alternate one over password, salt and
 * password. After further mixing, the result goes through 1000 rounds and is encoded six bits at a
 * time. Password and salt bytes use the platform default charset, so the result depends on it.
 */
package quarito.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5BsdCrypt {
        /**
         * Alphabet for the six-bit groups; to64 indexes it with values 0 to 63.
         */
        private static char[] itoa64;
        private static String magic;
        static {
                itoa64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
                magic = "$1$";
        }
        public MD5BsdCrypt() {
                super();
        }
        /**
         * The salt may be bare or a full stored hash: "$1$abcd$xyz" is cut to "abcd", so passing a
         * stored hash as salt recomputes it for comparison.
         */
        public static String cryptMD5(String password, String salt) throws NoSuchAlgorithmException {
                if (salt.startsWith(MD5BsdCrypt.magic)) {
                        salt = salt.substring(MD5BsdCrypt.magic.length());
                }
                if (salt.indexOf("$") >= 0) {
                        salt = salt.substring(0, salt.indexOf("$"));
                }
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(password.getBytes());
                md.update(MD5BsdCrypt.magic.getBytes());
                md.update(salt.getBytes());
                MessageDigest md1 = MessageDigest.getInstance("MD5");
                md1.reset();
                md1.update(password.getBytes());
                md1.update(salt.getBytes());
                md1.update(password.getBytes());
                byte[] digest = md1.digest();
                int pl = password.getBytes().length;
                // Feeds the alternate digest once per 16 password bytes; a 20-byte password adds
                // all 16 bytes, then the first 4.
                while (pl > 0) {
                        md.update(digest, 0, ((pl > 16) ? 16 : pl));
                        pl -= 16;
                }
                // A zeroed array makes the set-bit branch feed a zero byte, and j stays 0. The
                // loop walks the bits of the password length from the lowest: length 6 (binary
                // 110) feeds the first password byte, then two zero bytes.
                digest = new byte[digest.length];
                int j = 0;
                for (int i = password.getBytes().length; i > 0; i >>= 1) {
                        if ((i & 1) != 0) {
                        	md.update(digest, j, 1);
                        } else {
                            md.update(password.getBytes(), j, 1);
                        }
                }
                digest = md.digest();
                StringBuffer pw = new StringBuffer(MD5BsdCrypt.magic + salt + "$");
                // Each round rehashes the previous digest. Odd rounds start with the password and
                // end with the digest, and even rounds do the reverse. The salt is added unless i
                // is a multiple of 3, and the password again unless i is a multiple of 7; round 0
                // hashes only digest then password.
                for (int i = 0; i < 1000; i++) {
                        md1.reset();
                        if ((i & 1) != 0) {
                                md1.update(password.getBytes());
                        } else {
                                md1.update(digest, 0, 16);
                        }
                        if (i % 3 > 0) {
                                md1.update(salt.getBytes());
                        }
                        if (i % 7 > 0) {
                                md1.update(password.getBytes());
                        }
                        if ((i & 1) != 0) {
                                md1.update(digest, 0, 16);
                        } else {
                                md1.update(password.getBytes());
                        }
                        digest = md1.digest();
                }
                int[] digest2 = new int[digest.length];
                for (int i = 0; i < digest.length; i++) {
                        // Same as digest[i] & 0xFF for every byte, giving 0 to 255.
                        digest2[i] = (digest[i] < 0) ? (digest[i] & 0xFF) : digest[i];
                }
                // Each line packs three digest bytes into 24 bits, written as four characters in
                // this fixed byte order; the single byte 11 gives the last two characters, 22 in
                // all.
                int l = (digest2[0] << 16) | (digest2[6] << 8) | digest2[12];
                pw.append(to64(l, 4));
                l = (digest2[1] << 16) | (digest2[7] << 8) | digest2[13];
                pw.append(to64(l, 4));
                l = (digest2[2] << 16) | (digest2[8] << 8) | digest2[14];
                pw.append(to64(l, 4));
                l = (digest2[3] << 16) | (digest2[9] << 8) | digest2[15];
                pw.append(to64(l, 4));
                l = (digest2[4] << 16) | (digest2[10] << 8) | digest2[5];
                pw.append(to64(l, 4));
                l = (digest2[11]);
                pw.append(to64(l, 2));
                return pw.toString();
        }
        /**
         * Emits n characters from the lowest six bits upward; v = 65, n = 2 gives itoa64[1] twice,
         * "//".
         */
        private static String to64(int v, int n) {
                char[] s = new char[n];
                for (int i = 0; i < n; i++) {
                        s[i] = itoa64[v & 0x3F];
                        v >>= 6;
                }
                return new String(s);
       }
}
