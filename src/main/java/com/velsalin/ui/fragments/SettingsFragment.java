/*
 * Shows the settings screen: it restyles header views owned by the host activity, fills in
 * subscription and account rows, wires a logout row, and binds three switches to boolean entries
 * in private shared preferences. onCreateView looks up the header views and builds the layout.
 * onStart and onStop then toggle those same header views and open or close a tracked screen. Each
 * switch change is committed to preferences and followed by FizyManager.loadUser. The fragment
 * manager is published through the static currentfm on every onCreateView.
 */
package com.velsalin.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.MembershipType;
import com.turkcell.curio.CurioClient;

import de.ankri.views.Switch;

public class SettingsFragment extends BaseFragment{
	
	/**
	 * These header views live in the activity layout, not in this fragment's layout; they are
	 * looked up in setchangeheader and toggled again in onStart and onStop.
	 */
	public TextView headerpagetitleTextView;
	public ImageView addtoplaylistbutton;
	public ImageView bok;     
	ProgressDialog logoutdialog=null;
	
	/**
	 * Static and public, so it holds the fragment manager of whichever settings view was created
	 * most recently.
	 */
	public static FragmentManager currentfm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Used here only for its typefaces.
		FizyApplication fizyApplication = (FizyApplication)(getActivity().getApplication());
		// Looks up and restyles the activity's header views; bok and the title view are used
		// without null checks, so both must exist in the activity layout.
		setchangeheader(fizyApplication);
		
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		currentfm=getFragmentManager();
	
