/*
 * Static helpers for the device screens: dialogs and toasts, searches and edits over lists of
 * device maps keyed by "name", a stop-all for the four playback slots, device-type mapping, and a
 * punctuation check for names. The list helpers skip null entries, act on the first map whose name
 * fits, then stop.
 */
package com.zy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvolix.main.CameraVideo;
import com.pelvolix.main.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidDataSet {
	static boolean bBoxRet = false;
	
	/**
	 * show() returns before the user chooses, so the return value is bBoxRet as it stands, not the
	 * user's answer. The choice reaches only Deallistener, and the negative button always just
	 * dismisses the dialog.
	 */
	public static boolean MessageBox(Context context,int tips,int msg,DialogInterface.OnClickListener Deallistener)
	{   
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		DialogInterface.OnClickListener defaultDeal = new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		builder.setTitle(MessageManager.getMessage(context, tips));
		builder.setMessage(MessageManager.getMessage(context, msg));
		
		if (Deallistener == null) {
			builder.setPositiveButton(MessageManager.getMessage(context, R.string.ti_ok), defaultDeal);
		}else {
			builder.setPositiveButton(MessageManager.getMessage(context, R.string.ti_ok), Deallistener);
		}
		builder.setNegativeButton(MessageManager.getMessage(context, R.string.ti_cancle), defaultDeal);	
		builder.create().show();

		return bBoxRet;
	}
	
	/**
	 * Exact, case-sensitive match, unlike IsExitDev and RemoveDev, which ignore case; a null list
	 * gives false.
	 */
	public static boolean checkNameIsSame( List<Map<String, Object>> showlist,String csName)
	{
		boolean bret=false;
		if ( showlist == null)  return bret;
      
		int nSize = showlist.size();
		for (int i=0; i < nSize; i++)
		{
			Map<String, Object> map = showlist.get(i);
			if (map == null) continue;
			
			String oldName = map.get("name").toString();
			if ( oldName.equals(csName) ){
				bret = true;
				break;
			}			
		}
		
		return bret;
	}
    /*
     * error 0 数据为空返回true   deviceid  错误的id  errorid 错误id的提示内容
     */
	public static boolean checkDataisEmpty(Context wind, int[] deviceid, int[] errorid)
	{
		boolean bret = false;
		if (wind == null) return false;
		
		for (int i=0; i < deviceid.length; i++) {
			// wind is cast to Activity, so it must be one; ids not found in its layout are
			// skipped.
			EditText edits=(EditText)((Activity)wind).findViewById(deviceid[i]);
            if(edits == null) continue;
            
    		if(edits.getText().toString().equals("")){
    			// errorid is read at the same index as deviceid, so it must be at least as long;
    			// only the first empty field is reported.
    			Toast.makeText(wind, MessageManager.getMessage(wind, errorid[i]), Toast.LENGTH_LONG).show();
    			bret = true;
    			break;
    		}
		}
		return bret;
	}
	//停止所有播放
	public static void StopAll(){
		// Walks the first four entries of CameraVideo.PlayManageSet and stops only those that are
		// non-null and in use.
		for(int i=0;i < 4; i++){
			if(CameraVideo.PlayManageSet[i] != null && CameraVideo.PlayManageSet[i].IsPlayUsed() ){
				CameraVideo.PlayManageSet[i].StopVideo();
			}
		}
	   }
	//是否存在map设备
	//list 所有设备   maps 为 单台设备
	//如果maps==null或在list发现与map相同的设备 返回TRUE，否则(包括list==null) 返回false
	public static boolean IsExitDev(List<Map<String, Object>> list, Map<String, Object> maps)
	{
		boolean bret = false;
		if ( maps==null) {
			return true;
		}
		if ( list==null) {
			return false;
		}
		
		int nSize = list.size();
		for (int i=0; i < nSize; i++)
		{
			Map<String, Object> map = list.get(i);
			if (map == null)  continue;
			String sName = map.get("name").toString();
		    String devName = maps.get("name").toString();
			// Example: a map named "cam1" matches a list entry named "CAM1".
			if ( devName.equalsIgnoreCase(sName)) {
				bret = true;
				break;
			}			
		}
		return bret;
	}
	
    //依据name名称从list中移除指定的设备,list中有跟name相同的设备就移除
	public static boolean RemoveDev(List<Map<String, Object>> list, String sName)
	{
		if (sName == null || list == null) {
			return true;
		}
		
		int nSize = list.size();
		for (int i=0; i < nSize; i++)
		{
			Map<String, Object> map = list.get(i);
			if (map == null) continue;
			
			String csName = map.get("name").toString();
			if ( sName.equalsIgnoreCase(csName)) {
				// Returning right after the removal means only the first matching map is removed.
				// The result is true in every case, so it does not tell whether anything was
				// removed.
				list.remove(i);
				return true;
			}			
		}
		
		return true;
	}
	
	//更新每个map表
	public static boolean UpdateDev(List<Map<String, Object>> list, String sName,String type, String name, String host, String port, String user, String psw)
	{
		
		if (sName == null || list== null) {
			return true;
		}
		
		int nSize = list.size();
		for (int i=0; i < nSize; i++)
		{
			Map<String, Object> map = list.get(i);
			if (map == null) continue;
			
			String csName = map.get("name").toString();
			// The map is changed in place, name included, so later lookups must use the new name;
			// only the first case-insensitive match is updated.
			if ( sName.equalsIgnoreCase(csName)){
				map.put("type", type);
				map.put("name", name);
				map.put("host", host);
				map.put("port", port);
				map.put("user", user);
				map.put("password", psw);
				return true;
			}			
		}
		
		return true;
	}
	
	public static char GetDevType(String ssname)
	{
		// Unknown or null names map to the B series.
		char ch = 'B';
		if (ssname == null) return ch;
		// Each series accepts either its English or its Chinese label, with case ignored.
		if (ssname.equalsIgnoreCase("B series") || ssname.equalsIgnoreCase("B系列")){
			ch = 'B';
		}
		else if (ssname.equalsIgnoreCase("L series") || ssname.equalsIgnoreCase("L系列")){
			ch = 'L';
		}
		else if (ssname.equalsIgnoreCase("H&M series") || ssname.equalsIgnoreCase("H&M系列")){
			ch = 'H';
		}
		
		return ch;
	}
	
	//过滤函数
	public static boolean GetFilterName(String username)
	{
		
		// find reports a match anywhere in the string, so one listed character is enough. "cam.1"
		// gives true, while "cam_1" gives false because underscore and hyphen are not in the
		// class.
		String regX = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	    Pattern pattern = Pattern.compile(regX);
	    Matcher matcher = pattern.matcher(username);  
	    return matcher.find();
	    
	}
	
	
}
