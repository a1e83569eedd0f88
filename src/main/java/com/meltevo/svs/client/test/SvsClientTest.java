/*
 * Interactive console driver that configures the shared Svs2ClientHelper singleton from typed
 * answers, then lets the user pick a TestObject subclass from a numbered menu and run it once or
 * from many threads. Setup always comes first: connect() picks one of three init modes and, except
 * for the config-file mode, ends with init(ip, port, timeout, limit, limit). The chosen menu entry
 * yields a class name, which is loaded by reflection and built with its no-arg constructor. In
 * concurrency mode all threads share one TestObject and bump a synchronized static counter, which
 * prints throughput every 1000 requests and once more when a round ends.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.channel.Request;
import com.meltevo.svs.exception.Svs2ClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance is one load thread calling done() on a shared TestObject, while the static members
 * hold the configuration and counters that every thread shares.
 */
class SvsClientTest extends Thread {

    /**
     * One Scanner over standard input serves every prompt; its token-based next() and nextInt()
     * calls let answers be typed on one line or several.
     */
    private static Scanner m_scanner = new Scanner(System.in);
    /**
     * Assigned by connect() and the set* helpers via getInstance(); inputConfig and inputToken use
     * it directly, so they only work after one of those has run.
     */
    private static Svs2ClientHelper m_helper = null;

    /**
     * These defaults hold unless inputMaxConnections overrides them, which only happens in init
     * mode 2.
     */
    private static int initMode = 1;
    private static String m_ip = null;
    private static int m_port = 0;
    private static int timeOut = 8000;
    private static int maxTotalConnections = 1000;
    /**
     * A menu entry's position in this list is its selection number; entry 0 is the Stop sentinel,
     * whose class name makes inputSelect exit instead of loading a class.
     */
    private static ArrayList<TestCase> testCase = new ArrayList<TestCase>();

    static {
        testCase.add(new TestCase("Stop", "Stop"));
        testCase.add(new TestCase("CdbSignDataTest", CdbSignDataTest.class.getName()));
        testCase.add(new TestCase("CdbVerifySignTest", CdbVerifySignTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7SignTest", CdbPkcs7SignTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7VerifyTest", CdbPkcs7VerifyTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7VerifyAndOriDataTest", CdbPkcs7VerifyAndOriDataTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7VerifyOfHistoryTest", CdbPkcs7VerifyOfHistoryTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7DetachSignExTest", CdbPkcs7DetachSignExTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7DetachVerifyExTest", CdbPkcs7DetachVerifyExTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7DetachVerifyOfHistoryTest", CdbPkcs7DetachVerifyOfHistoryTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7EvpEncryptTest", CdbPkcs7EvpEncryptTest.class.getName()));
        testCase.add(new TestCase("CdbPkcs7EvpDecryptTest", CdbPkcs7EvpDecryptTest.class.getName()));
        testCase.add(new TestCase("Pkcs7EvpEncTest", Pkcs7EvpEncTest.class.getName()));
        testCase.add(new TestCase("Pkcs7EvpDecTest", Pkcs7EvpDecTest.class.getName()));
        testCase.add(new TestCase("CdbGetVerifyCertTest", CdbGetVerifyCertTest.class.getName()));
        testCase.add(new TestCase("CdbGetSignCertTest", CdbGetSignCertTest.class.getName()));

        testCase.add(new TestCase("NewCipherTest", NewCipherTest.class.getName()));
        testCase.add(new TestCase("CipherEncryptTest", CipherEncryptTest.class.getName()));
        testCase.add(new TestCase("CipherDecryptTest", CipherDecryptTest.class.getName()));
        testCase.add(new TestCase("CipherEncryptAtServerTest", CipherEncryptAtServerTest.class.getName()));
        testCase.add(new TestCase("CipherDecryptAtServerTest", CipherDecryptAtServerTest.class.getName()));
        testCase.add(new TestCase("publicKeyEncryptTest", publicKeyEncryptTest.class.getName()));
        testCase.add(new TestCase("PrivateKeyDecryptTest", PrivateKeyDecryptTest.class.getName()));

        testCase.add(new TestCase("Base64EncodeTest", Base64EncodeTest.class.getName()));
        testCase.add(new TestCase("Base64DecodeTest", Base64DecodeTest.class.getName()));
        testCase.add(new TestCase("ParseX509CertTest", ParseX509CertTest.class.getName()));
        testCase.add(new TestCase("parseX509CertExtensionByOidTest", parseX509CertExtensionByOidTest.class.getName()));
        testCase.add(new TestCase("ParsePkcs7SignTest", ParsePkcs7SignTest.class.getName()));
        testCase.add(new TestCase("DigestTest", DigestTest.class.getName()));
        testCase.add(new TestCase("SM3WithSM2DigestTest", SM3WithSM2DigestTest.class.getName()));

        testCase.add(new TestCase("GetHttpHeanderTest", GetHttpHeanderTest.class.getName()));
        // The label shown differs from the class name here; only m_class is ever loaded.
        testCase.add(new TestCase("Random", RandomTest.class.getName()));
        testCase.add(new TestCase("VerifyCertTest", VerifyCertTest.class.getName()));
        testCase.add(new TestCase("SignCmacTest", SignCmacTest.class.getName()));
        testCase.add(new TestCase("VerifyCmacTest", VerifyCmacTest.class.getName()));

        testCase.add(new TestCase("SignCmacFileTest", SignCmacFileTest.class.getName()));
        testCase.add(new TestCase("VerifyCmacFileTest", VerifyCmacFileTest.class.getName()));

        testCase.add(new TestCase("UploadCertTest", UploadCertTest.class.getName()));
        testCase.add(new TestCase("DeleteCertTest", DeleteCertTest.class.getName()));


    }

