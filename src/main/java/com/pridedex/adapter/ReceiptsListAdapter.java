/*
 * Binds receipt GridItems to list rows: the title, a brand image loaded remotely from the item's
 * brand image name, and a status icon. The constructor initialises the shared image loader before
 * storing the context and list. getView reuses a recycled row through its ViewHolder tag, looks up
 * the children each time, then binds. Every status branch sets the tick view's image, so a
 * recycled row never keeps an earlier row's icon.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.R;
import com.pridedex.utilities.GridItem;

import java.util.List;

public class ReceiptsListAdapter extends BaseAdapter {

	int layoutcolor = 3;
	Bitmap bmp;
	Context context;
	List<GridItem> items;
	int nextColor = 0;


	public ReceiptsListAdapter(Context context,List<GridItem> item) {
		/**................... Configure universal image loader........................**/
		DashboardActivity.imageLoaderInit(context);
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

	public GridItem getGridItem(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Equals the position unless an earlier element is equal to this item, because indexOf
		// returns the first match.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		View original;
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertview == null){

			original = layoutInflater.inflate(R.layout.receipts_list_view_item, null);
			holder = new ViewHolder();
			original.setTag(holder);
		}else{
			original = convertview;
			holder = (ViewHolder) original.getTag();
		}

		holder.txtTitle = (TextView) original.findViewById(R.id.brandName);
		holder.tickImage = (ImageView) original.findViewById(R.id.tickImage);
		holder.brandImage = (ImageView) original.findViewById(R.id.brandImage);


		GridItem item = (GridItem)getItem(position);

		holder.txtTitle.setText(item.getmTitle());

		// The brand image name is appended to a fixed base path. The loader is given the URI
		// together with DashboardActivity.options.
		String bImgURI = "https://media.example/app_data/"+item.getmBImage();

		ImageLoader.getInstance().displayImage(bImgURI, holder.brandImage, DashboardActivity.options);

		// Status -1 clears the icon, 0 shows pending, 1 shows a tick and any other value shows a
		// cross.
		if(item.getmIsDone() ==-1){
			holder.tickImage.setImageBitmap(null);

		}
		else if(item.getmIsDone() ==0){
			holder.tickImage.setImageResource(R.drawable.pending_icon);
		}
		else if(item.getmIsDone()==1){
			holder.tickImage.setImageResource(R.drawable.tick_icon1);
		} else
			holder.tickImage.setImageResource(R.drawable.cross_icon);

		return original;
	}

	private class ViewHolder{
		ImageView tickImage, brandImage;
		TextView txtTitle;
	}



}
