/*
 * Builds a port object that matches a module and IC name. A ProbeTable lists the candidate port
 * classes, and probePort asks it for the class that fits. It then creates an instance through that
 * class's public no-argument constructor. getDefaultProber builds a fresh table each time, filled
 * with the three built-in classes.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.deviceadapter.internalserial.common.CommonInternalSerialPort;
import com.qx.wz.deviceadapter.internalserial.mc120a.MC120AInternalSerialPort;
import com.qx.wz.deviceadapter.internalserial.mc120m.MC120MInternalSerialPort;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class InternalSerialProber {

    private final ProbeTable mProbeTable;

    public InternalSerialProber(ProbeTable probeTable){
        this.mProbeTable = probeTable;
    }
    public static InternalSerialProber getDefaultProber(){
        return new InternalSerialProber(getDefaultProbeTable());
    }
    public static ProbeTable getDefaultProbeTable(){
        ProbeTable probeTable = new ProbeTable();
        // Classes are added in this order: MC120A, MC120M, then the common port.
        probeTable.addPorts(MC120AInternalSerialPort.class);
        probeTable.addPorts(MC120MInternalSerialPort.class);
        probeTable.addPorts(CommonInternalSerialPort.class);
        return probeTable;
    }

    public List<InternalSerialPortImpl> findAllPorts(String Module,String IC) {
        List<InternalSerialPortImpl> result = new ArrayList<>();

        InternalSerialPortImpl port = probePort(Module,IC);
        // The port is added even when null, so the list always has exactly one element.
        result.add(port);
        return result;
    }

    public InternalSerialPortImpl probePort(String Module,String IC) {

        // Returns null when the table has no class for this module and IC.
        Class<? extends InternalSerialPortImpl > port = mProbeTable.findPort(Module,IC);

        if(port != null){
            try {
                Constructor<? extends InternalSerialPortImpl> constructor =
                        port.getConstructor();
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }

    }
}
