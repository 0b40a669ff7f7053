package com.bravinor.store.lib.mavlink;

import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_id_cloud_error_report;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_complete;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_list;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_ack;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_data;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_fetch_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_work_information;
import com.bravinor.store.lib.mavlink.common.*;

import java.io.Serializable;

/**
 * A MAVLink v1 frame: 0xFE, len, seq, sysid, compid, msgid, payload, then the CRC-16/MCRF4XX
 * (X.25) of everything after 0xFE, finished with the message's CRC extra.
 */
public class MAVLinkPacket implements Serializable {
    private static final long serialVersionUID = 2095947771227815314L;

    public static final int MAVLINK_STX = 254;
    public static final int HEADER_LEN = 6;

    public int len;
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public MAVLinkPayload payload;
    public CRC crc;

    public MAVLinkPacket() {
        payload = new MAVLinkPayload();
    }

    /**
     * CRC extra of each message id: the standard ArduPilot values, and for the project's own
     * messages the value MAVLink's generator gives for their name and fields.
     */
    public static int crcExtra(int msgid) {
        switch (msgid) {
            case 0: return 50;      // HEARTBEAT
            case 1: return 124;     // SYS_STATUS
            case 9: return 228;     // MISSION_MESSAGE
            case 10: return 21;     // PROMPT
            case 11: return 89;     // SET_MODE
            case 15: return 106;    // SERIAL_NUMBER_ITEM
            case 16: return 40;     // SERIAL_NUMBER_REQUEST
            case 17: return 150;    // CLOUD_TOKEN
            case 20: return 214;    // PARAM_REQUEST_READ
            case 21: return 159;    // PARAM_REQUEST_LIST
            case 22: return 220;    // PARAM_VALUE
            case 23: return 168;    // PARAM_SET
            case 24: return 24;     // GPS_RAW_INT
            case 30: return 39;     // ATTITUDE
            case 33: return 104;    // GLOBAL_POSITION_INT
            case 35: return 244;    // RC_CHANNELS_RAW
            case 36: return 222;    // SERVO_OUTPUT_RAW
            case 39: return 254;    // MISSION_ITEM
            case 40: return 230;    // MISSION_REQUEST
            case 41: return 28;     // MISSION_SET_CURRENT
            case 43: return 132;    // MISSION_REQUEST_LIST
            case 44: return 221;    // MISSION_COUNT
            case 47: return 153;    // MISSION_ACK
            case 53: return 95;     // AB_LINE_POINT
            case 56: return 87;     // NOFLY_ZONE_DATA
            case 57: return 182;    // NOFLY_ZONE_ACK
            case 59: return 88;     // AUTONOMOUS_WORK
            case 60: return 121;    // WORK_INFORMATION
            case 62: return 183;    // NAV_CONTROLLER_OUTPUT
            case 65: return 118;    // RC_CHANNELS
            case 68: return 185;    // OBSTACLE_AVOIDANCE
            case 71: return 198;    // CLOUD_ERROR_REPORT
            case 72: return 69;     // BATTERY_ZF
            case 73: return 38;     // MISSION_ITEM_BREAKPOINT (MISSION_ITEM_INT layout)
            case 74: return 20;     // VFR_HUD
            case 76: return 152;    // COMMAND_LONG
            case 77: return 143;    // COMMAND_ACK
            case 95: return 158;    // CLEAR_WORK_INFORMATION
            case 96: return 133;    // BREAKPOINT_AND_PROJECTPOINT
            case 97: return 207;    // MISSION_ITEM_WORKSPACE
            case 98: return 11;     // MISSION_ITEM_WORKSPACE_REQUEST
            case 116: return 76;    // SCALED_IMU2
            case 117: return 128;   // LOG_REQUEST_LIST
            case 121: return 237;   // LOG_ERASE
            case 124: return 87;    // GPS2_RAW
            case 141: return 249;   // MISSION_REISSUE_COMPLETE
            case 142: return 208;   // MISSION_REISSUE_LIST
            case 175: return 138;   // RALLY_POINT
            case 176: return 234;   // RALLY_FETCH_POINT
            case 188: return 140;   // ID_FIRMWARE_UPDATE_DATA
            case 189: return 116;   // ID_FIRMWARE_UPDATE_CMD
            case 241: return 90;    // VIBRATION
            case 253: return 83;    // STATUSTEXT
            default: return 0;
        }
    }

    public boolean payloadIsFilled() {
        return payload.size() >= len;
    }

    /**
     * CRC over len, seq, sysid, compid, msgid and the payload, finished with the CRC extra.
     */
    public void generateCRC() {
        crc = new CRC();
        crc.update_checksum(len);
        crc.update_checksum(seq);
        crc.update_checksum(sysid);
        crc.update_checksum(compid);
        crc.update_checksum(msgid);
        for (int i = 0; i < len; i++) {
            crc.update_checksum(payload.getData().get(i));
        }
        crc.finish_checksum(msgid);
    }

    /**
     * The whole frame, ready to send.
     */
    public byte[] encodePacket() {
        byte[] buffer = new byte[HEADER_LEN + len + 2];
        int i = 0;
        buffer[i++] = (byte) MAVLINK_STX;
        buffer[i++] = (byte) len;
        buffer[i++] = (byte) seq;
        buffer[i++] = (byte) sysid;
        buffer[i++] = (byte) compid;
        buffer[i++] = (byte) msgid;
        for (int j = 0; j < len; j++) {
            buffer[i++] = payload.getData().get(j);
        }
        generateCRC();
        buffer[i++] = (byte) crc.getLSB();
        buffer[i] = (byte) crc.getMSB();
        return buffer;
    }

