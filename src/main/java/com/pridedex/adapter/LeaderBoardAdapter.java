/*
 * Shows leaderboard rows from RankItem entries: a name, an amount formatted through the Rs_amount
 * string, a rank, and a highlighted style for the current user. The rank comes from the item
 * unless it is -1; then the list position plus one is shown. Each style set in one branch is reset
 * in the other, so recycled rows never carry over another row's look.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridedex.activity.R;
import com.pridedex.utilities.RankItem;

import java.util.ArrayList;

public class LeaderBoardAdapter extends BaseAdapter {

	Context context;
	/**
	 * The empty list is replaced by the constructor's argument.
	 */
	ArrayList<RankItem> names = new ArrayList<RankItem>();
	

	public LeaderBoardAdapter(Context context, ArrayList<RankItem> names) {
		this.context = context;
		this.names = names;
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return names.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.leaderboard_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The views are looked up on every bind, not only when the row is first inflated.
		holder.txtTitle = (TextView) convertView.findViewById(R.id.nameText);
		holder.txtRank = (TextView) convertView.findViewById(R.id.rankText);
		holder.txtAmount = (TextView) convertView.findViewById(R.id.amountText);

		holder.txtTitle.setText(names.get(position).getmName());

		// getmAmount is a String parsed as an int; a non-numeric value throws
		// NumberFormatException.
		holder.txtAmount.setText(context.getString(R.string.Rs_amount,(Integer.parseInt(names.get(position).getmAmount()))));
		// Example: rank -1 at position 0 shows "#1" with no dots, while a stored rank of 7 shows
		// "#7" with the dots visible.
		if (names.get(position).getmRank()==-1) {
			// A row recycled from one with a stored rank hides the dots again.
			convertView.findViewById(R.id.dotsLayout).setVisibility(View.GONE);
			holder.txtRank.setText("#"+(position+1));
		}else{
			// A stored rank shows the dots layout.
			holder.dotsLayout = (LinearLayout) convertView.findViewById(R.id.dotsLayout);
			holder.dotsLayout.setVisibility(View.VISIBLE);
			holder.txtRank.setText("#"+names.get(position).getmRank());
		}


		holder.numberImage = (ImageView) convertView.findViewById(R.id.numImage);
		
		// The current user's row shows a heart, replaces the name set above with "You", and uses a
		// bold tinted title.
		if (names.get(position).getmIsMe()) {
			holder.numberImage.setImageResource(R.drawable.heart_32);
			holder.txtTitle.setText("You");
			holder.txtTitle.setTypeface(null, Typeface.BOLD);
			holder.txtTitle.setTextColor(Color.parseColor("#666699"));
		}else{
			// Another user's row drops the marks a recycled row of the current user had, back to
			// the layout's look.
			holder.numberImage.setImageDrawable(null);
			holder.txtTitle.setTypeface(null, Typeface.NORMAL);
			holder.txtTitle.setTextColor(Color.parseColor("#212121"));
		}
		return convertView;
	}

	private class ViewHolder{
		TextView txtTitle,txtRank,txtAmount;
		ImageView numberImage;
		LinearLayout dotsLayout;
	}
}
