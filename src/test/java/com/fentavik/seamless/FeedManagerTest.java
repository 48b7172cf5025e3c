/*
 * Exercises FeedManager, which merges ads from a named manifest into a ten-row string adapter, and
 * also AdvertisementAdapter on its own. feed builds the content and the manager and leaves the
 * results in fields: the merged adapter and its click listener on load, or the adapter handed back
 * on failure. Clicks that reach the caller are collected as content positions. The tests check row
 * order, click mapping, the paged native card, margin clamping, and banner rows that follow a
 * replaced model list.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import com.fentavik.seamless.adapter.AdvertisementAdapter;
import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

public class FeedManagerTest extends SeamlessTestBase {

	private ListAdapter loaded;
	private AdapterView.OnItemClickListener clicks;
	private ListAdapter failed;
	private final List<Integer> clicked = new ArrayList<Integer>();
	private FeedManager manager;

	/**
	 * The rows are "content 0" to "content 9". The manager is kept in a field so a test can change
	 * it before waiting for the load.
	 */
	private ArrayAdapter<String> feed(String entity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			rows.add("content " + i);
		}
		ArrayAdapter<String> content = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, rows);
		// The item click listener given here receives content positions. The listener reported
		// through onAdLoad is the one the list itself should use.
		manager = new FeedManager.Builder(activity).entity(entity)
				.category(AdCategory.AdCategories.Uncategorised).adapter(content)
				.onItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						clicked.add(position);
					}
				})
				.listener(new FeedListener() {
					@Override
					public void onAdLoad(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
						loaded = adapter;
						clicks = listener;
					}

					@Override
					public void onAdFailed(ListAdapter adapter) {
						failed = adapter;
					}
				}).build();
		return content;
	}

	@Test
	public void adsJoinTheContentAtTheirRows() {
		feed("Feed Demo");
		waitFor(() -> loaded != null);

		// ads at rows 2, 5 and 8, content around them in its own order
		assertTrue(loaded instanceof SeamlessAdapter);
		// Ten content rows plus three ads makes 13. The ads take list rows 2, 5 and 8, and each
		// one pushes the content after it down by one row.
		assertEquals(13, loaded.getCount());
		String[] rows = new String[13];
		for (int i = 0; i < 13; i++) {
			Object item = loaded.getItem(i);
			rows[i] = item instanceof InstreamAdModel ? ((InstreamAdModel) item).getType().name() : (String) item;
		}
		assertEquals("[content 0, content 1, MMA, content 2, content 3, MRE, content 4, content 5, MAIA,"
				+ " content 6, content 7, content 8, content 9]", java.util.Arrays.toString(rows));
		// Row 5 is the MRE ad, which the merged adapter reports as not enabled, so the list does
		// not treat it as a clickable item.
		assertFalse(loaded.isEnabled(5));

		// the click on row 9 reaches the caller as the content's own position 6
		ListView list = new ListView(activity);
		// Three ads sit above row 9, so the wrapped listener subtracts them: 9 - 3 = 6. A null
		// view is enough here because the caller's listener in this test records only the
		// position.
		clicks.onItemClick(list, null, 9, 9);
		assertEquals(List.of(6), clicked);

		// the MAIA row pages through its native ads, in manifest order
		InstreamAdModel maia = (InstreamAdModel) loaded.getItem(8);
		// The MAIA row's native ads load after the row itself, so the test waits until both are in
		// its sub-model list.
		waitFor(() -> maia.getSubInstreamAdModelList().size() == 2);
		View row = loaded.getView(8, null, list);
		activity.setContentView(row); // the pager builds its pages only once in a window
		// A fixed 480 px width and an unbounded height let the row size itself. Layout then places
		// the pager's pages, so child 0 exists for the check below.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		assertEquals("Picked for you", ((TextView) row.findViewById(R.id.maia_title)).getText().toString());
		ViewPager pager = (ViewPager) row.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.seamless_maia_card_header_title);
		assertEquals("feed-native-unit-1", title.getText().toString());
	}

	@Test
	public void noAdsHandBackTheContent() {
		ArrayAdapter<String> content = feed("No Ads Feed");
		waitFor(() -> failed != null);

		// On failure the original adapter comes back as the same instance, and the load callback
		// never runs.
		assertSame(content, failed);
		assertEquals(null, loaded);
	}

	@Test
	public void wideMarginsAreClampedTo32() {
		feed("Feed Demo");
		// A top margin of 40 is over the limit, so the MAIA row must use 32 instead.
		manager.setMargins(0, 40, 0, 0);
		waitFor(() -> loaded != null);

		View row = loaded.getView(8, null, new ListView(activity));
		float density = activity.getResources().getDisplayMetrics().density;
		// The expected padding is 32 dp in pixels, for example Math.round(32 * 1.5) = 48 px at
		// density 1.5.
		assertEquals(Math.round(32 * density),
				row.findViewById(R.id.seamless_maia_main_container).getPaddingTop());
	}

	@Test
	public void bannerRowShowsTheModelNowAtItsPosition() throws Exception {
		// Two banner models are built straight from JSON with no targets, each given a ready view
		// and marked loaded, so the adapter needs no network.
		List<InstreamAdModel> models = InstreamAdModel.fromJsonArray(
				new JSONArray("[{\"type\":\"mma\",\"ad_unit_id\":\"a\"}, {\"type\":\"mma\",\"ad_unit_id\":\"b\"}]"), null);
		for (InstreamAdModel model : models) {
			model.setAdvertisement(new MoPubView(activity));
			model.setLoaded(true);
		}
		AdvertisementAdapter ads = new AdvertisementAdapter(models, new CustomizationHelper(activity), new UnitConverter(),
				ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()));
		ListView list = new ListView(activity);
		// This first call builds the row for position 0 around the first model, a.
		ads.getView(0, null, list);

		// After the list is swapped, position 0 must show the view of b, the model now first, not
		// the view it showed before.
		ads.setModelList(List.of(models.get(1), models.get(0)));
		assertSame(models.get(1).getAdvertisement(), ((ViewGroup) ads.getView(0, null, list)).getChildAt(0));
	}
}
