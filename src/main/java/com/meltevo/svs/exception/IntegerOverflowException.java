package com.meltevo.svs.exception;

/**
 * 整型溢出
 */
public class IntegerOverflowException extends RuntimeException {



}
