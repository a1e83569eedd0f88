/*
 * Carries the result of private-key decryption as two Base64 fields, a recovered key and an
 * original text; the class sets no rule on which one is filled.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 私钥解密响应对象
 *
 */
public class PrivateKeyDecryptResp extends BaseRespModel {

   /**
    * 密钥数据(BASE64编码)
    */
   private String b64Cipher;

   /**
    * 原文(BASE64编码)
    */
   private String b64OriginData;

   public String getB64Cipher() {
      return b64Cipher;
   }

   public void setB64Cipher(String b64Cipher) {
      this.b64Cipher = b64Cipher;
   }

   public String getB64OriginData() {
      return b64OriginData;
   }

   public void setB64OriginData(String b64OriginData) {
      this.b64OriginData = b64OriginData;
   }
}
