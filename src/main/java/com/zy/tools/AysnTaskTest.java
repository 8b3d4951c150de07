/*
 * Runs behind a progress dialog while one or more ManageIpCam players start, then shows a toast
 * saying whether playback succeeded. The background step waits for each player's playing flag to
 * clear and collects the devName of each player that did not play. onPostExecute builds the
 * message from that list and, in full-window mode, reports the result to the ShowFullWind
 * activity.
 */
package com.zy.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvolix.main.R;
import com.pelvolix.main.ShowFullWind;
import com.zy.util.DialogHelper;

import quatero.ManageIpCam;

public class AysnTaskTest extends AsyncTask<ManageIpCam,Void,String>{
	public ProgressDialog mProgressDialgog=null;
	public Activity parent_wind=null;
	private ManageIpCam playSet =null;
	String strError = "";
	
    public AysnTaskTest(Activity wind) {
    	parent_wind=wind;
	}
	@Override
	protected String doInBackground(ManageIpCam ... params) {
		//保证在播放显示之后消失的
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		strError = "";
		if (params == null) return strError;
		
		for(int i=0, length=params.length; i<length; i++){
			if(params[i] == null) continue;			
			while(params[i].playing){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Example: two players where the second, named cam2, ends with isPlayed false give
			// strError "cam2,", and the failure text is appended after it.
			if(!params[i].isPlayed){
				strError = strError + params[i].devName +",";
			}
		}
 		//当onPostExecute 用我们的回调时，返回值就没有用了 所以这里搞了全局变量
		return strError;
	}
	@Override
	protected void onPostExecute(String result) {
		if(mProgressDialgog != null) mProgressDialgog.cancel();
		if(!isCancelled() ){
			
		    // The field strError is read here rather than result; both hold the same text from
		    // doInBackground.
		    if(strError.length() > 0)
		    {
		    	strError = strError + MessageManager.getMessage(parent_wind, R.string.dialog_bofang)
		    	        + MessageManager.getMessage(parent_wind, R.string.failed) + "!" ;
		    	
		    	// When bIsfulWind is set, parent_wind must be a ShowFullWind, or the cast fails.
		    	if(ImageCtrlSet.bIsfulWind ){
		    		
		    		((ShowFullWind)parent_wind).SetPlayedStatus(false);
		    	}
		    }
		    else {
		    	strError = strError + MessageManager.getMessage(parent_wind, R.string.dialog_bofang)
		    			+ MessageManager.getMessage(parent_wind, R.string.toast_success) + "!" ;
				if(ImageCtrlSet.bIsfulWind ){
					((ShowFullWind)parent_wind).SetPlayedStatus(true);
			    }
		    }
		    Toast.makeText(parent_wind, strError, Toast.LENGTH_LONG).show();
		    super.onPostExecute(result); 
		}
	}
	@Override
	protected void onPreExecute() {
		if(parent_wind != null){
			
			mProgressDialgog = DialogHelper.createProgressDialog(parent_wind);
			super.onPreExecute(); 
		}
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if( !isCancelled() ){
			super.onProgressUpdate(values); 
		}
		
	}
}
