package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.core.exception.KcException;

/**
 * 加密算法对象工厂
 */
public interface KcCipherFactory {

    /**
     * @param oid 算法标识
     * @return 算法对象
     */
    Object getCipher(String oid) throws KcException;
}
