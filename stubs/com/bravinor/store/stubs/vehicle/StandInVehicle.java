// Stand-in for the crop-spraying drone's flight controller: a small MAVLink v1 autopilot on a loopback UDP port.
package com.bravinor.store.stubs.vehicle;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Parser;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_complete;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_list;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_ack;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_data;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_fetch_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_work_information;
import com.bravinor.store.lib.mavlink.common.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A vehicle that lives in its own state: parameters, mission, work area, rally points, mode, arming
 * and a simple flight (climbs to the take-off altitude, descends when landing). It sends its
 * heartbeat and telemetry every second to 127.0.0.1:appPort (the app's H16 UDP link answers the
 * last sender) and answers what the app sends:
 * PARAM_REQUEST_READ / _LIST / PARAM_SET, the serial-number request (16, answered with 15), mission
 * upload and download (standard requests and the reissue protocol 141/142), work-area items (97/98),
 * rally points, SET_MODE and COMMAND_LONG take-off, land, arm/disarm and IMU calibration (home, mission item 0, is
 * where it last armed), and the 4G module's RTK
 * account (firmware data 188 / command 189: written field by field, read back field by field).
 * The 4G module also takes a firmware upgrade: version, numbered blocks, its own CRC-32 check, then the new GPRS_VER.
 * The flight controller takes its own firmware the same way (module 0) and reports the version it runs in msg 9.
 * A motor test (COMMAND_LONG 209) spins the asked motor only while disarmed, and the vehicle keeps its number.
 * In AUTO it flies on north at AB_LINE_SPEED; the job's flown and sprayed distances and sprayed area (from arming on)
 * go out in msg_autonomous_work and msg_prompt, and while it works in AUTO in msg_work_information (60). Its GPS
 * time is UTC.
 * Its spray pump and flowmeter report the measured amount (msg_prompt) and its remote control's sticks come in as
 * RC_CHANNELS, with the RC calibration commands 2502/2503 accepted while disarmed.
 * It keeps the no-fly zones the app sends (NOFLY_ZONE_DATA 56) and acks each with NOFLY_ZONE_ACK 57.
 */
public class StandInVehicle {

    public static final int SYSID = 1;
    public static final int COMPID = 1;

    private static final String[] PARAMETER_NAMES = {"AB_LINE_ABT_A", "AB_LINE_ABT_B", "AB_LINE_ABT_type",
            "AB_LINE_AUTO_EN", "AB_LINE_AWA", "AB_LINE_AWS", "AB_LINE_FD_DIST", "AB_LINE_SPEED", "AB_LINE_TYPE",
            "ACCEL_Z_P", "ACRO_YAW_P", "AHRS_ORIENTATION", "ANGLE_MAX", "AREACHK_ENABLE", "AREACHK_LFZVER",
            "AREACHK_NFZFVER", "AREACHK_NFZTVER", "AREAPOINT_TOTAL", "ATC_ACCEL_Y_MAX", "AUTO_TAKEOFF_ALT",
            "AUTO_TERRAIN_ALT", "AVOI_AUTODIS", "AVOI_AUTORUN", "AVOI_STOP_DIS", "AVOI_TYPE", "BATT_CELLNUM",
            "BATT_VOLT_MULT", "CIRCLE_CORNER", "CLOUD_CTRL_ARM", "CLOUD_CTRL_TYPE", "COMPASS_YAWC", "COPTER_TYPE",
            "EKF_USEGPSALT", "FENCE_ACTION", "FENCE_ALT_MAX", "FENCE_ENABLE", "FENCE_RADIUS", "FENCE_TYPE",
            "FLOWMETER_CHECK", "FLOW_PULSE", "FLOW_SPE_MAX", "FLOW_SPE_MIN", "FLTMODE1", "FLTMODE2", "FLTMODE3",
            "FLTMODE4", "FLTMODE5", "FLTMODE6", "FRAME", "FS_BATT_CAP", "FS_BATT_ENABLE", "FS_BATT_LAND_CAP",
            "FS_BATT_LAND_V", "FS_BATT_VOLTAGE", "FS_GCS_ENABLE", "FS_GCS_TIMEOUT", "FS_LEVEL_ENABLE",
            "FS_THR_ENABLE", "FS_THR_VALUE", "GPRS_ICCIDH", "GPRS_ICCIDL", "GPRS_ICCIDM", "GPRS_QXACTTIME",
            "GPRS_VER", "GPRS_VERLOAD", "GPS_POS1_X", "GPS_POS1_Y", "GPS_POS2_X", "GPS_POS2_Y", "GPS_YAW_OFF",
            "INS_POS1_X", "INS_POS1_Y", "LEVEL_FIAL", "MANUAL_AVOID_EN", "MODE1", "MODE2", "MODE3", "MODE4",
            "MODE5", "MODE6", "MODECHOOSE", "MOTO_IDLE", "MOT_SPIN_ARMED", "PILOT_ACCEL_Z", "PILOT_VELZ_MAX",
            "RALLY_TOTAL", "RATE_PIT_D", "RATE_PIT_P", "RATE_RLL_D", "RATE_RLL_P", "RC_FEEL_RP", "RNGFND_FF_KP_P",
            "RC1_MAX", "RC1_MIN", "RC2_MAX", "RC2_MIN", "RC3_MAX", "RC3_MIN", "RC4_MAX", "RC4_MIN", "RC5_MAX", "RC5_MIN",
            "RC6_MAX", "RC6_MIN", "RC7_MAX", "RC7_MIN", "RC8_MAX", "RC8_MIN",
            "RNGFND_KP_P", "RNGFND_TERRAIN", "RNGFND_TYPE", "RTL_CLIMB_MIN", "RTL_OR_BREAK", "SPRAY_FLOW_MU",
            "SPRAY_PERCENT", "SPRAY_RATE_MAX", "SPRAY_RATE_MIN", "SPRAY_SPEED_EN", "SPRAY_SPEED_MAX",
            "SPRAY_SPEED_MIN", "SPRAY_SPEED_TYPE", "SPRAY_SPRA_OFF", "SPRAY_SPRA_PER", "SPRAY_TURN_MAX",
            "SPRAY_TWO_PUMP", "SPRAY_WRAP_EN", "SPRY_I", "SPRY_P", "SWITCH_ADD_BREAK", "THR_MID",
            "TOTAL_RUN_TIME_S", "VELZ_DOWN_MAX", "VEL_XY_P", "WPNAV_ACCEL", "WPNAV_ACCEL_Z", "WPNAV_LOIT_BRAK",
            "WPNAV_LOIT_MAXA", "WPNAV_LOIT_SPEED", "WPNAV_RTL_SPEED", "WP_YAW_BEHAVIOR"};

