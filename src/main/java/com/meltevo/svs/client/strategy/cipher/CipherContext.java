package com.meltevo.svs.client.strategy.cipher;

public class CipherContext {

    /**
     * 根据加密算法获取实现类对象
     * @param algName 算法
     * @return CipherStrategy
     */
    public static CipherStrategy getInstance(String algName) {
        return CipherMap.map.get(algName);
    }
}
