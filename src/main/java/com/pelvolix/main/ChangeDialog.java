/*
 * Lets the user pick a video resolution for the camera being edited in CameraDetail, sends a
 * matching request to that camera and remembers the choice. The spinner listener tracks the picked
 * position and its label. The save button builds a URL from CameraDetail's static alter_* fields,
 * chooses the request by device type and position, stores the label and closes the dialog.
 */
package com.pelvolix.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zy.tools.AndroidDataSet;
import com.zy.util.IPDemo;
import com.zy.util.SocketChangeF;

public class ChangeDialog extends Dialog{
 /**
  * Position 0 matches no case on save, so choosing it sends no request.
  */
 String[] arrayF = {"--请选择--","VGA", "QVGA", "QQVGA"};
 Spinner spinner;
 ArrayAdapter<String> adapter;
 int select_position; //选中的值
Activity activity;
ImageButton change_baocun,change_return;
SocketChangeF changF;
String selectF;
IPDemo demo ;
	/**
	 * activity supplies the adapter's context and the SharedPreferences, and is kept apart from
	 * the dialog's own context.
	 */
	public ChangeDialog(Context context,Activity activity) {
		super(context);
		this.activity=activity;
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_dialog);
		demo = new IPDemo();
		changF= new SocketChangeF();
        spinner= (Spinner) findViewById(R.id.bselectorBL);	
        change_baocun=(ImageButton) findViewById(R.id.change_baocun);
        change_return=(ImageButton) findViewById(R.id.change_return);
		adapter= new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice, arrayF) ;
		spinner.setAdapter(adapter);
	 spinner.setPrompt("请选择分辨率");	
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {			
				 // selectF stays null until this listener first fires, and in that case null is
				 // what save stores.
				 select_position=position;
				 selectF=arrayF[select_position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
        
        change_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ChangeDialog.this.dismiss();
			}
		});
        change_baocun.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
						String Baseurl="http://"+CameraDetail.alter_host.trim()+":"+CameraDetail.alter_port+"/";
						// Types 'B' and 'L' send user and password as query parameters through
						// check, while 'H' passes them to checkH separately; any other type sends
						// nothing. E.g. position 2 with type 'H' requests Baseurl plus
						// cgi-bin/hi3510/param.cgi?cmd=setvideoattr&-videomode=22.
						char type=AndroidDataSet.GetDevType(CameraDetail.alter_type);
						String url;
						switch (select_position) {
						case 1:
							if (type=='B') {
								url=Baseurl+"camera_control.cgi?param=0&value=32&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='L') {
								url=Baseurl+"camera_control.cgi?param=0&value=0&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='H') {
								url=Baseurl+"cgi-bin/hi3510/param.cgi?cmd=setvideoattr&-videomode=18";
								demo.checkH(url, CameraDetail.alter_user, CameraDetail.alter_pwd);
							}
							break;
						case 2:
							if (type=='B') {
								url=Baseurl+"camera_control.cgi?param=0&value=8&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='L') {
								url=Baseurl+"camera_control.cgi?param=0&value=1&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='H') {
								url=Baseurl+"cgi-bin/hi3510/param.cgi?cmd=setvideoattr&-videomode=22";
								demo.checkH(url, CameraDetail.alter_user, CameraDetail.alter_pwd);
							}
							break;
						case 3:
							if (type=='B') {
								url=Baseurl+"camera_control.cgi?param=0&value=2&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='L') {
								url=Baseurl+"camera_control.cgi?param=0&value=2&user="+CameraDetail.alter_user+"&pwd="+CameraDetail.alter_pwd;
								demo.check(url);
							}
							if (type=='H') {
								url=Baseurl+"cgi-bin/hi3510/param.cgi?cmd=setvideoattr&-videomode=31";
								demo.checkH(url, CameraDetail.alter_user, CameraDetail.alter_pwd);
							}
							break;
						default:
							break;
						}						
						// The label is saved even when no request was sent; commit writes it
						// synchronously before the dialog is dismissed.
						SharedPreferences share=activity.getSharedPreferences("fenbian", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=share.edit();
						editor.putString("select", selectF);
						editor.commit();
					ChangeDialog.this.dismiss();
			}
		});
	}
	
	
	
}
