/*
 * Drives an interactive console session that collects parameters for a cryptographic service call
 * one step at a time, runs the call and prints the outcome. A subclass fills inputList with
 * INPUT_* codes in input(). executeInputMethods then walks that list and sends each code to its
 * prompt method, which stores the user's answer in one of the shared protected fields for done()
 * and output() to read. Any numeric prompt read through inputInteger also accepts P, F or T, which
 * set goOnMark. The prompt then throws Svs2ClientException, and selectNextStep moves
 * exec_current_index back one step, back to the start, or empties the list. test() runs done() and
 * output() only when the walk ends with goOnMark at GO_ON, then clears the list.
 */
package com.meltevo.svs.client.test;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.FileUtil;
import com.meltevo.util.cms.CmsAlgorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Test session class
 * 
 */
public abstract class TestObject {

	/**
	 * One console reader shared by every prompt; next() returns whitespace-separated tokens, so a
	 * typed value cannot contain spaces.
	 */
	protected Scanner m_scanner = new Scanner(System.in);

	/** origin data */
	protected byte[] m_oriData = null;
	/** origin fileName */
	protected String m_oriFile = null;
	/** signed file */
	protected String m_signFile = null;
	/** certificate */
	protected String m_certData = null;
	/** sign data */
	protected String m_signData = null;
	/** envelope file */
	protected String m_envFile = null;

	/** cert name (cert alias) */
	protected List<String> m_certalias = new ArrayList<String>();

	/** enp data */
	protected String m_b64EvpData = null;
	/** enc data */
	protected String m_b64EncData = null;

	/** data or file path */
	protected String strFileNameIn = null;
	/**
	 * Holds the path typed in inputStrFileNameOut; fileContentOut receives that file's text when
	 * the path already exists.
	 */
	protected String strFileNameOut = null;
	// small files content
	protected String fileContentOut = null;
	/**
	 * Path typed in inputVerifyDetachedResult; outputResult prints it when non-empty.
	 */
	protected String verifyDetachedResult = null;

	/** org result*/
	protected Svs2ClientHelper.SvsResultData m_result = null;

	/** digest alg */
	protected int m_digestAlg = -1;

	/** error code*/
	protected long m_errno = -1;

	/**encrypt cert*/
	protected String encryptCert = null;
	
	/**encrypt alg*/
	protected int encryptAlg = -1;

	/**cipher*/
	protected Svs2ClientHelper.Cipher cipher = null;
	/**
	 * Printed by outputCipher when non-empty; no prompt in this class assigns it.
	 */
	protected String cipherKey = null;
	protected String algName = null;
	protected String ciphername = null;
	protected String paddingType = null;
	protected byte[] symcKey = null;
	
	protected List<String> algNames = new ArrayList<String>();
	protected List<String> paddingTypes = new ArrayList<String>();
	
	/**oidMap*/
	protected Map<String, ASN1ObjectIdentifier> oidMap = null;
	protected String oidName = null;
	
	/**certInfo*/
	protected Svs2ClientHelper.CertInfo certInfo = null;
	/**message*/
	protected String message = null;
	
	/** base64 data */
	protected String base64Data = null;
	/** base64 cert */
	protected String base64Cert = null;
	/** certId cert */
	protected String certId = null;
	
	/** der cert */
	protected byte[] bcert = null;
	
	/** oid data */
	protected String oid = null;
	/** originFileStream */
	protected InputStream inputStream = null;
	/** signFileStream */
	protected OutputStream outputStream = null;
	
	/** iv data */
	protected byte[] iv = null;
	
	protected String serviceName = null;
	
	/**
	 * Both default to 1 until inputRandomMode or inputRandomLength replace them, and those prompts
	 * store whatever inputInteger returns, including a negative navigation code.
	 */
	protected int randomMode = 1;
	protected int randomLength = 1;

	protected String m_cmacData = null;

	/**
	 * Ordered step codes for the current round; executeInputMethods runs them in list order and
	 * re-reads the size on every pass.
	 */
	protected LinkedList<Integer> inputList = new LinkedList<Integer>();

