/*
 * Adapts a list of ad models to ListView rows of three kinds. Unloaded or unmapped models get an
 * empty FrameLayout. MAIA models get a ViewPager carousel of their sub-models. MMA, MRE, BANNER,
 * IMAGE and CUSTOM models get their own MoPubView inside a RelativeLayout. Banner layouts are
 * cached per position, while MAIA rows recycle convertView through a view holder and restore each
 * carousel's page from currentItemMap. customizationHelper supplies padding, backgrounds and text
 * styling; impressionObserver watches banners and is handed to every pager; destroy() releases
 * ads, observer and cache.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.Size;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.mopub.common.MoPubBrowser;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.HashMap;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter
{

    private static final String TAG = BaseAdapter.class.getSimpleName();
    /**
     * Row type ids must stay between 0 and getViewTypeCount() - 1, as ListView uses them to index
     * its recycled views.
     */
    private static final int VIEW_TYPE_MAIA         = 0;
    private static final int VIEW_TYPE_BANNER       = 1;
    private static final int VIEW_TYPE_DUMMY        = 2;
    /**
     * Banner row layouts are cached by list position. A cached layout is reused only while it still
     * holds the banner of the model now at that position. The cache is cleared only in destroy().
     */
    SparseArray<View> adViewMap = new SparseArray<View>();


    /**
     * Last selected carousel page per model identifier, kept outside the row views so a recycled
     * MAIA row can restore the right page.
     */
    private HashMap<String, Integer> currentItemMap = new HashMap<String, Integer>();
    public List<InstreamAdModel>            modelList   = null;
    private CustomizationHelper             customizationHelper = null;
    private UnitConverter                   unitConverter       = null;
    /**
     * One bin with a single view type, shared by every carousel's pager adapter.
     */
    private RecycleBin maiaRecycleBin   = null;
    private ViewImpressionObserver          impressionObserver = null;


    public AdvertisementAdapter(List<InstreamAdModel> modelList,
                                CustomizationHelper customizationHelper,
                                UnitConverter unitConverter,
                                ViewImpressionObserver impressionObserver) {
        this.modelList = modelList;
        this.customizationHelper = customizationHelper;
        this.unitConverter = unitConverter;
        maiaRecycleBin = new RecycleBin();
        maiaRecycleBin.setViewTypeCount(1);
        this.impressionObserver = impressionObserver;
    }

    /**
     * Destroys each model's MoPubView and each sub-model's NativeResponse, so every model must
     * return a non-null sub-model list. Afterwards impressionObserver is null.
     */
    public void destroy()
    {
        for(InstreamAdModel model : modelList)
        {
            if( model.getAdvertisement() instanceof MoPubView)
            {
                ((MoPubView)model.getAdvertisement()).destroy();
            }

            List<InstreamAdModel> nativeModelList =   model.getSubInstreamAdModelList();

            for(InstreamAdModel nativemodel : nativeModelList)
            {
                if(nativemodel.getAdvertisement() != null && nativemodel.getAdvertisement() instanceof NativeResponse)
                {
                    ((NativeResponse)nativemodel.getAdvertisement()).destroy();
                }
            }

        }
        if(impressionObserver != null) {
            impressionObserver.removeAll();
            impressionObserver = null;
        }
        // Clearing the cache stops getView from reusing layouts that hold destroyed banners.
        adViewMap.clear();
        System.gc();
    }

    public List<InstreamAdModel> getModelList() {
        return modelList;
    }

    /**
     * Replaces the list without notifying the ListView; rows refresh only after
     * notifyDataSetChanged, when cached banner layouts are checked against the new models.
     */
    public void setModelList(List<InstreamAdModel> modelList) {
        this.modelList = modelList;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three VIEW_TYPE constants.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {

        InstreamAdModel model = modelList.get(position);


        int viewType;
        // An unloaded model is a placeholder row whatever its type. A loaded IMAGE model, for
        // example, maps to VIEW_TYPE_BANNER (1), and a loaded MAIA model to VIEW_TYPE_MAIA (0).
        if(!model.isLoaded())
        {
            viewType = VIEW_TYPE_DUMMY;
        }
        else
        {
            switch (model.getType())
            {
                case MMA:
                case MRE:
                case BANNER:
                case IMAGE:
                    viewType = VIEW_TYPE_BANNER;
                    break;
                case MAIA:
                    viewType = VIEW_TYPE_MAIA;
                    break;
                case CUSTOM:
                    viewType = VIEW_TYPE_BANNER;
                    break;
                default:
                    viewType = VIEW_TYPE_DUMMY;
                    break;
            }
        }

        return viewType;
    }

    @Override
    public int getCount()
    {
        return modelList.size();
    }


    @Override
    public Object getItem(int position)
    {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift when models are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView)
    {

        // convertView is used only for MAIA rows; banner and placeholder rows come from the cache
        // or from new views.
        View adView = null;
        int viewType = getItemViewType(position);

        final InstreamAdModel model = modelList.get(position);


        switch (viewType)
        {
            case VIEW_TYPE_MAIA:
                adView = getMaiaView(model, convertView, parentView, maiaRecycleBin);
                break;

            case VIEW_TYPE_BANNER:
                // Banner rows ignore convertView. The MoPubView belongs to the model, so the
                // cached layout for this position is reused while it holds this model's banner.
                adView = this.adViewMap.get(position);
                if(adView == null || ((ViewGroup) adView).getChildAt(0) != model.getAdvertisement())
                    adView = getBannerView(model, parentView, position);
                break;

            default:
                // A new empty FrameLayout on every call, whatever convertView holds.
                adView = getDummyView(parentView.getContext());
                break;
        }

        return adView;

    }

    private View getDummyView(Context context)
    {
        return new FrameLayout(context);
    }

    /**
     * Inflates and styles a row only when there is no convertView, so styling is applied once per
     * row view and recycled rows keep it. Every call then rebinds the pager, page listener, title
     * and button to the given model.
     */
    private View getMaiaView(final InstreamAdModel model, View convertView, final ViewGroup parentView, RecycleBin recycleBin)
    {

        MaiaViewHolder holder = null;
        final View rootView;
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            rootView = inflater.inflate(R.layout.new_list_item, parentView, false);
            holder = new MaiaViewHolder();

            if(this.customizationHelper != null)
            {
                // A background id of 0 means none is configured, so the layout's own background
                // stays.
                if( this.customizationHelper.getContainerBackgroundID() != 0 )
                {
                    View seamlessMaiaContainer = rootView.findViewById(R.id.seamless_maia_container);
                    seamlessMaiaContainer.setBackgroundResource(this.customizationHelper.getContainerBackgroundID());
                }
                rootView.findViewById(R.id.seamless_maia_main_container).setPadding(
                        this.customizationHelper.getPaddingLeft(), this.customizationHelper.getPaddingTop(),
                        this.customizationHelper.getPaddingRight(), this.customizationHelper.getPaddingBottom()
                );
                TextView maiaTitle = (TextView) rootView.findViewById(R.id.maia_title);
                if (customizationHelper.getTextFontTypeFace() != null) {
                    maiaTitle.setTypeface(customizationHelper.getTextFontTypeFace());
                }

                // Color.parseColor throws IllegalArgumentException when the colour string cannot
                // be parsed.
                if (!TextUtils.isEmpty(customizationHelper.getTextColor())) {
                    maiaTitle.setTextColor(Color.parseColor(customizationHelper.getTextColor())); //Make sure that this is in this format #XXXXXX
                }
                if (customizationHelper.getTextSize() != 0) {
                    maiaTitle.setTextSize(customizationHelper.getTextSize());
                }

            }
            holder.viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            holder.maiaButton = rootView.findViewById(R.id.maiaButton);
            holder.maiaTitle = (TextView) rootView.findViewById(R.id.maia_title);

            // setLayerType exists only from API 11, hence the version check; the row is then drawn
            // through a hardware layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            rootView.setTag(holder);
        }
        else
        {
            rootView = convertView;
            holder = (MaiaViewHolder) rootView.getTag();
        }

        // A new pager adapter on every bind, because a recycled row may now show a different
        // model's sub-models; all pagers share recycleBin.
        AdItemPagerAdapter adapter = new AdItemPagerAdapter(
                model.getSubInstreamAdModelList(), parentView.getContext(),
                customizationHelper, recycleBin, impressionObserver);
        // The page margin is in pixels; with clipChildren off, pages may draw outside their own
        // bounds.
        holder.viewPager.setPageMargin(20);
        holder.viewPager.setClipChildren(false);
        holder.viewPager.setAdapter(adapter);
        // The listener captures this model and replaces the one from the row's previous binding,
        // so page changes are saved under the model now shown.
        holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position)
            {
                currentItemMap.put(model.getIdentifier(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {}
        });

        // Restores the saved page, or page 0 for a model never paged, jumping without animation.
        Integer currentItem = currentItemMap.get(model.getIdentifier());
        if(currentItem == null)
        {
            holder.viewPager.setCurrentItem(0, false);
        }
        else
        {
            holder.viewPager.setCurrentItem(currentItem, false);
        }


        // maiaButton is cast to ImageView, so the layout must declare it as one.
        if (model.getMaiaBox() != null)
        {
            holder.maiaTitle.setText(model.getMaiaBox().getName());
            holder.maiaButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MoPubBrowser.open(parentView.getContext(), model.getMaiaBox().getLink());
                }
            });
            String mediaUrl = model.getMaiaBox().getMedia();
            // The button image loads from mediaUrl. With no URL the click listener and image are
            // cleared, so a recycled row neither shows nor opens the previous model's box.
            if (!TextUtils.isEmpty(mediaUrl))
                FeedManager.picasso.load(mediaUrl).into(((ImageView)holder.maiaButton));
            else
            {
                holder.maiaButton.setOnClickListener(null);
                ((ImageView)holder.maiaButton).setImageBitmap(null);
            }
        }
        else
        {
            // With no box the button is emptied and stops reacting to clicks.
            holder.maiaButton.setOnClickListener(null);
            ((ImageView)holder.maiaButton).setImageBitmap(null);
        }



        return rootView;
    }

    /**
     * Row height = dpToPixel(ad height) + frame top + frame bottom padding. For example, 50 + 4 +
     * 6 gives 60. customizationHelper and unitConverter must be non-null here.
     */
    private View getBannerView(InstreamAdModel model, final ViewGroup parentView, int position) {
        RelativeLayout layout = new RelativeLayout(parentView.getContext());
        Size size = model.getSize();
        // The outer params are AbsListView ones because the layout becomes a ListView row; the
        // inner params size the banner.
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                unitConverter.dpToPixel(size.getHeight(), DeviceUtilities.getCurrentDevice())
                        + customizationHelper.getCustomAdFramePaddingBottom()
                        + customizationHelper.getCustomAdFramePaddingTop()
        );
        // The banner is centred horizontally and inset by the helper's container padding, which is
        // applied here as margins.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Margin
        params.setMargins(
                this.customizationHelper.getPaddingLeft(), this.customizationHelper.getPaddingTop(),
                this.customizationHelper.getPaddingRight(), this.customizationHelper.getPaddingBottom()
        );

        // The model's advertisement must be a MoPubView or null because of this cast.
        MoPubView adView = (MoPubView) model.getAdvertisement();
        if(adView != null) {
            // The banner may still sit in a layout built by an earlier call, and a view can have
            // only one parent, so it is detached first.
            ViewGroup exParent = (ViewGroup) adView.getParent();
            if(exParent != null) {
                exParent.removeView(adView);
            }
            adView.setAutorefreshEnabled(false);
            // The extra row height added in params is taken up by the top and bottom padding set
            // next, leaving the ad's own dp height for its content.
            adView.setLayoutParams(params);

            adView.setPadding(
                    0, this.customizationHelper.getCustomAdFramePaddingTop(),
                    0, this.customizationHelper.getCustomAdFramePaddingBottom()
            );
            adView.setBackgroundResource(this.customizationHelper.getContainerBackgroundID());
            layout.setLayoutParams(listParams);
            layout.addView(adView);
        }
        impressionObserver.observe(adView, adView);
        // Replaces any older layout cached at this position.
        adViewMap.put(position, layout);
        return layout;
    }

    /**
     * Holds the row's views so a recycled MAIA row skips findViewById.
     */
    private class MaiaViewHolder {
        private ViewPager viewPager = null;
        private View maiaButton = null;
        private TextView maiaTitle = null;
    }
}
