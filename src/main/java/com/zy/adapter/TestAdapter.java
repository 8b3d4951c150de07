/*
 * Binds a shared list of device maps to rows that show each map's "name", a checkbox and a detail
 * button. Checking a box adds that row's map to the static delDevlist, and unchecking removes it.
 * bSelectBox keeps the checked state by position, so rows that are built again restore it. The
 * detail button copies the row's fields into the static B* strings through xiangQi and then opens
 * CameraDetail. Because list and delDevlist are static, every instance shares them, and each
 * constructor call replaces list.
 */
package com.zy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvolix.main.CameraDetail;
import com.pelvolix.main.R;
import com.zy.tools.AndroidDataSet;
import com.zy.util.ManageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestAdapter extends BaseAdapter {
	public  Context context;
	public  static List<Map<String,Object>> list;
	/**
	 * Holds the same map objects as list; contains and remove here match by Map.equals, that is,
	 * by equal contents.
	 */
	public static List<Map<String, Object>> delDevlist= new ArrayList<Map<String, Object>>(); 

	TextView showHost;
	ImageButton xiangQing;
	int numbox = 0;
	/**
	 * Selection flags are indexed by list position, one for each row of the list given to the
	 * constructor and at least 50.
	 */
	boolean[] bSelectBox;
	
	public static String BID;
	public static String BHOST;
	public static String BPORT;
	public static String BUSER;
	public static String BPASSWORD;
	public static String BNAME;
	public static String BTYPE;

	public TestAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		TestAdapter.list = list;
		bSelectBox = new boolean[Math.max(50, list.size())];
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public void remove(int pos) {
		// After the row is removed, the flags shift up with it: flags {a,b,c,d} with pos 1 become
		// {a,c,d,d}, and the last slot keeps its old value.
		list.remove(pos);
		// 后面各行的选中标志随行上移
		System.arraycopy(bSelectBox, pos + 1, bSelectBox, pos, bSelectBox.length - pos - 1);
		this.notifyDataSetChanged();

	}
	/**
	 * Has no bounds check; pos must be a row of the list.
	 */
	public void SelectItem(int pos, boolean bselect)
	{
		bSelectBox[pos] = bselect;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so showHost and
		// xiangQing end up pointing at the most recently built row.
		convertView = LayoutInflater.from(context).inflate(R.layout.info, null);
		showHost = (TextView) convertView.findViewById(R.id.fanhuiip);
		//获得数据
		showHost.setText(list.get(position).get("name").toString());
		
	    //checkbox
		CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.checkbox01);
		// The listener is attached before setChecked below, so when setChecked changes the box's
		// state it fires this listener, and restoring a true flag adds the row's map to delDevlist
		// again.
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                Map<String, Object> maps =list.get(position);
				if (isChecked == true) {
					// If delDevlist already holds a map with this name, compared ignoring case,
					// both the flag and the list are left unchanged.
					if(!AndroidDataSet.IsExitDev( delDevlist, maps))
					{
					  bSelectBox[position] =isChecked;
					  delDevlist.add(list.get(position));
					}
					
				}	
				else {
					   bSelectBox[position] =isChecked;
					   if(delDevlist.contains(maps))
					   {
					     delDevlist.remove( list.get(position));
					   }
				}
			}
		});
		chkbox.setChecked(bSelectBox[position]);
	    //详情
		xiangQing = (ImageButton) convertView.findViewById(R.id.ttxiangqing);
		xiangQing.setBackgroundColor(Color.TRANSPARENT);
		xiangQing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				       // xiangQi runs first, so the B* fields hold this row's values before the
				       // next activity is started.
				       xiangQi(position);
					   ManageActivity.TurnOtherActivity(context,CameraDetail.class);
					
			   }
		});	 
		return convertView;
	}
	
	public  void xiangQi(int j)
	{	
		BID = list.get(j).get("id").toString();
		BHOST = list.get(j).get("host").toString();
		BPORT = list.get(j).get("port").toString();
		BUSER = list.get(j).get("user").toString();
		BPASSWORD = list.get(j).get("password").toString();
		BNAME = list.get(j).get("name").toString();
		BTYPE = list.get(j).get("type").toString();
		
	   this.notifyDataSetChanged();
	}
}
