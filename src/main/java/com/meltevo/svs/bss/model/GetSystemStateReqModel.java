/*
 * Request model holding a host address, which can be set through the constructor or the setter.
 */
package com.meltevo.svs.bss.model;

public class GetSystemStateReqModel extends BaseReqModel {
    private String hostAddr;

    public GetSystemStateReqModel(String hostAddr) {
        this.hostAddr = hostAddr;
    }

    /**
     * The no-argument form leaves hostAddr null until it is set.
     */
    public GetSystemStateReqModel() {
    }

    public String getHostAddr() {
        return hostAddr;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }
}
