/*
 * Picks one banner network and shows it in a LinearLayout the caller supplies. checkPlace fetches
 * an ad-type word over HTTP on a background thread and passes it to handler. The handler adds that
 * network's view to the layout, but only while the layout is empty. An empty reply or a failed
 * request selects AdMob, and a word matching no known name selects Hodo. Each get method builds
 * and starts one network's view with the fixed keys declared at the top.
 */
package com.veltatix.obj;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alteto.HodoADView;
import com.alteto.listener.HodoADListener;
import com.kuad.KuBanner;
import com.kuad.kuADListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MobileAds{
	/**
	 * The HODO key.****
	 */
	public static final String KEY_HODO="YOUR_HODO_KEY",AD_HODO="hodo";
	/**KUAD Key****/
	public static final String KEY_KUAD="YOUR_KUAD_APID",AD_KUAD="kuad";
	/**VPON Key****/
	public static final String KEY_VPON="VPON_KEY",AD_VPON="vpon";
	/**MobiForce Key****/
	public static final int KEY_MOBILEFORCE=0;
	/**
	 * "mobileforce" selects getMobileForce; unlike the other keys, KEY_MOBILEFORCE is an int,
	 * which is what Request is called with.
	 */
	public static final String AD_MOBILEFORCE="mobileforce";
	/**ADMOB Key****/
	public static final String KEY_ADMOB="YOUR_ADMOB_AD_UNIT_ID",AD_ADMOB="admob";
	/**ADMOB_I Key****/
	public static final String KEY_ADMOB_I="YOUR_ADMOB_I_AD_UNIT_ID",AD_ADMOB_I="admobi";
	
	/**
	 * URL上的key=mobileforce  ||hodo  ||  admob || admobi(準備用) || -- || kuad || -- <br>
	 * 用來確定本次要顯示那種廣告<br>
	 * */
	public static final String url="http://ads.example/test/location_more.php?f=facenew";
	Activity activity;
	/**
	 * Gets at most one ad view per check, because every branch adds only while the layout has no
	 * children.
	 */
	LinearLayout layout;
	/**
	 * When false, the Hodo callbacks and the thread result are not logged; the handler's result
	 * log ignores this flag.
	 */
	boolean debug=false;
	

	public MobileAds(Activity context,LinearLayout layout){
		activity=context;
		this.layout=layout;
	}
	/**
	 * Each call starts a new thread and overwrites checkThread, but another ad is added only if
	 * the layout was emptied in the meantime.
	 */
	public void checkPlace(){
			checkThread=new Thread(new CheckAdTypeThread());
			checkThread.start();
	}
	class CheckAdTypeThread implements Runnable{
		public CheckAdTypeThread() {}
		@Override
		public void run() {
			Message message=new Message();
			String result=getResponseViaHttpGet(url);
			if(debug){
				Log.e("thread result", ""+result);
			}
			// Empty means the request failed, returned a status other than 200 or had an empty
			// body; AdMob is the fallback then.
			if(result==null || "".equals(result)){
				message.obj=AD_ADMOB;
			}else{
				message.obj=result;
			}
			// Layout changes happen in handleMessage on handler's thread, not on this background
			// thread.
			handler.sendMessage(message);
		}
	}
	Thread checkThread;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs
	 * MobileAds, and handleMessage runs there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				String result=AD_ADMOB;
				// Repeats the thread's fallback, so result stays AdMob whenever no word arrived.
				if(msg.obj!=null && !"".equals(msg.obj)){
					result=(String)msg.obj;
				}
				try {
					Log.e("result", "result - "+result);
					cleanLayoutAndSetAds(result);
					if(checkThread!=null && Thread.interrupted()){
						checkThread.interrupt();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Unlike Tools.getResponseViaHttpGet, connect and read each time out after 4000 ms. Returns ""
	 * on any exception or a non-200 status, and the whole body otherwise, so the body must be
	 * exactly an ad name; for example "kuad" with a trailing newline matches nothing and selects
	 * Hodo.
	 */
	protected String getResponseViaHttpGet(String url){
		String result="";
		HttpGet request=new HttpGet(url);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 4000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 4000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(
					httpParameters);
			HttpResponse response=httpClient.execute(request);
			if(response.getStatusLine().getStatusCode()==200){
				result=EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Each branch casts initAd's result to the type that network's getter returns. Example: "kuad"
	 * with an empty layout adds a KuBanner, while "admobi" with one child already present adds
	 * nothing.
	 */
	private void cleanLayoutAndSetAds(String result){
		if(AD_HODO.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((HodoADView)initAd(result));
			}
			
		}else if(AD_KUAD.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((KuBanner)initAd(result));
			}
		}else if(AD_MOBILEFORCE.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((LinearLayout)initAd(result));
			}
		}else if(AD_VPON.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((AdView)initAd(result));
			}
		}else if(AD_ADMOB.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((AdView)initAd(result));
			}
		}else if(AD_ADMOB_I.equals(result)){
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((AdView)initAd(result));
			}
		}else{
			if(layout!=null && layout.getChildCount()==0){
				layout.addView((HodoADView)initAd(result));
			}
		}
	}
	/**
	 * Uses the same name matching as cleanLayoutAndSetAds, with Hodo for unknown names, and
	 * returns the view without adding it to any layout.
	 */
	public Object initAd(String result){
		Object resultAd;
		if(AD_HODO.equals(result)){
			resultAd=getHODO();
		}else if(AD_KUAD.equals(result)){
			resultAd=getKUAD();
		}else if(AD_MOBILEFORCE.equals(result)){
			resultAd=getMobileForce();
		}else if(AD_VPON.equals(result)){
			resultAd=getVpon();
		}else if(AD_ADMOB.equals(result)){
			resultAd=getAdmob();
		}else if(AD_ADMOB_I.equals(result)){
			resultAd=getAdmobI();
		}else{
			resultAd=getHODO();
		}
		return resultAd;
	}
	/**
	 * Requests with KEY_HODO before the listener is set; the callbacks only log, and only when
	 * debug is on.
	 */
	protected HodoADView getHODO(){
		HodoADView resultAd =new HodoADView(activity);
		resultAd.requestAD(KEY_HODO);
		resultAd.setListener(new HodoADListener() {
			
			@Override
			public void onGetBanner() {
				if(debug){
					Log.e("onGetBanner", "onGetBanner");
				}
			}
			
			@Override
			public void onFailed(String reason) {
				if(debug){
					Log.e("onFailed", "onFailed: " + reason);
				}
			}
			
			@Override
			public void onBannerChange() {
				if(debug){
					Log.e("onBannerChange", "onBannerChange");
				}
			}
		});
		return resultAd;
	}
	/**
	 * Any exception during setup is caught, and the KuBanner is returned anyway, possibly not
	 * fully set up.
	 */
	protected KuBanner getKUAD(){
		KuBanner resultAd = new KuBanner(activity);
		try {
			resultAd.setAPID(KEY_KUAD);
			resultAd.appStart();
			resultAd.setkuADListener(new kuADListener() {
				
				@Override
				public void onRecevie(String str) {
					Log.i("KuADReceiver", ""+str);
				}
				
				@Override
				public void onFailedRecevie(String error) {
					Log.e("KuADReceiverError", ""+error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultAd;
	}
	/**
	 * Wraps the MobiForce view in a plain LinearLayout, the type cleanLayoutAndSetAds casts to;
	 * the ad spans the full width, centered horizontally.
	 */
	protected LinearLayout getMobileForce(){
		tw.mobiforce.Ad.AdView ad = new tw.mobiforce.Ad.AdView(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		ad.setLayoutParams(lp1);
		LinearLayout resultAd=new LinearLayout(activity);
		ad.setReloadTime(40); 		// 廣告每幾秒更新一次
		ad.SetIsReloadAd(true); 	// 是否要自動更新廣告
		ad.SetIsAutoDestroyAd(false);// 是否要自動移捨廣告
		ad.Request(activity, KEY_MOBILEFORCE);	
		resultAd.addView(ad);
		return resultAd;
	}
	protected Object getVpon(){
		return null;
	}
	/**
	 * Smart banner size, loaded with a default request under KEY_ADMOB; getAdmobI differs only in
	 * its unit id.
	 */
	protected AdView getAdmob(){
		AdView mAdView =new AdView(activity);
		mAdView.setAdUnitId(KEY_ADMOB);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		return mAdView;
	}
	protected AdView getAdmobI(){
		AdView mAdView =new AdView(activity);
		mAdView.setAdUnitId(KEY_ADMOB_I);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		return mAdView;
	}
}
