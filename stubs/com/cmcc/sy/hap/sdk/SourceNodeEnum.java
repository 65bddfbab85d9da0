/*
 * Stand-in for the CMCC high-precision positioning SDK (com.cmcc.sy.hap.sdk, not to be had here):
 * the correction source node; the stand-in asks the correction caster for the mount point named
 * like the node.
 */
package com.cmcc.sy.hap.sdk;

public enum SourceNodeEnum {
    NODE1
}
