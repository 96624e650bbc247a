/*
 * Stand-in for the lecture PC's host program, which can't be had here. It runs on 127.0.0.1 only:
 * a real MQTT broker (Moquette, port 1883, user admin / password "password"), the PC's MQTT side,
 * the FileServer on 8080 (FileServer), and the 8130 paint and 8127 screen sockets (FrameServer).
 * Its answers come from what it was sent and from the files it holds: its slides folder, its
 * uploads folder and the folder of update.apk. It prints everything it receives; a line on its
 * standard input (or command() in a test) makes it send: 201, 203, 206 N, 208, 209 on MQTT;
 * "p|m|u X Y", "re", "ry", "cl", "e COLOUR" on 8130; "drop" restarts the broker.
 */
package lecturepc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LecturePc implements MqttCallback, Closeable {
	public static final String HOST = "127.0.0.1";
	public final File slides, uploads, updates;
	/** What the 202 login answer tells the phone. The version defaults to the app's versionName. */
	public volatile String version = appVersion();
	public volatile int width = 1280, height = 720;
	/** While set, the FileServer stores no upload and answers it with 400, as a PC whose disk is full. */
	public volatile boolean refuseUploads;
	/** Every MQTT message received, as "topic json", in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	public final FrameServer paint, screen;
	private final FileServer files;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final List<JsonElement> batch = new CopyOnWriteArrayList<>();
	private Server broker;
	private MqttAsyncClient client;
	/** The client id of the phone that holds the seat, null when none. */
	private volatile String phone;
	private volatile int page = 1;
	private volatile boolean sharing;
	private boolean closed;
	private int frames;

	public LecturePc(File slides, File uploads, File updates) throws Exception {
		this.slides = slides;
		this.uploads = uploads;
		this.updates = updates;
		uploads.mkdirs();
		try {
			files = new FileServer(this);
			paint = new FrameServer(8130);
			screen = new FrameServer(8127);
			startBroker();
		} catch (Exception e) {
			close();
			throw e;
		}
		timer.scheduleAtFixedRate(this::sendScreen, 1, 1, TimeUnit.SECONDS);
	}

	/** The slides, in name order: pptcache/1.jpg is the first. */
	public File[] slides() {
		File[] f = slides == null ? null : slides.listFiles((d, n) -> n.matches("(?i).*\\.(jpe?g|png)"));
		if (f == null) {
			return new File[0];
		}
		Arrays.sort(f);
		return f;
	}

	private synchronized void startBroker() throws Exception {
		Properties p = new Properties();
		p.setProperty("host", HOST);
		p.setProperty("port", "1883");
		p.setProperty("websocket_port", "disabled");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("allow_anonymous", "false");
		IAuthenticator users = (id, user, password) -> "admin".equals(user) && password != null
				&& "password".equals(new String(password, StandardCharsets.UTF_8));
		Server server = new Server();
		server.startServer(new MemoryConfig(p), Collections.emptyList(), null, users, new PermitAllAuthorizatorPolicy());
		broker = server;
		// On a loaded machine the broker has been seen to drop this first connection; try again.
		for (int attempt = 1; ; attempt++) {
			client = new MqttAsyncClient("tcp://" + HOST + ":1883", "lecture_pc", new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions o = new MqttConnectOptions();
			o.setUserName("admin");
			o.setPassword("password".toCharArray());
			try {
				client.connect(o).waitForCompletion();
				client.subscribe(new String[] {"whiteboard_gettopic", "apklostnet"}, new int[] {2, 2}).waitForCompletion();
				return;
			} catch (MqttException e) {
				client.close(true);
				if (attempt == 3) {
					throw e;
				}
			}
		}
	}

	private synchronized void stopBroker() {
		if (broker == null) {
			return;
		}
		try {
			client.disconnectForcibly(0, 1000);
		} catch (MqttException e) {
			System.out.println("MQTT client disconnect: " + e);
		}
		try {
			client.close(true);
		} catch (MqttException e) {
			System.out.println("MQTT client close: " + e);
		}
		broker.stopServer();
		broker = null;
	}

	/** Drops every MQTT connection: the broker stops and starts again. */
	public void restartBroker() throws Exception {
		stopBroker();
		startBroker();
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		String text = new String(message.getPayload(), StandardCharsets.UTF_8);
		System.out.println("MQTT " + topic + " <- " + text);
		received.add(topic + " " + text);
		try {
			answer(topic, JsonParser.parseString(text).getAsJsonObject());
		} catch (RuntimeException | MqttException e) {
			System.out.println("  not understood: " + e);
		}
	}

	private void answer(String topic, JsonObject m) throws MqttException {
		if (topic.equals("apklostnet")) {
			if (m.has("client_ID") && m.get("client_ID").getAsString().equals(phone)) {
				phone = null;
			}
			return;
		}
		int count = slides().length;
		switch (m.get("code").getAsInt()) {
			case 204:
				String id = m.get("client_ID").getAsString();
				boolean free = phone == null || phone.equals(id);
				if (free) {
					phone = id;
				}
				send(id, json("code", 202, "success", free ? 1 : 0, "ver", version,
						"url", "http://" + HOST + ":8080/FileServer/uploadFile/update.apk", "width", width, "height", height));
				break;
			case 220:
				page = Math.max(1, Math.min(page, count));
				send(phone, json("code", 211, "flag", count > 0 ? 1 : 0, "count", count, "currentSelectPage", count > 0 ? page : 0));
				break;
			case 222:
			case 223:
			case 224:
				int to = m.get("code").getAsInt() == 222 ? m.get("page").getAsInt() : page + (m.get("code").getAsInt() == 223 ? 1 : -1);
				page = Math.max(1, Math.min(to, count));
				send(phone, json("code", 210, "page", page));
				break;
			case 200:
				JsonArray data = m.getAsJsonArray("data");
				batch.clear();
				for (JsonElement e : data) {
					batch.add(e);
					JsonObject ack = e.getAsJsonObject().deepCopy();
					ack.addProperty("code", 200);
					send(phone, ack.toString());
				}
				break;
			case 213:
				sharing = true;
				break;
			case 214:
				sharing = false;
				break;
			default:
				break;
		}
	}

	/** One line of commands, as typed on standard input. */
	public void command(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
			case "201":
			case "203":
			case "208":
			case "209":
				send(phone, json("code", Integer.parseInt(w[0])));
				break;
			case "206":
				int at = Integer.parseInt(w[1]);
				String name = "";
				for (JsonElement e : batch) {
					if (e.getAsJsonObject().get("location").getAsInt() == at) {
						name = e.getAsJsonObject().get("name").getAsString();
					}
				}
				send(phone, json("code", 206, "name", name, "location", at));
				break;
			case "p":
			case "m":
			case "u":
				paint.send(8, json("action", w[0], "direction_x", Float.parseFloat(w[1]), "direction_y", Float.parseFloat(w[2])));
				break;
			case "re":
			case "ry":
			case "cl":
				paint.send(8, json("action", w[0]));
				break;
			case "e":
				JsonObject edit = new JsonObject();
				edit.addProperty("action", "e");
				edit.add("penParameter", JsonParser.parseString(json("penColor", w[1], "penAlpha", 1, "penWidth", 2, "penType", 1)));
				paint.send(8, edit.toString());
				break;
			case "drop":
				restartBroker();
				break;
			default:
				System.out.println("commands: 201, 203, 206 N, 208, 209, p|m|u X Y, re, cl, e r|g|b|c, drop");
		}
	}

	private void send(String topic, String json) throws MqttException {
		if (topic == null) {
			System.out.println("no phone logged in: " + json + " not sent");
			return;
		}
		System.out.println("MQTT " + topic + " -> " + json);
		client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 2, false);
	}

	private static String json(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Number) {
				o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
			} else {
				o.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return o.toString();
	}

	/** While screen sharing is on: the PC's screen, a picture of its size, as a 0x03 frame each second. */
	private void sendScreen() {
		if (!sharing || screen.connections() == 0) {
			return;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1E3A5F));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		int side = height / 6;
		g.fillRect(frames++ * side % Math.max(1, width - side), (height - side) / 2, side, side);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
			screen.send(3, out.toByteArray());
		} catch (IOException e) {
			System.out.println("screen: " + e);
		}
	}

	private static String appVersion() {
		try {
			Matcher m = Pattern.compile("versionName=\"([^\"]*)\"").matcher(
					new String(Files.readAllBytes(Paths.get("AndroidManifest.xml")), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : "1.0";
		} catch (IOException e) {
			return "1.0";
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		System.out.println("MQTT connection lost: " + cause);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/** Stops all of it, as when the PC goes away; a second call does nothing. */
	@Override
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		timer.shutdownNow();
		for (FrameServer f : new FrameServer[] {paint, screen}) {
			if (f != null) {
				f.close();
			}
		}
		if (files != null) {
			files.close();
		}
		stopBroker();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("LecturePc <slides folder> [<uploads folder> [<update.apk folder> [<version> [<width> <height>]]]]");
			return;
		}
		LecturePc pc = new LecturePc(new File(args[0]), new File(args.length > 1 ? args[1] : "target/pc-uploads"),
				new File(args.length > 2 ? args[2] : "."));
		if (args.length > 3) {
			pc.version = args[3];
		}
		if (args.length > 5) {
			pc.width = Integer.parseInt(args[4]);
			pc.height = Integer.parseInt(args[5]);
		}
		System.out.println("lecture PC stand-in on " + HOST + ": MQTT 1883, HTTP 8080, sockets 8130 and 8127; "
				+ pc.slides().length + " slides, version " + pc.version + ", screen " + pc.width + "x" + pc.height);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			try {
				if (!line.isBlank()) {
					pc.command(line);
				}
			} catch (Exception e) {
				System.out.println(line + ": " + e);
			}
		}
		pc.close();
		System.exit(0);
	}
}