    /**
     * Pairs a menu label with the fully qualified class name that will be instantiated.
     */
    protected static class TestCase {

        public String m_name;
        public String m_class;

        public TestCase(String name, String classname) {
            m_name = name;
            m_class = classname;
        }
    }
    /**
     * The same object is handed to every thread of a round, so done() runs concurrently on it.
     */
    private TestObject m_testObj = null;
    /**
     * Per-thread request limit; 0 means run without end.
     */
    private int m_requests = 0;
    /**
     * Request count across all threads, changed only inside the class-locked total().
     */
    private static int m_ntotal = 0;
    private static long m_start = 0;
    private static long m_last = 0;

    public SvsClientTest(TestObject obj, int nreqs) {
        m_testObj = obj;
        m_requests = nreqs;
    }

    @Override
    public void run() {
        // A thread built with no test object finishes at once without counting anything.
        if (null == m_testObj) {
            return;
        }

        // Starts empty so the check below has a value if the first done() throws; after a later
        // failure it still holds the previous call's result.
        String nresult = "";
        // The counter only advances when a limit is set, so m_requests 0 loops until the process
        // ends, and m_requests 3 makes exactly three calls.
        for (int i = 0; 0 == m_requests || i < m_requests; ) {
            try {
                nresult = m_testObj.done();
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }

            // Empty output or the literal text "null" is reported, yet the request is still
            // counted below, as are calls whose done() threw.
            if ("".equals(nresult) || "null".equals(nresult)) {
                System.out.println("Error: " + nresult);
            }

            total();
            if (0 != m_requests)
                i++;
        }
    }

    /**
     * Window throughput since the last checkpoint, assuming 1000 requests per window: 1000
     * requests in 2500 ms gives 1000 / 2.5 = 400 tps. An elapse of 0 ms gives Infinity, since the
     * division is done in float.
     */
    public static void lastElapse() {
        long current = System.currentTimeMillis();
        long elapse = current - m_last;
        float avg = (1000 / (elapse / 1000.0f));

        System.out.println("Total " + m_ntotal +
                ", Last elapse " + elapse + "ms, Avg " + avg + "tps");
        // Moves the window start so the next report covers only the following 1000 requests.
        m_last = current;
    }

    /**
     * Whole-round throughput from m_start, e.g. 5000 requests in 10000 ms gives 500 tps; unlike
     * lastElapse it moves no timestamp.
     */
    public static void totalElapse() {
        long current = System.currentTimeMillis();
        long elapse = current - m_start;
        float avg = m_ntotal / (elapse / 1000.0f);

        System.out.println("Total " + m_ntotal +
                ", total elapse " + elapse + "ms, Avg " + avg + "tps");
    }

