package com.meltevo.svs.client.enums;

/**
 * 密钥生成位置
 */
public enum CipherPositionEnum {

    /** 客户端 */
    CLIENT,

    /** 依赖服务端 */
    SERVER
}
