/*
 * Appends timestamped, labelled entries to one text file, StreetEagle_DebugFile.txt, in an
 * InsightDebug folder under external storage. Each public static helper builds a labelled message
 * and passes it to appendLog. appendLog creates the folder and file when they are absent and
 * empties the file once it has grown past 5 MB. It then opens the file, appends the entry and
 * closes it again on every call. getDefaultSecond separately returns the current time in whole
 * seconds.
 */
package insight.streeteagle.m.utlity;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ApplicationLogs {
    private Object obj;
    private static String separate = "\n-------------------------------------------";
    private static int FILEMAXLIFETIME;

    public ApplicationLogs(Object obj) {
        this.obj = obj;
        // FILEMAXLIFETIME is static but is assigned only here, so it stays 0 until an instance is
        // built; 1000*60*60*24*7 = 604,800,000 ms, which is seven days and fits in an int.
        FILEMAXLIFETIME = 1000 * 60 * 60 * 24 * 7;
    }

    /**
     * Unlike the other helpers, this entry gets no separator line after it.
     */
    public static void appendLogInFile(String className, String methodName) {
        appendLog("Class Name | " + className + "\n Method name | " + methodName);
    }

    public static void appendLogInFile(String message) {
        appendLog("User Device Info| " + message + separate);
    }

    public static void appendLogInFileRequest(String className, String methodName) {
        appendLog("Class Name | " + className + "\n Request Name | " + methodName + separate);
    }

    public static void appendLogInFileResponse(String className, String methodName) {
        appendLog("Class Name | " + className + "\n Response Name | " + methodName + separate);
    }

    public static void appendLogInFileException(String className, String methodName, String exceptionName) {
        appendLog("ActivityName | " + className + "\n Method Name | " + methodName + "\n Exception Name | " + exceptionName + separate);
    }

    private static void appendLog(String text) {
        String filePath = Environment.getExternalStorageDirectory() + "/InsightDebug";
        File logDirectory = new File(filePath);
        // Only a SecurityException is reported here; if the folder still cannot be made, the
        // FileWriter below throws an IOException, which is caught and printed.
        if (!logDirectory.exists()) {
            try {
                logDirectory.mkdirs();
            } catch (SecurityException e) {
                System.out.println("Error while creating directory :" + e);
            }
        }

        File logFile = new File(logDirectory, "StreetEagle_DebugFile.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Error while creating file :" + e);
            }
        } else {
            // The size is checked before writing, so the reset happens on the call after the limit
            // is crossed. For example, 5,500,000 bytes gives 5371.1 KB, or 5.245 MB, which is over
            // 5, so the file is deleted and recreated empty. Exactly 5,242,880 bytes is 5.0 MB and
            // is kept.
            long fileSize = logFile.length();
            double sizeInKb = fileSize / 1024.0;
            double sizeInMb = sizeInKb / 1024;
            double fiveMb = 5;
            if (sizeInMb > fiveMb) {
                logFile.delete();
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Opening with append set to true keeps the earlier entries; the writer is closed
            // right away so each entry is flushed to disk.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("Time & Date : " + getTime() + " \n " + text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getTime() {
        // The time uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }

    public static void startNewScreen() {
        appendLog("***************************************************************************");
    }

    /**
     * Returns Unix time in whole seconds, truncated from milliseconds; 0 is returned only if an
     * exception is caught.
     */
    public static long getDefaultSecond() {
        try {
            Date today = new Date();
            Calendar mCal = Calendar.getInstance();
            mCal.setTime(today);
            return mCal.getTimeInMillis() / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
