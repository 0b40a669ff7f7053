/*
 * Lists the service constants, each with an integer code and a short lowercase label. A static
 * lookup turns a code back into its label, and toString shows both.
 */
package com.qx.wz.nlp.ability;

public enum ServiceList {
    ANDROID_SERVICE_NLP(0, "nlp"),
    ANDROID_SERVICE_MAGIC(1, "magic"),
    ANDROID_SERVICE_READMI5(2, "hm5"),
    ANDROID_SERVICE_LOCATIONS(3,"locations");

    private final int code;
    private final String message;

    ServiceList(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Walks values() in declaration order and returns the label whose code equals the argument, so
     * 2 yields "hm5". Codes such as -1 or 4 match nothing and return null.
     */
    public static String getMessageByCode(int code) {
        ServiceList[] values = ServiceList.values();
        if (values == null || values.length == 0) {
            return null;
        }

        for (ServiceList service : values) {
            if (service == null) {
                continue;
            }
            if (code == service.getCode()) {
                return service.getMessage();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Output looks like "3 locations", not the constant name.
        return this.code + " " + this.message;
    }
}
