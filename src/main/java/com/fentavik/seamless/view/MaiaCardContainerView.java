/*
 * Fills a card layout with the fields of a native ad response and shows or hides the optional
 * rating, download count and sponsor line. Impression tracking through the ViewImpressionObserver
 * starts only once a response is loaded and the user-visible hint is true; prepareForStage is the
 * single gate for that and runs at most once. The observer is also re-registered when the view is
 * attached and removed when it is detached. setAppearance restyles the same child views and does
 * not depend on a response being loaded.
 */
package com.fentavik.seamless.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.UserVisibleHintListener;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.roundedimageview.RoundedTransformationBuilder;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.squareup.picasso.Transformation;

public class MaiaCardContainerView extends FrameLayout 
implements UserVisibleHintListener {

	private static final String KEY_STAR = "Star";
	private static final String KEY_DOWNLOAD = "Download";
	private static final String KEY_SPONSOR = "Sponsor";

	/**
	 * Set once and never reset here, so the observe call in prepareForStage happens at most once
	 * per view instance.
	 */
	private boolean preparedForStage = false;
	/**
	 * Updated only by onUserVisibleHintChanged; starts false, so a loaded response is not tracked
	 * until a true hint arrives.
	 */
	private boolean visibleToUser = false;
	private NativeResponse nativeResponse = null;
	private InstreamAdModel model;
	private ViewImpressionObserver observer;
	
	// holds the url as strings
	private static final String trackerCounterBodyURL = "tracker.adnetwork.example/track/";



	public MaiaCardContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	public MaiaCardContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}

	public MaiaCardContainerView(Context context) {
		super(context);

		init(context, null,0);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Set HW layer type, if available
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hardware layers exist from API 11 on; older devices skip this and keep the default
			// layer type.
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters the view so the observer stops tracking it while it is off screen.
		if (observer != null)
		observer.remove(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On re-attach the view registers again with whatever response it holds, which is null if
		// none was loaded yet.
		if (observer != null)
			observer.observe(nativeResponse, this);
	}
	
	/**
	 * The observer is stored even when adModel is null. The advertisement is cast to
	 * NativeResponse, so a model carrying any other type throws ClassCastException here.
	 */
	public void loadMoPubNative(final Context context, final InstreamAdModel adModel,
			ViewImpressionObserver observer) {
		this.observer = observer;
		if (adModel != null) {
			this.model = adModel;
			NativeResponse response = (NativeResponse) adModel.getAdvertisement();
			loadNativeResponse(response);
		}
	}
	
	private void loadNativeResponse(final NativeResponse response) {
		// Stored even when null, so a later prepareForStage sees null and does nothing.
		this.nativeResponse = response;
		if (response != null) {

			// Loads the texts
			getTitleTextView().setText(response.getTitle());
			// The response title fills both the header title and the footer title.
			getFooterTitle().setText(response.getTitle());
			getDescriptionTextView().setText(response.getText());
			getCtaButton().setText(response.getCallToAction());

			// Configures the images
			RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder();
			// The 8dp rounded corners apply only to the icon; fit() scales the icon to the
			// ImageView bounds, while the main image loads unscaled.
			transformationBuilder.cornerRadiusDp(8.0f);
			Transformation transformation = transformationBuilder.build();
			FeedManager.picasso.load(response.getIconImageUrl()).fit().transform(transformation).into(getIconImageView());
			FeedManager.picasso.load(response.getMainImageUrl()).into(getMainImageView());			

			// Load the additional fields, which are star amount, sponsorship text, and download quantity
			RatingBar ratingBar = getRatingBar();
			// Extras are cast to String, so a non-String extra throws ClassCastException. A
			// non-empty star value must parse as a float, for example "4.5" gives four and a half
			// stars; a non-numeric one throws NumberFormatException.
			String starAmount = (String) response.getExtra(KEY_STAR);
			if (TextUtils.isEmpty(starAmount)) {
				ratingBar.setVisibility(View.GONE);
			} else {
				Float starValue = Float.parseFloat(starAmount);
				ratingBar.setRating(starValue);
				ratingBar.setVisibility(View.VISIBLE);
			}

			// Configures the download quantity textView
			TextView downloadTextView = getQuantityTextView();
			String downloadAmount = (String) response.getExtra(KEY_DOWNLOAD);
			if (TextUtils.isEmpty(downloadAmount)) {
				downloadTextView.setVisibility(View.GONE);
			} else {
				downloadTextView.setText(downloadAmount);
				downloadTextView.setVisibility(View.VISIBLE);
			}

			// Configures the sponsor textView
			TextView sponsorTextView = getSponsorTextView();
			// Three cases: the exact value "Empty" hides the sponsor line, a missing or empty
			// value shows the built-in default label, and any other value is shown as given.
			String sponsorText = (String) response.getExtra(KEY_SPONSOR);
			
			// "Empty" hides the sponsor text, a missing one shows the default text
                        if ("Empty".equals(sponsorText)) {
				sponsorTextView.setText("");
				sponsorTextView.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(sponsorText)) {
				sponsorTextView.setText("Sponsorlu");
				sponsorTextView.setVisibility(View.VISIBLE);
			} else {
				sponsorTextView.setText(sponsorText);
				sponsorTextView.setVisibility(View.VISIBLE);
			}

			// The spacer views balance the footer: neither extra present shows both spacers, both
			// present hides both, and exactly one present (for example only a download count)
			// shows just the first.
			if (TextUtils.isEmpty(downloadAmount)
					&& TextUtils.isEmpty(starAmount)) {
				// No download
				// No star
				getDummyView().setVisibility(View.VISIBLE);
				getDummyView2().setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(downloadAmount)
					&& !TextUtils.isEmpty(starAmount)) {
				// Download
				// Star
				getDummyView().setVisibility(View.GONE);
				getDummyView2().setVisibility(View.GONE);
			} else {
				// Only one of download or star
				getDummyView().setVisibility(View.VISIBLE);
				getDummyView2().setVisibility(View.GONE);
			}			

			// Sets the onclick listeners
			OnClickListener onClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					response.handleClick(v);
					
				}
			};
			// The whole card and the CTA button share one listener that forwards the tapped view
			// to response.handleClick.
			this.setOnClickListener(onClickListener);
			getCtaButton().setOnClickListener(onClickListener);

			// If the view is already marked visible, tracking starts now; otherwise it waits for
			// the next true visibility hint.
			prepareForStage();
		}
	}


	// This prevents it from doing double setup, and double impression tracking
	public synchronized void prepareForStage() {
		// All three conditions must hold. Example: a response loaded while hidden skips this; a
		// later true hint runs it, and any further hint or load does nothing because the flag is
		// now set. This path calls observer.observe without a null check, so loadMoPubNative must
		// have supplied an observer first.
		if (preparedForStage == false && visibleToUser == true && nativeResponse != null) {
			setVisibility(View.VISIBLE);
			observer.observe(nativeResponse, this);
			preparedForStage = true;
		}
	}

	@Override
	public void onUserVisibleHintChanged(View view, boolean isVisibleToUser) {
		// The flag is stored even when false, so a later load while hidden does not start
		// tracking; a false hint does not undo tracking that has already started.
		visibleToUser = isVisibleToUser;

			if (isVisibleToUser == true) {
				// This view is now visible to the screen
				prepareForStage();
			}

	}

	// Getters for the different views
	private ImageView getIconImageView() {
		// Every getter runs findViewById on each call; the layout must contain these IDs,
		// otherwise the lookup returns null and the setters that use it throw
		// NullPointerException.
		return (ImageView) findViewById(R.id.seamless_maia_card_header_icon);
	}
	
	private View getDummyView() {
		return findViewById(R.id.dummyView);
	}

	private View getDummyView2() {
		return findViewById(R.id.dummyView2);
	}
	
	private TextView getFooterTitle() {
		return (TextView) findViewById(R.id.maia_card_bottom_title);
	}

	private TextView getTitleTextView() {

		return (TextView) findViewById(R.id.seamless_maia_card_header_title);
	}
	
	private TextView getSponsorTextView() {

		return (TextView) findViewById(R.id.seamless_maia_card_header_sponsor);
	}
	
	private TextView getDescriptionTextView() {
		return (TextView) findViewById(R.id.seamless_maia_card_description);
	}
	
	private ImageView getMainImageView() {
		return (ImageView) findViewById(R.id.seamless_maia_card_mainimage);
	}
	
	/**
	 * Used only by setAppearance for the footer background.
	 */
	private View getFooterView() {
		return findViewById(R.id.seamless_maia_card_footer_container);
	}
	private RatingBar getRatingBar() {
		return (RatingBar) findViewById(R.id.seamless_maia_card_footer_rating);
	}
	
	private TextView getQuantityTextView() {
		return (TextView) findViewById(R.id.seamless_maia_card_footer_quantity);
	}
	
	private Button getCtaButton() {
		return (Button) findViewById(R.id.seamless_maia_card_footer_ctabutton);
	}
        
        
	/**
	 * Function to apply appearance over the view.
	 * @param helper	Helper object consisting any custom appearance.
	 * 		Values left at 0, empty or null are not applied.
	 */
	public void setAppearance(CustomizationHelper helper) {
		// check if there is one to apply
		if(helper != null) {
			// PART 1: apply backgrounds
			// overall background
			if(helper.getCardBackgroundID() != 0) {
				// A resource ID of 0 means no background is set and is skipped.
				setBackgroundResource(helper.getCardBackgroundID());
			}
			// CTA button background
			if(helper.getCardButtonBackgroundID() != 0) {
				this.getCtaButton().setBackgroundResource(helper.getCardButtonBackgroundID());
			}
			// footer background
			if(helper.getCardFooterBackgroundID() != 0) {
				this.getFooterView().setBackgroundResource(helper.getCardFooterBackgroundID());
			}
			
			// PART 2: apply text colors
			// title
			if(!TextUtils.isEmpty(helper.getMaiaAppNameColor())) {
				// Color.parseColor accepts strings such as "#FF0000" and throws
				// IllegalArgumentException on an unknown format, so a bad color from the helper
				// stops the rest of the styling.
				getTitleTextView().setTextColor(Color.parseColor(helper.getMaiaAppNameColor()));
			}
			// CTA
			if(!TextUtils.isEmpty(helper.getMaiaCTAColor())) {
				getCtaButton().setTextColor(Color.parseColor(helper.getMaiaCTAColor()));
			}
			// sponsor
			if(!TextUtils.isEmpty(helper.getMaiaSponsorColor())) {
				getSponsorTextView().setTextColor(Color.parseColor(helper.getMaiaSponsorColor()));
			}
			// description
			if(!TextUtils.isEmpty(helper.getMaiaDescriptionColor())) {
				getDescriptionTextView().setTextColor(Color.parseColor(helper.getMaiaDescriptionColor()));
			}
			// tag line
			if(!TextUtils.isEmpty(helper.getMaiaTaglineColor())) {
				getFooterTitle().setTextColor(Color.parseColor(helper.getMaiaTaglineColor()));
			}
			// download amount
			if(!TextUtils.isEmpty(helper.getMaiaDownloadInfoColor())) {
				getQuantityTextView().setTextColor(Color.parseColor(helper.getMaiaDownloadInfoColor()));
			}
			
			// PART 3: apply text sizes
			// AppName size
			if(helper.getMaiaAppNameSize() != 0) {
				// The one-argument setTextSize takes scaled pixels (sp), so a size of 14 gives
				// 14sp text.
				getTitleTextView().setTextSize(helper.getMaiaAppNameSize());
			}
			// CTA size
			if(helper.getMaiaCTASize() != 0) {
				getCtaButton().setTextSize(helper.getMaiaCTASize());
			}
			// description size
			if(helper.getMaiaDescriptionSize() != 0) {
				getDescriptionTextView().setTextSize(helper.getMaiaDescriptionSize());
			}
			// Sponsor size
			if(helper.getMaiaSponsorSize() != 0) {
				getSponsorTextView().setTextSize(helper.getMaiaSponsorSize());
			}
			// tag line size
			if(helper.getMaiaTaglineSize() != 0) {
				getFooterTitle().setTextSize(helper.getMaiaTaglineSize());
			}
			// downloads size
			if(helper.getMaiaDownloadInfoSize() != 0) {
				getQuantityTextView().setTextSize(helper.getMaiaDownloadInfoSize());
			}
			
			// PART 4: apply fonts
			// AppName font
			if(helper.getMaiaAppNameFont() != null) {
				// A null typeface leaves the view's current font unchanged.
				getTitleTextView().setTypeface(helper.getMaiaAppNameFont());
			}
			// CTA font
			if(helper.getMaiaCTAFont() != null) {
				getCtaButton().setTypeface(helper.getMaiaCTAFont());
			}
			// Description font
			if(helper.getMaiaDescriptionFont() != null) {
				getDescriptionTextView().setTypeface(helper.getMaiaDescriptionFont());
			}
			// Sponsor font
			if(helper.getMaiaSponsorFont() != null) {
				getSponsorTextView().setTypeface(helper.getMaiaSponsorFont());;
			}
			// Tagline font
			if(helper.getMaiaTaglineFont() != null) {
				getFooterTitle().setTypeface(helper.getMaiaTaglineFont());
			}
			// Downloads font
			if(helper.getMaiaDownloadInfoFont() != null) {
				getQuantityTextView().setTypeface(helper.getMaiaDownloadInfoFont());
			}
		}
	}
	
}
