/*
 * Shows one camera's live video full screen on a SurfaceView, with buttons for pan/tilt, snapshot,
 * audio, talk and play/stop. Static fields set before launch (ipcamFocusSet, map_playSet,
 * m_bToPlay, m_parentWind) decide whether onCreate sets up and starts the shared camera. When it
 * does, IsAutoPlay copies connection settings from map_playSet into the camera, a background
 * thread calls PlayVideo, and an AysnTaskTest runs alongside. The constructor registers
 * COutStatusClass with CameraVideo.imgCtrl, so frame rate and bitrate reports fill the overlay
 * texts once onCreate has set bShowStatus. The back key returns to CameraVideo or ListActivity,
 * depending on m_parentWind.
 */
package com.pelvolix.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zy.init.ButtonInit;
import com.zy.init.DevInfoInit;
import com.zy.tools.AndroidDataSet;
import com.zy.tools.AysnTaskTest;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.ImageCtrlSet.ICallBackStatus;
import com.zy.tools.MessageManager;
import com.zy.util.ManageActivity;

import java.util.Calendar;
import java.util.Map;

import quatero.ManageIpCam;

public class ShowFullWind extends Activity {
	
	Handler handler = new Handler();
	DevInfoInit dev_init;
	/**
	 * Every button handler below resets this to 6000.
	 */
	static int m_waitTime= 6000;
	int sheight;
	int swidth;
	ButtonInit btnInit = null;
	/**
	 * Static so it can be set before this activity starts; each button handler does nothing while
	 * it is null.
	 */
	static ManageIpCam ipcamFocusSet =null;	
	
	/**
	 * One-slot array so the same camera can be handed to AuToPlayThread and to
	 * AysnTaskTest.execute.
	 */
	ManageIpCam[] ipcamPlaySet = new ManageIpCam[1];
    
	/**
	 * Read through the keys "port", "type", "host", "user", "password" and "name".
	 */
	static Map<String, Object> map_playSet  = null;
	/**
	 * One-shot request: IsAutoPlay clears it, so a later onCreate does not configure and start the
	 * camera again.
	 */
	static boolean m_bToPlay = false;
	/**
	 * When true, back returns to CameraVideo and onCreate sets the play icon from the camera's
	 * current state.
	 */
	static boolean m_parentWind = false;
	
	/**
	 * Set to true after StopVideo succeeds and to false after PlayVideo succeeds, so true means
	 * the stream is stopped.
	 */
	boolean isplay = false;
	boolean isaudio = false;
	boolean istalk = false;
	/**
	 * Stays false until onCreate has found the text views, so status callbacks that arrive earlier
	 * are dropped.
	 */
	boolean bShowStatus = false;
	TextView showTimetxt;
	TextView showZhengtxt;
	TextView showMatxt;
	public ShowFullWind()
	{
		// Runs before onCreate, which is why COutStatusClass checks bShowStatus before it touches
		// any view.
		InitStatus();		
	}
	
	public void InitStatus()
	{
		if(CameraVideo.imgCtrl != null)
		{
			CameraVideo.imgCtrl.SetSendFun(new COutStatusClass());
		}
	}
	
