package com.fentavik.callback;

import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;

/**
 * The service-register wizard's host, called by its step fragments.
 */
public interface TecCommissionerServiceRegisterCallback {

    /**
     * The step was saved: steps 1 and 2 go on to the next step, step 3 finishes the register.
     */
    void onTecCommissionerServiceRegisterResult(int step, TecCommissionerServiceRegisterInfo info);

    /**
     * 上一步: keep the input and go one step back.
     */
    void onTecCommissionerServiceRegisterBack(TecCommissionerServiceRegisterInfo info);
}
