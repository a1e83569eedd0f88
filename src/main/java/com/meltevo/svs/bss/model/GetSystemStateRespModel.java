package com.meltevo.svs.bss.model;

/**
 * 获取系统状态的响应（只带基类的 errorCode / message / serviceVersion）
 */
public class GetSystemStateRespModel extends BaseRespModel {
}
