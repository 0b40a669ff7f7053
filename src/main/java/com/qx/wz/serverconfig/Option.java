/*
 * Immutable holder of four strings and an Android Context, filled through the nested Buidler and
 * fixed at build. Configs.init takes one of these.
 */
package com.qx.wz.serverconfig;

import android.content.Context;

/**
 * Who asks for server settings: app key and secret, device id and type.
 */
public class Option {
    private final String ak;
    private final String as;
    private final String di;
    private final String dt;
    private final Context context;

    /**
     * Copies the builder's fields once, so later setter calls on the same Buidler don't change an
     * Option that is already built.
     */
    private Option(Buidler b) {
        ak = b.ak;
        as = b.as;
        di = b.di;
        dt = b.dt;
        context = b.context;
    }

    public String getAk() { return ak; }
    public String getAs() { return as; }
    public String getDi() { return di; }
    public String getDt() { return dt; }
    public Context getContext() { return context; }

    public static class Buidler {
        private String ak;
        private String as;
        private String di;
        private String dt;
        private Context context;

        public Buidler setAk(String ak) { this.ak = ak; return this; }
        public Buidler setAs(String as) { this.as = as; return this; }
        public Buidler setDi(String di) { this.di = di; return this; }
        public Buidler setDt(String dt) { this.dt = dt; return this; }
        public Buidler setContext(Context context) { this.context = context; return this; }

        /**
         * No field is checked here; any setter left uncalled leaves its field null.
         */
        public Option build() {
            return new Option(this);
        }
    }
}
