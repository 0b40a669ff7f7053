/*
 * Pairs a row id with its JSON text, as built by queryRecords and consumed by deleteRecords.
 */
package com.milafen.android.common.db;

public class Record {

    public long id;
    public String jsonValue;

    public Record() {

    }

    public Record(long id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Record) {
            Record record = (Record) o;
            if (this.id == record.id) {
                if (this.jsonValue != null && this.jsonValue.equals(record.jsonValue)) {
                    return true;
                }
                // Two records are equal when their ids match and their JSON strings are equal or
                // both null; this line covers the case where both are null.
                if (this.jsonValue == record.jsonValue) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Record:{" + id + "," + jsonValue + "}";
    }
}