    /**
     * The message class of this packet's id, filled from the payload; null for an unknown id.
     */
    public MAVLinkMessage unpack() {
        switch (msgid) {
            case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT: return new msg_heartbeat(this);
            case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS: return new msg_sys_status(this);
            case msg_vibration.MAVLINK_MSG_ID_VIBRATION: return new msg_vibration(this);
            case msg_mission_message.MAVLINK_MSG_ID_MISSION_ITEM: return new msg_mission_message(this);
            case msg_prompt.MAVLINK_MSG_ID: return new msg_prompt(this);
            case msg_set_mode.MAVLINK_MSG_ID_SET_MODE: return new msg_set_mode(this);
            case msg_serial_number_item.MAVLINK_MSG_ID: return new msg_serial_number_item(this);
            case msg_serial_number_request.MAVLINK_MSG_ID: return new msg_serial_number_request(this);
            case msg_cloud_token.MAVLINK_MSG_ID_CLOUD_TOKEN: return new msg_cloud_token(this);
            case msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ: return new msg_param_request_read(this);
            case msg_param_request_list.MAVLINK_MSG_ID_PARAM_REQUEST_LIST: return new msg_param_request_list(this);
            case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE: return new msg_param_value(this);
            case msg_param_set.MAVLINK_MSG_ID_PARAM_SET: return new msg_param_set(this);
            case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT: return new msg_gps_raw_int(this);
            case msg_attitude.MAVLINK_MSG_ID_ATTITUDE: return new msg_attitude(this);
            case msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT: return new msg_global_position_int(this);
            case msg_rc_channels_raw.MAVLINK_MSG_ID_RC_CHANNELS_RAW: return new msg_rc_channels_raw(this);
            case msg_servo_output_raw.MAVLINK_MSG_ID_SERVO_OUTPUT_RAW: return new msg_servo_output_raw(this);
            case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM: return new msg_mission_item(this);
            case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST: return new msg_mission_request(this);
            case msg_mission_set_current.MAVLINK_MSG_ID_MISSION_SET_CURRENT: return new msg_mission_set_current(this);
            case msg_mission_request_list.MAVLINK_MSG_ID_MISSION_REQUEST_LIST: return new msg_mission_request_list(this);
            case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT: return new msg_mission_count(this);
            case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK: return new msg_mission_ack(this);
            case msg_ab_line_point.MAVLINK_MSG_ID: return new msg_ab_line_point(this);
            case msg_nofly_zone_data.MAVLINK_MSG_ID_NOFLY_ZONE_DATA: return new msg_nofly_zone_data(this);
            case msg_nofly_zone_ack.MAVLINK_MSG_ID_NOFLY_ZONE_ACK: return new msg_nofly_zone_ack(this);
            case msg_autonomous_work.MAVLINK_MSG_ID_AUTONOMOUS_WORK: return new msg_autonomous_work(this);
            case msg_work_information.MAVLINT_MSG_ID_WORK_INFORMATION: return new msg_work_information(this);
            case msg_nav_controller_output.MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT: return new msg_nav_controller_output(this);
            case msg_rc_channels.MAVLINK_MSG_ID_RC_CHANNELS: return new msg_rc_channels(this);
            case msg_obstacle_avoidance.MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE: return new msg_obstacle_avoidance(this);
            case msg_id_cloud_error_report.MAVLINK_MSG_ID_CLOUD_ERROR_REPORT: return new msg_id_cloud_error_report(this);
            case msg_battery_zf_t.MAVLINK_MSG_ID_BATTERY_ZF: return new msg_battery_zf_t(this);
            case msg_mission_item_breakpoint.MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT: return new msg_mission_item_breakpoint(this);
            case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD: return new msg_vfr_hud(this);
            case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG: return new msg_command_long(this);
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK: return new msg_command_ack(this);
            case msg_clear_work_information.MAVLINK_MSG_ID: return new msg_clear_work_information(this);
            case msg_breakpoint_and_projectpoint.MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT: return new msg_breakpoint_and_projectpoint(this);
            case msg_mission_item_workspace.MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE: return new msg_mission_item_workspace(this);
            case msg_mission_item_workspace_request.MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST: return new msg_mission_item_workspace_request(this);
            case msg_scaled_imu2.MAVLINK_MSG_ID_SCALED_IMU2: return new msg_scaled_imu2(this);
            case msg_log_request_list.MAVLINK_MSG_ID_LOG_REQUEST_LIST: return new msg_log_request_list(this);
            case msg_log_erase.MAVLINK_MSG_ID_LOG_ERASE: return new msg_log_erase(this);
            case msg_gps2_raw.MAVLINK_MSG_ID_GPS2_RAW: return new msg_gps2_raw(this);
            case msg_mission_reissue_complete.MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE: return new msg_mission_reissue_complete(this);
            case msg_mission_reissue_list.MAVLINK_MSG_ID_MISSION_REISSUE_LIST: return new msg_mission_reissue_list(this);
            case msg_rally_point.MAVLINK_MSG_ID_RALLY_POINT: return new msg_rally_point(this);
            case msg_rally_fetch_point.MAVLINK_MSG_ID_RALLY_FETCH_POINT: return new msg_rally_fetch_point(this);
            case msg_id_firmware_update_data.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA: return new msg_id_firmware_update_data(this);
            case msg_id_firmware_update_cmd.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_CMD: return new msg_id_firmware_update_cmd(this);
            case msg_statustext.MAVLINK_MSG_ID_STATUSTEXT: return new msg_statustext(this);
            default: return null;
        }
    }
}
