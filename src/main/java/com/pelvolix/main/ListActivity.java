/*
 * Lists the camera devices stored in CameraDB through a TestAdapter, brings back the devices
 * chosen in an earlier run and the screen that was last open, and sends the user to add, play,
 * delete or exit. The checked devices live in the static TestAdapter.delDevlist, which the adapter
 * and this activity share. saveWindStatus writes the first four of them, with a window tag, into
 * the status row that onCreate reads back on the next start. onCreate must run first, because it
 * opens the database that every save and delete uses.
 */
package com.pelvolix.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zy.adapter.TestAdapter;
import com.zy.db.CameraDB;
import com.zy.tools.AndroidDataSet;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.MessageManager;
import com.zy.util.ManageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity {
	/**
	 * Rows loaded from the database in onCreate; the adapter shows this same list, and the delete
	 * listener searches it by index.
	 */
	static List<Map<String, Object>> showlist_dev = null;
	/**
	 * Saved status row: the "host", "port", "user" and "password" keys carry up to four selected
	 * device ids, "name" carries the window tag and "id" is the key used to update the row.
	 */
	static Map<String, Object> mapStatusSet = new HashMap<String, Object>();
	static ImageCtrlSet imgCtrlSet=new ImageCtrlSet();
	/**
	 * Static so that the static saveWindStatus and the delete listener can reach the database;
	 * onCreate replaces it each time.
	 */
	static CameraDB m_devDealDBSet = null;	    //全局变化定义
	/**
	 * Window tag kept from OutExitApp until the user confirms exit, because the static
	 * Exitlistener has no other way to receive it.
	 */
	static String strSaveWin=null;
	public ListView lv;
	public Button deleteBtn;
	ImageButton list_add, list_bofang,list_delete,list_tuichu;
	
	TestAdapter showlisttable = null;
	/**
	 * On confirmation, saves the selection and tag, then ends the whole process.
	 */
	static DialogInterface.OnClickListener Exitlistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) {
			saveWindStatus(strSaveWin);
			System.exit(0);
		}
	};
	
	/**
	 * For each checked device, deletes its database row by id, then removes from the adapter the
	 * first row whose name matches, ignoring case, and finally empties the selection.
	 */
	DialogInterface.OnClickListener Deallistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) {
			int nMax=TestAdapter.delDevlist.size();
			for(int i=0;i<nMax;i++){
				m_devDealDBSet.deleteDev(TestAdapter.delDevlist.get(i).get("id").toString());		
				String devName=TestAdapter.delDevlist.get(i).get("name").toString();
				int nMaxNum=showlisttable.getCount();
				for(int k=0;k<nMaxNum;k++)
				{
					String listName=showlist_dev.get(k).get("name").toString();
					if(listName.equalsIgnoreCase(devName))
					{
						showlisttable.remove(k);	
						break;					
					}				
				}
			
			}
			// Clearing the shared selection afterwards leaves no device checked for the next play
			// or save.
			showlist_dev.removeAll(TestAdapter.delDevlist);
			TestAdapter.delDevlist.clear();
		}
	};
	
	/**
	 * Used by the empty-list prompt to go straight to the device properties screen.
	 */
	DialogInterface.OnClickListener AddTolistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) {
			ManageActivity.TurnOtherActivity(ListActivity.this, CameraProperty.class);
		}
	};
	
	/**
	 * Shows the confirmation dialog; nothing is saved unless the user confirms.
	 */
	public static void OutExitApp(Context context,String saveWin) {
		strSaveWin=saveWin;
		AndroidDataSet.MessageBox(context,
				R.string.dialog_tips, R.string.dialog_msg,
				Exitlistener);
	}
	
	/**
	 * Fills four slots with the ids of the first four selected devices and leaves the others
	 * empty. For example, ids 7 and 9 give host "7", port "9", user "" and password "". It then
	 * stores these with strwin as the status row.
	 */
	public static void saveWindStatus(String strwin){	
		//记录设备播放设备，以便下次进入软件的时候恢复原有播放视频界面
		String playstrid[] = {"","","",""};
		// Capped at four because the status row has only four slots.
		int size =TestAdapter.delDevlist.size();
		if(size >4)
		{
			size =4;
		}
		for(int j=0;j<size;j++)
		{
			if(TestAdapter.delDevlist!=null && TestAdapter.delDevlist.get(j)!=null)
			{
				playstrid[j]= TestAdapter.delDevlist.get(j).get("id").toString();
			}
		}
		//加入数据到mapStatusSet中方便“监控”界面进入取值，同时方便此处“列表”界面取出保存到数据库
		mapStatusSet.put("host",playstrid[0]);
		mapStatusSet.put("port",playstrid[1]);
		mapStatusSet.put("user",playstrid[2]);
		mapStatusSet.put("password",playstrid[3]);
		// Skips the database write if onCreate has not yet opened the database.
		if(m_devDealDBSet != null)
		{
			m_devDealDBSet.UpdateDev(mapStatusSet.get("id").toString(),"statusdev",strwin,
					playstrid[0],playstrid[1],playstrid[2],playstrid[3]);
		}
		
	}
	
	/**
	 * Must run after setContentView, since it looks up the buttons in the inflated layout.
	 */
	public void InitButton() {
		list_add = (ImageButton) findViewById(R.id.list_add);
		list_bofang = (ImageButton) findViewById(R.id.list_bofang);
		list_delete = (ImageButton) findViewById(R.id.list_delete);
		list_tuichu = (ImageButton) findViewById(R.id.tuichu);
		
		
		list_add.setBackgroundColor(Color.TRANSPARENT);
		list_bofang.setBackgroundColor(Color.TRANSPARENT);
		list_delete.setBackgroundColor(Color.TRANSPARENT);
		list_tuichu.setBackgroundColor(Color.TRANSPARENT);


		list_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TianJia();
			} 
		});

		list_bofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bofang();
			}
		});

		list_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				DelMethod();
			}
		});
		list_tuichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Exiting with "win1" means the next launch stays on this list instead of
				// reopening another screen.
				OutExitApp(ListActivity.this, "win1");
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.cameralist);
		// 关闭上一次打开的数据库，泄漏的SQLite对象会被StrictMode的VM策略终止进程
		if(m_devDealDBSet != null) m_devDealDBSet.close();
		m_devDealDBSet=new CameraDB(this, CameraDB.NAME, null, CameraDB.VERSION);	
		showlist_dev = new ArrayList<Map<String, Object>>();
		lv = (ListView) findViewById(R.id.listview001); 
		// Shares this class's ImageCtrlSet with CameraVideo unless one is already set.
		if(CameraVideo.imgCtrl ==null)
		{
			CameraVideo.imgCtrl=imgCtrlSet;
		}
		// The default bitmaps are static, so each one is decoded only once per process and then
		// reused when the activity is recreated.
		if(ImageCtrlSet.defaultBmp==null)
		{
			InputStream is = getResources().openRawResource(R.drawable.app);
			ImageCtrlSet.defaultBmp = BitmapFactory.decodeStream(is);	
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}	
		if(ImageCtrlSet.defaultDevBmp==null)
		{
			InputStream is = getResources().openRawResource(R.drawable.backdev);
			ImageCtrlSet.defaultDevBmp = BitmapFactory.decodeStream(is);	
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		if(ImageCtrlSet.defaultNetBmp==null)
		{
			InputStream is = getResources().openRawResource(R.drawable.connet);
			ImageCtrlSet.defaultNetBmp = BitmapFactory.decodeStream(is);	
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}		
		CameraVideo.InitPlayParam();
		showlist_dev=m_devDealDBSet.GetAllData();
		mapStatusSet=m_devDealDBSet.GetStatusSave();
		showlisttable = new TestAdapter(this,showlist_dev);
		lv.setAdapter(showlisttable);
		// With no devices stored, the user is asked to add one.
		if (showlist_dev.size() == 0)
			TiaoAdd();
		else {
			//重启后要对已选择的设备进行选中，（但是当TestAdapter.delDevlist.size() == 0 ）说明没有点删除, 才执行这个方法
			//因此此处设置if，else if。
			if(TestAdapter.delDevlist.size() == 0){
				//记录设备播放设备，以便下次进入软件的时候恢复原有播放视频界面
				String playstrid[] = {mapStatusSet.get("host").toString(),mapStatusSet.get("port").toString(),mapStatusSet.get("user").toString(),mapStatusSet.get("password").toString()};
				// Compares each row's id with the four saved slots. A match is added once, guarded
				// by contains, and checked in the adapter. For example, a saved host "7" checks
				// the row whose id is "7".
				for (int i = 0; i < showlist_dev.size(); i++)
				{
					for (int j = 0; j < 4; j++)
					{
						if (showlist_dev.get(i).get("id").toString().equalsIgnoreCase(playstrid[j])
								&& (!TestAdapter.delDevlist.contains(showlist_dev.get(i))))
						{
							TestAdapter.delDevlist.add(showlist_dev.get(i));
							showlisttable.SelectItem(i,true);					
						}
					
					}
				
				}
			}
			else{
				//点过删除后，按名称重新选中仍在选择列表中的设备
				for (int i = 0; i < showlist_dev.size(); i++)
				{
					// The selection is still held from before, so rows are checked again by
					// matching names rather than by comparing the maps themselves.
					int nSize =TestAdapter.delDevlist.size();
					Map<String, Object> mapSet=showlist_dev.get(i);
					for(int j=0;j<nSize;j++)
					{
						Map<String, Object> mapSet1=TestAdapter.delDevlist.get(j);
						if(mapSet1 !=null)
						{
							if(mapSet1.get("name").toString().equalsIgnoreCase(mapSet.get("name").toString()))
							{
								showlisttable.SelectItem(i,true);
							}	
						}
					}		
					
				}

			}
		
		}

		
		
		InitButton();

		
		// Reopens the last screen: "win2" goes to TianJia, "win3" goes to Bofang, and any other
		// tag stays on the list. Both calls save their own tag again.
		if(mapStatusSet.size()>0)
		{
			String strWind=mapStatusSet.get("name").toString();
			if(strWind.equalsIgnoreCase("win2"))
			{
				TianJia();
			}else if(strWind.equalsIgnoreCase("win3"))
			{
				Bofang();
			}
		}

	}
	/**
	 * Hands the selection list itself to CameraVideo. No selection shows a toast, one device opens
	 * full screen, two to four open the monitor screen, and more than four shows a message.
	 */
	public void Bofang() {
		saveWindStatus("win3");  //记录当前的界面
		CameraVideo.list_play = TestAdapter.delDevlist; // ---------------------(关键是需要这里面记住你点击了哪个摄像头)
		if(TestAdapter.delDevlist.size() == 0)
		{
			Toast.makeText(this,	
					MessageManager.getMessage(this, R.string.toast_nodev), Toast.LENGTH_LONG).show();
		}
		else if(TestAdapter.delDevlist.size() == 1)	//adapter与listactivity共享这个数组，adapter中这个数组（delDevlist）改变，这里面的值就自动变了。
		{
			ManageActivity.TurnOtherActivity(ListActivity.this, ShowFullWind.class); //如只选了一路播放，则直接转到全屏
			// When already in full screen, each busy slot is checked in turn. A slot that already
			// plays the selected host is left running and the method returns; any other busy slot
			// is stopped.
			if(ImageCtrlSet.bIsfulWind)//判断是否已经处于全屏显示
			{
				
				for(int i=0; i<4; i++ ){
					if(CameraVideo.PlayManageSet[i].IsPlayUsed()) //判断当前连接是否可用，本质是判断其是否正在播放video
					{
						ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[i];//(全屏显示的类 = 监控界面的四个地址端口是否播放),
						ImageCtrlSet.nFocuseNum = i;
						
						
						
						if (ShowFullWind.ipcamFocusSet.strHost.equalsIgnoreCase(CameraVideo.list_play.get(0).get("host").toString())) //strHost是监控界面的四个地址端口是否播放，list_play是点击选中（或复选框勾上）的设备。
						{

							return;
						}
						else{
							ShowFullWind.ipcamFocusSet.StopVideo();
							//当前处于全屏，关闭当前播放，打开新选择的list中的视频
						}
					}
				}
			}
			
			
			// Picks the first unused slot of the four and defaults to slot 0. If all four are
			// busy, slot 0 stays chosen and is stopped on the next lines.
			ImageCtrlSet.bIsfulWind = true;
			ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[0];
			ImageCtrlSet.nFocuseNum = 0;
			for( int i = 0; i <4; i++ ){
				if(!CameraVideo.PlayManageSet[i].IsPlayUsed())
				{
					ShowFullWind.ipcamFocusSet = CameraVideo.PlayManageSet[i];
					ImageCtrlSet.nFocuseNum = i;
					break;
				}
			}
			//如果需要播放的这个连接已经播放了，那么先停止它的播放。
			if(ShowFullWind.ipcamFocusSet.IsPlayUsed()){
				ShowFullWind.ipcamFocusSet.StopVideo();
			}

			
	
			ShowFullWind.m_bToPlay = true;
			
			ShowFullWind.m_parentWind = false;
			ShowFullWind.map_playSet = CameraVideo.list_play.get(0);  //map_playset看是哪路视频
		}
		else //超过一路播放，则转到监控界面（一页）
		{			
			int nSize=TestAdapter.delDevlist.size();
			// More than four devices cannot fit the four play slots, so the user gets a message
			// and stays on the list.
			if(nSize>4)
			{
				AndroidDataSet.MessageBox(ListActivity.this, R.string.dialog_tips, R.string.dialog_More_msg, null);
			}else
			{
				// Stops all playback and sets bStartPlay before opening the monitor screen.
				AndroidDataSet.StopAll();
				CameraVideo.bStartPlay=true;
				ManageActivity.TurnOtherActivity(ListActivity.this, CameraVideo.class);
			}
		}
	}

	/**
	 * With nothing selected, shows a toast; otherwise Deallistener runs only after the user
	 * confirms.
	 */
	public void DelMethod() {

		int nSize = 0;
		nSize = TestAdapter.delDevlist.size();
		if (nSize == 0) {
			Toast.makeText(this,	
					MessageManager.getMessage(this, R.string.toast_nodev), Toast.LENGTH_LONG).show();
		} else {
			AndroidDataSet.MessageBox(ListActivity.this, R.string.dialog_tips, R.string.del_msg, Deallistener);
		}

	}

	/**
	 * Saves "win2" so that a restart returns to the add screen.
	 */
	public void TianJia() {
		saveWindStatus("win2");
		ManageActivity.TurnOtherActivity(ListActivity.this, CameraProperty.class);
	}

	public void TiaoAdd() {
		AndroidDataSet.MessageBox(ListActivity.this, R.string.dialog_tips, R.string.dialog_liebiaomsg, AddTolistener);
	} 

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is consumed, so the list stays until the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OutExitApp(this,"win1");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
