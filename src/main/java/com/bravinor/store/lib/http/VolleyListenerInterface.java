package com.bravinor.store.lib.http;

public class VolleyListenerInterface {
}
