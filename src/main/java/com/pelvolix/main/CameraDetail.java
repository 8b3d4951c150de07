/*
 * Edits an existing camera whose current values come from static fields of TestAdapter (BHOST,
 * BPORT, BUSER, BPASSWORD, BNAME, BTYPE, BID). Each of the three buttons runs isCanSave and then
 * SaveData before doing anything else. SaveData copies the form into the static alter_* fields,
 * updates the database through ListActivity.m_devDealDBSet and, on success, the in-memory
 * TestAdapter.delDevlist. The play button also stops every busy CameraVideo slot and passes the
 * form values, a focus slot and flags to ShowFullWind through its static fields before switching
 * to it.
 */
package com.pelvolix.main;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zy.adapter.TestAdapter;
import com.zy.db.CameraDB;
import com.zy.tools.AndroidDataSet;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.MessageManager;
import com.zy.util.ManageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDetail extends Activity {
	/**
	 * Written by SaveData, with name and user also written by isCanSave; being static, they keep
	 * the last values after this activity is gone.
	 */
	static String alter_name, alter_user, alter_port, alter_host, alter_pwd,
	alter_type, alter_id;
	Spinner show_type;
	Cursor cursor;
	public static ImageButton baocun;//可以将修改后的信息保存
	ImageButton detail_bofang;//保存并全屏播放
	EditText show_user, show_pass, show_name, show_host, show_port;
	String[] cam_type;
	public static Map<String, Object> map;
	Map<String, Object> playMap = new HashMap<String, Object>();
	ArrayAdapter<String> adapter;
	ContentValues values = null;
	CameraDB dbHelper = null;
	/**
	 * onCreate replaces both arrays with four-element parallel arrays: errorId[i] is the message
	 * for the field deviceId[i], and both go to checkDataisEmpty together. The password field is
	 * not listed, so it may stay empty.
	 */
	int[] deviceId = new int[5];
	int[] errorId = new int[5];
	SQLiteDatabase db;
	Button change_shezhi;//设置按钮：打开分辨率设置对话框

	//获得摄像头的类型  B系列  L系列 H&M 系列
	public int getSpinner1(int resourceid, String typeName) {
		cam_type = MessageManager.getArray(this, R.array.arras);

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < cam_type.length; i++) {
			list.add(cam_type[i]);
		}
		int tempVal = -1;
		if (typeName.equalsIgnoreCase("B series") || typeName.equalsIgnoreCase("B系列")) {
			tempVal = 0;
		}
		if (typeName.equalsIgnoreCase("L series") || typeName.equalsIgnoreCase("L系列")) {
			tempVal = 1;
		}
		if (typeName.equalsIgnoreCase("H&M series") || typeName.equalsIgnoreCase("H&M系列")) {
			tempVal = 2;
		}
		return tempVal;
	}
	public void setAdapter(){
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.arras));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		show_type.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feature must be requested before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cameraedit);
		// Stretches the window to fill the screen in both directions after the layout is set.
		WindowManager.LayoutParams lp_main = getWindow().getAttributes();
		lp_main.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp_main.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp_main);

		baocun = (ImageButton) findViewById(R.id.bbaocun);
		detail_bofang = (ImageButton) findViewById(R.id.bbreturn);
		baocun.setBackgroundColor(Color.TRANSPARENT);
		detail_bofang.setBackgroundColor(Color.TRANSPARENT);
		map = new HashMap<String, Object>();
		deviceId = new int[] { R.id.biptxt,R.id.bporttxt, R.id.busertxt, R.id.baliastxt};
		errorId = new int[]{R.string.toast_host,R.string.toast_port, R.string.toast_user,R.string.toast_name};
		
		show_type = (Spinner) findViewById(R.id.bselector);
		show_host = (EditText) findViewById(R.id.biptxt);
		show_port = (EditText) findViewById(R.id.bporttxt);
		show_user = (EditText) findViewById(R.id.busertxt);
		show_pass = (EditText) findViewById(R.id.bpasstxt);
		show_name = (EditText) findViewById(R.id.baliastxt);
		show_host.setText(TestAdapter.BHOST);
		show_port.setText(TestAdapter.BPORT);
		show_user.setText(TestAdapter.BUSER);
		show_pass.setText(TestAdapter.BPASSWORD);
		show_name.setText(TestAdapter.BNAME);

		setAdapter();
		// setAdapter must run first, because the selection index refers to the adapter's items.
		show_type.setSelection(getSpinner1(R.array.arras, TestAdapter.BTYPE));
		baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isCanSave()) {
					SaveData();
					// Navigation follows validation only; it does not depend on what SaveData
					// returns.
					ManageActivity.TurnOtherActivity(CameraDetail.this,ListActivity.class);
				}
			}
		});
		change_shezhi = (Button) findViewById(R.id.change_shezhi);
		change_shezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 对话框读取SaveData设置的alter_*值
				if (isCanSave()) {
					SaveData();
					new ChangeDialog(CameraDetail.this, CameraDetail.this).show();
				}
			}
		});
		detail_bofang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isCanSave()) {
					SaveData();
					ManageActivity.TurnOtherActivity(CameraDetail.this,ShowFullWind.class);

					// Stops playback in every one of the four slots that is busy before the
					// full-screen view takes over.
					for(int i = 0; i < 4; i++)
					{
						if(CameraVideo.PlayManageSet[i].IsPlayUsed())
						{
							CameraVideo.PlayManageSet[i].StopVideo();
						}
					}

					ListActivity.saveWindStatus("win1");

					playMap.clear();
					playMap.put("type", show_type.getSelectedItem().toString());
					playMap.put("name", show_name.getText().toString());
					playMap.put("host", show_host.getText().toString());
					playMap.put("port", show_port.getText().toString());
					playMap.put("user", show_user.getText().toString());
					playMap.put("password", show_pass.getText().toString());

					ShowFullWind.map_playSet = playMap;
					ImageCtrlSet.bIsfulWind = true;

					// Defaults to slot 0, then takes the first slot that reports itself unused.
					// For example, with slots 0 and 1 busy and slot 2 free, slot 2 and nFocuseNum
					// 2 are chosen. If none is free, slot 0 stays and is stopped just below.
					ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[0];
					ImageCtrlSet.nFocuseNum = 0;

					for (int i = 0; i < 4; i++) {
						if (!(CameraVideo.PlayManageSet[i]).IsPlayUsed()) {
							ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[i];
							ImageCtrlSet.nFocuseNum = i;
							break;
						}
					}
					if(ShowFullWind.ipcamFocusSet.IsPlayUsed())
					{
						ShowFullWind.ipcamFocusSet.StopVideo();
					}

					ShowFullWind.m_bToPlay = true;
					ShowFullWind.m_parentWind = false;
				}				
			}
		});
	}
	// 判断信息是否为空
	public boolean isCanSave() {
		// The checks run in order: empty fields, then the user-name filter, then a duplicate
		// alias. The first one that fails leaves the result false. A duplicate is searched for
		// only when the alias differs from the original BNAME, so keeping the old name does not
		// clash with its own record.
		boolean bIssave = false; 
		alter_name = show_name.getText().toString();
		alter_user = show_user.getText().toString();
	
		if(AndroidDataSet.checkDataisEmpty(CameraDetail.this, deviceId,errorId)){
			bIssave = false;
		}
		else if(AndroidDataSet.GetFilterName(alter_user)){
			Toast.makeText(CameraDetail.this,MessageManager.getMessage(CameraDetail.this,R.string.toast_userfail), Toast.LENGTH_LONG).show();
		}
	else if(alter_name != null && !alter_name.equalsIgnoreCase(TestAdapter.BNAME))
		{
		if(AndroidDataSet.checkNameIsSame(ListActivity.showlist_dev, alter_name))
			{
			Toast.makeText(CameraDetail.this,MessageManager.getMessage(CameraDetail.this,R.string.toast_fail), Toast.LENGTH_LONG).show();
			bIssave = false;
			}else{
				bIssave = true;
			}
		}
		else{
			bIssave = true;
		}
		return bIssave; 
	}
	// 保存修改后的设备信息
	public boolean SaveData() {
		alter_name = show_name.getText().toString();
		alter_user = show_user.getText().toString();
		alter_port = show_port.getText().toString();
		alter_host = show_host.getText().toString();
		alter_pwd = show_pass.getText().toString();
		alter_type = show_type.getSelectedItem().toString();
		alter_id = TestAdapter.BID;
		boolean bIsSave = ListActivity.m_devDealDBSet.UpdateDev(alter_id, alter_type, 
				                  alter_name, alter_host, alter_port, alter_user, alter_pwd);
		if(!bIsSave)
		{
			bIsSave = false;
		}
		else {
			// The list entry is found by the original name BNAME, because the alias may just have
			// changed.
			AndroidDataSet.UpdateDev(TestAdapter.delDevlist, TestAdapter.BNAME, alter_type, 
					alter_name, alter_host, alter_port, alter_user, alter_pwd);
			bIsSave =true;
		}
		return bIsSave;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, and goes back to the list with window status
		// "win1".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListActivity.saveWindStatus("win1");
			
			ManageActivity.TurnOtherActivity(CameraDetail.this, ListActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
