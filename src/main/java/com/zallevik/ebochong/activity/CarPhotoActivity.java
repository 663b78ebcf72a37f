/*
 * Lets the user photograph seventeen car parts, one button per part, and saves the uploaded image
 * URL for the chosen part. Existing photo URLs arrive in a CarPhotoBean intent extra and decide
 * which buttons start highlighted. A tap picks a part code from 1 to 17 and a part key, then opens
 * a PhotoDialog whose retake action starts the camera with the part code as its request code. When
 * the camera returns, the photo is compressed with Luban on an RxJava io thread and uploaded to
 * OSS on a new thread. The resulting URL is then posted to the server under the part key, and a
 * success reply marks the part and repaints the buttons.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarPhotoBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.net.OssUploadCallback;
import com.zallevik.ebochong.net.OssUploader;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.StorageUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.PhotoDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * The activity is itself the button click listener, the JSON response callback and the OSS upload
 * callback, so all three paths read and write the shared fields below.
 */
public class CarPhotoActivity extends BaseActivity implements JsonVolleyCallback, OssUploadCallback {


    /**
     * Built in findViews and run on a fresh Thread once compression finishes; it reads
     * compressedFiles and uploadPartCode, which must be set before it starts.
     */
    private Runnable uploadRunnable;
    private String photoName = "";
    /**
     * Server field name of the tapped part, such as "bonnet"; it also names the camera output
     * file.
     */
    private String photoKey = "";
    /**
     * Part code from 1 to 17 of the last tapped part; it is the camera request code, and minus one
     * it indexes photoPaths, buttonIds and uploadedFlags.
     */
    private int currentPartCode;
    // The part being uploaded, fixed when the camera returns, so tapping another part meanwhile
    // does not change where the upload is saved.
    private int uploadPartCode;
    /**
     * Key the finished upload is posted under, copied from photoKey at the same moment
     * uploadPartCode is set.
     */
    private String uploadPhotoKey = "";
    private Thread uploadThread;
    /**
     * Full path of the camera output file; the OSS success callback stores it as the part's local
     * preview.
     */
    String capturedPhotoPath;
    /**
     * Seconds-since-epoch string used to make the OSS object key unique per upload.
     */
    String uploadTimestamp;
    /**
     * Filled with a part code the first time that part's upload succeeds; uploadedPaths holds the
     * matching uploaded file path at the same position.
     */
    private List<Integer> uploadedCodes = new ArrayList<>();
    private List<String> uploadedPaths = new ArrayList<>();
    /**
     * One map per uploaded part, with "code" holding the Integer part code and "nativePath" the
     * camera file path, used to preview the local photo when the part is tapped again.
     */
    private List<HashMap<String, Object>> photoRecords = new ArrayList<>();
    /**
     * Luban output for the latest capture; only element 0 is uploaded.
     */
    private List<File> compressedFiles = new ArrayList<>();
    /**
     * Holds only the latest camera file path; it is cleared before each capture.
     */
    private List<String> selectedPaths = new ArrayList<>();
    PhotoDialog photoDialog;
    private Button frontBumperButton, leftMirrorButton, rightMirrorButton, frontLeftButton, frontRightButton
            , leftFrontWheelButton, bonnetButton, rightFrontWheelButton, leftDoorButton, leftRearWheelButton
            , rearLeftButton, inCarButton, trunkLidButton, rearBumperButton, rightDoorButton, rightRearWheelButton
            ,rearRightButton;
    /**
     * Last value returned by getPhotoPath.
     */
    private String currentPhotoPath;
    /**
     * Remote URLs from the bean, indexed by part code minus one; an entry is "" when the bean has
     * no URL for that part.
     */
    private String [] photoPaths = new String[17];
    /**
     * Kept in the same order as photoPaths, so index i is the button of part code i + 1; for
     * example, index 6 is the front bumper, code 7.
     */
    private int [] buttonIds = new int[] {R.id.btn_left_mirror,R.id.btn_front_left,R.id.btn_left_front_wheel
            ,R.id.btn_left_door,R.id.btn_left_rear_wheel,R.id.btn_rear_left,R.id.btn_front_bumper,R.id.btn_bonnet
            ,R.id.btn_in_car,R.id.btn_trunk_lid,R.id.btn_rear_bumper,R.id.btn_right_mirror,R.id.btn_front_right
            ,R.id.btn_right_front_wheel,R.id.btn_right_door,R.id.btn_right_rear_wheel,R.id.btn_rear_right};

