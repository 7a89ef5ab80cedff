/*
 * Sends messages to Android logcat and, when enabled, appends them to a per-day text file on
 * external storage. Every public overload funnels into log, which chooses a logcat method from the
 * level and MYLOG_TYPE and then calls the synchronized writeLogtoFile. Day files are named by the
 * day prefix plus MYLOG_FILE_NAME inside MYLOG_PATH_SDCARD_DIR. delFile removes the file for the
 * day SDCARD_LOG_FILE_SAVE_DAYS before now. When no external storage is mounted, file writing and
 * deletion are both skipped.
 */
package com.hikvision.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CNetSDKLog {


	  /**
	   * Public and mutable, so callers can switch all output or only file output on or off at run
	   * time.
	   */
	  public static Boolean MYLOG_SWITCH = true;// 日志文件总开关
	  public static Boolean MYLOG_WRITE_TO_FILE = true;// 日志写入文件开关
	  private static char MYLOG_TYPE = 'v';// 输入日志类型，w代表只输出告警信息等，v代表输出所有信息
	  private static String MYLOG_PATH_SDCARD_DIR = "PA-VTM";// 日志文件在sdcard中的路径
	  private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;// sd卡中日志文件的最多保存天数
	  private static String MYLOG_FILE_NAME = "8700sdk.txt";// 本类输出的日志文件名称
	  /**
	   * SimpleDateFormat is not thread-safe, so these shared instances are used only under the
	   * class lock (writeLogtoFile and delFile are synchronized).
	   */
	  private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
			  "yyyy-MM-dd HH:mm:ss");// 日志的输出格式
	  private static SimpleDateFormat logFileSdf = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式
	  
	  public static void w(String tag, Object msg) { // 警告信息
	    // The Object overloads call msg.toString(), so a null msg throws here; the String
	    // overloads pass null on to log.
	    log(tag, msg.toString(), 'w');
	  }

	  public static void e(String tag, Object msg) { // 错误信息
	   log(tag, msg.toString(), 'e');
	  }

	  public static void d(String tag, Object msg) {// 调试信息
	   log(tag, msg.toString(), 'd');
	  }

	  public static void i(String tag, Object msg) {
	    log(tag, msg.toString(), 'i');
	  }

	  public static void v(String tag, Object msg) {
	    log(tag, msg.toString(), 'v');
	  }

	  public static void w(String tag, String text) {
	    log(tag, text, 'w');
	  }

	  public static void error(String msg) {
	    log("", msg, 'e');
	  }

	  public static void d(String tag, String text) {
	    log(tag, text, 'd');
	  }

	  public static void info(String msg) {
	    log("", msg, 'i');
	  }

	  public static void v(String tag, String text) {
	    log(tag, text, 'v');
	  }
	  
	private static void log(String tag, String msg, char level) {
	  if (MYLOG_SWITCH) {
	   // With MYLOG_TYPE 'v' each level goes to its matching Log method. A level its branch does
	   // not admit falls through to Log.v, so it is still printed.
	   if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) { // 输出错误信息
	    	Log.e(tag, msg);
	   } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
	    	Log.w(tag, msg);
	   } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
	    	Log.d(tag, msg);
	   } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
	    	Log.i(tag, msg);
	   } else {
	    	Log.v(tag, msg);
	   }
	   // The file copy ignores MYLOG_TYPE; every message that reaches here is written when
	   // MYLOG_WRITE_TO_FILE is on.
	   if (MYLOG_WRITE_TO_FILE)
	    	writeLogtoFile(String.valueOf(level), tag, msg);
	  }
	}

	  private static String getLogPath() {
	    // Returns an empty string when storage is not mounted; both callers treat "" as no card
	    // and return early.
	    return (Environment.getExternalStorageState().equals(
	      Environment.MEDIA_MOUNTED)) ? Environment
	      .getExternalStorageDirectory().getAbsolutePath()
	      + File.separator
	      + MYLOG_PATH_SDCARD_DIR
	      : "";
	  }

	  // 将输出的日志写入文件
	  private static synchronized void writeLogtoFile(String level, String tag, String text) {// 新建或打开日志文件
	    Date nowtime = new Date();
	    // The day string is joined to MYLOG_FILE_NAME with no separator, giving names of the form
	    // day prefix plus "8700sdk.txt".
	    String needWriteFile = logFileSdf.format(nowtime);
	    String needWriteMessage = myLogSdf.format(nowtime) + "    "+ level + "    " + tag + "    " + text;
	    String logPath = getLogPath();
	    if (logPath == null || "".equals(logPath))// 表示没内存卡
	    	return;
	    try {
		    	File logDir = new File(logPath);
		    	if (!logDir.exists()) {
		    		// mkdir creates only the last directory level, which is enough because the
		    		// external storage root already exists.
		    		logDir.mkdir();
		    	}
			    String pathName = logPath + File.separator
			      + needWriteFile + MYLOG_FILE_NAME;
			    File logFile = new File(pathName);
			    Log.i("-------------", pathName);
			    // Append mode adds one line per call. Closing the BufferedWriter at the end of the
			    // try block also closes this FileWriter.
			    FileWriter fileWriter = new FileWriter(logFile, true);
			    try (BufferedWriter bufWriter = new BufferedWriter(fileWriter)) {
				    bufWriter.write(needWriteMessage);
				    bufWriter.newLine();
			    }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	 }

	  
	  // 删除制定的日志文件
	  public static synchronized void delFile() {// 删除日志文件
	    String logPath = getLogPath();
	 
	    if (logPath == null || "".equals(logPath))// 表示没内存卡
	    	return;
	 
	    // Uses the same day format and file name as writeLogtoFile, so the name matches a file
	    // that method created.
	    String needDelFile = logFileSdf.format(getDateBefore());
	    File file = new File(logPath, needDelFile + MYLOG_FILE_NAME);
	    if (file.exists()) 
	    {file.delete();}
	  }
	  
	  
  
  private static Date getDateBefore() {
    Date nowtime = new Date();
    Calendar now = Calendar.getInstance();
    now.setTime(nowtime);
    // Calendar normalises out-of-range days, so three days minus five rolls back into the previous
    // month. With SDCARD_LOG_FILE_SAVE_DAYS at 0 the result is the current day.
    now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
    return now.getTime();
  }
  
	}
