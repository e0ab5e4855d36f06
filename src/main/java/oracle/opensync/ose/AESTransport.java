/*
 * Sets up a stream transport over an inner transport. The output stream writes a clear header,
 * then wraps the rest in ConvAtOutputStream with the key from OracleMAC, the fixed IV and padding.
 * It opens with the time-based encId and the marker. The input side reads four bytes first: if
 * they equal the marker, the rest is read through ConvAtInputStream and must start with encId + 1;
 * other recognised first bytes are pushed back and the stream is returned as read. encId is fixed
 * when the object is built, so one instance pairs one request with its reply.
 */
package oracle.opensync.ose;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.ConvAtInputStream;
import oracle.opensync.util.ConvAtOutputStream;
import oracle.opensync.util.LinkedTransport;
import oracle.opensync.util.PaddingOutputStream;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PushbackInput;
import oracle.opensync.util.SecureBinary;
import oracle.opensync.util.Transport;

class AESTransport extends LinkedTransport implements OSEExceptionConstants {

    /**
     * Name sent as a string in the clear header, before the wrapped part.
     */
    private static final String ENC = "UTF8";

    /**
     * The same fixed vector goes to both ConvAtInputStream and ConvAtOutputStream, so each stream
     * starts from the same state.
     */
    private static final byte[] IV = {
        0x4A, 0x69, 0x6E, 0x67, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Four-byte marker: written in the clear header, again inside the wrapped output, and compared
     * against the first four bytes read on input.
     */
    private static final byte[] SIG = { 'E', 'N', 'C', 0 };

    private static final int VER = 2;


    private SecureBinary key;
    private ByteBuffer msg;
    /**
     * Current time in milliseconds, taken at construction; written first in the wrapped output,
     * and the reply must carry this value plus one.
     */
    private long encId;


    AESTransport(Transport in, OracleMAC mac) {
        super(in);
        key = mac.getKey();
        msg = mac.getMsg();
        encId = System.currentTimeMillis();
    }


    /**
     * Compares byte by byte and returns false at the first difference; arrays of different lengths
     * are never equal.
     */
    boolean arrayEq(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }


    public InputStream openInputStream() throws Exception {
        InputStream in = this.in.openInputStream();
        PlatformFactory pf = PlatformFactory.getInstance();

        byte[] h = new byte[SIG.length];
        DataInputStream di = new DataInputStream(in);
        di.readFully(h);

        // A reply that starts with the marker is read through the key and IV wrapper, and its
        // first long must be encId + 1, or -12030 is thrown with both values.
        if (arrayEq(h, SIG)) {
            ConvAtInputStream es = new ConvAtInputStream(di, key, IV);
            DataInputStream din = new DataInputStream(es);
            long value = din.readLong();
            if (value != encId + 1) {
                throw new OSEException(-12030, new Long(encId), new Long(value));
            }
            return din;
        } else if (h[0] == 0x78 || (h[0] == 0x07 && h[1] == 0x00 && h[2] == 0x59) || h[2] == 0x45) {
            InputStream pin = pf.getPushbackInputStream(di, h.length);
            ((PushbackInput) pin).unread(h);
            return pin;
        } else {
            throw new OSEException(-12031);
        }
    }


    public OutputStream openOutputStream() throws Exception {
        OutputStream out = in.openOutputStream();

        // Clear header order: marker, version int, encoding name, then the bytes of msg. It is
        // flushed before the wrapper is built on the same out, so it lands ahead of the wrapped
        // bytes.
        DataOutputStream plain = new DataOutputStream(out);
        plain.write(SIG);
        plain.writeInt(VER);
        OpcodeWriter.writeString(plain, ENC);
        OpcodeWriter.writeString(plain, msg.array(), 0, msg.size());
        plain.flush();

        ConvAtOutputStream es = new ConvAtOutputStream(out, key, IV);
        PaddingOutputStream out0 = new PaddingOutputStream(es);
        DataOutputStream dout = new DataOutputStream(out0);
        dout.writeLong(encId);
        dout.write(SIG);
        dout.flush();

        // Callers must write through and close this padding stream, not out, or the wrapped tail
        // is not completed.
        return out0;
    }

}
