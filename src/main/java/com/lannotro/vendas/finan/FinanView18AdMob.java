/*
 * Shows a banner ad with a button that opens the purchase screen, and is visible only while
 * isFree() holds. The constructor inflates the layout and starts the Mobile Ads SDK with a
 * listener that ignores the status. It then builds a default AdRequest and loads it into the
 * AdView right away, without waiting for initialization to complete. update ignores its arguments
 * and only re-applies the visibility rule.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.global.R;


import java.util.Observable;

public class FinanView18AdMob extends FinanViewBase {
	
	public View detailsButton;
	public AdView adView;
	
	public FinanView18AdMob(Context context) {
		super(context);
	}
	
	public OnClickListener buyListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
            // The cast needs the view's context to be an Activity.
            Activity activity = (Activity)getContext();
			Intent intent = new Intent(activity, ComprarGlobalActivity.class);
            activity.startActivity(intent);
			
		}
	};
	
	
    public FinanView18AdMob(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		viewId = 18;
		title = context.getString(R.string.finan_admob);
		iconRes = R.drawable.finan_admob;
		order = 240;
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_18_admob, this, true);

		// inicializacao do SDK de anuncios
		Context adContext = getContext();
		OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		};
		// Runs on every construction of this view through the AttributeSet constructor.
		MobileAds.initialize(adContext, initListener);

	    detailsButton = this.findViewById(R.id.btnDetails);

	    detailsButton.setOnClickListener(buyListener);
	    
	    adView = (AdView)findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // Every callback is empty, so a failed, opened or closed ad leaves the panel unchanged.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        adView.loadAd(adRequest);
	    
    }

	@Override
	public void updateTitle() {}
	
	@Override
    public void update(Observable observable, Object data) {
		// Unlike the other panels, this ignores both the data and the current visibility, so every
		// notification can show or hide the panel.
		setIsVisible(isFree());
    }

}
