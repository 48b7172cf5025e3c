/*
 * Supplies the rows of a list of playlists, each showing the playlist title and its song count
 * followed by a localized tracks string. One row, chosen with setSelectedItemPosition, is drawn
 * with a filled background and white text, and the rest get a white background and black text.
 * Both text fields take typefaces from the shared application object.
 */
package com.velsalin.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyPlayList;

import java.util.ArrayList;

public class UserPlaylistAdapter extends BaseAdapter
{

	private FizyApplication fizyApplication;
	private Context context;

	private LayoutInflater layoutInflater;
	private ArrayList<FizyPlayList> userplaylists;
	/**
	 * -1 matches no position, so no row is selected until a caller sets one.
	 */
	private int selectedItemPosition = -1;
	
	public UserPlaylistAdapter(Context context,FizyApplication fizyApplication,ArrayList<FizyPlayList> fizyPlaylists)
	{
		this.context = context;
		this.userplaylists = fizyPlaylists;
		this.fizyApplication = fizyApplication;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	
	/**
	 * Only stores the position; rows already built keep their colors until getView runs for them
	 * again.
	 */
	public void setSelectedItemPosition(int selectedItemPosition)
	{
		this.selectedItemPosition = selectedItemPosition;
	}
	@Override
	public int getCount()
	{
		return userplaylists.size();
	}
	@Override
	public Object getItem(int position)
	{
		return userplaylists.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FizyPlayList fizyPlaylist = (FizyPlayList)getItem(position);
		
		if(convertView==null)
		{
			convertView = layoutInflater.inflate(R.layout.list_with_each_item, parent, false);
		}
		
		TextView playlistNameTextView = (TextView)convertView.findViewById(R.id.songName);
		TextView playlisttrackcount = 	(TextView)convertView.findViewById(R.id.songDuration);
		
		// Colors are set in both branches because a recycled row keeps the colors of the row it
		// last showed.
		if(selectedItemPosition==position)
		{
			convertView.setBackgroundColor(0xff157efb);
			playlistNameTextView.setTextColor(0xffffffff);
			playlisttrackcount.setTextColor(0xffffffff);
		}
		else
		{
			convertView.setBackgroundColor(0xffffffff);
			playlistNameTextView.setTextColor(0xff000000);
			playlisttrackcount.setTextColor(0xff000000);
		}
		
		playlistNameTextView.setTypeface(fizyApplication.getLightTypeface());
		playlistNameTextView.setText(fizyPlaylist.getTitle());
		playlisttrackcount.setTypeface(fizyApplication.getRegularTypeface());
		playlisttrackcount.setTextSize(12);
		// For a playlist holding 3 songs this shows "3 " followed by the tracks string.
		playlisttrackcount.setText(String.valueOf(fizyPlaylist.getFizySongs().size())+" "+context.getString(R.string.tracks));

		return convertView;
	}

}
