/*
 * Shows up to four camera feeds in a grid of image views, and starts playback only when a static
 * flag asks for it. InitPlayParam builds four shared ManageIpCam slots once, and all of them share
 * one audio, record and image-control object. PlayAllDev copies each device row of the static
 * list_play into a slot through dev_init. StartToPlay, on a separate thread, and an AysnTaskTest
 * then work from PlayDevSet. A quick second tap on a tile records its index as the focus and opens
 * ShowFullWind, while Back stops everything and returns to ListActivity.
 */
package com.pelvolix.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zy.adapter.TestAdapter;
import com.zy.init.ButtonInit;
import com.zy.init.DevInfoInit;
import com.zy.tools.AndroidDataSet;
import com.zy.tools.AudioConn;
import com.zy.tools.AysnTaskTest;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.RecordConn;
import com.zy.util.ManageActivity;

import java.util.List;
import java.util.Map;

import quatero.IpCamCtrlCenter;
import quatero.ManageIpCam;

public class CameraVideo extends Activity {

	/**
	 * Static, so the players and their shared helpers survive this activity being recreated;
	 * InitPlayParam creates each one only while it is still null.
	 */
	static AudioConn audio = null;
	static RecordConn record = null;
	static ImageCtrlSet imgCtrl =null;
	static List<Map<String, Object>> list_play = null;
	static 	boolean bStartPlay = false;
	public static char devType;
	public static String sname;
	public final  static CameraVideo GetVersion = null;

	public static     int nSize=0;
	/**
	 * Four slots, one per tile index 0..3; once a slot is assigned a device, PlayDevSet holds
	 * references to these same objects.
	 */
	public static ManageIpCam PlayManageSet[]=new ManageIpCam[4];
	IpCamCtrlCenter camcenter ;
    
	public static void InitPlayParam(){
		if(audio==null){
		  audio = new AudioConn();
		}
		if(record==null){
			record = new   RecordConn();
		}
		if(imgCtrl==null){
			imgCtrl = new ImageCtrlSet();
		}		
		// Each slot gets its index and the same three helpers, so all four players share one
		// audio, record and image-control object.
		for (int i = 0; i < 4; i++) {
			if(PlayManageSet[i]==null){
				PlayManageSet[i] = new ManageIpCam(i,audio,record,imgCtrl);
			}
		}

	}		
	
	private   int screenWidth;
	private   int screenHeight;
	public int x1;
	public int x2;
	public int y1;
	public int y2;
	public static float rate = 1;
	public static float oldRate = 1;
	public static float oldLineDistance;
	private float lastX;
	private float lastY;
	public ListView listview;
	public TestAdapter sim;
	/**
	 * Must run before PlayAllDev, because it creates dev_init and the PlayManageSet slots that
	 * SelectToplay writes into.
	 */
	public void initObject(){
		InitPlayParam();
		btn_init = new ButtonInit();
		dev_init = new DevInfoInit();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// The usable height is the display height minus a fixed 70 pixels; the drag listener
		// clamps views inside screenWidth by this height.
		int status_bar_height = 70;
		screenHeight = dm.heightPixels-status_bar_height;
		
		
		ImageCtrlSet.viewId[0] = R.id.imageView1;
		ImageCtrlSet.viewId[1] = R.id.imageView2;
		ImageCtrlSet.viewId[2] = R.id.imageView3;
		ImageCtrlSet.viewId[3] = R.id.imageView4;		
		// Registers the four tiles in ImageCtrlSet by index, so index i in viewId, showWndCtrl,
		// PlayManageSet and nfocus all refer to the same tile.
		for (int i = 0; i < 4; i++) {
			ImageCtrlSet.showWndCtrl[i] = (ImageView)findViewById(ImageCtrlSet.viewId[i]);			
			ImageCtrlSet.showWndCtrl[i].setOnClickListener(new MyViewListener());
		}
		// list stays null when ListActivity has no database helper.
		if(ListActivity.m_devDealDBSet!=null){
			list = ListActivity.m_devDealDBSet.GetAllData();			
		}
	}			
	
	public void AndroidPro4(){
		String release = GetSystemVersion();
		// major.minor prefix; releases such as "9" or "10" are shorter than three characters
		String version = release.substring(0, Math.min(3, release.length())).trim();
		float fv = Float.valueOf(version);
		// E.g. release "4.4.2" gives "4.4", which is above 2.3, so the policies apply; release
		// "10" gives 10.0. The VM policy's penaltyDeath ends the process when a leaked SQLite
		// object is detected.
		if(fv>2.3){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());		
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AndroidPro4();
    	
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        setContentView(R.layout.camera);
        LinearLayout ll = (LinearLayout)findViewById(R.id.main01);
        ll.setBackgroundColor(Color.DKGRAY);
        
        // Resets the full-screen flags so that a return from ShowFullWind starts in grid mode.
        ImageCtrlSet.bIsfulWind = false;
        ShowFullWind.m_parentWind = false;
        initObject();
      
  	  // bStartPlay is static and set elsewhere; clearing it at the end keeps a later recreation of
  	  // this activity from starting playback again.
  	  if (bStartPlay) {
  		// Clears earlier assignments so that only the devices filled in by PlayAllDev are played.
  		for (int i = 0; i < 4; i++) {
  			PlayDevSet[i] = null;
		}

  		  PlayAllDev();

  		 // Playback starts off the UI thread; StartToPlay skips empty slots and slots whose
  		 // IsPlayUsed is already true.
  		 Thread playThread = new Thread(new AuToPlayThread());
         playThread.setPriority(Thread.MAX_PRIORITY);
         playThread.start();
         
  		AysnTaskTest status = new AysnTaskTest(this);
		status.execute(PlayDevSet);
		bStartPlay = false;
  		  
	  }					

    }
    	
	
	public void StartToPlay(){
		for (int i = 0; i < 4; i++) {
			if(PlayDevSet[i]!=null){
				if(!PlayDevSet[i].IsPlayUsed()){
					PlayDevSet[i].PlayVideo();
				}				
			}
		}

	}
    
