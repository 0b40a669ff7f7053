package com.meldara.communication;

/**
 * The library's string ids, taken from the app's resources.
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int communication_wait_to_log_in = com.bravinor.store.R.string.communication_wait_to_log_in;
        public static final int communication_wait_to_check_is_online = com.bravinor.store.R.string.communication_wait_to_check_is_online;
        public static final int communication_wait_to_check_user_and_password = com.bravinor.store.R.string.communication_wait_to_check_user_and_password;
    }
}
