/*
 * Runs the about screen, which shows the app version and a phone number that can be dialled, and
 * checks for updates on request. checkUpdate posts the installed version to the server, and
 * onSuccess parses a code-1 reply into an UpdateDataBean for showUpdateDialog. That dialog either
 * reports the app is current, forces an update, or offers update and ignore. Confirming calls
 * downloadApk, which builds the shared progressDialog and starts ApkDownloadTask. The task streams
 * the APK to external storage, then installs it only if isSignedLikeThisApp accepts it, and
 * deletes it otherwise.
 */
package com.zallevik.ebochong.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.UpdateDataBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ApkInstaller;
import com.zallevik.ebochong.view.DialogBuilder;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.utils.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements JsonVolleyCallback, View.OnClickListener, View.OnLongClickListener {
    private TextView telephoneView;
    /**
     * Shared with ApkDownloadTask, which shows, updates and dismisses it, so downloadApk must
     * assign it before the task executes.
     */
    private ProgressDialog progressDialog;

    /**
     * The maximum of 100 matches the percentage the task publishes. Because the dialog is not
     * cancelable, it stays up until onPostExecute dismisses it.
     */
    private void downloadApk(final UpdateDataBean bean) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在下载");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        new ApkDownloadTask().execute(bean.getUrl());
    }

    /**
     * Returns true only when the archive declares this app's package name and its set of
     * signatures equals the installed app's set. Comparing HashSets ignores order, so an archive
     * signed {A} matches an installed {A}, while {A, B} against {A} fails. A missing archive,
     * empty signatures or any exception all give false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null when the file is absent or cannot be parsed as a
            // package.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a delayed loading dialog and posts appVersion as a string, plus appType, to
     * loginVersion with this as the callback and request id 1. Both onSuccess and onError dismiss
     * the dialog.
     */
    public void checkUpdate() {
        LoadingDialog.showDelayed(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appVersion", "" + DeviceUtils.getAppVersion(this));
            jsonObject.put("appType", "android");

            ApiClient.post(this, ApiUrls.loginVersion, jsonObject, this, 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void initViews() {
        ((ImageView) findViewById(R.id.iv_return)).setOnClickListener(this);

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        ((TextView) findViewById(R.id.tv_contect)).setOnLongClickListener(this);

        // The version lookup may throw; if it does, the label keeps its layout text.
        try {
            versionView.setText(getString(R.string.version) + AppUtils.getVersionName(this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        telephoneView = (TextView) findViewById(R.id.tv_telephone);
        // Html.fromHtml drops the tags, so getText later returns the plain number, which onClick
        // turns into the tel: URI.
        telephoneView.setText(Html.fromHtml("<u>400-000-0000</u>"));
        telephoneView.setOnClickListener(this);

        findViewById(R.id.layout_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.layout_update:
                checkUpdate();
                break;
            case R.id.tv_telephone:
                Intent inputIntent = new Intent(Intent.ACTION_DIAL);
                inputIntent.setData(Uri.parse("tel:" + this.telephoneView.getText().toString()));
                // Without a dialer app, startActivity would throw ActivityNotFoundException, so
                // the tap does nothing instead.
                if (inputIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(inputIntent);
                }
                break;
            default:
                break;
        }
    }

    public void onClick_Secret(View view) {
        Intent webIntent = new Intent(this, HtmlNomalActivity.class);
        webIntent.putExtra("url", ApiUrls.privacyUrl);
        webIntent.putExtra("title", "隐私政策");
        startActivity(webIntent);
    }

    public void onClick_Sevice(View view) {
        Intent webIntent = new Intent(this, HtmlNomalActivity.class);
        webIntent.putExtra("url", ApiUrls.registerProtocolUrl);
        webIntent.putExtra("title", "服务协议");
        startActivity(webIntent);
    }

    public void onClick_Test(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initViews();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed.
        ToastUtil.showToast(this, "https://api3.example/api_cloud/api");
        return false;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int method) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null) {
            return;
        }

        try {
            int code = jsonObject.getInt("code");
            if (code != 1) {
                return;
            }

            final UpdateDataBean value = JsonUtils.parseBean(jsonObject, UpdateDataBean.class);
            this.showUpdateDialog(value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int method) {
        LoadingDialog.dismissLoading(this);
    }

    private void showUpdateDialog(final UpdateDataBean value) {
        // The flag type chooses the case: "2" shows only a toast, "0" shows a dialog with a
        // confirm button only, and any other value also adds an ignore button.
        if (TextUtils.equals("2", value.getFlagType())) {
            ToastUtil.showToast(this, getString(R.string.about_us_lasted_version));
            return;
        }
        //显示更新弹出框
        DialogBuilder dialog = new DialogBuilder(this);
        String title = getString(R.string.version_update);
        String confirmString = getString(R.string.update);
        // The content arrives with literal backslash-n sequences, which are turned into real line
        // breaks here.
        dialog.setContentText(value.getUpdateContent().replace("\\n", "\n"));
        dialog.setTitleText(title);

        if (TextUtils.equals("0", value.getFlagType())) {
            confirmString = getString(R.string.force_update);
            dialog.setConfirmButton(confirmString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadApk(value);
                }
            });
            dialog.buildDialog().show();
            return;
        } else {
            dialog.setConfirmButton(confirmString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadApk(value);
                }
            });
            dialog.setCancelButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.buildDialog().show();
        }

    }


    /**
     * Receives the APK URL as params[0] and writes it to ybc.apk in the external storage root.
     * onPostExecute rebuilds that same path to check the file. It always returns null, and its
     * result is ignored.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                // The header content length is used only as the denominator for the progress
                // percentage.
                int lenghtOfFile = conn.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                try {
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ybc.apk");
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // total is a long, so total * 100 is computed without int overflow.
                            // For example, 256000 of 512000 bytes gives 25600000 / 512000 = 50.
                            publishProgress((int) (total * 100 / lenghtOfFile));
                            // writing data to file
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }

            } catch (Exception e) {
                // After a failure, onPostExecute still runs. A file that cannot be parsed as a
                // package fails the signature check and is deleted.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            File sd = Environment.getExternalStorageDirectory();
            File f = new File(sd, "ybc.apk");
            // Installing only when the package name and signer set match this app keeps a
            // differently signed or foreign APK from reaching the installer.
            if (isSignedLikeThisApp(f)) {
                ApkInstaller.install(f, AboutUsActivity.this);
            } else {
                f.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0 to 100 percentage from doInBackground.
            progressDialog.setProgress(values[0]);
        }
    }
}
