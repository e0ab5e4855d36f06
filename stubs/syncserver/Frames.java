/*
 * Part of the stand-in for the sync server, written for this project's tests and tries (not part of
 * the app): the frames that the bundled sync client reads and writes. A frame is a 2-byte length
 * (counting itself and the opcode), a 1-byte opcode and its data; a zero length ends the stream.
 * Frame strings are a 2-byte length (data + 3), the UTF-8 bytes and a zero byte; inside records
 * and column definitions, values are a 7-bit-group length (low group first) and the bytes.
 */
package syncserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Frames {

	/** Reads frames: next() loads the opcode and data of the next one. */
	static class In {
		private final DataInputStream in;
		int op;
		byte[] data;
		DataInputStream fields;

		In(InputStream in) {
			this.in = new DataInputStream(in);
		}

		/** false at the end of the stream */
		boolean next() throws IOException {
			int len = in.readUnsignedShort();
			if (len == 0)
				return false;
			op = in.readUnsignedByte();
			data = new byte[len - 3];
			in.readFully(data);
			fields = new DataInputStream(new ByteArrayInputStream(data));
			return true;
		}

		static String string(DataInputStream in) throws IOException {
			byte[] b = new byte[in.readUnsignedShort() - 3];
			in.readFully(b);
			in.readByte();
			return new String(b, UTF_8);
		}
	}

	/** Writes frames into a buffer; close() ends the stream and gives the bytes. */
	static class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(buf);

		/** Parts: Integer, Long and Byte go big-endian, a String as a frame string, a byte[] as is. */
		void frame(int op, Object... parts) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			for (Object p : parts)
				if (p instanceof Integer)
					d.writeInt((Integer) p);
				else if (p instanceof Long)
					d.writeLong((Long) p);
				else if (p instanceof Byte)
					d.writeByte((Byte) p);
				else if (p instanceof String) {
					byte[] s = ((String) p).getBytes(UTF_8);
					d.writeShort(s.length + 3);
					d.write(s);
					d.write(0);
				} else
					d.write((byte[]) p);
			out.writeShort(b.size() + 3);
			out.writeByte(op);
			b.writeTo(out);
		}

		byte[] close() throws IOException {
			out.writeShort(0);
			return buf.toByteArray();
		}
	}

	static byte[] readValue(InputStream in) throws IOException {
		int len = 0;
		for (int shift = 0, octet = 0x80; (octet & 0x80) != 0; shift += 7) {
			octet = in.read();
			if (octet < 0)
				throw new EOFException();
			len |= (octet & 0x7F) << shift;
		}
		return in.readNBytes(len);
	}

	static void writeValue(OutputStream out, byte[] v) throws IOException {
		int len = v.length;
		do {
			out.write(len > 0x7F ? len & 0x7F | 0x80 : len);
			len >>>= 7;
		} while (len != 0);
		out.write(v);
	}
}
