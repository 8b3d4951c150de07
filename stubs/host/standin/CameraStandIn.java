package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a network camera, a device that these machines lack: a small HTTP server on
 * 127.0.0.1. It answers the app's check (GET /get_smarteye.cgi for B and L,
 * GET /cgi-bin/hi3510/get_smarteye.cgi with Basic authorization for H&amp;M), and what the SDK
 * stand-in ({@link ShadowIpCamCtrlCenter}) asks with Basic authorization: /login, /video (JPEG
 * frames for B and L, H.264 frames that each start with their SPS for H&amp;M), /audio (16-bit PCM
 * at 8 kHz), /ptz?cmd=N and /talk (bytes up to the end of the stream). Streams are sent as chunks,
 * each a 4-byte big-endian length and its bytes. It keeps the pan/tilt commands and counts the
 * talk-back bytes for a test to read. It keeps the resolution that the app's settings dialog asks
 * (GET /camera_control.cgi?value=N with user and pwd for B and L, GET
 * /cgi-bin/hi3510/param.cgi?cmd=setvideoattr&amp;-videomode=N with Basic authorization for H&amp;M), and
 * answers B-series LAN searches on UDP port 10000 once {@link #answerSearches()} is called.
 *
 * A try by hand: java standin.CameraStandIn PORT USER PASSWORD B|L|H
 */
public class CameraStandIn implements Closeable {
	public final char type;
	final String user, pwd;
	final ServerSocket server;
	public final List<Integer> ptz = Collections.synchronizedList(new ArrayList<Integer>());
	public final AtomicLong talkBytes = new AtomicLong();
	public final AtomicLong framesSent = new AtomicLong();
	public final AtomicLong soundBytesSent = new AtomicLong();
	public volatile String resolution;
	DatagramSocket search;
	final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());

	public CameraStandIn(char type, int port, String user, String pwd) throws IOException {
		this.type = type;
		this.user = user;
		this.pwd = pwd;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						open.add(s);
						Thread t = new Thread(new Runnable() {
							public void run() {
								try {
									serve(s);
								} catch (IOException | InterruptedException gone) {
								} finally {
									close(s);
								}
							}
						});
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException closed) {
				}
			}
		}, "camera stand-in " + port);
		accept.setDaemon(true);
		accept.start();
	}

	/** Answers B-series searches sent to 127.0.0.1:10000 with this camera's address and port. */
	public void answerSearches() throws IOException {
		search = new DatagramSocket(10000, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (true) {
						DatagramPacket asked = new DatagramPacket(buf, buf.length);
						search.receive(asked);
						if (asked.getLength() < 27 || !new String(buf, 0, 4).equals("MO_I")) continue;
						byte[] reply = new byte[88];
						System.arraycopy(buf, 0, reply, 0, 4);
						System.arraycopy(server.getInetAddress().getAddress(), 0, reply, 57, 4);
						reply[85] = (byte) (port() >> 8);
						reply[86] = (byte) port();
						search.send(new DatagramPacket(reply, reply.length, asked.getSocketAddress()));
					}
				} catch (IOException closed) {
				}
			}
		}, "camera search");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() {
		close(server);
		close(search);
		synchronized (open) {
			for (Socket s : open) close(s);
		}
	}

	static void close(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}

	void serve(Socket s) throws IOException, InterruptedException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String request = readLine(in);
		String authorization = "";
		for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
			if (h.toLowerCase().startsWith("authorization: basic ")) authorization = h.substring(21).trim();
		}
		String target = request.split(" +").length > 1 ? request.split(" +")[1] : "/";
		String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
		boolean basic = authorization.equals(Base64.getEncoder().encodeToString((user + ":" + pwd).getBytes()));
		boolean inQuery = user.equals(param(query, "user")) && pwd.equals(param(query, "pwd"));

		if (path.equals("/get_smarteye.cgi") && type != 'H' || path.equals("/cgi-bin/hi3510/get_smarteye.cgi") && type == 'H') {
			if (path.startsWith("/cgi-bin") ? basic : inQuery) reply(out, "200 OK", "var smarteye=\"1\";");
			else reply(out, "401 Unauthorized", "Unauthorized");
		} else if (path.equals("/camera_control.cgi") && type != 'H' || path.equals("/cgi-bin/hi3510/param.cgi") && type == 'H') {
			if (type == 'H' ? basic : inQuery) {
				resolution = param(query, type == 'H' ? "-videomode" : "value");
				reply(out, "200 OK", "set ok");
			} else {
				reply(out, "401 Unauthorized", "Unauthorized");
			}
		} else if (!handle(path, query, basic, inQuery, in, out)) {
			reply(out, "404 Not Found", "Not Found");
		}
	}

	/** The requests of the SDK stand-in; false when the path is not one of them. */
	boolean handle(String path, String query, boolean basic, boolean inQuery, InputStream in, OutputStream out)
			throws IOException, InterruptedException {
		if (!path.equals("/login") && !path.equals("/video") && !path.equals("/audio")
				&& !path.equals("/ptz") && !path.equals("/talk")) {
			return false;
		}
		if (!basic) {
			reply(out, "401 Unauthorized", "Unauthorized");
			return true;
		}
		if (path.equals("/login")) {
			reply(out, "200 OK", "login ok");
		} else if (path.equals("/ptz")) {
			ptz.add(Integer.valueOf(param(query, "cmd")));
			reply(out, "200 OK", "ptz ok");
		} else if (path.equals("/talk")) {
			out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
			out.flush();
			byte[] buf = new byte[2048];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) talkBytes.addAndGet(n);
		} else {
			out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
			DataOutputStream chunks = new DataOutputStream(out);
			boolean video = path.equals("/video");
			H264Encoder encoder = H264Encoder.createH264Encoder();
			for (int n = 0; ; n++) {
				byte[] data = video ? (type == 'H' ? h264Frame(encoder, n) : jpegFrame(n)) : pcm(n);
				chunks.writeInt(data.length);
				chunks.write(data);
				chunks.flush();
				(video ? framesSent : soundBytesSent).addAndGet(video ? 1 : data.length);
				Thread.sleep(video ? 100 : 40);
			}
		}
		return true;
	}

	static final int WIDTH = 320, HEIGHT = 240;

	static byte[] jpegFrame(int n) throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 90, 40));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.YELLOW);
		g.fillRect((n * 8) % WIDTH, HEIGHT / 3, 40, HEIGHT / 3);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** One whole H.264 picture: SPS, PPS and an IDR slice, Annex B. */
	static byte[] h264Frame(H264Encoder encoder, int n) {
		Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		byte[] y = pic.getPlaneData(0);
		for (int i = 0; i < y.length; i++) {
			int x = i % WIDTH;
			y[i] = (byte) (x >= (n * 8) % WIDTH && x < (n * 8) % WIDTH + 40 ? 100 : -60);
		}
		java.util.Arrays.fill(pic.getPlaneData(1), (byte) -20);
		java.util.Arrays.fill(pic.getPlaneData(2), (byte) 10);
		ByteBuffer frame = encoder.encodeIDRFrame(pic, ByteBuffer.allocate(WIDTH * HEIGHT * 3));
		byte[] data = new byte[frame.remaining()];
		frame.get(data);
		return data;
	}

	/** 40 ms of a 440 Hz tone, 16-bit little-endian PCM at 8 kHz. */
	static byte[] pcm(int n) {
		byte[] data = new byte[640];
		for (int i = 0; i < 320; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 320 + i) / 8000.0));
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		return data;
	}

	static void reply(OutputStream out, String status, String body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nServer: camera-stand-in\r\nContent-Type: text/plain\r\n"
				+ "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
		out.flush();
	}

	static String param(String query, String name) throws IOException {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new IOException("end of stream");
			if (c != '\r') line.append((char) c);
		}
		return line.toString();
	}

	public static void main(String[] args) throws Exception {
		CameraStandIn camera = new CameraStandIn(args[3].charAt(0), Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("camera stand-in on 127.0.0.1:" + camera.port());
		Thread.currentThread().join();
	}
}
