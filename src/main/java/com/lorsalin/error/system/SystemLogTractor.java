/*
 * Reads the device log through logcat and returns it as text, cut down to a character limit. The
 * one-argument getSystemLog checks root status and passes a fixed logcat command to execCommand,
 * which opens su or sh, writes the command and exit to its stdin, then reads stdout and keeps only
 * the last limitSize characters. The three-argument overload runs logcat directly, with an
 * optional tag filter and its own character cap. Both paths check the READ_LOGS permission first;
 * without it the first path returns an empty string and the second returns null.
 */
package com.lorsalin.error.system;

import android.content.Context;
import android.util.Log;

import com.lorsalin.track.base.utils.AppUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 系统 log 类
 */
public class SystemLogTractor {


    /**
     * 获取系统log的命令
     */
    private static String GET_SYSTEM_LOG_COMMAND = "logcat -d -v threadtime";

    /**
     * 读取log的权限
     */
    private static final String READ_LOGS_PERMISSION = "android.permission.READ_LOGS";

    /**
     * 返回的log最多保留的字符数
     */
    private static int limitSize = 20000;

    /**
     * 获取系统log，有root权限时用su执行
     */
    public static String getSystemLog(Context context) {
        // Root status decides only which shell runs the command; the command text is the same
        // either way.
        boolean isRoot = AppUtils.isRoot();
        String s = execCommand(context, GET_SYSTEM_LOG_COMMAND, isRoot);
        return s;
    }


    /**
     * Runs logcat without a shell. lines caps the returned text in characters, and 0 or less keeps
     * everything; a non-null filterTerm is passed after -s to narrow the output to that filter
     * spec.
     */
    public static String getSystemLog(Context context, int lines, String filterTerm) {
        //检查读取log的权限
        boolean has = AppUtils.hasPermission(context, READ_LOGS_PERMISSION);

        //判断是否拥有系统权限
        if (!has) {
            Log.d("no read_log permission!", "");
            // Callers of this overload get null here, whereas execCommand returns an empty string
            // in the same case.
            return null;
        }

        //logcat命令参数
        String[] args = null;

        //判断是否按tag过滤
        if (filterTerm == null) {
            args = new String[]{"logcat", "-d", "-v", "threadtime"};
        } else {
            args = new String[]{"logcat", "-d", "-v", "threadtime", "-s", filterTerm};

        }

        //用来接收数据
        StringBuilder builder = new StringBuilder();

        Process process = null;
        try {
            //开启进程获取系统的log
            process = Runtime.getRuntime().exec(args);

            //创建流读取到数据
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            //数据的内容
            String line = null;

            //循环读取数据
            while ((line = bufferedReader.readLine()) != null) {
                // With -d, logcat dumps the current buffer and exits, so this loop ends when the
                // stream closes.
                builder.append(line);
                builder.append("\n");
                //只保留最后的lines个字符
                if (lines > 0) {
                    if (builder.length() > lines) {
                        // Trims from the front after each line, so the newest output is kept. With
                        // lines at 100 and 130 characters held, the first 30 characters are
                        // dropped, possibly in the middle of a line.
                        builder.delete(0, builder.length() - lines);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // The error text is appended after whatever was already read, so the caller still gets
            // partial output.
            builder.append("\n");
            builder.append("[error:");
            builder.append(t.toString());
            builder.append("]");
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                try {
                    process.getInputStream().close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                try {
                    process.getErrorStream().close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //将读取到的数据返回
        return builder.toString();
    }


    /**
     * 在shell中执行命令并返回标准输出，出错时返回已读取到的部分
     */
    private static String execCommand(Context context, String command, boolean isRoot) {

        //获取系统log的权限
        boolean b = AppUtils.hasPermission(context, READ_LOGS_PERMISSION);

        //判断是否拥有获取log的权限
        if (!b) {
            Log.d("no read_log permission!", "");
            return "";
        }

        //执行命令
        String[] commands = {command};
        Process process = null;

        //标准输出
        DataOutputStream os = null;

        //数据流读取
        BufferedReader reader = null;

        //错误输出流
        BufferedReader errorReader = null;

        //存放命令返回的结果
        StringBuilder builder = null;
        try {
            //判断是否是root 执行命令
            if (isRoot) {
                // The command goes to the shell through its stdin rather than as an exec argument.
                process = Runtime.getRuntime().exec("su");
            } else {
                process = Runtime.getRuntime().exec("sh");
            }
            os = new DataOutputStream(process.getOutputStream());
            if (commands != null && commands.length > 0) {
                for (String s : commands) {
                    if (s != null) {
                        os.write(s.getBytes());
                        os.writeBytes("\n");
                        os.flush();
                    }
                }
                // Writing exit ends the shell after the command, so the stdout loop below reaches
                // the end of the stream instead of waiting for more input.
                os.writeBytes("exit\n");
                os.flush();
            }

            //创建一个字符串类存放命令返回的结果
            builder = new StringBuilder();

            //用来接收错误的
            StringBuilder errorBuilder = new StringBuilder();

            //创建输入流接收
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            //创建错误输出流
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String tem = null;
            while ((tem = reader.readLine()) != null) {
                builder.append(tem);
                builder.append("\n");
                // Front-trimming as in the overload, here with the fixed limit of 20000
                // characters.
                if (builder.length() > limitSize) {
                    builder.delete(0, builder.length() - limitSize);
                }
            }
            while ((tem = errorReader.readLine()) != null) {
                errorBuilder.append(tem);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // builder is still null only when the failure came before it was created, such as when
            // the shell could not be started or written to.
            return builder == null ? "" : builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return builder == null ? "" : builder.toString();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // destroy runs after the streams are closed, on the success path and on the failure
            // paths alike.
            if (process != null) {
                process.destroy();
            }
        }
    }

}
