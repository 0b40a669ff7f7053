// Stand-in for the galbedex FPV library's PTZAction (vendor SDK, not served): gimbal moves the controls send.
package com.galbedex.fpvlibrary.enums;

public enum PTZAction {
    UP, DOWN, FRONT, LEFT, RIGHT, TOP, BOTTOM
}
