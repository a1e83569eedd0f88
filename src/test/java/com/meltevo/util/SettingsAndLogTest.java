/*
 * Checks three things: how the system config file is created and updated in the directory named by
 * SVS_CLIENT, how YAML is flattened to dotted keys, and how log files are written. An environment
 * variable cannot be set inside a running JVM. The first test therefore starts a child JVM with
 * the same classpath running Child, reads all its output, and checks both the printed lines and
 * the properties file left on disk.
 */
package com.meltevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.svs.exception.Svs2ClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * svsclient.properties 在 SVS_CLIENT 目录下新建并读写; yaml 配置展开; 日志文件写入
 */
public class SettingsAndLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 在设置了 SVS_CLIENT 环境变量的子进程中运行: 读一项配置, 再改一项
     */
    public static class Child {
        public static void main(String[] args) {
            System.out.println("name=" + SysUtil.getSysConfig("svs.service.name"));
            System.out.println("update=" + SysUtil.updateSysConfig("svs.service.addrs", "127.0.0.1:5000"));
            System.out.println("addrs=" + SysUtil.getSysConfig("svs.service.addrs"));
            System.out.println("other=" + SysUtil.getProperties(args[0], "svs.service.name"));
        }
    }

    private static Properties load(File f) throws Exception {
        // The stream is closed in finally even when load fails.
        Properties p = new Properties();
        InputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    @Test
    public void sysConfigCreatedUnderSvsClientAndUpdated() throws Exception {
        // The SVS_CLIENT directory; the child creates conf/svsclient.properties under it.
        File home = tmp.newFolder("svsclient");
        File other = tmp.newFile("other.properties");
        Files.write(other.toPath(), "svs.service.name=other\n".getBytes("UTF-8"));
        // Uses the java binary of the running JDK, and the same classpath, so the child can load
        // Child and SysUtil.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Child.class.getName(), other.getPath());
        // The variable is set only in the child's environment, not in this JVM.
        pb.environment().put("SVS_CLIENT", home.getPath());
        // Merges stderr into stdout so a child stack trace shows up in the assertion message and
        // only one pipe has to be drained.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[1024];
        int n;
        // The output is read to end of stream before waitFor, so the child cannot block on a full
        // pipe.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The child must exit with 0.
        assertEquals(0, p.waitFor());
        String lines = out.toString("UTF-8");
        assertTrue(lines, lines.contains("name=default"));
        assertTrue(lines, lines.contains("update=0"));
        assertTrue(lines, lines.contains("addrs=127.0.0.1:5000"));
        // 其他配置文件读其自身，不取系统配置的缓存
        assertTrue(lines, lines.contains("other=other"));

        File conf = new File(home, "conf/svsclient.properties");
        Properties props = load(conf);
        assertEquals("127.0.0.1:5000", props.getProperty("svs.service.addrs"));
        // Child never sets crl.flag, so this "true" comes from the defaults written when the file
        // was created.
        assertEquals("true", props.getProperty("svs.service.crl.flag"));
        // 修改后仍保留新建时写入的注释
        String text = new String(Files.readAllBytes(conf.toPath()), "ISO-8859-1");
        assertTrue(text, text.contains("#Whether to verify the certificate" + System.getProperty("line.separator")
                + "svs.service.verify.cert.flag=true"));
    }

    @Test
    public void yamlIsFlattenedToDottedKeys() throws Exception {
        File yml = tmp.newFile("svsclient.yml");
        // The nested keys flatten to svs.service.addrs, svs.service.name and svs.timeout, which
        // makes 3 entries. The timeout stays the Integer 30, not a string.
        Files.write(yml.toPath(), ("svs:\n  service:\n    addrs: 127.0.0.1:5000\n    name: 默认\n  timeout: 30\n").getBytes("UTF-8"));

        Map<String, Object> map = YamlUtil.getYamlMap(yml.getPath());
        assertEquals(3, map.size());
        assertEquals("127.0.0.1:5000", map.get("svs.service.addrs"));
        assertEquals("默认", map.get("svs.service.name"));
        assertEquals(30, map.get("svs.timeout"));

        File empty = tmp.newFile("empty.yml");
        // An empty file gives null while a missing file gives an empty map, so the two cases must
        // not be treated alike.
        assertNull(YamlUtil.getYamlMap(empty.getPath()));
        assertTrue(YamlUtil.getYamlMap(new File(tmp.getRoot(), "missing.yml").getPath()).isEmpty());
    }

    @Test
    public void logFilesAreWritten() throws Exception {
        File plus = new File(tmp.getRoot(), "plus.log");
        // The level is INFO, so the debug record that follows must not reach the file.
        LogUtilPlus.initFileLog(plus.getPath(), Level.INFO);
        LogUtilPlus.info("plus-info");
        LogUtilPlus.debug("plus-debug");
        LogUtilPlus.clean();
        // 轮转个数>1且路径中无%g时, JUL 在文件名后加 ".0"
        String text = new String(Files.readAllBytes(new File(plus.getPath() + ".0").toPath()), "UTF-8");
        // The whole file must be exactly one record: level, timestamp in yyyy-MM-dd HH:mm:ss form,
        // ThreadId with a number, then the message and a line break.
        assertTrue(text, text.matches("(?s)\\[INFO\\] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ThreadId \\[\\d+\\]plus-info\\R"));
        assertFalse(text.contains("plus-debug"));

        try {
            // An empty log path must be rejected with errorNo 1101.
            LogUtilPlus.initFileLog("", Level.INFO);
            fail("empty path accepted");
        } catch (Svs2ClientException e) {
            assertEquals(1101, e.getErrorNo());
        }

        File core = new File(tmp.getRoot(), "core.log");
        LogUtil.init(core.getPath());
        LogUtil.info("core-info");
        LogUtil.clean();
        // The core LogUtil file gets the same ".0" suffix as the plus log.
        assertTrue(new String(Files.readAllBytes(new File(core.getPath() + ".0").toPath()), "UTF-8").contains("core-info"));
    }
}
