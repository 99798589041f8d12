/*
 * Fills a brand grid in which each cell shows a title in upper case and a logo decoded from the
 * base64 string at the same position in brandLogo. brandLogo must therefore have an entry for
 * every position in items. getView gives each cell's inner box new fixed 300-by-300-pixel layout
 * params, with 1-pixel margins chosen by position. A freshly inflated cell and a recycled cell
 * take separate branch sets, and their rules for odd positions differ. decodeBase64 turns each
 * logo string into a Bitmap, and a missing or undecodable logo leaves the image empty.
 */
package com.pridedex.adapter;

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

import com.pridedex.activity.R;
import com.pridedex.customobjects.RowItem;

import java.util.ArrayList;
import java.util.List;

public class SearchByBrandAdapter extends BaseAdapter {

	Bitmap bmp;
	int layoutcolor = 3;
	Context context;
	List<RowItem> items;
	int nextColor = 0;
	ArrayList<String> brandLogo;

	public SearchByBrandAdapter(Context context,List<RowItem> item, ArrayList<String> brandLogo) {
		this.context = context;
		this.items = item;
		this.brandLogo = brandLogo;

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

		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		View original;
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertview == null){

			original = layoutInflater.inflate(R.layout.brand_grid_view, null);

			holder = new ViewHolder();
			// Child views are looked up and cached in the holder only when a cell is inflated. The
			// recycled branch reuses those cached references.
			holder.offerLayout = (RelativeLayout) original.findViewById(R.id.brandMainBox);
			holder.outerBox = (RelativeLayout) original.findViewById(R.id.brandOuterBox);

			// to set the layout in the proper pattern              
			if (position==0) 
			{
				System.out.println("In 1st layout");
				// Cells are a fixed 300 by 300 pixels, not scaled by density. A new params object
				// replaces all earlier rules, so a reused cell keeps only the rules for its current
				// position.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				// Position 0 gets a 1-pixel right and bottom margin and is aligned right and
				// centred horizontally.
				lparams.setMargins(0, 0, 1, 1); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				holder.offerLayout.setLayoutParams(lparams);
			}

			else if (position==1) 
			{
				System.out.println("In 3rd layout");
				// On a fresh cell, position 1 gets only a 1-pixel bottom margin and is aligned to
				// the top and to both sides.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				lparams.setMargins(0, 0, 0, 1); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); 
				holder.offerLayout.setLayoutParams(lparams);
			}
			else if (position%2==0) 
			{
				System.out.println("In 2nd layout");
				// Even positions from 2 upwards get only a 1-pixel right margin.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				lparams.setMargins(0, 0, 1, 0); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				holder.offerLayout.setLayoutParams(lparams);
			}
			else
			{
				System.out.println("In 3rd layout");
				// On a fresh cell, odd positions from 3 upwards get no margins.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				lparams.setMargins(0, 0, 0, 0); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); 
				holder.offerLayout.setLayoutParams(lparams);
			}


			holder.txtTitle = (TextView) original.findViewById(R.id.textViewBrandName);
			holder.brandImageview = (ImageView) original.findViewById(R.id.brandImage);
			holder.txtDescription = (TextView) original.findViewById(R.id.offerAmountext);

			original.setTag(holder);
		}else
		{
			original = convertview;
			holder = (ViewHolder) original.getTag();
			// to set the layout in the proper pattern              
			if (position==0) 
			{
				System.out.println("In 1st layout");
				// A recycled cell has no separate case for position 1, so position 1 falls through
				// to the odd-position branch below.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				lparams.setMargins(0, 0, 1, 1); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				holder.offerLayout.setLayoutParams(lparams);
			}
			else if (position%2==0) 
			{
				System.out.println("In 2nd layout");
				// Even positions get only a 1-pixel right margin, the same as on a fresh cell.
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				lparams.setMargins(0, 0, 1, 0); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				holder.offerLayout.setLayoutParams(lparams);
			}
			else
			{
				System.out.println("In 3rd layout");
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(300, 300);
				// On a recycled cell, odd positions such as 1 or 3 get margins (0, 0, 0, 1), a
				// 1-pixel bottom margin.
				lparams.setMargins(0, 0, 0, 1); // left, top, right, bottom
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); 
				lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); 
				holder.offerLayout.setLayoutParams(lparams);
			}


		}
		RowItem item = (RowItem)getItem(position);
		// The shared bmp field is overwritten on each call. A null result from decodeBase64 makes
		// setImageBitmap clear the logo.
		bmp = decodeBase64(brandLogo.get(position));//this is used to decode bitmap from base 64
		holder.txtTitle.setText(item.getmTitle().toUpperCase());
		holder.brandImageview.setImageBitmap(bmp);

		return original;

	}

	/**
	 * Decodes the base64 string with the DEFAULT flags, then decodes the bytes as an image.
	 * BitmapFactory returns null for bytes that are not an image. A null input, or any exception
	 * such as malformed base64, also gives null, with the stack trace printed.
	 */
	public Bitmap decodeBase64(String input) 
	{
		Bitmap bitmap = null;
		if(input!= null){
			try{

				byte[] decodedByte = Base64.decode(input.getBytes(), Base64.DEFAULT); 
				bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length); 

			}catch( Exception e){ 
				e.printStackTrace();
				bitmap=null;
			}
		}
		return bitmap; 

	}

	private class ViewHolder
	{
		TextView txtTitle, txtDescription;
		ImageView brandImageview;
		RelativeLayout offerLayout,outerBox;
	}


}
