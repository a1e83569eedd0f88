/*
 * Formats each java.util.logging record as one line: the level name and a millisecond timestamp in
 * brackets, then the localized message, ended by the platform line separator.
 */
package com.meltevo.kgsp.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志内容格式
 * 
 */
public class CustomFormatter extends Formatter {

	private static final String lineSeparator = System
			.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		StringBuffer buf = new StringBuffer();
		// A new SimpleDateFormat is built on every call because that class holds mutable state;
		// the stamp is the time of formatting, not the record's own time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		buf.append("[" + record.getLevel().getName() + "] ");
		buf.append("[" + dateFormat.format(new Date()) + "] ");
		String message = formatMessage(record);
		buf.append(message);
		buf.append(lineSeparator);
		return buf.toString();
	}
}
