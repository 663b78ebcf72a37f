/*
 * Collects four car-condition photos, uploads them to OSS and then asks the server to confirm
 * renting the car, or confirms with no photos when the user skips. Tapping a grid slot records
 * selectedIndex and launches the camera, and the returned camera or gallery image is stored in
 * that slot's pick. Committing requires four photo paths and compresses them on an Rx io thread. A
 * worker thread then uploads each photo to the ebc-car-photos bucket under a shared timestamp
 * suffix. Each OSS success marks its slot, and once every photographed slot has succeeded the
 * matching public URLs are joined with '|' and passed to the confirm dialog. Confirming posts
 * confirmUseCar, and code 1 opens UsingCarActivity.
 */
package com.zallevik.ebochong.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.Bean.Car;
import com.zallevik.ebochong.Bean.CarConditionImagePick;
import com.zallevik.ebochong.adapter.CarConditionPhotoAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.OssUploadCallback;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.net.OssUploader;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.view.NoScrollGridView;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views, the adapter's slot callback, the Volley JSON
 * callback (tag 1 is the rent request) and the OSS upload callback (tag is the slot index).
 */
public class CarConditionFeedBackActivity extends BaseActivity implements JsonVolleyCallback, CarConditionPhotoAdapter.OnPhotoClickListener, OssUploadCallback {

    private NoScrollGridView photoGrid;
    private ArrayList<CarConditionImagePick> photoPicks = new ArrayList<>();
    private CarConditionPhotoAdapter photoAdapter;
    private TextView telephoneView;
    private Button commitButton;
    private TextView tipNoUploadView;

    /**
     * Camera photos are written under an "mms" folder on external storage, and takePhoto creates
     * the folder on demand.
     */
    private String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "mms" + File.separator;
    /**
     * Starts as the directory and is replaced by the target photo file on each capture.
     */
    private File photoFile = new File(photoDir);
    /**
     * Path of the pending camera photo; it is saved in onSaveInstanceState so it survives
     * recreation of the activity while the camera app is in front.
     */
    private String photoPath;
    /**
     * Slot in photoPicks that the next camera or gallery result fills; it is also saved across
     * recreation.
     */
    private int selectedIndex = 0;
    /**
     * Set once per upload run; the object keys in uploadRunnable and the URLs rebuilt in the OSS
     * onSuccess must use the same value, or the URLs would not match the uploaded objects.
     */
    String uniqueSuffix = null;
    /**
     * Compressed files in slot order, so entry i is paired with photoPicks entry i.
     */
    private List<File> uploadedFiles = new ArrayList<>();
    private Thread uploadThread;
    /**
     * Built in initViews and wrapped in a new Thread by compressAndUpload, so initViews must run
     * before any commit.
     */
    private Runnable uploadRunnable;

    /**
     * onPhotoSaved sets this true after any single photo; the commit handler still checks that
     * four paths exist.
     */
    private Boolean allPhotosTaken = false;

    private void updateCommitButton(){
        if (allPhotosTaken) {
            commitButton.setEnabled(true);
            commitButton.setBackgroundResource(R.drawable.guzhang_pre);
        } else {
            commitButton.setEnabled(false);
            commitButton.setBackgroundResource(R.drawable.guzhang_no);
        }
    }
    /**
     * The grid, the commit check for exactly 4 paths and the index pairing with uploadedFiles all
     * assume these four slots in this order.
     */
    private void addDefaultPicks() {
        CarConditionImagePick pick0 = new CarConditionImagePick();
        pick0.setDefaultImage(R.drawable.chekuang_zuo_qian);
        CarConditionImagePick pick = new CarConditionImagePick();
        pick.setDefaultImage(R.drawable.chekuang_you_qian);
        CarConditionImagePick pick2 = new CarConditionImagePick();
        pick2.setDefaultImage(R.drawable.chekuang_zuo_hou);
        CarConditionImagePick pick3 = new CarConditionImagePick();
        pick3.setDefaultImage(R.drawable.chekuang_you_hou);
        photoPicks.add(pick0);
        photoPicks.add(pick);
        photoPicks.add(pick2);
        photoPicks.add(pick3);
    }

