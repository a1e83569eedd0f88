package com.meltevo.svs.bss.model;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.client.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

public class VerifyCertOptReqModel
{
	
	private boolean allowListFlag = true;
	
	private boolean crlFlag = true;
	
	private boolean certChainFlag = true;
	
	private boolean certValidFlag = true;
	
	private boolean verifyCertFlag = true;
	
	private String caName = "";
	
	private String ocspUrl = "";
	
	private List<String> b64CertChain = new ArrayList<String>();
	

	public VerifyCertOptReqModel() {
		this.allowListFlag = ClientConfig.getVerifyAllowListFlag();
		this.certChainFlag = ClientConfig.getVerifyChainFlag();
		this.certValidFlag = ClientConfig.getVerifyValidFlag();
		this.crlFlag = ClientConfig.getVerifyCrlFlag();
		this.verifyCertFlag = ClientConfig.getVerifyCertFlag();
	}
	
	

	/**
	 * @return the allowListFlag
	 */
	public boolean isAllowListFlag()
	{
		return allowListFlag;
	}
	
	/**
	 * @param allowListFlag the allowListFlag to set
	 */
	public void setAllowListFlag(boolean allowListFlag)
	{
		this.allowListFlag = allowListFlag;
	}
	
	/**
	 * @return the b64CertChain
	 */
	public List<String> getB64CertChain()
	{
		return b64CertChain;
	}

	/**
	 * @param b64CertChain the b64CertChain to set
	 */
	public void setB64CertChain(List<String> b64CertChain)
	{
		this.b64CertChain = b64CertChain;
	}

	/**
	 * @return the crlFlag
	 */
	public boolean isCrlFlag()
	{
		return crlFlag;
	}

	/**
	 * @param crlFlag the crlFlag to set
	 */
	public void setCrlFlag(boolean crlFlag)
	{
		this.crlFlag = crlFlag;
	}

	/**
	 * @return the certChainFlag
	 */
	public boolean isCertChainFlag()
	{
		return certChainFlag;
	}

	/**
	 * @param certChainFlag the certChainFlag to set
	 */
	public void setCertChainFlag(boolean certChainFlag)
	{
		this.certChainFlag = certChainFlag;
	}

	/**
	 * @return the certValidFlag
	 */
	public boolean isCertValidFlag()
	{
		return certValidFlag;
	}

	/**
	 * @param certValidFlag the certValidFlag to set
	 */
	public void setCertValidFlag(boolean certValidFlag)
	{
		this.certValidFlag = certValidFlag;
	}

	/**
	 * @return the verifyCertFlag
	 */
	public boolean isVerifyCertFlag()
	{
		return verifyCertFlag;
	}

	/**
	 * @param verifyCertFlag the verifyCertFlag to set
	 */
	public void setVerifyCertFlag(boolean verifyCertFlag)
	{
		this.verifyCertFlag = verifyCertFlag;
	}
	
	/**
	 * @return the caName
	 */
	public String getCaName()
	{
		return caName;
	}

	/**
	 * @param caName the caName to set
	 */
	public void setCaName(String caName)
	{
		this.caName = caName;
	}

	/**
	 * @return the ocspUrl
	 */
	public String getOcspUrl()
	{
		return ocspUrl;
	}

	/**
	 * @param ocspUrl the ocspUrl to set
	 */
	public void setOcspUrl(String ocspUrl)
	{
		this.ocspUrl = ocspUrl;
	}



	/**
	 * @param b64Cert the b64Cert to add 到证书链中
	 */
	public void addCertChain(String b64Cert)
	{
		this.b64CertChain.add(b64Cert);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder();
		
		if(this.crlFlag == false)
		{
		    buff.append("<crl_flag>1</crl_flag>");
		}
		if(this.certChainFlag == false)
		{
		    buff.append("<cert_chain_flag>1</cert_chain_flag>");
		}
		if(this.certValidFlag == false)
		{
		    buff.append("<cert_validity_flag>1</cert_validity_flag>");
		}
		if(this.verifyCertFlag == false)
		{
		    buff.append("<verify_cert_flag>1</verify_cert_flag>");
		}
		if(StringUtil.isNotEmpty(this.caName))
		{
			buff.append("<ca_name>");
			buff.append(this.caName);
			buff.append("</ca_name>");
		}
		if(StringUtil.isNotEmpty(this.ocspUrl))
		{
			buff.append("<ocsp_url>");
			buff.append(this.ocspUrl);
			buff.append("</ocsp_url>");
		}
		if(this.b64CertChain != null && this.b64CertChain.size() != 0)
		{
			buff.append("<cert_chain>");
			for(String cert : this.b64CertChain)
			{
				buff.append("<b64_cert>");
				buff.append(cert);
				buff.append("</b64_cert>");
			}
			buff.append("</cert_chain>");
		}
		
		return buff.toString();
	}


	
}
