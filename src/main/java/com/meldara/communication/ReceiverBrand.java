/*
 * Lists receiver brands and derives a brand from a device type by checking three fixed groups in
 * order.
 */
package com.meldara.communication;

import com.meldara.communication.object.EnumDeviceType;

import java.util.Arrays;

enum ReceiverBrand {
    NovAtel,
    Cmc,
    Csi,
    K5,
    ISuite,
    unknow,
    Magellan,
    Trimble,
    UniCore,
    SiRF,
    SiRF_IT600,
    HXHD,
    Ublox;

    public static ReceiverBrand fromDeviceType(EnumDeviceType deviceType) {
        EnumDeviceType[] novAtelTypes = {EnumDeviceType.QBOX8, EnumDeviceType.QBOX8_U};
        EnumDeviceType[] ubloxTypes = {EnumDeviceType.QBOX5, EnumDeviceType.QBOX6};
        EnumDeviceType[] trimbleTypes = {EnumDeviceType.V100, EnumDeviceType.V90, EnumDeviceType.V90_PLUS};

        // QBOX8 and QBOX8_U give NovAtel, QBOX5 and QBOX6 give Ublox, and V100, V90 and V90_PLUS
        // give Trimble; any other type, including null, falls through to unknow.
        if (Arrays.asList(novAtelTypes).contains(deviceType)) {
            return NovAtel;
        }
        if (Arrays.asList(ubloxTypes).contains(deviceType)) {
            return Ublox;
        }
        if (Arrays.asList(trimbleTypes).contains(deviceType)) {
            return Trimble;
        }

        return unknow;
    }
}
