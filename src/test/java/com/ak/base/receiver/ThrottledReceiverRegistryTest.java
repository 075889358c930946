package com.ak.base.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.base.event.bus.EventListener;
import com.ak.torch.TorchStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThrottledReceiverRegistryTest {

    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TorchStatics.reset();
    }

    private void send(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anActionPassesOncePerIntervalToTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThrottledReceiverRegistry registry = ThrottledReceiverRegistry.getInstance();
        registry.register(new EventListener() {
            @Override
            public void onEvent(Event event, EventData data) {
                received.add(((Intent) data.payload).getAction());
            }
        });
        registry.registerFilter(new IntentFilter("test.THROTTLED"), 60000);
        registry.registerAction("test.FREE");
        Thread.sleep(5);

        send(app, "test.THROTTLED");
        send(app, "test.THROTTLED");
        send(app, "test.FREE");
        send(app, "test.FREE");
        long deadline = System.currentTimeMillis() + 2000;
        while (received.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(50);

        assertEquals(1, received.stream().filter("test.THROTTLED"::equals).count());
        assertEquals(2, received.stream().filter("test.FREE"::equals).count());
    }
}