    /**
     * Zero until the server confirms a save for that part, then the part code itself.
     */
    private int[] uploadedFlags = new int[17];

    CarPhotoBean carPhotoBean;

    /**
     * Reads the bean from the "carPhotoBean" extra and returns early if there is none, leaving
     * photoPaths as nulls. Otherwise it copies the seventeen URLs in part-code order and paints
     * each button white on yellow if its URL is non-blank, or grey-bordered if not. Any exception
     * is printed and swallowed.
     */
    private void loadCarPhoto() {
        try{
            carPhotoBean = (CarPhotoBean) getIntent().getSerializableExtra("carPhotoBean");
            if(carPhotoBean == null)
                return;
            // emptyIfNull keeps nulls from the bean out of the array, so getPhotoPath returns ""
            // rather than null for a missing photo.
            photoPaths[0] = NumberUtils.emptyIfNull(carPhotoBean.getLeftRearview());
            photoPaths[1] = NumberUtils.emptyIfNull(carPhotoBean.getLeftFrontSide());
            photoPaths[2] = NumberUtils.emptyIfNull(carPhotoBean.getLeftFrontWheel());
            photoPaths[3] = NumberUtils.emptyIfNull(carPhotoBean.getLeftCarDoor());
            photoPaths[4] = NumberUtils.emptyIfNull(carPhotoBean.getLeftBackWheel());
            photoPaths[5] = NumberUtils.emptyIfNull(carPhotoBean.getLeftBackSide());
            photoPaths[6] = NumberUtils.emptyIfNull(carPhotoBean.getFrontBumper());
            photoPaths[7] = NumberUtils.emptyIfNull(carPhotoBean.getBonnet());
            photoPaths[8] = NumberUtils.emptyIfNull(carPhotoBean.getInside());
            photoPaths[9] = NumberUtils.emptyIfNull(carPhotoBean.getTruckLid());
            photoPaths[10] = NumberUtils.emptyIfNull(carPhotoBean.getBackBumper());
            photoPaths[11] = NumberUtils.emptyIfNull(carPhotoBean.getRightRearview());
            photoPaths[12] = NumberUtils.emptyIfNull(carPhotoBean.getRightFrontSide());
            photoPaths[13] = NumberUtils.emptyIfNull(carPhotoBean.getRightFrontWheel());
            photoPaths[14] = NumberUtils.emptyIfNull(carPhotoBean.getRightCarDoor());
            photoPaths[15] = NumberUtils.emptyIfNull(carPhotoBean.getRightBackWheel());
            photoPaths[16] = NumberUtils.emptyIfNull(carPhotoBean.getRightBackSide());
            for(int i = 0; i < 17; i ++) {
                Button button = (Button) findViewById(buttonIds[i]);
                if (!NumberUtils.isBlankOrNull(photoPaths[i])) {
                    button.setTextColor(getResources().getColor(R.color.white));
                    button.setBackground(getResources().getDrawable(R.drawable.bg_yellow_solid_2_ff9640));
                } else {
                    button.setTextColor(getResources().getColor(R.color.text_666666));
                    button.setBackground(getResources().getDrawable(R.drawable.bg_gay_border_2_cccccc));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leads to no upload, and request code 0 is skipped because part codes
        // start at 1.
        if (resultCode == RESULT_OK) {
            if (requestCode != 0) {
                if(photoDialog != null) {
                    photoDialog.setCapturedPath(capturedPhotoPath);
                }
                // Code and key are copied together, so the URL is posted under the key of the same
                // part the upload is indexed by.
                uploadPartCode = requestCode;
                uploadPhotoKey = photoKey;
                // selectedPaths holds just the file the camera was told to write.
                compressPhotos(selectedPaths);
            }
        }
    }

    @Override
    public void onClick(View v) {
        photoName = "";
        photoKey = "";
        currentPartCode = 0;
        String tipText = "";
        switch (v.getId()){
            case R.id.btn_left_mirror:
                photoKey = "leftRearview";
                currentPartCode = 1;
                tipText = "左后视镜";
                break;
            case R.id.btn_front_left:
                photoKey = "leftFrontSide";
                currentPartCode = 2;
                tipText = "左前侧";
                break;
            case R.id.btn_left_front_wheel:
                photoKey = "leftFrontWheel";
                currentPartCode = 3;
                tipText = "左前轮";
                break;
            case R.id.btn_left_door:
                photoKey = "leftCarDoor";
                currentPartCode = 4;
                tipText = "左车门";
                break;
            case R.id.btn_left_rear_wheel:
                photoKey = "leftBackWheel";
                currentPartCode = 5;
                tipText = "左后轮";
                break;
            case R.id.btn_rear_left:
                photoKey = "leftBackSide";
                currentPartCode = 6;
                tipText = "左后侧";
                break;
            case R.id.btn_front_bumper:
                photoKey = "frontBumper";
                currentPartCode = 7;
                tipText = "前保险杠";
                break;
            case R.id.btn_bonnet:
                photoKey = "bonnet";
                currentPartCode = 8;
                tipText = "引擎盖";
                break;
            case R.id.btn_in_car:
                photoKey = "inside";
                currentPartCode = 9;
                tipText = "车内";
                break;
            case R.id.btn_trunk_lid:
                photoKey = "truckLid";
                currentPartCode = 10;
                tipText = "后备箱盖";
                break;
            case R.id.btn_rear_bumper:
                photoKey = "backBumper";
                currentPartCode = 11;
                tipText = "后保险杠";
                break;
            case R.id.btn_right_mirror:
                photoKey = "rightRearview";
                currentPartCode = 12;
                tipText = "右后视镜";
                break;
            case R.id.btn_front_right:
                photoKey = "rightFrontSide";
                currentPartCode = 13;
                tipText = "右前侧";
                break;
            case R.id.btn_right_front_wheel:
                photoKey = "rightFrontWheel";
                currentPartCode = 14;
                tipText = "右前轮";
                break;
            case R.id.btn_right_door:
                photoKey = "rightCarDoor";
                currentPartCode = 15;
                tipText = "右车门";
                break;
            case R.id.btn_right_rear_wheel:
                photoKey = "rightBackWheel";
                currentPartCode = 16;
                tipText = "右后轮";
                break;
            case R.id.btn_rear_right:
                photoKey = "rightBackSide";
                currentPartCode = 17;
                tipText = "右后侧";
                break;
            default:
                break;
        }
        // The earlier dialog is dismissed and dropped so it is not left on screen under the new
        // one.
        if (photoDialog != null){
            if(photoDialog.isShowing()){
                photoDialog.dismiss();
            }
            photoDialog = null;
        }
        photoDialog = new PhotoDialog(this,R.style.transparentFrameWindowStyle, tipText);
        // A non-zero flag means the server confirmed this part's save, so photoRecords holds its
        // camera path; the first record with the same code is shown.
        if(uploadedFlags[currentPartCode - 1] != 0){
            for (HashMap<String, Object> item : photoRecords) {
                if((Integer) item.get("code") == currentPartCode){
                    photoDialog.setLocalPhoto((String) item.get("nativePath"));
                    break;
                }
            }
        } else if(!NumberUtils.isBlankOrNull(getPhotoPath(currentPartCode))){
            photoDialog.setRemotePhoto(getPhotoPath(currentPartCode));
        }
        photoDialog.setPhotoListener(new PhotoDialog.PhotoListener() {
            @Override
            public void onRetake() {
                // For example "bonnet.png"; a part always writes the same file, so a retake
                // overwrites the earlier capture of that part.
                photoName = photoKey + ".png";
                // When hasSdCard is false nothing below runs and no camera is opened.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置系统相机拍摄照片完成后图片文件的存放地址
                if(StorageUtils.hasSdCard()) {//判断是否有SD卡
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "carphoto" + File.separator;
                    File dir = new File(path);
                    // mkdir creates only the "carphoto" folder itself, directly under the external
                    // storage root.
                    if (!dir.exists())
                        dir.mkdir();
                    File tempFile = new File(path, photoName);
                    Uri originUri = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        originUri = FileProvider.getUriForFile(CarPhotoActivity.this
                                , "com.zallevik.ebochong.fileProvider", tempFile);
                        //申请临时访问权限
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        originUri = Uri.fromFile(tempFile);
                    }
                    // Recorded here because onActivityResult and the OSS callback need the path
                    // after the camera returns.
                    capturedPhotoPath = tempFile.getPath();
                    selectedPaths.clear();
                    selectedPaths.add(capturedPhotoPath);
                    // 更改系统默认存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
                    // The request code carries the part code, which onActivityResult copies into
                    // uploadPartCode.
                    startActivityForResult(intent, currentPartCode);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_photo);
        // 更改状态栏颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);

        initTitleBar(this, getResources().getString(R.string.car_take_photo));

        // findViews must run before bindClickListeners, which uses the button fields, and it also
        // builds uploadRunnable, which compressPhotos later starts.
        findViews();
        bindClickListeners();
        loadData();


    }

    /**
     * Work is subscribed on Schedulers.io with no observeOn, so the success consumer also runs on
     * an io thread and starts the upload thread from there. With ignoreBy(100), Luban leaves files
     * of 100 KB or less uncompressed.
     */
    private void compressPhotos(List<String> fileList) {
        io.reactivex.Flowable.just(fileList).subscribeOn(Schedulers.io()).map(new Function<List<String>, List<File>>() {
            @Override
            public List<File> apply(List<String> fileList) throws IOException {
                // 同步方法直接返回压缩后的文件
                Luban.Builder builder = Luban.with(CarPhotoActivity.this).load(fileList);
                builder.ignoreBy(100);
                return builder.get();
            }
        }).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> fileList) {
                // Cleared first so that index 0, the only file the runnable uploads, belongs to
                // this capture.
                compressedFiles.clear();
                for(File one: fileList) {
                    compressedFiles.add(one);
                }

                // A new Thread is created for each capture and runs uploadRunnable once.
                uploadThread = new Thread(uploadRunnable);
                uploadThread.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A photo that cannot be compressed is not uploaded, as when its upload fails.
            }
        });

    }

    /**
     * Returns "" when no bean was loaded, otherwise photoPaths[code - 1]; for example, code 8
     * reads index 7, the bonnet URL. code must lie between 1 and 17.
     */
    private String getPhotoPath(int code){
        currentPhotoPath = "";
        if(carPhotoBean == null)
            return currentPhotoPath;
        currentPhotoPath = photoPaths[code - 1];
        return currentPhotoPath;
    }

    private void loadData() {
        loadCarPhoto();
    }

    /**
     * A part is highlighted if the server confirmed its save in this session or the bean had a URL
     * for it. For example, uploadedFlags[3] == 4 highlights index 3 even when photoPaths[3] is
     * blank.
     */
    void refreshPartButtons() {
        for(int i = 0; i < 17; i ++) {
            Button button = (Button) findViewById(buttonIds[i]);
            if (uploadedFlags[i] != (i + 1) && NumberUtils.isBlankOrNull(photoPaths[i])) {
                button.setTextColor(getResources().getColor(R.color.text_666666));
                button.setBackground(getResources().getDrawable(R.drawable.bg_gay_border_2_cccccc));
            } else {
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackground(getResources().getDrawable(R.drawable.bg_yellow_solid_2_ff9640));
            }
        }
    }

    /**
     * Besides looking up the seventeen buttons, it builds the upload task that compressPhotos
     * starts.
     */
    public void findViews() {
        frontBumperButton = (Button) findViewById(R.id.btn_front_bumper);
        leftMirrorButton = (Button) findViewById(R.id.btn_left_mirror);
        rightMirrorButton = (Button) findViewById(R.id.btn_right_mirror);
        frontLeftButton = (Button) findViewById(R.id.btn_front_left);
        frontRightButton = (Button) findViewById(R.id.btn_front_right);
        leftFrontWheelButton = (Button) findViewById(R.id.btn_left_front_wheel);
        bonnetButton = (Button) findViewById(R.id.btn_bonnet);
        rightFrontWheelButton = (Button) findViewById(R.id.btn_right_front_wheel);
        leftDoorButton = (Button) findViewById(R.id.btn_left_door);
        leftRearWheelButton = (Button) findViewById(R.id.btn_left_rear_wheel);
        rearLeftButton = (Button) findViewById(R.id.btn_rear_left);
        inCarButton = (Button) findViewById(R.id.btn_in_car);
        trunkLidButton = (Button) findViewById(R.id.btn_trunk_lid);
        rearBumperButton = (Button) findViewById(R.id.btn_rear_bumper);
        rightDoorButton = (Button) findViewById(R.id.btn_right_door);
        rightRearWheelButton = (Button) findViewById(R.id.btn_right_rear_wheel);
        rearRightButton = (Button) findViewById(R.id.btn_rear_right);
        // 在子线程中把第一张压缩后的照片上传到OSS
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                // The account name from the "login_info" preferences becomes part of the object
                // key.
                PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                // Milliseconds are cut to seconds, so 1234567 ms gives "1234" and the key
                // "car_photo/" + account + "1234.png"; two uploads from one account within the
                // same second get the same key.
                uploadTimestamp = (System.currentTimeMillis() / 1000) + "";
                try {
                    // Only the first compressed file is uploaded, and uploadPartCode is passed
                    // along so the callback receives it as index.
                    OssUploader.uploadFile(CarPhotoActivity.this, "ebc-car-photos"
                            , "car_photo/" + preferenceStore.getAccount() + uploadTimestamp + ".png"
                            , compressedFiles.get(0).getPath()
                            , CarPhotoActivity.this, uploadPartCode);
                } catch (IOException e) {
                    // On this error no upload callback follows, so nothing is posted for the part.
                    e.printStackTrace();
                }
            }
        };
    }


