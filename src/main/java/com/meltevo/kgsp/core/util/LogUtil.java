/*
 * Wraps one java.util.logging logger that writes to a rotating UTF-8 file, and does no logging at
 * all until init succeeds. init always calls clean first, so a repeated init closes the earlier
 * handlers before the same named logger gets a new one. info, warn, error and debug each return
 * silently while fileLogger is null.
 */
package com.meltevo.kgsp.core.util;

import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 系统日志工具类
 * 
 * 
 */
public class LogUtil {
	private static Logger fileLogger = null;
	private static int fileMaxSize = 100 * 1024;
	private static int fileRotate = 10;

	public static synchronized void init(String filePath) {
		// Passes 100 KB and 10 files, the defaults; fileMaxSize is kept in bytes and is divided
		// here because the overload expects kilobytes.
		init(filePath, fileMaxSize / 1024, fileRotate);
	}

	public static synchronized void init(String filePath, int nMaxSizeKb,
			int nrotate) {
		clean();
		if (null == filePath || 0 == filePath.length())
			return;

		fileLogger = Logger.getLogger(LogUtil.class.getName());
		fileLogger.setLevel(Level.INFO);

		// A non-positive size or rotate count falls back to the defaults, so init(path, 0, 0)
		// gives a 102400-byte limit over 10 files. Append is true, so existing log files are
		// continued rather than overwritten.
		int nsize = fileMaxSize;
		if (nMaxSizeKb > 0)
			nsize = nMaxSizeKb * 1024;

		int nr = fileRotate;
		if (nrotate > 0)
			nr = nrotate;

		Handler fh = null;
		try {
			fh = new FileHandler(filePath, nsize, nr, true);
			fh.setEncoding("UTF-8");

		} catch (Exception e) {
			return;
		}

		fh.setFormatter(new CustomFormatter());
		// Stops records from also reaching the parent loggers' handlers, so output goes only to
		// the file.
		fileLogger.setUseParentHandlers(false);
		fileLogger.addHandler(fh);
	}

	public static synchronized void clean() {
		if (null == fileLogger)
			return;

		Handler[] hs = fileLogger.getHandlers();
		for (Handler h : hs) {
			h.close();
			fileLogger.removeHandler(h);
		}

		fileLogger = null;
	}

	public static void info(String msg) {
		if (null == fileLogger)
			return;

		fileLogger.log(Level.INFO, msg);
	}

	public static void warn(String msg) {
		if (null == fileLogger)
			return;

		fileLogger.log(Level.WARNING, msg);
	}

	public static void error(String msg) {
		if (null == fileLogger)
			return;

		fileLogger.log(Level.SEVERE, msg);
	}

	public static void debug(String msg) {
		if (null == fileLogger)
			return;

		// FINE is below the INFO level set in init, so these records are dropped unless the level
		// is lowered.
		fileLogger.log(Level.FINE, msg);
	}

	public synchronized Logger getFileLogger() {
		return fileLogger;
	}

	/**
	 * 生成随机标记，用于各接口之间日志的区分
	 * 
	 * @return
	 */
	public static String getLogMark() {
		// Returns a bracketed number such as [1234567], built from the hash of a random UUID.
		return "["+java.lang.String.valueOf(Math.abs((UUID.randomUUID()).hashCode()))+"]";
	}
	public static void main(String[] args) {
		LogUtil.init("d:/svsc.log");
		for(int i =0;i<10;i++){
			LogUtil.info("我被记录了吗?");
		}
	}
}
