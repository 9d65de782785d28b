package com.miterix.api.ads;

import android.util.Log;

/**
 * Each method writes only when level is at or below that method's Log constant.
 */
public final class AdLog
{
    /**
     * Log levels
     *
     *  <pre>
     * 2  VERBOSE
     * 3  DEBUG
     * 4  INFO
     * 5  WARNING
     * 6  ERROR
     * </pre>
     */
    public static int level = Log.INFO;

    /**
     * Logs a debug message
     *
     * @param tag The tag
     * @param msg The msg
     */
    public static void debug(String tag, String msg)
    {
        try
        {
            if (level <= Log.DEBUG)
            {
                Log.d(tag, msg);
            }
        }
        catch (Exception e)
        {
            // If logging throws, this fixed message goes out at debug level regardless of level.
            // It sits outside the try, so it can still throw.
            Log.d(tag, "LOG CATCH! (short)");
        }
    }

    /**
     * Logs an info message
     *
     * @param tag The tag
     * @param msg The msg
     */
    public static void info(String tag, String msg)
    {
        try
        {
            if (level <= Log.INFO)
            {
                Log.i(tag, msg);
            }
        }
        catch (Exception e)
        {
            Log.d(tag, "LOG CATCH! (short)");
        }
    }

    /**
     * Logs an error message
     *
     * @param tag The tag
     * @param msg The msg
     */
    public static void error(String tag, String msg)
    {
        try
        {
            if (level <= Log.ERROR)
            {
                Log.e(tag, msg);
            }
        }
        catch (Exception e)
        {
            Log.d(tag, "LOG CATCH! (short)");
        }
    }

    /**
     * Logs a verbose message
     *
     * @param tag The tag
     * @param msg The msg
     */
    public static void verbose(String tag, String msg)
    {
        try
        {
            if (level <= Log.VERBOSE)
            {
                Log.v(tag, msg);
            }
        }
        catch (Exception e)
        {
            Log.d(tag, "LOG CATCH! (short)");
        }
    }

    /**
     * Logs a warning message
     *
     * @param tag The tag
     * @param msg The msg
     */
    public static void warning(String tag, String msg)
    {
        try
        {
            // Log.WARN is 5, so warnings show at the default INFO level.
            if (level <= Log.WARN)
            {
                Log.w(tag, msg);
            }
        }
        catch (Exception e)
        {
            Log.d(tag, "LOG CATCH! (short)");
        }
    }

    /**
     * Short names of the methods above
     */
    public static void d(String tag, String msg)
    {
        debug(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        info(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        warning(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        error(tag, msg);
    }

    public static void v(String tag, String msg)
    {
        verbose(tag, msg);
    }
}