    /**
     * Locking on the class keeps concurrent increments from being lost and lets each multiple of
     * 1000 trigger exactly one report.
     */
    public static synchronized void total() {
        m_ntotal++;
        if (0 == m_ntotal % 1000) {
            lastElapse();
        }
    }

    /**
     * Prints the menu and returns the chosen class name, or null for an out-of-range number;
     * non-numeric input makes nextInt throw InputMismatchException.
     */
    public static String inputSelect() throws Exception {
        int i = 0;
        // Indexes match the printed menu numbers, so the typed number can look up the class name
        // directly.
        String name[] = new String[testCase.size()];

        System.out.println("Please input your selection: ");
        for (i = 0; i < testCase.size(); i++) {
            TestCase c = testCase.get(i);
            System.out.println("[" + i + "] " + c.m_name);
            name[i] = c.m_class;
        }
        System.out.print("Your selection: ");

        int select = m_scanner.nextInt();
        if (select >= 0 && select < testCase.size()) {
            // Only the sentinel's class name matches, ignoring case; it ends the process with
            // status 1 before anything is returned.
            if (name[select].equalsIgnoreCase("stop")) {
                System.exit(1);
            }
            System.out.println();
            System.out.println("=== Start " + name[select] + " Test ===");
            return name[select];
        } else {
            System.out.println("Invalid selection!");
            return null;
        }
    }

    /**
     * Stores host and port for a later init call; neither value is checked here.
     */
    public static void inputConnect() {
        System.out.print("Please input svs host ip: ");
        m_ip = m_scanner.next();
        System.out.print("Please input svs host port: ");
        m_port = m_scanner.nextInt();
        System.out.println();
    }

    public static void inputMaxConnections() {
        System.out.print("Please input maxTotalConnections: ");
        maxTotalConnections = m_scanner.nextInt();
        System.out.print("Please input ConnectiontimeOut: ");
        timeOut = m_scanner.nextInt();
        System.out.println();

    }

    /**
     * Mode 3 setup: the helper initializes itself from the given file path, and connect() then
     * skips the host/port init.
     */
    public static void inputConfig() throws Svs2ClientException {
        System.out.println("Please input config file:");
        String configFile = m_scanner.next();
        m_helper.init(configFile);
        System.out.println();
    }

    /**
     * Only the first character of the answer is checked, so anything not starting with Y or y
     * skips the token setup.
     */
    public static void inputToken() {
        System.out.print("Is using service appKey and appSecret(Y/N): ");
        String t = m_scanner.next();
        if ('Y' == t.charAt(0) || 'y' == t.charAt(0)) {
            System.out.println("Please input service name:");
            String name = m_scanner.next();
            System.out.println("Please input service appKey:");
            String appKey = m_scanner.next();
            System.out.println("Please input service appSecret:");
            String appSecret = m_scanner.next();
            m_helper.setToken(name, appKey, appSecret);
            System.out.println();
        }
    }

    /**
     * Each answer is a single whitespace-delimited token, so a header name or value cannot contain
     * spaces.
     */
    public static void setHttpHeander() {
        m_helper = Svs2ClientHelper.getInstance();
        System.out.print("Is setHttpHeader(Y/N): ");
        String s = m_scanner.next();
        if ('Y' == s.charAt(0) || 'y' == s.charAt(0)) {
            System.out.print("Please input http header name: ");
            String name = m_scanner.next();
            System.out.print("Please input http header value: ");
            String value = m_scanner.next();
            m_helper.setHttpHeader(name,value);
        }
        System.out.println();
    }

    /**
     * In mode 2 this runs before init, so HTTPS is switched on before the connection settings are
     * applied.
     */
    public static void setHttps() {
        m_helper = Svs2ClientHelper.getInstance();
        System.out.print("Is using https(Y/N): ");
        String s = m_scanner.next();
        if ('Y' == s.charAt(0) || 'y' == s.charAt(0)) {
            m_helper.enableHttps();
        }
        System.out.println();
    }