	public void IsAutoPlay()
	{
		if(m_bToPlay)
		{
			if(map_playSet != null && ipcamFocusSet != null)
			{
				String strPort = map_playSet.get("port").toString();
				// An empty port falls back to 80, so "" is parsed as 80 below.
				if(strPort == null || strPort.length()<=0)
				{
					strPort = "80";
				}
				ipcamPlaySet[0] = ipcamFocusSet;
				// Cleared before playback starts, so a failure further on still leaves the request
				// consumed.
				m_bToPlay =false;
				
				ipcamPlaySet[0].devType =AndroidDataSet.GetDevType(map_playSet.get("type").toString());
				ipcamPlaySet[0].strHost = map_playSet.get("host").toString();
				ipcamPlaySet[0].nPort = Integer.parseInt(strPort);
				ipcamPlaySet[0].devUser = map_playSet.get("user").toString();  
				ipcamPlaySet[0].devPsw = map_playSet.get("password").toString();
				ipcamPlaySet[0].devName = map_playSet.get("name").toString();
				
				// Playback runs off the UI thread, so onCreate is not blocked while the camera
				// connects.
				Thread playThread = new Thread(new AuToPlayThread());
				playThread.setPriority(Thread.MAX_PRIORITY);
				playThread.start();
				
				AysnTaskTest status = new AysnTaskTest(ShowFullWind.this);
				status.execute(ipcamPlaySet);
			}			
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.quanping);
		
		// Kept in a static field so ImageCtrlSet can draw decoded frames into this surface.
		ImageCtrlSet.fullImg = (SurfaceView)findViewById(R.id.surfaceview01);
		LinearLayout line002 = (LinearLayout)findViewById(R.id.mainid);
		line002.setVisibility(android.view.View.VISIBLE);
		showTimetxt = (TextView)findViewById(R.id.showTime);
		showZhengtxt = (TextView)findViewById(R.id.showZheng);
		showMatxt = (TextView)findViewById(R.id.showMa);
		
		showTimetxt.setTextColor(Color.YELLOW);
		showZhengtxt.setTextColor(Color.YELLOW);
		showMatxt.setTextColor(Color.YELLOW);
		
		btnInit = new ButtonInit();
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        ImageCtrlSet.screenW= dm.widthPixels;   
        // Only half the screen height is stored, e.g. 1280 px gives 640.
        ImageCtrlSet.screenH= dm.heightPixels/2;   
        // Runs after the screen size is stored and before the buttons are bound.
        IsAutoPlay();		
		
		btnInit.vbind(this, new int[] { R.id.btn_up, R.id.btn_down,
                R.id.btn_left, R.id.btn_right, R.id.bofang, R.id.bbbtn_audio,
                R.id.btn_zhuapai, R.id.bbbtn_talk }); 
		
		btnInit.vshang.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					ipcamFocusSet.PTZ(0);
					m_waitTime = 6000;
				}
				
			}
		});
		
		btnInit.vxia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					ipcamFocusSet.PTZ(1);
					m_waitTime = 6000;
				}
			}
		});
		
		btnInit.vzhuo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					ipcamFocusSet.PTZ(2);
					m_waitTime = 6000;
				}
			}
		});
		
		btnInit.vyou.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					ipcamFocusSet.PTZ(3);
					m_waitTime = 6000;
				}
			}
		});
		
		btnInit.vzhuapai.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					m_waitTime = 6000;
					if(ipcamFocusSet.Snap() == true)
					{
						Toast.makeText(ShowFullWind.this, MessageManager.getMessage(ShowFullWind.this, R.string.toast_snapSuccess), Toast.LENGTH_LONG).show();
					}else
					{
						Toast.makeText(ShowFullWind.this, MessageManager.getMessage(ShowFullWind.this, R.string.ti_checksd), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		btnInit.vaudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ipcamFocusSet != null)
				{
					m_waitTime = 6000;
					// The icon changes first and is switched back if PlayAudio fails, so isaudio
					// flips only on success.
					if (isaudio == false) {
						btnInit.vaudio.setImageResource(R.drawable.shengyin);
						if(ipcamFocusSet.PlayAudio(true)) isaudio = true;
						else btnInit.vaudio.setImageResource(R.drawable.guanbishengyin);
						
					}
					else {
						btnInit.vaudio.setImageResource(R.drawable.guanbishengyin);
						if(ipcamFocusSet.PlayAudio(false)) isaudio = false;
						else btnInit.vaudio.setImageResource(R.drawable.shengyin);
					}
				}	
			}
		});
		
		btnInit.vtalk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_waitTime = 6000;
				if(ipcamFocusSet != null)
				{
					// Same pattern as audio: istalk changes only when Talk succeeds, otherwise the
					// icon is restored.
					if(istalk == false)
					{
						btnInit.vtalk.setImageResource(R.drawable.talk);
						if(ipcamFocusSet.Talk(true))
						{
							istalk = true;
						}else
						{
							btnInit.vtalk.setImageResource(R.drawable.stoptalk);
						}
					}else
					{
						btnInit.vtalk.setImageResource(R.drawable.stoptalk);
						if(ipcamFocusSet.Talk(false))
						{
							istalk = false;
						}else
						{
							btnInit.vtalk.setImageResource(R.drawable.talk);
						}
					}
				}
			}
		});
		
		btnInit.vbofang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_waitTime = 6000;
				if(ipcamFocusSet != null)
				{
					// Stopping also resets the talk and audio icons and flags, so that the buttons
					// show both as off.
					if(isplay == false)
					{
						btnInit.vbofang.setImageResource(R.drawable.bofang);
						if(ipcamFocusSet.StopVideo() != true)
						{
							btnInit.vbofang.setImageResource(R.drawable.stop);
						}else
						{
							isplay = true;
							
							btnInit.vtalk.setImageResource(R.drawable.stoptalk);
	        				istalk = false;
	        				btnInit.vaudio.setImageResource(R.drawable.guanbishengyin);
	        				isaudio = false;
						}
					}else
					{
						btnInit.vbofang.setImageResource(R.drawable.stop);
						
						if(ipcamFocusSet.PlayVideo() != true)
						{
							btnInit.vbofang.setImageResource(R.drawable.bofang);
						}else
						{
							isplay = false;
						}
					}
				}
			}
		});
		
		bShowStatus = true;
		// Only when opened from CameraVideo does the play icon follow whether the camera is
		// already playing.
		if(m_parentWind && ipcamFocusSet != null)
		{
			if(ipcamFocusSet.IsPlayUsed())
			{
				SetPlayedStatus(true);
			}else
			{
				SetPlayedStatus(false);
			}
		}
	}
	
	public void SetPlayedStatus(boolean bPlayed)
	{
		if(!bPlayed)
		{
			btnInit.vbofang.setImageResource(R.drawable.bofang);
		}else
		{
			btnInit.vbofang.setImageResource(R.drawable.stop);
		}
	}
	
	/**
	 * Each field below 10 gets a leading zero, e.g. minute 7 becomes "07". The method also sets
	 * showTimetxt itself, so it needs the views from onCreate and must run on the UI thread.
	 */
	public String showTimeMethod() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1; // 月份是从0开始
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String strMonth,strDay,strHour,strMinite,strSecond;
		
		if(month>=10) strMonth = String.valueOf(month);
		else strMonth = "0"+month;
		
		if(day>=10) strDay = String.valueOf(day);
		else strDay = "0" + day;
		
		if(hour>=10) strHour = String.valueOf(hour);
		else strHour ="0"+hour;
		
		if(minute>=10) strMinite = String.valueOf(minute);
		else strMinite ="0"+minute;
		
		if(second>=10)	strSecond = String.valueOf(second);
		else strSecond ="0"+second;
		
		String strTimeStamp = year+"-"+strMonth+"-"+strDay+" "+strHour+":"+strMinite+":"+strSecond;
		showTimetxt.setText(strTimeStamp);
		return strTimeStamp;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		if(keyCode == KeyEvent.KEYCODE_BACK){//如果是返回键
			// Leaving for CameraVideo clears the full-window flags but does not stop the video;
			// leaving for ListActivity stops it.
			if(m_parentWind)
	    	{
	    		ImageCtrlSet.bIsfulWind = false;
	    		m_parentWind = false;
	    		ManageActivity.TurnOtherActivity(this, CameraVideo.class);
	    	}else
	    	{
	    		ListActivity.saveWindStatus("win1");
	    		ManageActivity.TurnOtherActivity(this, ListActivity.class);
	    		if(ipcamFocusSet!=null) ipcamFocusSet.StopVideo();
	    	}
         }   
	  
		if(keyCode == KeyEvent.KEYCODE_MENU){
			ListActivity.OutExitApp(this,"win3");
        }		
		// The key is always passed on, so after the activity switch the default back handling
		// still runs.
		return super.onKeyDown(keyCode, event);   
        
	}
	
	
	class COutStatusClass implements ICallBackStatus
	{
		
		/**
		 * Called with the frame rate and bitrate as strings; they are shown only after onCreate
		 * has set bShowStatus.
		 */
		public void OutSendStatus(String strFram, String strCode) {
			if(bShowStatus)
			{
				showZhengtxt.setText(" "+strFram+"fps ");
				showMatxt.setText("  "+strCode+"kbps ");
				showTimetxt.setText(showTimeMethod());
			}
		}
		
	}
	
	class AuToPlayThread implements Runnable
	{

		public void run() {
			// Skips an empty slot and never restarts a camera that already reports it is playing.
			for(int i=0; i<1;i++)
			{
				if(ipcamPlaySet[i] == null) continue;
				if(!ipcamPlaySet[i].IsPlayUsed())
				{
					ipcamPlaySet[i].PlayVideo();
				}
			}
		}
		
	}
	
	
	Runnable runnable = new Runnable(){   
	public void run() {   
	  // Reschedules itself before updating the clock, so once posted it repeats every 1000 ms on
	  // the handler's thread until its callbacks are removed.
	  handler.postDelayed(runnable, 1000);    
	 	showTimeMethod();
	}   
	};


}
