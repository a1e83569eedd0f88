package com.meltevo.svs.client.util;

import com.meltevo.svs.exception.DecodingException;

/**
 * 解码器
 */

public interface Decoder<T, R> {

    /**
     *  一个解码器接口，用于将源对象从一种类型转换为另一种类型。
     *
     * @param t Object to decode.
     * @return decoded object
     */
    R decode(T t) throws DecodingException;
}
