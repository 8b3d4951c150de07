/*
 * Bridges a native camera library to Java: the native methods log in, play, stop, steer PTZ and
 * switch audio and talk by handle. The static callbacks take frames plus the owning instance as
 * pUser and forward them to the shared display and audio sinks, tagged with that instance's window
 * index.
 */
package quatero;

import com.decoder.util.DecG726;
import com.zy.tools.AudioConn;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.RecordConn;

import java.io.IOException;

public class IpCamCtrlCenter {

	public native int IpcamLogin(char csType, String strHost, int nPort, String strUser, String strPwd);
	public native int StartPlay(int nIndex);
	public native boolean IpcamVideoStop(int nIndex);
	public native void CtrlPTZ(int nIndex, int nCmd);
	public native boolean IpcamAudioPlay(int nIndex, boolean bPlay);
	public native boolean registerCallBackAudio(int nIndex, IpCamCtrlCenter IpCamCallback);
	public native boolean IpcamTalk(int nIndex, boolean bTalk);
	public native boolean IpcamTalkWriteData(int nIndex, byte[] csData, int nLength);
	
	
	/**
	 * These sinks are static, so each InitCamera call replaces them for every instance; only
	 * nIndexWnd is per instance.
	 */
	public static AudioConn Audioconn = null;
	public static RecordConn record = null;
	public static ImageCtrlSet ShowWndSet = null;
	public static char csType;
	public int nIndexWnd = -1;	
	
	public void InitCamera(ImageCtrlSet wndSet,AudioConn audioplay,RecordConn recordconn,int nIndex)
	{
		Audioconn = audioplay;
		record = recordconn;
		ShowWndSet = wndSet;
		nIndexWnd = nIndex;
	}
	
	/**
	 * Per-instance G726 output buffer and one-element length holder, filled by g726_decode and
	 * read back in the audio callback.
	 */
	byte[] G726OutBuf = new byte[2048];
	long[] G726OutBufLen = new long[1];

	public static void IpcamAudioCallBackData(char csTypeOut,  byte[] csDataOut, int nLengthOut,IpCamCtrlCenter pUser)
	{
		System.out.println("AudioLengthOut--"+nLengthOut);
		if(Audioconn != null)
		{
			// Type 'H' audio is decoded from G726 into pUser's buffer first; other types pass
			// through unchanged.
			if(csTypeOut == 'H')
			{
				DecG726.g726_decode(csDataOut, nLengthOut, pUser.G726OutBuf, pUser.G726OutBufLen);
				Audioconn.addData(pUser.nIndexWnd, csTypeOut, pUser.G726OutBuf, (int)pUser.G726OutBufLen[0]);
			}
			else
			{
				Audioconn.addData(pUser.nIndexWnd, csTypeOut, csDataOut, nLengthOut);
			}
		}
	}
	
	public static void IpcamVideoCallBackData(char csTypeOut,  byte[] csDataOut, int nLengthOut,IpCamCtrlCenter pUser)
	{
		// Keeps the type of the latest video frame in a static field shared by all instances.
		csType = csTypeOut;
		//java显示
		if(ShowWndSet != null)
		{
			try {
				ShowWndSet.ShowImageToWnd(csTypeOut,pUser.nIndexWnd,csDataOut, nLengthOut);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void IpcamOutStatus(int nStatus,IpCamCtrlCenter pUser)
	{
		
	}
	
	static{
		try
		{
			System.loadLibrary("cam_IpCamCtrlCenter");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
