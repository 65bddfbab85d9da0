/*
 * Stand-in for the CMCC high-precision positioning SDK (com.cmcc.sy.hap.sdk, not to be had here):
 * the service port to use; the stand-in reaches the correction caster on the port of the setting
 * "stubs.caster.port" for it.
 */
package com.cmcc.sy.hap.sdk;

public enum ServerPortEnum {
    CMCC_PORT_B
}
