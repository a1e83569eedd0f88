package com.meltevo.svs.bss.model.cnaps2;

/**
 * 原始数据签名
 *
 */
public class DetachSignReq extends RawSignReq {
}
