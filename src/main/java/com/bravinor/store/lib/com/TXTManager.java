package com.bravinor.store.lib.com;

public class TXTManager {
}
