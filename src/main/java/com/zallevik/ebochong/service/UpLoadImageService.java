/*
 * Uploads the return photos of an order and reports their URLs. onStartCommand reads the picked
 * images and the order id from the intent. startUpload compresses the local files with Luban on an
 * RxJava IO thread, then a new thread puts them into the ebc-car-photos OSS bucket under
 * after/<mobile>-<index><timestamp>.png. Once the first six images report success, the joined URLs
 * are posted to saveReturnPhoto. The API reply, an OSS failure or a compression error stops the
 * service.
 */
package com.zallevik.ebochong.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.CarConditionImagePick;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.net.OssUploadCallback;
import com.zallevik.ebochong.net.OssUploader;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.PreferenceStore;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadImageService extends Service implements JsonVolleyCallback, OssUploadCallback
{
    /**
     * Filled by the compression consumer and read by the upload thread, which looks files up by
     * their position in pickedImages.
     */
    private List<File> compressedFiles = new ArrayList<>();
    private Thread uploadThread;
    Runnable uploadTask;
    /**
     * Reset on each start command; it lets the URL list be posted at most once per batch.
     */
    private boolean submitted;
    private ArrayList<CarConditionImagePick> pickedImages = null;
    private String orderId;
    /**
     * Set when an upload run starts and reused in onSuccess, so the posted URLs name the objects
     * that were put.
     */
    String uploadSuffix;

    public UpLoadImageService()
    {
        List<String> fileNames = new ArrayList<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getExtras() != null)
        {
            submitted = false;
            // A later start command overwrites the batch and order id of one still running.
            pickedImages = (ArrayList<CarConditionImagePick>) intent.getExtras().get("array");
            orderId = (String) intent.getExtras().get("orderId");
            startUpload();
        }
        // The default return asks for a sticky restart, which delivers a null intent; the check
        // above skips that case.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }


    public void submitReturnPhotos(String orderId, String returnPhotoUrl)
    {
        if (submitted)
            return;
        JSONObject postContent = new JSONObject();
        try
        {
            postContent.put("orderId", orderId);
            postContent.put("returnPhotoUrl", returnPhotoUrl);
            ApiClient.post(this, ApiUrls.saveReturnPhoto, postContent, this, 1);
            // Set only after the post is issued, so a JSONException leaves it false and a later
            // callback can try again.
            submitted = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, int index)
    {
        // The callback index is the image.getIndex() value passed in startUpload, used here as a
        // list position.
        pickedImages.get(index).setUploadSuccess(true);

        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");

        StringBuffer stringBuffer = new StringBuffer();
        Boolean isFailed = false;
        // If any of the first six is still unmarked the method returns early, so only the callback
        // that completes all six submits. For i = 2 the entry is .../after/<mobile>-2<suffix>.png
        // followed by '|'.
        for (int i = 0; i < 6; i++)
        {
            if (!pickedImages.get(i).getUploadSuccess())
            {
                return;
            }
            else
            {
                stringBuffer.append("http://img-cn-qingdao.aliyuncs.com/ebc-car-photos/after/" + preferenceStore.getMobile() + "-" + i + uploadSuffix + ".png|");
            }
        }
        // Dropping the trailing '|' leaves six URLs joined by five separators.
        String photour = stringBuffer.substring(0, stringBuffer.length() - 1);
        submitReturnPhotos(orderId, photour);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, int index)
    {
        Log.e("error", "");
        // A single failed upload stops the service.
        stopSelf();
    }

    public void startUpload()
    {
        // The task is only built here; it runs on a new thread after compression, because it reads
        // compressedFiles.
        uploadTask = new Runnable()
        {
            @Override
            public void run()
            {
                uploadSuffix = DateUtil.currentTimestamp();
                PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");

                if (pickedImages == null) return;
                for (int i = 0; i < pickedImages.size(); i++)
                {
                    CarConditionImagePick image = pickedImages.get(i);
                    if (image.getUrl() != null)
                    {
                        try {
                            OssUploader.uploadFile(UpLoadImageService.this, "ebc-car-photos", "after/" + preferenceStore.getMobile() + "-" + image.getIndex() + uploadSuffix + ".png", compressedFiles.get(i).getPath(), UpLoadImageService.this, image.getIndex());
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        List<String> fileNames = new ArrayList<>();
        // Only images flagged as having an image and carrying a URL are compressed.
        for (int i = 0; i < pickedImages.size(); i++)
        {
            CarConditionImagePick image = pickedImages.get(i);
            if (image.getHasImage())
            {

                if (image.getUrl() != null)
                {
                    fileNames.add(image.getUrl());
                }
            }
        }

        compressImages(this, fileNames);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int code)
    {
        // The service stops after the submit reply, on success or error alike.
        stopSelf();
    }

    @Override
    public void onError(VolleyError error, int code)
    {
        stopSelf();
    }

    /**
     * 压缩图片
     */
    private void compressImages(final Context context, List<String> fileNames)
    {

        // With subscribeOn and no observeOn, both the compression and the consumer run on an IO
        // thread.
        Flowable.just(fileNames).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function<List<String>, List<File>>()
        {
            @Override
            public List<File> apply(List<String> strings) throws java.io.IOException
            {
                top.zibin.luban.Luban.Builder builder = top.zibin.luban.Luban.with(context);
                builder.load(strings);
                // ignoreBy(100) leaves files of about 100 KB or less uncompressed.
                builder.ignoreBy(100);

                // get() compresses synchronously and may throw IOException, which reaches the
                // error consumer.
                return builder.get();
            }
        }).subscribe(new Consumer<List<File>>()
        {
            @Override
            public void accept(List<File> files)
            {
                compressedFiles.clear();
                for (File f : files)
                {
                    compressedFiles.add(f);
                }

                // Uploads start only once the compressed files are in place.
                uploadThread = new Thread(uploadTask);
                uploadThread.start();
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable)
            {
                // Nothing is uploaded when compression fails, so the service ends as on a failure.
                stopSelf();
            }
        });
    }
}
