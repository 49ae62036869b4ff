package com.dordavel.channel.plugin.android.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dordavel.channel.plugin.android.ChannelPlugin;

public class L {
    /**
     * Prefix of every log tag. It is public and not final, so it can be changed at run time.
     */
    public static String TAG = "ChannelPlugin";
    private enum Type { Debug, Warning, Error, Info, Verbose }

    private static void write(Type type, @Nullable String msg) {
        // Null or empty messages are dropped for every level.
        if (msg == null || msg.equals("")) {
            return;
        }

        // caller frame of the public logging method
        String fullClassName = Thread.currentThread().getStackTrace()[4].getClassName();
        // Drops the package and any inner-class suffix, so a.b.Outer$Inner becomes Outer.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1).split("\\$")[0];
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();

        // Tag has the form TAG Class.method(line):, so each entry points at its call site.
        String tag = String.format("%s %s.%s(%d):", TAG, className, methodName, lineNumber);
        switch (type) {
            case Debug: Log.d(tag, msg); break;
            case Warning: Log.w(tag, msg); break;
            case Error: Log.e(tag, msg); break;
            case Info: Log.i(tag, msg); break;
            case Verbose: Log.v(tag, msg); break;
        }
    }

    public static void w(@Nullable String msg) {
        write(Type.Warning, msg);
    }

    public static void e(@Nullable String msg) {
        write(Type.Error, msg);
    }

    /**
     * Info, debug and verbose output appear only in debug mode, while w and e always log.
     */
    public static void i(@Nullable String msg) {
        if (!ChannelPlugin.isDebugMode()) {
            return;
        }

        write(Type.Info, msg);
    }

    public static void d(@Nullable String msg) {
        if (!ChannelPlugin.isDebugMode()) {
            return;
        }

        write(Type.Debug, msg);
    }

    public static void v(@Nullable String msg) {
        if (!ChannelPlugin.isDebugMode()) {
            return;
        }

        write(Type.Verbose, msg);
    }

    /**
     * Not gated by debug mode. A null msg is formatted as the text null, so the entry is still
     * written.
     */
    public static void track(String id, @Nullable String msg) {
        write(Type.Info, String.format("Track:%s %s",id, msg));
    }
}