    public void bindClickListeners() {
        frontBumperButton.setOnClickListener(this);
        leftMirrorButton.setOnClickListener(this);
        rightMirrorButton.setOnClickListener(this);
        frontLeftButton.setOnClickListener(this);
        frontRightButton.setOnClickListener(this);
        leftFrontWheelButton.setOnClickListener(this);
        bonnetButton.setOnClickListener(this);
        rightFrontWheelButton.setOnClickListener(this);
        leftDoorButton.setOnClickListener(this);
        leftRearWheelButton.setOnClickListener(this);
        rearLeftButton.setOnClickListener(this);
        inCarButton.setOnClickListener(this);
        trunkLidButton.setOnClickListener(this);
        rearBumperButton.setOnClickListener(this);
        rightDoorButton.setOnClickListener(this);
        rightRearWheelButton.setOnClickListener(this);
        rearRightButton.setOnClickListener(this);

    }

    @Override
    public void onSuccess(JSONObject result, int code) {
        Log.d("", result.toString());
        LoadingDialog.dismissLoading(this);
        try {
            if (result.getInt(Constants.codeKey) == 1) {
                if(code == -1) {        // 表示获取车辆照片信息
                    carPhotoBean = JsonUtils.fromJson(result, CarPhotoBean.class);
                    loadCarPhoto();
                } else {                // 表示保存车辆照片信息成功后的回调
                    // Storing the code itself rather than 1 is what refreshPartButtons checks, as
                    // uploadedFlags[i] == i + 1.
                    uploadedFlags[code - 1] = code;
                    if(photoDialog != null)
                        photoDialog.setLocalPhoto("");
                    refreshPartButtons();
                }
            } else {
                ToastUtil.showToast(this, result.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int code) {
        // Network errors are only logged.
        Log.d("", error.toString());
    }

    /**
     * Sends a one-field JSON object such as {"bonnet": url} to saveRentingPhotos, with the part
     * code as request code so the JSON onSuccess can mark that part. Any exception while building
     * or sending it is printed.
     */
    private void postPhotoInfo(String partName, String picUrl, int code) {
        try{
            JSONObject jsonParam = new JSONObject();
            jsonParam.put(partName, picUrl);
            ApiClient.post(this,ApiUrls.saveRentingPhotos,jsonParam, this, code);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, int index) {
        // 记录已上传完成的图片路径
        if(!uploadedCodes.contains(index)) {
            uploadedCodes.add(index);
            uploadedPaths.add(request.getUploadFilePath());
        }
        // 存入待确认的数据中
        boolean exists = false;
        // An existing record for this part is updated in place, otherwise a new one is added, so
        // photoRecords holds at most one entry per code.
        for(HashMap<String, Object> item: photoRecords) {
            if((Integer) item.get("code") == index) {
                exists = true;
                item.put("nativePath", capturedPhotoPath);
            }
        }
        if(!exists) {
            HashMap<String, Object> pair = new HashMap<>();
            pair.put("code", index);
            pair.put("nativePath", capturedPhotoPath);
            photoRecords.add(pair);
        }

        // The object key already holds the "car_photo/" folder; the bucket comes before it.
        String aliFullPath = "http://img-cn-qingdao.aliyuncs.com/ebc-car-photos/" + request.getObjectKey();
        // Posted under uploadPhotoKey, not photoKey, because the user may tap another part while
        // compression and upload run.
        postPhotoInfo(uploadPhotoKey, aliFullPath, index);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException
            , ServiceException serviceException, int code) {
        Log.d("", request.getUploadFilePath());
    }
}
