/*
 * Adds a new camera from a form with a type spinner, host, port, user, password and alias.
 * Selecting a type stores it under "ChooserNum" in the "share_pref" preferences, and addCamera and
 * the search button read it back from there. So both rely on onItemSelected having run, since that
 * is the only place spf is set. The search button starts a LAN search through CSearchDevSet while
 * holding a Wi-Fi multicast lock. OutDataCallBack gathers up to 20 IP/port pairs, and ShowDev
 * lists them in a dialog whose choice fills the form. Save and play both store the camera through
 * ListActivity.m_devDealDBSet. Play then stops busy slots and hands the values to ShowFullWind
 * through static fields.
 */
package com.pelvolix.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zy.init.DevInfoInit;
import com.zy.tools.AndroidDataSet;
import com.zy.tools.CSearchDevSet;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.MessageManager;
import com.zy.util.ManageActivity;

import java.util.HashMap;
import java.util.Map;

public class CameraProperty extends Activity {
	public EditText host;
	public EditText port;
	public EditText user;
	public EditText password;
	public EditText nameEdit;
	public ImageButton savebtn;
	public ImageButton bofangbtn;
	Spinner spinner;
	//与局域网设备连接的组件
	private ImageButton search; 
	String selectedName;

	String[] arras;
	public static final String SHARE = "share_pref";
	public static final String SCAMERA = "scamera";
	private static final CameraProperty GetVersion = null;

