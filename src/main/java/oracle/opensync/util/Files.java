package oracle.opensync.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Abstract file service.
 *
 */
public abstract class Files implements UtilExceptionConstants {
    /**
     * Abstract file service. Paths are plain strings joined with getSeparator.
     */
    public abstract boolean canRead(String fileName) throws Exception;
    public abstract boolean canWrite(String fileName) throws Exception;
    /**
     * Fails with -10110 if the file exists. Otherwise it creates an empty file by opening a
     * non-appending stream and closing it.
     */
    public void create(String fileName) throws Exception {
        if (this.exists(fileName)) {
            throw new UtilException(-10110, "create", fileName);
        }
        this.getOutputStream(fileName, false).close();
    }
    public abstract void delete(String fileName) throws Exception;
    public abstract boolean exists(String fileName) throws Exception;
    public LineInput getBufferedLineReader(String fileName) throws Exception {
        PlatformFactory factory = PlatformFactory.getInstance();
        InputStream in = factory.getBufferedInputStream(this.getInputStream(fileName));
        return factory.getLineReader(new InputStreamReader(in));
    }
    /**
     * Only the first character of the separator is used. For example, "a/b/c.txt" gives "c.txt",
     * and a path with no separator is returned unchanged.
     */
    public String getFile(String path) throws Exception {
        int sep = path.lastIndexOf(this.getSeparator().charAt(0));
        if (sep == -1) {
            return path;
        }
        return path.substring(sep + 1);
    }
    public String getIniExt() {
        return ".ini";
    }
    public abstract InputStream getInputStream(String fileName) throws Exception;
    public String getLogExt() {
        return ".log";
    }
    /**
     * This functions returns the "home" directory for OpenSync.
     */
    public abstract String getOpenSyncHome() throws Exception;
    public OutputStream getOutputStream(String fileName) throws Exception {
        return this.getOutputStream(fileName, false);
    }
    public abstract OutputStream getOutputStream(String fileName, boolean append) throws Exception;
    /**
     * For example, "a/b" gives "a", "/a" gives the separator itself, "C:\x" gives "C:\", and a
     * name with no separator gives "".
     */
    public String getParent(String fileName) throws Exception {
        String sep = this.getSeparator();
        int pathMarker = fileName.lastIndexOf(sep.charAt(0));
        if (pathMarker == -1) {
            return "";
        }
        String parent = fileName.substring(0, pathMarker);
        if (parent.length() == 0) {
            return sep;
        }
        // Handle the "C:" case.
        if (parent.charAt(pathMarker - 1) == ':') {
            return parent + sep;
        }
        return parent;
    }
    public String getPropertiesDir() throws Exception {
        return this.getOpenSyncHome();
    }
    public abstract String getSeparator();
    public abstract boolean isDirectory(String fileName) throws Exception;
    /**
     * Defined as the negation of isDirectory, so any path that isDirectory rejects counts as a
     * file.
     */
    public boolean isFile(String fileName) throws Exception {
        return !this.isDirectory(fileName);
    }
    public abstract boolean isHidden(String fileName) throws Exception;
    /**
     * Returns a list of file names in the indicated directory.
     * @param path the path name of the file
     * @return A list of file names in the indicated directory.
     * @throws Exception if a problem occurred getting the names.
     */
    public abstract String[] listFiles(String path) throws Exception;
    public abstract long lastModified(String fileName) throws Exception;
    /**
     * Returns a file's path name given the name of the directory containing the
     * file(parent) and the file's name(child).  This avoids the complexities
     * of dealing with path separators and punctuation.
     *
     * @param parent the parent's path name
     * @param child the files relative path name
     * @return the full path name of the file.
     * @throws Exception if a problem occurred getting the path name.
     * @exception NullPointerException if parent is null.
     */
    public String makePath(String parent, String child) throws Exception {
        // A separator is added only if parent lacks one, so "dir" and "dir/" both give "dir/f".
        // child is not checked.
        String sep = this.getSeparator();
        if (!parent.endsWith(sep)) {
            parent += sep;
        }
        return parent + child;
    }
    public abstract void mkdir(String fileName) throws Exception;
    public abstract boolean pathEqual(String filename1, String filename2) throws Exception;
    public abstract void rename(String fileName1, String fileName2) throws Exception;
    /**
     * By default a directory is removed the same way as a file.
     */
    public void rmdir(String fileName) throws Exception {
        this.delete(fileName);
    }
    public abstract long size(String fileName) throws Exception;
}
