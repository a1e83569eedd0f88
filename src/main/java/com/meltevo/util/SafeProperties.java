/*
 * Properties subclass that keeps a parallel, insertion-ordered map from key to comment text. A
 * file can then be loaded, edited and written back with its keys in their original order and each
 * key's preceding comment lines intact. load gathers comment lines and passes each logical entry
 * to a throwaway Properties for standard parsing, then attaches the gathered comment. store walks
 * that map in order and writes only keys that still have a value. Each public method synchronizes
 * on the instance, as Properties does.
 */
package com.meltevo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 保留属性顺序及注释的Properties, 修改配置文件时不丢失原有注释
 */
public class SafeProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Matches a literal backslash-u followed by four hex digits, which is the escape store writes
     * for non-ASCII comment text.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * 属性名(按加入顺序)及其注释
     */
    private final Map<String, String> comments = new LinkedHashMap<String, String>();

    @Override
    public synchronized Object setProperty(String key, String value) {
        // Keeps any existing comment and the key's original position. A new key gets an empty
        // comment and goes to the end of the order.
        if (!comments.containsKey(key)) {
            comments.put(key, "");
        }
        return super.setProperty(key, value);
    }

    /**
     * 设置属性及其注释
     */
    public synchronized Object setProperty(String key, String value, String comment) {
        // Replaces the comment. LinkedHashMap keeps the key's first position when it is put again.
        comments.put(key, (null == comment) ? "" : comment);
        return super.setProperty(key, value);
    }

    /**
     * 读取属性文件(ISO-8859-1), 属性前的注释行作为该属性的注释
     */
    @Override
    public synchronized void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        StringBuilder comment = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            // Blank lines do not reset the collected comment, so comment lines separated by blanks
            // still attach to the next entry.
            if (trimmed.length() == 0) {
                continue;
            }
            if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
                if (comment.length() > 0) {
                    comment.append("\n");
                }
                // substring(1) drops only the marker, so "# Port" becomes " Port" and store writes
                // it back as "# Port". Comments starting with "!" are written back with "#".
                comment.append(unescapeComment(trimmed.substring(1)));
                continue;
            }
            // 以奇数个'\'结尾的行续接下一行
            StringBuilder entry = new StringBuilder(line);
            // Raw lines are appended while the text ends in an odd number of backslashes. The
            // newline kept between them lets Properties.load treat the result as one continued
            // entry.
            while (isContinued(entry) && (line = reader.readLine()) != null) {
                entry.append("\n").append(line);
            }
            Properties one = new Properties();
            // Reusing Properties.load gives standard handling of separators, escapes and
            // continuation lines.
            one.load(new StringReader(entry.toString()));
            for (String key : one.stringPropertyNames()) {
                setProperty(key, one.getProperty(key), comment.toString());
            }
            // The comment is cleared only after an entry, so each comment block belongs to the
            // next key and no other.
            comment.setLength(0);
        }
    }

    /**
     * 按顺序写出属性及注释(ISO-8859-1, 非ASCII字符按\\uXXXX转义)
     */
    public synchronized void store(OutputStream out) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "ISO-8859-1"));
        for (Map.Entry<String, String> e : comments.entrySet()) {
            String value = getProperty(e.getKey());
            // Keys removed through Properties methods remain in comments but are skipped here.
            // Keys added with put bypass setProperty, never enter comments, and are not written.
            if (null == value) {
                continue;
            }
            if (e.getValue().length() > 0) {
                for (String line : e.getValue().split("\n")) {
                    writer.write("#" + escape(line, false, false));
                    writer.newLine();
                }
            }
            writer.write(escape(e.getKey(), true, true) + "=" + escape(value, false, true));
            writer.newLine();
        }
        writer.flush();
    }

    private static boolean isContinued(CharSequence line) {
        int n = 0;
        // Counts trailing backslashes. A line ending in one backslash continues. One ending in two
        // does not, because that is an escaped backslash. One ending in three continues.
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            n++;
        }
        return n % 2 == 1;
    }

    /**
     * 按属性文件格式转义; 注释只转义非ASCII字符
     */
    private static String escape(String s, boolean isKey, boolean isEntry) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // In entries a backslash is always escaped, and a leading space is escaped so it
            // survives trimming on reload. In keys, '=', ':', space, '#' and '!' are escaped
            // because they would end the key or start a comment.
            if (isEntry && (c == '\\' || (isKey && "=: #!".indexOf(c) >= 0) || (c == ' ' && i == 0))) {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 还原注释中的\\uXXXX
     */
    private static String unescapeComment(String s) {
        Matcher m = UNICODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference by
            // appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
