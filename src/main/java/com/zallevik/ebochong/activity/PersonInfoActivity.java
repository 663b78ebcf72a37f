/*
 * Shows the signed-in user's profile and lets them change the head image, name, gender, phone,
 * password and identity authentication, caching each loaded field in the "login_info" preference
 * store. Every server call goes through ApiClient with this activity as callback, and onSuccess
 * dispatches on the tag: 1 saves name and gender, 2 logs out, 3 loads the profile. The head image
 * moves through activity results: a gallery pick (request 2) or a camera shot (request 1) goes to
 * startCrop, whose result (request 3) is uploaded and shown. The phone and password screens report
 * back under request 5, which reloads the profile, and the authentication screen under request 4.
 * userInfo is set only by the tag-3 reply, so the rows that read it get click listeners only after
 * that reply.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.UserInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.StorageUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.BottomListDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements JsonVolleyCallback, View.OnClickListener {
	private TextView genderView;
	private TextView nameView;
	private TextView pwView;
	private RelativeLayout genderLayout;
	private RelativeLayout phoneLayout;
	private UserInfo userInfo;
	/**
	 * Set from the tag-3 reply and passed to the password screen as "modify", telling it whether a
	 * password already exists.
	 */
	private boolean hasPassword;
	/**
	 * The camera output file, kept so it can be deleted once the cropped bitmap has come back
	 * under request 3.
	 */
	private File headFile;
	/**
	 * Gender code as shown: 1 for the first list entry, 2 for the second, 0 until the profile or a
	 * choice sets it; requestSaveInfo sends it unchanged.
	 */
	private int gender = 0;
	/**
	 * When true, handleBack saves even if name and gender match the stored values; only setChanged
	 * writes it.
	 */
	private boolean changed = false;
	/**
	 * Receives the downloaded head bitmap from AppUtils.downloadHeadImage.
	 */
	WeakHandler handler = new WeakHandler(this);

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity in
	 * memory; a message arriving after the activity is gone is dropped.
	 */
	private static class WeakHandler extends Handler {
		private WeakReference<PersonInfoActivity> activityRef;

		public WeakHandler(PersonInfoActivity a) {
			super();
			activityRef = new WeakReference<PersonInfoActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null) return;
			// Code 1 carries the Bitmap in obj; any other code is ignored.
			if (msg.what==1) {
				CircleImageView headView = (CircleImageView) activityRef.get().findViewById(R.id.riv_head);
				headView.setImageBitmap((Bitmap) msg.obj);
			}
		}
	}

	/**
	 * which 1 builds the head-image source list (gallery, camera) and which 0 the gender list; any
	 * other value does nothing.
	 */
	private void showChooser(int which) {
		if (which == 1) {
			final ArrayList<String> list = new ArrayList<>();
			list.add(getString(R.string.gallery));
			list.add(getString(R.string.photograph));

			//自定义的dialog
			final BottomListDialog dialog = new BottomListDialog(this, R.style.transparentFrameWindowStyle, list);
			dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(View view, int position) {
					switch (position) {
						case 0: {
							// The picked image comes back under request 2, which sends its Uri on
							// to cropping.
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							dialog.dismiss();
							break;
						}
						case 1: {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Without external storage the camera intent goes out with no
							// EXTRA_OUTPUT, and the request-1 handler then shows the no-SD toast
							// instead of cropping.
							if (StorageUtils.isSdCardAvailable()) {
								Uri imageUri ;
								File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
								if (android.os.Build.VERSION.SDK_INT >= 24) {
									imageUri = FileProvider.getUriForFile(PersonInfoActivity.this, "com.zallevik.ebochong.fileProvider", file);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								} else {
									imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg"));
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							}
							// onActivityResult rebuilds the same head.jpg path for request 1, so
							// both places must name the same file.
							startActivityForResult(intent, 1);
							dialog.dismiss();
							break;
						}
						default: {
							dialog.dismiss();
							break;
						}
					}
				}
			});
		}
		if (which == 0) {
			final ArrayList<String> list = new ArrayList<>();
			list.add(getString(R.string.person_boy));
			list.add(getString(R.string.person_girl));

			final BottomListDialog dialog = new BottomListDialog(this, R.style.transparentFrameWindowStyle, list);
			dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(View view, int position) {
					switch (position) {
						case 0:
							gender = 1;
							genderView.setText(getString(R.string.person_boy));
							dialog.dismiss();
							break;
						case 1:
							gender = 2;
							genderView.setText(getString(R.string.person_girl));
							dialog.dismiss();
							break;
						default:
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}

	/**
	 * Copies the freshly parsed userInfo into the views and the store; it dereferences userInfo,
	 * so it is called only from the tag-3 reply.
	 */
	private void refreshUserInfo() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
		// The cached head is looked up as imageDirPath + "<mobile>.jpg" using the stored mobile,
		// which is read before setMobile below replaces it.
		if (ImageUtils.loadBitmap(Constants.imageDirPath + preferenceStore.getMobile() + ".jpg") != null) {
			CircleImageView headView = (CircleImageView) findViewById(R.id.riv_head);
			headView.setImageBitmap(ImageUtils.loadBitmap(Constants.imageDirPath + preferenceStore.getMobile() + ".jpg"));
		} else {
			// With no cached file the image is downloaded, and the bitmap arrives through handler
			// as a what-1 message.
			AppUtils.downloadHeadImage(this, handler);
		}

		// real name
		String nickName = userInfo.getRealName();
		preferenceStore.setName(nickName);
		nameView.setText(nickName);

		// gender
		int gender = userInfo.getGender();
		preferenceStore.setGender(gender);
		this.gender = gender;
		// A code other than 1 or 2 leaves the gender text as the layout set it.
		if (gender == 1) {
			genderView.setText(getString(R.string.person_boy));
		}
		if (gender == 2) {
			genderView.setText(getString(R.string.person_girl));
		}

		// phone
		String phone = userInfo.getMobile();
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(phone);
		preferenceStore.setMobile(phone);

		// ID card NO.
		TextView tv_id_info = (TextView) findViewById(R.id.tv_id_info);
		String identityCard = userInfo.getIdentityCard();
		preferenceStore.setIdentityCard(identityCard);
		tv_id_info.setText(TextUtils.isEmpty(identityCard) ? "" : identityCard);

		// alipay account
		String alipay = userInfo.getAlipay();
		preferenceStore.setAlipay(alipay);
		((TextView) findViewById(R.id.tv_zhifubao_info)).setText(TextUtils.isEmpty(alipay) ? "" : alipay);

		// 0 审核中，1 审核通过，-1 未提交，2 审核失败，3 已过期
		String status = userInfo.getIdentityAuthenticateStatus();
		TextView tvAuthentication = (TextView) findViewById(R.id.tv_authentication);
		ImageView ivArrow = (ImageView) findViewById(R.id.iv_authentication_enter);
		final RelativeLayout rlAuthentication = (RelativeLayout) findViewById(R.id.rl_authentication);
		// An unknown or null status leaves the text empty and skips both branches below.
		String statusText = "";
		if (TextUtils.equals(status, "-1")) statusText = getString(R.string.not_certified);
		else if (TextUtils.equals(status, "0")) statusText = getString(R.string.under_review);
		else if (TextUtils.equals(status, "1")) statusText = getString(R.string.certification_pass);
		else if (TextUtils.equals(status, "2")) statusText = getString(R.string.certification_not_pass);
		else if (TextUtils.equals(status, "3")) statusText = "已过期";
		tvAuthentication.setText(statusText);
		// Not certified, failed or expired: the row opens AuthenticationActivity under request 4.
		// Under review or passed: the row is disabled and name and gender editing is turned off;
		// it gets no listener in that case.
		if (TextUtils.equals(status, "-1") || TextUtils.equals(status, "2") || TextUtils.equals(status, "3")) {
			ivArrow.setVisibility(View.VISIBLE);
			rlAuthentication.setEnabled(true);
			rlAuthentication.setOnClickListener(this);
		} else if (TextUtils.equals(status, "0") || TextUtils.equals(status, "1")) {
			ivArrow.setVisibility(View.GONE);
			rlAuthentication.setEnabled(false);
			genderLayout.setEnabled(false);
			nameView.setEnabled(false);
			genderView.setEnabled(false);
		}

		// identity
		preferenceStore.setIdentityName(userInfo.getIdentity());

		// user grade level & name
		preferenceStore.setLevel(NumberUtils.emptyIfNull(userInfo.getUserGrade().getLevel()));
		preferenceStore.setNickName(NumberUtils.emptyIfNull(userInfo.getUserGrade().getName()));
	}

	/**
	 * Tag 3; called from onCreate and again after a request-5 result.
	 */
	private void requestUserInfo () {
		LoadingDialog.showDelayed(this);
		ApiClient.get(this, ApiUrls.userInfo, null, this, 3);
	}

	private boolean handleBack() {
		TextView tv_id_info = (TextView) findViewById(R.id.tv_id_info);
		PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
		// Compares name plus gender code as one string, e.g. stored "Li1" against shown "Li2". A
		// change is saved first (tag 1 finishes after the server accepts it); otherwise the
		// activity just finishes. Either way it returns false.
		if (!TextUtils.equals((preferenceStore.getName() + preferenceStore.getGender()),
				(nameView.getText().toString().trim() + this.gender)) || (changed)) {
			requestSaveInfo();
			return false;
		} else {
			finish();
		}
		return false;
	}

	/**
	 * Sends the shown name and gender; the reply comes back with tag 1.
	 */
	private void requestSaveInfo() {
		LoadingDialog.showDelayed(this);
		JSONObject params = new JSONObject();
		// If a put fails, the request still goes out with whatever fields were added.
		try {
			params.put("realName", nameView.getText().toString().trim());
			params.put("gender", gender);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A PUT to the same URL the profile GET uses.
		ApiClient.put(this, ApiUrls.userInfo, params, this, 1);
	}

	/**
	 * Tag 2; on success the cached head file is deleted and the store cleared except for the
	 * mobile.
	 */
	private void requestLogout() {
		LoadingDialog.showDelayed(this);
		ApiClient.get(this, ApiUrls.logout, null, this, 2);
	}

	/**
	 * rl_login_pw and rl_authentication are not bound here; they get listeners only once the
	 * profile has arrived.
	 */
	private void bindListeners() {
		findViewById(R.id.iv_return).setOnClickListener(this);
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.rl_navigation_software).setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	/**
	 * Must run before bindListeners, which calls setOnClickListener on phoneLayout.
	 */
	public void bindViews() {
		genderView = (TextView)findViewById(R.id.tv_gender);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender);
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_user_phone);
		nameView = (TextView)findViewById(R.id.et_user_name);
		pwView = (TextView) findViewById(R.id.tv_login_pw);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 得到图片的全路径
				if (data != null) {
					Uri uri = data.getData();
					startCrop(uri, 0);
				}
			} else if (requestCode == 1) {
				if (StorageUtils.isSdCardAvailable()) {
					// This path must match the one the camera was told to write to in showChooser.
					headFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
					if (Build.VERSION.SDK_INT >= 24) {
						Uri uriForFile = FileProvider.getUriForFile(this, "com.zallevik.ebochong.fileProvider", headFile);
						startCrop(uriForFile,24);
					} else {
						Uri uri = Uri.fromFile(headFile);
						startCrop(uri,0);
					}
				} else {
					ToastUtil.showToast(this, getString(R.string.no_sd));
				}
			} else if (requestCode == 3) {
				try {
					// The crop was asked for return-data, so the bitmap comes back in the "data"
					// extra; a null Intent throws inside the try and is only logged.
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					if (headFile != null) {
						// Removes the camera file if one was made, since the bitmap is now in
						// memory.
						headFile.delete();
					}
					// The upload runs before the null check, so a null bitmap is still handed to
					// uploadHeadImage.
					AppUtils.uploadHeadImage(this, bitmap);
					if (bitmap != null) {
						CircleImageView headView = (CircleImageView) findViewById(R.id.riv_head);
						headView.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 4) {
				// Request 4 marks the row under review locally without fetching the profile again.
				TextView tvAuthentication = (TextView) findViewById(R.id.tv_authentication);
				ImageView ivArrow = (ImageView) findViewById(R.id.iv_authentication_enter);
				RelativeLayout rlAuthentication = (RelativeLayout) findViewById(R.id.rl_authentication);
				tvAuthentication.setText(getString(R.string.under_review));
				ivArrow.setVisibility(View.GONE);
				rlAuthentication.setEnabled(false);
			} else if (requestCode == 5) {
				// Request 5 comes from both the phone and the password screen; either change
				// reloads the whole profile.
				requestUserInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_return: {
				handleBack();
				break;
			}
			case R.id.layout_head: {
				showChooser(1);
				break;
			}
			case R.id.layout_gender: {
				showChooser(0);
				break;
			}
			case R.id.btn_logout: {
				requestLogout();
				break;
			}
			case R.id.rl_user_phone: {
				intent = new Intent(this, ModifyPhoneActivity.class);
				startActivityForResult(intent, 5);
				break;
			}
			case R.id.rl_authentication:
				intent = new Intent(this, AuthenticationActivity.class);
				intent.putExtra("identityAuthenticateStatus", userInfo.getIdentityAuthenticateStatus());
				startActivityForResult(intent, 4);
				break;

			case R.id.rl_login_pw:
				intent = new Intent(this, ChangePasswordActivity.class);
				intent.putExtra("modify", hasPassword);
				startActivityForResult(intent, 5);
				break;
			case R.id.rl_navigation_software: {
				intent = new Intent(this, PreferSettingActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Views are bound before listeners, and both before the fetch, because the reply writes
		// into those views.
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
		bindViews();
		bindListeners();
		requestUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccess(JSONObject bean, int tag) {
		// The loading dialog is dismissed for every reply before its content is checked.
		LoadingDialog.dismissLoading(this);
		if (bean == null) return;
		try {
			if (bean.getInt(Constants.codeKey) == 1) {
				PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
				switch (tag) {
					// The store is updated only after the server accepts the save, so a failed
					// save leaves the old values for handleBack to compare against; "info_change"
					// tells the caller what changed.
					case 1:
						preferenceStore.setName(nameView.getText().toString().trim());
						preferenceStore.setGender(gender);
						Intent intent = new Intent();
						intent.putExtra("name", "info_change");
						setResult(RESULT_OK, intent);
						ToastUtil.showToastAndFinish(this, bean.getString(Constants.msgKey));
						break;
					// The result "logout" tells the caller that the session ended.
					case 2: {
						ImageUtils.deleteFile(Constants.imageDirPath, preferenceStore.getMobile() + ".jpg");
						preferenceStore.clearKeepingMobile();
						Intent intent1 = new Intent();
						intent1.putExtra("name", "logout");
						setResult(RESULT_OK, intent1);
						ToastUtil.showToastAndFinish(this, bean.getString(Constants.msgKey));
						break;
					}
					// Parses the profile, sets the password row text, makes that row clickable now
					// that hasPassword is known, then fills the views; it then falls into default,
					// which only breaks.
					case 3: {
						userInfo = JsonUtils.parseBean(bean, UserInfo.class);
						if (userInfo.isHasPassword()) {
							hasPassword = true;
							pwView.setText("修改");
						} else {
							hasPassword = false;
							pwView.setText("未设置");
						}
						findViewById(R.id.rl_login_pw).setOnClickListener(this);
						refreshUserInfo();
					}

					default:
						break;
				}
			} else {
				ToastUtil.showToast(this, bean.getString(Constants.msgKey));
				// A failed profile load sends the user to login and closes this screen; a failed
				// save or logout only shows the message.
				if (tag == 3) {
					Intent intent1 = new Intent(this, LoginActivity.class);
					startActivity(intent1);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error, int tag) {
		LoadingDialog.dismissLoading(this);
	}

	/**
	 * Asks the system crop activity for a 1:1, 300x300 JPEG returned inline in the result under
	 * request 3; on API 24 and later it grants read and write so a FileProvider content Uri can be
	 * opened.
	 */
	private void startCrop(Uri uri, int flags) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(intent, 3);
	}

	/**
	 * Public, so callers outside this class can make handleBack save on the next back press.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