    /**
     * Skip path: once the tip is confirmed, the rent dialog gets a null photo URL, so submitRent
     * sends no rentPhotoUrl.
     */
    private void showSkipUploadDialog(){
        String tipText = getString(R.string.no_pic_upload_tip);
        final TipDialog tipDialog = new TipDialog(this,R.style.transparentFrameWindowStyle);
        tipDialog.setTipText(tipText);
        tipDialog.setConfirmText("确定");
        tipDialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                showRentConfirmDialog(null);
            }
        });
        tipDialog.show();
    }

    public void bindClickListeners(){
        commitButton.setOnClickListener(this);
        telephoneView.setOnClickListener(this);
        tipNoUploadView.setOnClickListener(this);
    }

    /**
     * Read from the "Car" intent extra in onCreate, so the starting intent must carry it; it
     * supplies the battery level, car id and insurance flag used when renting.
     */
    Car car;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_condition_feed_back);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initTitleBar(this, getResources().getString(R.string.title_car_condition));

        car = (Car) getIntent().getExtras().get("Car");

        // The picks must exist before initViews, because the adapter is built over this list.
        addDefaultPicks();
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK is handled, so a cancelled camera or gallery leaves the slot unchanged.
        // Code 111 is the camera from takePhoto, 100 is UsingCarActivity from handleRentResult,
        // and any other code is treated as a gallery pick with a content Uri.
        if(resultCode == RESULT_OK){
            if(requestCode == 111){
                onPhotoSaved(photoPath);
            }else if(requestCode == 100){
                // When the using-car screen returns OK, this screen closes and reports OK to its
                // own caller.
                CarConditionFeedBackActivity.this.setResult(RESULT_OK);
                CarConditionFeedBackActivity.this.finish();
            }else{
                handleImageResult(data);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps a path already set in this instance and falls back to the saved one only when it
        // is empty, as after the process was recreated during a capture.
        if(photoPath == null || photoPath.length()==0){
            photoPath = savedInstanceState.getString("photoPath");
        }
        selectedIndex = savedInstanceState.getInt("selectedIndex", selectedIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath",photoPath);
        outState.putInt("selectedIndex",selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commit:
                LoadingDialog.showDelayed(this);
                List<String> photoPaths = new ArrayList<>();
                // Collects, in slot order, only slots that hold an image with a path; with three
                // photos taken, for example, the count is 3 and the commit stops with a toast.
                for(int i=0;i<photoPicks.size();i++){
                    CarConditionImagePick pick = photoPicks.get(i);
                    if(pick.getHasImage() && pick.getUrl() != null) {
                        photoPaths.add(pick.getUrl());
                    }
                }
                if(photoPaths.size() != 4) {
                    LoadingDialog.dismissLoading(this);
                    ToastUtil.showToast(this, "请先拍摄照片后再提交！");
                    return;
                }
                compressAndUpload(photoPaths);
                break;
            case R.id.tv_telephone:
                // Opens the dialer with the displayed number; nothing happens when no app resolves
                // ACTION_DIAL.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+telephoneView.getText().toString()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.tv_tip_no_upload:
                showSkipUploadDialog();
                break;
        }
    }

    private void compressAndUpload(List<String> photoPaths) {
        // Compression runs on the io scheduler, and with no observeOn the success consumer also
        // runs there and starts the upload thread from it.
        Flowable.just(photoPaths)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<List<String>, List<File>>() {
                    @Override
                    public List<File> apply(List<String> list) throws IOException {
                        top.zibin.luban.Luban.Builder compressor = top.zibin.luban.Luban.with(CarConditionFeedBackActivity.this);
                        compressor.load(list);
                        // Luban leaves files under 100 KB uncompressed.
                        compressor.ignoreBy(100);
                        return compressor.get();
                    }
                }).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> files) {
                // Cleared first so a repeated commit does not append a second set and shift the
                // index pairing.
                uploadedFiles.clear();
                for (File file : files) {
                    uploadedFiles.add(file);
                }
                uploadThread = new Thread(uploadRunnable);
                uploadThread.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A photo that cannot be compressed ends the commit as a failed upload does.
                onFailure(null, null, null, 0);
            }
        });
    }

    public void takePhoto(String photoName){
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Each missing permission is requested and the method returns, so the user must tap the
        // slot again after granting it; storage is checked before camera.
        if(!permissionHelper.hasStoragePermission()) {
            permissionHelper.requestStoragePermission();
            return;
        }
        if(!permissionHelper.hasCameraPermission()){
            permissionHelper.requestCameraPermission();
            return;
        }
        //启动相机程序
        final int TAKE_PHOTO = 111;
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks the directory itself, because the next line replaces photoFile with the photo
        // file.
        if(!new File(photoDir).exists()){
            new File(photoDir).mkdirs();
        }
        // The name from onPhotoClick combines the current milliseconds and the slot index, so each
        // capture gets a new file.
        photoFile = new File(photoDir,photoName);
        photoPath = photoDir + photoName;
        if(photoFile!=null){
            Uri uri;
            if(Build.VERSION.SDK_INT >= 24){
                uri = FileProvider.getUriForFile(this, "com.zallevik.ebochong.fileProvider", photoFile);
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }else{  uri = Uri.fromFile(photoFile);
            }
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            // The camera writes to EXTRA_OUTPUT, and onActivityResult takes the result from
            // photoPath rather than from the returned intent.
            startActivityForResult(intentFromCapture, TAKE_PHOTO);
        }
    }

    public void initViews(){
        telephoneView = (TextView) findViewById(R.id.tv_telephone);
        tipNoUploadView = (TextView) findViewById(R.id.tv_tip_no_upload);
        telephoneView.setText(Html.fromHtml("<u>400-000-0000</u>"));
        tipNoUploadView.setText(Html.fromHtml("<u>" + "跳过，不上传照片" + "</u>"));
        commitButton = (Button) findViewById(R.id.btn_commit);
        // The adapter shares photoPicks, so changes to the picks appear after
        // notifyDataSetChanged.
        photoAdapter = new CarConditionPhotoAdapter(photoPicks,this);
        photoAdapter.setOnPhotoClickListener(this);
        photoGrid = (NoScrollGridView) findViewById(R.id.gv_photo);
        photoGrid.setAdapter(photoAdapter);

        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                uniqueSuffix = DateUtil.currentTimestamp();
                // Every flag is reset so that successes from an earlier run cannot count toward
                // this one.
                for (CarConditionImagePick pick : photoPicks) {
                    pick.setUploadSuccess(false);
                }
                PreferenceStore userInfo = PreferenceStore.getInstance(
                        "login_info");
                String ossPath;
                try {
                    for (int i = 0; i < photoPicks.size(); ++i) {
                        CarConditionImagePick image = photoPicks.get(i);
                        if (image.getUrl() == null) {
                            continue;
                        }

                        // For example, slot 2 with suffix T gives the key before/<mobile>-2T.png;
                        // onSuccess rebuilds the same string for the URL.
                        ossPath = "before/" + userInfo.getMobile() + "-" + image.getIndex() + uniqueSuffix + ".png";
                        // The slot index is passed as the callback tag, which onSuccess uses to
                        // mark the matching pick.
                        OssUploader.uploadFile(CarConditionFeedBackActivity.this,
                                "ebc-car-photos", ossPath, uploadedFiles.get(i).getPath(),
                                CarConditionFeedBackActivity.this, image.getIndex());
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    // This runs on the worker thread, so the dialog and toast are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading(CarConditionFeedBackActivity.this);
                            ToastUtil.showToast(CarConditionFeedBackActivity.this, "图片上传失败！");
                        }
                    });
                }
            }
        };
    }

    /**
     * Handles both camera and gallery results: it stores the path and the slot's own index in the
     * pick at selectedIndex, and that index later becomes the upload tag and part of the key.
     */
    private void onPhotoSaved(String photoPath){
        photoPicks.get(selectedIndex).setUrl(photoPath);
        photoPicks.get(selectedIndex).setHasImage(true);
        photoPicks.get(selectedIndex).setIndex(selectedIndex);
        allPhotosTaken = true;
        photoAdapter.setPickList(photoPicks);
        photoAdapter.notifyDataSetChanged();
        updateCommitButton();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int type) {
        LoadingDialog.dismissLoading(this);
        // Tag 1 is the rent request from submitRent; other tags are ignored.
        switch (type){
            case 1:
                handleRentResult(jsonObject);
                break;
            default:
                break;
        }
    }

    private void showRentConfirmDialog(final String rentPhotoUrl) {
        String tipText = "";
        // A missing battery value counts as 0: null or "15" selects the low-battery text and "80"
        // the short one. A value that is not a number makes parseDouble throw.
        if((car.getSurplusElectricity() == null ? 0 : Double.parseDouble(car.getSurplusElectricity()))<20){
            tipText = "车辆电量不足20%，请预估用车行程确保正常还车，若因电量不足导致汽车无法再次启动，示例公司将为汽车实行有偿紧急救援。|2分钟后开始计费，是否确定租车？";
        }else{
            tipText = "2分钟后开始计费，是否确定租车？";
        }
        final TipDialog rentConfirmDialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        // '|' separates dialog items, so the low-battery text becomes two list items while the
        // short text stays a single tip.
        String[] items = tipText.split("\\|");
        if(items.length>1)
            rentConfirmDialog.setItems(items);
        else
            rentConfirmDialog.setTipText(tipText);
        rentConfirmDialog.setConfirmText("确定");
        rentConfirmDialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                rentConfirmDialog.dismiss();
                submitRent(rentPhotoUrl);
            }
        });
        // Skipped when the activity is finishing, because this can be reached from the upload
        // callback after the user has left.
        if (!this.isFinishing()){
            rentConfirmDialog.show();
        }
    }

    @Override
    public void onError(VolleyError volleyError,int type) {
        // Only the loading dialog is closed; no message is shown for a network error.
        LoadingDialog.dismissLoading(this);
    }

    /***
     * 获取订单数据
     */
    public void submitRent(String rentPhotoUrl){
        LoadingDialog.showDelayed(this);
        JSONObject postData = new JSONObject();
        try {
            postData.put("carId",car.getCarId());
            if(rentPhotoUrl != null)
                postData.put("rentPhotoUrl", rentPhotoUrl);
            // A nonzero insurance value is sent as true.
            postData.put("checkInsurance", car.getCheckInsurance()==0?false:true);
            // Tag 1 routes the reply through onSuccess to handleRentResult.
            ApiClient.post(this, ApiUrls.confirmUseCar, postData                       , this,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleRentResult(JSONObject jsonObject){
        try {
            int code = jsonObject.getInt(Constants.codeKey);
            // On code 1, UsingCarActivity opens with request 100 so onActivityResult can close
            // this screen when it returns OK; any other code shows the server's msg.
            if (code == 1) {
                Intent intent = new Intent(this,UsingCarActivity.class);
                startActivityForResult(intent,100);
            } else{
                ToastUtil.showToast(this,jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @TargetApi(19)
    private void handleImageResult(Intent intent){
        String imagePath = null;
        Uri uri = intent.getData();
        // Turns a gallery Uri into a file path by reading the DATA column of the matching row.
        if(DocumentsContract.isDocumentUri(this,uri)){
            String docId = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())){
                // Media document ids take the form type:number, for example image:42, so the part
                // after the colon is the row id in the images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                // Downloads document ids are numeric and are appended to the public downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
                imagePath = queryImagePath(contentUri,null);
            }
        }else if("content".equalsIgnoreCase(uri.getScheme())){
            imagePath = queryImagePath(uri,null);
        }
        onImageResolved(imagePath);
    }

    private void onImageResolved(String imagePath) {
        if(imagePath != null) {
            onPhotoSaved(imagePath);
        }else{
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    private String queryImagePath(Uri uri, String selection){
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri,null,selection,null,null);
        // Returns null when the query gives no cursor or no rows; only the first row is read.
        if(cursor != null){
            if(cursor.moveToFirst()){
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return imagePath;
    }

    @Override
    public void onPhotoClick(View v, int index) {
        // The tapped slot is recorded before the camera starts, so the result fills that slot.
        selectedIndex = index;
        takePhoto(System.currentTimeMillis() + "_" + selectedIndex + ".jpg");
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, int tag) {
        LoadingDialog.dismissLoading(this);

        // Runs once per uploaded slot. The loop below returns early while any photographed slot is
        // still pending, so only the last success builds the URL list.
        photoPicks.get(tag).setUploadSuccess(true);
        PreferenceStore userInfo = PreferenceStore.getInstance(
                "login_info");
        StringBuffer buffer = new StringBuffer();
        for (int i=0;i<photoPicks.size();++i) {
            if (photoPicks.get(i).getUrl()!=null&&!photoPicks.get(i).getUploadSuccess()){
                return;
            }
            CarConditionImagePick image = photoPicks.get(i);
            if(image.getUrl() != null) {
                // Mirrors the object key from uploadRunnable, with the same uniqueSuffix, behind
                // the public image host.
                buffer.append("http://img-cn-qingdao.aliyuncs.com/ebc-car-photos/before/" +
                        userInfo.getMobile() + "-" + image.getIndex() + uniqueSuffix + ".png" + "|");
            }
        }
        // Drops the trailing '|', so four slots give url0|url1|url2|url3.
        final String urls = buffer.substring(0, buffer.length() - 1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRentConfirmDialog(urls);
            }
        });
    }


    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException,
                          ServiceException serviceException, int tag) {
        // Also called with nulls when compression fails; the UI work is posted to the UI thread
        // because callers arrive from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissLoading(CarConditionFeedBackActivity.this);
                ToastUtil.showToast(CarConditionFeedBackActivity.this, "图片上传失败！");
            }
        });
    }
}
