/*
 * Request type with no fields of its own, so it carries only what BaseReq defines.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.req.BaseReq;

public class MyCertInfoReq extends BaseReq {
}
