/*
 * Names the three kinds of key a certificate lookup can search by, each tagged with its own string
 * label.
 */
package com.meltevo.svs.client.enums;

/**
 * 查找证书类型
 */
public enum CertFindTypeEnum {

    DN("DN"),
    HEX_SN("HEX_SN"),
    Alias("Alias");

    private String name;

    private CertFindTypeEnum(String name) {
        this.name = name;
    }
}
