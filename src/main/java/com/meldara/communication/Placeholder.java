/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.meldara.communication;

class Placeholder {}
