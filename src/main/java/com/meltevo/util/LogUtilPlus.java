/*
 * Keeps one shared java.util.logging Logger and sends it either to rotating files or to the
 * console. Each init method first calls clean() to close and detach the current handlers, then
 * fetches the named logger, sets its level and attaches one handler. Its formatter writes the
 * level, the current time, the thread id and the message. Until an init call succeeds, and after
 * clean(), every logging method does nothing.
 */
package com.meltevo.util;

import com.meltevo.svs.exception.Svs2ClientException;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * log 工具类
 *
 */
public class LogUtilPlus {

    /**
     * Null until an init method sets it; every public method checks it before use.
     */
    private static Logger logger = null;

    /**
     * Lookup is case-sensitive, so setLevel accepts "INFO" but rejects "info".
     */
    static HashMap<String, Level> map = new HashMap<String, Level>(5);

    static {
        map.put("OFF", Level.OFF);
        map.put("FINE", Level.FINE);
        map.put("INFO", Level.INFO);
        map.put("WARNING", Level.WARNING);
        map.put("SEVERE", Level.SEVERE);
    }

    /**
     * 初始化日志
     *
     * @param filePath 日志路径
     * @param level    日志等级
     * @throws Svs2ClientException
     */
    public static void initFileLog(String filePath, Level level) throws Svs2ClientException {
        // Defaults are 100 * 1024 KB per file (104,857,600 bytes after the conversion below) and
        // 10 rotating files.
        initFileLog(filePath, 100 * 1024, 10, level);
    }

    /**
     * 初始化日志
     *
     * @param filePath    日志路径
     * @param nMaxSizeKb  日志文件大小(kb)
     * @param nrotate     日志文件个数
     * @param level       日志等级
     * @throws Svs2ClientException 
     */
    public static void initFileLog(String filePath, int nMaxSizeKb, int nrotate, Level level)
            throws Svs2ClientException {
        // Runs before the path check, so a rejected path still leaves no logger configured.
        clean();

        if ((null == filePath) || (0 == filePath.length())) {
            throw new Svs2ClientException(1101, "日志路径为空", null);
        }

        logger = Logger.getLogger(LogUtilPlus.class.getName());
        logger.setLevel(level);

        FileHandler fh = null;
        try {
            // The size is converted to bytes as an int product. The true flag appends to existing
            // files instead of truncating them.
            fh = new FileHandler(filePath, nMaxSizeKb * 1024, nrotate, true);
            fh.setEncoding("UTF-8");
        } catch (Exception e) {
            throw new Svs2ClientException(1101, "创建FileHandler失败", e);
        }
        fh.setFormatter(new Formatter() {
            public String format(LogRecord record) {
                StringBuffer buf = new StringBuffer();
                buf.append("[" + record.getLevel().getName() + "] ");
                // The time comes from new Date() at formatting, not from the record, and the
                // thread is the one doing the formatting.
                buf.append("[" + DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS) + "] ThreadId [" + Thread.currentThread().getId() + "]");
        
                String message = this.formatMessage(record);
                buf.append(message);
                buf.append(System.getProperty("line.separator"));
                return buf.toString();
            }
        });
        // Stops records from also reaching the parent handlers; initConsoleLog skips this call, so
        // its records still go to the parents.
        logger.setUseParentHandlers(false);
        logger.addHandler(fh);
    }


    public static void initConsoleLog(Level level) throws Svs2ClientException {
        clean();

        logger = Logger.getLogger(LogUtilPlus.class.getName());
        logger.setLevel(level);

        try {
            // A ConsoleHandler writes to System.err and by default passes only INFO and above, so
            // FINE records can be dropped here even when the logger allows them.
            ConsoleHandler handler = new ConsoleHandler();

            handler.setFormatter(new Formatter() {
                public String format(LogRecord record) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("[" + record.getLevel().getName() + "] ");
                    buf.append("[" + DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS) + "] ThreadId [" + Thread.currentThread().getId() + "]");
            
                    String message = this.formatMessage(record);
                    buf.append(message);
                    buf.append(System.getProperty("line.separator"));
                    return buf.toString();
                }
            });
            logger.addHandler(handler);
        } catch (Exception e) {
            throw new Svs2ClientException(1101, "创建FileHandler失败", e);
        }
    }

    /**
     * Each handler is closed before it is removed so that its file is released; afterwards all
     * logging calls are no-ops.
     */
    public static void clean() {
        if (null != logger) {
            Handler[] hs = logger.getHandlers();
            for (Handler h : hs) {
                h.close();
                logger.removeHandler(h);
            }
            logger = null;
        }
    }

    /**
     * An instance method that changes the shared static logger; when no logger exists, even an
     * invalid name passes without an exception.
     */
    public void setLevel(String str) throws Svs2ClientException {
        if (null != logger) {
            if (null == map.get(str)) {
                throw new Svs2ClientException(1101, "无效的日志等级(OFF、FINE、WARNING、SEVERE)：" + str, new Exception());
            }
            logger.setLevel(map.get(str));
        }
    }

    public static boolean isLogger() {
        return (null != logger) ? true : false;
    }

    /**
     * 是否记录Debug日志
     *
     * @return 是否记录Debug日志
     */
    public static boolean isDebugLogger() {
        // Returns false when no logger is set or when its level is above FINE.
        return null != logger && logger.isLoggable(Level.FINE);
    }

    /**
     * 记录INFO日志
     *
     * @param msg
     */
    public static void info(String msg) {
        if (null != logger) {
            logger.log(Level.INFO, msg);
        }
    }

    /**
     * 记录WARNING日志
     *
     * @param msg
     */
    public static void warn(String msg) {
        if (null != logger) {
            logger.log(Level.WARNING, msg);
        }
    }

    /**
     * 记录Error日志
     *
     * @param msg
     */
    public static void error(String msg) {
        if (null != logger) {
            logger.log(Level.SEVERE, msg);
        }
    }


    /**
     * 记录Debug日志
     *
     * @param msg
     */
    public static void debug(String msg) {
        // Logs at FINE, which the logger drops unless its level is FINE or lower; isDebugLogger
        // tells callers beforehand.
        if (null != logger) {
            logger.log(Level.FINE, msg);
        }
    }
}
