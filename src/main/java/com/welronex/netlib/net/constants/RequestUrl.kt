/*
 * Holds compile-time endpoint strings, with a sync address and a get address for each of two
 * hosts. Each pair shares the same port and paths and differs only in host.
 */
package com.welronex.netlib.net.constants

object RequestUrl {
    /*===============================
      ——      CMCC URL    ——
    ===============================*/
    const val syncCmccSnUrl: String = "http://203.0.113.1:8399/api/diff_status"
    const val getCmccSnUrl: String = "http://203.0.113.1:8399/api/get_diff_account"

    /*===============================
      ——      CMCC TEST URL    ——
    ===============================*/

    const val syncCmccSnTestUrl: String = "http://203.0.113.2:8399/api/diff_status"
    const val getCmccSnTestUrl: String = "http://203.0.113.2:8399/api/get_diff_account"
}
