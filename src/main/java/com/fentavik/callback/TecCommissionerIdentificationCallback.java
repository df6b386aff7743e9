package com.fentavik.callback;

import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;

/**
 * How the personal identification steps report to their host: a step saved (go on), or 上一步 with the
 * unvalidated input (go back).
 */
public interface TecCommissionerIdentificationCallback {

    void onTecCommissionerIdentificationResult(int step, TecCommissionerIdentificationInfo info);

    void onTecCommissionerIdentificationBack(TecCommissionerIdentificationInfo info);
}
