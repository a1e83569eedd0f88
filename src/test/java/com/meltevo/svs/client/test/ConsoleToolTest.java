/*
 * Drives the console test case classes the way the menu does, by feeding typed input through
 * System.in and capturing System.out as UTF-8 text. select() swaps stdin before creating the case
 * object by reflection. One test runs a case once through test(). The other runs inputAndExecute()
 * once and then shares that object among four SvsClientTest threads of five runs each, expecting a
 * total of 20. tearDown restores the original streams after each test.
 */
package com.meltevo.svs.client.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltevo.svs.client.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 功能测试, 并发测试：控制台工具的菜单用例类，按 singleTest / multiTest 的方式连起来（SVS服务替身）
 */
public class ConsoleToolTest {

    /**
     * The original streams are kept per instance so tearDown can restore them even if a test
     * fails.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out;
    /**
     * Collects everything printed. setUp wraps it in an auto-flushing UTF-8 PrintStream, and the
     * tests decode it with the same charset.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // 与 connect() 的模式1相同：按主机与端口初始化
        StubServer.helper();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        System.setIn(in);
        System.setOut(out);
    }

    /** 菜单里选中的用例类；它在创建时以 System.in 建自己的 Scanner，所以先放入键入的内容 */
    private static TestObject select(String name, String typed) throws Exception {
        System.setIn(new ByteArrayInputStream(typed.getBytes("UTF-8")));
        // Class.forName(...).newInstance() needs a public no-argument constructor, and the class
        // must implement TestObject for the cast.
        return (TestObject) Class.forName(name).newInstance();
    }

    @Test
    public void functionTestOfRandom() throws Exception {
        // 随机数模式2、长度16、服务名以数据方式输入
        select(RandomTest.class.getName(), "2 16 0 default").test();
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("errno:0"));
        // 16 random bytes in hex are 32 characters; \R requires a line break right after them, and
        // (?s) lets .* span lines.
        assertTrue(text, text.matches("(?s).*hexRandom: [0-9A-Fa-f]{32}\\R.*"));
    }

    @Test
    public void concurrencyTestTotals() throws Exception {
        TestObject tobj = select(RandomTest.class.getName(), "1 16 0 default");
        tobj.inputAndExecute();
        // 4 threads of 5 iterations each add up to the 20 that the total line reports.
        SvsClientTest[] cases = new SvsClientTest[4];
        for (int i = 0; i < cases.length; i++) {
            cases[i] = new SvsClientTest(tobj, 5);
            cases[i].start();
        }
        // All threads are joined before totalElapse() so the totals include every run.
        for (SvsClientTest c : cases) {
            c.join();
        }
        SvsClientTest.totalElapse();
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("Total 20, total elapse"));
        assertFalse(text, text.contains("Error"));
    }
}
