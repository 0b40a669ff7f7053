package com.qx.wz.nlp.utils;

import com.qx.wz.collect.observable.ObservableField;

/**
 * Switches of the network location module, changed by the server config.
 */
public class NlpConfig {
    /** Network location on or off (default on). */
    public static ObservableField<Boolean> MODEL_NLP_SWICH = new ObservableField<>(true);
    /** Interval of network location requests, ms (default 10 s). */
    public static ObservableField<Long> NLP_INTERVAL_TIME = new ObservableField<>(10 * 1000L);
}
