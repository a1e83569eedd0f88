/*
 * Holds a request to open a Base64 key envelope with the private key of the certificate given by a
 * hex serial number.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 私钥解密请求对象
 *
 */
public class PrivateKeyDecryptReq extends BaseReq {

   /**
    * 待私钥解密的密钥信封数据(BASE64编码)
    */
   private String b64EvpData;
   
   /**
    * 用于解密的证书SN(十六进制)
    */
   private String certSn;
   
   public String getB64EvpData() {
      return b64EvpData;
   }

   public void setB64EvpData(String b64EvpData) {
      this.b64EvpData = b64EvpData;
   }

   public String getCertSn() {
      return certSn;
   }

   /**
    * Stored as given, without checking the hex format.
    */
   public void setCertSn(String certSn) {
      this.certSn = certSn;
   }
   
}
