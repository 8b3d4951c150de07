package com.zy.init;

import android.app.Activity;
import android.widget.ImageButton;

public class ButtonInit {
	
	public ImageButton  vshang;
	public ImageButton  vxia;
	public ImageButton  vzhuo;
	public ImageButton  vyou;
	public ImageButton  vbofang;
	public ImageButton  vaudio;
	public ImageButton  vzhuapai;
	public ImageButton  vtalk;
	
	/**
	 * id must hold at least 8 view ids, in this order: up, down, left, right, play, audio,
	 * snapshot, talk.
	 */
	public void vbind(Activity v,int[] id)
	{
		vshang = (ImageButton) v.findViewById(id[0]);
		vxia = (ImageButton) v.findViewById(id[1]);
		vzhuo = (ImageButton) v.findViewById(id[2]);
		vyou = (ImageButton) v.findViewById(id[3]);
		vbofang = (ImageButton) v.findViewById(id[4]);
		vaudio = (ImageButton) v.findViewById(id[5]);
		vzhuapai = (ImageButton) v.findViewById(id[6]);
		vtalk = (ImageButton) v.findViewById(id[7]);
		// Clears each button's background so only its image shows.
		vshang.setBackgroundColor(0);
		vxia.setBackgroundColor(0);
		vzhuo.setBackgroundColor(0);
		vyou.setBackgroundColor(0);
		vbofang.setBackgroundColor(0);
		vzhuapai.setBackgroundColor(0);
		vaudio.setBackgroundColor(0);
		vtalk.setBackgroundColor(0);
	}
}
