package com.bravinor.store.lib.voice;

public class BaiduTTSNotification {
}
