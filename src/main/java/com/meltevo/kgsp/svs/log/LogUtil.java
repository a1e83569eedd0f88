/*
 * Wraps one static java.util.logging Logger that writes to a rotating set of files. Every logging
 * call does nothing until init gets a non-empty path, and clean closes and drops the handlers so
 * init can run again with new settings. Messages with arguments are built with String.format, and
 * debug logs at FINE, which the INFO level set by init drops until setLever lowers it.
 */
package com.meltevo.kgsp.svs.log;

import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
    private static Logger fileLogger = null;
    /**
     * Defaults: 100 KB per file, 102400 bytes, and 10 files.
     */
    private static int fileMaxSize = 1024 * 100;
    private static int fileRotate = 10;

    public static synchronized void init(String filePath) {
        // Passes the size in KB, 100, since the full init multiplies by 1024 again.
        init(filePath, fileMaxSize / 1024, fileRotate);
    }

    public static synchronized void init(String filePath, int nMaxSizeKb, int nrotate) {
        init(filePath, nMaxSizeKb, nrotate, new SimpleFormatter());
    }

    public static synchronized void init(String filePath, Formatter formatter) {
        init(filePath, fileMaxSize / 1024, fileRotate, formatter);
    }

    public static synchronized void init(String filePath, int nMaxSizeKb, int nrotate, Formatter formatter) {
        // Closing old handlers first keeps a repeated init from leaving a file open or writing
        // each message twice.
        clean();

        // With a null or empty path the logger stays null after clean, so all later calls are
        // silent.
        if(null == filePath || 0 == filePath.length()) {
            return;
        }
        fileLogger = Logger.getLogger(LogUtil.class.getName());
        fileLogger.setLevel(Level.INFO);
        FileHandler fh;
        // A size or count that is zero or negative falls back to the defaults; e.g. nMaxSizeKb 0
        // gives 102400 bytes.
        int nsize = fileMaxSize;
        if(nMaxSizeKb > 0) {
            nsize = nMaxSizeKb * 1024;
        }

        int nr = fileRotate;
        if(nrotate > 0) {
            nr = nrotate;
        }

        try {
            // This block configure the logger with handler and formatter
            fh = new FileHandler(filePath, nsize, nr, true);
            fh.setEncoding("UTF-8");
        } catch (Exception e) {
            // If the handler can't be built, the logger stays set without a file handler and with
            // parent handlers still on, so messages go wherever the parent logger sends them.
            return;
        }
        fh.setFormatter(formatter);
        fileLogger.setUseParentHandlers(false);     //移除控制台显示
        fileLogger.addHandler(fh);
    }

    public static synchronized void clean() {
        if(null != fileLogger) {
            Handler[] hs = fileLogger.getHandlers();
            for(Handler h : hs) {
                h.close();
                fileLogger.removeHandler(h);
            }
            fileLogger = null;
        }
    }

    public static void addHandler(Handler handler) {
        if(null != fileLogger) {
            fileLogger.addHandler(handler);
        }
    }

    public static void setLever(Level l) {
        // A null level is ignored.
        if(null != fileLogger && null != l) {
            fileLogger.setLevel(l);
        }
    }

    public static void info(String msg) {
        if(null != fileLogger) {
            fileLogger.log(Level.INFO, msg);
        }
    }

    public static void info(String format, Object... args) {
        if(null != fileLogger) {
            fileLogger.log(Level.INFO, String.format(format, args));
        }
    }

    public static void warn(String msg) {
        if(null != fileLogger) {
            fileLogger.log(Level.WARNING, msg);
        }
    }

    public static void warn(String format, Object... args) {
        if(null != fileLogger) {
            fileLogger.log(Level.WARNING, String.format(format, args));
        }
    }

    public static void error(String msg) {
        if(null != fileLogger) {
            fileLogger.log(Level.SEVERE, msg);
        }
    }

    public static void error(String msg, Throwable thrown) {
        if(null != fileLogger) {
            fileLogger.log(Level.SEVERE, msg, thrown);
        }
    }

    public static void error(String format, Object... args) {
        if(null != fileLogger) {
            fileLogger.log(Level.SEVERE, String.format(format, args));
        }
    }

    public static void debug(String msg) {
        if(null != fileLogger) {
            fileLogger.log(Level.FINE, msg);
        }
    }

    public static void debug(String format, Object... args) {
        if(null != fileLogger) {
            // String.format runs even when FINE is not enabled; only the null check skips it.
            fileLogger.log(Level.FINE, String.format(format, args));
        }
    }

    public synchronized Logger getFileLogger() {
        return fileLogger;
    }

    public static String getLogMark()
    {
        // Each call gives a new number taken from a random UUID's hash code, in square brackets.
        return "[" + Math.abs(UUID.randomUUID().hashCode()) + "]";
    }

    public static void main(String[] args) {
        LogUtil.init("svs.log");
        // After setLever(Level.ALL) the debug line also reaches the file.
        LogUtil.setLever(Level.ALL);
        LogUtil.error("严重信息");
        LogUtil.warn("警示信息");
        LogUtil.info("一般信息");
        LogUtil.debug("细微的信息");

        LogUtil.info("%s %d!", "hello", 2023);
    }
}
