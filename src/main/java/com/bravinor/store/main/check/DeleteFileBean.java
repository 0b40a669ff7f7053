/*
 * Pairs a folder name fixed at construction with a check flag that setCheck changes in place.
 */
package com.bravinor.store.main.check;

/**
 * A month folder of job records in the delete list, with its check state.
 */
public class DeleteFileBean {
    private final String name;
    private boolean check;

    public DeleteFileBean(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Changes this object only; any list holding it sees the new state.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
