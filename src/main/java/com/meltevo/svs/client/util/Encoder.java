package com.meltevo.svs.client.util;

import com.meltevo.svs.exception.EncodingException;

/**
     * 编码器
     */

    public interface Encoder<T, R> {

        /**
         * 一个编码器接口，用于将源对象从一种类型转换为另一种类型。
         *
         * @param t Object to encode.
         * @return encoded object
         */
        R encode(T t) throws EncodingException;
    }