    /**
     * Mode 1 setup: logs to a fixed relative file name and keeps the default timeout and
     * connection limits.
     */
    public static void defaultInit() throws Svs2ClientException {
        m_helper = Svs2ClientHelper.getInstance();
        m_helper.setLogFile("svsclient.log");
    }

    /**
     * The log level is passed on exactly as typed; the prompt lists the accepted names.
     */
    public static void setLogFile() throws Svs2ClientException {
        m_helper = Svs2ClientHelper.getInstance();
        System.out.print("Is using log file(Y/N): ");
        String s = m_scanner.next();
        if ('Y' == s.charAt(0) || 'y' == s.charAt(0)) {
            System.out.println("Please input log filename (with full path):");
            String f = m_scanner.next();
            m_helper.setLogFile(f);
            System.out.print("input log level(OFF、FINE、INFO、WARNING、SEVERE): ");
            String l = m_scanner.next();
            m_helper.setLogLevel(l);
        }
        System.out.println();
    }

    /**
     * Fetches the singleton first because the input helpers it calls use m_helper.
     */
    public static void connect() throws Exception {
        m_helper = Svs2ClientHelper.getInstance();
        System.out.println("Please input init mode:");
        System.out.println("[1]: Simple Initialization");
        System.out.println("[2]: More elaborate Initialization");
        System.out.println("[3]: Using config Initialization");
        System.out.print("Your selection: ");
        initMode = m_scanner.nextInt();
        System.out.println();

        // Modes 1 and 2 gather host, port and options and then reach the init call below; mode 3
        // returns because inputConfig already initialized the helper.
        switch (initMode) {
            case 1:
                inputConnect();
                defaultInit();
                break;
            case 2:
                inputConnect();
                setLogFile();
                setHttps();
                inputToken();
                inputMaxConnections();
                break;
            case 3:
                inputConfig();
                return;
            default:
                System.out.println("Invalid selection! Exit!");
                break;
        }
        // The connection limit is given for both limit arguments, so in mode 2 one typed number
        // sets both.
        m_helper.init(m_ip, m_port, timeOut, maxTotalConnections, maxTotalConnections);
        System.out.println();
    }

    /**
     * Connects once, then repeats: pick a test, build a fresh instance, run test(). An invalid
     * number loops back to the menu without asking whether to continue.
     */
    public static void singleTest() throws Exception {
        boolean iscontinue = true;

        connect();

        while (iscontinue) {
            String name = inputSelect();
            if (null == name) {
                continue;
            }

            // The class needs an accessible no-arg constructor; a failed lookup or cast propagates
            // out through main.
            TestObject obj = (TestObject) Class.forName(name).newInstance();
            obj.test();

            System.out.println();
            System.out.print("Continue? (Y/N): ");
            String s = m_scanner.next();
            // Only an answer starting with N or n stops; any other answer shows the menu again.
            if ('N' == s.charAt(0) || 'n' == s.charAt(0)) {
                iscontinue = false;
            }
            System.out.println();
        }
    }

    public static void multiTest() throws Exception {
        boolean iscontinue = true;

        connect();

        while (iscontinue) {
            String name = inputSelect();
            if (null == name) {
                continue;
            }

            // inputAndExecute runs once on the calling thread, and that one configured instance is
            // then shared by every worker.
            TestObject tobj = (TestObject) Class.forName(name).newInstance();
            tobj.inputAndExecute();

            // The prompt's range is not checked: 0 starts no threads, and a negative count makes
            // the array allocation throw NegativeArraySizeException.
            System.out.print("Please input the thread num (1-200): ");
            int nthreads = m_scanner.nextInt();
            System.out.print("Please input the test num per thread (0 for unlimit): ");
            int nreqs = m_scanner.nextInt();
            SvsClientTest cases[] = new SvsClientTest[nthreads];

            // Counters are reset before any worker starts, so the round's timing and totals begin
            // at zero.
            m_start = m_last = System.currentTimeMillis();
            m_ntotal = 0;
            for (int i = 0; i < nthreads; i++) {
                cases[i] = new SvsClientTest(tobj, nreqs);
                cases[i].start();
            }
            // Waits for every worker; with a per-thread count of 0 the workers never finish, so
            // this blocks and the round summary never prints.
            for (int j = 0; j < nthreads; j++) {
                cases[j].join();
            }

            System.out.println();
            totalElapse();

            System.out.print("Continue? (Y/N): ");
            String s = m_scanner.next();
            if ('N' == s.charAt(0) || 'n' == s.charAt(0)) {
                iscontinue = false;
            }
            System.out.println();
        }
    }

