/*
 * Supplies notification rows to a list, one per NoteItem, showing its title and message with HTML
 * stripped and a formatted timestamp. Each row is styled by the item's read state. The constructor
 * initialises the shared image loader through DashboardActivity before it stores the context and
 * list. getView either inflates a new row or reuses a recycled one through its ViewHolder tag,
 * then binds that row to the item at the position.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.R;
import com.pridedex.utilities.MyTextUtils;
import com.pridedex.utilities.MyTimeUtils;
import com.pridedex.utilities.NoteItem;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

	int layoutcolor = 3;
	Bitmap bmp;
	Context context;
	List<NoteItem> items;
	int nextColor = 0;


	public NotificationsAdapter(Context context,List<NoteItem> items) {
		/**................... Configure universal image loader........................**/
		DashboardActivity.imageLoaderInit(context);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public NoteItem getGridItem(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Returns the index of the first element equal to the item at this position, so equal
		// duplicates share the id of their first occurrence.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		View original;
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertview == null){

			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied to the row.
			original = layoutInflater.inflate(R.layout.notifications_list_view_item, null);
			holder = new ViewHolder();
			original.setTag(holder);
		}else{
			original = convertview;
			holder = (ViewHolder) original.getTag();
		}

		// These lookups run on every call, recycled rows included, so the holder always points at
		// this row's children.
		holder.mainBG = (LinearLayout) original.findViewById(R.id.mainBG);
		holder.noteTitle = (TextView) original.findViewById(R.id.noteTitle);
		holder.noteMsg = (TextView) original.findViewById(R.id.noteMsg);
		holder.noteTime = (TextView) original.findViewById(R.id.noteTime);


		NoteItem item = (NoteItem)getItem(position);

		holder.noteTitle.setText(MyTextUtils.stripHtml(item.getMsgTitle()));
		holder.noteMsg.setText(MyTextUtils.stripHtml(item.getMsg()));
		holder.noteTime.setText(MyTimeUtils.getTime(item.getTimestamp()));

		// Read state 0 gives black text on a grey background, and 1 gives grey text on white. Any
		// other value sets no colours, so a recycled row keeps the colours of the item it last
		// showed.
		if(item.getRead() == 0){
			holder.noteMsg.setTextColor(Color.parseColor("#000000"));
			holder.noteTime.setTextColor(Color.parseColor("#000000"));
			holder.mainBG.setBackgroundColor(Color.parseColor("#CCCCCC"));
		}else 
			if(item.getRead() == 1){
				holder.noteMsg.setTextColor(Color.parseColor("#CCCCCC"));
				holder.noteTime.setTextColor(Color.parseColor("#CCCCCC"));
				holder.mainBG.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}



		return original;
	}

	private class ViewHolder{
		LinearLayout mainBG;
		TextView noteTitle,noteMsg,noteTime;
	}



}
