/*
 * Shows a page of buttons that open store listings for other apps and manages an interstitial ad.
 * Three buttons each open a store page through the market scheme and fall back to the web listing.
 * The fourth button only starts loading the ad. onCreate sets firstRun before onCreateView runs,
 * so the first ad load happens only when the fragment is created without saved state. The host
 * calls onExitRequested to show the ad, which appears only if a load has already finished.
 */
package sollezo.quote_it;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AppPromoFragment extends Fragment {


	private Button tastyButton;
	private Button intruderButton;
	private Button magnifyButton;
	private Button moreDealsButton;
	private InterstitialAd interstitialAd;
	/**
	 * Set in onCreate, which runs before onCreateView, so it is true only on a fresh creation,
	 * never after a restore from saved state.
	 */
	private Boolean firstRun = false;


	// Shows the interstitial ad if it has finished loading
	private void showInterstitial() {
		// isLoaded is false while a load is still running or when no load was started, for example
		// after a restore before moreDeals is pressed; in that case the request is only logged.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.e("SollezoFragment", "Ad not loaded yet - requested to display");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sollezo_fragment, container, false);

		tastyButton = (Button) rootView.findViewById(R.id.gettasty);
		tastyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Open the store page, falling back to the web page
				try {
					// A market URI needs an installed store app; without one, startActivity throws
					// ActivityNotFoundException and the web URL is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.sollezo.tastysmash")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.sollezo.tastysmash")));
				}
			}
		}); //end tastyButton


		intruderButton = (Button) rootView.findViewById(R.id.getwhoslooking);
		intruderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.sollezo.intruderdetect")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.sollezo.intruderdetect")));
				}
			}
		});

		magnifyButton = (Button) rootView.findViewById(R.id.getmagnify);
		magnifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.magnify")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=com.magnify")));
				}
			}
		});

		// interstitialAd is assigned further down in this method, before any click can reach this
		// listener.
		moreDealsButton = (Button) rootView.findViewById(R.id.moredeals);
		moreDealsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Load a new interstitial.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		});

		// Create the interstitial.
		interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		if (firstRun) {
			// After a restore, no load is requested here, so an ad can show only after moreDeals
			// triggers a load.
			interstitialAd.loadAd(adRequest);
		}



		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstRun = savedInstanceState == null;
	}

	/**
	 * Returns false in every case, whether or not the ad was shown.
	 */
	public boolean onExitRequested() {
		showInterstitial();
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("first_time", false);
	}

}
