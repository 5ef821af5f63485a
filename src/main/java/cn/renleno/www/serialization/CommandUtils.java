/*
 * Runs one shell command through the first usable shell in a fixed list of su and sh paths and
 * returns its standard output. execSuCmd tries the paths in order. For each path, execCmd starts
 * the binary, checks stderr, writes the command and then "exit" to stdin, drains stdout and waits
 * for the shell to end. Any failing step throws, so execSuCmd moves on to the next path.
 */
package cn.renleno.www.serialization;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

public class CommandUtils {
    /**
     * Tried from top to bottom; a path that does not exist, cannot start, or whose shell reports
     * an error is skipped in favour of the next.
     */
    public static final String[] cmds = {
            "/system/bin/su",
            "/system/bin/sh",
            "/system/xbin/sh",
            "/system/xbin/su",
    };

    private static String execCmd(String syscmd, String cmd) throws Exception {
        Log.i("tag", cmd);
        Process process = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;
        DataInputStream errorStream = null;
        String output = null;

        try {
            File file = new File(syscmd);
            if (!file.exists()) {
                throw new Exception("\"" + syscmd + "\"  Command does not exist!");
            }
            try {
                process = Runtime.getRuntime().exec(syscmd);
            } catch (Exception ignored) {
            }
            if (process == null) {
                throw new Exception("Null Process Object");
            }

            // available() counts only bytes already written, so this check sees only error text
            // the shell printed before this moment.
            errorStream = new DataInputStream(process.getErrorStream());
            {   //check could access command
                int len = errorStream.available();
                byte[] bBuffer = new byte[len];
                errorStream.read(bBuffer);
                String errorInfo = new String(bBuffer);
                if (errorInfo.length() > 0) {
                    throw new Exception(errorInfo);
                }
            }
            outputStream = new DataOutputStream(process.getOutputStream());
            outputStream.writeBytes(cmd + "\n");
            outputStream.flush();

            // The same non-blocking check runs again after the command is written, so it catches
            // only error output produced by then.
            int len = errorStream.available();
            byte[] bBuffer = new byte[len];
            errorStream.read(bBuffer);
            String errorInfo = new String(bBuffer);
            if (errorInfo.length() > 0) {
                throw new Exception(errorInfo);
            }

            // Ending the shell here lets the stdout loop below reach end of stream instead of
            // blocking forever.
            outputStream.writeBytes("exit\n");
            outputStream.flush();

            inputStream = new DataInputStream(process.getInputStream());
            // stdout is read to its end before waitFor, so a shell with more output than the pipe
            // holds is not left blocked; decoded with the platform default charset.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bBuffer = new byte[4096];
            while ((len = inputStream.read(bBuffer)) != -1) {
                out.write(bBuffer, 0, len);
            }
            process.waitFor();
            output = new String(out.toByteArray());

        } catch (Exception ex) {
            Log.e("execCmd", ex.toString());
            throw ex;
        } finally {
            // Runs on both success and failure. destroy ends a shell still running after an
            // earlier step threw, and the streams are closed afterwards.
            try {
                if (null != process) {
                    try {
                        process.exitValue();
                    } catch (IllegalThreadStateException stillRunning) {
                        // a step failed before the shell exited: destroy below ends it
                    }
                    process.destroy();
                }
                if (null != errorStream) {
                    errorStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                Log.e("execCmd", ex.toString());
                throw ex;
            }
        }
        return output;
    }

    /**
     * Synchronized, so callers run their commands one after another. Returns the output of the
     * first path that succeeds, or null if all four fail.
     */
    public static synchronized String execSuCmd(String cmd) {
        String output = null;
        for (String syscmd : cmds) {
            try {
                output = execCmd(syscmd, cmd);
                break;
            } catch (Exception ex) {
                Log.e("execSuCmd", ex.toString());
            }
        }
        return output;
    }
}
