/*
 * Ten base and rover setup modes, named as text by ParamSetting.getSetModeMsg.
 */
package com.torbetra.model;

public enum SetMode {
    BaseUHF, BaseNtrip, BaseOutLink,
    RoverUHF, RoverOutLink, RoverCORS, RoverQx, RoverHpcQx, RoverHpcCORS, RoverHpcZHD;
}
