/*
 * Shows chat messages as list rows. Messages are appended to a list the adapter owns, and each
 * append refreshes the view. Each row shows the message text, coloured by its type and prefixed
 * with the sender's name, along with its creation time.
 */
package com.dalvalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvalio.Constants;
import com.dalvalio.R;
import com.dalvalio.ai.Msg;
import com.dalvalio.ai.Person;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends CustomerBaseAdapter<Msg> {

	private MessageAdapter(Context context,List<Msg> dataList){
		super(context, dataList);
	}
	
	/**
	 * Starts from its own empty, growable list, so addMessage can always append to it.
	 */
	public MessageAdapter(Context context){
		this(context,new ArrayList<Msg>());
	}
	public void addMessage(Msg msg){
		// A message that is null or has no content is dropped, and no refresh happens.
		if(msg != null && msg.getContent() != null){
			getList().add(msg);
			notifyDataSetChanged();
			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag.
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.message_item, null);
			holder = new Holder();
			holder.text = (TextView)convertView.findViewById(R.id.text);
			holder.createAt = (TextView)convertView.findViewById(R.id.create_at);			
			convertView.setTag(holder);
			
		}else
			holder = (Holder)convertView.getTag();
		Msg msg = getItem(position);
		switch (msg.getType()) {
		case Constants.MSG_TYPE_SYS_WARN:
			holder.text.setTextColor(Color.rgb(255, 0, 0));
			break;
		case Constants.MSG_TYPE_SYS_NORMAL:
			holder.text.setTextColor(Color.WHITE);
			break;
		case Constants.MSG_TYPE_STRANGER:
			holder.text.setTextColor(Color.rgb(245,142,23));
			break;
		case Constants.MSG_TYPE_SELF:
			holder.text.setTextColor(Color.WHITE);
			break;
		}
		Person from = msg.getFrom();
		String msgStr;
		// With a sender named "我" and content "hi", the row reads "我:hi"; a message without a
		// sender shows only its content.
		if(from != null)
			msgStr = from.getName() + ":" + msg.getContent();
		else
			msgStr = msg.getContent();
		holder.text.setText(msgStr);
		holder.createAt.setText(msg.getCreateAt());
		return convertView;
	}

	
	class Holder{
		ImageView icon;
		TextView text;
		TextView createAt;
	}
}