    /** SYS_STATUS sensor bits: gyro, accelerometer, compass, GPS, RC receiver and the 4G (GPRS) module. */
    private static final int SENSORS = 1 | 2 | 4 | 32 | (1 << 16) | (1 << 23);

    private final int appPort;
    private final DatagramSocket socket;
    private final Parser parser = new Parser();
    private int sendSeq = 0;
    private volatile boolean running = false;
    private Thread receiver;
    private Thread clock;
    private final long bootTime = System.currentTimeMillis();

    // vehicle state
    private final Map<String, Float> parameters = new LinkedHashMap<>();
    private final List<String> parameterIndex = new ArrayList<>();
    private final List<MAVLinkMessage> received = new ArrayList<>();
    private final Set<Integer> dropOnce = new HashSet<>();
    private final TreeMap<Integer, msg_mission_item> mission = new TreeMap<>();
    private final TreeMap<Integer, msg_mission_item> upload = new TreeMap<>();
    private int uploadCount = -1;
    private long lastUploadActivity;
    private boolean downloadRequested = false;
    private final TreeMap<Integer, msg_mission_item_workspace> workspace = new TreeMap<>();
    private final TreeMap<Integer, msg_rally_point> rallyPoints = new TreeMap<>();
    private boolean armed = false;
    private boolean flying = false;
    private int mode = 0;                // STABILIZE
    private double latitude = 30.5728;
    private double longitude = 104.0668;
    private double homeLatitude = latitude, homeLongitude = longitude; // set again as the vehicle arms
    private double altitude = 0;         // metres above home
    private double targetAltitude = 0;
    private double climb = 0;
    private double voltage = 50.4;
    private int calibrationStep = -1;
    private final short[] serial = {1, 23, 4, 56, 789, 12345};
    private final TreeMap<Integer, String> rtkAccount = new TreeMap<>();
    private final TreeMap<Integer, int[]> noflyZones = new TreeMap<>();

    public StandInVehicle(int appPort) throws IOException {
        this.appPort = appPort;
        this.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        for (String name : PARAMETER_NAMES) {
            parameters.put(name, 0f);
            parameterIndex.add(name);
        }
        // Of the stored parameters, only a few are read to steer behaviour: AB_LINE_SPEED,
        // AB_LINE_FD_DIST, AUTO_TAKEOFF_ALT, FLOW_PULSE and BATT_CELLNUM. The rest, including
        // failsafes such as FS_GCS_TIMEOUT, FS_BATT_VOLTAGE and FENCE_ENABLE, are kept and echoed
        // but change nothing here, unlike a flight controller, which acts on them.
        parameters.put("FS_GCS_TIMEOUT", 5f);
        parameters.put("FRAME", 1f);
        parameters.put("COPTER_TYPE", 1f); // with FRAME 1: the Frame page's first type, a quad
        parameters.put("AUTO_TAKEOFF_ALT", 3f);
        parameters.put("AB_LINE_SPEED", 550f);
        parameters.put("SPRAY_PERCENT", 80f);
        parameters.put("FLOW_PULSE", 500f);  // the flowmeter's pulses per litre as set at the factory
        parameters.put("BATT_CELLNUM", 12f);
        parameters.put("FS_BATT_VOLTAGE", 44f);
        parameters.put("WPNAV_LOIT_SPEED", 500f);
        parameters.put("THR_MID", 500f);
        parameters.put("AREAPOINT_TOTAL", 0f);
        parameters.put("RALLY_TOTAL", 0f);
        parameters.put("GPRS_VER", 3710f);   // the 4G module's firmware
        parameters.put("GPRS_ICCIDH", 898604f);  // its SIM card's ICCID, in three parts
        parameters.put("GPRS_ICCIDM", 1234567f);
        parameters.put("GPRS_ICCIDL", 890123f);
    }

