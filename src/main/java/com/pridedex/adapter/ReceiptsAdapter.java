/*
 * Fills a three-column receipts grid from GridItems, each cell showing a title, an image picked
 * from the item's image id and a status icon picked from its done flag. getView reuses recycled
 * cells through a ViewHolder tag and looks the child views up again on every call. The right
 * border is hidden on every third cell, for example at positions 2, 5 and 8, because
 * (position+1)%3 is 0 there. The image and status rules are applied in order, and each branch sets
 * the view state, so a recycled cell does not keep the previous item's image or icon.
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

public class ReceiptsAdapter extends BaseAdapter {

	int layoutcolor = 3;
	Bitmap bmp;
	Context context;
	List<GridItem> items;
	int nextColor = 0;


	public ReceiptsAdapter(Context context,List<GridItem> item) {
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

		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		View original;
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertview == null){

			original = layoutInflater.inflate(R.layout.receipts_grid_view, null);
			holder = new ViewHolder();
			original.setTag(holder);
		}else{
			original = convertview;
			holder = (ViewHolder) original.getTag();
		}

		holder.bottomBorder = original.findViewById(R.id.bottomBorder);
		holder.rightborder = original.findViewById(R.id.rightBorder);
		holder.txtTitle = (TextView) original.findViewById(R.id.textViewBrandName);
		holder.noImage = (TextView) original.findViewById(R.id.noImageTxtView);
		holder.brandImageview = (ImageView) original.findViewById(R.id.brandImage);
		holder.tickImage = (ImageView) original.findViewById(R.id.tickImage);

		// the last column of the three-column grid has no right border
		if((position+1)%3 == 0)
			holder.rightborder.setVisibility(View.GONE);
		else
			holder.rightborder.setVisibility(View.VISIBLE);

		GridItem item = (GridItem)getItem(position);

		holder.txtTitle.setText(item.getmTitle());

		// The remote URI is built from the image id on every call, even when a branch below does
		// not use it.
		String imgURI = "https://media.example/app_data/"+item.getmImageID();

		// An empty id goes to the loader with an empty URI. An id containing the upload folder
		// marker is either a PDF or a remote image. Any other id is parsed as a decimal drawable
		// resource id, and parseInt throws NumberFormatException if the id is not numeric.
		if(!item.getmImageID().equalsIgnoreCase("")){
			if(item.getmImageID().contains("uploaded_receipt_images")){
				// split takes a regex, so the dot is escaped. The last piece is the extension, so
				// "uploaded_receipt_images/r1.PDF" yields "PDF", which matches case-insensitively
				// and shows the PDF drawable. An id with no dot yields the whole id.
				String[] results = item.getmImageID().split("\\.");
				String fileType = results[results.length-1];
				if(fileType.equalsIgnoreCase("pdf"))
					holder.brandImageview.setImageResource(R.drawable.pdf);
				else
					ImageLoader.getInstance().displayImage(imgURI, holder.brandImageview, DashboardActivity.options);

			}else
				holder.brandImageview.setImageResource(Integer.parseInt(item.getmImageID()));

		}else{

			// An empty id still goes through the loader, so the same DashboardActivity.options
			// apply as for remote images.
			ImageLoader.getInstance().displayImage("", holder.brandImageview, DashboardActivity.options);
		}

		// A flag of -1 hides the tick and shows the no-image text, and any other flag does the
		// reverse.
		if(item.getmIsDone() ==-1){
			holder.tickImage.setVisibility(View.GONE);
			holder.noImage.setVisibility(View.VISIBLE);
		}else{
			holder.tickImage.setVisibility(View.VISIBLE);
			holder.noImage.setVisibility(View.GONE);
		}	
		// For -1 this chain falls through to the cross icon, but the tick view is already hidden
		// at that point.
		if (item.getmIsDone() == 0) {
			holder.tickImage.setImageResource(R.drawable.pending_icon);
		}else
			if (item.getmIsDone() == 1) {
				holder.tickImage.setImageResource(R.drawable.tick_icon1);
			}else 
				holder.tickImage.setImageResource(R.drawable.cross_icon);

		return original;

	}

	private class ViewHolder{
		View bottomBorder, rightborder;
		TextView txtTitle, noImage;
		ImageView brandImageview, tickImage;


	}



}
