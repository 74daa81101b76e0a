/*
 * Supplies one text row per string for a drop-down list, with the last row styled apart from the
 * rest. The list is held by reference, so the row count and the rows follow its current contents.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;

import java.util.List;

public class LoginSpinerAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mData;

	public LoginSpinerAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public Object getItem(int pos) {
		return mData.get(pos) ;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos ;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses convertView and its cached ViewHolder when one is given. Otherwise it inflates a
        // new row against the parent without attaching it, so the parent's layout params apply,
        // and caches the TextView in the row's tag.
        ViewHolder holder = null;
        View viewChild = null;
		if(convertView == null) {
		    holder = new ViewHolder();
		    viewChild = LayoutInflater.from(mContext).inflate(MResource.getIdByLayout(mContext, "game_sdk_item_spinner_list"), parent, false);
			holder.tvName = (TextView) viewChild.findViewById(MResource.getIdById(mContext, "tv_name"));
			viewChild.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		    viewChild = convertView;
		}

		// The last entry is styled apart from the others, centered with 16sp text; a recycled row
		// gets the layout's style (center_vertical, 15sp) back.
		if (pos == (mData.size() - 1)) {
			holder.tvName.setGravity(Gravity.CENTER);
			holder.tvName.setTextSize(16);
		} else {
			holder.tvName.setGravity(Gravity.CENTER_VERTICAL);
			holder.tvName.setTextSize(15);
		}
		holder.tvName.setText(mData.get(pos));
		return viewChild;
	}

	private class ViewHolder {
		TextView tvName;
	}
}
