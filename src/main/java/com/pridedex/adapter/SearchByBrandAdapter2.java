/*
 * Fills a two-column brand grid, showing each RowItem's title and a logo loaded remotely from the
 * name at the same position in brandLogo. getView shows or hides the right and bottom borders by
 * column and by last row, and sizes each cell from DashboardActivity's screen values. It also
 * attaches or clears a shared blink animation for the cell at blinkPos. startBlink and stopBlink
 * flip shouldBlink and notify the grid, and getView applies the change as it rebinds the cells.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.R;
import com.pridedex.customobjects.RowItem;

import java.util.ArrayList;
import java.util.List;

public class SearchByBrandAdapter2 extends BaseAdapter {

	Bitmap bmp;
	int layoutcolor = 3;
	Context context;
	List<RowItem> items;
	int nextColor = 0;
	ArrayList<String> brandLogo;
	public boolean shouldBlink = false;
	
	/**
	 * The animation fades the cell from opaque to transparent in 300 ms, linearly, then reverses.
	 * It repeats without end, so one full fade-out and fade-in takes 600 ms.
	 */
	AlphaAnimation blinkanimation ;
	/**
	 * Blinking always targets position 2; with fewer items nothing blinks.
	 */
	int blinkPos = 2;

	/**
	 * One animation instance is built here and shared by every bind, so startBlink and stopBlink
	 * control whichever cell currently holds it.
	 */
	public SearchByBrandAdapter2(Context context,List<RowItem> item, ArrayList<String> brandLogo) {
		this.context = context;
		this.items = item;
		this.brandLogo = brandLogo;
		blinkanimation = new AlphaAnimation(1, 0);
		blinkanimation.setDuration(300); 
		blinkanimation.setInterpolator(new LinearInterpolator());
		blinkanimation.setRepeatCount(Animation.INFINITE);
		blinkanimation.setRepeatMode(Animation.REVERSE);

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

			original = layoutInflater.inflate(R.layout.brand_grid_view2, null);

			holder = new ViewHolder();
			holder.offerLayout = (RelativeLayout) original.findViewById(R.id.brandMainBox);
			holder.outerBox = (RelativeLayout) original.findViewById(R.id.brandOuterBox);
			// The bottom border is hidden for the last row. With 6 logos, positions 4 and 5 lose
			// it. With 5 logos only position 4 does, because position 3 is in the second column of
			// an earlier row.
			holder.bottomBorder = original.findViewById(R.id.bottomBorder);
			holder.rightborder = original.findViewById(R.id.rightBorder);

			holder.txtTitle = (TextView) original.findViewById(R.id.textViewBrandName);
			holder.brandImageview = (ImageView) original.findViewById(R.id.brandImage);
			holder.txtDescription = (TextView) original.findViewById(R.id.offerAmountext);

			original.setTag(holder);
		}else
		{
			original = convertview;
			holder = (ViewHolder) original.getTag();

		}

		// the second column of the two-column grid has no right border
		if((position+1)%2 == 0)
			holder.rightborder.setVisibility(View.GONE);
		else
			holder.rightborder.setVisibility(View.VISIBLE);

		// items in the last row have no bottom border
		if(position != brandLogo.size()-1 && ((position+1) % 2 == 0 || position != brandLogo.size()-2)) 
			holder.bottomBorder.setVisibility(View.VISIBLE); 
		else
			holder.bottomBorder.setVisibility(View.GONE);

		// the blinking cell carries the animation; a cell recycled for another position drops it
		if(shouldBlink && position == blinkPos)
			holder.brandImageview.setAnimation(blinkanimation);
		else
			holder.brandImageview.clearAnimation();

		RowItem item = (RowItem)getItem(position);
		holder.txtTitle.setText(item.getmTitle());
		// The logo name comes from brandLogo rather than from the RowItem, so both lists must line
		// up by position.
		String imgURI = "https://media.example/app_data/"+brandLogo.get(position);
		ImageLoader.getInstance().displayImage(imgURI, holder.brandImageview, DashboardActivity.options);

		// For example, a smaller brand dimension of 400 gives 354 after the 0.887 factor and the
		// int cast. On screens at or below maxScreenSize this doubles to 708, giving a row height
		// of 354, and otherwise the row height is 177.
		int itemSize = (int) (Math.min(DashboardActivity.brandWidth, DashboardActivity.brandHeight) * 0.887);
		if(DashboardActivity.screenInches <= DashboardActivity.maxScreenSize)
			itemSize *= 2;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize/2);
		original.setLayoutParams(param);
		// The image margin is 15% of the row height, so a height of 354 gives 53 on each side.
		int margin = (int) (param.height * 0.15);
		RelativeLayout imageLayout = (RelativeLayout) original.findViewById(R.id.imageLayout);
		// The cast requires imageLayout's parent to be a LinearLayout in brand_grid_view2.
		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
		margins.setMargins(margin, margin, margin, margin);
		imageLayout.setLayoutParams(margins);
		return original;

	}
	
	public void startBlink(){
		// The grid redraws its cells, and getView gives the cell at blinkPos the animation.
		shouldBlink = true;
		// Resetting before start makes the blink begin again from full opacity.
		blinkanimation.reset();
		blinkanimation.start();
		notifyDataSetChanged();
	}
	
	/**
	 * Cancels the shared animation and notifies the grid, so getView clears the animation from
	 * every rebound cell.
	 */
	public void stopBlink(){
		shouldBlink = false;
		blinkanimation.cancel();
		notifyDataSetChanged();
	}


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
		View bottomBorder, rightborder;
		TextView txtTitle, txtDescription;
		ImageView brandImageview;
		RelativeLayout offerLayout,outerBox;
	}


}
