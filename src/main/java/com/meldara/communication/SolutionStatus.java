/*
 * Maps solution-status codes to constants through a static map filled as each constant is built.
 * forValue turns any code into a constant, with UNKNOWN for codes that are not listed.
 */
package com.meldara.communication;

import java.util.HashMap;

/**
 * Solution Status.
 */
enum SolutionStatus {
    SOL_COMPUTED(0),
    INSUFFICIENT_OBS(1),
    NO_CONVERGENCE(2),
    SINGULARITY(3),
    COV_TRACE(4),
    TEST_DIST(5),
    COLD_START(6),
    V_H_LIMIT(7),
    VARIANCE(8),
    RESIDUALS(9),
    DELTA_POS(10),
    NEGATIVE_VAR(11),
    /**
     * Codes jump from 11 to 13 and then to 18, so 12 and 14 to 17 have no constant.
     */
    INTEGRITY_WARNING(13),
    PENDING(18),
    INVALID_FIX(19),
    UNAUTHORIZED(20),
    UNKNOWN(21);

    private static HashMap<Integer, SolutionStatus> statusMap;

    private int code;

    private SolutionStatus(int code) {
        this.code = code;
        getStatusMap().put(code, this);
    }

    /**
     * Unlisted codes fall back to UNKNOWN: forValue(12) and forValue(99) both give UNKNOWN, the
     * same constant that code 21 gives.
     */
    public static SolutionStatus forValue(int value) {
        SolutionStatus status = getStatusMap().get(value);
        if (status == null)
            status = SolutionStatus.UNKNOWN;
        return status;
    }

    /**
     * Lazy creation is needed because the constructors run before ordinary static initializers.
     */
    private static synchronized HashMap<Integer, SolutionStatus> getStatusMap() {
        if (statusMap == null) {
            statusMap = new HashMap<Integer, SolutionStatus>();
        }
        return statusMap;
    }
}
