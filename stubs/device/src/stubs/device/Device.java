/*
 * Stands in for the CCTV recorder ("image server") and the video decoder the viewer works with,
 * which are not here. It runs on this machine only (127.0.0.1) and answers from its own state:
 * variable.cgi, display_pic.cgi / replay_pic.cgi (multipart JPEG frames it draws), events.cgi,
 * activity.cgi, vparts.cgi, realmdetails.cgi, the files it holds, aux.frm relays, UDP telemetry,
 * RTP talk-back, mDNS registration, 401 Basic/Digest authentication, and (--decoder) the decoder
 * requests. Start:
 *   java -cp target/observer.jar stubs.device.Device --port 8081 --cameras 4
 *        [--user U --password W [--digest]] [--decoder [--monitors M]] [--no-rtc] [--no-varlist]
 *        [--telm-port T] [--rtp-port R] [--audio-channels A] [--relays N] [--utc-offset S]
 *        [--event-period S] [--no-mdns] [--gps LAT,LON] [--ftp PORT] [recording files...]
 * With --ftp the held files are also served read-only over FTP, and realmdetails.cgi offers only FTP.
 */
package stubs.device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public final class Device {
	static final String BOUNDARY = "0plm(Micro-Web:Server-Push:Boundary-String)1qaz";
	static final String[] LAYOUT_CODES = {"1x1", "2x2", "3x2", "3x3", "4x3", "4x4"};
	static final int SEGMENTS = 16, FRAME_MS = 200;
	static final String REALM = "MineRio stand-in";

	/** One event in the device's database; type is VMD, Alarm, System or GPS. */
	static final class Event {
		final int number, camera; final String type, text; final long start; final int duration;
		Event(int number, int camera, String type, String text, long start, int duration) {
			this.number = number; this.camera = camera; this.type = type; this.text = text; this.start = start; this.duration = duration;
		}
	}

	/** A viewer's replay session, by its id: where it is (device ms) and how fast it moves. */
	static final class Replay {
		double time, rate; int generation;
	}

	final int port, cameras, telmPort, rtpPort, audioChannels, relays, monitors, utcOffset, eventPeriod;
	final double latitude, longitude; // centre of the GPS circle in the frame comments
	final String user, password;
	final boolean digest, decoder, varlist, mdns;
	final Map<String, File> files = new LinkedHashMap<>();
	final long recordingStart;
	volatile boolean rtc;
	volatile long clockOffset; // device clock = System.currentTimeMillis() + clockOffset
	volatile long closedRelays;
	final List<Event> events = new CopyOnWriteArrayList<>();
	final Map<String, Replay> replays = new ConcurrentHashMap<>();
	final String[] connections = new String[SEGMENTS * 8];
	final int[] layouts;
	final String[] commands;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
	private ServerSocket server;
	private DatagramSocket telm, rtp;
	private JmDNS jmdns;
	private FtpServer ftp;

	Device(Map<String, String> o, List<String> paths) {
		port = Integer.parseInt(o.getOrDefault("port", "8081"));
		cameras = Integer.parseInt(o.getOrDefault("cameras", "4"));
		user = o.get("user");
		password = o.getOrDefault("password", "");
		digest = o.containsKey("digest");
		decoder = o.containsKey("decoder");
		varlist = !o.containsKey("no-varlist");
		mdns = !o.containsKey("no-mdns");
		rtc = !o.containsKey("no-rtc");
		telmPort = Integer.parseInt(o.getOrDefault("telm-port", String.valueOf(port + 1)));
		rtpPort = Integer.parseInt(o.getOrDefault("rtp-port", "2074"));
		audioChannels = Integer.parseInt(o.getOrDefault("audio-channels", "1"));
		relays = Integer.parseInt(o.getOrDefault("relays", "4"));
		monitors = Integer.parseInt(o.getOrDefault("monitors", "2"));
		utcOffset = Integer.parseInt(o.getOrDefault("utc-offset", "0"));
		eventPeriod = Integer.parseInt(o.getOrDefault("event-period", "20"));
		String[] gps = o.getOrDefault("gps", "51.5,-0.12").split(",");
		latitude = Double.parseDouble(gps[0]);
		longitude = Double.parseDouble(gps[1]);
		// Without a real-time clock the device starts at the epoch until it is told the time.
		clockOffset = rtc ? 0 : -System.currentTimeMillis();
		recordingStart = now() - 24 * 3600 * 1000L;
		for (String p : paths) {
			File f = new File(p).getAbsoluteFile();
			files.put(f.getPath().replace('\\', '/').replaceAll("^/", ""), f);
		}
		layouts = new int[monitors];
		commands = new String[monitors];
		Arrays.fill(connections, "");
	}

	public static void main(String[] args) throws IOException {
		Device d = start(args);
		// Ended as a process (kill), it stops too, so its mDNS service says goodbye.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				d.stop();
			} catch (IOException e) {
				System.err.println("Stop failed: " + e);
			}
		}));
		System.out.println((d.decoder ? "Decoder" : "Image server with " + d.cameras + " cameras") + " on http://127.0.0.1:" + d.port
				+ (d.decoder ? "" : ", telemetry UDP " + d.telmPort + ", RTP UDP " + d.rtpPort) + (d.user == null ? "" : ", user " + d.user));
	}

	/** Starts a device from command-line arguments; stop it with {@link #stop()}. */
	public static Device start(String... args) throws IOException {
		Map<String, String> o = new HashMap<>();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("--")) paths.add(args[i]);
			else if (i + 1 < args.length && !args[i + 1].startsWith("--") && !Set.of("--digest", "--decoder", "--no-rtc", "--no-varlist", "--no-mdns").contains(args[i]))
				o.put(args[i].substring(2), args[++i]);
			else o.put(args[i].substring(2), "");
		}
		Device d = new Device(o, paths);
		d.open();
		if (o.containsKey("ftp")) d.ftp(Integer.parseInt(o.get("ftp")));
		return d;
	}

	private void open() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(port, 50, lo);
		// Not a daemon: the device runs until it is stopped.
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed
				}
			}
		}, "device " + port).start();
		if (!decoder) {
			telm = new DatagramSocket(telmPort, lo);
			pool.execute(() -> listen(telm, p -> System.out.println("Telemetry from " + p.getSocketAddress() + ": "
					+ new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1))));
			rtp = new DatagramSocket(rtpPort, lo);
			int[] count = {0};
			pool.execute(() -> listen(rtp, p -> rtp(p, count[0]++)));
			timer.scheduleAtFixedRate(this::raiseEvent, 0, eventPeriod, TimeUnit.SECONDS);
		}
		if (mdns) {
			pool.execute(() -> {
				try {
					// A host name of its own, so that a viewer's JmDNS on 127.0.0.1 does not take it for itself; the
					// viewer connects to its server name up to ':', so "localhost:<port>.local." gives "localhost".
					jmdns = JmDNS.create(InetAddress.getByAddress("localhost:" + port, new byte[] {127, 0, 0, 1}));
					// "<host>: <text>": the viewer lists a name with "minerio video server" in it whose part
					// before ':' resolves, and connects to that host on port 80. No dots (jmdns 3.4.1 splits at them).
					jmdns.registerService(ServiceInfo.create("_minerio-video._tcp.local.",
							"localhost: MineRio Video Server " + port + (decoder ? " decoder" : ""), port, "path=/"));
				} catch (IOException e) {
					System.err.println("mDNS registration failed: " + e);
				}
			});
		}
	}

	/** The held files under their own paths (as vparts.cgi names them), linked from a folder that is the FTP home of the user (else "ftp"). */
	private void ftp(int ftpPort) throws IOException {
		Path root = Files.createTempDirectory("device-ftp");
		for (Map.Entry<String, File> e : files.entrySet()) {
			Path link = root.resolve(e.getKey());
			Files.createDirectories(link.getParent());
			Files.createSymbolicLink(link, e.getValue().toPath());
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser(); // no write permission: read-only
		account.setName(user == null ? "ftp" : user);
		account.setPassword(password);
		account.setHomeDirectory(root.toString());
		try {
			factory.getUserManager().save(account);
			ftp = factory.createServer();
			ftp.start();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	public void stop() throws IOException {
		server.close();
		if (telm != null) telm.close();
		if (rtp != null) rtp.close();
		timer.shutdownNow();
		pool.shutdownNow();
		if (jmdns != null) jmdns.close();
		if (ftp != null) ftp.stop();
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	// ---------------------------------------------------------------- UDP

	interface PacketHandler { void handle(DatagramPacket p); }

	private static void listen(DatagramSocket socket, PacketHandler handler) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				handler.handle(p);
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void rtp(DatagramPacket p, int count) {
		if (p.getLength() < 12) return;
		byte[] d = p.getData();
		int pt = d[1] & 0x7f, seq = (d[2] & 0xff) << 8 | d[3] & 0xff;
		long ssrc = ((d[8] & 0xffL) << 24) | (d[9] & 0xff) << 16 | (d[10] & 0xff) << 8 | d[11] & 0xff;
		int rate = pt == 5 ? 8000 : pt == 6 ? 16000 : pt == 16 ? 11025 : pt == 17 ? 22050 : 0;
		if (count % 25 == 0)
			System.out.println("RTP talk-back from " + p.getSocketAddress() + ": packet " + (count + 1) + ", seq " + seq + ", "
					+ rate + " Hz, ssrc " + Long.toHexString(ssrc) + ", " + 2 * (p.getLength() - 12 - 4) + " ADPCM samples");
	}

	// ---------------------------------------------------------------- events

	private int eventNumber;

	void raiseEvent() {
		String[] types = {"VMD", "Alarm", "System", "GPS"};
		int n = eventNumber++;
		int camera = n % cameras + 1;
		String type = types[n % types.length];
		String text = type.equals("VMD") ? "Motion camera " + camera : type.equals("Alarm") ? "Alarm zone " + camera
				: type.equals("System") ? "Video loss camera " + camera : "GPS fence";
		Event e = new Event(n + 1, camera, type, text, now() / 1000, 10);
		events.add(e);
		System.out.println("Event " + e.number + ": camera " + camera + " " + text + " at " + e.start);
	}

	private String activeAlarm(int camera, long ms) {
		for (Event e : events)
			if (e.camera == camera && ms / 1000 >= e.start && ms / 1000 < e.start + e.duration) return e.text;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.indexOf(' ') < 0) return;
			Map<String, String> headers = new HashMap<>();
			for (String h; (h = readLine(in)) != null && !h.isEmpty(); )
				if (h.indexOf(':') > 0) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
			String method = requestLine.substring(0, requestLine.indexOf(' '));
			String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' ') > requestLine.indexOf(' ') ? requestLine.lastIndexOf(' ') : requestLine.length());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			System.out.println(method + " " + target);
			if (!authorised(method, target, headers.get("authorization"))) {
				String challenge = digest ? "Digest realm=\"" + REALM + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + Long.toHexString(new Random().nextLong()) + "\""
						: "Basic realm=\"" + REALM + "\"";
				reply(out, 401, "WWW-Authenticate: " + challenge + "\r\n", "text/plain", "Unauthorized\r\n");
				out.flush();
				return;
			}
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Map<String, String> q = query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
			handle(path, q, out);
			out.flush();
		} catch (IOException e) {
			// the viewer went away
		}
	}

	private void handle(String path, Map<String, String> q, OutputStream out) throws IOException {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.equals("/variable.cgi")) text(out, variableCgi(q));
		else if (decoder && p.equals("/decoder.cgi")) text(out, decoderCgi(q));
		else if (!decoder && (p.equals("/display_pic.cgi") || p.equals("/replay_pic.cgi"))) stream(out, q, p.startsWith("/replay"));
		else if (!decoder && p.equals("/events.cgi")) text(out, eventsCgi(q, false));
		else if (!decoder && p.equals("/activity.cgi")) text(out, eventsCgi(q, true));
		else if (!decoder && p.equals("/vparts.cgi")) text(out, vparts(q));
		else if (!decoder && p.equals("/realmdetails.cgi")) text(out, ftp != null ? "2,Video FTP,read\r\n" : "1,Video HTTP,read\r\n2,Video FTP,read\r\n");
		else if (!decoder && p.equals("/aux.frm") && relay(q)) text(out, "OK\r\n");
		else if (!decoder && files.containsKey(URLDecoder.decode(path, "UTF-8").replaceAll("^/", ""))) {
			File f = files.get(URLDecoder.decode(path, "UTF-8").replaceAll("^/", ""));
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + f.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			try (InputStream fin = new FileInputStream(f)) { fin.transferTo(out); }
		} else reply(out, 404, "", "text/plain", "Not found\r\n");
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) return sb.length() == 0 ? null : sb.toString();
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	/** name=value pairs split at '&' outside double quotes (decoder commands carry their own '&'). */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i <= raw.length(); i++) {
			if (i < raw.length() && raw.charAt(i) == '"') quoted = !quoted;
			if (i == raw.length() || raw.charAt(i) == '&' && !quoted) {
				String pair = raw.substring(from, i);
				from = i + 1;
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (IllegalArgumentException | UnsupportedEncodingException e) {
					// kept as sent
				}
				q.put(k, v);
			}
		}
		return q;
	}

	private void text(OutputStream out, String body) throws IOException {
		reply(out, 200, "", "text/plain", body);
	}

	private static void reply(OutputStream out, int code, String extra, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.0 " + code + (code == 200 ? " OK" : code == 401 ? " Unauthorized" : " Not Found") + "\r\nServer: MineRio stand-in\r\n"
				+ extra + "Content-Type: " + type + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
	}

	private boolean authorised(String method, String uri, String auth) {
		if (user == null) return true;
		if (auth == null) return false;
		if (!digest && auth.startsWith("Basic "))
			return (user + ":" + password).equals(new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8));
		if (!digest || !auth.startsWith("Digest ")) return false;
		Map<String, String> a = new HashMap<>();
		for (String part : auth.substring(7).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
			int eq = part.indexOf('=');
			if (eq > 0) a.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
		}
		String ha1 = md5(user + ":" + REALM + ":" + password), ha2 = md5(method + ":" + a.get("uri"));
		String expected = a.containsKey("qop") ? md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + a.get("nonce") + ":" + ha2);
		return user.equals(a.get("username")) && expected.equals(a.get("response"));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- variable.cgi

	private String variableCgi(Map<String, String> q) {
		if (q.containsKey("varlist")) {
			StringBuilder sb = new StringBuilder();
			if (varlist)
				for (String name : q.get("varlist").split(",")) {
					String v = variable(name);
					if (v != null) sb.append(name).append('=').append(v).append("\r\n");
				}
			return sb.length() == 0 ? "Undefined\r\n" : sb.toString();
		}
		if (q.containsKey("variable")) {
			String v = variable(q.get("variable"));
			return (v == null ? "Undefined" : v) + "\r\n";
		}
		if (q.containsKey("current_julian")) {
			clockOffset = Long.parseLong(q.get("current_julian").trim()) * 1000 - System.currentTimeMillis();
			System.out.println("Clock set to " + q.get("current_julian"));
			return "OK\r\n";
		}
		return "Undefined\r\n";
	}

	/** The value of a device variable as the device writes it, or null for one it does not have. */
	public String variable(String name) {
		long all = cameras >= 64 ? -1L : (1L << cameras) - 1;
		if (decoder) {
			if (name.equals("layouts[]")) {
				StringBuilder sb = new StringBuilder();
				for (int l : layouts) sb.append(sb.length() == 0 ? "" : ",").append(l);
				return sb.toString();
			}
			if (name.equals("connections[]")) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < monitors * SEGMENTS; i++) sb.append(i == 0 ? "" : ",").append('"').append(connections[i]).append('"');
				return sb.toString();
			}
			return null;
		}
		switch (name) {
			case "c_title[]": return list(i -> "\"Camera " + i + "\"");
			case "camconfig[]": return list(i -> "\"hres=640&vres=480&pixel_aspect=1:1\"");
			case "utc_offset": return String.valueOf(utcOffset);
			case "live_cam[]": return mask(all);
			case "coax_telm_enable_mask[]": return mask(all);
			case "rs485_telm_enable_mask[]": return mask(0);
			case "has_rtc": return rtc ? "1" : "0";
			case "current_julian": return String.valueOf(now() / 1000);
			case "va_horizontal_resolution[]": return list(i -> "640");
			case "va_vertical_resolution[]": return list(i -> "480");
			case "telm_port": return String.valueOf(telmPort);
			case "aud_features": return "1";
			case "aud_chans": return String.valueOf(audioChannels);
			case "aud_assoc_map[]": return audioChannels == 0 ? null : list(i -> String.valueOf(i), audioChannels);
			case "aud_record_fs": return "8000";
			case "relay_contacts[]": return relays == 0 ? null : (int) ((1L << relays) - 1) + "," + (int) (((1L << relays) - 1) >>> 32);
			case "relay_close_mask": return relays == 0 ? null : (int) closedRelays + "," + (int) (closedRelays >>> 32);
			default: return null;
		}
	}

	interface Item { String of(int i); }

	private String list(Item item) {
		return list(item, cameras);
	}

	private static String list(Item item, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++) sb.append(i == 1 ? "" : ",").append(item.of(i));
		return sb.toString();
	}

	private static String mask(long m) {
		return (int) m + " ," + (int) (m >>> 32);
	}

	private boolean relay(Map<String, String> q) {
		String close = q.get("relay_close"), open = q.get("relay_open");
		int n = Integer.parseInt((close != null ? close : open != null ? open : "0").trim());
		if (n < 1 || n > relays) return false;
		closedRelays = close != null ? closedRelays | 1L << n - 1 : closedRelays & ~(1L << n - 1);
		System.out.println("Relay " + n + (close != null ? " closed" : " opened"));
		return true;
	}

	// ---------------------------------------------------------------- events.cgi, activity.cgi, vparts.cgi

	private String eventsCgi(Map<String, String> q, boolean activity) {
		long time = q.containsKey("time") ? Long.parseLong(q.get("time")) : Long.MIN_VALUE;
		long range = q.containsKey("range") ? Long.parseLong(q.get("range")) : Long.MIN_VALUE;
		int length = q.containsKey("listlength") ? Integer.parseInt(q.get("listlength")) : 100;
		long cammask = q.containsKey("cammask") ? Long.parseUnsignedLong(q.get("cammask"), 16) : -1L;
		String text = q.getOrDefault("text", "").toLowerCase(Locale.ROOT);
		boolean typed = q.containsKey("almmask") || q.containsKey("vmdmask") || q.containsKey("gpsmask") || q.containsKey("sysmask");
		List<Event> found = new ArrayList<>();
		for (Event e : events) {
			if ((cammask & 1L << e.camera - 1) == 0 || !e.text.toLowerCase(Locale.ROOT).contains(text)) continue;
			if (activity ? !e.type.equals("VMD") : typed && !typeWanted(q, e)) continue;
			if (time != Long.MIN_VALUE && (length >= 0 ? e.start < time || range != Long.MIN_VALUE && e.start > time + range
					: e.start > time || range != Long.MIN_VALUE && e.start < time - range)) continue;
			found.add(e);
		}
		// A negative list length counts back from the time: the latest |n| events.
		int n = Math.min(Math.abs(length), found.size());
		found = length < 0 || time == Long.MIN_VALUE ? found.subList(found.size() - n, found.size()) : found.subList(0, n);
		StringBuilder sb = new StringBuilder();
		for (Event e : found)
			sb.append(e.number).append(',').append(e.camera).append(',').append(activity ? "Activity camera " + e.camera : e.text).append(',')
					.append(e.start).append(',').append(utcOffset).append(",0,exists,").append(e.duration).append(',').append(e.duration).append("\r\n");
		return sb.length() > 0 ? sb.toString() : activity ? "0,0,No matching records,0,0,0,Act_NONE,0,0\r\n" : "No matching records\r\n";
	}

	private static boolean typeWanted(Map<String, String> q, Event e) {
		String m = q.get(e.type.equals("VMD") ? "vmdmask" : e.type.equals("Alarm") ? "almmask" : e.type.equals("GPS") ? "gpsmask" : "sysmask");
		return m != null && (Long.parseUnsignedLong(m, 16) & (e.type.equals("VMD") || e.type.equals("Alarm") ? 1L << e.camera - 1 : -1L)) != 0;
	}

	/** Each held file is a partition covering the device's recording time. */
	private String vparts(Map<String, String> q) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String path : files.keySet())
			sb.append(i++).append(", 0, ").append(i).append(", /").append(path).append(", ").append(recordingStart / 1000).append(", ")
					.append(now() / 1000).append(", 0, ").append(cameras).append(", 0x").append(Long.toHexString((1L << cameras) - 1)).append("\r\n");
		return sb.length() == 0 ? "No matching records\r\n" : sb.toString();
	}

	// ---------------------------------------------------------------- decoder.cgi

	private String decoderCgi(Map<String, String> q) {
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			int index = k.indexOf('[') > 0 ? Integer.parseInt(k.substring(k.indexOf('[') + 1, k.indexOf(']'))) : -1;
			if (k.startsWith("connections[")) {
				for (String c : v.split(",(?=\")")) if (index < connections.length) connections[index++] = c.replace("\"", "");
			} else if (k.startsWith("layouts[") && index < monitors) layouts[index] = Math.max(0, Arrays.asList(LAYOUT_CODES).indexOf(v));
			else if (k.startsWith("commands[") && index < monitors) commands[index] = v.replace("\"", "");
		}
		if (q.containsKey("monitor")) { // one segment a request
			int m = Integer.parseInt(q.get("monitor")) - 1, s = Integer.parseInt(q.getOrDefault("segment", "1")) - 1;
			if (q.containsKey("layout")) layouts[m] = Math.max(0, Arrays.asList(LAYOUT_CODES).indexOf(q.get("layout")));
			if (q.containsKey("connection")) connections[m * SEGMENTS + s] = q.get("connection").replace("\"", "");
			if (q.containsKey("command")) commands[m] = q.get("command").replace("\"", "");
		}
		for (int m = 0; m < monitors; m++)
			System.out.println("Monitor " + (m + 1) + ": layout " + LAYOUT_CODES[Math.min(layouts[m], LAYOUT_CODES.length - 1)] + ", segment 1 "
					+ connections[m * SEGMENTS] + ", command " + commands[m]);
		return "OK\r\n";
	}

	// ---------------------------------------------------------------- streams

	private void stream(OutputStream out, Map<String, String> q, boolean replay) throws IOException {
		long mask = q.containsKey("seq") ? Long.parseUnsignedLong(q.get("seq"), 16) : q.containsKey("cam") ? 1L << Integer.parseInt(q.get("cam")) - 1 : 1;
		mask &= cameras >= 64 ? -1L : (1L << cameras) - 1;
		if (mask == 0) {
			reply(out, 404, "", "text/plain", "No such camera\r\n");
			return;
		}
		String res = q.getOrDefault("res", "hi");
		int w = res.equals("lo") ? 176 : res.equals("med") ? 320 : 640, h = w * 3 / 4;
		int audio = "inline".equals(q.get("audmode")) ? Integer.parseInt(q.getOrDefault("audio", "0")) : 0;
		if (audio > audioChannels) audio = 0;
		Replay r = null;
		int generation = 0;
		boolean single = "1".equals(q.get("fields")) || replay && "STOP".equals(q.get("control"));
		if (replay) {
			r = replays.computeIfAbsent(q.getOrDefault("id", "0"), k -> new Replay());
			synchronized (r) {
				generation = ++r.generation;
				if (q.containsKey("time")) r.time = Long.parseLong(q.get("time")) * 1000;
				else if (q.containsKey("local")) r.time = (Long.parseLong(q.get("local")) - utcOffset) * 1000L;
				else if (r.time == 0) r.time = now() - 60000;
				String control = q.getOrDefault("control", "PLAY");
				double mult = q.containsKey("ffmult") ? Double.parseDouble(q.get("ffmult")) : 4;
				r.rate = control.equals("PLAY") ? 1 : control.equals("FFWD") ? mult : control.equals("RWND") ? -mult : 0;
				if (single) r.time += Math.signum(r.rate) * FRAME_MS;
				r.time = Math.max(recordingStart, Math.min(now(), r.time));
			}
		}
		out.write(("HTTP/1.0 200 OK\r\nServer: MineRio stand-in\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		double phase = 0;
		long last = System.currentTimeMillis();
		while (true) {
			long t = replay ? (long) r.time : now();
			for (int c = 1; c <= 64; c++)
				if ((mask & 1L << c - 1) != 0) part(out, "image/jpeg", frame(c, t, w, h, replay ? r.rate : Double.NaN));
			if (audio > 0 && !single) {
				short[] pcm = new short[8000 * FRAME_MS / 1000];
				for (int i = 0; i < pcm.length; i++, phase += 2 * Math.PI * 440 * audio / 8000) pcm[i] = (short) (8000 * Math.sin(phase));
				part(out, "audio/adpcm; rate=8000", adpcm(pcm));
			}
			out.flush();
			if (single) return;
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
			long elapsed = System.currentTimeMillis() - last;
			last += elapsed;
			if (replay)
				synchronized (r) {
					if (r.generation != generation) return; // the viewer asked this id for something else
					r.time = Math.max(recordingStart, Math.min(now(), r.time + r.rate * elapsed));
				}
		}
	}

	private static void part(OutputStream out, String type, byte[] data) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-type: " + type + "\r\nContent-length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A JPEG of the camera at device time t (ms) with the frame's comment in a COM segment. */
	byte[] frame(int camera, long t, int w, int h, double replayRate) throws IOException {
		String alarm = activeAlarm(camera, t);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(camera / 7f, 0.5f, 0.6f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect((int) (t / 20 % w), h * 2 / 3, w / 16, h / 8); // moves with time
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 10)));
		g.drawString("Camera " + camera, w / 20, h / 5);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, h / 16)));
		g.drawString(utc("yyyy-MM-dd HH:mm:ss.SSS", t) + " UTC", w / 20, h * 2 / 5);
		g.drawString(Double.isNaN(replayRate) ? "LIVE" : "REPLAY x" + replayRate, w / 20, h / 2);
		if (alarm != null) {
			g.setColor(Color.RED);
			g.drawString("ALARM: " + alarm, w / 20, h * 3 / 5);
		}
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		byte[] j = jpeg.toByteArray();
		// Position on a 10-minute circle of about 1 km round a point, as a vehicle's GPS would give it; the last
		// of several cameras is a radar camera instead, whose target comes and goes (range in m, + receding).
		// Every frame has the analytics box (percent) round the moving block, and accelerometer readings.
		double a = 2 * Math.PI * (t % 600000) / 600000.0;
		String comment = "Version: 0.02\r\nSite-Id: MineRio stand-in\r\nNumber: " + camera + "\r\nName: Camera " + camera
				+ "\r\nDate: " + utc("dd/MM/yyyy", t) + "\r\nTime: " + utc("HH:mm:ss", t) + "\r\nMSec: " + t % 1000
				+ "\r\nLocale: UTC\r\nUTCoffset: " + utcOffset / 60 + "\r\n" + (alarm == null ? "" : "Alarm-text: " + alarm + "\r\n")
				+ (camera == cameras && cameras > 1 ? String.format(Locale.ROOT, "Radar: Target %.0f m, %+.0f km/h\r\n", 150 + 100 * Math.sin(t / 10000.0), 36 * Math.cos(t / 10000.0))
				: "Latitude: " + dms(latitude + 0.005 * Math.sin(a), "N", "S") + "\r\nLongitude: " + dms(longitude + 0.008 * Math.cos(a), "E", "W")
				+ "\r\nSpeed: 17\r\n") + "Analytics: " + t / 20 % w * 100 / w + ",66,7,13,Moving object\r\nAccelerometer: " + accelerometer(t) + "\r\n";
		byte[] c = comment.getBytes(StandardCharsets.UTF_8);
		// The COM segment goes after the JFIF APP0 segment, before the scan.
		int at = (j[2] & 0xff) == 0xff && (j[3] & 0xff) == 0xe0 ? 4 + ((j[4] & 0xff) << 8 | j[5] & 0xff) : 2;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(j, 0, at);
		o.write(new byte[] {(byte) 0xff, (byte) 0xfe, (byte) (c.length + 2 >> 8), (byte) (c.length + 2)});
		o.write(c);
		o.write(j, at, j.length - at);
		return o.toByteArray();
	}

	/** Five readings 100 ms apart up to t: the x,y pairs, then the five z values, in g. */
	private static String accelerometer(long t) {
		StringBuilder xy = new StringBuilder(), z = new StringBuilder();
		for (long s = t - 400; s <= t; s += 100) {
			xy.append(String.format(Locale.ROOT, "%.2f,%.2f,", 0.8 * Math.sin(s / 700.0), 0.5 * Math.cos(s / 1100.0)));
			z.append(String.format(Locale.ROOT, ",%.2f", 1 + 0.3 * Math.sin(s / 400.0)));
		}
		return xy + z.substring(1);
	}

	private static String utc(String pattern, long t) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	/** 51.5 gives "51:30:0.00N". */
	private static String dms(double deg, String pos, String neg) {
		double d = Math.abs(deg);
		int whole = (int) d, min = (int) ((d - whole) * 60);
		return String.format(Locale.ROOT, "%d:%d:%.2f%s", whole, min, ((d - whole) * 60 - min) * 60, deg < 0 ? neg : pos);
	}

	// IMA ADPCM in the block form the viewer decodes: predicted sample (big-endian), step index, 0,
	// then two samples a byte, the first in the high nibble.
	private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
	private static final int[] STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
			88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060,
			1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
			9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

	static byte[] adpcm(short[] pcm) {
		byte[] out = new byte[4 + (pcm.length + 1) / 2];
		int predicted = pcm[0], index = 0;
		out[0] = (byte) (predicted >> 8);
		out[1] = (byte) predicted;
		for (int i = 0; i < pcm.length; i++) {
			int step = STEP[index], diff = pcm[i] - predicted, code = diff < 0 ? 8 : 0;
			diff = Math.abs(diff);
			int delta = step >> 3;
			if (diff >= step) { code |= 4; diff -= step; delta += step; }
			if (diff >= step >> 1) { code |= 2; diff -= step >> 1; delta += step >> 1; }
			if (diff >= step >> 2) { code |= 1; delta += step >> 2; }
			predicted = Math.max(-32768, Math.min(32767, predicted + ((code & 8) != 0 ? -delta : delta)));
			index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
			out[4 + i / 2] |= i % 2 == 0 ? code << 4 : code;
		}
		return out;
	}
}
