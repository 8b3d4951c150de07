package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import quatero.IpCamCtrlCenter;

/**
 * Stand-in for the camera vendor's native SDK behind quatero.IpCamCtrlCenter, which these machines
 * lack: a Robolectric shadow of its native methods. It speaks plain HTTP with Basic authorization to
 * the camera's port (see {@link CameraStandIn}) and hands what it fetches to IpCamCtrlCenter's
 * static callbacks, as the SDK does.
 */
@Implements(IpCamCtrlCenter.class)
public class ShadowIpCamCtrlCenter {

	@RealObject IpCamCtrlCenter real;

	static final AtomicInteger handles = new AtomicInteger();
	static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	static class Session {
		char type;
		String host;
		int port;
		String auth;
		IpCamCtrlCenter audioTarget;
		volatile Socket video, audio, talk;
	}

	@Implementation
	protected int IpcamLogin(char csType, String strHost, int nPort, String strUser, String strPwd) {
		Session s = new Session();
		s.type = csType;
		s.host = strHost;
		s.port = nPort;
		s.auth = Base64.getEncoder().encodeToString((strUser + ":" + strPwd).getBytes());
		try {
			request(s, "/login").close();
		} catch (IOException refused) {
			return 0;
		}
		int handle = handles.incrementAndGet();
		sessions.put(handle, s);
		return handle;
	}

	@Implementation
	protected int StartPlay(int nIndex) {
		Session s = sessions.get(nIndex);
		if (s == null) return 0;
		try {
			s.video = request(s, "/video");
		} catch (IOException e) {
			return 0;
		}
		stream(s.video, s.type, real, true);
		return 1;
	}

	@Implementation
	protected boolean IpcamVideoStop(int nIndex) {
		Session s = sessions.get(nIndex);
		if (s == null) return false;
		close(s.video);
		close(s.audio);
		close(s.talk);
		s.video = s.audio = s.talk = null;
		return true;
	}

	@Implementation
	protected void CtrlPTZ(int nIndex, int nCmd) {
		Session s = sessions.get(nIndex);
		try {
			if (s != null) request(s, "/ptz?cmd=" + nCmd).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Implementation
	protected boolean registerCallBackAudio(int nIndex, IpCamCtrlCenter IpCamCallback) {
		Session s = sessions.get(nIndex);
		if (s == null) return false;
		s.audioTarget = IpCamCallback;
		return true;
	}

	@Implementation
	protected boolean IpcamAudioPlay(int nIndex, boolean bPlay) {
		Session s = sessions.get(nIndex);
		if (s == null || s.video == null) return false;
		close(s.audio);
		s.audio = null;
		if (!bPlay) return true;
		try {
			s.audio = request(s, "/audio");
		} catch (IOException e) {
			return false;
		}
		stream(s.audio, s.type, s.audioTarget, false);
		return true;
	}

	@Implementation
	protected boolean IpcamTalk(int nIndex, boolean bTalk) {
		Session s = sessions.get(nIndex);
		if (s == null || s.video == null) return false;
		close(s.talk);
		s.talk = null;
		if (!bTalk) return true;
		try {
			s.talk = request(s, "/talk");
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Implementation
	protected boolean IpcamTalkWriteData(int nIndex, byte[] csData, int nLength) {
		Session s = sessions.get(nIndex);
		Socket talk = s == null ? null : s.talk;
		if (talk == null || nLength <= 0) return false;
		try {
			talk.getOutputStream().write(csData, 0, nLength);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Reads the camera's chunks and hands each to the app until the connection is closed. */
	static void stream(final Socket sock, final char type, final IpCamCtrlCenter target, final boolean video) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(sock.getInputStream());
					while (true) {
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						if (video) IpCamCtrlCenter.IpcamVideoCallBackData(type, data, data.length, target);
						else IpCamCtrlCenter.IpcamAudioCallBackData(type, data, data.length, target);
					}
				} catch (IOException closed) {
				}
			}
		}, video ? "sdk video" : "sdk audio");
		t.setDaemon(true);
		t.start();
	}

	/** Sends a GET to the camera; the connection stays open once the camera answered 200. */
	static Socket request(Session s, String path) throws IOException {
		Socket sock = new Socket(s.host, s.port);
		sock.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nAuthorization: Basic " + s.auth + "\r\n\r\n").getBytes());
		InputStream in = sock.getInputStream();
		String status = CameraStandIn.readLine(in);
		while (CameraStandIn.readLine(in).length() > 0) {
		}
		if (!status.contains(" 200 ")) {
			sock.close();
			throw new IOException(status);
		}
		return sock;
	}

	static void close(Closeable c) {
		CameraStandIn.close(c);
	}
}
