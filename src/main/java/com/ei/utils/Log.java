/*
 * Static logging helpers under the tag EI. Besides a debug switch and a chunk size, it holds two
 * private helpers: one finds the calling source file's name on the stack, and one cuts a long
 * message into prefixed chunks. It also has f, which appends a line of text to a file on external
 * storage.
 */
package com.ei.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Log {
    public static final String TAG = "EI";

    private static boolean LOG_IN_DEBUG = true;
    /**
     * Full length of each chunk built by getSplitLogMessages, prefix included.
     */
    private static int LOG_SPLIT_LENGTH = 4000;

    public static void setLogEnabledInDebug(boolean logInDebug) {
        LOG_IN_DEBUG = logInDebug;
    }

    public static void e(String message) {
    }

    public static void eWithTag(String message, String tag) {
    }

    public static void i(String message) {
    }

    public static void iWithTag(String message, String tag) {
    }

    public static void e(Throwable e) {
    }

    public static void eWithTag(Throwable e, String tag) {
    }

    public static void w(String message) {
    }

    public static void w(Throwable e) {
    }

    public static void wWithTag(String message, String tag) {
    }

    public static void wWithTag(Throwable e, String tag) {
    }

    public static void d(String message) {
    }


    public static void dWithTag(String message, String tag) {
    }

    public static void v(String message) {
    }

    public static void vWithTag(String message, String tag) {
    }

    private static String getFileName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String fileName;
        // Index 4 is taken as the caller's frame, and when that frame is still inside Log.java one
        // more frame out is used; hence at least six frames are needed, otherwise the name is
        // empty.
        if (stackTraceElements.length >= 6) {
            StackTraceElement elem = stackTraceElements[4];
            if (elem.getFileName().contains("Log.java")) elem = stackTraceElements[5];
            fileName = elem.getFileName().replace(".java", "");
        } else {
            fileName = "";
        }
        return fileName;
    }


    private static List<String> getSplitLogMessages(String fileName, String message) {
        // The 4 is the length of the " -> " or " -- " separator. With file name Main, usable is
        // 3992, so an 8000-character message gives 8000/3992+1 = 3 chunks: 0-3992, 3992-7984 and
        // 7984-8000. An empty message still gives one chunk holding only the prefix.
        int messageUsableLength = LOG_SPLIT_LENGTH - fileName.length() - 4;
        List<String> splitMessages = new ArrayList<>(message.length() / messageUsableLength + 1);
        for (int i = 0; i < message.length() / messageUsableLength + 1; ++i) {
            int start = i * messageUsableLength;
            int end = Math.min((i + 1) * messageUsableLength, message.length());
            splitMessages.add(fileName + (i == 0 ? " -> " : " -- ") + message.substring(start, end));
        }
        return splitMessages;
    }

    public static void f(String dirName, String fileName, String text) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + dirName);
        dir.mkdirs();
        File logFile = new File(dir, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.e(e);
            }
        }
        try {
            // Passing true opens the file in append mode, so each call adds one line after the
            // earlier text.
            BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(logFile, true));
            bufferWriter.append(text);
            bufferWriter.newLine();
            bufferWriter.close();
        } catch (IOException e) {
            Log.e(e);
        }
    }
}
