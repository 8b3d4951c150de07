/*
 * Looks up eight image buttons in an activity by resource id and makes their backgrounds
 * transparent.
 */
package com.zy.init;

import android.app.Activity;
import android.graphics.Color;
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
	 * id must hold at least eight ids, each naming an ImageButton in the activity's current
	 * layout; indexes 0 to 7 fill vshang, vxia, vzhuo, vyou, vbofang, vaudio, vzhuapai and vtalk
	 * in that order.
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
		vshang.setBackgroundColor(Color.TRANSPARENT);
		vxia.setBackgroundColor(Color.TRANSPARENT);
		vzhuo.setBackgroundColor(Color.TRANSPARENT);
		vyou.setBackgroundColor(Color.TRANSPARENT);
		vbofang.setBackgroundColor(Color.TRANSPARENT);
		vzhuapai.setBackgroundColor(Color.TRANSPARENT);
		vaudio.setBackgroundColor(Color.TRANSPARENT);
		vtalk.setBackgroundColor(Color.TRANSPARENT);
	}
}
