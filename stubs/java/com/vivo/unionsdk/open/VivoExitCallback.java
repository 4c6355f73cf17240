/* Stand-in for the vivo union SDK (com.vivo.unionsdk.open), written for this project from its callers. */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
