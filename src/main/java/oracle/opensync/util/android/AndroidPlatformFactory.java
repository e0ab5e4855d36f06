/*
 * Supplies Android implementations of the platform services the sync library requests from its
 * factory: files, HTTP, random bytes, RSA and zlib streams, XML parsing, logging and string
 * helpers. It extends the SE factory and overrides its defaults. setContext must be called before
 * anything needs the application context, such as AndroidFiles resolving the sync home directory.
 * The random source and the files helper are created on first request and then shared, while most
 * other getters build a new wrapper on each call.
 */
package oracle.opensync.util.android;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.opensync.util.CryptoRandom;
import oracle.opensync.util.Files;
import oracle.opensync.util.HttpConnection;
import oracle.opensync.util.LineInput;
import oracle.opensync.util.LogHandler;
import oracle.opensync.util.Schedulers;
import oracle.opensync.util.se.SEPlatformFactory;
import oracle.opensync.util.se.SESchedulers;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AndroidPlatformFactory
   extends SEPlatformFactory
{
   private Context appCtx;
   private Context ctx;
   private AndroidFiles mFs;
   private AndroidCryptoRandom mSCR;
   /**
    * 8 KB buffer size for both buffered stream wrappers.
    */
   private static final int BUF_SIZE = 8 * 1024;
   /**
    * These three parts are joined into the transformation "RSA/ECB/PKCS1Padding" in
    * getRSAOutputStream.
    */
   private static final String CIPHER_TYPE = "RSA";
   private static final String CIPHER_MODE = "ECB";
   private static final String CIPHER_PAD = "PKCS1Padding";

   public String formatString(
      String str,
      Object[] args
   )
   {
      // MessageFormat fills numbered placeholders; for example "Sync {0} of {1}" with args {3, 5}
      // gives "Sync 3 of 5", and single quotes in str act as escapes.
      return MessageFormat.format(str, args);
   }

   /**
    * Null until setContext has been called.
    */
   public Context
   getAppContext()
   {
      return appCtx;
   }

   public InputStream
   getBufferedInputStream(InputStream is)
   {
      return new BufferedInputStream(is, BUF_SIZE);
   }

   public OutputStream
   getBufferedOutputStream(OutputStream os)
   {
      return new BufferedOutputStream(os, BUF_SIZE);
   }

   public Context
   getContext()
   {
      return ctx;
   }

   public CryptoRandom
   getCryptoRandom(
      byte[] seedBytes
   )
   {
      // The instance is created once, so seedBytes only matter on the first call; later calls
      // return the same generator and ignore their argument.
      if (mSCR == null) {
         mSCR = new AndroidCryptoRandom(seedBytes);
      }
      return mSCR;
   }

   public String getDefaultLocale()
   {
      return java.util.Locale.getDefault().toString();
   }

   public Files getFiles()
   {
      // A single AndroidFiles is shared so its cached home path is computed only once.
      if (mFs == null) {
         mFs = new AndroidFiles();
      }
      return mFs;
   }

   public HttpConnection
   getHttpConnection(
      String url,
      String proxy
   )
      throws Exception
   {
      return new AndroidHttpConnection(url, proxy);
   }

   public LineInput
   getLineReader(Reader reader)
      throws IOException
   {
      return new AndroidLineReader(reader);
   }

   public InputStream
   getPushbackInputStream(
      InputStream is,
      int bufSize
   )
   {
      return new AndroidPushbackInputStream(is, bufSize);
   }

   public OutputStream
   getRSAOutputStream(
      OutputStream os,
      byte[] clientKey
   )
      throws Exception
   {
      // clientKey must be an X.509 SubjectPublicKeyInfo encoding of an RSA public key; any other
      // input fails in generatePublic.
      final X509EncodedKeySpec ks = new X509EncodedKeySpec(clientKey);
      final KeyFactory kf = KeyFactory.getInstance(CIPHER_TYPE);
      PublicKey pk = kf.generatePublic(ks);
      String transformation = CIPHER_TYPE + "/" + CIPHER_MODE + "/" +
         CIPHER_PAD;
      // With PKCS1 padding, RSA encrypts at most the key size in bytes minus 11 per operation; for
      // a 2048-bit key that is 256 - 11 = 245 bytes.
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(Cipher.ENCRYPT_MODE, pk);
      // Closing the returned stream finishes the cipher and also closes os.
      return new CipherOutputStream(os, cipher);
   }

   public Schedulers getSchedulers()
   {
      return SESchedulers.getInstance();
   }

   public String getStackTrace(Exception e)
   {
      final StringWriter sw = new StringWriter();
      // The trace is printed into a StringWriter so it can be returned as text.
      e.printStackTrace(new PrintWriter(sw));
      return sw.toString();
   }

   public LogHandler
   getSystemLogHandler()
   {
      return new LogcatHandler();
   }

   public XMLReader
   getXMLReader()
      throws Exception
   {
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      SAXParser saxParser = saxParserFactory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      // refuse external entities where the parser supports turning them off
      try {
         // Both features are set inside one try, so if the first is rejected, the second is never
         // attempted.
         xmlReader.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
         xmlReader.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e) {
      }
      return xmlReader;
   }

   public InputStream getZLibInputStream(InputStream is)
   {
      // Reads the zlib format, with header and checksum, that getZLibOutputStream writes.
      return new InflaterInputStream(is);
   }

   public OutputStream getZLibOutputStream(OutputStream os)
   {
      // A nowrap value of false writes the zlib header and checksum rather than raw deflate data.
      return new DeflaterOutputStream(
         os, new Deflater(Deflater.DEFAULT_COMPRESSION, false)) {
         // DeflaterOutputStream does not end a Deflater supplied by its caller, so close ends it
         // in the finally block to release native memory even when finishing the stream throws.
         public void close() throws IOException {
            try {
               super.close();
            }
            finally {
               def.end();
            }
         }
      };
   }

   public boolean isHttpError(Throwable e)
   {
      // Beyond the SE checks, any throwable whose class is in a package under org.apache.http
      // counts as an HTTP error.
      if (super.isHttpError(e)) {
         return (true);
      }
      else {
         return (e.getClass().getPackage().getName().
                 startsWith("org.apache.http"));
      }
   }

   public void setContext(Context context)
   {
      ctx = context;
      // AndroidFiles reads the application context kept here, while getContext returns the context
      // exactly as passed.
      appCtx = context.getApplicationContext();
   }

   public String[] splitString(String str, String delim)
   {
      // Consecutive delimiters produce no empty tokens and each delimiter character counts on its
      // own; for example "a,,b;c" with ",;" gives ["a", "b", "c"], and an empty string gives an
      // empty array.
      final StringTokenizer st = new StringTokenizer(str, delim);
      final String[] ret = new String[st.countTokens()];
      for (int i = 0; i < ret.length; i++) {
         ret[i] = st.nextToken();
      }
      return ret;
   }
}
