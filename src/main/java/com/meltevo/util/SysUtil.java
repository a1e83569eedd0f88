/*
 * Locates a client configuration properties file, creates it with default service settings when it
 * is missing, and reads or updates its entries. The base directory comes from the SVS_CLIENT
 * environment variable or an OS-specific default, and "conf/svsclient.properties" is appended to
 * it. getSysProperties and updateSysConfig resolve that path once into sysConfigFile through
 * createSysProperties, then delegate to the general getProperties and updateProperties helpers.
 * getProperties caches the system file in prop and reloads any other file on each call. For the
 * system file, updateSysConfig also patches the cached prop, so reads after an update see the new
 * value without reloading.
 */
package com.meltevo.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Properties;

public class SysUtil {

    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String RETRY_AFTER = "Retry-After";
    public static final String ENCODING_GZIP = "gzip";
    public static final String ENCODING_DEFLATE = "deflate";
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SYS_CONF_PATH = "conf/svsclient.properties";
    /**
     * Full path of the system file, null until createSysProperties runs; getProperties compares
     * paths to it by exact string equality to decide whether to use the cache.
     */
    private static String sysConfigFile = null;
    /**
     * Cached contents of the system file, filled by the first getProperties call for sysConfigFile
     * and never reloaded from disk afterwards.
     */
    private static Properties prop = null;

    /**
     * 获取系统配置文件里面的参数
     *
     * @return
     */
    public static Properties getSysProperties() {
        if (null == sysConfigFile) {
            createSysProperties();
        }
        return getProperties(sysConfigFile);
    }

    /**
     * 创建系统配置信息,系统参数保存在${SVS_CLIENT}/conf/svsclient.properties配置文件中,不存在则新建
     * SVS_CLIENT为操作系统环境变量名，未设置时windows系统中默认为C:/meltevo/svsclient, linux系统中默认为/etc/meltevo/svsclient
     */
    private static void createSysProperties() {
        if (null == sysConfigFile) {
            String path = getSysPath();
            // A separator is added only when the path ends in neither '/' nor '\', so
            // "C:/meltevo/svsclient" becomes "C:/meltevo/svsclient/conf/svsclient.properties", and
            // a path ending in "/" is used unchanged.
            if ((path.lastIndexOf("/") != path.length() - 1) && (path.lastIndexOf("\\") != path.length() - 1)) {
                path += "/";
            }
            path += SYS_CONF_PATH;

            sysConfigFile = path;

            // Defaults are written only when the file is absent, so an existing file is never
            // overwritten.
            if (!(new File(sysConfigFile).exists())) {
                createConfig(sysConfigFile);
            }
        }
    }

    /**
     * 获取系统路径
     * e.g. windows:c:/meltevo/svsclient , linux:/etc/meltevo/svsclient
     *
     * @return
     */
    public static String getSysPath() {
        // A set variable is returned unchanged, and createSysProperties supplies any missing
        // trailing separator.
        String path = System.getenv("SVS_CLIENT");
        if (null != path) {
            return path;
        }
        if (isWindows()) {
            return "C:/meltevo/svsclient";
        } else {
            return "/etc/meltevo/svsclient";
        }
    }

    /**
     * 获取系统配置文件中的属性
     *
     * @param key
     * @return
     */
    public static String getSysConfig(String key) {
        Properties prop = getSysProperties();
        return prop.getProperty(key);
    }

    /**
     * 修改系统配置文件,不存在则新建属性。
     *
     * @param key
     * @return
     */
    public static int updateSysConfig(String key, String value) {
        if (null == sysConfigFile) {
            createSysProperties();
        }
        // When prop is still null, the system file has not been loaded yet, and the next read
        // loads it from disk, where updateProperties has already written the new value.
        if (null != prop) {
            prop.setProperty(key, value);
        }
        // Returns 0 on success or -1 on failure, as reported by updateProperties.
        return updateProperties(sysConfigFile, key, value);
    }

    /**
     * 获取配置文件中属性值
     *
     * @param filePath 配置文件路径
     * @param key      属性名称
     * @return 属性值, 不存在返回null
     */
    public static String getProperties(String filePath, String key) {
        Properties prop = getProperties(filePath);
        return prop.getProperty(key);
    }

    /**
     * 修改配置文件
     *
     * @param filePath 配置文件路径
     * @param key      属性名称
     * @return 成功返回0, 失败返回-1
     */
    public static int updateProperties(String filePath, String key, String value) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(filePath);
            // The file is read fully into SafeProperties before anything is written, so the other
            // entries are kept when it is rewritten.
            SafeProperties safeProp = new SafeProperties();
            safeProp.load(input);

            safeProp.setProperty(key, value);

            // Opening the output stream truncates the file, so it must come after load; opening it
            // first would leave nothing to read.
            output = new FileOutputStream(filePath);
            safeProp.store(output);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Any failure, including a missing file, is logged with its full stack trace, and -1
            // is returned.
            LogUtilPlus.error("Failed to update configuration." + sw.toString());
            return -1;
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
                if (null != output) {
                    output.close();
                }
            } catch (IOException e) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Reads through getProperties and writes with java.util.Properties.store using an empty
     * comment. The cached prop is not updated here. If the file can't be read, getProperties
     * yields an empty set, so the rewritten file holds only this key.
     */
    public static int updateProperties1(String filePath, String key, String value) {
        Properties prop = getProperties(filePath);
        prop.setProperty(key, value);

        FileOutputStream oFile = null;
        try {
            oFile = new FileOutputStream(filePath);
            prop.store(oFile, "");
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtilPlus.error("Failed to update configuration." + sw.toString());
            return -1;
        } finally {
            try {
                if (null != oFile) {
                    oFile.close();
                }
            } catch (IOException e) {
            }
        }

        return 0;
    }

    /**
     * 获取配置文件中的属性集合,系统配置文件首次读取后缓存
     *
     * @param filePath 配置文件路径
     * @return 属性集合
     */
    public static Properties getProperties(String filePath) {
        boolean isSys = filePath != null && filePath.equals(sysConfigFile);
        // The system file is loaded only on the first call; every other path is read fresh each
        // time.
        if (prop == null || !isSys) {
            Properties loaded = new Properties();

            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(new File(filePath)));
                loaded.load(in);
            } catch (Exception e) {
                // A read failure is only logged, leaving loaded empty; for the system file, that
                // empty set is cached and returned on later calls.
                LogUtilPlus.error("read config file error: " + filePath);
            }
            if (!isSys) {
                return loaded;
            }
            prop = loaded;
        }
        return prop;
    }


    private static boolean isWindows() {
        String osName = System.getProperty("os.name");
        if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    private static void createConfig(String fileName) {
        try {
            SafeProperties pro = new SafeProperties();
            // Seeds the service settings with defaults: addresses empty, name "default", and every
            // verification flag "true".
            pro.setProperty("svs.service.addrs", "", "Example:127.1.1.1:5000,svs.example:5000");
            pro.setProperty("svs.service.name", "default", "");
            pro.setProperty("svs.service.verify.cert.flag", "true", "Whether to verify the certificate");
            pro.setProperty("svs.service.allow.list.flag", "true", "Whether to verify the allow list");
            pro.setProperty("svs.service.chain.flag", "true", "Whether to verify the chain");
            pro.setProperty("svs.service.valid.flag", "true", "Whether to verify valid");
            pro.setProperty("svs.service.crl.flag", "true", "Whether to verify crl");
            pro.store(FileUtil.openOutputStream(new File(fileName)));
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtilPlus.error("Failed to update configuration." + sw.toString());
        }
    }
}
