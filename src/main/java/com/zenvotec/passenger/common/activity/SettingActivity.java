/*
 * Runs the settings screen: a logout button styled by the "isEnter" flag, a sound switch saved
 * through SettingUtils, an address row that opens DizhiActivity, a version label and a row that
 * checks for updates. The update check runs CheckVersionTask on a worker thread, which posts a
 * result code to handler. On a newer version, showUpdataDialog can start downLoadApk, whose thread
 * downloads the file, checks it with matchesInstalledSignature and hands it to the system
 * installer. Logout clears flags in the "sp" and "setting" preferences, deletes the user's rows
 * from two local tables and clears push tags. mTagsCallback retries through mHandler after a
 * timeout, and mHandler also applies the server address returned for a city chosen in
 * onActivityResult.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenvotec.passenger.common.jpush.ExampleUtil;
import com.zenvotec.passenger.common.sql.BreakRecord_SQL;
import com.zenvotec.passenger.common.sql.HistoryOrderInfoSql;
import com.zenvotec.passenger.common.util.DownLoadManager;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.SettingUtils;
import com.zenvotec.passenger.common.util.UpdataInfo;
import com.zenvotec.passenger.lianyungang.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SettingActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingActivity";
    private RelativeLayout rl_changyongdizhi;
    private Button btn_exit_login2;
    private SQLiteDatabase mDB;
    private SQLiteDatabase mBreakRecordDB;
    private String tel;
    private long uid;
    /**
     * Fixed value written into both timestamp preference keys on logout, replacing whatever they
     * held.
     */
    private String offset = "0000-00-00 00:00:00";
    private boolean isDownloadFinish; // 下载完成标识
    private boolean ifCancelUpdata = false; // true更新进度被取消
    private RelativeLayout rl_yinxiao, rl_banbengengxin;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private SharedPreferences preferences;
    private String serverUrl;
    /**
     * Request code matched in onActivityResult; only this code triggers the city lookup.
     */
    private static final int SET_URL = 1234;
    /**
     * Written by onActivityResult, then read both by the lookup thread and by mHandler, which
     * compares it with the city name the server returns.
     */
    private String selectedCity;
    private TextView textView7;
    private SwitchButton swbtn_yinxiaokaiguan;
    /**
     * Tags handed to the push library; logout replaces it with an empty set, and the retry in
     * mHandler resends whatever this field holds at that moment.
     */
    private Set<String> tagSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, since the window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // The "sp" file holds the login flag, the history sync markers and the cached update info.
        // The "setting" file read below holds the phone number, UID and server address.
        sp = getSharedPreferences("sp", MODE_PRIVATE);
        edit = sp.edit();

        btn_exit_login2 = (Button) findViewById(R.id.btn_exit_login2);
        btn_exit_login2.setOnClickListener(this);

        // When false, the button can't be clicked and uses the yellow2 background; logout sets the
        // flag false and applies the same look, so the screen and the stored flag agree.
        boolean isEnter = sp.getBoolean("isEnter", false);
        if (isEnter) {
            btn_exit_login2.setClickable(true);
            btn_exit_login2.setBackgroundResource(R.drawable.common_btn_selector);
        } else {
            btn_exit_login2.setClickable(false);
            btn_exit_login2.setBackgroundResource(R.drawable.yellow2);
        }

        // Both databases stay open for the activity's lifetime and are used here only by the
        // logout branch, which deletes rows from each.
        HistoryOrderInfoSql historyOrderSql = new HistoryOrderInfoSql(this, 3);
        mDB = historyOrderSql.getWritableDatabase();
        
        BreakRecord_SQL breakRecordSql = new BreakRecord_SQL(this,1);
        mBreakRecordDB = breakRecordSql.getWritableDatabase();


        rl_changyongdizhi = (RelativeLayout) findViewById(R.id.rl_changyongdizhi);
        rl_changyongdizhi.setOnClickListener(this);
        preferences = getSharedPreferences("setting", MODE_PRIVATE);
        tel = preferences.getString("PhoneNumber", null);
        // Defaults are null and -1 when nobody is logged in; logout then binds them as the strings
        // "null" and "-1", which match only rows stored with those values.
        uid = preferences.getLong("UID", -1);
        ImageView img_lai = (ImageView) findViewById(R.id.img_lai);
        img_lai.setOnClickListener(this);
        rl_yinxiao = (RelativeLayout) findViewById(R.id.rl_yinxiaokaiguan);
        rl_yinxiao.setOnClickListener(this);
        rl_banbengengxin = (RelativeLayout) findViewById(R.id.rl_banbengengxin);
        rl_banbengengxin.setOnClickListener(this);
        swbtn_yinxiaokaiguan = (SwitchButton) findViewById(R.id.btn_wutumoshi);
        // The saved state is set before the listener is attached, so this initial setChecked does
        // not call onCheckedChanged and save the value again.
        swbtn_yinxiaokaiguan.setChecked(SettingUtils.isSound(this));
        swbtn_yinxiaokaiguan.setOnCheckedChangeListener(this);
        textView7 = (TextView) findViewById(R.id.textView7);
        // If the package lookup fails, the label keeps the text from the layout and only a stack
        // trace is printed.
        try {
            textView7.setText(this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台检查是否有版本更新
     */
    private void isUpdate() {
        // The server address is re-read on every check; HttpRequester is repointed only when one
        // was saved, otherwise it keeps its current URL.
        preferences = getSharedPreferences("setting", MODE_PRIVATE);
        serverUrl = preferences.getString("ServerURLAddress", null);
        if (serverUrl != null) {
            HttpRequester.setURL(serverUrl);
        }
        try {
            // localVersion must be set before the thread starts, because CheckVersionTask compares
            // the server version against it. If getVersionName throws, no thread starts and the
            // user sees nothing.
            localVersion = getVersionName();
            CheckVersionTask cv = new CheckVersionTask();
            Thread thread = new Thread(cv);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog mDialog;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. The city lookup thread and mTagsCallback post here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Code 777 carries the raw response of the city lookup; a null response is ignored
            // without a toast.
            if (msg.what == 777) {
                String ret = (String) msg.obj;
                if (ret != null) {
                    // This is the same failure string that getUpdataInfo refuses to parse, and it
                    // is shown to the user as is.
                    if (ret.equals("找不到服务器")) {
                        Toast.makeText(SettingActivity.this, ret,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(ret);
                            String cityName = json.getString("name");
                            String currentURL = json.getString("url");
                            // Both branches switch HttpRequester to the returned url; only the
                            // toast differs. A matching name means the requested city was found,
                            // any other name is reported as the default server.
                            if (cityName.equals(selectedCity)) {
                                HttpRequester.setURL(currentURL);
                                Toast.makeText(SettingActivity.this,
                                        "切换到城市:" + cityName, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                HttpRequester.setURL(currentURL);
                                Toast.makeText(SettingActivity.this,
                                        "切换到默认服务器:" + cityName,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A response without "name" or "url" lands here, leaving the server
                            // address unchanged and showing no toast.
                            e.printStackTrace();
                        }
                    }
                }
            }
            //极光推送,设置标签
            else if(msg.what == 222){
                Log.d(TAG, "Set tags in handler.");
                JPushInterface.setTags(getApplicationContext(), tagSet, mTagsCallback);
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_confirm:
            Toast.makeText(this, "系统已打开消息提醒", Toast.LENGTH_LONG).show();
            mDialog.dismiss();
            break;
        case R.id.tv_cancel:
            mDialog.dismiss();
            break;
        case R.id.img_lai:
            finish();
            break;
        case R.id.rl_banbengengxin:
            isUpdate();
            break;
        case R.id.rl_changyongdizhi:
            startActivity(new Intent(SettingActivity.this, DizhiActivity.class));
            break;
        /* 退出登录 */
        case R.id.btn_exit_login2:
            // Logout resets both first-run flags and both timestamps to offset and clears isEnter.
            // commit() writes synchronously, so the values are stored before the activity
            // finishes.
            edit.putBoolean("isfirst", true);
            edit.putBoolean("isfirst_historyOrder", true);
            edit.putString("timestamp", offset);
            edit.putString("timestamp_historyOrder", offset);
            edit.putBoolean("isEnter", false);
            edit.commit();
            // Gives the button the same disabled look that onCreate uses when isEnter is false.
            btn_exit_login2.setBackgroundResource(R.drawable.yellow2);
            btn_exit_login2.setClickable(false);
            // 删除当前用户的历史订单记录
            String del = "DELETE FROM historyOrderInfo WHERE uid=?";
            // The uid is passed as a bound string argument, for example 42 becomes "42", so only
            // that user's history rows are deleted.
            mDB.execSQL(del,new String[] { uid + "" });
            //删除断稿的订单数据库表数据
            String deleteBreakRecord = "DELETE FROM BreakRecordInfo WHERE tel=?";
            mBreakRecordDB.execSQL(deleteBreakRecord, new String[]{tel+""});
            // ======向SharedPreferences存放tel=NULL和uid
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PhoneNumber", null);
            editor.putLong("UID", -1);
            editor.commit();
            //极光推送,清除标签
            tagSet = new LinkedHashSet<String>();
            JPushInterface.setTags(this, tagSet, mTagsCallback);
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.btn_wutumoshi:
            // Reads the switch itself rather than the isChecked parameter; both hold the new state
            // when this listener runs.
            boolean checked = swbtn_yinxiaokaiguan.isChecked();
            SettingUtils.saveSound(this, checked);
            break;
        default:
            break;
        }
    }

    // ************************************************************以下代码是为了判断是否有更新***********************************************************************
    public class CheckVersionTask implements Runnable {
        /**
         * Runs off the main thread because doPost does network I/O. Every path posts exactly one
         * code to handler, which shows the matching dialog or toast.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                JSONObject obj = new JSONObject();
                obj.put("flag", 1);
                String ret = HttpRequester.doPost(obj, HttpRequester.versionURL);
                Log.e("HttpRequester", "HttpRequester" + ret);
                // Stored in the field so that showUpdataDialog and the download thread can later
                // read the description, url and forced flag.
                info = getUpdataInfo(ret); // 收到服务器返回的json字符串
                // 将服务器版本和本地版本进行对比
                if (!localVersion.equals(info.getVersionName())
                        && info.getVersionName() != null) {
                    Log.i(TAG, "版本号不相同 ");
                    // 发送更新提醒的消息
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    handler.sendMessage(msg);
                } else {
                    Log.i(TAG, "版本号相同");
                    Message msg = new Message();
                    msg.what = UPDATA_NONEED;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // 异常处理
                Message msg = new Message();
                msg.what = GET_UPDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    private String localVersion; // 本地版本

    /**
     * Reads the running app's versionName from the package manager. isUpdate stores it in
     * localVersion for the comparison.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                PackageManager.GET_ACTIVITIES);
        return packInfo.versionName;
    }

    @SuppressWarnings("unused")
    private int getVersionCode() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                PackageManager.GET_ACTIVITIES);
        return packInfo.versionCode;
    }

    /* 用来标识请求更新返回 */
    private static final int UPDATA_NONEED = 0;
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UPDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;

    /**
     * Created on the main thread, so toasts and showUpdataDialog run on the UI thread even though
     * CheckVersionTask and the download thread post from workers.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case UPDATA_CLIENT:
                showUpdataDialog();
                break;
            case UPDATA_NONEED:
                Toast.makeText(SettingActivity.this, "已是最新版本，无需更新", Toast.LENGTH_SHORT).show();
                break;
            case GET_UPDATAINFO_ERROR:
                Toast.makeText(SettingActivity.this, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                break;
            case DOWN_ERROR:
                Toast.makeText(SettingActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    // 获取Update类的函数
    private UpdataInfo info;

    /**
     * Always returns an object, never null. Fields are filled only when rc is 0 and versionName is
     * not the literal "null"; otherwise the object stays empty and the version test reports no
     * update.
     */
    private UpdataInfo getUpdataInfo(String ret) {
        UpdataInfo info = new UpdataInfo();
        if (ret != null && !ret.equals("找不到服务器")) {
            try {
                JSONObject json = new JSONObject(ret);
                // All keys are read before anything is set, so one missing key throws here and
                // leaves the whole object empty, not half-filled.
                int rc = json.getInt("rc");
                if (rc == 0) {
                    String errMsg = json.getString("errMsg");
                    String versionName = json.getString("versionName");
                    String content = json.getString("content");
                    int forced = json.getInt("forced");
                    String path = json.getString("path");
                    if (!versionName.equals("null")) {
                        info.setErrMsg(errMsg);
                        info.setVersionName(versionName);
                        info.setDescription(content);
                        info.setForced(forced);
                        info.setUrl(path);
                        // Caches the server version and download path in "sp" and reassigns the sp
                        // and edit fields to that same file.
                        sp = getSharedPreferences("sp", MODE_PRIVATE);
                        edit = sp.edit();
                        edit.putString("versionName", versionName);
                        edit.putString("versionPath", path);
                        edit.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    protected void showUpdataDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级");
        // Falls back to a generic prompt when the server sent no description or an empty one.
        if (info.getDescription() != null && !info.getDescription().equals("")) {
            builder.setMessage(info.getDescription());
        } else {
            builder.setMessage("有新版本，是否更新？");
        }
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog can't be dismissed with back or an outside tap; the user must pick a button.
        // "取消" only closes it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private ProgressDialog pd;
    private Thread downloadThread;

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // The dialog is kept in a field because the back-key listener, the confirm dialog and the
        // download thread all show or dismiss it.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        // 设置点击 返回键 不取消升级进度，若是强制升级 就退出程序
        pd.setCancelable(false);
        // Since pd is not cancelable, back does not close it by itself; this listener closes it
        // and asks for confirmation instead.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pd.cancel();
                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("提示")
                            .setMessage("是否要取消更新？")
                            .setPositiveButton(
                                    "确定",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Confirming cancellation interrupts the download
                                            // thread. Of its steps, only the sleep after the
                                            // download is shown to react, by throwing
                                            // InterruptedException and posting DOWN_ERROR.
                                            ifCancelUpdata = true;
                                            // 如果下载线程不为空，调用interrupt终止下载
                                            if (downloadThread != null) {
                                                downloadThread.interrupt();
                                            }
                                            // 判断是否是强制升级
                                            if (info.getForced() == 1) {
                                                finish();
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    "返回",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // "返回" re-shows the same progress dialog; the download
                                            // thread kept running while it was hidden.
                                            pd.show();
                                        }
                                    }).setCancelable(false).show();
                }
                // Returning false does not consume the key, so other key handling still runs after
                // this listener.
                return false;
            }
        });

        pd.show();

        // 启动线程来下载进度
        downloadThread = new Thread() {
            @Override
            public void run() {
                File file = null;
                try {
                    // 这个是文件存放路径
                    file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
                    sleep(1000);
                    // The file is checked before any install. A null, missing or mismatched file
                    // is deleted when present and reported as DOWN_ERROR, so only an archive with
                    // this app's package name and signatures reaches installApk.
                    if (!matchesInstalledSignature(file)) {
                        if (file != null) {
                            file.delete();
                        }
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        pd.dismiss();
                        return;
                    }
                    installApk(file);
                    isDownloadFinish = true;
                    // 取消下载对话框显示
                    pd.dismiss();
                } catch (InterruptedException e) {
                    // 发送异常信息
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    pd.dismiss();
                    System.out.println(getName() + "从阻塞中退出...");
                    e.printStackTrace();
                } catch (IOException e) {
                    // 发送异常信息
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    pd.dismiss();
                    System.out.println(getName() + "下载文件失败退出...");
                    e.printStackTrace();
                }
            }
        };
        downloadThread.start();
    }

    /*
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean matchesInstalledSignature(File file) {
        // Returns false for a null path or a directory, so callers never need their own null
        // check.
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive must parse, carry at least one signature and declare this app's package
            // name; otherwise the result is false.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares both signature arrays element by element in order, so the
            // count and each signature must match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 安装apk文件
     */
    protected void installApk(File file) {

        // An ACTION_VIEW intent with the package-archive MIME type on a file Uri hands the APK to
        // the system installer.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // Closes the settings screen once the installer has been launched.
        this.finish();
    }

    // 设置别名的回调
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 means the tags were set. 6002 is the timeout case named in the log and is
            // retried. Any other code is only logged.
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 10s.";
                Log.i(TAG, logs);
                // Retries only when a network is reported. The delay is 1000 * 10 = 10,000 ms, and
                // mHandler then resends tagSet.
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(222, tags), 1000 * 10);
                } else {
                    Log.i(TAG, "No network");
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SET_URL:
            // A null result, for example when the chosen screen returns without data, leaves the
            // server address unchanged.
            if (data != null) {
                selectedCity = data.getExtras().getString("province");
                if (selectedCity != null) {
                    // The lookup runs on its own thread because doPost does network I/O; the
                    // response, which may be null, is posted to mHandler as code 777.
                    new Thread(new Runnable() {
                        public void run() {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("name", selectedCity);
                                String ret = HttpRequester
                                        .doPost(obj,
                                                "http://203.0.113.10:10270/vn-taxi-api/call/getServerUrlByCity.do");
                                mHandler.obtainMessage(777, ret).sendToTarget();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
            break;
        default:
            break;
        }
    }
}
