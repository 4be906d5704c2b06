/*
 * Turns a stream into a list of strings, either one per text line or the File1, File2, … values of
 * a properties file. Read errors are logged and the entries gathered so far are returned, so a
 * failing stream yields a partial or empty list instead of an exception.
 */
package com.welnorex.podcast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileListReader
{
  private static final String logTag = FileListReader.class.getSimpleName();

  public static List readLines(final InputStream in)
  {
    final List urls = new ArrayList();
    try {
      final DataInputStream inputStream = new DataInputStream(in);
      for (;;) {
        final String line = inputStream.readLine();
        if (line == null)
          break;
        urls.add(line);
      }
    }
    catch (IOException ex) {
      Logger.error(logTag, ex.getMessage(), ex);
    }
    return urls;
  }

  public static List readPropertyFiles(final InputStream in)
  {
    final List fileNames = new ArrayList();
    try {
      final Properties properties = new Properties();
      properties.load(in);

      final int itemLimit = 100;
      for (int i = 1; i < itemLimit; ++i) {
        final String file = properties.getProperty("File" + i);
        // Numbering stops at the first missing key, so File1 and File3 without File2 yields only
        // File1.
        if (file == null)
          break;
        fileNames.add(file);
      }
    }
    catch (IOException ex) {
      Logger.error(logTag, ex.getMessage(), ex);
    }
    return fileNames;
  }
}
