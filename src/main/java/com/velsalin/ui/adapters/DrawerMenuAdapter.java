/*
 * Supplies the rows of a list of menu labels, inflating or reusing a row layout that holds an icon
 * and a text. The row whose position equals the stored fragment index gets the highlighted icon
 * and text color, and every other row gets the normal variants. Icons are picked by position, so
 * only positions 0 to 4 get an icon, while labels come from the passed list.
 */
package com.velsalin.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter
{

	private FizyApplication fizyApplication;

	private LayoutInflater layoutInflater;
	private ArrayList<String> menuItems;
	/**
	 * Starts at 0, so the first row is highlighted until setFragmentIX is called.
	 */
	private int fragmentIX = 0;
	
	public DrawerMenuAdapter(Context context,FizyApplication fizyApplication,ArrayList<String> menuItems)
	{
		// The list is kept by reference, and getCount and getItem read it each time, so later
		// changes by the caller appear when rows are next built.
		this.menuItems = menuItems;
		this.fizyApplication = fizyApplication;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	
	
	
	/**
	 * Only stores the index, so rows already on screen keep their old look until getView runs for
	 * them again.
	 */
	public void setFragmentIX(int fragmentIX)
	{
		this.fragmentIX = fragmentIX;
	}
	@Override
	public int getCount()
	{
		return menuItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// A recycled row is reused as is; inflating with attachToRoot false leaves attaching the
		// row to the list.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.list_item_drawer_menu,parent, false);
		}
		
		
		ImageView menuImageView = (ImageView) convertView.findViewById(R.id.menuImageView);
		TextView menuTextView = (TextView) convertView.findViewById(R.id.menuTextView);
		
		
		// Both branches set the icon and the text color because a recycled row still carries the
		// look of its previous position; for example, with fragmentIX 2, row 2 gets the radio
		// highlighted icon and row 0 gets the search normal icon.
		if(position == fragmentIX)
		{
			switch (position)
			{
			case 0:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_search_highlighted);
				break;
				
			case 1:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_list_highlighted);
				break;
				
			case 2:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_radio_highlighted);
				break;
				
			case 3:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_mood_highlighted);
				break;
				
			case 4:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_settings_highlighted);
				break;

			// Positions past 4 leave the icon untouched, so a recycled row keeps whatever icon it
			// last showed.
			default:
				break;
			}
			
			menuTextView.setTextColor(0xff007aff);
		}
		else
		{
			switch (position)
			{
			case 0:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_search_normal);
				break;
				
			case 1:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_list_normal);
				break;
				
			case 2:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_radio_normal);
				break;
				
			case 3:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_mood_normal);
				break;
				
			case 4:
				menuImageView.setImageResource(R.drawable.phone_drawer_menu_icon_settings_normal);
				break;

			default:
				break;
			}
			
			menuTextView.setTextColor(0xff666666);
		}
		
		
		// getItem returns Object, so the label is cast back to String.
		menuTextView.setText((String)getItem(position));
		menuTextView.setTextSize(18);
		menuTextView.setTypeface(fizyApplication.getLightTypeface());
		
		return convertView;
	}

}
