package com.bravinor.store.main;

/**
 * Screen on/off listener; MainActivity only keeps a field of it.
 */
public class ScreenListener {
}
