package oracle.opensync.util.se;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.Files;
import oracle.opensync.util.UtilException;

/**
 * Files backed by java.io.File. A failed delete, mkdir or rename throws FILE_OPERATION_FAILED
 * (-10110) naming the operation and the path.
 */
public abstract class SEFiles
   extends Files
{
   /**
    * The OpenSync home directory, once getOpenSyncHome has found it.
    */
   protected String oseHome;

   public boolean canRead(String fileName)
   {
      return new File(fileName).canRead();
   }

   public boolean canWrite(String fileName)
   {
      return new File(fileName).canWrite();
   }

   public void delete(String fileName)
      throws Exception
   {
      if (!new File(fileName).delete()) {
         throw new UtilException(FILE_OPERATION_FAILED, "delete", fileName);
      }
   }

   public boolean exists(String fileName)
   {
      return new File(fileName).exists();
   }

   public InputStream getInputStream(String fileName)
      throws Exception
   {
      return new FileInputStream(fileName);
   }

   public OutputStream getOutputStream(String fileName, boolean append)
      throws Exception
   {
      return new FileOutputStream(fileName, append);
   }

   public String getSeparator()
   {
      return File.separator;
   }

   public boolean isDirectory(String fileName)
   {
      return new File(fileName).isDirectory();
   }

   public boolean isHidden(String fileName)
   {
      return new File(fileName).isHidden();
   }

   public long lastModified(String fileName)
   {
      return new File(fileName).lastModified();
   }

   /**
    * Names only, not paths. A path that is not a readable directory fails.
    */
   public String[] listFiles(String path)
      throws Exception
   {
      String[] names = new File(path).list();
      if (names == null) {
         throw new UtilException(FILE_OPERATION_FAILED, "listFiles", path);
      }
      return names;
   }

   /**
    * Missing parent directories are made too.
    */
   public void mkdir(String fileName)
      throws Exception
   {
      if (!new File(fileName).mkdirs()) {
         throw new UtilException(FILE_OPERATION_FAILED, "mkdir", fileName);
      }
   }

   /**
    * Compares canonical paths, so "a/../b" and "b" are equal.
    */
   public boolean pathEqual(String fileName1, String fileName2)
      throws Exception
   {
      return new File(fileName1).getCanonicalPath().equals(
         new File(fileName2).getCanonicalPath());
   }

   public void rename(String fileName1, String fileName2)
      throws Exception
   {
      if (!new File(fileName1).renameTo(new File(fileName2))) {
         throw new UtilException(FILE_OPERATION_FAILED, "rename", fileName1);
      }
   }

   public long size(String fileName)
   {
      return new File(fileName).length();
   }
}