	public ArrayAdapter<String> adapter = null;
	WifiManager.MulticastLock multicastLock = null;
	DevInfoInit camera;
	SharedPreferences spf;
	AlertDialog.Builder ad;
	Map<String, Object> playMap = new HashMap<String, Object>();
	static String selectorname;
	String shost;
	String sname;
	String sport;
	String suser;
	String spwd;
	public CSearchDevSet SeachSet;
	/**
	 * Ring of 20 search results, with iNum as the count and write position. On a 21st result iNum
	 * wraps to 0, slot 0 is overwritten and iNum becomes 1.
	 */
	public String[] strDevip = new String[20];
	public int[] nDevPort = new int[20];
	int iNum = 0;
	String[] deviceProperty = new String[5];
	int[] deviceId = new int[5];
	int[] errorId = new int[5];
	/**
	 * Receives search results. Entries with a null IP or port 0 are dropped and do not advance
	 * iNum.
	 */
	class OutDataCallBack implements CSearchDevSet.ICallBackSeach
	{
		@Override
		public void OutSendData(char cDevtype,String ip,int port)
		{  
			if(iNum >= 20 )
			{
				iNum = 0;
			}   
			
			if(ip != null && port !=0)
			{
				strDevip[iNum] = ip;
				nDevPort[iNum] = port;

				iNum++;
			}
		}
		@Override
		public void ShowData()
		{
			// Shows as many entries as the current count.
			ShowDev(iNum);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Takes at most the first three characters of the release string, so "4.4.2" becomes 4.4
		// and "15" stays 15. A release string that is not numeric makes valueOf throw.
		String release = GetSystemVersion();
		float fs = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim());
		// Policies are set only for releases above 2.3. For example, "2.3.7" truncates to 2.3 and
		// is skipped, while "4.4.2" gives 4.4 and is included. Thread violations are only logged,
		// but a leaked SQLite object kills the process because of penaltyDeath.
		if(fs > 2.3)
		{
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
		
		super.onCreate(savedInstanceState);

		// Must come before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cameraproperty);

		SeachSet = new CSearchDevSet();
		SeachSet.setCallfuc(new OutDataCallBack());
		// Parallel arrays: errorId[i] is the message for the empty field deviceId[i]. The password
		// is not checked.
		deviceId = new int[] { R.id.iptxt, R.id.porttxt, R.id.usertxt,R.id.aliastxt};
		errorId = new int[]{ R.string.toast_host, R.string.toast_port,R.string.toast_user,R.string.toast_name};

		host = (EditText) findViewById(R.id.iptxt);
		port = (EditText) findViewById(R.id.porttxt);
		user = (EditText) findViewById(R.id.usertxt);
		password = (EditText) findViewById(R.id.passtxt);
		nameEdit = (EditText) findViewById(R.id.aliastxt);

		savebtn = (ImageButton) findViewById(R.id.baocun);
		savebtn.setBackgroundColor(Color.TRANSPARENT);
		savebtn.setOnClickListener(new SaveListener());

		bofangbtn = (ImageButton) findViewById(R.id.addfanhui);
		bofangbtn.setBackgroundColor(Color.TRANSPARENT);
		bofangbtn.setOnClickListener(new bofangbtnListener());
		
		search = (ImageButton)findViewById(R.id.search01);
		search.setBackgroundColor(Color.TRANSPARENT);
		search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				// Null if no spinner selection has been stored yet. spf itself is set only in
				// onItemSelected.
				selectorname = spf.getString("ChooserNum", null);
			    // ShowDev later adds items to this builder, so a search click must come before the
			    // callback's ShowData.
			    ad = new AlertDialog.Builder(CameraProperty.this);

				ad.setTitle(MessageManager.getMessage(CameraProperty.this, R.string.ti_search));

				// Resets the count so that results from this search start at slot 0.
				iNum = 0;

		         // The lock is held only while SeachStart runs and is released right after it
		         // returns.
		         AlowMutilCast();
		     
		        SeachSet.SeachStart(AndroidDataSet.GetDevType(selectorname));
		         multicastLock.release();			
			}
		});

		spinner = (Spinner) findViewById(R.id.spinner1);
		arras = getResources().getStringArray(R.array.arras);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arras);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new spinnerListener());
	}
	class spinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			spf = CameraProperty.this.getSharedPreferences(CameraProperty.SHARE, Activity.MODE_APPEND);
			SharedPreferences.Editor editor = spf.edit();
			// The item text and position are committed, and later code reads the text back as the
			// camera type.
			selectedName =spinner.getItemAtPosition(arg2).toString();
			editor.putString("ChooserNum", selectedName);
			editor.putInt("position", arg2);
			editor.commit();
			Toast.makeText(CameraProperty.this, selectedName, Toast.LENGTH_LONG).show();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {	
		}
	}
	
	//显示出搜索到的一些IP地址
	public void ShowDev(int inum)
	{
		if(inum > 0 )
		{
		 String  strShow[] = new String[inum];
		 int nShowPort[] = new int[inum];
		
		 int j,k;
		 for(k=0;k<iNum;k++)
		 {
			 strShow[k]= strDevip[k];
		 }
		 for(j=0;j<inum;j++)
		 {
			 nShowPort[j]= nDevPort[j];
		 }
			ad.setItems(strShow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					host.setText(strDevip[which]);
					port.setText(String.valueOf(nDevPort[which]));

					user.setText("admin");
					password.setText("123456");
					nameEdit.setText(strDevip[which]);
				}
			});
		    ad.setNegativeButton(MessageManager.getMessage(this, R.string.ti_cancle), null);
			ad.show();
		}
		else{
			
			AndroidDataSet.MessageBox(CameraProperty.this, R.string.dialog_tips, R.string.dev_null, null);
		}
		
	}
	
	// 允许多播
	public void AlowMutilCast() {
		  // Android drops Wi-Fi multicast packets unless a multicast lock is held. The caller must
		  // release it.
		  WifiManager manager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);    
                multicastLock = manager.createMulticastLock("multicast.test");    
		  multicastLock.acquire();  
	}
	//保存的点击事件处理
	class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {   
			String devaliasname = nameEdit.getText().toString();
			String username = user.getText().toString();		
			if(AndroidDataSet.GetFilterName(username)){
				Toast.makeText(CameraProperty.this, MessageManager.getMessage(CameraProperty.this, R.string.toast_userfail), Toast.LENGTH_LONG).show();
			}
			else if(!AndroidDataSet.checkDataisEmpty(CameraProperty.this, deviceId,	errorId)){				
				if(AndroidDataSet.checkNameIsSame(ListActivity.showlist_dev, devaliasname))
				{
					Toast.makeText(CameraProperty.this, MessageManager.getMessage(CameraProperty.this, R.string.toast_fail), Toast.LENGTH_LONG).show();
				}
				else{
					 ListActivity.saveWindStatus("win1");

					 addCamera();
					 ManageActivity.TurnOtherActivity(CameraProperty.this,ListActivity.class);					
				}
			}
		}
	}
	// 播放按钮事件处理
	class bofangbtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String devaliasname = nameEdit.getText().toString();
			if(!AndroidDataSet.checkDataisEmpty(CameraProperty.this, deviceId,errorId))
			{
				if(!AndroidDataSet.checkNameIsSame(ListActivity.showlist_dev, devaliasname))
				{	
					addCamera();

					playMap.clear();
					// selectorname was just refreshed from the preferences inside addCamera.
					playMap.put("type", selectorname);
					playMap.put("name", nameEdit.getText().toString());
					playMap.put("host", host.getText().toString());
					playMap.put("port", port.getText().toString());
					playMap.put("user", user.getText().toString());
					playMap.put("password", password.getText().toString());

					for(int i = 0; i < 4; i++)
					{
						if(CameraVideo.PlayManageSet[i].IsPlayUsed())
						{
							CameraVideo.PlayManageSet[i].StopVideo();
						}
					}

					ShowFullWind.map_playSet = playMap; 
					ListActivity.saveWindStatus("win1");
					ShowFullWind.m_parentWind = false;
					ShowFullWind.m_bToPlay = true;
					ImageCtrlSet.bIsfulWind = true;

					// Defaults to slot 0, then takes the first slot that reports itself unused.
					// For example, with only slot 0 busy, slot 1 and nFocuseNum 1 are chosen.
					ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[0];
					ImageCtrlSet.nFocuseNum = 0;

					for (int i = 0; i < 4; i++) {
						if (!(CameraVideo.PlayManageSet[i]).IsPlayUsed()) {
							ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[i];
							ImageCtrlSet.nFocuseNum = i;
							break;
						}
					}

					ManageActivity.TurnOtherActivity(CameraProperty.this, ShowFullWind.class);
				}
				else {
					Toast.makeText(CameraProperty.this, MessageManager.getMessage(CameraProperty.this, R.string.toast_fail), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Reads the type back from the preferences, so a spinner selection must already have happened.
	 * A success toast appears only when SaveDev returns true.
	 */
	public void addCamera() {
		selectorname = spf.getString("ChooserNum", null);
		boolean bIsSave = ListActivity.m_devDealDBSet.SaveDev(selectorname, nameEdit.getText().toString(), host.getText().toString(), 
				port.getText().toString(), user.getText().toString(), password.getText().toString());
		if(bIsSave)
		{
			Toast.makeText(CameraProperty.this, MessageManager.getMessage(CameraProperty.this, R.string.toast_success), Toast.LENGTH_LONG).show();
		}
	}
	//点击返回按钮事件处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and goes to the list with window status "win1".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListActivity.saveWindStatus("win1");
			ManageActivity.TurnOtherActivity(CameraProperty.this, ListActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
				
	}
	  /**
	   * Returns the release string, such as "4.4.2", which onCreate parses into a float.
	   */
	  public static String GetSystemVersion()
	    {
	    	return Build.VERSION.RELEASE;   	
	    }

}