    /** The RTK account fields the 4G module holds, by id. */
    public synchronized Map<Integer, String> getRtkAccount() {
        return new TreeMap<>(rtkAccount);
    }

    /** The no-fly zones the app sent (lat, lng pairs in 1e-7 degrees), by their offset. */
    public synchronized Map<Integer, int[]> getNoflyZones() {
        return new TreeMap<>(noflyZones);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized void start() {
        running = true;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (running) {
                    DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(datagram);
                    } catch (IOException e) {
                        return;
                    }
                    for (int i = 0; i < datagram.getLength(); i++) {
                        MAVLinkPacket packet = parser.mavlink_parse_char(buffer[i] & 0xff);
                        if (packet != null) {
                            MAVLinkMessage msg = packet.unpack();
                            if (msg != null) {
                                handle(msg);
                            }
                        }
                    }
                }
            }
        }, "StandInVehicle-receive");
        clock = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    tick();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "StandInVehicle-clock");
        receiver.start();
        clock.start();
    }

    public synchronized void stop() {
        running = false;
        socket.close();
        if (clock != null) {
            clock.interrupt();
        }
    }

    // ---- what a test or the start command may look at ----

    public synchronized Float getParameter(String name) {
        return parameters.get(name);
    }

    public synchronized List<msg_mission_item> getMission() {
        return new ArrayList<>(mission.values());
    }

    public synchronized List<MAVLinkMessage> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized boolean isArmed() {
        return armed;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized double getAltitude() {
        return altitude;
    }

    /**
     * Loses the first arrival of these mission items, as a weak radio link would.
     */
    public synchronized void dropMissionItemsOnce(Integer... seqs) {
        dropOnce.addAll(Arrays.asList(seqs));
    }

    // ---- sending ----

    private synchronized void send(MAVLinkMessage msg) {
        MAVLinkPacket packet = msg.pack();
        packet.sysid = SYSID;
        packet.compid = COMPID;
        packet.seq = sendSeq;
        sendSeq = (sendSeq + 1) & 0xff;
        byte[] bytes = packet.encodePacket();
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
        } catch (IOException e) {
            // the app is not there yet; the next tick tries again
        }
    }

    private synchronized void tick() {
        if (uploadCount >= 0 && System.currentTimeMillis() - lastUploadActivity > 1500) {
            // nothing came for a while: ask again for the first item still missing
            lastUploadActivity = System.currentTimeMillis();
            requestNextUploadItem();
        }
        if (flying) {
            // Climb and descent are fixed at 1 m per tick, whatever PILOT_VELZ_MAX or
            // VELZ_DOWN_MAX hold. For example, a take-off to AUTO_TAKEOFF_ALT 3 takes three ticks:
            // 0, 1, 2, then 3 m.
            double step = Math.max(-1, Math.min(1, targetAltitude - altitude));
            climb = step;
            altitude += step;
            voltage = Math.max(42, voltage - 0.01);
            // In AUTO this stub ignores the uploaded mission and only moves north by AB_LINE_SPEED
            // / 100 metres a tick (550 gives 5.5 m, about 4.94e-5 degrees of latitude). An
            // autopilot in AUTO flies the mission's waypoints in turn.
            if (mode == 3) { // AUTO: the job flies on north at AB_LINE_SPEED (cm/s)
                latitude += parameters.get("AB_LINE_SPEED") / 100 / 111320.0;
                flyDistance += parameters.get("AB_LINE_SPEED") / 100;
            }
            if (mode == 9 && altitude <= 0.05) { // LAND finished
                altitude = 0;
                flying = false;
                armed = false;
                climb = 0;
            }
        }
        msg_heartbeat heartbeat = new msg_heartbeat();
        heartbeat.type = 2; // MAV_TYPE_QUADROTOR
        heartbeat.autopilot = 3; // MAV_AUTOPILOT_ARDUPILOTMEGA
        heartbeat.base_mode = (byte) (1 | (armed ? 128 : 0));
        heartbeat.custom_mode = mode;
        heartbeat.system_status = (byte) (flying ? 4 : 3);
        heartbeat.mavlink_version = 3;
        send(heartbeat);
        sendMissionMessage();

        msg_sys_status status = new msg_sys_status();
        status.voltage_battery = (short) Math.round(voltage * 1000);
        status.current_battery = (short) (flying ? 2500 : 50);
        status.battery_remaining = (byte) Math.round((voltage - 42) / (50.4 - 42) * 100);
        status.onboard_control_sensors_present = SENSORS;
        status.onboard_control_sensors_enabled = SENSORS;
        status.onboard_control_sensors_health = calibrationStep >= 0 ? SENSORS & ~2 : SENSORS; // accel in calibration
        send(status);

        msg_vibration vibration = new msg_vibration();
        vibration.time_usec = (System.currentTimeMillis() - bootTime) * 1000;
        vibration.vibration_x = flying ? 2.5f : 0.1f;
        vibration.vibration_y = vibration.vibration_x;
        vibration.vibration_z = flying ? 3.5f : 0.2f;
        send(vibration);

        msg_scaled_imu2 imu2 = new msg_scaled_imu2();
        imu2.time_boot_ms = (int) (System.currentTimeMillis() - bootTime);
        // Acceleration and magnetic field are fixed here and never change with flight, attitude or
        // calibration, whereas a flight controller reports what its second IMU measures.
        imu2.zacc = -1000; // 1 g, level
        imu2.xmag = 210;
        imu2.ymag = -35;
        imu2.zmag = 420;
        send(imu2);

        msg_gps_raw_int gps = new msg_gps_raw_int();
        gps.time_usec = System.currentTimeMillis() * 1000; // UTC, as the receiver has it from the satellites
        gps.lat = (int) Math.round(latitude * 1E7);
        gps.lon = (int) Math.round(longitude * 1E7);
        gps.alt = (int) Math.round(altitude * 1000);
        // Accuracy, fix type and satellite count are fixed, as are the RTK receiver's figures
        // below, where a real receiver's values vary with conditions.
        gps.eph = 80;
        gps.fix_type = 3;
        gps.satellites_visible = 18;
        send(gps);

        msg_gps2_raw gps2 = new msg_gps2_raw(); // the RTK receiver
        gps2.time_usec = gps.time_usec;
        gps2.lat = gps.lat;
        gps2.lon = gps.lon;
        gps2.alt = gps.alt;
        gps2.dgps_age = 1000;
        gps2.eph = 2;
        gps2.fix_type = 6; // RTK fixed
        gps2.satellites_visible = 24;
        gps2.dgps_numch = 24;
        send(gps2);

        msg_global_position_int position = new msg_global_position_int();
        position.time_boot_ms = (int) (System.currentTimeMillis() - bootTime);
        position.lat = gps.lat;
        position.lon = gps.lon;
        position.alt = gps.alt;
        position.relative_alt = gps.alt;
        position.vz = (short) Math.round(-climb * 100);
        send(position);

        msg_attitude attitude = new msg_attitude();
        attitude.time_boot_ms = position.time_boot_ms;
        // Roll, pitch, yaw and their rates stay at zero, so the app always sees the vehicle level
        // and heading north, unlike a flight controller, which reports its estimated attitude.
        send(attitude);

        msg_vfr_hud hud = new msg_vfr_hud();
        hud.alt = (float) altitude;
        hud.climb = (float) climb;
        hud.throttle = (short) (flying ? 50 : 0);
        hud.airspeed = hud.groundspeed = flying && mode == 3 ? parameters.get("AB_LINE_SPEED") / 100 : 0; // still air
        send(hud);

        msg_nav_controller_output nav = new msg_nav_controller_output();
        nav.alt_error = (float) ((flying ? targetAltitude : 0) - altitude);
        send(nav);
        flowmeterTick();
        sendRcChannels();
        sendSmartBatteries();
    }

    // ---- answering ----

    private synchronized void handle(MAVLinkMessage msg) {
        received.add(msg);
        switch (msg.msgid) {
            case msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ: {
                msg_param_request_read read = (msg_param_request_read) msg;
                String name = read.param_index >= 0 && read.param_index < parameterIndex.size()
                        ? parameterIndex.get(read.param_index) : read.getParam_Id();
                sendParameter(name);
                break;
            }
            case msg_param_request_list.MAVLINK_MSG_ID_PARAM_REQUEST_LIST:
                for (String name : parameterIndex) {
                    sendParameter(name);
                }
                break;
            case msg_param_set.MAVLINK_MSG_ID_PARAM_SET: {
                msg_param_set set = (msg_param_set) msg;
                String name = set.getParam_Id();
                if (parameters.containsKey(name)) {
                    parameters.put(name, set.param_value);
                    sendParameter(name);
                }
                break;
            }
            case msg_serial_number_request.MAVLINK_MSG_ID: {
                msg_serial_number_item item = new msg_serial_number_item(new MAVLinkPacket());
                item.imp_edi = serial[0];
                item.imu_ide = serial[1];
                item.des_ver = serial[2];
                item.har_pro_bat = serial[3];
                item.har_pro_time = serial[4];
                item.fli_con_seq = serial[5];
                item.bo = 'b';
                item.ying = 'y';
                send(item);
                break;
            }
            case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT:
                uploadCount = ((msg_mission_count) msg).count;
                upload.clear();
                lastUploadActivity = System.currentTimeMillis();
                requestNextUploadItem();
                break;
            case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM: {
                msg_mission_item item = (msg_mission_item) msg;
                if (uploadCount < 0 || dropOnce.remove((int) item.seq)) {
                    break;
                }
                upload.put((int) item.seq, item);
                lastUploadActivity = System.currentTimeMillis();
                requestNextUploadItem();
                break;
            }
            case msg_mission_reissue_complete.MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE:
                answerUploadComplete(); // a mission already saved has nothing missing: total 0
                break;
            case msg_mission_reissue_list.MAVLINK_MSG_ID_MISSION_REISSUE_LIST: {
                msg_mission_reissue_list list = (msg_mission_reissue_list) msg;
                if (list.total > 0) {
                    for (short seq : list.list) {
                        if (mission.containsKey((int) seq)) {
                            send(withSeq(mission.get((int) seq)));
                        }
                    }
                    send(new msg_mission_reissue_complete((byte) 0, new byte[7]));
                }
                break;
            }
            case msg_mission_request_list.MAVLINK_MSG_ID_MISSION_REQUEST_LIST:
                downloadRequested = true;
                msg_mission_count count = new msg_mission_count();
                count.count = (short) mission.size();
                // Replies always address system 255, component 190, whatever ids the request came
                // from, where a MAVLink autopilot addresses the sender.
                count.target_system = (byte) 255;
                count.target_component = (byte) 190;
                send(count);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            return;
                        }
                        pushMission();
                    }
                }, "StandInVehicle-download").start();
                break;
            case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST: {
                int seq = ((msg_mission_request) msg).seq;
                downloadRequested = false; // the app asks item by item (standard protocol)
                if (mission.containsKey(seq)) {
                    send(withSeq(mission.get(seq)));
                } else if (seq == 0) {
                    send(homeItem());
                }
                break;
            }
            case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK:
                break;
            case msg_mission_item_workspace.MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE: {
                msg_mission_item_workspace item = (msg_mission_item_workspace) msg;
                workspace.put((int) item.seq, item);
                break;
            }
            case msg_mission_item_workspace_request.MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST: {
                int seq = ((msg_mission_item_workspace_request) msg).seq;
                if (workspace.containsKey(seq)) {
                    send(workspace.get(seq));
                }
                break;
            }
            case msg_rally_point.MAVLINK_MSG_ID_RALLY_POINT: {
                msg_rally_point point = (msg_rally_point) msg;
                rallyPoints.put((int) point.idx, point);
                parameters.put("RALLY_TOTAL", (float) point.count);
                break;
            }
            case msg_rally_fetch_point.MAVLINK_MSG_ID_RALLY_FETCH_POINT: {
                int idx = ((msg_rally_fetch_point) msg).idx;
                if (rallyPoints.containsKey(idx)) {
                    send(rallyPoints.get(idx));
                }
                break;
            }
            case msg_set_mode.MAVLINK_MSG_ID_SET_MODE:
                setMode(((msg_set_mode) msg).custom_mode);
                break;
            case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG:
                command((msg_command_long) msg);
                break;
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:
                if (calibrationStep >= 0) {
                    // Any COMMAND_ACK moves the accelerometer calibration on, whichever command it
                    // acks and without sampling the vehicle's pose. After the start prompt, acks
                    // one to five bring the five position prompts and the sixth always brings the
                    // success text.
                    nextCalibrationStep();
                }
                break;
            case msg_id_firmware_update_data.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA:
                firmwareBlock(((msg_id_firmware_update_data) msg).data);
                rtkAccountField(((msg_id_firmware_update_data) msg).data);
                break;
            case msg_id_firmware_update_cmd.MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_CMD:
                firmwareCommand(((msg_id_firmware_update_cmd) msg).data);
                rtkAccountCommand(((msg_id_firmware_update_cmd) msg).data);
                break;
            case msg_nofly_zone_data.MAVLINK_MSG_ID_NOFLY_ZONE_DATA: {
                msg_nofly_zone_data zone = (msg_nofly_zone_data) msg;
                noflyZones.put((int) zone.ofs, zone.data.clone());
                msg_nofly_zone_ack ack = new msg_nofly_zone_ack();
                ack.version = zone.version;
                ack.ofs = zone.ofs;
                ack.id = zone.id;
                send(ack);
                break;
            }
            // Log requests get no reply at all. Under the MAVLink log protocol a vehicle answers
            // LOG_REQUEST_LIST with LOG_ENTRY messages, so an app waiting for them gets nothing
            // from this stub.
            case msg_log_erase.MAVLINK_MSG_ID_LOG_ERASE:
            case msg_log_request_list.MAVLINK_MSG_ID_LOG_REQUEST_LIST:
            default:
                break;
        }
    }

    // ---- the 4G module's RTK account (data 188 / cmd 189, sub-commands 0x10 write, 0x11 read, 0x12 ack) ----

    /** A written field (id 1..5 Ntrip, 6..9 SDK) is kept and acked; the ack of the last one (5 or 9) carries id 0. */
    private void rtkAccountField(byte[] data) {
        if (data[0] != 0x10) {
            return;
        }
        int end = 3;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        rtkAccount.put((int) data[2], new String(data, 3, end - 3));
        msg_id_firmware_update_cmd ack = new msg_id_firmware_update_cmd();
        ack.data[0] = 0x12;
        ack.data[1] = data[1];
        ack.data[2] = 0;
        ack.data[3] = (data[2] == 5 || data[2] == 9) ? 0 : data[2];
        send(ack);
    }

    /** A read request sends the first kept field; the app's ack of a field asks for the one after it. */
    private void rtkAccountCommand(byte[] data) {
        Integer next = null;
        if (data[0] == 0x11) {
            next = rtkAccount.isEmpty() ? null : rtkAccount.firstKey();
        } else if (data[0] == 0x12 && data[3] != 5 && data[3] != 9) {
            next = rtkAccount.higherKey((int) data[3]);
        }
        if (next == null) {
            return;
        }
        msg_id_firmware_update_data field = new msg_id_firmware_update_data();
        field.data[0] = 0x11;
        field.data[1] = data[1];
        field.data[2] = (byte) (int) next;
        byte[] text = rtkAccount.get(next).getBytes();
        System.arraycopy(text, 0, field.data, 3, Math.min(text.length, field.data.length - 3));
        send(field);
    }

    // ---- the 4G module's firmware upgrade ----
    // (cmd 189: 0x01 set version, 0x03 CRC check; data 188: 0x02 blocks; answers: 0x00 ack, 0x03 check, 0x04 progress)

    private final TreeMap<Integer, byte[]> firmwareBlocks = new TreeMap<>();
    private int firmwareVersion;
    private byte[] firmware4G = new byte[0];

    /** The 4G module's firmware image, as taken after the last passed check. */
    public synchronized byte[] get4GFirmware() {
        return firmware4G.clone();
    }

    /** A block [0x02, module, seq lo, seq hi, len, bytes...] is kept by its sequence number (a resent one replaces it) and acked. */
    private void firmwareBlock(byte[] data) {
        if (data[0] != 0x02) {
            return;
        }
        int seq = (data[2] & 0xff) | (data[3] & 0xff) << 8;
        firmwareBlocks.put(seq, Arrays.copyOfRange(data, 5, 5 + Math.min(data[4] & 0xff, data.length - 5)));
        firmwareAck(data[1], 0);
    }

    /**
     * SET_VERSION starts a new upload. The CRC command is answered with the CRC-32 of the blocks received, then
     * the pass/fail ack; on a pass the module flashes the image (progress to 100 %) and runs the new version.
     */
    private void firmwareCommand(byte[] data) {
        if (data[0] == 0x01) {
            firmwareVersion = (data[2] & 0xff) | (data[3] & 0xff) << 8;
            firmwareBlocks.clear();
            firmwareAck(data[1], 0);
        } else if (data[0] == 0x03) {
            java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
            for (byte[] block : firmwareBlocks.values()) {
                image.write(block, 0, block.length);
            }
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(image.toByteArray());
            int own = (int) crc.getValue();
            msg_id_firmware_update_cmd check = new msg_id_firmware_update_cmd();
            check.data[0] = 0x03;
            check.data[1] = data[1];
            for (int i = 0; i < 4; i++) {
                check.data[2 + i] = (byte) (own >> (8 * i));
            }
            send(check);
            boolean passed = Arrays.equals(Arrays.copyOfRange(data, 2, 6), Arrays.copyOfRange(check.data, 2, 6));
            firmwareAck(data[1], passed ? 0 : 1);
            if (passed && data[1] == 0) { // the flight controller itself: it runs the new firmware
                fcFirmware = image.toByteArray();
                fcVersion = String.valueOf(firmwareVersion);
                sendMissionMessage();
            } else if (passed) {
                firmware4G = image.toByteArray();
                for (int percent = 50; percent <= 100; percent += 50) {
                    msg_id_firmware_update_cmd progress = new msg_id_firmware_update_cmd();
                    progress.data[0] = 0x04;
                    progress.data[1] = data[1];
                    progress.data[2] = (byte) percent;
                    send(progress);
                }
                parameters.put("GPRS_VER", (float) firmwareVersion);
                sendParameter("GPRS_VER");
            }
        }
    }

    // ---- the flight controller's own firmware ----

    private String fcVersion = "310";
    private byte[] fcFirmware = new byte[0];

    /** The flight controller's firmware image, as taken after the last passed check. */
    public synchronized byte[] getFcFirmware() {
        return fcFirmware.clone();
    }

    /** The status report (msg 9): the pump as it runs (1) or not (0), and the firmware version the flight controller runs. */
    private void sendMissionMessage() {
        msg_mission_message report = new msg_mission_message();
        report.pump = (short) (armed && flying && mode == 3 && tankLitres > 0 ? 1 : 0);
        report.setFirmwareVersion(fcVersion);
        send(report);
    }

    private void firmwareAck(byte module, int status) {
        msg_id_firmware_update_cmd ack = new msg_id_firmware_update_cmd();
        ack.data[0] = 0x00;
        ack.data[1] = module;
        ack.data[2] = (byte) status;
        send(ack);
    }

    private void sendParameter(String name) {
        Float value = parameters.get(name);
        if (value == null) {
            return;
        }
        msg_param_value msg = new msg_param_value();
        msg.setParam_Id(name);
        msg.param_value = value;
        msg.param_count = (short) parameterIndex.size();
        msg.param_index = (short) parameterIndex.indexOf(name);
        msg.param_type = 9; // MAV_PARAM_TYPE_REAL32
        send(msg);
    }

    private void requestNextUploadItem() {
        for (int seq = 0; seq < uploadCount; seq++) {
            if (!upload.containsKey(seq)) {
                msg_mission_request request = new msg_mission_request();
                request.seq = (short) seq;
                request.target_system = (byte) 255;
                request.target_component = (byte) 190;
                send(request);
                return;
            }
        }
        commitUpload();
        msg_mission_ack ack = new msg_mission_ack();
        ack.target_system = (byte) 255;
        ack.target_component = (byte) 190;
        send(ack);
    }

    /**
     * Answers the app's "batch sent" (141) with the items still missing (142), or total 0 when
     * the mission is whole.
     */
    private void answerUploadComplete() {
        List<Short> missing = new ArrayList<>();
        for (int seq = 0; seq < uploadCount; seq++) {
            if (!upload.containsKey(seq)) {
                missing.add((short) seq);
            }
        }
        short[] list = new short[20];
        Arrays.fill(list, (short) -1);
        for (int i = 0; i < missing.size() && i < list.length; i++) {
            list[i] = missing.get(i);
        }
        if (missing.isEmpty()) {
            commitUpload();
        }
        send(new msg_mission_reissue_list((short) missing.size(), list));
    }

    private void commitUpload() {
        if (uploadCount >= 0 && upload.size() >= uploadCount) {
            mission.clear();
            mission.putAll(upload);
            uploadCount = -1;
        }
    }

    private void pushMission() {
        synchronized (this) {
            if (!downloadRequested) {
                return;
            }
            downloadRequested = false;
            for (msg_mission_item item : mission.values()) {
                send(withSeq(item));
            }
            send(new msg_mission_reissue_complete((byte) 0, new byte[7]));
        }
    }

    private msg_mission_item withSeq(msg_mission_item item) {
        item.target_system = (byte) 255;
        item.target_component = (byte) 190;
        return item;
    }

    private msg_mission_item homeItem() {
        msg_mission_item home = new msg_mission_item();
        home.seq = 0;
        home.command = 16;
        home.x = (float) homeLatitude;
        home.y = (float) homeLongitude;
        home.z = 0;
        home.target_system = (byte) 255;
        home.target_component = (byte) 190;
        return home;
    }

    private void setMode(int newMode) {
        mode = newMode;
        if (mode == 9 && flying) { // LAND
            targetAltitude = 0;
        }
    }

    private void command(msg_command_long msg) {
        byte result = 0; // MAV_RESULT_ACCEPTED
        switch (msg.command & 0xffff) {
            case 400: // MAV_CMD_COMPONENT_ARM_DISARM
                // Arming is granted with no pre-arm checks of GPS, battery or calibration, and
                // param2 is not looked at. An ArduPilot flight controller refuses to arm when a
                // pre-arm check fails unless forced.
                if (msg.param1 == 1) {
                    if (!armed) {
                        flowPulses = 0; // the flowmeter counts from arming on, the job's figures too
                        flyDistance = workDistance = workArea = 0;
                        homeLatitude = latitude; // home is where it armed, whatever it flies after
                        homeLongitude = longitude;
                    }
                    armed = true;
                } else if (!flying) {
                    armed = false;
                } else {
                    result = 4; // MAV_RESULT_FAILED
                }
                break;
            case 22: // MAV_CMD_NAV_TAKEOFF
                if (armed) {
                    flying = true;
                    targetAltitude = msg.param7 > 0 ? msg.param7 : parameters.get("AUTO_TAKEOFF_ALT");
                } else {
                    result = 4;
                }
                break;
            case 21: // MAV_CMD_NAV_LAND
                setMode(9);
                break;
            case 2502: // RC calibration start / stop
            case 2503:
                result = rcCalibrationCommand();
                break;
            case 241: // MAV_CMD_PREFLIGHT_CALIBRATION
                // Only param5 = 1, the accelerometer calibration, is acted on. A gyro (param1) or
                // compass (param2) calibration request while disarmed is acked as accepted yet
                // does nothing, where MAVLink has those parameters start their own calibrations.
                if (msg.param5 == 1 && !armed) {
                    calibrationStep = 0;
                    sendText("请水平放置飞机"); // place the vehicle level
                } else if (armed) {
                    result = 4;
                }
                break;
            case 209: result = motorTest(msg); break; // MAV_CMD_DO_MOTOR_TEST
            default:
                result = 3; // MAV_RESULT_UNSUPPORTED
                break;
        }
        msg_command_ack ack = new msg_command_ack();
        ack.command = msg.command;
        ack.result = result;
        send(ack);
    }

    private void nextCalibrationStep() {
        // The firmware's prompts: left side, right side, nose down, nose up, upside down; then success.
        String[] positions = {"请左侧放置飞机", "请右侧放置飞机", "请机头朝下放置", "请机头朝上放置", "请翻转飞机放置"};
        if (calibrationStep < positions.length) {
            sendText(positions[calibrationStep]);
            calibrationStep++;
        } else {
            calibrationStep = -1;
            sendText("加速度计校准成功");
        }
    }

    private void sendText(String text) {
        msg_statustext msg = new msg_statustext();
        msg.severity = 6; // MAV_SEVERITY_INFO
        msg.setText(text);
        send(msg);
    }

    // ---- motor test ----

    private final List<Integer> spunMotors = new ArrayList<>();

    /** The motors a motor test spun, in order (1 = the first motor). */
    public synchronized List<Integer> getSpunMotors() {
        return new ArrayList<>(spunMotors);
    }

    /** DO_MOTOR_TEST: param1 motor, param3 throttle %, param4 seconds; refused while armed or flying. */
    private byte motorTest(msg_command_long msg) {
        if (armed || flying || msg.param1 < 1 || msg.param4 <= 0) {
            return 4; // MAV_RESULT_FAILED
        }
        // The motor number is only recorded: throttle type, throttle and duration are not acted on
        // and nothing runs. DO_MOTOR_TEST on a flight controller spins that motor at the given
        // throttle for param4 seconds.
        spunMotors.add(Math.round(msg.param1));
        return 0;
    }

    // ---- flowmeter ----

    /** The flowmeter's true pulse count per litre; FLOW_PULSE is the count the vehicle takes it to have. */
    public static final int FLOWMETER_PULSES_PER_LITRE = 460;
    private static final double PUMP_LITRES_PER_SECOND = 0.25;
    private double tankLitres = 0;
    private long flowPulses = 0;
    private double flyDistance, workDistance, workArea; // m, m, mu

    /** The pilot pours liquid into the tank. */
    public synchronized void fillTank(double litres) {
        tankLitres += litres;
    }

    /**
     * The pump runs while the vehicle flies armed in AUTO and the tank holds liquid; the flowmeter counts its pulses
     * from arming on, and the amount is reported as pulses / FLOW_PULSE litres (msg_prompt command5).
     */
    private void flowmeterTick() {
        if (armed && flying && mode == 3 && tankLitres > 0) {
            double litres = Math.min(PUMP_LITRES_PER_SECOND, tankLitres);
            tankLitres -= litres;
            flowPulses += Math.round(litres * FLOWMETER_PULSES_PER_LITRE);
            // sprayed: the second's flight over a swath of AB_LINE_FD_DIST (m); 666.67 m² a mu
            workDistance += parameters.get("AB_LINE_SPEED") / 100;
            workArea += parameters.get("AB_LINE_SPEED") / 100 * parameters.get("AB_LINE_FD_DIST") / 666.67;
        }
        float pulsesPerLitre = parameters.get("FLOW_PULSE");
        msg_prompt prompt = new msg_prompt(new MAVLinkPacket());
        prompt.command5 = pulsesPerLitre > 0 ? flowPulses / pulsesPerLitre : 0;
        prompt.command6 = (float) workArea;
        send(prompt);
        msg_autonomous_work work = new msg_autonomous_work();
        work.afly_dis = (float) flyDistance;
        work.awork_dis = (float) workDistance;
        work.awork_area = (float) workArea;
        send(work);
        if (flying && mode == 3) {
            msg_work_information information = new msg_work_information();
            information.fly_dis = (float) flyDistance;
            information.work_dis = (float) workDistance;
            information.work_area = (float) workArea;
            send(information);
        }
    }

    // ---- RC ----

    /** The remote control's sticks and switches, channels 1..8 in microseconds. */
    private final short[] sticks = {1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500};

    /** The pilot moves the remote control's sticks and switches (channels 1, 2, ... in microseconds). */
    public synchronized void moveSticks(int... pwm) {
        for (int i = 0; i < pwm.length && i < sticks.length; i++) {
            sticks[i] = (short) pwm[i];
        }
    }

    /** The receiver's channels as the flight controller reads them (RC_CHANNELS). */
    private void sendRcChannels() {
        msg_rc_channels rc = new msg_rc_channels();
        rc.time_boot_ms = (int) (System.currentTimeMillis() - bootTime);
        rc.chan1_raw = sticks[0];
        rc.chan2_raw = sticks[1];
        rc.chan3_raw = sticks[2];
        rc.chan4_raw = sticks[3];
        rc.chan5_raw = sticks[4];
        rc.chan6_raw = sticks[5];
        rc.chan7_raw = sticks[6];
        rc.chan8_raw = sticks[7];
        rc.chancount = (byte) sticks.length;
        rc.rssi = (byte) 255;
        send(rc);
    }

    /** RC calibration start (2502) or stop (2503): the channels stream anyway; refused while armed. */
    private byte rcCalibrationCommand() {
        return armed ? (byte) 4 : 0; // MAV_RESULT_FAILED : ACCEPTED
    }

    // ---- smart batteries ----

    private boolean smartBatteries = false;
    /** Each pack's charge cycles and temperature (degrees C). */
    private final short[] packCycles = {37, 52};
    private final double[] packTemperature = {24.0, 26.5};

    /** The pilot fits two smart packs (in parallel), which then report themselves as BATTERY_ZF (72). */
    public synchronized void fitSmartBatteries() {
        smartBatteries = true;
    }

    /**
     * Each pack at the vehicle's voltage, BATT_CELLNUM cells, half its current, warming while it flies (and keeping
     * its temperature at rest); type is the cell count, plus 32 for the second pack.
     */
    private void sendSmartBatteries() {
        if (!smartBatteries) {
            return;
        }
        int cells = Math.round(parameters.get("BATT_CELLNUM"));
        for (int pack = 0; pack < 2; pack++) {
            if (flying) {
                packTemperature[pack] = Math.min(45, packTemperature[pack] + 0.2);
            }
            msg_battery_zf_t report = new msg_battery_zf_t();
            report.total_vcc = (short) Math.round(voltage * 1000);
            report.relative_sur = (short) Math.round((voltage - 42) / (50.4 - 42) * 100);
            report.current_bat = (short) (flying ? 1250 : 25);
            report.temperature = (short) Math.round(packTemperature[pack] * 10);
            report.group_status = 0x0B; // discharging
            for (int i = 0; i < cells && i < report.vcc.length; i++) {
                report.vcc[i] = (short) Math.round(voltage * 1000 / cells);
            }
            report.life = packCycles[pack];
            report.type = (byte) (cells + 32 * pack);
            send(report);
        }
    }
}
