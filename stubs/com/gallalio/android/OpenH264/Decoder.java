// Stand-in for the gallalio OpenH264 decoder (native OpenH264 wrapper, not in the first commit): it holds no native decoder, so destroy frees nothing.
package com.gallalio.android.OpenH264;

public class Decoder {

    public void destroy() {
    }
}
