/*
 * Holds a receiver's model and a set of flags as public fields that callers read and write
 * directly. reset() returns the model and the lettered flags to their starting values: Unknown, B
 * through P false, Q and R true. The nested enum maps numeric model codes to constants through a
 * lazily built table.
 */
package com.meldara.communication;

import java.util.HashMap;

class ReceiverStatus {
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public boolean flagM;
    public boolean flagN;
    public boolean flagO;
    public boolean flagP;
    public ReceiverModel model = ReceiverModel.Unknown;
    public boolean flagQ = true;
    public boolean flagR = true;
    /** Capabilities that the mode bytes above do not name; not read from the receiver. */
    public boolean innerUhfSupported = true, diffSupported = true, customDataEnabled, extraDataEnabled;

    /**
     * The four capability fields on the line above are left untouched, so they keep whatever value
     * was last assigned.
     */
    public final void reset() {
        this.model = ReceiverModel.Unknown;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = false;
        this.flagH = false;
        this.flagI = false;
        this.flagJ = false;
        this.flagK = false;
        this.flagL = false;
        this.flagM = false;
        this.flagN = false;
        this.flagO = false;
        this.flagP = false;
        this.flagQ = true;
        this.flagR = true;
    }


    /**
     * Codes have gaps (2, 3, 9, 16-19 and 30 are unused). fromCode maps any code without a
     * constant to Unknown; for example, 21 gives V90 and 2 gives Unknown.
     */
    public static enum ReceiverModel {
        Unknown(0),
        V8(1),
        V30(4),
        A8(5),
        F61(6),
        F66(7),
        H32(8),
        Standard(10),
        Classic(11),
        Deluxe(12),
        Compass(13),
        A10(14),
        V60(15),
        iRTK2(20),
        V90(21),
        A12(22),
        F91(23),
        iRTK2_Ultimate(24),
        V90_Expert(25),
        A12_Deluxe(26),
        V90_Plus(27),
        F91_Expert(28),
        iRTK2_Base(29),
        V100(31),
        iRTK3(32),
        A20(33),
        QBOX8(34),
        QBOX5(35);

        // Created lazily because the constants register themselves before static initializers run.
        private static HashMap<Integer, ReceiverModel> lookup;

        private int code;

        ReceiverModel(int code) {
            this.code = code;
            lookupTable().put(code, this);
        }

        public static ReceiverModel fromCode(int code) {
            ReceiverModel model = lookupTable().get(code);
            if (model == null) {
                model = Unknown;
            }
            return model;
        }

        /**
         * Synchronized lazy creation; the map is filled once, while the enum constants are
         * constructed during class initialization.
         */
        private static synchronized HashMap<Integer, ReceiverModel>
        lookupTable() {
            if(lookup == null) {
                lookup = new HashMap<Integer, ReceiverModel>();
            }
            return lookup;
        }
    }
}
