/*
 * Lists ChallengeItem rows, each with a title, "user/target" progress, remaining time, a remote
 * image and a tick once the target is reached. The constructor runs
 * DashboardActivity.imageLoaderInit before any getView uses ImageLoader.getInstance and
 * DashboardActivity.options. setItems swaps the list and refreshes the view.
 */
package com.pridedex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.R;
import com.pridedex.customobjects.ChallengeItem;
import com.pridedex.utilities.MyTimeUtils;

import java.util.List;

public class ChallengesListAdapter extends BaseAdapter {
	
	Context context;
	List<ChallengeItem>items;
	int layoutcolor = 3;
	int nextColor = 0;
	Bitmap bmp;
	
	public ChallengesListAdapter(Context context, List<ChallengeItem> item){
		DashboardActivity.imageLoaderInit(context);
		this.context = context;
		this.items = item;
	}
	/**
	 * Keeps the caller's list itself, so later changes to it show on the next refresh.
	 */
	public void setItems(List<ChallengeItem> item){
		this.items = item;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	/**
	 * Same as getItem, but already typed as ChallengeItem.
	 */
	public ChallengeItem getGridItem(int position){
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// indexOf uses ChallengeItem equality, so this equals position unless an equal item
		// appears earlier.
		return items.indexOf(getItem(position));
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = 
				(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder;
		
		if(convertView==null){
		convertView = layoutInflater.inflate(R.layout.challenge_list_row, null);
		
		holder = new ViewHolder();
		holder.txtTitle = (TextView) convertView.findViewById(R.id.titleText);
		holder.txtProgress = (TextView) convertView.findViewById(R.id.progressText);
		holder.txtDate = (TextView) convertView.findViewById(R.id.dateText);
		holder.chImage = (ImageView) convertView.findViewById(R.id.chImage);
		holder.chTick = (ImageView) convertView.findViewById(R.id.chTick);
		
		convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ChallengeItem item = (ChallengeItem)getItem(position);
		
		// challenge completed: show the tick
		if(item.getTarget() - item.getUserValue() <= 0){
			// Reached when progress meets or passes the target: target 10 with value 10 or 12
			// shows the tick, while value 9 hides it.
			holder.chTick.setVisibility(View.VISIBLE);
			// On releases before Honeycomb the int overload ImageView.setAlpha(int) is used, and 0
			// makes the tick fully transparent; newer releases draw it at half opacity.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				holder.chTick.setAlpha(0);
			}
			else{
				holder.chTick.setAlpha(0.5f);
			}
			
		}else
			holder.chTick.setVisibility(View.GONE);
		
		
		holder.txtTitle.setText(item.getTitle());
		
		// Example: a value of 3 against a target of 10 shows "3/10".
		String progress = item.getUserValue()+"/"+item.getTarget();
		holder.txtProgress.setText(progress);
		holder.txtDate.setText(MyTimeUtils.getRemainingTime(item.getEndDate()));
		// The item's image name is appended to a fixed base URL.
		String bImgURI = "https://files.example/images/"+item.getImage();
		// The image loader fills the ImageView asynchronously with the shared display options.
		ImageLoader.getInstance().displayImage(bImgURI, holder.chImage, DashboardActivity.options);		
		return convertView;
	}
	
	private  class ViewHolder {
	    TextView txtTitle;
	    TextView txtProgress;
	    TextView txtDate;
	    ImageView chImage;
	    ImageView chTick;
	 }

}
