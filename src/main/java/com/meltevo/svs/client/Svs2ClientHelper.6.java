package com.meltevo.svs.client;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.DERObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.X509CertificateStructure;
import com.meltevo.kgsp.bc.asn1.x509.X509Extension;
import com.meltevo.kgsp.bc.asn1.x509.X509Extensions;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.core.util.X500NameUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONArray;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.AddCertReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.CertStatusReqModel;
import com.meltevo.svs.bss.model.CheckReqModel;
import com.meltevo.svs.bss.model.SignCmacReqModel;
import com.meltevo.svs.bss.model.TssTsInfoModel;
import com.meltevo.svs.bss.model.TssTsRespModel;
import com.meltevo.svs.bss.model.TssTsTokenModel;
import com.meltevo.svs.bss.model.ValidateCertReqModel;
import com.meltevo.svs.bss.model.VerifyCmacReqModel;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.client.util.HexUtils;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.DigestUtlis;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Svs2ClientHelper {

	public static LbHttpClient client;

	public static Map<Integer, String> errorMsgAndSolutionMap = null;

	private static String version = null;

	public SvsResultData signDataBySM2(byte[] originData) {

		String certId = ClientConfig.getCertSm2Alias();

		return cdbSignData(originData, certId);
	}

	public SvsResultData pkcs7DetachSign(byte[] originData) {
		return pkcs7DetachSign(originData, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachSign(byte[] originData, DigestAlg digestAlg) {

		String certId = ClientConfig.getCertRsaAlias();

		return cdbPkcs7DetachSignEx(originData, digestAlg, certId);
	}

	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData) {
		return pkcs7DetachVerify(b64Pkcs7Data, originData, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData,
	        DigestAlg digestAlg) {
		return cdbPkcs7DetachVerifyEx(b64Pkcs7Data, digestAlg, originData);
	}

	public SvsResultData pkcs7DetachSignFile(String filename) {
		return pkcs7DetachSignFile(filename, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachSignFile(String filename, DigestAlg digestAlg) {
		SvsResultData result = null;

		byte[] fdata = readFile(filename);

		if (null == fdata) {
			result = new SvsResultData();
			result.m_errno = 1103;
			return result;
		}

		return pkcs7DetachSign(fdata, digestAlg);
	}

	public SvsResultData signCmac(byte[] originData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do signCmac(byte[] originData, String serviceName)");

		if (StringUtil.isEmpty(originData)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		SignCmacReqModel model = new SignCmacReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info(":serviceName:" + serviceName);

		}

		byte[] digest = DigestUtlis.digest(originData, "SHA-256");
		String b64OriginData = new String(base64Encode(digest));
		LogUtil.info("originData(base64):" + b64OriginData);

		model.setB64OriginData(b64OriginData);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;
	}

	public SvsResultData signCmac(byte[] originData) {
		return signCmac(originData, null);
	}

	public SvsResultData signCmacFile(String filePath, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do signCmac(String filePath, String serviceName)");

		LogUtil.info("filePath:" + filePath);

		File file = new File(filePath);

		if (!file.exists()) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		byte[] digest = DigestUtlis.digest(filePath, "SHA-256");

		return signCmac(digest, serviceName);

	}

	public SvsResultData signCmacFile(String filePath) {

		return signCmacFile(filePath, null);

	}

	public SvsResultData verifyCmac(byte[] originData, String cmacData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do verifyCmac");

		if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(cmacData)) {

			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		VerifyCmacReqModel model = new VerifyCmacReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info("serviceName:" + serviceName);

		}

		byte[] digest = DigestUtlis.digest(originData, "SHA-256");

		String b64OriginData = new String(base64Encode(digest));
		LogUtil.info(":originData(base64):" + b64OriginData);

		model.setB64OriginData(b64OriginData);
		model.setCmacData(cmacData);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;

	}

	public SvsResultData verifyCmac(byte[] originData, String cmacData) {

		return verifyCmac(originData, cmacData, null);
	}

	public SvsResultData verifyCmacFile(String filePath, String cmacData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do verifyCmac(String filePath, String cmacData, String serviceName)");

		LogUtil.info(":filePath:" + filePath);

		File file = new File(filePath);

		if (!file.exists()) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		byte[] digest = DigestUtlis.digest(filePath, "SHA-256");
		return verifyCmac(digest, cmacData, serviceName);
	}

	public SvsResultData verifyCmacFile(String filePath, String cmacData) {
		return verifyCmacFile(filePath, cmacData, null);
	}

	public SvsResultData validateCert(String b64Cert, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do validateCert(String b64Cert, String serviceName)");
		LogUtil.info(":b64Cert:" + b64Cert);
		if (StringUtil.isEmpty(b64Cert)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		ValidateCertReqModel model = new ValidateCertReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info(":serviceName:" + serviceName);
		}

		model.setB64Cert(b64Cert);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;

	}

	public SvsResultData healthyCheck() {

		return getSvsResultData(client.sendAndRecv(new CheckReqModel()));
	}

	public SvsResultData uploadCertByBase64(String base64, String bankId) {
		return uploadCertByBase64(base64, bankId, null);
	}

	public SvsResultData uploadCertByBase64(String base64, String bankId, String serviceName) {
		SvsResultData result = null;

		LogUtil.info("base64" + base64);
		LogUtil.info("bankId" + bankId);

		if (StringUtil.isEmpty(base64)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		AddCertReqModel certReq = new AddCertReqModel();
		certReq.setB64Cert(base64);
		certReq.setCertAlias(bankId);
		if (StringUtil.isNotEmpty(serviceName)) {
			certReq.setServiceName(serviceName);
		}

		return getSvsResultData(client.sendAndRecv(certReq));
	}

	public SvsResultData uploadCertByOrgData(byte[] orgData, String signData, String bankId) {
		return uploadCertByOrgData(orgData, signData, bankId, null);
	}

	public SvsResultData uploadCertByOrgData(byte[] orgData, String signData, String bankId,
	        String serviceName) {
		SvsResultData result = null;

		LogUtil.info("orgData:" + Base64.toBase64String(orgData));
		LogUtil.info("signData" + signData);
		LogUtil.info("bankId" + bankId);

		if (StringUtil.isEmpty(signData) || StringUtil.isEmpty(orgData)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		result = cdbPkcs7DetachVerifyEx(signData, orgData);

		if (result.m_errno != 0) {
			result = new SvsResultData();
			result.m_errno = 1209;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		AddCertReqModel certReq = new AddCertReqModel();
		certReq.setB64Cert(parsePkcs7Sign(signData).m_b64Cert);
		certReq.setCertAlias(bankId);
		if (StringUtil.isNotEmpty(serviceName)) {
			certReq.setServiceName(serviceName);
		}
		return getSvsResultData(client.sendAndRecv(certReq));

	}

	/**
	 * 删除证书
	 * 
	 * @param orgData  原数据
	 * @param signData p7格式签名数据
	 * @return
	 */
	public SvsResultData deleteCertByOrgData(byte[] orgData, String signData) {
		return deleteCertByOrgData(orgData, signData, null);
	}

	public class CertInfo {
		public String cn;
		public String dn;
		public String sn;
		public String snHex;
		public String issuer;
		public String start;
		public String end;
		public String keyAlg;
		public Map<String, byte[]> extension = new HashMap<String, byte[]>();
	}

	public CertInfo parseX509Cert(byte[] cert) {
		LogUtil.info("do parseX509Cert");
		LogUtil.info("b64cert:" + new String(base64Encode(cert)));

		KcCertStore certStore = null;

		try {
			certStore = KcCertStoreFactory.createCertStore(cert);
		} catch (KcException e) {
			LogUtil.error("parseX509Cert error: " + e.getMessage());
			return null;
		}
		X509CertificateHolder x509cert = certStore.getCert();

		CertInfo cr = new CertInfo();

		X500Name certDn = x509cert.getSubject();
		String[] cns = X500NameUtil.getCn(certDn);

		cr.dn = certDn.toString();
		cr.cn = cns[0];

		cr.sn = x509cert.getSerialNumber().toString();
		cr.snHex = HexUtils.bytesToHex(x509cert.getSerialNumber().toByteArray());

		cr.issuer = x509cert.getIssuer().toString();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cr.start = sf.format(x509cert.getNotBefore());
		cr.end = sf.format(x509cert.getNotAfter());

		cr.keyAlg = certStore.getKeyAlgName();

		// certificates without extensions have no extension block
		if (x509cert.getExtensions() != null) {
			ASN1ObjectIdentifier[] oids = x509cert.getExtensions().getExtensionOIDs();
			for (ASN1ObjectIdentifier oid : oids) {
				String key = oid.getId();
				byte[] value = x509cert.getExtension(oid).getExtnValue().getOctets();
				cr.extension.put(key, value);
			}
		}

		return cr;

	}

	public String parseX509Cert(String b64cert, String tag) {
		LogUtil.info("do parseX509Cert");
		if (null == b64cert || null == tag) {
			return null;
		}

		LogUtil.info("b64cert:" + b64cert);
		LogUtil.info("tag:" + tag);
		CertInfo cr = parseX509Cert(b64cert.getBytes());
		if (cr == null) {
			return null;
		}

		if (tag.equalsIgnoreCase("DN")) {
			return cr.dn;
		}

		if (tag.equalsIgnoreCase("CN")) {
			return cr.cn;
		}

		if (tag.equalsIgnoreCase("SN")) {
			return cr.sn;
		}

		if (tag.equalsIgnoreCase("SN_HEX")) {
			return cr.snHex;
		}

		if (tag.equalsIgnoreCase("ISSUER")) {
			return cr.issuer;
		}

		if (tag.equalsIgnoreCase("START")) {
			return cr.start;
		}

		if (tag.equalsIgnoreCase("END")) {
			return cr.end;
		}

		if (tag.equalsIgnoreCase("KEYALG")) {
			return cr.keyAlg;
		}

		return null;
	}

	public byte[] parseX509CertExtensionByOid(String b64cert, String oid) {

		LogUtil.info("do parseX509CertExtensionByOid");

		if (null == b64cert || null == oid) {
			return null;
		}

		LogUtil.info("b64cert:" + b64cert);
		LogUtil.info("oid:" + oid);
		CertInfo cr = parseX509Cert(b64cert.getBytes());
		if (cr == null) {
			return null;
		}

		return cr.extension.get(oid);
	}

	public int verifyCert(String b64cert) {
		return verifyCert(b64cert, null);
	}

	public int verifyCert(String b64Cert, String serviceName) {
		if (StringUtil.isEmpty(b64Cert)) {
			return 1101;
		}

		CertStatusReqModel model = new CertStatusReqModel();
		model.setB64Cert(b64Cert);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}

		SvsResultData result = getSvsResultData(client.sendAndRecv(model));

		return result.m_errno;
	}

	public byte[] parseX509CertExt(String b64cert, String oid) throws Svs2ClientException {

		byte[] derData = base64Decode(b64cert.getBytes());

		ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));

		X509CertificateStructure x509cert = null;
		try {
			x509cert = X509CertificateStructure.getInstance(bIn.readObject());
		} catch (Exception exp) {
			throw new Svs2ClientException(1107);
		}

		X509Extensions exts = x509cert.getTBSCertificate().getExtensions();

		X509Extension ext = exts.getExtension(new DERObjectIdentifier(oid));

		return ext.getValue().getOctets();

	}

	/**
	 * 填充数据
	 * 
	 * @param data          原始数据
	 * @param paddingLength 补全位数
	 * @param paddingType   填充方式:PADDING_ZERO,PADDING_PKCS7
	 * @return 填充后的数据
	 */
	private byte[] padding(byte[] data, int paddingLength, String paddingType) {

		byte tmpb = (byte) 0x00;
		int num = paddingLength - (data.length % paddingLength);

		if (paddingType.equals("PADDING_PKCS7")) {
			tmpb = (byte) num;
		}

		byte[] formatdata = new byte[data.length + num];
		// 复制原始数据
		System.arraycopy(data, 0, formatdata, 0, data.length);

		// 填充byte
		Arrays.fill(formatdata, data.length, formatdata.length, tmpb);

		return formatdata;
	}

	/**
	 * 去除填充
	 * 
	 * @param data        原始数据
	 * @param paddingType 填充方式:PADDING_ZERO，PADDING_PKCS7
	 * @return 去除填充后的数据
	 */
	private byte[] unpadding(byte[] data, String paddingType) {
		int patchLength = 0;

		if (paddingType.equals("PADDING_ZERO")) {
			for (int i = data.length - 1; i >= 0; i--) {
				if (data[i] == 0) {
					patchLength++;
				} else {
					break;
				}
			}

			if (patchLength == 0) {
				return data;
			}

		} else if (paddingType.equals("PADDING_PKCS7")) {
			patchLength = data[data.length - 1];
		}

		byte[] formatdata = new byte[data.length - patchLength];
		System.arraycopy(data, 0, formatdata, 0, formatdata.length);
		return formatdata;
	}

	protected SvsResultData getSvsResultData(BaseRespModel respModel) {
		return getSvsResultData((JSONObject) JSONObject.toJSON(respModel));
	}

	protected SvsResultData getSvsResultData(JSONObject obj) {
		return getSvsResultData(obj, null);
	}

	protected SvsResultData getSvsResultData(JSONObject obj, SvsResultData result) {
		LogUtil.info("] 开始解析响应");
		LogUtil.info("%s", obj.toJSONString());

		if (null == result) {
			result = new SvsResultData();
		}

		if (StringUtil.isEmpty(obj)) {
			return result;
		}

		/**
		 * 从json中获取变量
		 */
		String b64Cert = obj.getString("b64Cert");
		if (null != b64Cert) {
			result.m_b64Cert = b64Cert;
		}

		String b64CipherData = obj.getString("b64CipherData");
		if (null != b64CipherData) {
			result.m_b64CipherData = b64CipherData;
		}

		String b64EvpData = obj.getString("b64EvpData");
		if (null != b64EvpData) {
			result.m_b64EvpData = b64EvpData;
		}

		String b64SignedData = obj.getString("b64SignedData");
		if (null != b64SignedData) {
			result.m_b64SignedData = b64SignedData;
		}
		String b64SignedMessage = obj.getString("b64SignedMessage");
		if (null != b64SignedMessage) {
			result.m_b64SignedData = b64SignedMessage;
		}

		String b64EncData = obj.getString("b64EncData");
		if (null != b64EncData) {
			result.m_b64EncData = b64EncData;
		}

		Integer certCnt = obj.getInteger("Integer");
		if (null != certCnt) {
			result.m_certCnt = certCnt;
		}

		JSONArray certs = obj.getJSONArray("certs");
		if (null != certs) {
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < certs.size(); i++) {
				list.add(certs.getString(i));
			}
			result.m_certs = list;
		}

		String digestAlg = obj.getString("digestAlg");
		if (null != digestAlg) {
			result.m_digestAlg = digestAlg;
		}

		Integer errno = obj.getInteger("errorCode");
		if (null != errno) {
			result.m_errno = errno;
		}

		Integer msgId = obj.getInteger("msgId");
		if (null != msgId) {
			result.m_msgId = msgId;
		}

		String b64OriginData = obj.getString("b64OriginData");
		if (null != b64OriginData) {
			result.m_originData = Base64.decode(b64OriginData);
		}

		String signAlg = obj.getString("signAlg");
		if (null != signAlg) {
			result.m_signAlg = signAlg;
		}

		String message = obj.getString("message");
		if (null != message) {
			result.m_message = message;
		}

		String serviceVersion = obj.getString("serviceVersion");
		if (null != serviceVersion) {
			result.m_serviceVersion = serviceVersion;
		}

		String hexRandom = obj.getString("hexRandom");
		if (null != hexRandom) {
			result.m_hexRandom = hexRandom;
		}

		String b64TsReq = obj.getString("b64TsReq");
		if (null != b64TsReq) {
			result.b64TsReq = b64TsReq;
		}

		String b64TsResp = obj.getString("b64TsResp");
		if (null != b64TsResp) {
			result.b64TsResp = b64TsResp;
		}

		String sid = obj.getString("sid");
		if (null != sid) {
			result.sid = sid;
		}

		TssTsRespModel tsResp = obj.getObject("tsResp", TssTsRespModel.class);
		if (null != tsResp) {
			result.tsResp = tsResp;
		}

		TssTsInfoModel tsInfo = obj.getObject("tsInfo", TssTsInfoModel.class);
		if (null != tsInfo) {
			result.tsInfo = tsInfo;
		}

		TssTsTokenModel tsToken = obj.getObject("tsToken", TssTsTokenModel.class);
		if (null != tsToken) {
			result.tsToken = tsToken;
		}

		result.m_clientVersion = version();

		String cmacData = obj.getString("cmacData");
		if (null != cmacData) {
			result.m_cmacData = cmacData;
		}

		String keyId = obj.getString("keyId");
		if (null != keyId) {
			result.m_symmKeyId = keyId;
		}

		String b64SymmCtx = obj.getString("b64SymmCtx");
		if (null != b64SymmCtx) {
			result.m_b64SymmCtx = b64SymmCtx;
		}

		String keyType = obj.getString("keyType");
		if (null != keyType) {
			result.m_keyType = keyType;
			result.m_certType = keyType;
		}

		if (ClientConfig.getShowErrorMsgAndSolutionFlag()) {
			setErrorMsgAndSolution(result);
		}

		LogUtil.info("] 解析响应完成");
		return result;
	}

	/**
	 * Get message and solutions based on error code
	 * 
	 * @param result
	 */
	private void setErrorMsgAndSolution(SvsResultData result) {
		try {
			if (errorMsgAndSolutionMap.isEmpty()) {
				return;
			}
			String errorMsg = errorMsgAndSolutionMap.get(result.m_errno);
			if (StringUtil.isEmpty(errorMsg)) {
				return;
			}

			StringBuilder message = new StringBuilder();
			String[] split = errorMsg.split("\\|");
			message.append(split[0]);

			if (split.length > 1) {
				message.append("，可参考的解决方式：").append(split[1]);
			}

			result.m_message = message.toString();
		} catch (Exception e) {
			LogUtil.error("set resultData error message error", e);
		}
	}

	/**
	 * Read the configuration file and place the Error code and error message correspond to the Map
	 * object, Map<ErrorCode,ErrorMessageAndSolution> ErrorCode: error code
	 * ErrorMessageAndSolution|Solution
	 * 
	 * @return
	 */
	private Map<Integer, String> readSvsErrCodeProperties() {
		Map<Integer, String> propertiesMap = new HashMap<Integer, String>();
		Properties properties = new Properties();

		URL url = this.getClass().getClassLoader().getResource("svs_error_code.properties");

		if (url == null) {
			return propertiesMap;
		}
		String path = url.getPath();

		try {
			FileInputStream fileInputStream = new FileInputStream(path);
			properties.load(fileInputStream);

			// 遍历所有配置项
			for (String key : properties.stringPropertyNames()) {
				String value = properties.getProperty(key);
				propertiesMap.put(Integer.parseInt(key), value);
			}
		} catch (Exception e) {
			LogUtil.error("read errorCode properties file error", e);
		}

		return propertiesMap;
	}

}
