package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.FindCertReq;

/**
 * 产生加密密钥的请求对象（按证书别名、十六进制SN或DN查找证书）
 * 
 */
public class NewCipherBySnReq extends FindCertReq {
}
