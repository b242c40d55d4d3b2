/*
 * Decides whether the installed app version is behind the server's version and reports the outcome
 * through the abstract done callback. The constructor copies the server's version, flags and URL
 * from a SystemEntity.Data. checkVersion then compares versions and either finishes at once or
 * shows an UpdateDialog whose OK button leads to a store page or a web page. A separate path
 * downloads the APK with DownloadManager, feeds a progress dialog from a polling thread, and
 * launches the installer when the completion broadcast arrives. The static hasDownload flag stops
 * a second download from starting while one is running.
 */
package object;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import basic.BasicActivity;
import basic.BasicDialog;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.teldevia.base.ActRun;
import com.teldevia.base.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import object.dialog.UpdateDialog;

import tools.MLog;

public abstract class VersionChecker {

    final String TAG = VersionChecker.class.getSimpleName();

    public static boolean toInstall;

    BasicActivity activity;
    String newVersion;
    /**
     * check gates the whole comparison in checkVersion, and force is passed to UpdateDialog; the
     * constructor is the only place either is set.
     */
    boolean check, force;
    UpdateDialog updateDialog;

    /**
     * Created for each download and dismissed by the completion receiver.
     */
    PDialog pDialog;

    String apkUrl;

    public VersionChecker(BasicActivity activity, SystemEntity.Data data) {
        this.activity = activity;

        newVersion = data.ver;
        // A missing or empty flag counts as on. A null or empty force_update gives true, "0" gives
        // false, and among non-empty values only "1" gives true.
        force = TextUtils.isEmpty(data.force_update) ? true : data.force_update.equals("1");
        // check follows the same rule, so an absent check_ver still runs the version check.
        check = (TextUtils.isEmpty(data.check_ver) ? true : data.check_ver.equals("1"));
        apkUrl = data.apk_url;
        MLog.d(TAG, "newVersion: " + newVersion + " force: " + force + " check: " + check + " apkUrl: " + apkUrl);
    }

    //region download and install
    private void downloadUpdate() {
        // hasDownload is static, so this guard holds across every VersionChecker instance, not
        // just this one.
        if (hasDownload)
            return;
        hasDownload = true;
        // The URL is read from the shared system entity at download time, not from the apkUrl
        // field copied in the constructor.
        String  apk_url = KConsKt.getSystemEntity().data.get(0).apk_url;
        MLog.d(TAG, "debug apk url= " + apk_url);

        // Without permission to install unknown apps, the flag is cleared so a later call can
        // retry. The user is then sent to the settings screen, and the result returns to the
        // activity under request code 10086.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            hasDownload = false;
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            activity.startActivityForResult(intent, 10086);
            return;
        }

