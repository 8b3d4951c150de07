/*
 * Drives one window's camera session. PlayVideo resolves the host, probes it, logs in through
 * IpCamCtrlCenter, registers the audio callback and starts playback, keeping the login handle for
 * the other actions. isPlayed marks a running session and playing marks a start attempt in
 * progress; Snap, StopVideo, PTZ, PlayAudio, Talk and AudioRecordData return early unless isPlayed
 * is set.
 */
package quatero;

import com.zy.tools.AudioConn;
import com.zy.tools.DomainToIPSet;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.RecordConn;

public class ManageIpCam implements RecordConn.AudioRecordResult{

	public boolean  isPlayed = false;
	public boolean  playing = false;

	public char    devType;
	public String  devName;	
	public String  strHost;
	public String  devIp;
	public int     nPort;
	public String  devUser;
	public String  devPsw;
	
	public DomainToIPSet TranSet = new DomainToIPSet();
	ImageCtrlSet ctrlShowSet = null;
	
	//整体对象
	IpCamCtrlCenter camcenter = new IpCamCtrlCenter();
	//播放器
	AudioConn audio;
	//当前窗口ID	
	int windowId;
	//当前句柄
	int nHandle;
	//录音器        
	RecordConn record;


	/**
	 * The camera center stores these on static fields, so the last ManageIpCam constructed
	 * supplies the display, audio and recorder used by every callback.
	 */
	public ManageIpCam(int wnd,AudioConn conn,RecordConn recordconn,ImageCtrlSet ctrlSet)
	{
		audio  = conn;
		ctrlShowSet = ctrlSet;
		windowId = wnd;
		record = recordconn;
		camcenter.InitCamera(ctrlShowSet, audio, record, windowId);
	}

	/**
	 * 功能：检测摄像机是否已经被播放或正在播放
	 * @return 已被使用，返回true；否则返回false
	 */
	public boolean IsPlayUsed(){
		// True while a session runs or a start attempt is still in progress.
		return isPlayed|playing;
	}


	/**
	 * 功能：播放视频监控
	 * @param T：设备类型
	 * @param strHost：设备地址，若为动态域名，将转换为IP地址
	 * @param nPort：设备端口号
	 * @param strUser：用户名
	 * @param strPwd：用户密码
	 * @return：播放成功否，如果已经播放值，则返回false;
	 */
	public boolean PlayVideo(char T, String strHost,int nPort,String strUser,String strPwd){

		if((isPlayed)){
			return false;
		}
		playing = true;

		//如果是动态域名，则转化为ip地址
		String strIp = TranSet.GetIpFromMain(strHost);
		
		//评价Ip地址是否可以Telnet通
		 if((TranSet.CheckSmarteye('B', strIp, nPort, strUser, strPwd)== 1)||
					(TranSet.CheckSmarteye(T, strIp, nPort, strUser, strPwd)== 1)){
			nHandle = camcenter.IpcamLogin(T, strIp, nPort, strUser, strPwd);
			// A handle above zero means login succeeded; otherwise nHandle is still overwritten
			// and the method returns false.
			if(nHandle > 0){
				camcenter.registerCallBackAudio(nHandle, camcenter);
				//登录消息成功
				if(camcenter.StartPlay(nHandle) > 0){
					//设置为播放成功
					this.strHost = strHost;
					devUser = strUser;
					devPsw = strPwd;
					this.devIp = strIp;
					this.nPort = nPort;
					this.devType = T;
					isPlayed = true;
					
					playing = false;
					return true;
				}
			}
		 }
		playing = false;
		return false;
	}
	/**
	 * 功能：使用已保存的设备信息重新播放视频监控
	 * @return：播放成功否，如果已经播放值，则返回false;
	 */
	public boolean PlayVideo(){

		if(isPlayed){
			return false;
		}
		playing = true;

		//如果是动态域名，则转化为ip地址
		
		devIp = TranSet.GetIpFromMain(strHost);
		
		//评价Ip地址是否可以Telnet通
		 if((TranSet.CheckSmarteye('B', devIp, nPort, devUser, devPsw)== 1)||
		    (TranSet.CheckSmarteye(devType, devIp, nPort, devUser, devPsw)== 1)){
			 nHandle = camcenter.IpcamLogin(devType, devIp, nPort, devUser, devPsw);
			if(nHandle > 0){
			camcenter.registerCallBackAudio(nHandle, camcenter);
				//登录消息成功
				if(camcenter.StartPlay(nHandle) > 0){
					isPlayed = true;
					playing = false;
					return true;
				}
			}
		 }
		playing = false;
		return false;
	}

	/**
	 * 功能：抓拍一张相片
	 * @return：抓拍成功，返回真
	 */
	public boolean Snap(){
		if((!isPlayed)|camcenter==null){
			return false;
		}
		return ctrlShowSet.SnapPic(windowId);
	}

	/**
	 * 功能：停止播放视频
	 * @return：停止成功，返回true,否则返回false;
	 */
	public boolean StopVideo(){
		if((!isPlayed)|camcenter==null){
			return false;
		}
		if(camcenter.IpcamVideoStop(nHandle)){
			// The handle is kept after stopping, and the next PlayVideo replaces it. Talk ends too.
			record.StopRecord();
			isPlayed = false;
			return true;
		}
		return false;
	}

	/**
	 * 功能：云台控制
	 * @param nCmd：云台命令
	 */
	public void PTZ(int nCmd){
		if((!isPlayed)|camcenter==null){
			return;
		}
		camcenter.CtrlPTZ(nHandle, nCmd);
		return;
	}

	/**
	 * 功能：播放或停止播放声音
	 * @return：是否设置成功，不成功或该窗口未播放，返回false
	 */
	public boolean PlayAudio(boolean bPlay){
		if((!isPlayed)|camcenter==null){
			return false;
		}
		// The local player switches before the native call, even if IpcamAudioPlay then returns
		// false.
		if (bPlay) audio.play(windowId);
		else audio.stop();
		return camcenter.IpcamAudioPlay(nHandle,bPlay);
	}


	/**
	 * 功能：对讲
	 * @return：是否设置成功，不成功或该窗口未播放，返回false
	 */
	public boolean Talk(boolean bTalk){
		if((!isPlayed)|camcenter==null){
			return false;
		}
		//用于启动录音线程,录音数据会在录音线程里面回调
		if (bTalk) record.StartRecord(devType, ManageIpCam.this);
		else record.StopRecord();
		return camcenter.IpcamTalk(nHandle, bTalk);
	}

	@Override
	//外部回调：录音回调函数
	public void AudioRecordData(byte[] buf, int len) {
		// Once StopVideo clears isPlayed, later recorder buffers are dropped.
		if((!isPlayed)|camcenter==null){
			return;
		}		
		camcenter.IpcamTalkWriteData(nHandle, buf, len);
	}



}
