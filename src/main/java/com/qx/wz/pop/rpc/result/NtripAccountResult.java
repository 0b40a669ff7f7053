/*
 * Result typed to NtripAccount; each constructor passes its payload, code and message, or all
 * three, on to the matching Result constructor.
 */
package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.NtripAccount;

/**
 * @Description NTRIP 账号
 */

public class NtripAccountResult extends Result<NtripAccount> {
    public NtripAccountResult() {
    }

    public NtripAccountResult(NtripAccount result) {
        super(result);
    }

    public NtripAccountResult(int code, String msg) {
        super(code, msg);
    }

    public NtripAccountResult(int code, String msg, NtripAccount result) {
        super(code, msg, result);
    }
}
