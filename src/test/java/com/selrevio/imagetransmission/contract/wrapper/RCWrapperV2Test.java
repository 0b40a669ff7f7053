/*
 * Each test starts with a fresh RCWrapperV2 whose serial port is a dynamic proxy. Byte chunks the
 * test queues in fromUnit come back one per read call, and every write lands in toUnit. Frames are
 * built with RCProtocolV2, then split, joined or prefixed with junk bytes to test how the parser
 * finds and reassembles them. The EventBus events that result are collected in events through the
 * subscriber methods. The last test uses the older RCWrapper and RCParser and feeds bytes through
 * processCommand instead of the port.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.selrevio.imagetransmission.contract.parser.BaseRCParser;
import com.selrevio.imagetransmission.contract.parser.RCParser;
import com.selrevio.imagetransmission.contract.parser.RCParserV2;
import com.selrevio.imagetransmission.contract.protocol.BaseRCProtocol;
import com.selrevio.imagetransmission.contract.protocol.RCProtocol;
import com.selrevio.imagetransmission.contract.protocol.RCProtocolV2;
import com.selrevio.imagetransmission.driver.UsbSerialPort;
import com.selrevio.imagetransmission.event.Param24GEvent;
import com.selrevio.imagetransmission.event.Param58GEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ground unit's side of an AOA link: frames it sends come out of the parser as events. */
@RunWith(RobolectricTestRunner.class)
public class RCWrapperV2Test {
    /**
     * Each queued array is handed out whole by one read call, so the way a test splits its bytes
     * here is the way the wrapper sees them arrive.
     */
    private final BlockingQueue<byte[]> fromUnit = new LinkedBlockingQueue<>();
    /**
     * Holds a copy of each write, trimmed to the length the wrapper passed, for checking acks.
     */
    private final BlockingQueue<byte[]> toUnit = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private RCWrapperV2 wrapper;

    @Before
    public void connect() {
        // read waits up to 50 ms for a chunk and returns -1 when none is queued. It assumes the
        // wrapper's buffer is at least as long as the chunk; otherwise arraycopy throws.
        UsbSerialPort port = (UsbSerialPort) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UsbSerialPort.class}, (proxy, method, args) -> {
                    if (method.getName().equals("read")) {
                        byte[] chunk = fromUnit.poll(50, TimeUnit.MILLISECONDS);
                        if (chunk == null) return -1;
                        System.arraycopy(chunk, 0, (byte[]) args[0], 0, chunk.length);
                        return chunk.length;
                    }
                    if (method.getName().equals("write")) {
                        toUnit.add(Arrays.copyOf((byte[]) args[0], (int) args[1]));
                    }
                    // Every other call gets a default for its return type. A proxy that returned
                    // null from a method with a primitive int or boolean result would throw
                    // NullPointerException in the caller.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        wrapper = new RCWrapperV2(new RCParserV2(), port);
        EventBus.getDefault().register(this);
    }

    @After
    public void release() {
        // Each @Before registers a new instance, so this unregister keeps registrations from
        // piling up. It runs before release, so events posted while the wrapper shuts down are not
        // collected.
        EventBus.getDefault().unregister(this);
        wrapper.release();
    }

    @Subscribe
    public void onEvent(BaseRCParser.SpeedEvent event) {
        // With EventBus's default thread mode, subscribers run on the posting thread, so events go
        // onto a blocking queue that the test thread waits on.
        events.add(event);
    }

