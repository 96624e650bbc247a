/*
 * Tests the app's MQTT client, AndroidClient, against an embedded Moquette broker on a free
 * loopback port. The test registers itself with the default EventBus, and onEvent queues
 * everything posted. next then waits for the first queued event of a given type and drops the
 * others. A plain Paho client plays the PC: it publishes JSON with a code field, which the app
 * turns into typed model events. Stopping the broker must produce ConnectionLost.
 */
package com.peldetro.ideallecturer.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.peldetro.ideallecturer.model.ConnectionLost;
import com.peldetro.ideallecturer.model.ResponseConnect;
import com.peldetro.ideallecturer.model.ResponsePlayPptModel;
import com.peldetro.ideallecturer.model.ResponseSubscribe;
import com.peldetro.ideallecturer.model.ResponseUpdate;

import de.greenrobot.event.EventBus;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's MQTT layer against a real broker on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MqttClientTest {
	/**
	 * Blocking queue so next can wait for events that arrive after the call that caused them.
	 */
	private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private Server broker;
	private int port;
	private AndroidClient client;

	/**
	 * greenrobot EventBus 2 finds onEvent by name, and the Object parameter makes it receive every
	 * posted event.
	 */
	public void onEvent(Object event) {
		events.add(event);
	}

	@Before
	public void setUp() throws Exception {
		// The socket is closed again at once; only its free port number is kept for the broker.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		// The first test stops and nulls the broker itself, and the second never starts one, so
		// the null checks avoid stopping it twice.
		if (client != null) client.release(0);
		if (broker != null) broker.stopServer();
	}

	private void startBroker() throws Exception {
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", Integer.toString(port));
		// Only plain TCP on the chosen port; no persistence means each broker starts with no
		// stored sessions or messages.
		p.setProperty("websocket_port", "disabled");
		p.setProperty("persistence_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p));
	}

	/**
	 * Skips events of other types. It throws once ten seconds pass with no event at all, so a
	 * missing event fails the test.
	 */
	private <T> T next(Class<T> type) throws InterruptedException {
		Object e;
		while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
			if (type.isInstance(e)) return type.cast(e);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static Bundle action(String action, String topic) {
		Bundle b = new Bundle();
		b.putString("action", action);
		b.putString("topic", topic);
		return b;
	}

	private void connect() throws Exception {
		client = AndroidClient.getInstance(RuntimeEnvironment.getApplication(), "127.0.0.1", port, "phone1");
		// The bundle's action tells the listener which request finished; CONNECT and SUBSCRIBE
		// give different response events.
		client.connect(new ActionListener(action("CONNECT", null)),
				new CallbackHandler(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void connectsSubscribesAndTurnsPcMessagesIntoEvents() throws Exception {
		startBroker();
		connect();
		// res 1 means connected; the broker-less test expects 0.
		assertEquals(1, next(ResponseConnect.class).getRes());
		client.subscribe("phone1", 2, new ActionListener(action("SUBSCRIBE", "phone1")));
		ResponseSubscribe sub = next(ResponseSubscribe.class);
		assertEquals(1, sub.getRes());
		assertEquals("phone1", sub.getTopic());

		MqttClient pc = new MqttClient("tcp://127.0.0.1:" + port, "pc", null);
		pc.connect(new MqttConnectOptions());
		// A payload that isn't JSON comes first; the update and PPT messages after it must still
		// become events.
		pc.publish("phone1", "not json".getBytes(), 2, false);
		// code 202 yields a ResponseUpdate; code 211 below yields a ResponsePlayPptModel.
		pc.publish("phone1", "{\"code\":202,\"success\":1,\"ver\":\"1.0\",\"url\":\"\",\"width\":1920,\"height\":1080}".getBytes(), 2, false);
		ResponseUpdate update = next(ResponseUpdate.class);
		assertEquals(1, update.getSuccess());
		assertEquals(1920f, update.getWidth(), 0f);
		pc.publish("phone1", "{\"code\":211,\"flag\":1,\"count\":3,\"currentSelectPage\":2}".getBytes(), 2, false);
		ResponsePlayPptModel ppt = next(ResponsePlayPptModel.class);
		assertEquals(3, ppt.getCount());
		assertEquals(2, ppt.getCurrentSelectPage());
		pc.disconnect();
		pc.close();

		broker.stopServer();
		// Already stopped here, so tearDown must not stop it again.
		broker = null;
		assertTrue(next(ConnectionLost.class) != null);
	}

	@Test
	public void noBrokerGivesConnectFailure() throws Exception {
		connect();
		assertEquals(0, next(ResponseConnect.class).getRes());
		// After the failed connect no further event, such as ConnectionLost, may follow within 200
		// ms.
		assertNull(events.poll(200, TimeUnit.MILLISECONDS));
	}
}
