package com.bravinor.store.lib.cloud;

public class SendTracksUtil {
}
