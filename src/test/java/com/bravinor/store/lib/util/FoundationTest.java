/*
 * Checks small shared building blocks: a MessageEventBus posted on the default EventBus reaches a
 * subscriber with its typed extras, ParamEntity settings persist across a new singleton instance,
 * and an ObservableField keeps notifying when a listener removes itself during notification. The
 * ParamEntity tests reset the singleton through its private static instance field, so that later
 * tests start from a fresh object.
 */
package com.bravinor.store.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.qx.wz.collect.observable.ObservableField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * onEvent sets this field. By default greenrobot's EventBus calls the subscriber on the
     * posting thread, so the field is already set when post returns.
     */
    private MessageEventBus received;

    @Subscribe
    public void onEvent(MessageEventBus event) {
        received = event;
    }

    @Test
    public void postedEventReachesSubscriberWithItsExtras() {
        // The test instance is registered only around the post and unregistered in finally, so
        // that a failed post cannot leave it subscribed to the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_FILE_LIST)
                    .putExtra(MessageEventBusType.LATITUDE, 22.5)
                    .putExtra("isShow", true)
                    .putStringArrayListExtra(MessageEventBusType.EXTERN_FILE_LIST, new ArrayList<>(Arrays.asList("a", "b"))));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(MessageEventBusType.UPDATE_FILE_LIST, received.getMessage());
        assertEquals(22.5, received.getDoubleExtra(MessageEventBusType.LATITUDE, -1), 0);
        assertTrue(received.getBooleanExtra("isShow", false));
        assertEquals(Arrays.asList("a", "b"), received.getStringArrayList(MessageEventBusType.EXTERN_FILE_LIST));
        // A missing key returns the default passed in.
        assertEquals(-1, received.getIntExtra("absent", -1));
    }

    @Test
    public void rtkAppSecretSavedInSettingsIsReadBack() throws Exception {
        ParamEntity params = ParamEntity.getInstance(RuntimeEnvironment.getApplication());
        // The value is read back through the same instance before the singleton is reset.
        params.setAppSecret("s3cret");
        String read = params.getQxAppSecret();
        // Clearing the private static instance makes the next getInstance build a new object, so
        // no other test sees this one.
        Field instance = ParamEntity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("s3cret", read);
    }

    @Test
    public void paramEntityValuesSurviveANewInstance() throws Exception {
        ParamEntity first = ParamEntity.getInstance(RuntimeEnvironment.getApplication());
        // Both values are written through the first instance and read through a second one created
        // after the reset, so they must come from storage and not from fields of the object.
        first.set_speakTimes(15);
        first.setRegionLimitedAble("1.0");
        Field instance = ParamEntity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ParamEntity second = ParamEntity.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(first != second);
        assertEquals(15, second.get_SpeakTimes());
        assertTrue(second.getRegionLimitedAble());
        // The one setter value "1.0" feeds two getters: getRegionLimitedAble reads it as true, and
        // get_FENCE_ENABLE returns the same string.
        assertEquals("1.0", second.get_FENCE_ENABLE());
    }

    @Test
    public void listenerRemovingItselfLeavesTheOthersNotified() {
        ObservableField<Integer> field = new ObservableField<>(0);
        List<Integer> seen = new ArrayList<>();
        // This listener removes itself while being notified; the listener added after it must
        // still receive the value 1, exactly once.
        field.addListener(new ObservableField.DataChangListener<Integer>() {
            @Override
            public void onDataChang(Integer value) {
                field.removeListener(this);
            }
        });
        field.addListener(seen::add);
        field.setValue(1);
        assertEquals(Arrays.asList(1), seen);
    }
}
