/*
 * Runs the return-car photo step: six slots are filled from the camera or a picked image, and the
 * car is then returned through the server. A slot tap records currentIndex and starts the camera.
 * The result handler marks that slot, then compresses and uploads the image under an object name
 * built from the order number and the slot index, and posts the matching photo URL. Submitting
 * needs all six slots filled, hands the slots to UpLoadImageService and calls the return API. Its
 * reply either opens the settlement screen or, on code -4001, offers a retry without the mileage
 * check, and every request reports back through onSuccess or onError by request code.
 */
package com.zallevik.ebochong.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarConditionImagePick;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.CarConditionPhotoAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.net.OssUploader;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.service.UpLoadImageService;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.NoRewardTipDialog;
import com.zallevik.ebochong.view.NoScrollGridView;
import com.zallevik.ebochong.view.TipDialog;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * 还车拍照界面
 *
 */
public class ReturnCarPhotoActivity extends BaseActivity implements JsonVolleyCallback, CarConditionPhotoAdapter.OnPhotoClickListener {

    /**
     * Six slots in the fixed order set by initPhotoSlots; a slot's position is the index used in
     * file names, object names, photo URLs and request codes.
     */
    private ArrayList<CarConditionImagePick> pickList = new ArrayList<>();
    private TextView telephoneView; //联系电话
    private NoScrollGridView photoGrid;
    private CarConditionPhotoAdapter photoAdapter;
    /**
     * Camera output goes to an "mms" folder at the external storage root; photoPath holds the full
     * path of the latest camera target and is kept across recreation through the saved-state
     * bundle.
     */
    private String photoPath, photoDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mms" + File.separator;
    private File photoFile = new File(photoDirPath);
    /**
     * Slot the pending photo belongs to; it is set on each tap and read when the result arrives,
     * so it must not change between those two points, which is why it is saved and restored.
     */
    private int currentIndex = 0;
    /**
     * Replaced by each compression result; only its first element is uploaded.
     */
    private List<File> compressedFiles = new ArrayList<>();
    private List<String> photoPaths = new ArrayList<>();
    private Button submitButton;
    /**
     * Set to true after the first photo and never set back to false here, so the submit button
     * stays enabled from then on.
     */
    private Boolean hasPhoto = false;
    /**
     * Rental order from the "Car" intent extra; its order number goes into every upload name and
     * request body.
     */
    CarInfoRent carInfo = null;
    /**
     * Incremented before each return call, so the first call carries "?v=2" and the next "?v=3",
     * keeping each return URL distinct.
     */
    private int requestCount = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_photo);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getResources().getString(R.string.title_return_car_photo));
        // The order is loaded and the slots are built before initViews, because the adapter is
        // given pickList there.
        loadCarInfo();
        initPhotoSlots();
        initViews();
        bindListeners();
    }

    // A new thread uploads each compression result under the slot index taken when its
    // compression started, so order 123 and slot 2 give the object name "after/ebc123-2.png".
    // Only the first compressed file is sent, and onPhotoSaved always compresses exactly one path.
    private void uploadPhoto(int index, String path) {
        // uploadKey is refreshed with the current timestamp on every upload, here on the
        // background thread. An IOException from the uploader is only printed, and nothing else is
        // notified.
        uploadKey = DateUtil.currentTimestamp();
        try {
            OssUploader.uploadFile(ReturnCarPhotoActivity.this, "ebc-car-photos",
                    "after/ebc" +
                            carInfo.getOrderNo() + "-" + index + ".png", path, null, index);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values are used only while photoPath is still empty, as after the activity was
        // recreated during the camera session; a live instance keeps its own fields.
        if (photoPath == null || photoPath.length() == 0) {
            photoPath = savedInstanceState.getString("photoPath");
            currentIndex = savedInstanceState.getInt("currentIndex", currentIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after recreation still knows both the target file
        // and the slot.
        outState.putString("photoPath", photoPath);
        outState.putInt("currentIndex", currentIndex);
    }

    private void loadCarInfo() {
        // getExtras() is null when the intent has no extras, so the launcher must pass "Car";
        // carInfo may still be null, which the submit methods check.
        carInfo = (CarInfoRent) getIntent().getExtras().getSerializable("Car");
    }

    private void initPhotoSlots() {
        CarConditionImagePick frontCar = new CarConditionImagePick();
        frontCar.setDefaultImage(R.drawable.huanche_qianpai);

        CarConditionImagePick backCar = new CarConditionImagePick();
        backCar.setDefaultImage(R.drawable.huanche_houpai);

        CarConditionImagePick leftFrontCar = new CarConditionImagePick();
        leftFrontCar.setDefaultImage(R.drawable.huanche_zuo_qian);

        CarConditionImagePick rightFrontCar = new CarConditionImagePick();
        rightFrontCar.setDefaultImage(R.drawable.huanche_you_qian);

        CarConditionImagePick leftBackCar = new CarConditionImagePick();
        leftBackCar.setDefaultImage(R.drawable.huanche_zuo_hou);

        CarConditionImagePick rightBackCar = new CarConditionImagePick();
        rightBackCar.setDefaultImage(R.drawable.huanche_you_hou);

        // Positions 0 to 5 fix each slot's index, so reordering these lines changes which photo
        // gets which object name and request code.
        pickList.add(0, frontCar);
        pickList.add(1, backCar);
        pickList.add(2, leftFrontCar);
        pickList.add(3, rightFrontCar);
        pickList.add(4, leftBackCar);
        pickList.add(5, rightBackCar);
    }

    public void initViews() {
        telephoneView = findViewById(R.id.tv_telephone);
        // The underlined text is what the dial handler puts after "tel:", since getText returns
        // the shown number without the tags.
        telephoneView.setText(Html.fromHtml("<u>400-000-0000</u>"));
        submitButton = findViewById(R.id.btn_commit);

        photoAdapter = new CarConditionPhotoAdapter(pickList, this);
        // Slot taps come back to onPhotoClick with the tapped position.
        photoAdapter.setOnPhotoClickListener(this);
        photoGrid = findViewById(R.id.gv_photo);
        photoGrid.setAdapter(photoAdapter);
    }

    public void bindListeners() {
        // Both views route to this activity's onClick, which switches on the view id.
        submitButton.setOnClickListener(this);
        telephoneView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 100 is the settlement screen started by handleReturnResult; its OK result closes
                // this screen with OK as well.
                case 100:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // 111 is the camera started by openCamera; the image is already at photoPath, so
                // the intent data is not read.
                case 111:
                    onPhotoSaved(photoPath);
                    break;
                // Any other OK code is handled as a gallery pick; this class itself starts
                // activities only with 100 and 111.
                default:
                    handlePickedImage(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:

                // Counts slots that have both an image flag and a path; unless all six qualify, a
                // toast is shown and nothing is sent.
                List<String> photos = new ArrayList<>();
                for (int i = 0; i < pickList.size(); i++) {
                    CarConditionImagePick photo = pickList.get(i);
                    if (photo.getHasImage() && photo.getUrl() != null) {
                        photos.add(photo.getUrl());
                    }
                }

                if (photos.size() != 6) {
                    ToastUtil.showToast(this, "请先拍摄照片后再提交！");
                    return;
                }
                final TipDialog tipDialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
                tipDialog.setTipText("请您确保已在车外，关好车门并带好随身物品。");
                tipDialog.setConfirmText("关门锁车");
                tipDialog.setConfirmListener(new TipDialog.ConfirmListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.dismiss();
                        // The six photos go to the upload service, which saves them with the order.
                        Intent upload = new Intent(ReturnCarPhotoActivity.this, UpLoadImageService.class);
                        upload.putExtra("array", pickList);
                        upload.putExtra("orderId", carInfo.getOrderNo());
                        // The return call that follows passes code 1, which sets isJudgeMileage to
                        // true.
                        startService(upload);
                        //调用还车接口
                        submitReturnCar(1);
                    }
                });
                tipDialog.show();
                break;
            case R.id.tv_telephone:
                //点击电话号码拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, and the
                // resolveActivity check skips devices that have no app for it.
                intent.setData(Uri.parse("tel:" + telephoneView.getText().toString()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 打开拍照
     *
     * @param photoName
     */
    public void openCamera(String photoName) {
        // Storage is checked before the camera; each missing permission is requested and the
        // method returns, so the user must tap the slot again after granting it.
        PermissionHelper permissionHelper = new PermissionHelper(this);

        if (!permissionHelper.hasStoragePermission()) {
            permissionHelper.requestStoragePermission();
            return;
        }

        if (!permissionHelper.hasCameraPermission()) {
            permissionHelper.requestCameraPermission();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo directory is created only when it is missing.
        File photoDir = new File(photoDirPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();// 创建照片的存储目录
        }

        // photoPath is set before the camera starts because the result handler reads it; for
        // example, the name "<millis>_2.jpg" gives ".../mms/<millis>_2.jpg".
        photoFile = new File(photoDirPath, photoName);
        photoPath = photoDirPath + photoName;
        Uri fileUri;
        if (photoFile != null) {// 从文件中创建uri
            // From Android N, a file Uri handed to another app is refused, so a content Uri from
            // the app's FileProvider is used, with read and write grants for the camera app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, "com.zallevik.ebochong.fileProvider", photoFile);//通过FileProvider创建一个content类型的Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);// 设置图片保存拍摄的图片
            startActivityForResult(intent, 111);
        }
    }

    private void onPhotoSaved(String photoPath) {
        // Fills the slot chosen at tap time; the path stored as url is what the submit check and
        // the upload service read.
        pickList.get(currentIndex).setUrl(photoPath);
        pickList.get(currentIndex).setHasImage(true);
        pickList.get(currentIndex).setIndex(currentIndex);
        hasPhoto = true;
        photoAdapter.setPickList(pickList);
        photoAdapter.notifyDataSetChanged();
        if (!NumberUtils.isBlankOrNull(photoPath)) {
            // The list is reused. Clearing it keeps exactly one path, so the first compressed file
            // that is uploaded is this photo.
            photoPaths.clear();
            photoPaths.add(photoPath);
            // Compression and upload run off the main thread while the photo-URL post below goes
            // out at once, because that URL is built from order and index rather than from the
            // upload result.
            compressPhotos(this, photoPaths);
            submitReturnPhoto(photoPath);
        }
        updateSubmitButton();
    }

    //Android 4.4以上就采用这个方法处理图片了
    @TargetApi(19)
    private void handlePickedImage(Intent data) {
        String imagePath = null;
        // The returned Uri decides the lookup: media document, download document or plain content
        // Uri. Any other Uri leaves imagePath null and ends in the failure toast.
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是documet类型的Uri，则通过document id进行处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id looks like "image:42"; the part after the colon gives the
                // selection "_id=42" on external images.
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A download document id is parsed as a number and appended to the public
                // downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的uri，则使用普通方法处理
            imagePath = queryImagePath(uri, null);

        }
        handleImagePath(imagePath);
    }

    //通过cursor获取图片的文件路径
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        //采用android内容提供器来处理
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    private void handleImagePath(String imagePath) {
        if (null != imagePath) {
            onPhotoSaved(imagePath);
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPhotoClick(View view, int index) {
        // The index is stored before the camera opens and is also put in the file name, so slot 3
        // gives "<millis>_3.jpg".
        currentIndex = index;
        String photoName = System.currentTimeMillis() + "_" + currentIndex + ".jpg";
        openCamera(photoName);
    }

    private void updateSubmitButton() {
        if (hasPhoto) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.guzhang_pre);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.guzhang_no);
        }
    }

    /**
     * Posts a crash record: the stored login account, the local time as "yyyy-MM-dd HH:mm:ss", the
     * device model with system version, and the given text. Request code 10 makes onSuccess only
     * log the reply.
     */
    public void reportCrash(String crashLog) {

        JSONObject jsonParam = new JSONObject();
        Date crashDate = new Date();
        DateFormat crashFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {

            PreferenceStore prefStore = PreferenceStore
                    .getInstance("login_info");
            String account = prefStore.getAccount();
            long cTime = System.currentTimeMillis();
            String crashTime = crashFormat.format(crashDate);

            jsonParam.put("userId", account);
            jsonParam.put("crashDate", crashTime);
            jsonParam.put("mobileModel", DeviceUtils.getPhoneModel() + " ; SystemVersion:"
                    + DeviceUtils.getSystemVersion());
            jsonParam.put("crashLog", crashLog);
            ApiClient.post(this, ApiUrls.crashAdd, jsonParam,
                    this, 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交信息到后台
     */
    private synchronized void submitReturnPhoto(String pickPath) {
        // Nothing is sent without an order. currentIndex is read here, so this must run right
        // after compressPhotos captures the same index.
        if (carInfo == null) {
            return;
        }
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("orderId", carInfo.getOrderNo());
            // The URL repeats the object name from uploadPhoto, so order 123 slot 2 ends in
            // "after/ebc123-2.png"; request code 2 plus the index gives 2 to 7, which onSuccess
            // only logs.
            jsonParam.put("returnPhotoUrl", "http://img-cn-qingdao.aliyuncs.com/ebc-car-photos/after/ebc"
                    + carInfo.getOrderNo() + "-" + currentIndex + ".png");
            ApiClient.post(this, ApiUrls.saveReturnPhoto, jsonParam, this, 2 + currentIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportJsonError(JSONObject result) {
        try {
            // Reads the code again; if it is missing here too, the JSONException is printed and no
            // report is sent.
            int code = result.getInt(Constants.codeKey);
            reportCrash("return car exception:" + code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAlertDialog(final int code) {
        // On confirm, showReturnConfirm runs before this dialog is dismissed, with the code from
        // handleReturnResult, which is 2.
        NoRewardTipDialog noRewardTipDialog = new NoRewardTipDialog(this, "3");
        final NoRewardTipDialog finalNoRewardTipDialog = noRewardTipDialog;
        noRewardTipDialog.setOnBtnListener(new NoRewardTipDialog.OkListener() {
            @Override
            public void onConfirm() {
                showReturnConfirm(code);
                finalNoRewardTipDialog.dismiss();
            }
        });
        noRewardTipDialog.show();
    }

    private void showReturnConfirm(final int code) {
        // Code 2 returns the car at once with code 0, so mileage is not judged; any other code
        // first asks for confirmation and then passes the code through.
        if (code == 2) {
            submitReturnCar(0);
        } else {
            final TipDialog tipDialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
            tipDialog.setTipText("请您确保已在车外，关好车门并带好随身物品。");
            tipDialog.setConfirmText("锁门还车");
            tipDialog.setConfirmListener(new TipDialog.ConfirmListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    submitReturnCar(code);
                }
            });
            tipDialog.show();
        }
    }

    /**
     * 还车接口
     */
    public void submitReturnCar(int code) {
        if (carInfo == null) {
            return;
        }
        // The loading dialog is closed by onSuccess or onError.
        LoadingDialog.showDelayed(this);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("orderNo", carInfo.getOrderNo());
            // Photos are never judged by this call; only the mileage flag varies, true for code 1
            // and false otherwise, as for the 0 sent by the -4001 retry.
            jsonParam.put("isJudgePhoto", false);
            if (code == 1) {
                jsonParam.put("isJudgeMileage", true);
            } else {
                jsonParam.put("isJudgeMileage", false);
            }
            requestCount += 1;
            ApiClient.post(this, ApiUrls.returnCar + "?v=" + requestCount, jsonParam, this,
                    1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleReturnResult(JSONObject result) {
        try {
            int code = result.getInt(Constants.codeKey);
            // 1 opens settlement with the order parsed from the reply, -4001 offers the retry
            // dialog, and any other code shows the server message and reports the code.
            if (code == 1) {
                CarInfoRent carInfo = JsonUtils.fromJson(result, CarInfoRent.class);
                Intent intent = new Intent(ReturnCarPhotoActivity.this, ReturnCarSettlementActivity.class);
                Bundle bundle = new Bundle();
                if (carInfo.getTotalBonus() != null) {
                    // The total bonus is truncated to an int, so 12.8 becomes "12"; without a
                    // bonus the "rewards" key is left out.
                    bundle.putString("rewards", (int) carInfo.getTotalBonus().doubleValue() + "");
                }
                bundle.putSerializable("car", carInfo);
                intent.putExtras(bundle);
                // Request code 100 brings the settlement result back to onActivityResult, which
                // then finishes this screen.
                startActivityForResult(intent, 100);
            } else if (code == -4001) {
                showAlertDialog(2);
            } else {
                ToastUtil.showToast(this, result.getString(Constants.msgKey));
                reportCrash("return car response code:" + code);
            }
        } catch (JSONException e) {
            // A JSON error and any other exception both fall back to reporting the code, when it
            // can be read.
            e.printStackTrace();
            reportJsonError(result);
        } catch (Exception e) {
            reportJsonError(result);
        }
    }

    private void compressPhotos(final Context context, final List<String> photos) {
        // An empty list does nothing. The index is captured now, so a later tap on another slot
        // cannot change where this photo is uploaded.
        if (photos.size() == 0) {
            return;
        }
        final int index = currentIndex;

        try {
            // The path list is copied, so clearing photoPaths for the next photo does not touch
            // this run; compression runs on an io() thread.
            Flowable
                    .just(new ArrayList<String>(photos))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<List<String>, List<File>>() {

                        @Override
                        public List<File> apply(List<String> files) throws Exception {
                            Luban.Builder luban = Luban.with(context);
                            luban.load(files);//传人要压缩的图片列表
                            // 100 is Luban's ignoreBy size in KB; smaller files are not
                            // compressed.
                            luban.ignoreBy(100);//设置大小
                            return luban.get();
                        }
                    })
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            //图片压缩结束回调
                            compressedFiles.clear();
                            for (File file : files) {
                                compressedFiles.add(file);
                            }
                            final String path = files.get(0).getPath();
                            uploadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(index, path);
                                }
                            });
                            uploadThread.start();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A photo that cannot be compressed is not uploaded, as when its
                            // upload fails.
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        // The loading dialog is dismissed on every reply, including photo-URL and crash posts, and
        // a null body is ignored.
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null) {
            return;
        }
        // Code 1 is the return call; codes above 1 (photo URLs 2 to 7, crash report 10) are only
        // logged.
        if (1 == requestCode) {
            handleReturnResult(jsonObject);
        } else if (requestCode > 1) {
            Log.d("", jsonObject.toString());
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        // A failed request only closes the loading dialog; no message or retry follows.
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Holds the most recent upload thread; each compression result replaces it.
     */
    private Thread uploadThread;
    /**
     * Timestamp set at the start of each uploadPhoto call.
     */
    String uploadKey;
}