		// The now-playing button also lives in the activity, and it is rewired only while
		// FizyConst.playeractivated is true; otherwise its image and click handler are left
		// untouched.
		ImageView nowplayingbutton=(ImageView) getActivity().findViewById(R.id.nowplayingbutton);
		if(FizyConst.playeractivated)
		{
		nowplayingbutton.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
		nowplayingbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			FizyConst.openplayerpage(getFragmentManager());	
			}					
		});
		}
		
		//If user subscriber
		if(FizyManager.fizyUser.getMembershipType() == MembershipType.kMembershipTypePremium){
			TextView yoursubscriptionendsTextView =(TextView) v.findViewById(R.id.yoursubscriptionendsTextView);
			// Html.fromHtml renders the font tag, so the expiry date shows in blue after the label
			// and a dash.
			yoursubscriptionendsTextView.setText(Html.fromHtml(getString(R.string.yoursubscriptionendson) + " - " + "<font color='#157efb'>" + FizyManager.fizyUser.getFormattedPackageExpiryDate() + "</font>"));
			yoursubscriptionendsTextView.setTypeface(fizyApplication.getLightTypeface());
			yoursubscriptionendsTextView.setTextSize(18);
			yoursubscriptionendsTextView.setTextColor(0xff666666);
			RelativeLayout yoursubscriptionendsrelativeLayout =(RelativeLayout) v.findViewById(R.id.relativeLayout5);
			yoursubscriptionendsrelativeLayout.setVisibility(View.VISIBLE);
		}
		
		TextView quickplaytextview =(TextView) v.findViewById(R.id.quickplaytextview);
		quickplaytextview.setTypeface(fizyApplication.getLightTypeface());
		quickplaytextview.setTextSize(18);
		quickplaytextview.setTextColor(0xff666666);
		
		TextView showalbumcoverstextview =(TextView) v.findViewById(R.id.showalbumcoverstextview);
		showalbumcoverstextview.setTypeface(fizyApplication.getLightTypeface());
		showalbumcoverstextview.setTextSize(18);
		showalbumcoverstextview.setTextColor(0xff666666);
		
		TextView showalbumcoverson3gtextview =(TextView) v.findViewById(R.id.showalbumcoverson3gtextview);
		showalbumcoverson3gtextview.setTypeface(fizyApplication.getLightTypeface());
		showalbumcoverson3gtextview.setTextSize(18);
		showalbumcoverson3gtextview.setTextColor(0xff666666);
		
		TextView fizyandroidversionTextView =(TextView) v.findViewById(R.id.fizyandroidversionTextView);
		fizyandroidversionTextView.setTypeface(fizyApplication.getRegularTypeface());
		fizyandroidversionTextView.setTextSize(18);
		fizyandroidversionTextView.setTextColor(0xff666666);
		
		TextView yoursubscriptiontextview =(TextView) v.findViewById(R.id.yoursubscriptiontextview);
		yoursubscriptiontextview.setTypeface(fizyApplication.getLightTypeface());		
		yoursubscriptiontextview.setText(Html.fromHtml(getString(R.string.yoursubscription) +				
				" - " + "<font color='#157efb'>"+ FizyConst.getuserpackagename(getActivity()) + "</font>"));
		
		yoursubscriptiontextview.setTextSize(18);
		yoursubscriptiontextview.setTextColor(0xff666666);
		
		final TextView logouttextview =(TextView) v.findViewById(R.id.logouttextview);		
		logouttextview.setTypeface(fizyApplication.getLightTypeface());
		
		// The logout row's main text shows the user's name rather than a fixed label.
		logouttextview.setText(FizyManager.fizyUser.getUserName());
		
		logouttextview.setTextSize(18);
		logouttextview.setTextColor(0xff666666);		
		
		final TextView logouttextwithimageTextView=(TextView) v.findViewById(R.id.logouttextwithimageTextView);		
		logouttextwithimageTextView.setTypeface(fizyApplication.getLightTypeface());
		logouttextwithimageTextView.setTextSize(17);
		logouttextwithimageTextView.setTextColor(0xff666666);	
		
		final LinearLayout logoutlinearlayout =(LinearLayout) v.findViewById(R.id.logoutlinearlayout);			
		// A touch listener drives both the pressed look and the action. Returning true on
		// ACTION_DOWN is required to receive the matching ACTION_UP. A cancel or a release outside
		// the row only restores its colours. Every other action returns false and changes nothing.
		logoutlinearlayout.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	
			       	// A release counts as outside when it lands left of or above the row, or
			       	// beyond its width or height; on a 300-pixel-wide row, an ACTION_UP at x = 320
			       	// only resets the colours and does not log out.
			       	if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getAction() == MotionEvent.ACTION_UP
			       			&& (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()))) {
			       		logouttextview.setTextColor(0xff666666);
			       		logouttextwithimageTextView.setTextColor(0xff666666);
			       		logoutlinearlayout.setBackgroundColor(Color.WHITE);
			       		return true;
			       	} else if (event.getAction() == MotionEvent.ACTION_UP) {
			       		logouttextview.setTextColor(0xffd9d9d9);
			       		logouttextwithimageTextView.setTextColor(0xffd9d9d9);
			       		logoutlinearlayout.setBackgroundColor(Color.WHITE);	
			       		
			       		// afterloggedsystem is cleared before logout runs, so logout already sees
			       		// it as false.
			       		FizyConst.afterloggedsystem=false;
			       		FizyConst.logout(getActivity());
			       		
			            return true;
			        } else if (event.getAction() == MotionEvent.ACTION_DOWN){			    	  
			       		// Pressed look: the background turns light grey and both texts turn white
			       		// until the release or cancel arrives.
			       		logoutlinearlayout.setBackgroundColor(0xffd9d9d9);			       		
			       		logouttextview.setTextColor(Color.WHITE);			       		
			       		logouttextwithimageTextView.setTextColor(Color.WHITE);				       		
			            return true;
			        }
			       	else {
			            return false;
			        }
		    }
		});   
		
		preparetogglebuttons(v);
		return v;			
    }	

	private void preparetogglebuttons(View v)
	{	
	   // All three switches share this one preferences file, opened in private mode.
	   final SharedPreferences fizyprefs = getActivity().getSharedPreferences(FizyManager.FIZY_PREFS, Context.MODE_PRIVATE);

	   // The defaults apply when a key is missing: quick play starts off, while both cover-art
	   // options start on.
	   settooglebuttons(R.id.quickplayToggleButton,FizyManager.UDKEY_PREFS_AUTOCROSSTOPLAYER,false,v,fizyprefs);
	   settooglebuttons(R.id.showalbumcoversToggleButton,FizyManager.UDKEY_PREFS_SHOWCOVERART,true,v,fizyprefs);
	   settooglebuttons(R.id.showalbumcoverson3gToggleButton,FizyManager.UDKEY_PREFS_SHOWCOVERARTON3G,true,v,fizyprefs);	   
	}
	
	private void settooglebuttons(int togglebuttonid,final String querytext,boolean defaultvalue, View v,final SharedPreferences fizyprefs)
	{
		Switch tooglebutonquery = (Switch)v.findViewById(togglebuttonid);	  		  
		   Boolean state=fizyprefs.getBoolean(querytext ,defaultvalue);
		   // Only a true state is pushed to the switch, so a false value leaves the switch in
		   // whatever state it was inflated with.
		   if(state){
			   tooglebutonquery.setChecked(true);
		   }
		   // The listener is attached after the initial setChecked, so restoring the saved value
		   // neither writes it back nor reloads the user.
		   setoncheckedlistenersfortoggleButton(tooglebutonquery,querytext,fizyprefs);
	}
	
	private void setoncheckedlistenersfortoggleButton(Switch tooglebutonquery,final String querytext,
			final SharedPreferences fizyprefs)
	{
		tooglebutonquery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// commit finishes the write before FizyManager.loadUser is called.
				fizyprefs.edit().putBoolean(querytext, isChecked).commit();
				FizyManager.loadUser();				
				}
			});
		}
	
	@Override
	public void onStart() {
		// Screen tracking opens here under the name Settings Screen with path /settings and is
		// closed in onStop.
		CurioClient.getInstance(getActivity()).startScreen(getActivity(), "Settings Screen", "/settings");

		if(bok!=null)
			bok.setVisibility(View.GONE);
		if(headerpagetitleTextView!=null)
			headerpagetitleTextView.setVisibility(View.VISIBLE);
		// The add-to-playlist button is hidden here, but onStop does not show it again.
		if(addtoplaylistbutton!=null)
			addtoplaylistbutton.setVisibility(View.GONE);
		super.onStart();
	}
	
	@Override
	public void onStop() {

		CurioClient.getInstance(getActivity()).endScreen(getActivity());

		// Reverses onStart for bok and the title, leaving bok visible and the title hidden for the
		// next screen.
		if(bok!=null)
			bok.setVisibility(View.VISIBLE);
		if(headerpagetitleTextView!=null)
			headerpagetitleTextView.setVisibility(View.GONE);
		
		super.onStop();
	}
	
	private void setchangeheader(FizyApplication fizyApplication){
		bok = (ImageView) getActivity().findViewById(R.id.bok);
		bok.setVisibility(View.GONE);
		
		headerpagetitleTextView =(TextView)getActivity().findViewById(R.id.headerpagetitleTextView);
		headerpagetitleTextView.setText(getString(R.string.settings));
		headerpagetitleTextView.setTextSize(18);
		headerpagetitleTextView.setTextColor(0xff666666);
		headerpagetitleTextView.setTypeface(fizyApplication.getLightTypeface());
		headerpagetitleTextView.setVisibility(View.VISIBLE);
		
		// The add-to-playlist button is only stored here; it is hidden later in onStart.
		addtoplaylistbutton=(ImageView)getActivity().findViewById(R.id.addtoplaylistbutton);
	}
}
