/*
 * Looks up a region key and fills a layout with one banner view whose type depends on that key.
 * checkPlace starts a worker thread running CheckPlaceThread, which reuses the static
 * ApplicationBanner.tw when it is non-empty and otherwise fetches the key with an HTTP GET. The
 * worker posts the key to handler, whose handleMessage runs on the thread that owns handler's
 * Looper. There the key is stored in ApplicationBanner.tw before initAd is called, because initAd
 * reads that static field to pick which view to build.
 */
package com.veltatix.recognizer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alteto.HodoADView;
import com.alteto.listener.HodoADListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Util
{
    boolean debug = false;
    Activity activity;
    /**
     * Set to a fixed endpoint by the first constructor and supplied by the caller in the second.
     */
    String url;
    int which = 1;
    /**
     * Only the first constructor sets this field, so with the second one it stays null and handler
     * adds no view.
     */
    LinearLayout layout;
    Thread thread;
    AdView admob;
    HodoADView hodo;
    
    public Util(int which, Activity activity, LinearLayout layout)
    {
        this.which = which;
        url = "http://location.example/test/location.php";
        this.activity = activity;
        this.layout = layout;
    }
    
    /**
     * Leaves layout null, so when the handler gets a key it updates ApplicationBanner.tw but adds
     * no banner.
     */
    public Util(String url, Activity activity, int which)
    {
        this.url = url;
        this.activity = activity;
        this.which = which;
    }
    
    /**
     * Each call starts a new thread and overwrites the thread field, so a later call replaces the
     * reference to an earlier worker.
     */
    public void checkPlace()
    {
        thread = new Thread(new CheckPlaceThread());
        thread.start();
    }
    
    /**
     * Returns the response body only for status 200. Any other status, or any exception, gives the
     * empty string, which run treats the same as "no key" and reports as what 2.
     */
    protected String getResponseViaHttpGet(String url)
    {
        String result = "";
        HttpGet request = new HttpGet(url);
        try
        {
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200)
                result = EntityUtils.toString(response.getEntity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    class CheckPlaceThread implements Runnable
    {
        
        public CheckPlaceThread()
        {
        }
        
        @Override
        public void run()
        {
            String result = "";
            // what 1 carries a non-empty key in obj. what 2 carries "" and is ignored by
            // handleMessage apart from the super call.
            Message message = new Message();
            if (Util.this.debug)
            {
                Log.e("CheckPlaceThread", "run - " + ApplicationBanner.tw);
            }
            // Only query the location service when no region is cached yet
            if ("".equals(ApplicationBanner.tw))
            {
                if (debug)
                    Log.e("CheckPlaceThread", "run111");
                result = getResponseViaHttpGet(url);
                if (Util.this.debug)
                {
                    Log.e("CheckPlaceThread", "run222");
                }
            }
            else
            {
                // A cached key skips the network entirely, so after the first success later calls
                // resolve without a request.
                result = ApplicationBanner.tw;
            }
            if (Util.this.debug)
            {
                Log.e("thread result", "" + result);
            }
            if (result != null && !"".equals(result))
            {
                message.what = 1;
                message.obj = result;
            }
            else
            {
                message.what = 2;
                message.obj = "";
            }
            handler.sendMessage(message);
        }
    }
    
    /**
     * Handler's no-argument constructor binds to the Looper of the thread running this field
     * initializer, so Util must be constructed on a thread that has one, normally the UI thread.
     */
    Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (Util.this.debug)
            {
                Log.e("msg.what", msg.what + "");
                Log.e("msg.obj", (String) msg.obj + "");
                Log.e("which", which + "");
            }
            switch (msg.what)
            {
                case 1: {
                    String key = "";
                    if (msg.obj != null)
                        key = (String) msg.obj;
                    // Both values of which take the same path: "tw" stores "tw", and any other key
                    // is stored as-is before initAd runs.
                    if (which == 1)
                    {
                        if ("tw".equals(key))
                        {
                            
                            ApplicationBanner.tw = "tw";
                            // The child-count check means only the first successful message adds a
                            // banner; later messages still update ApplicationBanner.tw.
                            if (layout != null && layout.getChildCount() == 0)
                                layout.addView((HodoADView) initAd());
                            if (Util.this.debug)
                            {
                                Log.e("layout", layout.getChildCount() + "");
                            }
                        }
                        else
                        {
                            ApplicationBanner.tw = key;
                            if (layout != null && layout.getChildCount() == 0)
                                layout.addView((AdView) initAd());
                            if (Util.this.debug)
                            {
                                Log.e("layout", layout.getChildCount() + "");
                            }
                        }
                    }
                    else
                    {
                        if ("tw".equals(key))
                        {
                            ApplicationBanner.tw = "tw";
                            if (layout != null && layout.getChildCount() == 0)
                                layout.addView((HodoADView) initAd());
                            if (Util.this.debug)
                            {
                                Log.e("layout", layout.getChildCount() + "");
                            }
                        }
                        else
                        {
                            ApplicationBanner.tw = key;
                            if (layout != null && layout.getChildCount() == 0)
                                layout.addView((AdView) initAd());
                            if (Util.this.debug)
                            {
                                Log.e("layout", layout.getChildCount() + "");
                            }
                        }
                    }
                    try {
                        // Thread.interrupted() tests and clears the interrupt flag of the thread
                        // running handleMessage. Only when that flag was set is the worker thread
                        // interrupted.
                        if(thread != null && Thread.interrupted())
                            thread.interrupt();
                    } catch (Exception e) {
                    }
                }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Returns the view typed as Object, so callers must cast it to the type that matches the
     * current ApplicationBanner.tw. Both branches assign to a RelativeLayout variable, so both
     * banner types are RelativeLayout subclasses.
     */
    public Object initAd()
    {
        if (Util.this.debug)
        {
            Log.e("initAdTW", ApplicationBanner.tw);
        }
        RelativeLayout tmpLayout;
        if ("tw".equals(ApplicationBanner.tw))
        {
            tmpLayout = new HodoADView(activity); // Create BannerView
            ((HodoADView) tmpLayout).reruestAD("HODO_APP_ID");
            // On request result callback listener
            ((HodoADView) tmpLayout).setListener(new HodoADListener() {
                
                @Override
                public void onGetBanner() {
                    if (Util.this.debug)
                    {
                        Log.e("onGetBanner", "onGetBanner");
                    }
                }
                
                @Override
                public void onFailed(String msg) {
                    if (Util.this.debug)
                    {
                        Log.e("onFailed", "onFailed: " + msg);
                    }
                }
                
                @Override
                public void onBannerChange() {
                    if (Util.this.debug)
                    {
                        Log.e("onBannerChange", "onBannerChange");
                    }
                }
                
            });
        }
        else
        {
            // AdMob
            tmpLayout = new AdView(activity, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
            ((AdView) tmpLayout).loadAd(new AdRequest());
        }
        // Returns the new view unattached; handleMessage adds it to layout.
        return tmpLayout;
    }
}
