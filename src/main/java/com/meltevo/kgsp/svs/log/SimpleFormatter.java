/*
 * Formats java.util.logging records as one line: timestamp, level, [thread], class:line - message,
 * plus any stack trace. The time is taken when format runs, and the class and line come from a
 * fixed depth of the formatting thread's stack rather than from the record. main wires it to a
 * console logger as a demonstration.
 */
package com.meltevo.kgsp.svs.log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 日志格式化，输出格式：时间 级别 [线程名] 类名:行号 - 消息
 */
public class SimpleFormatter extends Formatter {

    /**
     * logback风格的格式描述，未参与实际格式化
     */
    private String format = "%date{ISO8601} %-1level [%thread] %logger{56}.%method:%L -%msg%n";

    /**
     * formatMessage applies the record's parameters and resource bundle before the text is placed
     * in the line.
     */
    @Override
    public String format(LogRecord record)  {
        //%msg
        String message = formatMessage(record);

        //格式化时间戳
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        //异常堆栈
        String throwable = "";
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            // The leading println plus the "\n" prefix leave a blank line between the message and
            // the trace.
            PrintWriter pw = new PrintWriter(sw);
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            throwable = "\n" + sw.toString();
        }
        //%thread
        Thread currentThread = Thread.currentThread();
        //调用日志处的栈帧，用于取类名和行号
        StackTraceElement stackTrace = currentThread.getStackTrace()[8];

        // Stack frame 8 is assumed to be the code that called the logging wrapper; if the call
        // chain is deeper or shallower, the class and line printed belong to another frame. The
        // line always ends with "\n", whatever the platform separator.
        return String.format("%s %s [%s] %s:%d - %s%s\n", d.format(new Date()), record.getLevel().getName(),
                Thread.currentThread().getName(), stackTrace.getClassName(), stackTrace.getLineNumber(),
                message, throwable);
    }

    public static void main(String[] args) throws IOException {
        Logger logger = Logger.getLogger("LogUtil");
        ConsoleHandler simpleConsoleHandler = new ConsoleHandler();
        simpleConsoleHandler.setLevel(Level.ALL);
        simpleConsoleHandler.setFormatter(new SimpleFormatter());
        // Turning off parent handlers stops the root console handler from printing each record a
        // second time.
        logger.setUseParentHandlers(false);
        logger.addHandler(simpleConsoleHandler);

        logger.severe("严重信息");
        logger.warning("警示信息");
        logger.info("一般信息");
        // With the default configuration, the logger inherits the INFO level from the root, so
        // config and finer levels are filtered even though the handler accepts ALL.
        logger.config("设定方面的信息");
        logger.fine("细微的信息");
        logger.finer("更细微的信息");
        logger.finest("最细微的信息");
    }
}
