/*
 * Wraps android.util.Log behind a fixed tag and, while debugEnabled is set, also keeps an
 * in-memory text copy of each message. Each public method first passes its raw format string to
 * appendToLog, then writes to Logcat only if Log.isLoggable allows that level for TAG. The tagged
 * variants log under TAG + "/" + tag but still test loggability against TAG alone. Exceptions are
 * caught and dropped, so a logging failure does not reach the caller.
 */
package com.galverix.rounded.corner.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	private static final String TAG = "Rounded Corner";
	
	/**
	 * Grows by one timestamped line per message while debugEnabled is true; nothing in this class
	 * clears it.
	 */
	public static String logBuffer="";
	public static boolean debugEnabled = false;
	
	@SuppressLint("SimpleDateFormat")
	public static void appendToLog(String message)
	{
		try
		{
			// With debugging off, the buffer is untouched and the extra Log.d call is skipped.
			if(debugEnabled)
			{
				Date buildDate=new Date();
				// A new formatter is built on each call; the pattern yields hours, minutes,
				// seconds and milliseconds, for example 14:03:27:045.
				SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss:SSS");
				String formattedDate=dateFormat.format(buildDate);
				// The buffer records the unformatted string, so placeholders such as %d appear as
				// written, without their arguments.
				logBuffer=logBuffer+formattedDate+": "+message+"\n";
				Log.d("Rounded Corner/EXAMPLESOFT",message);
			}
		}catch(Exception exc)
		{
		}
	}
	/** Send an exception to the log. */
	 public static void logException(String tag,Exception ex)
	  {
	    try
	    {
	    	// Only the tag text reaches the buffer; the exception and its stack trace go to Logcat
	    	// alone.
	    	appendToLog(tag);
	      if (Log.isLoggable(TAG, Log.ERROR))
	      {
	        Log.e(TAG, tag, ex);
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }

	  /** Send a debug entry to the log. */
	  public static void debugTagged(String tag,String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.DEBUG))
	      {
	        // Formatting happens only when arguments are supplied, so a plain message containing
	        // '%' is not parsed as a format string; calls such as error(e.getMessage()) rely on
	        // this.
	        Log.d(TAG+"/"+tag, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }

	  /** Send a debug entry to the log. */
	  public static void debug(String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.DEBUG))
	      {
	        Log.d(TAG, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
	  
	  /** Send a info entry to the log. */
	  public static void infoTagged(String tag,String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.INFO))
	      {
	        Log.i(TAG+"/"+tag, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
	  /** Send a info entry to the log. */
	  public static void info(String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.INFO))
	      {
	        Log.i(TAG, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
	  /** Send a warn entry to the log. */
	  public static void warnTagged(String tag,String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.WARN))
	      {
	        Log.w(TAG+"/"+tag, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
	  /** Send a warn entry to the log. */
	  public static void warn(String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.WARN))
	      {
	        Log.w(TAG, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
	  /** Send a error entry to the log. */
	  public static void error(String format, Object... args)
	  {
	    try
	    {
	    	appendToLog(format);
	      if (Log.isLoggable(TAG, Log.ERROR))
	      {
	        Log.e(TAG, ((args == null) || (args.length == 0)) ? format : String.format(format, args));
	      }
	    }
	    catch (Exception exd)
	    {
	    }
	  }
}
