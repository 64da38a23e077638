package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.SystemMessage;

import java.util.List;

/**
 * Rows of system notices: title, content and the time it was sent.
 */
public class SystemMessageAdapter extends BaseItemAdapter<SystemMessage> {

	public SystemMessageAdapter(List<SystemMessage> items, Context context) {
		super(items, context);
	}

	private static class EventHolder {
		public TextView title;
		public TextView content;
		public TextView createTime;
	}

	@Override
	public View getView(int position, SystemMessage item, View convertView) {
		EventHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_system_message, null);
			holder = new EventHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.createTime = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}
		holder.title.setText(item.getTitle());
		holder.content.setText(item.getContent());
		holder.createTime.setText(item.getCreate_time());
		return convertView;
	}
}
