package com.bravinor.store.lib.util.unit;

public class HttpUtil {
}
