/*
 * Keeps a static, process-wide list of activities and uses it to switch screens. TurnOtherActivity
 * records the current activity, starts the target, then finishes and forgets every recorded
 * activity, so only the newly started one remains. ExitProcess sends the user to the home screen
 * and kills the process.
 */
package com.zy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ManageActivity {

	//保存已打开的Activity
	private static List<Activity>  openActivity = new ArrayList<Activity>();
	
	public static List<Activity> getOpenActivity() {
		return openActivity;
	}

	public static void setOpenActivity(Activity openActivity) {
		ManageActivity.openActivity.add(openActivity);
	}
	
	public static void finishAllOpenActivity(){
		// Every entry is finished and then dropped, so no finished activity stays in the list.
		for(int index = 0 ; index < ManageActivity.openActivity.size(); index++){
			Activity activity = ManageActivity.openActivity.get(index);
			if(!activity.isFinishing()){
				System.out.println("-->进行关闭");
				activity.finish();
			}
		}
		ManageActivity.openActivity.clear();
	}
	
	/**
	 * 打开另一个活动
	 * @param Current：当前的活动
	 * @param NewClass：需要打开新活动的class
	 */
	public static void TurnOtherActivity(Context Current,Class<?> NewClass){
		Intent nIntent = new Intent(Current,NewClass);
		ManageActivity.setOpenActivity((Activity)Current);
		Current.startActivity(nIntent);
		// Runs after startActivity, so the target is launched before the caller is finished; the
		// target itself was never added to the list and survives.
		ManageActivity.finishAllOpenActivity();
	}
	
	//不弹出对话框，直接退出程序（转至后台）
	public static void ExitProcess(Context current){
		Intent intent = new Intent( Intent.ACTION_MAIN);    
		intent.addCategory( Intent.CATEGORY_HOME);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);  
		current.startActivity(intent);  
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