    class AuToPlayThread implements Runnable{
 	   public void run() {  
 	    	StartToPlay();	
 	   }
    }

	public ManageIpCam[] PlayDevSet = new  ManageIpCam[4];	
	ButtonInit btn_init = null;
	DevInfoInit  dev_init = null;
	public List<Map<String, Object>> list = null;
	int nHandleTest=0;
	public static String GetSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * Drags a view by the raw pointer movement since the last event and clamps it inside
	 * screenWidth by screenHeight. E.g. left 10, width 100 and dx -30 give left -20, which is
	 * clamped to left 0, right 100. Returning false leaves the event unconsumed.
	 */
	class ImgBtnOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();

			switch (action) {
			// View DOWN
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			// View MOVE
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - lastX;
				float dy = event.getRawY() - lastY;

				float left = dx + v.getLeft();
				float top = dy + v.getTop();
				float right = dx + v.getRight();
				float bottom = dy + v.getBottom();

				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > screenWidth) {
					right = screenWidth;
					left = right - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}

				v.layout((int) left, (int) top, (int) right, (int) bottom);
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			}


			return false;
		}
	}
	
	/**
	 * Callers set ImageCtrlSet.nFocuseNum first, because audio is played for that tile before the
	 * switch to ShowFullWind.
	 */
	public void TurnFullPage(){
		audio.play(ImageCtrlSet.nFocuseNum);
		ManageActivity.TurnOtherActivity(this, ShowFullWind.class);		
	}
    				   
	
	/**
	 * At most four rows are used: six rows give nSize 4. Each row must hold type, host, port,
	 * user, password and name; a missing key or a non-numeric port throws.
	 */
	public void PlayAllDev(){
		if(null!=list_play){
		 nSize=list_play.size();
		 if(nSize>4){
			 nSize=4;
		 }
		 for (int i = 0; i < nSize; i++) {
			 sname=list_play.get(i).get("type").toString(); 
			 devType=AndroidDataSet.GetDevType(sname);	
			 dev_init.host=list_play.get(i).get("host").toString();
			 dev_init.port=Integer.parseInt(list_play.get(i).get("port").toString());			
			 dev_init.user=list_play.get(i).get("user").toString();
			 dev_init.password=list_play.get(i).get("password").toString(); 
			 dev_init.name=list_play.get(i).get("name").toString();
		 if (i>3) {
			return;
		} 			 
	    SelectToplay(i);
	         }  //for
		}

		
	}
	
	/**
	 * Copies the values staged in the static devType and in dev_init into slot num, then marks
	 * that slot for playback in PlayDevSet.
	 */
	public  void SelectToplay(int num){ 
		PlayManageSet[num].devType = devType;
		PlayManageSet[num].strHost = dev_init.host;
		PlayManageSet[num].nPort = dev_init.port;
		PlayManageSet[num].devUser = dev_init.user;
		PlayManageSet[num].devPsw = dev_init.password;
		PlayManageSet[num].devName = dev_init.name;
		PlayDevSet[num] = PlayManageSet[num];
	}	
	
	class MyViewListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.imageView1:
				nfocus = 0;
				ImageCtrlSet.showWndCtrl[0]
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Toast.makeText(CameraVideo.this, "我在启用长击事件哦", Toast.LENGTH_LONG).show();
								return false;
							}
						});

				break;
			case R.id.imageView2:
				nfocus = 1;
				break;
			case R.id.imageView3:
				nfocus = 2;
				break;
			case R.id.imageView4:
				nfocus = 3;
				break;
			default:
				ShowFullWind.ipcamFocusSet = null;
				ImageCtrlSet.bIsfulWind = false;
				break;
			}
			// Double-tap detection: a click more than 300 ms after firstClick restarts the timing
			// window, while a closer one opens full screen. E.g. clicks at 1000 and 1200 ms differ
			// by 200, so the second opens ShowFullWind for the focused slot.
			long nowtm = System.currentTimeMillis();
			if ((nowtm - firstClick) > 300) {
				 firstClick = System.currentTimeMillis();
			} else {
				ImageCtrlSet.bIsfulWind = true;
				ShowFullWind.ipcamFocusSet = PlayManageSet[nfocus];
	            ImageCtrlSet.nFocuseNum = nfocus;
	            if ((nfocus>=0)&&(nfocus<4)) {
					ShowFullWind.m_parentWind = true;
				}
				TurnFullPage();
			}					
		}
		
	}

    boolean mbMusic = false;

    public boolean isFirst=true;
    public boolean flag=true;
    long firstClick=0;
	int nfocus=0;   
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		 boolean bInter_Code = false;
		// Back is consumed: the window state is saved, all playback is stopped and ListActivity is
		// shown in place of the default finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ListActivity.saveWindStatus("win1");
			AndroidDataSet.StopAll();
			ManageActivity.TurnOtherActivity(this,ListActivity.class);			
			bInter_Code = true;	
		}
		else{
    	    // Menu still falls through to the default key handling after ListActivity.OutExitApp
    	    // runs.
    	    if(keyCode==KeyEvent.KEYCODE_MENU){
    	    	ListActivity.OutExitApp(this, "win3");
			}	
			bInter_Code =    super.onKeyDown(keyCode, event);	
		}
	
		return bInter_Code;
	}	
   	
}
