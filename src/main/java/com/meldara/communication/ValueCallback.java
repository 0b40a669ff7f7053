/*
 * Generic single-method consumer that receives one value of type T.
 */
package com.meldara.communication;

interface ValueCallback<T> {
    public void accept(T value);
}
