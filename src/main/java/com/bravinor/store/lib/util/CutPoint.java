package com.bravinor.store.lib.util;

public class CutPoint {
}