	/**
	 * Step codes placed in inputList, each turned into a prompt call by execOneInputMethod.
	 */
	protected final int INPUT_ORI_DATA = 1;
	protected final int INPUT_ORI_DATA_STREAM = 2;
	protected final int INPUT_BASE64_DATA = 3;
	protected final int INPUT_BASE64_CERT = 4;
	protected final int INPUT_PKCS7_SIGN_DATA = 5;
	protected final int INPUT_CERT_ALIAS = 6;
	protected final int INPUT_DIGEST_ALG = 7;
	protected final int INPUT_ENC_DATA = 8;
	protected final int INPUT_SYMC_KEY = 9;
	protected final int INPUT_OID_DATA = 10;
	protected final int INPUT_ALG_NAME = 11;
	protected final int INPUT_PADDING_TYPE = 12;
	protected final int INPUT_B64_ENC_DATA_STREAM = 13;
	protected final int INPUT_B64_EVP_DATA = 14;
	protected final int INPUT_B64_CIPHER_DATA = 15;
	protected final int INPUT_CERT_DATA = 16;
	protected final int INPUT_SIGN_DATA = 17;
	protected final int INPUT_CIPHER = 18;
	protected final int INPUT_SERVICE_NAME = 19;
	protected final int INPUT_CIPHERNAME = 20;
	protected final int INPUT_RANDOM_MODE = 21;
	protected final int INPUT_RANDOM_LENGTH = 22;
	protected final int INPUT_CMAC_DATA = 23;
	protected final int INPUT_CIPHER_POSITION = 24;
	protected final int INPUT_FILE_NAME = 25;
	protected final int INPUT_ENCRYPT_CERT = 26;
	protected final int INPUT_ENCRYPT_ALG = 27;
	protected final int INPUT_OID_NAME = 28;
	protected final int INPUT_CERT_ID = 29;
	protected final int INPUT_B64_IV = 30;

	/**
	 * Index in inputList of the step being run. The navigation helpers set it one below the
	 * target, because the loop adds 1 after every step.
	 */
	protected int exec_current_index = 0;

	/**
	 * Run the tested operation
	 */
	public abstract String done() throws Exception;

	/**
	 * Test enter
	 */
	public abstract void input() throws Exception;

	/**
	 * Test output
	 */
	public abstract void output() throws Exception;

	/**
	 * test process
	 * @throws Exception 
	 */
	public void test() throws Exception {
		// Prompts for every listed step; navigation typed along the way can leave goOnMark at a
		// negative value.
		inputAndExecute();
		// done() and output() run only when goOnMark is GO_ON after the walk; after T the list is
		// already empty and the mark stays TERMINATE, so both are skipped.
		if (goOnMark == GO_ON) {
			done();
			output();
			// Emptied after each completed round so this round's codes do not remain in the list.
			initInputList();
		}
	}

	public void inputAndExecute() throws Exception {
		// input() runs first, so any codes it adds to inputList are walked in the same call.
		input();
		executeInputMethods();
	}

	private void executeInputMethods() throws Exception {
		// Reset so every walk starts at the first step.
		exec_current_index = 0;
		// size() is checked on every pass, so terminate() emptying the list ends the loop straight
		// away.
		while (exec_current_index < inputList.size()) {
			try {
				execOneInputMethod(inputList.get(exec_current_index));
				// Even a prompt that read P, F or T without throwing, such as inputRandomMode,
				// still navigates here, because selectNextStep reads goOnMark and not the prompt's
				// return value.
				selectNextStep();
			} catch (Exception e) {
				// Any Svs2ClientException, including the one prompts throw after P, F or T, is
				// handled as navigation according to goOnMark.
				if (e instanceof Svs2ClientException) {
					selectNextStep();
				} else {
					System.out
							.println("Invalid selection or input value or some unkownException ! Retry please!");
					// Any other failure, such as an invalid menu number or a missing file, steps
					// back one so the increment below reruns the same prompt. Example: a failure
					// at index 2 gives 1 here, and the next pass runs index 2 again.
					exec_current_index--;
				}
			}
			// The only advance per pass; the navigation helpers allow for it. Example: goFirstStep
			// leaves -1, which becomes 0 here.
			exec_current_index++;
		}
	}

