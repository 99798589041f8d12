/*
 * Supplies grid cells for a two-column product grid from a list of RowItem entries and a parallel
 * list of logo URLs at the same positions. Each cell's lookups are cached in a ViewHolder stored
 * as the view's tag, so recycled views skip findViewById. Border visibility depends on the
 * position, and logos load through the shared Universal Image Loader using DashboardActivity's
 * display options.
 */
package com.pridedex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.customobjects.RowItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAllCategories extends BaseAdapter {

	Context context;
	List<RowItem>  items;
	ArrayList<String> brandLogo;
	int layoutcolor = 3;
	  int nextColor=0;
	Bitmap bmp;
	/**
	 * ImageLoader.getInstance returns the library's singleton. It has to be initialised before
	 * displayImage, which the constructor does through DashboardActivity.imageLoaderInit.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public SearchAllCategories(Context context, List<RowItem> item,ArrayList<String> brandLogo) {
	this.context  = context;
	this.items = item;
	this.brandLogo=brandLogo;
	DashboardActivity.imageLoaderInit(context);
	}

	private class ViewHolder {
		RelativeLayout offerLayout;
		View bottomBorder;
		View rightborder;
		TextView txtTitle;
		ImageView brandImageview;
		TextView txtDescription;
		TextView txtAmount;
		ImageView brandProductTick;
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
	// indexOf returns the first equal element, so duplicate RowItems share the id of the first
	// one.
	return items.indexOf(getItem(position));
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A layout is inflated only when there is no recycled view. Otherwise the cached holder is
		// read back from the tag.
		if (null == convertview) {
			convertview = layoutInflater.inflate(R.layout.products_grid_view,null);
						
			holder = new ViewHolder();
			holder.offerLayout= (RelativeLayout) convertview.findViewById(R.id.brandMainBox);
			holder.bottomBorder = convertview.findViewById(R.id.bottomBorder);
			holder.rightborder = convertview.findViewById(R.id.rightBorder);
			holder.txtTitle = (TextView) convertview.findViewById(R.id.textViewBrandName);
			holder.txtAmount = (TextView) convertview.findViewById(R.id.textViewBrandAmount);
			holder.brandImageview = (ImageView) convertview.findViewById(R.id.brandImage);
			holder.brandProductTick = (ImageView) convertview.findViewById(R.id.brandProductTick);
			holder.txtDescription = (TextView) convertview.findViewById(R.id.offerAmountext);
			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();
			
		// With two columns, odd positions sit in the right column and need no right border. For
		// example, position 1 gives (1+1)%2==0.
		if((position+1)%2==0) {  //conditions for showing right border
			holder.rightborder.setVisibility(View.GONE);  // right border
		}else {
			holder.rightborder.setVisibility(View.VISIBLE);  // right border
		}
		
		//conditions for showing bottom border
		if(position==brandLogo.size()-1 || ((position+1)%2!=0 && position==brandLogo.size()-2)) {
			holder.bottomBorder.setVisibility(View.GONE);  // bottom border
		}else {
			holder.bottomBorder.setVisibility(View.VISIBLE);  // bottom border
		}
		RowItem item = (RowItem) getItem(position);
		
		holder.txtTitle.setText(item.getmTitle());
		// The description must parse as an int, or parseInt throws NumberFormatException.
		holder.txtAmount.setText(context.getString(R.string.Rs_earn_amount,Integer.parseInt(item.getmDescription())));
		// brandLogo is indexed by the same position as items, so both lists need the same length
		// and order.
		imageLoader.displayImage(brandLogo.get(position), holder.brandImageview, DashboardActivity.options);

		
		if(item.getmIsDone()){
			holder.brandProductTick.setVisibility(View.VISIBLE);
		}else{
			holder.brandProductTick.setVisibility(View.GONE);
		}
		return convertview;
	}
	
	/**
	 * Returns null for null input, for any exception during decoding, or when BitmapFactory cannot
	 * decode the bytes.
	 */
	public Bitmap decodeBase64(String input)
	{
		Bitmap decodedByte = null;

		if (input != null) {
			try {
				byte[] decodedString = Base64.decode(input.getBytes(), Base64.DEFAULT);
			    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			}catch (Exception e) {
				e.printStackTrace();
				decodedByte=null;
			}
		}
		return decodedByte;
	}
}
