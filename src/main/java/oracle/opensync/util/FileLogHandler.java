/*
 * Writes log messages to numbered files named prefix, sequence number and extension in one
 * directory. Each message is formatted by a StreamLogHandler into an in-memory buffer and then
 * appended to the newest file; a file past the size limit is followed by a new one, and the lowest
 * numbers are deleted as the count grows. The first write reuses the highest existing file, and
 * any failure is stored and stops all later logging.
 */
package oracle.opensync.util;

import java.io.OutputStream;

public class FileLogHandler implements LogHandler
{
	private static final String PFX = "log_";
	private static final String EXT = ".xml";
	private static final int MAX_FILE_SIZE = 1024 * 1024; // 1 MB
	private static final int MAX_FILE_CNT = 8; // 8 files
	private static final int FLUSH_CNT = 1; // 1 messages
	private static final int BUF_CAP = 512;

	private ByteBuffer buffer = new ByteBuffer(BUF_CAP);
	private Exception failure;
	private Files files;
	private String dir;
	private String pfx;
	private String ext;
	private int maxFileSize;
	private int maxFileCnt;
	private int flushCnt;
	private StreamLogHandler handler;
	private OutputStream outputStream;
	private long min;									// Oldest file
	private long max;									// Newest file
	private int filePos;								// Size of newest file
	private int msgCnt;

	public FileLogHandler(String dir) throws Exception
	{
		this(new XMLLogHandler(), dir, PFX, EXT);
	}

	public FileLogHandler
	(
		StreamLogHandler handler,
		String dir,
		String pfx,
		String ext
	) throws Exception
	{
		this
		(
			handler, dir, pfx, ext,
			MAX_FILE_SIZE, MAX_FILE_CNT, FLUSH_CNT
		);
	}

	public FileLogHandler
	(
		StreamLogHandler handler,
		String dir,
		String pfx,
		String ext,
		int maxFileSize,
		int maxFileCnt,
		int flushCnt
	) throws Exception
	{
		this.handler = handler;
		this.dir = dir;
		this.pfx = pfx;
		this.ext = ext;
		this.maxFileSize = maxFileSize;
		this.maxFileCnt = maxFileCnt;
		this.flushCnt= flushCnt;

		// max -1 means no numbered file exists; the scan can only raise max, since min starts at
		// 0.
		min = 0;
		max = -1;
		files = PlatformFactory.getInstance().getFiles();
		if (!files.exists(dir))
		{
			files.mkdir(dir);
		}
		String[] listing = files.listFiles(dir);
		for (int i = 0; i < listing.length; i++)
		{
			String name = listing[i];
			if (files.isFile(files.makePath(dir, name)) &&
				name.startsWith(pfx) && name.endsWith(ext))
			{
				// For prefix log_ and extension .xml, log_12.xml yields 12; a non-numeric middle
				// is skipped.
				String next = name.substring
					(pfx.length(), name.length() - ext.length());
				try
				{
					long nl = Long.parseLong(next);
					if (nl >= 0)
					{
						if (min > nl)
						{
							min = nl;
						}
						if (max < nl)
						{
							max = nl;
						}
					}
				}
				catch (NumberFormatException x)
				{
				}
			}
		}
		
		// Configure StreamLogHandler instance. From now on,
		// it will write messages to buffer.
		handler.setOutput(new ByteBufferOutputStream(buffer));
	}

	private void purge() // throws no exceptions
	{
		// Example: min 0, max 9, maxFileCnt 8 deletes files 0 and 1, leaving 2 to 9; failed
		// deletions are ignored and min still advances.
		while (max - min >= maxFileCnt)
		{
			try
			{
				files.delete(seq2path(min));
			}
			catch (Exception x)
			{
				// ignore
			}
			min++;
		}
	}

	private String seq2path(long seq) throws Exception
	{
		return files.makePath(dir, pfx + seq + ext);
	}

	private void writeMessage(LogMessage msg) throws Exception
	{
		// Reset so the buffer holds only this message's bytes, written by handler through the
		// stream set up in the constructor.
		buffer.setSize(0);
		handler.handleLogMessage(msg);
		if (handler.getException() != null)
		{
			throw handler.getException();
		}

		// The check includes the pending message, so a message that would pass maxFileSize opens a
		// new file instead.
		filePos += buffer.size();
		if (outputStream == null || filePos > maxFileSize)
		{
			// Flush and close current file:
			if (outputStream != null)
			{
				outputStream.flush();
				outputStream.close();
			}
			
			// Now open next log file:
			filePos = 0;
			msgCnt = 0;
			// On the first open with existing files, file max is reopened with the flag true;
			// otherwise max advances and the next number is opened with false, e.g. log_3.xml then
			// log_4.xml.
			outputStream = (outputStream == null && max != -1) ?
				files.getOutputStream(seq2path(max), true) :
				files.getOutputStream(seq2path(++max), false);
			if (max - min >= maxFileCnt)
			{
				purge();
			}
		}
		outputStream.write(buffer.array(), 0, buffer.size());
		// With the default flushCnt of 1, every message is flushed at once.
		if (++msgCnt >= flushCnt)
		{
			outputStream.flush();
			msgCnt = 0;
		}
	}

	public void close() throws Exception
	{
		handler.close();
		if (outputStream != null)
		{
			outputStream.flush();
			outputStream.close();
		}
	}

	public Exception getException()
	{
		return failure;
	}

	public void handleLogMessage(LogMessage msg)
	{
		if (failure == null)
		{
			try
			{
				writeMessage(msg);
			}
			catch (Exception x)
			{
				failure = x;
			}
		}
	}
}
