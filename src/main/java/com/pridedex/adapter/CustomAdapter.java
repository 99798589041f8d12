/*
 * Shows a list of RowItem entries, each as a title, a description and an image taken from a
 * drawable resource id. Row views are inflated once and reused through a ViewHolder stored in the
 * view's tag.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridedex.activity.R;
import com.pridedex.customobjects.RowItem;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
	
	Context context;
	List<RowItem>items;
	
	public CustomAdapter(Context context, List<RowItem> item){
		this.context = context;
		this.items = item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf uses RowItem equality, so this equals position unless an equal item appears
		// earlier.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
	    LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
	    // Views are inflated and looked up only for a new row; a recycled row brings its cached
	    // holder.
	    if (convertView == null) {
	        convertView = layoutinflater.inflate(R.layout.list_item, null);
	        holder = new ViewHolder();
			
	        
	        holder.userImageview = (ImageView) convertView.findViewById(R.id.user_imageview);
	        holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
	        holder.txtDescription = (TextView) convertView.findViewById(R.id.description);
			
	        convertView.setTag(holder);
		} 
	    else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RowItem item = (RowItem)getItem(position);
		holder.txtTitle.setText(item.getmTitle());
		holder.txtDescription.setText(item.getmDescription());
		// getmImageID must return a valid drawable resource id, since it is passed straight to
		// setImageResource.
		holder.userImageview.setImageResource(item.getmImageID());
		return convertView;
	}
	
	private  class ViewHolder {
	    TextView txtTitle;
	    TextView txtDescription;
	    ImageView userImageview;
	 }

}
