/*
 * Adapter that shows tournament rooms as rows with name, blinds, buy-in range and a coin image
 * chosen by the tournament's coin count, applying an optional typeface to the text; it reads the
 * list passed to the constructor directly.
 */
package com.zalveren.poker.android.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.data.TournamentInfo;

import java.util.ArrayList;

public class TournamentsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	ArrayList<TournamentInfo> tournamentsList ;
	Typeface tf;
	/**
	 * Coin images indexed by tournament coin count; getView clamps counts above the last index to
	 * the last image.
	 */
	int[] tournamentcoins={
			R.drawable.tournamentcoin01,
			R.drawable.tournamentcoin02,
			R.drawable.tournamentcoin03,
			R.drawable.tournamentcoin04,
	};
	Activity act;
	/**
	 * Formats a seconds count as minutes:seconds with an m suffix, or seconds with an s suffix: 75
	 * gives 1 and 15, so '1:15m'; 60 gives '1:00m'; 5 gives '05s', with seconds under 10
	 * zero-padded.
	 */
	String calculatetime(int l)
	{
		int minunts=l/60;
		int secs=l%60;
		String time=""+secs;
		if(secs<10)
			time="0"+secs;
		if(l>59)
		{
			time=""+minunts+":"+time+"m";
		}
		else
		{
			time+="s";
		}
		return time;
	}
	public TournamentsAdapter(Activity act,ArrayList<TournamentInfo>list,Typeface tf)
	{
		this.act=act;
		this.tournamentsList=list; 
		this.tf=tf;
	}
	@Override
	public int getCount() {
		return tournamentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return tournamentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder
	{
		public TextView name,blinds,buyins;
		public ImageView image;
	}
	/**
	 * Inflates and caches the row views only when convertView is null, otherwise reuses the holder
	 * from the tag; blinds and buy-ins are shown as '$small/$big' and '$min/$max' through
	 * Utils.convertToShortForm.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TournamentInfo item=(TournamentInfo) getItem(position);
		ViewHolder holder;
		if(convertView==null)
		{
			convertView=act.getLayoutInflater().inflate(R.layout.tournamentroomsrow, null);
			holder=new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.tournament_name);
			holder.blinds=(TextView) convertView.findViewById(R.id.blinds);
			holder.buyins=(TextView) convertView.findViewById(R.id.buyins);
			holder.image=(ImageView) convertView.findViewById(R.id.tournament_image);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getTournamentName());
		holder.blinds.setText("$"+Utils.convertToShortForm(item.getSmallBlind())+""+"/"+"$"+Utils.convertToShortForm(item.getBigBlind()));
		holder.buyins.setText("$"+Utils.convertToShortForm(item.getMinBuyIn())+""+"/"+"$"+Utils.convertToShortForm(item.getMaxBuyIn()));
		// The typeface is applied only when one was supplied; otherwise rows keep the layout's
		// font.
		if(tf!=null)
		{
			holder.name.setTypeface(tf);
			holder.blinds.setTypeface(tf);
			holder.buyins.setTypeface(tf);
		}

		// coin counts beyond the available images use the last image
		if(item.getTournamentCoins()>tournamentcoins.length-1)
		{
			holder.image.setImageResource(tournamentcoins[tournamentcoins.length-1]);
		}
		else
		{
			// Counts index the array from 0, so a count of 2 shows tournamentcoin03.
			holder.image.setImageResource(tournamentcoins[item.getTournamentCoins()]);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
}
