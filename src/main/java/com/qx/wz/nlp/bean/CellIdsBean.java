/*
 * Turns a collected cell into one line of text: the constructor picks the radio type by
 * instanceof, takes that type's four id fields in a fixed order, and toString returns the result.
 */
package com.qx.wz.nlp.bean;

import com.qx.wz.collect.data.Cdma;
import com.qx.wz.collect.data.Cell;
import com.qx.wz.collect.data.Gsm;
import com.qx.wz.collect.data.Lte;
import com.qx.wz.collect.data.Umts;

/**
 * The identity of one cell as text, e.g. "lte:460,0,6144,123456789".
 */
public class CellIdsBean {

    /**
     * Set once in the constructor and never changed, so toString always returns the same text.
     */
    private final String text;

    public CellIdsBean(Cell cell) {
        if (cell instanceof Gsm) {
            Gsm c = (Gsm) cell;
            text = "gsm:" + c.mcc + "," + c.mnc + "," + c.lac + "," + c.cid;
        } else if (cell instanceof Cdma) {
            Cdma c = (Cdma) cell;
            text = "cdma:" + c.mcc + "," + c.sid + "," + c.nid + "," + c.bid;
        } else if (cell instanceof Umts) {
            Umts c = (Umts) cell;
            text = "umts:" + c.mcc + "," + c.mnc + "," + c.lac + "," + c.cid;
        } else if (cell instanceof Lte) {
            Lte c = (Lte) cell;
            text = "lte:" + c.mcc + "," + c.mnc + "," + c.tac + "," + c.cid;
        } else {
            // Any other Cell, and also null (instanceof is false for null), falls back to
            // String.valueOf, so null gives "null".
            text = String.valueOf(cell);
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
