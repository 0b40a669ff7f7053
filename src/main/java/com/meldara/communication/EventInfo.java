/*
 * A write-only record of an event's name, count, date and flag; each setter stores its argument as
 * given, with no checks, and the Date is kept by reference.
 */
package com.meldara.communication;

import java.util.Date;

class EventInfo {
    private String name;
    private int count;
    private Date date;
    private boolean flag;

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
