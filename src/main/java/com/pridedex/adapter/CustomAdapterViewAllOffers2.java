/*
 * Lays out OfferItem entries as the cells of a three-column grid. Each cell shows an icon for its
 * offer type and a tick when the offer is done. Right and bottom borders are drawn only between
 * cells. Column and row are worked out from the position, so the grid must be three columns wide
 * for the borders to match. Every visible state is set on each bind, so recycled cells do not keep
 * another offer's look.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridedex.activity.R;
import com.pridedex.customobjects.OfferItem;

import java.util.List;

public class CustomAdapterViewAllOffers2 extends BaseAdapter{
	private List<OfferItem> items;
	Context context;
	String checkStepIcons;
	/**
	 * The row count is ceil(items / 3); for example, 7 items give 2.33 and so 3 rows. It is only
	 * logged.
	 */
	int numberofRows;
	DisplayMetrics metrics = new DisplayMetrics();



	public CustomAdapterViewAllOffers2(Context context, List<OfferItem> item) {
		this.context = context;
		this.items = item;


		int totalItem = items.size();
		// Dividing by 3.0 keeps the fraction; integer division, 7/3 = 2, would lose the partial
		// last row.
		double calculateRows = totalItem/3.0;
		numberofRows = (int) Math.ceil(calculateRows);
		System.out.println("number of rows is "+numberofRows);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = 
				(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder ;
		System.out.println("Position is "+position);
		
		// The item is read before the holder is resolved because its type decides which icon to
		// show.
		OfferItem oItem = items.get(position);
		String offerType = oItem.getOfferType();
		if(convertView==null){
			
			convertView = layoutInflater.inflate(R.layout.offers_grid_view, null);
			holder = new ViewHolder();
			
			holder.offerLayout = (RelativeLayout) convertView.findViewById(R.id.mainBoxLayout);
			holder.bottomBorder = convertView.findViewById(R.id.bottomBorder);
			holder.rightborder = convertView.findViewById(R.id.rightBorder);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.offerNameText);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.offerAmountext);
			holder.tickImage = (ImageView) convertView.findViewById(R.id.tickImage);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// hide the icons a recycled cell showed for another offer, then show the one matching the
		// offer type
		ViewGroup typeIcons = (ViewGroup) convertView.findViewById(R.id.typeIcons);
		for(int i = 0; i < typeIcons.getChildCount(); i++)
			typeIcons.getChildAt(i).setVisibility(View.GONE);
		// A type that matches no branch leaves every icon hidden.
		if(offerType.equalsIgnoreCase("video")){
			holder.videoImageview = (ImageView)convertView.findViewById(R.id.imageViewVideo);
			holder.videoImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("audio")){
			holder.audioImageview = (ImageView)convertView.findViewById(R.id.imageViewAudio);
			holder.audioImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("text_article")){
			holder.articleImageview = (ImageView)convertView.findViewById(R.id.imageViewArticle);
			holder.articleImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("poll") || offerType.equalsIgnoreCase("multi_poll")){
			holder.pollImageview = (ImageView)convertView.findViewById(R.id.imageViewPoll);
			// Poll, multi_poll and quiz share one ImageView, so its drawable is set on every bind
			// and a recycled quiz cell does not keep the quiz icon.
			holder.pollImageview.setImageResource(R.drawable.step_poll);
			holder.pollImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("quiz")){
			holder.pollImageview = (ImageView)convertView.findViewById(R.id.imageViewPoll);
			holder.pollImageview.setImageResource(R.drawable.step_quiz);
			holder.pollImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("que_ans")){
			holder.questionImageview = (ImageView)convertView.findViewById(R.id.imageViewQuestion);
			holder.questionImageview.setVisibility(View.VISIBLE);
		}else if(offerType.equalsIgnoreCase("fb_share")){
			System.out.println("In side share logo");
			holder.shareLinkImageView = (ImageView)convertView.findViewById(R.id.imageViewLink);
			holder.shareLinkImageView.setVisibility(View.VISIBLE);
		}



		convertView.setTag(holder);



		// hide grid borders on the last column and the last row
		if((position+1)%3 == 0){
			// Positions 2, 5, 8 and so on are the third column, where (position+1)%3 is 0, so they
			// have no right border.
			holder.rightborder.setVisibility(View.GONE);
		}else{
			holder.rightborder.setVisibility(View.VISIBLE);
		}

		// A cell with no cell below it loses the bottom border. With 5 items, positions 4, 3 and
		// 2 lose it; with 6, positions 5, 4 and 3; a list of fewer than 3 items hides every
		// bottom border.
		if(position + 3 >= items.size()){
			holder.bottomBorder.setVisibility(View.GONE);
		}else{
			holder.bottomBorder.setVisibility(View.VISIBLE);
		}


	
		// The description text is hidden on every cell.
		holder.txtDescription.setVisibility(View.GONE);

		// Undone offers hide the tick, and done offers show it again on a recycled cell.
		if(!oItem.getOfferIsDone())
			holder.tickImage.setVisibility(View.INVISIBLE);
		else
			holder.tickImage.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	/**
	 * Caches the cell's views; the type icons are looked up again on each bind and stored here.
	 */
	private  class ViewHolder{

		RelativeLayout offerLayout;
		ImageView videoImageview,audioImageview,pollImageview, articleImageview, questionImageview,shareLinkImageView,tickImage;
		View bottomBorder, rightborder;
		TextView txtTitle;
		TextView txtDescription;
	}
}