    /**
     * Load test that skips TestObject and sends one fixed signData request through LbHttpClient
     * from many threads, released together by a latch.
     */
    public static void rawHttpTest() throws Exception {
        boolean iscontinue = true;
        inputConnect();
        setLogFile();
        m_helper = Svs2ClientHelper.getInstance();
        m_helper.init(m_ip, m_port, timeOut, maxTotalConnections, maxTotalConnections);

        while (iscontinue) {
            System.out.print("Please input the thread num (1-200): ");
            int nthreads = m_scanner.nextInt();
            System.out.print("Please input the test num per thread (0 for unlimit): ");
            int nreqs = m_scanner.nextInt();

            // startSignal holds every worker until all are created; doneSignal reaches zero once
            // each worker has finished.
            final CountDownLatch startSignal = new CountDownLatch(1);
            final CountDownLatch doneSignal = new CountDownLatch(nthreads);

            // One request model built here is sent unchanged by every worker on every call.
            final SignDataReqModel model = new SignDataReqModel();
            model.setB64OriginData("MA==");
            model.setCertAlias("default");
            Request.cretePost("/svs/api/signData",model,new HashMap<>());

            // Reset again after the release below, so the round's total is counted from that
            // point.
            m_ntotal = 0;
            for (int i = 0; i < nthreads; i++) {
                final int finalNreqs = nreqs;
                final int finalI = i;
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            startSignal.await();
                            // Each worker builds its own client after the release; here a count of
                            // 0 sends no requests.
                            LbHttpClient rawHttpClient = new LbHttpClient();
                            for (int k=0;k < finalNreqs;k++){
                                BaseRespModel respModel = rawHttpClient.sendAndRecv(model);
                                int errorCode = respModel.getErrorCode();
                                // A nonzero error code is printed, but the request still counts
                                // toward throughput.
                                if(errorCode != 0){
                                    System.out.println("errorCode:"+respModel.getErrorCode() +",errorMessage:"+respModel.getMessage());
                                }
                                total();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Counting down in finally means a worker that throws still lets the
                            // main thread's await return.
                            doneSignal.countDown();
                        }
                    }
                });
                t.setName("rawhttp_"+String.valueOf(i));
                t.start();
            }

            // A fixed pause gives workers time to reach await before the release.
            Thread.sleep(1000);
            System.out.println("==让请求都准备好==");

            System.out.println("==让所有请求统一请求==");
            startSignal.countDown();

            m_start = m_last = System.currentTimeMillis();
            m_ntotal = 0;
            System.out.println("==主线程阻塞在这，等待==");
            // Blocks until every worker has counted down, whether it finished or failed.
            doneSignal.await();
            System.out.println("==主线程开始执行，执行==");

            System.out.println();
            totalElapse();
            System.out.print("Continue? (Y/N): ");
            String s = m_scanner.next();
            if ('N' == s.charAt(0) || 'n' == s.charAt(0)) {
                iscontinue = false;
            }
            System.out.println();

        }
    }

    /**
     * Only choices 1 and 2 start a test mode; any other number prints a message and returns.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("Welcom to svs client java api test, current vertion is " +
                Svs2ClientHelper.version());
        System.out.println("Please input test mode:");
        System.out.println("[1]: function test");
        System.out.println("[2]: concurrency test");
        System.out.print("Your selection: ");
        int nselect = m_scanner.nextInt();
        System.out.println();

        switch (nselect) {
            case 1:
                singleTest();
                break;
            case 2:
                multiTest();
                break;
            default:
                System.out.println("Invalid selection! Exit!");
                break;
        }
    }
}
