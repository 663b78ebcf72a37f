/*
 * Sends the ad request from onCreate and handles the reply through its JsonVolleyCallback methods.
 * A body code of 1 with an image URL queues a download that saves the bitmap as splash_image.jpg
 * and stores the ad's end date in the map_info preferences. A missing URL or any other code stores
 * end date 0 and deletes that file. A request error just stops the service.
 */
package com.zallevik.ebochong.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.zallevik.ebochong.Bean.AD;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.RequestQueueManager;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Service MainActivity starts to refresh the splash ad for the next start: it requests the ad,
 * caches its image or clears the stored ad, and then stops itself.
 */
public class DownAdService extends Service implements JsonVolleyCallback
{

    /**
     * The binder has no methods, so binding gives clients no access to the service.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs once per service instance, so a start request made while it is still
        // running sends no second request.
        ApiClient.get(this, ApiUrls.homepageAds, null, this, 1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int code)
    {
        handleAdResponse(jsonObject);
    }

    @Override
    public void onError(VolleyError error, int code)
    {
        stopSelf();
    }

    private void handleAdResponse(JSONObject jsonObject)
    {
        try
        {
            // The body's own code field decides the outcome, not the HTTP status; a missing field
            // throws and lands in the catch below.
            int code = jsonObject.getInt("code");
            if (code == 1)
            {
                AD ad = JsonUtils.fromJson(jsonObject, AD.class);
                if (ad == null)
                    return;
                if (ad.getHomeImgUrl() != null)
                {
                    RequestQueue queue;
                    SSLSocketFactory ssl = ApiClient.createSslSocketFactory(this);
                    // The image goes through a queue built with the SSL socket factory that
                    // ApiClient provides.
                    queue = RequestQueueManager.getInstance(this, new HurlStack(null, ssl)).getRequestQueue();
                    // Max width and height of 0 make Volley decode the image at full size.
                    queue.add(new ImageRequest(ad.getHomeImgUrl(), new Response.Listener<Bitmap>()
                    {
                        @Override
                        public void onResponse(Bitmap bitmap)
                        {
                            // The image is written at quality 30 over any earlier file, and the
                            // end date is stored whatever the save returns.
                            boolean b = ImageUtils.saveBitmap(bitmap, Constants.imageDirPath, "splash_image.jpg", 30);
                            PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
                            preferenceStore.setEndDate(ad.getEndDate());
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                        }
                    }));
                }
                else
                {
                    PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
                    // A missing image URL resets the stored ad the same way a non-1 code does.
                    preferenceStore.setEndDate(0L);
                    ImageUtils.deleteFile(Constants.imageDirPath, "splash_image.jpg");
                }
            }
            else
            {
                PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
                preferenceStore.setEndDate(0L);
                ImageUtils.deleteFile(Constants.imageDirPath, "splash_image.jpg");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This runs right after the image request is queued, without waiting for the download to
        // finish.
        stopSelf();
    }
}