    @Subscribe
    public void onEvent(Param24GEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(Param58GEvent event) {
        events.add(event);
    }

    /**
     * The header's data length is taken from the payload itself, so the two always agree. needAck
     * is the flag the decode-config test relies on to get an acknowledgement back.
     */
    private static byte[] frame(int cmdId, boolean needAck, byte[] data) {
        RCProtocolV2 protocol = new RCProtocolV2();
        protocol.getHead().setNeedAck(needAck);
        protocol.getHead().setDataLen(data.length);
        protocol.getCommand().setCmdId(cmdId);
        protocol.setSeq(7);
        return protocol.genFullData(data);
    }

    private static byte[] ints(int... values) {
        // Packs each value as a 4-byte little-endian int; for example, 2450 becomes 92 09 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) buffer.putInt(v);
        return buffer.array();
    }

    @Test
    public void decodeConfigFrameSplitAcrossReadsIsParsedAndAcked() throws Exception {
        // Going by the assertions, the first eight bytes are the little-endian 16-bit values 130,
        // 150, 110 and 80, expected back divided by 100 as speedRates 1.3, 1.5, 1.1 and 0.8. The
        // last five bytes are expected unchanged as cacheLevels.
        byte[] config = {(byte) 130, 0, (byte) 150, 0, 110, 0, 80, 0, 2, 4, 6, 8, 20};
        byte[] frame = frame(BaseRCProtocol.Command.ID.DECODE_CONFIG, true, config);
        // Splitting at byte 11 makes the parser keep a partial frame from the first read and
        // finish it with the second.
        fromUnit.add(Arrays.copyOfRange(frame, 0, 11));
        fromUnit.add(Arrays.copyOfRange(frame, 11, frame.length));

        BaseRCParser.SpeedEvent event = (BaseRCParser.SpeedEvent) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertArrayEquals(new int[]{2, 4, 6, 8, 20}, event.cacheLevels);
        assertArrayEquals(new float[]{1.3f, 1.5f, 1.1f, 0.8f}, event.speedRates, 1e-6f);

        byte[] ack = toUnit.poll(5, TimeUnit.SECONDS);
        assertNotNull(ack);
        // checkProtocolValid gives 1 for a well-formed frame. The command id byte is masked with
        // 0xFF so it compares as unsigned against DECODE_CONFIG.
        assertEquals(1, RCProtocolV2.checkProtocolValid(ack));
        assertEquals(BaseRCProtocol.Command.ID.DECODE_CONFIG, ack[RCProtocolV2.CMDID_START_INDEX] & 0xFF);
    }

    @Test
    public void linkStatsFramesInOneReadPostTheirEvents() throws Exception {
        // Going by the assertions, the 2.4G payload's first, second and seventh ints are
        // frequency, loss rate and video download. The 5.8G payload's first, second and sixth ints
        // are signal, delay and downstream bandwidth, and -62 checks that a negative value
        // survives.
        byte[] stats24 = frame(BaseRCProtocol.Command.ID.PARAM_2_4_G, false, ints(2450, 3, 980, 97, 120, 3400, 2900));
        byte[] stats58 = frame(BaseRCProtocol.Command.ID.PARAM_5_8_G, false, ints(-62, 45, 1000, 52000, 64, 8000));
        byte[] noise = {1, 2, 3, 4};
        ByteBuffer read = ByteBuffer.allocate(noise.length + stats24.length + stats58.length);
        // Four junk bytes lead the read and both frames follow in the same chunk. The parser must
        // skip to the first header, then continue past the first frame to find the second, and the
        // events must arrive in frame order.
        fromUnit.add(read.put(noise).put(stats24).put(stats58).array());

        Param24GEvent first = (Param24GEvent) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals(2450, first.getParam24G().getFrequency());
        assertEquals(3, first.getParam24G().getLossRate());
        assertEquals(2900, first.getParam24G().getVideoDownload());
        Param58GEvent second = (Param58GEvent) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(second);
        assertEquals(-62, second.getParam58G().getSignal());
        assertEquals(45, second.getParam58G().getDelayTime());
        assertEquals(8000, second.getParam58G().getDownstreamBandWidth());
    }

    @Test
    public void frameAfterThreeNoiseBytesIsParsed() throws Exception {
        // This payload has only two ints, fewer than the seven sent above, and the frequency is
        // expected to be read anyway. Three junk bytes put the header at an odd offset.
        byte[] stats = frame(BaseRCProtocol.Command.ID.PARAM_2_4_G, false, ints(2450, 3));
        fromUnit.add(ByteBuffer.allocate(3 + stats.length).put(new byte[]{1, 2, 3}).put(stats).array());

        Param24GEvent event = (Param24GEvent) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(2450, event.getParam24G().getFrequency());
    }

    @Test
    public void frameSplitAfterNoiseIsParsed() throws Exception {
        byte[] stats = frame(BaseRCProtocol.Command.ID.PARAM_2_4_G, false, ints(2450, 3));
        // The first read carries four junk bytes and the first 20 bytes of the frame, and the
        // second read carries the rest, so skipping and reassembly have to work together.
        fromUnit.add(ByteBuffer.allocate(4 + 20).put(new byte[]{1, 2, 3, 4}).put(stats, 0, 20).array());
        fromUnit.add(Arrays.copyOfRange(stats, 20, stats.length));

        Param24GEvent event = (Param24GEvent) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(2450, event.getParam24G().getFrequency());
    }

    @Test
    public void usbFrameAfterOneNoiseByteIsParsed() throws Exception {
        // This port proxy returns 0 for int methods and null for everything else. Bytes go in
        // through processCommand directly, not through read.
        RCWrapper usb = new RCWrapper(new RCParser(), (UsbSerialPort) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UsbSerialPort.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null));
        RCProtocol protocol = new RCProtocol();
        protocol.getHead().setDataLen(4);
        protocol.getCommand().setCmdId(BaseRCProtocol.Command.ID.PARAM_2_4_G);
        byte[] stats = protocol.genFullData(ints(2450));
        // One junk byte comes before the RCProtocol frame, whose 2.4G payload is the single int
        // 2450.
        usb.processCommand(ByteBuffer.allocate(1 + stats.length).put((byte) 1).put(stats).array());
        usb.release();

        Param24GEvent event = (Param24GEvent) events.poll(1, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(2450, event.getParam24G().getFrequency());
    }
}
