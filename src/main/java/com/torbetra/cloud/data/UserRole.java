/*
 * Wraps a role code. valueOf builds a new instance on every call and equals is not overridden, so
 * two roles with the same code are not equal.
 */
package com.torbetra.cloud.data;

/**
 * Role code of a cloud user, as the login reply gives it.
 */
public class UserRole {
    private final int code;

    private UserRole(int code) {
        this.code = code;
    }

    public static UserRole valueOf(int code) {
        return new UserRole(code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
