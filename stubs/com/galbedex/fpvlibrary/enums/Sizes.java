// Stand-in for the galbedex FPV library's Sizes (vendor SDK, not served): video modes UsbSerialControl sets.
package com.galbedex.fpvlibrary.enums;

public enum Sizes {
    Size_320x240, Size_640x480, Size_640x480_900k, Size_1280x720_1500k
}
