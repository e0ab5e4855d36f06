/*
 * Static helpers for the SQLite plugin. They cover the packed record layout that SqliteSnapReader
 * writes and SqliteSnapWriter reads, cleanup that ignores errors, single-value queries, identifier
 * quoting, and conversion between state letters and DML types. A record holds two-bit column
 * states packed four to a byte, then values each written as a 7-bit variable-length size plus raw
 * bytes (strings in UTF-8), then 8-byte big-endian longs. Each read method mirrors a write method.
 * readBytes returns null when the stream ends before a value begins, and readStrings uses that as
 * its terminator.
 */
package oracle.opensync.plugins.sqlite;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBStatement;
import oracle.opensync.db.PluginBlob;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.util.Debug;
import oracle.opensync.util.Utils;

class SqliteUtils
   implements SqliteExceptionConstants
{

   /* ***********************************************************************
    * Data members
    * *********************************************************************** */

   static final int CS_NONE = 0;
   static final int CS_NULL = 2;
   static final int CS_VAL = 1;
   static final String ENC = "UTF-8";

   /* ***********************************************************************
    * Package methods
    * *********************************************************************** */

   static void closeCursor(
      DBCursor cursor)
   {
      // Close failures are dropped, so cleanup on an error path cannot replace the exception that
      // led to it.
      try
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      catch (Exception e)
      {
      }
   }

   static void closeStmt(
      DBStatement stmt)
   {
      try
      {
         if (stmt != null)
         {
            stmt.close();
         }
      }
      catch (Exception e)
      {
      }
   }

   static void createBlobs(
      DBConnection conn,
      SqliteSnap   snap,
      Blob[]       blobs,
      Record       rec)
         throws PluginException
   {
      try
      {
         // Points the record at the caller's reusable array and creates one new blob for each blob
         // column whose state is VAL, in blobCols order; with three blob columns in states VAL,
         // NULL, VAL, rec.blobCnt ends at 2.
         rec.blobs = blobs;
         rec.blobCnt = 0;
         for (int blobSeq = 0; blobSeq < snap.blobCols.size(); blobSeq++)
         {
            int colSeq = snap.blobCols.get(blobSeq);
            if (getColState(rec.buf, colSeq) == CS_VAL)
            {
               rec.blobs[rec.blobCnt++] = new PluginBlob(conn.createBlob());
            }
         }
      }
      catch (Exception e)
      {
         throw new PluginException(e);
      }
   }

   static int execScalarInt(
      DBStatement stmt)
         throws Exception
   {
      // The long is narrowed by a plain cast, so a value outside the int range wraps.
      return (int)execScalarLong(stmt);
   }

   static long execScalarLong(
      DBStatement stmt)
         throws Exception
   {
      DBCursor cursor;
      long val;
      cursor = null;
      try
      {
         cursor = stmt.executeQuery();
         // The query must yield exactly one row; none or more than one fails with -13013, and the
         // finally block closes the cursor in every case.
         if (!cursor.next())
         {
            throw new SqliteException(-13013);
         }
         val = cursor.getLong(1);
         if (cursor.next())
         {
            throw new SqliteException(-13013);
         }
      }
      finally
      {
         closeCursor(cursor);
      }
      return val;
   }

   static int getColState(
      byte[] bufStr,
      int    colSeq)
   {
      // Column colSeq sits in byte colSeq / 4 at bit offset 2 * (colSeq % 4); column 5 uses bits 2
      // and 3 of byte 1.
      return Utils.unsignedByte(bufStr[colSeq >> 2]) >> ((colSeq & 3) << 1) & 3;
   }

   /**
    * Rounds up to whole bytes: 5 columns need 2 bytes and 0 columns need none.
    */
   static int getColStateSize(
      int colCnt)
   {
      return colCnt + 3 >> 2; // bytes needed for two-bit column states
   }

   static boolean isQuoted(
      String name)
   {
      // A name counts as quoted only when it is at least two characters long and both starts and
      // ends with a double quote, so a lone quote character does not.
      int ii = name.length();
      if (ii < 2)
      {
         return false;
      }
      return name.charAt(0) == '"' && name.charAt(ii - 1) == '"';
   }

   static String quote(
      String name)
   {
      if (isQuoted(name))
      {
         return name;
      }
      // A bare name T comes back wrapped in double quotes, while an already quoted name is
      // returned unchanged, so quoting twice adds nothing.
      return '"' + name + '"';
   }

   static byte[] readBytes(
      InputStream is)
         throws IOException
   {
      int len;
      len = readLength(is);
      // -1 means the stream ended before any length octet, which is passed on as null.
      if (len == -1)
      {
         return null;
      }
      byte[] bb = new byte[len];
      SqliteUtils.readFully(is, bb);
      return bb;
   }

   static void readFully(
      InputStream is,
      byte[]      bb)
      throws IOException
   {
      int srcPos, srcLen;
      srcPos = 0;
      srcLen = bb.length;
      for (;;)
      {
         int len;
         // read may return fewer bytes than asked, so the loop keeps reading until the array is
         // full or the stream ends.
         len = is.read(bb, srcPos, srcLen - srcPos);
         if (len <= 0)
         {
            break;
         }
         srcPos += len;
      }
      // A short stream is an error; a zero-length array succeeds without consuming anything.
      if (srcPos < srcLen)
      {
         throw new EOFException();
      }
   }

   private static int readLength(
      InputStream is)
         throws IOException
   {
      int shift, octet, len;
      len = 0;
      shift = 0;
      for (;;)
      {
         octet = is.read();
         if (octet == -1)
         {
            break;
         }
         // Each octet adds its low seven bits, lowest group first, and a clear high bit ends the
         // length; 0xAC 0x02 gives 44 + 2 * 128 = 300.
         len |= (octet & 0x7F) << (shift++ * 7);
         if ((octet & 0x80) == 0)
         {
            return len;
         }
      }
      // Running out after a continuation octet means the length was cut off, which throws; running
      // out before any octet returns -1.
      if (shift != 0) // if not first octet
      {
         throw new EOFException();
      }
      return -1;
   }

   static long readLong(
      InputStream is)
         throws IOException
   {
      byte[] bb = new byte[8];
      SqliteUtils.readFully(is, bb);
      // Bytes are combined most significant first, matching writeLong.
      return ub(bb[0]) << 56 |
             ub(bb[1]) << 48 |
             ub(bb[2]) << 40 |
             ub(bb[3]) << 32 |
             ub(bb[4]) << 24 |
             ub(bb[5]) << 16 |
             ub(bb[6]) <<  8 |
             ub(bb[7]);
   }

   static String readString(
      InputStream is)
         throws IOException
   {
      byte[] v = readBytes(is);
      if (v != null)
      {
         return new String(v, ENC);
      }
      return null;
   }

   static Vector readStrings(
      InputStream is)
         throws IOException
   {
      Vector<String> sv = new Vector<String>();
      for (;;)
      {
         String s = readString(is);
         if (s == null)
         {
            break;
         }
         sv.addElement(s);
      }
      // Strings are read until the stream is exhausted, and the stream is closed here.
      is.close();
      return sv;
   }

   static void rollback(
          DBConnection conn)
   {
      try
      {
         conn.rollback();
      }
      catch (Exception e)
      {
      }
   }

   static void setColState(
      byte[] bufStr,
      int    colSeq,
      int    state)
   {
      int bb = colSeq >> 2; // byte subscript within buffer
      int idx = Utils.unsignedByte(bufStr[bb]);
      int shift = (colSeq & 3) << 1;
      // The column's two bits are cleared before the new state is OR-ed in, so any earlier state
      // is replaced; NULL (2) for column 5 sets bit 3 of byte 1 and clears bit 2.
      bufStr[bb] = (byte)(((state & 3) << shift) | (idx & ~(3 << shift)));
   }

   static int state2type(
      String    state,
      SqliteSnap snap)
         throws SqliteException
   {
      if (state.length() != 1)
      {
         throw new SqliteException(-13004, state, snap.name);
      }
      switch (state.charAt(0))
      {
      case 'D':
         return 2;
      case 'I':
         return 0;
      case 'U':
         return 1;
      default:
         throw new SqliteException(-13004, state, snap.name);
      }
   }

   static String type2state(
      int type)
         throws SqliteException
   {
      // Inverse of state2type; an unknown type is raised through Debug.error.
      switch (type)
      {
      case 2:
         return "D";
      case 0:
         return "I";
      case 1:
         return "U";
      default:
         throw Debug.error("type2state: invalid dml type: " + type);
      }
   }

   /**
    * Without masking, a byte such as 0xFF would widen to -1 and fill the upper bits of the
    * combined long with ones.
    */
   private static long ub(
      byte b)
   {
      return Utils.unsignedByte(b); // avoid sign extension
   }

   static String unquote(
      String name)
   {
      if (!isQuoted(name))
      {
         return name;
      }
      return name.substring(1, name.length() - 1);
   }

   static void writeBytes(
      OutputStream os,
      byte[]       bb)
         throws IOException
   {
      // The length prefix is the array length, followed by the raw bytes.
      SqliteUtils.writeLength(os, bb.length);
      os.write(bb);
   }

   private static void writeLength(
      OutputStream os,
      int          len)
         throws IOException
   {
      int octet;
      do
      {
         // Seven bits go out per octet, lowest group first, with 0x80 set while more remain; 300
         // becomes 0xAC 0x02 and 0 becomes a single 0x00.
         octet = len & 0x7F;
         len >>= 7;
         if (len != 0)
         {
            octet |= 0x80;
         }
         os.write(octet);
      }
      while (len != 0);
   }

   static void writeLong(
      OutputStream os,
      long         v)
         throws IOException
   {
      byte[] bb = new byte[8];
      // Unsigned shifts store the value big-endian so that readLong rebuilds it exactly.
      bb[0] = (byte)(v >>> 56);
      bb[1] = (byte)(v >>> 48);
      bb[2] = (byte)(v >>> 40);
      bb[3] = (byte)(v >>> 32);
      bb[4] = (byte)(v >>> 24);
      bb[5] = (byte)(v >>> 16);
      bb[6] = (byte)(v >>>  8);
      bb[7] = (byte) v;
      os.write(bb);
   }

   static void writeString(
      OutputStream os,
      String       s)
         throws IOException
   {
      // The prefix counts UTF-8 bytes, not characters, so a character that encodes to two bytes
      // adds 2 to it.
      byte[] bb = s.getBytes(ENC);
      writeLength(os, bb.length);
      os.write(bb);
   }

   static void writeStrings(
      OutputStream os,
      Vector       sv)
         throws IOException
   {
      for (int ii = 0, nn = sv.size(); ii < nn; ii++)
      {
         // No count or terminator is written; readStrings depends on the stream ending after the
         // last string, which is why the stream is closed here.
         writeString(os, (String)sv.elementAt(ii));
      }
      os.flush();
      os.close();
   }
}
