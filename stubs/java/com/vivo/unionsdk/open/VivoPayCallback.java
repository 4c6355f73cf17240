/* Stand-in for the vivo union SDK (com.vivo.unionsdk.open), written for this project from its callers. */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int statusCode, OrderResultInfo orderResultInfo);
}
