/*
 * Runs shell commands and reads Android system properties. One lazily created instance is returned
 * by getSingleInstance. getProperty calls the hidden SystemProperties.get by reflection and yields
 * null on any failure. exec pipes a single command line into a fresh sh process, waits for it to
 * exit and returns its standard output, read in chunks by getStrFromBufferInputSteam, or null if
 * anything throws. Standard error is never read.
 */
package com.lorsalin.track.lib.utils;

import android.util.Log;

import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.lib.LuckyTrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class CommandUtil {

    private CommandUtil() {
    }

    public static CommandUtil getSingleInstance() {
        // The holder class is initialised on the first call, so the JVM creates the instance
        // lazily and only once, even with concurrent callers.
        return CommandUtil.SingletonHolder.INSTANCE;
    }

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";

    /**
     * get value by key from SystemProperties
     *
     * @param key target key
     * @return target value
     */
    public String getProperty(String key) {
        String value = null;
        try {
            // invoke gets a null target because get is static; any reflection failure is swallowed
            // and null is returned.
            Object invoke = Class.forName(SYSTEM_PROPERTIES).getMethod("get", String.class).invoke(null, key);
            if (invoke != null) {
                value = (String) invoke;
            }
        } catch (Exception e) {
        }
        return value;
    }

    public String exec(String command) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        Process process = null;
        try {
            // The command is written to the shell's stdin followed by a newline, and stdin is
            // closed after flushing so the shell reaches end of input and exits, which lets
            // waitFor return.
            process = Runtime.getRuntime().exec("sh");
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            outputStream.close();

            // Output is read only after the process has exited.
            process.waitFor();

            return getStrFromBufferInputSteam(inputStream);

        } catch (Exception e) {
            if (TrackConfig.DEBUG) Log.e(LuckyTrack.TAG, e.getMessage());
            return null;
        } finally {
            // This cleanup runs on every path, closing both streams and destroying the process
            // even after a normal return.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }


    /**
     * 将输入流转换为字符串。
     *
     * @param in 从Process.getInputStream()获取到的输入流。
     * @return 输入流的字符串表示形式。
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream in) {
        // A null stream gives an empty string rather than null.
        if (null == in) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] b = new byte[BUFFER_SIZE];
        int readSize = 0; // 每次读取的字节长度
        StringBuffer out = new StringBuffer(); // 存放结果的缓冲区
        try {
            // Reads up to 512 bytes at a time and stops at the first shorter read, e.g. 700
            // available bytes come back as 512 and then 188, and the 188-byte read ends the loop;
            // each chunk is decoded on its own with the platform default charset.
            while ((readSize = in.read(b)) > 0) {
                out.append(new String(b, 0, readSize));

                // 读取的字节数小于最大读取字节数时，中断循环
                if (readSize < BUFFER_SIZE) {
                    break;
                }
            }
            return out.toString();
        } catch (Exception e) {
            if (TrackConfig.DEBUG) Log.e(LuckyTrack.TAG, e.getMessage());
            // On a read failure, whatever was gathered before the failure is still returned.
            return out.toString();
        }
    }

    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }
}
