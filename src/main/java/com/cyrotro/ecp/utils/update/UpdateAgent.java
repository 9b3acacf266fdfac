/*
 * Performs one update check and the steps that follow it. check starts a thread that runs the
 * checker, which must report through setInfo or setError before it returns, and then posts
 * onChecked to the main thread. onChecked prompts only when there is no error and the parsed info
 * has hasUpdate set. Accepting the prompt starts download, whose thread writes the package into
 * the cache directory while posting progress. onDownloaded then verifies the MD5 before install
 * opens the system installer.
 */
package com.cyrotro.ecp.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Runs one update check for UpdateManager.Builder: the checker on a background thread, then the
 * prompt, the download with its progress dialog, the MD5 check and the install intent on the main
 * thread.
 */
class UpdateAgent implements ICheckAgent {
    /**
     * This must match a FileProvider declared in the manifest whose paths cover the cache
     * directory, or getUriForFile throws on Android N and later.
     */
    private static final String AUTHORITY = "com.cyrotro.ecp.fileprovider";

    private final Context mContext;
    private final String mUrl;
    private final boolean mManual;
    private final int mNotifyId;
    private final IUpdateChecker mChecker;
    private final IUpdateParser mParser;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * These are written by setInfo and setError on the check thread and read by onChecked on the
     * main thread; an error takes priority over info.
     */
    private UpdateInfo mInfo;
    private UpdateError mError;

    UpdateAgent(Context context, String url, boolean manual, int notifyId, IUpdateChecker checker, IUpdateParser parser) {
        mContext = context;
        mUrl = url;
        mManual = manual;
        mNotifyId = notifyId;
        mChecker = checker;
        mParser = parser;
    }

    void check() {
        // Automatic checks are skipped off Wi-Fi when setWifiOnly(true) is set, but a manual check
        // always runs.
        if (UpdateManager.isWifiOnly() && !mManual && !isWifi()) {
            UpdateManager.log("skip check: not on Wi-Fi");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The checker runs synchronously on this thread; anything it reports after
                // returning arrives after onChecked has already run.
                mChecker.check(UpdateAgent.this, mUrl);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked();
                    }
                });
            }
        }, "update-check").start();
    }

    @Override
    public void setInfo(String source) {
        try {
            mInfo = mParser.parse(source);
        } catch (Exception e) {
            // Any parser exception becomes CHECK_PARSE, and mInfo keeps its earlier value, which
            // is null on a new agent.
            mError = new UpdateError(UpdateError.CHECK_PARSE);
        }
    }

    @Override
    public void setError(UpdateError error) {
        mError = error;
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not being on Wi-Fi.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void onChecked() {
        if (mError != null) {
            UpdateManager.log("check failed " + mError);
            // Errors from automatic checks are only logged; a manual check also shows them as a
            // toast.
            if (mManual) {
                toast(mError);
            }
            return;
        }
        if (mInfo == null || !mInfo.hasUpdate) {
            UpdateManager.log("no update");
            return;
        }
        // A finishing Activity gets no prompt, since the dialog needs that Activity's window.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        prompt();
    }

    private void toast(UpdateError error) {
        Toast.makeText(mContext, error.message, Toast.LENGTH_LONG).show();
    }

    private void prompt() {
        String message = TextUtils.isEmpty(mInfo.updateContent) ? "" : mInfo.updateContent;
        // size is in bytes; for example, 15728640 bytes shows as 15.00MB. A size of 0 or less adds
        // no line.
        if (mInfo.size > 0) {
            message += "\n\n安装包大小：" + String.format(Locale.CHINA, "%.2f", mInfo.size / 1024f / 1024f) + "MB";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + mInfo.versionName)
                .setMessage(message)
                .setCancelable(!mInfo.isForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        // A forced update offers no way to decline.
        if (!mInfo.isForce) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        final ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout layout = new LinearLayout(mContext);
        // This is 24dp converted to pixels, for example 48 px at density 2.0; the vertical padding
        // is half of it.
        int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final AlertDialog progressDialog = new AlertDialog.Builder(mContext)
                .setTitle("正在下载新版本")
                .setView(layout)
                .setCancelable(false)
                .show();
        // The name includes versionCode, so a later version downloads to a new file and a repeated
        // version overwrites its earlier download.
        final File apk = new File(mContext.getCacheDir(), "update_" + mInfo.versionCode + ".apk");
        UpdateManager.log("download " + mNotifyId + " " + mInfo.url + " -> " + apk);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(apk, progressBar);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        onDownloaded(ok, apk);
                    }
                });
            }
        }, "update-download").start();
    }

    /**
     * Downloads info.url (relative urls are taken against the check url) into apk, reporting
     * progress; false on any failure.
     */
    private boolean fetch(File apk, final ProgressBar progressBar) {
        HttpURLConnection conn = null;
        try {
            // new URL(base, spec) resolves a relative package url such as files/a.apk against the
            // check url, while an absolute url replaces it.
            conn = (HttpURLConnection) new URL(new URL(mUrl), mInfo.url).openConnection();
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // When the server sends no length, the record's size is used; if both are missing,
            // progress stays at 0.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : mInfo.size;
            long done = 0;
            int shown = -1;
            try (InputStream input = conn.getInputStream(); OutputStream output = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                    done += n;
                    // For example, a total of 2000000 with 500000 done gives 25. An update is
                    // posted only when the percent changes, so at most 101 posts reach the main
                    // thread.
                    final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percent);
                            }
                        });
                    }
                }
            }
            return true;
        } catch (Exception e) {
            UpdateManager.log("download failed " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void onDownloaded(boolean ok, File apk) {
        if (!ok) {
            apk.delete();
            toast(new UpdateError(UpdateError.DOWNLOAD_NETWORK_IO));
            return;
        }
        // An empty md5 skips the check. An unreadable file hashes to "", which never matches a
        // non-empty md5, so it fails verification.
        if (!TextUtils.isEmpty(mInfo.md5) && !mInfo.md5.equalsIgnoreCase(UpdateUtil.md5(apk))) {
            apk.delete();
            toast(new UpdateError(UpdateError.DOWNLOAD_VERIFY));
            return;
        }
        install(apk);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N, a file uri cannot be passed to another app, so a content uri is used
        // with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the start succeed when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
