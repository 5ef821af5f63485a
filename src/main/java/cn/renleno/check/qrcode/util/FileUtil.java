/*
 * Static helpers for UTF-8 text files: readFile returns a file's whole content, and writeFile
 * appends one value plus a newline. Both catch their own I/O failures, so callers see a null
 * result or an unchanged file instead of an exception.
 */
package cn.renleno.check.qrcode.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Returns null when the file is null, missing or unreadable, while an existing empty file
     * yields "".
     */
    public static String readFile(File file) {
        String value = null;
        if (file != null && file.exists()) {
            FileInputStream fr = null;
            InputStreamReader inputReader = null;
            try {
                fr = new FileInputStream(file);
                inputReader = new InputStreamReader(fr, "utf-8");
                StringBuilder result = new StringBuilder();
                // Reads in 1024-char chunks and appends only the count actually read, so a final
                // partial chunk of 300 chars adds 300 chars and no stale buffer content.
                char[] buffer = new char[1024];
                while (true) {
                    int read = inputReader.read(buffer);
                    if (read == -1) {
                        break;
                    } else {
                        result.append(buffer, 0, read);
                    }
                }
                // Assigned only after the loop ends, so a failure midway leaves value null rather
                // than partial text.
                value = result.toString();
            } catch (Exception e) {
                //do nothing
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                if (inputReader != null) {
                    try {
                        inputReader.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        }
        return value;
    }

    public static void writeFile(File file, String value) {
        Log.e("gggg", "writeFileszz " + value);
        if (file != null) {
            FileOutputStream output = null;
            try {
                 // The true flag opens the file in append mode, creating it if its directory
                 // exists. Each call adds the value plus "\n", so a null value is written as the
                 // text "null".
                 output = new FileOutputStream(file, true);
                Log.e("gggg", "writeFile " + value);
                output.write((value + "\n").getBytes("utf-8"));
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("gggg", "writeFile Exception " + e);
            } finally {
                // Closing runs even after a failed write so the file handle is released.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
