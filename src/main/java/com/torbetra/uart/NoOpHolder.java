/*
 * Declares an empty class with no fields or methods.
 */
package com.torbetra.uart;

class NoOpHolder {
}
