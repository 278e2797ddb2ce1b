/*
 * Static file helpers for recursive delete and copy of files or directory trees, directory
 * creation, and whole-file text read and write. delete and copy walk directories depth-first by
 * calling themselves on each child, and copy hands each non-directory entry to copyFile, which
 * streams it in 8 KB blocks. The read and write helpers catch and print their own errors instead
 * of throwing them.
 */
package com.renvenia.clicktoread.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
    public static void delete(String path)
    {
        delete(new File(path));
    }

    public static void delete(File path)
    {
        // A path that does not exist is a no-op.
        if(!path.exists())
        {
            return;
        }

        // Children are removed first because File.delete only removes empty directories.
        if(path.isDirectory())
        {
            for (File file : path.listFiles())
            {
                delete(file);
            }
        }

        // The entry is first renamed to its own path with the current millisecond count appended,
        // and delete then acts on that new name, so the entry is removed only when the rename
        // succeeds.
        File to = new File(path.getAbsolutePath() + System.currentTimeMillis());
        path.renameTo(to);
        to.delete();
    }

    public static void ensureDirectoryExists(String destination)
    {
        // A null or empty destination does nothing; otherwise mkdirs also creates any missing
        // parents, and its boolean result is not checked.
        if (destination == null || destination.length() == 0)
        {
            return;
        }

        File dir = new File(destination);
        if (!(dir.exists() && dir.isDirectory()))
        {
            dir.mkdirs();
        }
    }

    public static void copy(String source, String destination) throws IOException
    {
        copy(new File(source), new File(destination));
    }

    public static void copy(File source, File destination) throws IOException
    {
        // For a directory, the destination directory is created first, then each child name is
        // resolved against both roots so the tree shape is mirrored, e.g. src/x/y.txt goes to
        // dst/x/y.txt.
        if (source.isDirectory())
        {
            ensureDirectoryExists(destination.getAbsolutePath());

            for (String child : source.list())
            {
                File srcFile = new File(source, child);
                File dstFile = new File(destination, child);
                copy(srcFile, dstFile);
            }
        }
        else
        {
            // A non-directory source, including one that does not exist, goes to copyFile, where
            // opening it throws.
            copyFile(source, destination);
        }
    }

    /**
     * Errors are printed and rethrown, so the caller of copy learns that a file failed to copy.
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            // If opening the destination fails, in is already set and is still closed in finally.
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            int read;
            byte[] block = new byte[8192];
            // read returns -1 at end of stream; with a non-empty block it never returns 0, so the
            // loop ends only at the end of the file.
            while ((read = in.read(block)) > 0)
            {
                out.write(block, 0, read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Each stream is closed in its own try so that a failure closing one does not skip the
            // other; closing out also flushes its last buffered bytes, and close errors are only
            // printed.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFromFile(String file)
    {
        StringBuilder content = new StringBuilder();
        BufferedReader bufReader = null;
        try
        {
            File f = new File(file);
            bufReader = new BufferedReader(new FileReader(f));
            String line;
            // Lines are rejoined with \n, so \r\n endings become \n, and the final trim also
            // strips leading and trailing whitespace; on an error the text read so far is
            // returned, and a missing file gives an empty string.
            while ((line = bufReader.readLine()) != null)
            {
                content.append(line).append("\n");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(bufReader != null)
            {
                try
                {
                    bufReader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return content.toString().trim();
    }

    public static void writeToFile(String content, String file)
    {
        FileOutputStream os = null;
        try
        {
            // Creates or truncates the file and encodes with the platform default charset; errors
            // are only printed, so the method returns normally either way.
            os = new FileOutputStream(file);
            os.write(content.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
           if(os != null)
           {
               try
               {
                   os.close();
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
           }
        }
    }
}
