/*
 * Collects three identity photos (ID card front, hand-held ID, driver licence) and submits them
 * for real-name authentication. On create it shows the status passed in the intent, builds the
 * upload task and picker, and fetches the photos the server already holds; a slot with a server
 * picture is locked and counts as done. Commit compresses the pending local photos on an RxJava io
 * thread, then a plain thread uploads each one to OSS under a key made of the user id, the slot
 * digit and a shared seconds timestamp. Each OSS success sets its slot flag, and once all three
 * flags are true the file names are posted; the response either opens the success dialog or
 * re-enables commit.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.zallevik.ebochong.Bean.IdentityImage;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.OssUploadCallback;
import com.zallevik.ebochong.net.OssUploader;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.imageloader.GlideImageLoader;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.StorageUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.NetWorkImageView;
import com.zallevik.ebochong.view.TipDialog;
import com.zallevik.ebochong.view.BottomListDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * 实名认证
 */
public class AuthenticationActivity extends BaseActivity implements OssUploadCallback, JsonVolleyCallback {

    /**
     * Seconds timestamp written by the upload task on its background thread and read later by
     * submitAuthInfo, so the posted names match the OSS keys just uploaded; for example, user 42
     * and timestamp "1000" give the key identity_authentication/42-11000.png and the posted name
     * 42-11000.png.
     */
    private String timestamp;

    /**
     * Shared picker singleton, set up in initImagePicker; updatePreview also uses its image
     * loader.
     */
    private ImagePicker imagePicker;

    private NetWorkImageView ivIdCardFront, ivFaceImage, ivDriverLicense;

    private Button commitButton;

    /**
     * Result list from the picker; updatePreview reads get(0) without a size check, so the picker
     * must return at least one item.
     */
    ArrayList<ImageItem> selectedImages = null;

    /**
     * Which slot the next picked image fills: 0 is the ID card front, 1 the hand-held photo and 2
     * the driver licence; onClick sets it before the source dialog.
     */
    int pickTarget = 0;

    /**
     * Local photo for each slot, null until picked; commit calls getPath on every slot that is not
     * on the server, so each pending slot must have a file first.
     */
    private File idCardFrontFile = null;

    private File faceFile = null;

    private File driverLicenseFile = null;

    /**
     * Server copy of the photos, null until requestIdentityInfo answers with code 1; throughout
     * this class a non-null picture getter marks that slot as already uploaded.
     */
    IdentityImage identityImage = null;

    /**
     * Per-slot upload flags: commit resets them to whether the server already holds the slot, the
     * OSS callbacks set or clear them, and all three being true triggers submitAuthInfo.
     */
    private boolean idCardUploaded = false;

    private boolean faceUploaded = false;

    private boolean driverLicenseUploaded = false;

    /**
     * Each commit starts a new thread running the same uploadTask; this field keeps only the
     * latest thread.
     */
    private Thread uploadThread;

    private Runnable uploadTask;

    /**
     * Luban output, kept in the order Luban returns it and replaced on each commit; uploadTask
     * reads it by position.
     */
    private List<File> compressedFiles = new ArrayList();

    /**
     * Three entries per commit in slot order (front, face, licence), with an empty string for a
     * slot already on the server.
     */
    private List<String> uploadPaths = new ArrayList();

    /**
     * Stores the first picked image as the file for the current pickTarget, enables commit once
     * every slot is covered by either a local file or a server picture, and shows the image in
     * that slot's view. This method only ever enables the button and never disables it.
     */
    private void updatePreview() {
        NetWorkImageView imageViewToSet = null;

        if (pickTarget == 0) {
            imageViewToSet = ivIdCardFront;
            idCardFrontFile = new File(selectedImages.get(0).path);
        } else if (pickTarget == 1) {
            imageViewToSet = ivFaceImage;
            faceFile = new File(selectedImages.get(0).path);
        } else if (pickTarget == 2) {
            imageViewToSet = ivDriverLicense;
            driverLicenseFile = new File(selectedImages.get(0).path);
        }

        // With server data, a slot counts if it is picked now or is already on the server; for
        // example, a front on the server plus a picked face and licence enables commit. Without
        // server data, all three files must be picked.
        if (identityImage != null) {
            Boolean idCardFrontUploaded = idCardFrontFile != null || identityImage.getIdCardFrontPic() != null;
            Boolean faceUploaded = faceFile != null || identityImage.getIdFacePic() != null;
            Boolean driverLicenseUploaded = driverLicenseFile != null || identityImage.getDriveLicensePic() != null;

            if (idCardFrontUploaded && faceUploaded && driverLicenseUploaded) {
                commitButton.setBackgroundResource(R.drawable.guzhang_pre);
                commitButton.setEnabled(true);
            }
        } else if (idCardFrontFile != null && faceFile != null && driverLicenseFile != null) {
            commitButton.setBackgroundResource(R.drawable.guzhang_pre);
            commitButton.setEnabled(true);
        }

        // Passes 300 and 50 as the width and height to the image loader set in initImagePicker.
        imagePicker.getImageLoader().displayImage(this, selectedImages.get(0).path, imageViewToSet, 300, 50);
    }

