/*
 * Tests the sync client's codecs under Robolectric, after AppHost.boot gives each test a fresh
 * device in a temporary folder. The first test writes 48 bytes through ConvAtOutputStream in
 * uneven pieces, compares the result with a plain AES/CBC/NoPadding cipher using the same key and
 * IV, and then reads it back through ConvAtInputStream in 7-byte pieces. The other tests check
 * base64 encoding, decoding and its error code, and UTF-8 conversion between char arrays and
 * bytes.
 */
package oracle.opensync.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import host.AppHost;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The sync client's codecs that every sync request passes through, run as the client runs: on the device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CodecTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void boot() throws Exception {
		// This runs before each test, so the client's singletons start empty and external storage
		// lies in this test's own folder.
		AppHost.boot(folder.getRoot());
	}

	@Test
	public void blockStreamsAreAesCbcAndReadBackInAnyPieces() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] iv = { 0x4A, 0x69, 0x6E, 0x67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// 48 bytes are exactly three 16-byte AES blocks, so NoPadding accepts them and the
		// ciphertext is as long as the plaintext.
		byte[] plain = new byte[48];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) (i * 7);

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		ConvAtOutputStream out = new ConvAtOutputStream(sink, new SecureBinary(key), iv);
		// Writes of 5, 30 and 13 bytes end at offsets 5, 35 and 48, so two of them stop partway
		// through a block.
		out.write(plain, 0, 5);
		out.write(plain, 5, 30);
		out.write(plain, 35, 13);
		out.close();
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(aes.doFinal(plain), sink.toByteArray());

		InputStream in = new ConvAtInputStream(new ByteArrayInputStream(sink.toByteArray()), new SecureBinary(key), iv);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		// A 7-byte buffer also reads across block boundaries; the loop ends once read returns 0 or
		// less.
		byte[] piece = new byte[7];
		for (int n; (n = in.read(piece)) > 0;)
			back.write(piece, 0, n);
		assertArrayEquals(plain, back.toByteArray());
	}

	@Test
	public void base64RoundTripsAndRefusesBadText() throws Exception {
		byte[] data = { 0, 1, (byte) 0xFE, (byte) 0xFF, 77 };
		// Five bytes make one full 3-byte group and a 2-byte tail, so the text ends with a single
		// '='.
		assertEquals("AAH+/00=", new String(Utils.encodeBase64(data)));
		assertArrayEquals(data, Utils.decodeBase64("AAH+/00="));
		try {
			Utils.decodeBase64("not base64!");
			fail();
		} catch (UtilException e) {
			assertEquals(UtilExceptionConstants.INVALID_BASE64_STRING, e.getErrorCode());
		}
	}

	@Test
	public void passwordCharsConvertWithoutStrings() throws Exception {
		// The 'š' takes two bytes in UTF-8, so the six chars become seven bytes.
		char[] password = "šifra1".toCharArray();
		byte[] bytes = Utils.getBytes(password, 0, password.length, "UTF-8");
		assertArrayEquals("šifra1".getBytes("UTF-8"), bytes);
		assertArrayEquals(password, Utils.getChars(bytes, 0, bytes.length, "UTF-8"));
	}
}
