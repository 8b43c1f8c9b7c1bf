/*
 * Stores one Java-serialized object per file name in the app's private files directory, using the
 * global EMobileApplication instance as the Context. saveObject overwrites the named file and
 * reports whether the write finished. readObject checks that the file exists, deserializes it, and
 * returns null on any failure. A file whose stored class no longer matches is deleted on read, so
 * later reads return null at the existence check until saveObject writes it again.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

/**
 * One instance is both the adapter and the click listener for every action button in every row.
 */
public class WorkCenterAddressAdapter extends SwipeBaseAdapter implements View.OnClickListener{
	
	private Context context;
	private ImageLoader mImageLoader;
    
    /**
     * The list is kept by reference and read by position in getView. Each element must be a
     * ContactItem, or the cast there fails and is only printed.
     */
    public WorkCenterAddressAdapter(Context context,List datas){
        this.context = context ; 
        this.datas = datas;
        mImageLoader = ImageLoader.getInstance(context);
    }
   
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	try{
	       Holder holder;
	       // Child views are looked up only when a row is first inflated. Recycled rows reuse the
	       // Holder stored in their tag, so setTag must run before the view can come back as
	       // convertView.
	       if(null==convertView){
	    	   convertView = View.inflate(context, R.layout.work_center_address, null);
	    	   holder = new Holder();
	    	   holder.userinfo_icon = (ImageView)convertView.findViewById(R.id.userinfo_icon);
	    	   holder.lastname = (TextView)convertView.findViewById(R.id.lastname);
	    	   holder.subcom = (TextView)convertView.findViewById(R.id.subcom);
	    	   holder.jobtitle = (TextView)convertView.findViewById(R.id.jobtitle);
	    	   holder.dept = (TextView)convertView.findViewById(R.id.dept);
	    	   holder.call_mobile = convertView.findViewById(R.id.call_mobile);
	    	   holder.send_message = convertView.findViewById(R.id.send_message);
	    	   holder.send_weixin = convertView.findViewById(R.id.send_weixin);
	    	   holder.send_email = convertView.findViewById(R.id.send_email);
	    	   holder.create_schudual = convertView.findViewById(R.id.create_schudual);
	    	   convertView.setTag(holder);
	       }else{
	    	   holder = (Holder)convertView.getTag();
	       }
	       
	       ContactItem contactItem = (ContactItem)datas.get(position);
	       
	       // Each field is set only when ActivityUtil.isNull reports it non-empty; otherwise the
	       // view keeps whatever text it already shows.
	       if(!ActivityUtil.isNull(contactItem.lastname)){
	    	   holder.lastname.setText(contactItem.lastname);
	       }
	       if(!ActivityUtil.isNull(contactItem.subcom)){
	    	   holder.subcom.setText(contactItem.subcom);
	       }
	       if(!ActivityUtil.isNull(contactItem.dept)){
	    	   holder.dept.setText(contactItem.dept);
	       }
	       if(!ActivityUtil.isNull(contactItem.jobtitle)){
	    	   holder.jobtitle.setText(contactItem.jobtitle);
	       }
	       if(!ActivityUtil.isNull(contactItem.msgerurl)){
	    	   // The avatar URL is the server address with its /client.do part removed, plus the
	    	   // item's relative path. For example, base S/client.do with msgerurl /img/a.png
	    	   // gives S/img/a.png.
	    	   String urlSrc = Constants.serverAdd.replace("/client.do", "");
			   String url = urlSrc + contactItem.msgerurl;
			   mImageLoader.DisplayImage(url,holder.userinfo_icon, false);
			   
	       }
	       holder.call_mobile.setOnClickListener(this);
	       holder.send_message.setOnClickListener(this);
	       holder.send_weixin.setOnClickListener(this);
	       holder.send_email.setOnClickListener(this);
	       holder.create_schudual.setOnClickListener(this);
	    	   
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return convertView;
    }


	/**
	 * Per-row cache of child views, created once per inflated row so findViewById is not repeated
	 * on recycling.
	 */
	class Holder{
		ImageView userinfo_icon;
		TextView lastname,subcom,jobtitle,dept;
		View call_mobile,send_message,send_weixin,send_email,create_schudual;
	}


	@Override
	public void onClick(View view) {
		// Every button in every row shares this listener, so each tap shows the same short toast
		// whichever row or button it came from.
		Toast.makeText(context, "call", 1000).show();
	}

    
}
