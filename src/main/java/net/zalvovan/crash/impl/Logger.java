/*
 * Static logging facade over android.util.Log. Its state is a global switch, a minimum severity
 * and a tag, set through enable, setLevel and setTag and shared by every caller. Each public
 * method checks the switch, then compares the configured level's number with its own severity. It
 * then formats the message with String.format and appends the caller's class, method and line.
 * Nothing is written while disabled, when the level is above the method's severity, when args is
 * null, or when formatting yields an empty string.
 */
package net.zalvovan.crash.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

@SuppressLint({ "SimpleDateFormat" })
final class Logger
{
    // Starts false, so nothing is logged until enable(true) is called.
    private static boolean  enabled;
    private static String   tag = "<tag unset>";
    // V has the lowest value, so by default every severity passes the level check.
    private static LogLevel level = LogLevel.V;

    // Appends the calling site; returns an empty string if formatting fails
    private static final String formatMessage(String format, Object... args)
    {
        String result = "";
        try
        {
            // A bad format or mismatched arguments throws here, which leaves the result empty so
            // the message is dropped.
            String formatted = String.format(format, args);
            // The depth is fixed. The reported frame is only the real caller while formatMessage
            // is called directly from one of the public methods below; an extra wrapper layer
            // shifts it to the wrong frame. A stack shorter than this depth also ends in the
            // catch.
            StackTraceElement element = Thread.currentThread().getStackTrace()[5];
            CallSite callsite = new CallSite(element);
            result = (new StringBuilder(String.valueOf(formatted))).append("    [").append(callsite.className).append(".").append(callsite.methodName).append("():").append(callsite.lineNumber).append("]").toString();
        } catch (Exception exception)
        {
        }
        return result;
    }

    public static void setLevel(LogLevel newLevel)
    {
        level = newLevel;
    }

    public static void setTag(String newTag)
    {
        tag = newTag;
    }

    public static void enable(boolean flag)
    {
        enabled = flag;
    }

    public static void verbose(String format, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        // For example, with the level set to W (4), verbose (1) returns here while warn and error
        // still log.
        if (level.getValue() > LogLevel.V.getValue())
        {
            return;
        }
        // Varargs with no arguments arrive as an empty array; null only comes from an explicit
        // null array.
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        // Empty means formatting failed or the stack lookup threw, since a successful result
        // always ends with the call-site suffix.
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            Log.v(tag, message);
            return;
        }
    }

    public static void debug(String format, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        if (level.getValue() > LogLevel.D.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            Log.d(tag, message);
            return;
        }
    }

    public static void info(String format, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        if (level.getValue() > LogLevel.I.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            Log.i(tag, message);
            return;
        }
    }

    public static void warn(String format, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        if (level.getValue() > LogLevel.W.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            Log.w(tag, message);
            return;
        }
    }

    public static void warnWithThrowable(String format, Throwable throwable, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        if (level.getValue() > LogLevel.W.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            // Passing the throwable makes Log append its stack trace after the message.
            Log.w(tag, message, throwable);
            return;
        }
    }

    public static void error(String format, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        // E has the highest value of any LogLevel, so this check never drops an error message.
        if (level.getValue() > LogLevel.E.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            Log.e(tag, message);
            return;
        }
    }

    public static void errorWithThrowable(String format, Throwable throwable, Object... args)
    {
        String message;
        if (!enabled)
        {
            return;
        }
        if (level.getValue() > LogLevel.E.getValue())
        {
            return;
        }
        if (args == null)
        {
            return;
        }
        message = formatMessage(format, args);
        if (TextUtils.isEmpty(message))
        {
            return;
        } else
        {
            // The throwable's stack trace is logged along with the formatted message.
            Log.e(tag, message, throwable);
            return;
        }
    }
}
