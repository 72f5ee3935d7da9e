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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.global.R;

import f.e.b.b.f.d_2;
import f.e.b.b.h.a.e30;
import f.e.b.b.h.a.et;
import f.e.b.b.h.a.hp;
import f.e.b.b.h.a.i30;
import f.e.b.b.h.a.lc0;
import f.e.b.b.h.a.tr;
import f.e.b.b.h.a.ur;
import f.e.b.b.h.a.vr;
import f.e.b.b.h.a.wr;
import f.e.b.b.h.a.ws;

import java.util.Observable;

/**
 * Ad panel. update() shows it only while isFree() holds, and the button opens the purchase screen.
 */
public class FinanView18AdMob extends FinanViewBase {
	
	public View detailsButton;
	public AdView adView;
	
	public FinanView18AdMob(Context context) {
		super(context);
	}
	
	public OnClickListener buyListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
            // The cast requires this view to sit directly in an Activity.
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
		// An empty callback: nothing waits for initialisation, and the ad request below is issued
		// whether or not it has finished.
		OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		};
		wr settingManager = wr.a();
		// The lock makes the three branches exclusive. A run already started only queues the
		// listener. The e flag leads to c(). Otherwise d is set before any setup work, so later
		// callers take the first branch.
		synchronized (settingManager.b_3) {
			if (settingManager.d) {
				wr.a().a_4.add(initListener);
			} else if (settingManager.e) {
				settingManager.c();
			} else {
				settingManager.d = true;
				wr.a().a_4.add(initListener);
				if (adContext == null) {
					throw new IllegalArgumentException("Context cannot be null.");
				}
				try {
					if (false) {
						throw (RemoteException) null;
					}
					if (e30.b == null) {
						e30.b = new e30();
					}
					e30.b.a(adContext, null);
					settingManager.d(adContext);
					settingManager.c.n4(new vr(settingManager));
					settingManager.c.b5(new i30());
					settingManager.c.b();
					settingManager.c.Z2(null, new d_2<>(null));
					et.a(adContext);
					ws<Boolean> flag = et.i3;
					// When this holds, the logged message says initialisation is unavailable for
					// this session while ad requests stay allowed. The listener is then handed on
					// in a posted task.
					if (!hp.d.c.a(flag).booleanValue() && !settingManager.b().endsWith("0")) {
						f.e.b.b.e.n.n.b.f3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
						settingManager.g = new ur(settingManager);
						lc0.b.post(new tr(settingManager, initListener));
					}
				} catch (RemoteException e) {
					// The failure is only logged. Construction goes on and the ad is still
					// requested.
					f.e.b.b.e.n.n.b.A3("MobileAdsSettingManager initialization failed", e);
				}
			}
		}

	    detailsButton = this.findViewById(R.id.btnDetails);

	    detailsButton.setOnClickListener(buyListener);
	    
	    adView = (AdView)findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = new AdRequest(builder);
        // Empty callbacks: a failed load is ignored and the view stays as laid out.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }

            @Override
            public void b() {
            }

            @Override
            public void f() {
            }

            @Override
            public void e() {
            }
        });
        adView.loadAd(adRequest);
	    
    }

	@Override
	public void updateTitle() {}
	
	@Override
    public void update(Observable observable, Object data) {
		// Runs on every notification, hidden or not, and ignores data, so the panel can reappear
		// once isFree() returns true.
		setIsVisible(isFree());
    }

}