    /**
     * Builds a two-item bottom list, with the gallery at position 0 and the camera at position 1,
     * and wires each item to open ImageGridActivity with request code 2, which onActivityResult
     * then handles.
     */
    private void showImageSourceDialog() {
        ArrayList<String> itemList = new ArrayList();
        itemList.add(getString(R.string.gallery));
        itemList.add(getString(R.string.photograph));

        BottomListDialog dialog = new BottomListDialog(this, R.style.transparentFrameWindowStyle,
                itemList);

        dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int position) {
                Intent intent;

                switch (position) {
                    case 0:
                        intent = new Intent(AuthenticationActivity.this, ImageGridActivity.class);
                        intent.putExtra("IMAGES", selectedImages);
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                        break;
                    case 1:
                        intent = new Intent(AuthenticationActivity.this, ImageGridActivity.class);
                        // The TAKE extra opens the grid in camera mode; the result still comes
                        // back through the same request code 2 path as the gallery.
                        intent.putExtra("TAKE", true);
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

    }

    /**
     * Used after a successful submit. Confirm returns RESULT_OK to the caller and closes this
     * screen; cancel only dials the service phone through CommonUtils and leaves the dialog open.
     */
    private void showSuccessDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.auth_success_tip));
        dialog.setConfirmText("确定");
        dialog.setCancelText("联系客服");

        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        dialog.setCancelListener(new TipDialog.CancelListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dialServicePhone((Context) AuthenticationActivity.this);
            }
        });

        dialog.show();
    }

    /**
     * Only result code 1004 is acted on. For request code 2, the picked items come back under
     * extra_result_items and go to updatePreview; a null intent changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1004) {
            if (requestCode == 2) {
                if (data != null) {
                    selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    updatePreview();
                }
            } else if (requestCode == 1) {
                if (StorageUtils.hasSdCard()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                } else {
                    ToastUtil.show(AuthenticationActivity.this, getString(R.string.no_sd));
                }
            }
        }
    }

    /**
     * initStatusAndUploadTask and initImagePicker run before bindViews, and requestIdentityInfo
     * runs last, so the views filled by its response already exist when the answer arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        StatusBarCompat.setStatusBarColor(AuthenticationActivity.this, ContextCompat.getColor(AuthenticationActivity.this, R.color.white), true);

        initTitleBar(this, getString(R.string.person_authentication));
        initStatusAndUploadTask();
        initImagePicker();
        bindViews();

        requestIdentityInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the three photo views. A slot whose picture is already on the server only shows a
     * toast and cannot be replaced; otherwise pickTarget records the slot before the source
     * dialog, so the later result lands in the right place.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_show_id://选择照片

                if (identityImage != null && identityImage.getIdCardFrontPic() != null) {
                    ToastUtil.show(this, "图片已上传成功!");
                } else {
                    pickTarget = 0;
                    showImageSourceDialog();
                }
                break;

            case R.id.iv_hand_id://选择照片

                if (identityImage != null && identityImage.getIdFacePic() != null) {
                    ToastUtil.show(this, "图片已上传成功!");
                } else {
                    pickTarget = 1;
                    showImageSourceDialog();
                }
                break;

            case R.id.iv_driver_license://选择照片

                if (identityImage != null && identityImage.getDriveLicensePic() != null) {
                    ToastUtil.show(this, "图片已上传成功!");
                } else {
                    pickTarget = 2;
                    showImageSourceDialog();
                }
                break;
        }
    }

    /**
     * Handles the GET answer (target 2). With code 1 it parses the whole JSON into identityImage,
     * marks each slot that has a server picture as uploaded and loads that URL into its view; any
     * other code shows the server's msg. A missing key or parse error is only printed.
     */
    private void handleIdentityResponse(JSONObject result) {
        try {
            int code = result.getInt("code");

            if (code == 1) {
                identityImage = JsonUtils.parseObject(result, IdentityImage.class);

                if (identityImage.getDriveLicensePic() != null) {
                    driverLicenseUploaded = true;
                    ivDriverLicense.setImageURL(identityImage.getDriveLicensePic());
                }

                if (identityImage.getIdCardFrontPic() != null) {
                    idCardUploaded = true;
                    ivIdCardFront.setImageURL(identityImage.getIdCardFrontPic());
                }

                if (identityImage.getIdFacePic() != null) {
                    faceUploaded = true;
                    ivFaceImage.setImageURL(identityImage.getIdFacePic());
                }

            } else {
                String msg = result.getString("msg");
                ToastUtil.show(this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the shared ImagePicker singleton with the Glide loader and a rectangle crop; it also
     * passes false to a, and the two pixel sizes below to c and b.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.a(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        // 320dp and 350dp are converted to pixels for this screen; at a density of 2.0 they become
        // 640 and 700, and the int casts drop any fraction.
        int outputX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        int outputY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
        imagePicker.c(outputX);
        imagePicker.b(outputY);
    }

    /**
     * GET with request target 2, so onSuccess routes the answer to handleIdentityResponse.
     */
    public void requestIdentityInfo() {
        ApiClient.get(this, ApiUrls.authenticationInfo, null, this, 2);
    }

    /**
     * Posts the three photo names after every pending OSS upload has succeeded. A slot already on
     * the server sends identityImage's URL getter rather than the picture getter used elsewhere.
     * Every other slot sends the name uploadTask used, without the identity_authentication/
     * folder: user id, a dash, slot digit 1 to 3, the timestamp, then .png. Any exception while
     * building the JSON is only printed and nothing is posted.
     */
    public void submitAuthInfo() {
        try {
            String idCardFrontUrl = null;
            String idFaceUrl = null;
            String driveLicenseUrl = null;

            PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
            JSONObject params = new JSONObject();

            // The digits 1, 2 and 3 pair front, face and licence with the upload targets 1, 2 and
            // 3 in uploadTask, and they must stay in step with those keys.
            if (identityImage != null) {
                if (identityImage.getDriveLicensePic() != null) {
                    driveLicenseUrl = identityImage.getDriveLicenseUrl();
                } else {
                    driveLicenseUrl = preferenceStore.getUserId() + "-3" + timestamp + ".png";
                }

                if (identityImage.getIdCardFrontPic() != null) {
                    idCardFrontUrl = identityImage.getIdCardFrontUrl();
                } else {
                    idCardFrontUrl = preferenceStore.getUserId() + "-1" + timestamp + ".png";
                }

                if (identityImage.getIdFacePic() != null) {
                    idFaceUrl = identityImage.getIdFaceUrl();
                } else {
                    idFaceUrl = preferenceStore.getUserId() + "-2" + timestamp + ".png";
                }
            } else {
                // Without the identity info all three slots were uploaded in this run.
                idCardFrontUrl = preferenceStore.getUserId() + "-1" + timestamp + ".png";
                idFaceUrl = preferenceStore.getUserId() + "-2" + timestamp + ".png";
                driveLicenseUrl = preferenceStore.getUserId() + "-3" + timestamp + ".png";
            }

            params.put("idCardFrontUrl", idCardFrontUrl);
            params.put("idFaceUrl", idFaceUrl);
            params.put("driveLicenseUrl", driveLicenseUrl);

            // Target 1 routes the answer to handleSubmitResponse.
            ApiClient.post(this, ApiUrls.identityAuthentication, params, this, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since the epoch as a string; integer division drops the milliseconds, so
     * 1234567 ms gives "1234", and two commits in the same second build the same names.
     */
    public String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Shows the status from the identityAuthenticateStatus extra and builds the Runnable that
     * commit later runs on its own thread.
     */
    public void initStatusAndUploadTask() {
        String authStatus = getIntent().getStringExtra("identityAuthenticateStatus");
        TextView textView = (TextView) findViewById(R.id.tv_identityAuthenticateStatus);
        String authStatusTitle = "";

        // "-1" and "2" append the matching string resource to the label, and "3" appends a fixed
        // text; a missing extra or any other value leaves the view empty.
        if (TextUtils.equals(authStatus, "-1")) {
            authStatusTitle += getString(R.string.auth_status_label);
            authStatusTitle += getString(R.string.not_certified);
        } else if (TextUtils.equals(authStatus, "2")) {
            authStatusTitle += getString(R.string.auth_status_label);
            authStatusTitle += getString(R.string.certification_not_pass);
        } else if (TextUtils.equals(authStatus, "3")) {
            authStatusTitle += getString(R.string.auth_status_label) + "驾驶证已过期";
        }

        textView.setText(authStatusTitle);

        // Runs after compression, off the UI thread. It fixes a fresh timestamp, then starts one
        // OSS upload into bucket sdwx under identity_authentication/ for each slot not on the
        // server. Targets 1 to 3 come back through the OssUploadCallback methods and map to slots
        // there. An IOException from an upload call is printed, and the calls after it are
        // skipped.
        uploadTask = new Runnable() {
            @Override
            public void run() {
                final PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                // Set here rather than at commit; submitAuthInfo only runs after these uploads
                // report success, so it reads the value written in this run.
                timestamp = currentTimestamp();

                try {
                    // Files are taken by position in compressedFiles: the front from 0; the face
                    // from 1 when the front is also uploaded in this run, otherwise from 0; the
                    // licence from the last position.
                    if (identityImage != null) {
                        if (identityImage.getIdCardFrontPic() == null) {
                            OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-1" + timestamp + ".png", compressedFiles.get(0).getPath(), AuthenticationActivity.this, 1);

                            // The face upload is nested in the front branch so that its position
                            // moves to 1 when the front takes position 0.
                            if (identityImage.getIdFacePic() == null) {
                                OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-2" + timestamp + ".png", compressedFiles.get(1).getPath(), AuthenticationActivity.this, 2);
                            }
                        } else {
                            if (identityImage.getIdFacePic() == null) {
                                OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-2" + timestamp + ".png", compressedFiles.get(0).getPath(), AuthenticationActivity.this, 2);
                            }
                        }

                        if (identityImage.getDriveLicensePic() == null) {
                            OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-3" + timestamp + ".png", compressedFiles.get(compressedFiles.size() - 1).getPath(), AuthenticationActivity.this, 3);
                        }
                    } else {
                        // Without server data, all three slots upload from positions 0, 1 and 2,
                        // so compression must return at least three files or get throws.
                        OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-1" + timestamp + ".png", compressedFiles.get(0).getPath(), AuthenticationActivity.this, 1);
                        OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-2" + timestamp + ".png", compressedFiles.get(1).getPath(), AuthenticationActivity.this, 2);
                        OssUploader.upload(AuthenticationActivity.this, "sdwx", "identity_authentication/" + preferenceStore.getUserId() + "-3" + timestamp + ".png", compressedFiles.get(2).getPath(), AuthenticationActivity.this, 3);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Binds the three photo views to onClick and gives commit its own listener, which rebuilds the
     * path list and the flags and then hands off to compressAndUpload.
     */
    public void bindViews() {
        ivIdCardFront = (NetWorkImageView) findViewById(R.id.iv_show_id);
        ivIdCardFront.setOnClickListener(AuthenticationActivity.this);

        ivFaceImage = (NetWorkImageView) findViewById(R.id.iv_hand_id);
        ivFaceImage.setOnClickListener(AuthenticationActivity.this);

        ivDriverLicense = (NetWorkImageView) findViewById(R.id.iv_driver_license);
        ivDriverLicense.setOnClickListener(AuthenticationActivity.this);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until an upload fails or the server answers, to block a second submit.
                // It is re-enabled in onFailure, handleSubmitResponse, onError and when
                // compression fails.
                commitButton.setEnabled(false);
                LoadingDialog.show(AuthenticationActivity.this);

                // The list is reused across commits, so without this clear a second commit would
                // pass six paths.
                uploadPaths.clear();
                // Every slot not yet on the server is uploaded again, so only those on the server
                // count as uploaded when the run starts.
                idCardUploaded = identityImage != null && identityImage.getIdCardFrontPic() != null;
                faceUploaded = identityImage != null && identityImage.getIdFacePic() != null;
                driverLicenseUploaded = identityImage != null && identityImage.getDriveLicensePic() != null;

                // updatePreview enables commit only once every pending slot has a local file, so
                // getPath here has a file to read.
                if (identityImage != null) {
                    if (identityImage.getIdCardFrontPic() == null) {
                        uploadPaths.add(idCardFrontFile.getPath());
                    } else {
                        // The empty string keeps the list at three entries in slot order, even for
                        // a slot that is not uploaded.
                        uploadPaths.add("");
                    }

                    if (identityImage.getIdFacePic() == null) {
                        uploadPaths.add(faceFile.getPath());
                    } else {
                        uploadPaths.add("");
                    }

                    if (identityImage.getDriveLicensePic() == null) {
                        uploadPaths.add(driverLicenseFile.getPath());
                    } else {
                        uploadPaths.add("");
                    }
                } else {
                    uploadPaths.add(idCardFrontFile.getPath());
                    uploadPaths.add(faceFile.getPath());
                    uploadPaths.add(driverLicenseFile.getPath());
                }

                compressAndUpload(uploadPaths);
            }
        });
    }

    /**
     * OSS success for one slot. Slots on the server were already true from commit, so whichever
     * pending upload finishes last, in any order, calls submitAuthInfo; with only the licence
     * pending, its single success submits at once.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, int target) {
        switch (target) {
            case 1:
                idCardUploaded = true;
                break;

            case 2:
                faceUploaded = true;
                break;

            case 3:
                driverLicenseUploaded = true;
                break;
        }

        if (idCardUploaded && faceUploaded && driverLicenseUploaded) {
            submitAuthInfo();
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, int target) {
        // Any single failed upload hides the loading dialog and re-enables commit. Flags of
        // uploads that already succeeded stay true until the next commit resets them.
        LoadingDialog.dismiss(this);

        switch (target) {
            case 1:
                idCardUploaded = false;
                ToastUtil.show(AuthenticationActivity.this, "身份证正面照上传失败！");
                break;

            case 2:
                faceUploaded = false;
                ToastUtil.show(AuthenticationActivity.this, "手持身份证照上传失败！");
                break;

            case 3:
                driverLicenseUploaded = false;
                ToastUtil.show(AuthenticationActivity.this, "驾驶证照上传失败！");
                break;
        }

        commitButton.setEnabled(true);
    }

    /**
     * Compresses the paths with Luban on an io scheduler thread, then starts uploadTask on a new
     * thread. There is no observeOn, so the success consumer also runs off the UI thread and
     * touches no views. ignoreBy(100) leaves files under about 100 KB uncompressed.
     */
    private void compressAndUpload(List<String> uploadFilePaths) {
        io.reactivex.Flowable.just(uploadFilePaths).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function<List<String>, List<File>>() {
            @Override
            public List<File> apply(List<String> filePaths) throws Exception {
                Luban.Builder compress = Luban.with(AuthenticationActivity.this);
                compress.load(filePaths);
                compress.ignoreBy(100);
                return compress.get();
            }
        }).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> compressedFileList) throws Exception {
                // Copied into the shared list before the thread starts, so uploadTask sees this
                // commit's files and not the previous commit's.
                compressedFiles.clear();

                for (File file : compressedFileList) {
                    compressedFiles.add(file);
                }

                // A started Thread cannot be started again, so a new one wraps the reused
                // uploadTask each time.
                uploadThread = new Thread(uploadTask);
                uploadThread.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A photo that cannot be compressed ends the run like a failed upload.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error consumer runs on the io thread, so this view work is posted to
                        // the UI thread.
                        LoadingDialog.dismiss(AuthenticationActivity.this);
                        ToastUtil.show(AuthenticationActivity.this, "图片上传失败！");
                        commitButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Volley callback for both requests. The loading dialog is dismissed first; then target 1 goes
     * to the submit handler and target 2 to the identity handler, and a null result stops right
     * after the dismiss.
     */
    @Override
    public void onSuccess(JSONObject result, int target) {
        LoadingDialog.dismiss(this);

        if (result == null) {
            return;
        }

        if (target == 1) {
            handleSubmitResponse(result);
        } else if (target == 2) {
            handleIdentityResponse(result);
        }
    }

    /**
     * Code 1 opens the success dialog and any other code shows the server's msg; in every case,
     * including a parse error, commit is enabled again so the user can retry.
     */
    private void handleSubmitResponse(JSONObject result) {
        try {
            int code = result.getInt("code");

            if (code == 1) {
                showSuccessDialog();
            } else {
                String msg = result.getString("msg");
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        commitButton.setEnabled(true);
    }

    /**
     * Any Volley error, from either the GET or the submit, hides the loading dialog, shows a fixed
     * failure toast and re-enables commit.
     */
    @Override
    public void onError(VolleyError error, int target) {
        LoadingDialog.dismiss(this);
        ToastUtil.show(this, "提交失败");
        commitButton.setEnabled(true);
    }
}