        // With no URL there is nothing to fetch, and the dialog's only button ends the process.
        if (TextUtils.isEmpty(apk_url)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false).setMessage("下載錯誤，請稍候再試。");
            builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });

            builder.show();
            return;
        }

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "BD.apk";
        MLog.d(TAG, "debug download path=  " + destination);
        final File file = new File(destination);
        // An earlier BD.apk is removed first, so the receiver's existence check below refers to
        // the file this download writes.
        if (file.exists()) file.delete();

        Uri uri = Uri.parse(apk_url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(true);

        String name = "BD.apk";
        request.setTitle("Downloading " + name);
        request.setDescription("Downloading... " + name);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // refid identifies this download for the polling query below.
        final long refid = downloadManager.enqueue(request);

        // show progress
        pDialog = new PDialog(activity);
        pDialog.show();

        // Runs when a download-complete broadcast arrives. It unregisters itself first so it
        // handles only one broadcast, then either hands the file to the package installer or shows
        // an error dialog that ends the process.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                hasDownload = false;
                MLog.d(TAG, "debug0 -0");
                activity.unregisterReceiver(this);
                pDialog.dismiss();

                File toInstall = new File(destination);
                if (toInstall.exists()) {
                    // A FileProvider content URI with a temporary read grant lets the installer
                    // app open a file owned by this app.
                    Uri apkUri = getFileUri(activity, toInstall);
                    Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(install);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage("發生錯誤");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });

                    // The error dialog appears only while the main activity is marked running;
                    // otherwise the receiver returns without showing it and without exiting.
                    if (!ActRun.isMainRunning) return;

                    builder.show();
                }
            }
        };

        //register receiver for when .apk download is compete
        try {
            // A registration error is swallowed, and in that case onComplete never receives the
            // broadcast.
            activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
        }

        // Reads the download's row by id and pushes a percentage to the progress dialog; the loop
        // ends only once the status reads STATUS_SUCCESSFUL.
        new Thread(new Runnable() {
            public void run() {
                boolean downloading = true;

                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(refid);

                    DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                    Cursor cursor = downloadManager.query(q);
                    cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        MLog.w(TAG, "debug download ok (thread)");
                    }

                    // Multiplying by 100L first keeps the product in long range. For example,
                    // 52428800 bytes of 104857600 gives 50.
                    final int dl_progress = (int) (bytes_downloaded * 100L / bytes_total);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Widget updates must run on the main thread, hence runOnUiThread.
                            pDialog.set(dl_progress);
                        }
                    });
                    cursor.close();
                }

            }
        }).start();
    }

    /**
     * Shared by all instances. It is set when a download starts and cleared on the permission
     * redirect or by the completion receiver.
     */
    static boolean hasDownload = false;

    /**
     * Returns the installed versionName, or null when the package lookup fails; checkVersion
     * treats null as nothing to compare and finishes with done(true).
     */
    private String getVersionName() {
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return null;
    }

    private void showUpdateMessage() {
        // Returns early while a dialog is already visible, so repeated checks don't stack dialogs.
        if (updateDialog != null && updateDialog.isShowing())
            return;

        updateDialog = new UpdateDialog(activity, force) {
            @Override
            protected void onDismiss(boolean isOk) {
                // On OK the user goes to the store or web page; either way done(true) follows when
                // the dialog closes.
                if (isOk) toGooglePlay(VersionChecker.this.activity);
                done(true);
            }
        };
        updateDialog.show();
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE and starts downloadUpdate only when it is granted. A denial
     * shows a dialog whose button ends the process.
     */
    private void toDownload() {
        new PermissionReceiver() {
            @Override
            public void onDeny() {
                AlertDialog.Builder builder = new AlertDialog.Builder(VersionChecker.this.activity);
                builder.setMessage("請開啟所需權限後再重新開啟APP");
                builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });

                builder.show();
            }

            @Override
            public void onPass() {
                downloadUpdate();
            }
        }.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void toGooglePlay(Activity activity) {
        // Television devices open the store listing by market URI, except the model string "MStar
        // Android TV". If starting that activity throws, the exception is swallowed and the web
        // fallback runs; other devices go straight to toOpenUrl.
        boolean isMStar = Build.MODEL.equals("MStar Android TV");
        if (!isMStar && Tools.isTelevision(activity)) {
            try {
                Intent intt = new Intent(Intent.ACTION_VIEW);
                intt.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivity(intt);
                return;
            } catch (Exception e) {
            }
        }
        toOpenUrl();
    }

    private void toOpenUrl() {
        // Opens the first system data entry's apk_url through the app's tools.Tools helper.
        SystemEntity.Data entity = KConsKt.getSystemEntity().data.get(0);
        tools.Tools tools = new tools.Tools();
        tools.openUrlPage(activity, entity.apk_url);
    }
    //endregion


    public void checkVersion(boolean showUpdate) {
        // Each early exit calls done(true): checking is off, there is no server version, there is
        // no installed version, or the two strings are identical. Only when the server version
        // sorts after the installed one does it show the dialog (showUpdate true) or call
        // done(false).
        MLog.v(TAG, "debug version check " + check);
        if (!check) {
            done(true);
            return;
        }

        MLog.v(TAG, "debug newVersion " + newVersion);
        if (TextUtils.isEmpty(newVersion)) {
            done(true);
            return;
        }

        String versionName = getVersionName();
        if (TextUtils.isEmpty(versionName)) {
            done(true);
            return;
        }

        if (versionName.equals(newVersion)) {
            done(true);
            return;
        }

        // Versions are ordered part by part, numbers as numbers: "1.10" is newer than "1.9".
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Take "1.10" against "1.9": they split to [1,10] and [1,9]. The first parts tie,
                // and 10 > 9 gives a positive result, so "1.9" sorts first. Parts that are not
                // both digits compare as strings, and when one version is a prefix of the other
                // the shorter sorts first, so "1.2" comes before "1.2.1".
                String[] as = a.split("\\."), bs = b.split("\\.");
                for (int i = 0; i < Math.min(as.length, bs.length); i++) {
                    int c = as[i].matches("\\d+") && bs[i].matches("\\d+")
                            ? Long.compare(Long.parseLong(as[i]), Long.parseLong(bs[i])) : as[i].compareTo(bs[i]);
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(as.length, bs.length);
            }
        });
        // The TreeMap holds the two versions in ascending order. If the comparator calls them
        // equal, as with "1.01" and "1.1", only the first key, newVersion, is kept.
        map.put(newVersion, newVersion);
        map.put(versionName, versionName);

        ArrayList<String> keyList = new ArrayList<>(map.keySet());

        // When newVersion sorts first, it is not newer than the installed version, so no update is
        // offered. With server "1.9" and installed "1.10" the list is ["1.9", "1.10"], and
        // done(true) runs.
        if (keyList.get(0).equals(newVersion)) {
            done(true);
            return;
        }

        if (showUpdate)
            showUpdateMessage();
        else
            done(false);
    }

    /**
     * Receives true after every early exit and after the update dialog closes, and false when a
     * newer version exists but showUpdate was false.
     */
    protected abstract void done(boolean continuity);

    /**
     * The authority is the application package plus ".fileprovider". It must match the provider
     * declared in the manifest, or getUriForFile throws IllegalArgumentException.
     */
    Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    /**
     * Progress dialog built from dialog_progress that the user cannot cancel; set writes the
     * polling thread's percentage into the layout's progressBar.
     */
    class PDialog extends BasicDialog {

        public PDialog(Context context) {
            super(context);
        }

        @Override
        protected int getCustomLayoutResId() {
            return R.layout.dialog_progress;
        }

        @Override
        protected void initLayout() {
            setCancelable(false);
        }

        public void set(int value) {
            ((ProgressBar) findViewById(R.id.progressBar)).setProgress(value);
        }
    }
}