	/**
	 * Maps one step code to its prompt. Any code without a case, for example
	 * INPUT_B64_CIPHER_DATA, falls to default and prompts for nothing.
	 */
	private void execOneInputMethod(int methodNum) throws Exception {
		switch (methodNum) {
		case INPUT_ORI_DATA:
			inputOriData();
			break;
		case INPUT_ORI_DATA_STREAM:
			inputOriDataStream();
			break;
		case INPUT_BASE64_DATA:
			inputBase64Data();
			break;
		case INPUT_BASE64_CERT:
			inputBase64Cert();
			break;
		case INPUT_PKCS7_SIGN_DATA:
			inputPkcs7SignData();
			break;
		case INPUT_CERT_ALIAS:
			inputCertAlias();
			break;
		case INPUT_DIGEST_ALG:
			inputDigestAlg();
			break;
		case INPUT_ENC_DATA:
			inputEncData();
			break;
		case INPUT_SYMC_KEY:
			inputSymcKey();
			break;
		case INPUT_OID_DATA:
			inputOidData();
			break;
		case INPUT_ALG_NAME:
			inputAlgName();
			break;
		case INPUT_PADDING_TYPE:
			inputPaddingType();
			break;
		case INPUT_B64_ENC_DATA_STREAM:
			inputB64EncDataStream();
			break;
		case INPUT_B64_EVP_DATA:
			inputB64EvpData();
			break;
		case INPUT_CERT_DATA:
			inputCertData();
			break;
		case INPUT_SIGN_DATA:
			inputSignData();
			break;
		case INPUT_CIPHER:
			inputCipher();
			break;
		case INPUT_SERVICE_NAME:
			inputServiceName();
			break;
		case INPUT_CIPHERNAME:
			inputCiphername();
			break;
		case INPUT_RANDOM_MODE:
			inputRandomMode();
			break;
		case INPUT_RANDOM_LENGTH:
			inputRandomLength();
			break;
		case INPUT_CMAC_DATA:
			inputCmacData();
			break;
		case INPUT_CIPHER_POSITION:
			inputCipherPosition();
			break;
		case INPUT_FILE_NAME:
			inputFileName();
			break;
		case INPUT_ENCRYPT_CERT:
			inputEncryptCert();
			break;
		case INPUT_ENCRYPT_ALG:
			inputEncryptAlg();
			break;
		case INPUT_OID_NAME:
			inputOidName();
			break;
		case INPUT_CERT_ID:
			// INPUT_CERT_ID reads a certificate DN into certId through inputCertCert.
			inputCertCert();
			break;
		case INPUT_B64_IV:
			inputB64Iv();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Called both after a finished round and by terminate().
	 */
	private void initInputList() {
		inputList.clear();
	}
	
	/**
	 * inputInteger returns these same values in place of a number, so callers check goOnMark
	 * rather than trusting the returned value alone.
	 */
	private final int GO_ON = 0;
	private final int GO_PREVIOUS_STEP = -1;
	private final int GO_FIRST_STEP = -2;
	private final int TERMINATE = -3;
	/**
	 * Error code carried by the Svs2ClientException that prompts throw to signal navigation.
	 */
	private final int SVS_TEST_SWICH_TO_OTHERS = -11;
	
	/**
	 * Set by inputInteger on every read it completes; a step that never calls inputInteger leaves
	 * the previous value in place.
	 */
	private int goOnMark = GO_ON;
	
	/**
	 * Reads one token. P, F or T (either case) sets goOnMark and returns that navigation code; a
	 * number sets GO_ON and is returned; anything else prints a message and retries recursively.
	 * Example: "x" asks again, "3" returns 3 with GO_ON, and "f" returns -2 with GO_FIRST_STEP.
	 */
	private Integer inputInteger(){
		System.out.println("( [P] back to Previous step. [F] back to First step. [T] Terminate function. )");
		String next = m_scanner.next().trim();
		if ("P".equals(next) || "p".equals(next)) {
			goOnMark = GO_PREVIOUS_STEP;
			return goOnMark;
		} else if ("F".equals(next) || "f".equals(next)) {
			goOnMark = GO_FIRST_STEP;
			return goOnMark;
		} else if ("T".equals(next) || "t".equals(next)) {
			goOnMark = TERMINATE;
			return goOnMark;
		}
		Integer inputNumber = null;
		try {
			// parseInt accepts signed input, so a typed -1 is returned with goOnMark at GO_ON even
			// though it equals GO_PREVIOUS_STEP's value.
			inputNumber = Integer.parseInt(next);
			goOnMark = GO_ON;
		} catch (Exception e) {
			System.out.println("You need to enter a number type! input your selection again!");
			System.out.print("Your Selection: ");
			return inputInteger();
		}
		return inputNumber;
	}
	/**
	 * read file 
	 * @param filename
	 * @return return the content of file
	 * @throws Exception
	 */
	public String readFile(String filename) throws Exception {
		// The size comes from available(), and the file is read with a single read() call.
		FileInputStream fin = new FileInputStream(filename);
		int nb = fin.available();
		// file more than 100M
		int max_file_len = 1024*1024*100;
		// 1024*1024*100 is 104,857,600 bytes; a file larger than that returns an empty string
		// instead of its content.
		if(nb > max_file_len) {
			fin.close();
			return "";
		}
		byte[] b = new byte[nb];
		fin.read(b);
		fin.close();
		// The bytes are decoded with the platform default charset.
		return new String(b);
	}
	
	public String inputData() throws Exception {
		// Shared by most text prompts: 0 returns the next single token, 1 returns the named file's
		// text through readFile, and any other number reprints the menu and asks again. P, F or T
		// throws Svs2ClientException so that executeInputMethods navigates.
		printDataOrFileSelection();
		int type = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (type) {
		case 0:
			System.out.println("Data: ");
			return m_scanner.next();
		case 1:
			System.out.println("File name: ");
			String filename = m_scanner.next();
			return readFile(filename);
		default:
			System.out.println("Invalid selection! Retry!");
			return inputData();
		}
	}
	
	public void inputOriData() throws Exception {
		// Both are cleared first so a failed or navigated prompt does not leave data from an
		// earlier round; with typed data m_oriFile stays null.
		m_oriData = null;
		m_oriFile = null;

		System.out.println("Please input origin data:");
		printDataOrFileSelection();
		int type = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (type) {
		case 0:
			System.out.println("Data: ");
			// Typed data is encoded as UTF-8, while file text elsewhere goes through readFile's
			// default charset.
			m_oriData = m_scanner.next().getBytes(Charset.forName("UTF-8"));
			break;
		case 1:
			System.out.println("File name: ");
			m_oriFile = m_scanner.next();
			m_oriData = FileUtil.readFileToByteArray(m_oriFile);
			break;
		default:
			// A plain Exception makes executeInputMethods rerun this step.
			throw new Exception("Invalid selection");
		}
		System.out.println();
	}

	public void inputStreamAndOutputStream() throws Exception{
		// Opens the input file, then creates or truncates the output file at once. Both streams
		// stay open in inputStream and outputStream; this method does not close them.
		System.out.println("Input file name: ");
		m_oriFile = m_scanner.next();
		this.inputStream = new FileInputStream(m_oriFile);
		System.out.println();
		System.out.println("Output file name: ");
		// m_oriFile is overwritten, so after this method it names the output file, not the input
		// file.
		m_oriFile = m_scanner.next();
		this.outputStream = new FileOutputStream(m_oriFile);
		System.out.println();
	}

	public void inputOriDataStream() throws Exception {
		// Choice 0 keeps the data in memory as inputOriData does; choice 1 leaves m_oriData null,
		// and the data arrives through inputStream instead.
		m_oriData = null;
		m_oriFile = null;

		System.out.println("Please input origin data:");
		printDataOrFileSelection();

		int type = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (type) {
		case 0:
			System.out.println("Data: ");
			m_oriData = m_scanner.next().getBytes(Charset.forName("UTF-8"));
			System.out.println();
			break;
		case 1:
			inputStreamAndOutputStream();
			break;
		default:
			throw new Exception("Invalid selection");
		}
	}

	public void inputFileName() throws Exception {
		System.out.println("Input file name: ");
		// Reads the token directly, not through inputData, so P, F and T are taken as file names
		// and goOnMark keeps its previous value.
		m_oriFile = m_scanner.next();
		System.out.println();
	}
	/**
	 * base64 data
	 * @throws Exception
	 */
	public void inputBase64Data() throws Exception {
		System.out.println("Please input data(base64):");
		base64Data = inputData();
		System.out.println();
	}

	/**
	 * base64 p7Data
	 */
	public void inputBase64P7Data() throws Exception {
		System.out.println("Please input p7Data(base64):");
		base64Data = inputData();
		System.out.println();
	}
	/**
	 * base64 cert
	 */
	public void inputBase64Cert() throws Exception {
		System.out.println("Please input cert(base64):");
		base64Cert = inputData();
		System.out.println();
	}
	
	public void inputPkcs7SignData() throws Exception {
		System.out.println("Please input pkcs7SignData(base64):");
		base64Data = inputData();
		System.out.println();
	}
	/**
	 * signer name
	 */
	public void inputCertAlias() throws Exception {
		System.out.println("Please input certAlias:");
		// Cleared first so the list holds only the one alias entered here.
		if (m_certalias.size() > 0) {
			m_certalias.clear();
		}
		m_certalias.add(inputData());
		System.out.println();
	}
	/**
	 * cert name
	 */
	public void inputEncryptCert() throws Exception {
		System.out.println("Please input certAlias:");
		// The prompt asks for a certAlias, but the answer is stored in encryptCert.
		encryptCert = inputData();
		System.out.println();
	}
	
	public void inputDigestAlg() throws Exception {
		System.out.println("Please input digestAlg :");
		System.out.println("1 : MD5");
		System.out.println("2 : SHA-1");
		System.out.println("3 : SHA-256");
		System.out.println("4 : SHA-512");
		System.out.println("5 : SM3");
		System.out.println("6 : SHA-384");
		
		System.out.print("Your selection:");
		
		// The menu number itself is stored, with no check against 1–6; on P, F or T the field
		// receives the navigation code just before the throw.
		m_digestAlg = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		System.out.println();
	}
	
	public void inputEncryptAlg() throws Exception {
		System.out.println("Please input encryptAlg :");
		System.out.println("1 : AES256_ECB");
		System.out.println("2 : SM4_CBC");
		
		System.out.print("Your selection:");
		
		// Stores 1 or 2 as listed, unchecked, and takes the navigation code on P, F or T in the
		// same way.
		encryptAlg = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		System.out.println();
	}
	
	public void inputCertData() throws Exception {
		System.out.println("Please input base64 cert:");
		m_certData = inputData();
		System.out.println();
	}
	
	public void inputSignData() throws Exception {
		System.out.println("Please input sign data:");
		m_signData = inputData();
		System.out.println();
	}
	
	/**
	 * service name
	 */
	public void inputServiceName() throws Exception {
		System.out.println("Please input service name:");
		serviceName = inputData();
		System.out.println();
	}
	
	/**
	 * input random mode
	 */
	public void inputRandomMode() throws Exception  {
		System.out.println("Please input random mode:");
		// No goOnMark check here: P stores -1 in randomMode and the method returns normally, after
		// which selectNextStep still navigates.
		randomMode =  inputInteger();
		System.out.println();
	}
	
	/**
	 * input random length
	 */
	public void inputRandomLength() throws Exception  {
		System.out.println("Please input random length:");
		// Same as randomMode: any navigation code typed here ends up in randomLength.
		randomLength =  inputInteger();
		System.out.println();
	}
	
	
	/**
	 * base64 evp data
	 */
	public void inputEvpData() throws Exception {
		System.out.println("Please input evp data(base64):");
		m_b64EvpData = inputData();
		System.out.println();
	}
	
	/**
	 * enc data
	 */
	public void inputEncData() throws Exception {
		System.out.println("Please input Enc data(base64):");
		m_b64EncData = inputData();
		System.out.println();
	}
	
	
	/**
	 * input symcKey
	 */
	public void inputSymcKey() throws Exception {
		// Answering no leaves symcKey as it was, possibly holding a key from an earlier round,
		// which inputCipher then uses.
		if(!inputYesOrNo("symcKey")) {
			return ;
		}
		System.out.println("Please input symcKey(base64):");
		// The typed token or file text is turned into bytes with the platform charset and
		// Base64-decoded into raw key bytes.
		symcKey = Svs2ClientHelper.base64Decode(inputData().getBytes());
		System.out.println();
	}
	
	/**
	 * oid data
	 */
	public void inputOidData() throws Exception {
		System.out.println("Please input oid:");
		oid = inputData();
		System.out.println();
	}
	
	/**
	 * input alg name
	 */
	public void inputAlgName() throws Exception {
		System.out.println("Please input alg name:");
		System.out.println("1 : DES_EDE3_CBC");
		System.out.println("2 : SM4_CBC");
		System.out.println("3 : AES256_CBC");
		System.out.println("4 : SM4_ECB");
		
		System.out.print("Your Selection: ");
		int select = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		// Maps the menu choice to the name later passed to newCipher; choice 1 is listed as
		// DES_EDE3_CBC but stored as 3DES_CBC.
		switch (select) {
		case 1:
			algName = "3DES_CBC";
			break;
		case 2:
			algName = "SM4_CBC";
			break;
		case 3:
			algName = "AES256_CBC";
			break;
		case 4:
			algName = "SM4_ECB";
			break;
		default:
			throw new Exception("Invalid selection");
		}
		System.out.println();
	}
	
	/**
	 * input cert algName
	 */
	public void inputCertAlgName() throws Exception {
		System.out.println("Please input cert alg name:");
		System.out.println("1 : DN");
		System.out.println("2 : CN");
		System.out.println("3 : SN");
		System.out.println("4 : SN_HEX");
		System.out.println("5 : ISSUER");
		System.out.println("6 : START");
		System.out.println("7 : END");

		System.out.print("Your Selection: ");
		int select = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		// Writes the same algName field as inputAlgName, so whichever of the two prompts runs last
		// wins.
		switch (select) {
		case 1:
			algName = "DN";
			break;
		case 2:
			algName = "CN";
			break;
		case 3:
			algName = "SN";
			break;
		case 4:
			algName = "SN_HEX";
			break;
		case 5:
			algName = "ISSUER";
			break;
		case 6:
			algName = "START";
			break;
		case 7:
			algName = "END";
			break;
		default:
			throw new Exception("Invalid selection");
		}
		System.out.println();
	}
	
	/**
	 * input ok or no
	 */
	public boolean inputYesOrNo(String obj) throws Svs2ClientException {
		System.out.println("Please in a " + obj + " or not:");
		System.out.println("1 : yes");
		System.out.println("0 : no");

		System.out.print("Your Selection: ");
		boolean flag = false;
		int select = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		// Only 1 means yes; 0 and any other number, for example 7, return false without asking
		// again.
		switch (select) {
		case 0:
			flag = false;
			break;
		case 1:
			flag = true;
			break;
		default:
			break;
		}
		System.out.println();
		return flag;
	}
	
	
	/**
	 * input padding type
	 */
	public void inputPaddingType() throws Exception {
		// Answering no leaves paddingType unchanged rather than clearing it.
		if(!inputYesOrNo("padding type")) {
			return ;
		}
		System.out.println("Please input padding type:");
		System.out.println("1 : PADDING_ZERO");
		System.out.println("2 : PADDING_PKCS7");
		
		System.out.print("Your Selection: ");
		int select = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (select) {
		case 1:
			paddingType = "PADDING_ZERO";
			break;
		case 2:
			paddingType = "PADDING_PKCS7";
			break;
		default:
			throw new Exception("Invalid selection");
		}
		System.out.println();
	}
	
	/**
	 * input cipher
	 */
	public void inputCipher() throws Exception {
		// Runs the three prompts in order to set algName, paddingType and symcKey; a P, F or T in
		// any of them throws out of the whole cipher step.
		inputAlgName();
		inputPaddingType();
		inputSymcKey();
		
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// Chooses a factory call by which values are present. Example: a key and an algorithm with
		// padding skipped use PADDING_ZERO, and an algorithm alone uses the one-argument form.
		if (null != symcKey && null != algName && null != paddingType) {
			cipher = helper.newCipher(symcKey, algName, paddingType);
		} else if (null != symcKey && null != algName) {
			cipher = helper.newCipher(symcKey, algName, "PADDING_ZERO");
		} else if (null != algName && null != paddingType) {
			cipher = helper.newCipher(algName, paddingType);
		} else {
			cipher = helper.newCipher(algName);
		}
		// On a null cipher the method returns without naming it, and outputResult and outputCipher
		// then print nothing for the cipher.
		if(null == cipher) {
			System.out.println("cipher is null");
			return ;
		}
		// Replaces the cipher's name with the selected algorithm name.
		cipher.name = algName;
		System.out.println();
	}
	
	/**
	 * base64 enc data
	 */
	public void inputB64EncData() throws Exception {
		System.out.println("Please input enc data(base64):");
		m_b64EncData = inputData();
		System.out.println();
	}
	
	/**
	 * base64 enc data stream
	 */
	public void inputB64EncDataStream() throws Exception {
		System.out.println("Please input enc data:");
		// Choice 0 takes one Base64 token into m_b64EncData; choice 1 opens input and output files
		// as inputStreamAndOutputStream does and leaves m_b64EncData unchanged.
		printDataOrFileSelection();
		int type = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (type) {
		case 0:
			System.out.println("Data(base64): ");
			m_b64EncData = m_scanner.next();
			break;
		case 1:
			inputStreamAndOutputStream();
			break;
		default:
			throw new Exception("Invalid selection");
		}
	}
	
	/**
	 * base64 enp data
	 */
	public void inputB64EvpData() throws Exception {
		System.out.println("Please input enp data(base64):");
		m_b64EvpData = inputData();
		System.out.println();
	}
	
	/**
	 * cipher name
	 */
	public void inputCiphername() throws Exception {
		System.out.println("Please input cipher name:");
		ciphername = inputData();
		System.out.println();
	}
	
	
	public void inputStrFileNameIn() throws Exception {
		System.out.println("Please input origin file path[large file|input] ,"
				+ "next please select 'data':");
		strFileNameIn = inputData();
		System.out.println();
	}
	
	public void inputStrFileNameOut() throws Exception {
		System.out.println("Please input sign result path"
				+ "[large file|input or output] ,next please select 'data':");
		strFileNameOut = inputData();
		// An existing file is read now, subject to readFile's size limit; a new path leaves
		// fileContentOut as it was.
		if (null != strFileNameOut && (new File(strFileNameOut)).exists()) {
			fileContentOut = readFile(strFileNameOut);
		}
		System.out.println();
	}
	
	public void inputVerifyDetachedResult() throws Exception {
		System.out.println("Please input verifyDetachedResult file path"
				+ "[large file|output] ,next please select 'data':");
		verifyDetachedResult = inputData();
		System.out.println();
	}
	
	/**
	 * output information into screen.
	 * @throws Exception 
	 */
	public void outputResult() throws Exception {
		
		// Prints the result fields first, then this session's own fields, each only when non-null
		// and non-empty.
		outputResultData();
		
		if (null != m_b64EvpData && !"".equals(m_b64EvpData)) {
			System.out.println("Evp Data(base64):" + m_b64EvpData);
		}
		if (null != m_b64EncData && !"".equals(m_b64EncData)) {
			System.out.println("enc data:" + m_b64EncData);
		}

		if (null != cipher && !"".equals(cipher)) {
			System.out.println("cipher:" + cipher);
		}
		if (null != strFileNameOut && !"".equals(strFileNameOut)) {
			System.out.println("output file path:" + strFileNameOut);
		}
		
		if (null != verifyDetachedResult && !"".equals(verifyDetachedResult)) {
			System.out.println("output verifyDetachedResult file path:" + verifyDetachedResult);
		}
	}
	
	/**
	 * SvsResultData 's output
	 * @throws Exception 
	 */
	public void outputResultData() throws Exception {
		// Prints nothing until done() has set m_result.
		if(null == m_result) {
			return ;
		}
		Object obj = m_result.m_errno;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("errno:" + obj);
		}
		
		obj = m_result.m_certCnt;
		if(StringUtil.isNotNull(obj)) {
			// certCnt is converted through its string form and printed only when it is non-zero.
			if(0 != Integer.valueOf(String.valueOf(obj))) {
				System.out.println("certCnt: " + obj);
			}
		}
		String data = m_result.m_b64Cert;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("b64Cert: " + data);
		}
		data = m_result.m_b64CipherData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("b64CipherData: " + data);
		}
		data = m_result.m_b64EncData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("b64EncData: " + data);
		}
		data = m_result.m_b64EvpData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("b64EvpData: " + data);
		}
		data = m_result.m_b64SignedData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("b64SignedData: " + data);
		}
		data = m_result.m_decryptData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("data: " + data);
		}
		data = m_result.m_digestAlg;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("digestAlg: " + data);
		}
		data = m_result.m_encryptData;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("encryptData: " + data);
		}
		data = m_result.m_message;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("message: " + data);
		}
		data = m_result.m_signAlg;
		if(StringUtil.isNotEmpty(data)) {
			System.out.println("signAlg: " + data);
		}
		obj = m_result.m_certs;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("certAlias: " + obj.toString());
		}
		
		obj = m_result.m_certDns;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("certDns: " + obj.toString());
		}
		obj = m_result.m_certAlias;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("certAlias: " + obj.toString());
		}
		obj = m_result.m_originData;
		if(StringUtil.isNotNull(obj)) {
			// The raw origin bytes are decoded with the platform default charset.
			System.out.println("originData: " + new String((byte[])obj));
		}
		obj = m_result.m_hexRandom;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("hexRandom: " + obj.toString());
		}
		obj = m_result.m_cmacData;
		if(StringUtil.isNotNull(obj)) {
			System.out.println("cmacData: " + obj.toString());
		}
	}
	
	/**
	 * output cipher information into screen.
	 */
	public void outputCipher() throws Exception {
		if (null != cipher) {
			System.out.println("cipher data:" + cipher.toString());
		}
		if (null != cipherKey && !"".equals(cipherKey)) {
			System.out.println("ori cipher key:" + cipherKey);
		}
		
	}
	
	
	/**
	 * output information into screen.
	 */
	public void outputMessage() throws Exception {
		if(null != message) {
			System.out.println("result:" + message);
		}
	}
	
	
	/**
	 * output information into screen.
	 */
	public void outputCertInfo() throws Exception {
		if(null != certInfo) {
			// Printed as one JSON string built by fastjson.
			System.out.println(JSONObject.toJSONString(certInfo));
		}
	}
	
	
	
	private void printDataOrFileSelection() {
		System.out.println("Select data type: ");
		System.out.println("0: data");
		System.out.println("1: file");
		System.out.print("Your Selection: ");
	}
	
	private void goPreviousStep() {
		// Subtracts 2 because the loop then adds 1, so the net move is one step back. Example: at
		// index 3 this gives 1, and the loop resumes at 2; at index 0 the result -2 is clamped to
		// -1, so step 1 runs again.
		exec_current_index -= 2;
		if(exec_current_index < GO_PREVIOUS_STEP) {
			exec_current_index = GO_PREVIOUS_STEP;
			System.out.print("You are now at step 1,can't go back to the previous step.");
		}
		System.out.println();
	}
	private void goFirstStep() {
		// Uses GO_PREVIOUS_STEP's value -1 as an index, which the loop's increment turns into 0.
		exec_current_index = GO_PREVIOUS_STEP;
		System.out.println();
	}
	private void terminate() {
		// Emptying the list ends the walk at the next size check; goOnMark stays TERMINATE, so
		// test() skips done() and output().
		initInputList();
		goFirstStep();
	}
	

	private void selectNextStep() throws Exception {
		// Turns goOnMark into an index move; GO_ON leaves the loop's own advance alone.
		switch (goOnMark){
		case TERMINATE:
			terminate();
			break;
		case GO_FIRST_STEP:
			goFirstStep();
			break;
		case GO_PREVIOUS_STEP:
			goPreviousStep();
			break;
		case GO_ON:
			break;
		default:
			throw new Exception("unknow Exception!");
		}
	}

	public void inputCmacData() throws Exception {
		System.out.println("Please input cmacData:");
		m_cmacData = inputData();
		System.out.println();
	}
	
	public void inputCipherPosition() throws Exception {
		System.out.println("Please input cipher position:");
		
		System.out.println("Select data type: ");
		System.out.println("0: client");
		System.out.println("1: server");
		System.out.print("Your Selection: ");
		System.out.println();
		
		// Applies the choice directly to the helper returned by getInstance(); any other number
		// prompts again recursively.
		int type = inputInteger();
		if(goOnMark != GO_ON){
			throw new Svs2ClientException(SVS_TEST_SWICH_TO_OTHERS);
		}
		switch (type) {
		case 0:
			Svs2ClientHelper.getInstance().enableCipherPositionAtClient();
			break;
		case 1:
			Svs2ClientHelper.getInstance().enableCipherPositionAtServer();
			break;
		default:
			System.out.println("Invalid selection! Retry!");
			inputCipherPosition();
		}
	}

	public void inputOidName() throws Exception {
		System.out.println("Please input oidName :");
		System.out.println("1 : not_distinction_symc_enc_mode");
		System.out.println("2 : sm2");
		System.out.println("3 : rsa");
		System.out.print("Your selection:");
		// Parsed directly rather than through inputInteger, so P, F or T raise
		// NumberFormatException, which executeInputMethods treats as a bad entry and reruns.
		// Numbers other than 1–3 fall through to inputOidMap and leave oidName unchanged.
		int cases = Integer.parseInt(m_scanner.next().trim());
		switch (cases) {
		case 1:
			oidName = "NDSEM";
			break;
		case 2:
			oidName = "GM";
			break;
		case 3:
			oidName = "RSA";
			break;
		default:
			inputOidMap();
			break;
		}
		System.out.println();
	}
	
	public void inputOidMap() throws Exception {
		System.out.println("Please input oidMap :");
		System.out.println("1 : not_distinction_symc_enc_mode");
		System.out.println("2 : sm2");
		System.out.println("3 : rsa");
		System.out.print("Your selection:");
		// Same direct parse as in inputOidName; any number other than 1–3 sets oidMap to null.
		int cases = Integer.parseInt(m_scanner.next().trim());
		switch (cases) {
		case 1:
			oidMap = CmsAlgorithm.not_distinction_symc_enc_mode;
			break;
		case 2:
			oidMap = CmsAlgorithm.gm_oidMap;
			break;
		case 3:
			oidMap = CmsAlgorithm.rsa_oidMap;
			break;
		default:
			oidMap = null;
			break;
		}
		System.out.println();
	}
	/**
	 * certId cert
	 */
	public void inputCertCert() throws Exception {
		// The DN text is stored in certId.
		System.out.println("Please input cert DN :");
		certId = inputData();
		System.out.println();
	}
	
	/**
	 * base64 iv
	 */
	public void inputB64Iv() throws Exception {
		System.out.println("Please input iv(base64):");
		// Decoded from Base64 into raw IV bytes, the same way as the symmetric key.
		iv = Svs2ClientHelper.base64Decode(inputData().getBytes());
		System.out.println();
	}
}
