/*
 * Names message types by code and name. Unlike the other lookups here, both lookups return null
 * for an unknown key.
 */
package com.meltevo.svs.client.enums;

/**
 * 消息枚举
 */
public enum MessageEnum {

    signData(1, "signData");


    private int value;
    private String defName;

    private MessageEnum(int value, String defName) {
        this.value = value;
        this.defName = defName;
    }

    public int value() {
        return this.value;
    }

    public String defName() {
        return this.defName;
    }

    /**
     * @return 枚举，找不到返回 null
     */
    public static MessageEnum valueOf(int value) {
        // For example, 1 gives signData, while 2 gives null, so callers must check the result
        // before using it.
        for (MessageEnum e : MessageEnum.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }


    public static MessageEnum nameOf(String defName) {
        // A null name does not throw, because the stored name is the receiver of equals, and it
        // returns null.
        for (MessageEnum e : MessageEnum.values()) {
            if (e.defName.equals(defName)) {
                return e;
            }
        }
        return null;
    }
}
