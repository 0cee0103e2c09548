/*
 * Launches a native game runtime and keeps its assets current before it starts. onCreate sets up
 * the runtime, the JS bridge and the version dialog, then starts a worker thread on
 * checkGameversion. That method compares the local version with the one the server reports. If the
 * local one is not lower, it calls startGame. Otherwise a zip is downloaded to external storage
 * and unpacked, and its version is stored in preferences before startGame. startGame moves to the
 * UI thread for runGame, and JS messages go through doReceiveParam to BridgeManager, whose replies
 * come back through bridgeResult.
 */
package com.drarotia.collegeTW;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.SystemUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainActivity extends Activity implements BridgeCallback {

    /**
     * Preference key for the version of the unpacked assets on disk; a stored value of 0 or less
     * means runGame does not set a preload path.
     */
    public static String collegeTW_version_key = "collegeTW_vs";
    private final String TAG = MainActivity.class.getSimpleName();
    private final String gameUrl = "https://cdn.studio.example/collegeTW/game/index.html";
    private final String zipUrl = "https://cdn.studio.example/collegeTW/game/game.zip";
    /**
     * Root folder for downloaded assets; preloadGame appends a folder derived from gameUrl.
     */
    private final String preloadPath = "/sdcard/collegeTW/";
    private final String zipFileName = "game.zip";
    /**
     * Set in onCreate only after the OpenGL check passes; runGame uses it as the Toast context.
     */
    public static MainActivity me;
    private static String server_url = "https://login.studio.example/egret/school/gameversion";
    /**
     * Built-in version; checkGameversion raises it to a higher stored version before comparing it
     * with server_vs.
     */
    private int game_vs = 3;
    /**
     * Kept at 1 if the version request fails, which makes checkGameversion start the game with no
     * download; it also becomes the ?v= query of the zip URL and the value saved after unzipping.
     */
    private static int server_vs = 1;
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private EgretNativeAndroid nativeAndroid;
    private BridgeManager manager;
    private WelcomeWin welcome;
    private VersionWin versionWin;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. create a EgretNativeAndroid instance.
        nativeAndroid = new EgretNativeAndroid(this);
        // 2. config egret runtime
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning here leaves me, manager and both dialogs unset and starts no version
            // check.
            return;
        }

        me = this;

        // set true will display FPS on the annular
        nativeAndroid.config.showFPS = false;
        // if showFPS is true, fpsLogTime控制着Logcat中显示FPS的频率。
        nativeAndroid.config.fpsLogTime = 30;
        // set true will cancel the WebGL to render
        nativeAndroid.config.disableNativeRender = false;
        // set true  will clear cache per startup
        nativeAndroid.config.clearCache = true;
        // config max load limit time, default is 0, as not limited
        nativeAndroid.config.loadingTimeout = 0;

        // 自动隐藏状态栏等
        nativeAndroid.config.immersiveMode = true;
        // BridgeManager gets the product code from string resources and sends its results back
        // through bridgeResult.
        manager = new BridgeManager(this, this.getResources().getString(R.string.product_code));
        manager.setCallback(this);
        setExternalInterfaces();
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        // Only when the phone-state permission is granted is the device id stored under "device"
        // and an update check run; on denial nothing else happens.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    String imei = SystemUtils.getIMEI(MainActivity.this);
                    PreferenceUtil.putString(MainActivity.this, "device", imei);
                    manager.checkUpdate();
                }
            }
        });
        welcome = new WelcomeWin(this);
        versionWin = new VersionWin(this);
        // The version dialog stays up through the check and any download; runGame dismisses it.
        versionWin.show();
        // 版本检查和下载是网络请求，不在主线程
        new Thread(this::checkGameversion).start();
    }

    /**
     * 加载游戏
     */
    public void runGame() {
        versionWin.dismiss();
        // 获取Intent
        Intent intent = getIntent();
        // 读取游戏版本
        int vs = PreferenceUtil.getInt(this, collegeTW_version_key);
        // The preload path comes from the launching intent's "preloadPath" extra and is set only
        // when a downloaded version has been recorded.
        if (vs > 0) {
            String localPath = intent.getStringExtra("preloadPath");
            nativeAndroid.config.preloadPath = localPath;
            Log.e("本地", vs + " | " + localPath);
        }
        // On failure the version dialog is already gone and the welcome dialog is never shown.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(MainActivity.me, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        //创建核心展示窗口
        setContentView(nativeAndroid.getRootFrameLayout());
        welcome.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager and game are torn down before default back handling, whose result is still
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            manager.destroy();
            nativeAndroid.exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置JS对接方法
     */
    private void setExternalInterfaces() {
        //js调用原生
        nativeAndroid.setExternalInterface("sendToNative", this::doReceiveParam);
    }


    /**
     * 收到了JS发出的消息
     *
     * @param param
     */
    private void doReceiveParam(String param) {
        // A substring match: any message containing closeWelcome closes the welcome dialog, and
        // every message still goes on to the manager.
        if (param.indexOf("closeWelcome") != -1) {
            welcome.dismiss();
        }
        manager.receiveParam(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored for both login flows.
        if (data == null) {
            return;
        }
        // Only GOOGLE_LOGIN is routed to the Google handler; every other request code goes to the
        // Facebook handler.
        if (requestCode == BridgeManager.GOOGLE_LOGIN) {
            manager.handleGoogleLoginResult(data);
        } else {
            manager.handleFacebookResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * BridgeManager 反馈结果
     *
     * @param param
     */
    @Override
    public void bridgeResult(String param) {
        // Results from BridgeManager go to the JS function registered as sendToJS.
        nativeAndroid.callExternalInterface("sendToJS", param);
    }

    /**
     * 下载游戏资源
     */
    private void preloadGame() {
        // Example: gameUrl gives "https/cdn.studio.example/collegeTW/game/", so the folder is
        // "/sdcard/collegeTW/https/cdn.studio.example/collegeTW/game/".
        String folderPath = preloadPath + getFileDirByUrl(gameUrl);
        File directory = new File(folderPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The server version in the query makes each version's zip URL distinct.
        downloadGameRes(zipUrl + "?v=" + server_vs, folderPath);
    }


    /**
     * Runs on the worker thread and writes the whole response body to game.zip in folderPath. A
     * non-200 response or any exception skips unzipping and starts the game with whatever assets
     * are already there.
     */
    private void downloadGameRes(String resUrl, String folderPath) {
        // 仅在下载成功时解压
        boolean isGo = true;
        File zipFile = new File(folderPath + zipFileName);
        Log.e("step 0001>>>>>", zipFile.exists() + resUrl);
        FileOutputStream out = null;
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(resUrl).openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                out = new FileOutputStream(zipFile);
                byte[] buff = new byte[1024 * 4];
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
            } else {
                isGo = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isGo = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If closing a stream throws, this returns without unzipping and without calling
                // startGame.
                return;
            }
        }
        if (isGo) {
            //解压
            unzip(zipFile);
        } else {
            startGame();
        }
    }

    /**
     * 解压文件
     */
    private void unzip(File file) {
        // getParent drops the trailing slash, so it is added back before entry names are appended.
        String folderPath = file.getParent() + "/";
        // 定义输入输出流对象
        InputStream in = null;
        OutputStream out = null;
        String zipPath = "";
        try {
            in = new FileInputStream(file.getAbsolutePath());
            // Canonical form so isInsideFolder compares resolved paths.
            String basePath = new File(folderPath).getCanonicalPath();
            ZipInputStream zt = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry entry = null;
            // 读取图片并写到文件夹里
            while ((entry = zt.getNextEntry()) != null) {
                try {
                    byte data[] = new byte[4096];
                    zipPath = entry.getName();
                    File outFile = new File(folderPath + zipPath);
                    // Entries whose resolved path falls outside the folder, such as a name
                    // beginning with "../", are skipped.
                    if (!isInsideFolder(basePath, outFile)) {
                        continue;
                    }
                    // Entry names ending in "/" are directories and only need creating.
                    if (zipPath.endsWith("/")) {
                        outFile.mkdirs();
                    } else {
                        // Parent folders are created because a file entry may come before its
                        // directory entry, or with none at all.
                        File tmp = new File(outFile.getParent());
                        if (!tmp.exists()) {
                            tmp.mkdirs();
                        }
                        out = new FileOutputStream(outFile);
                        BufferedOutputStream dest = new BufferedOutputStream(out, data.length);
                        int count;
                        // 还得循环写入输出流
                        while ((count = zt.read(data, 0, data.length)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // One failed entry stops extraction; the zip stays and the version is not
                    // recorded, so the game starts on the old assets.
                    startGame();
                    return;
                }
            }
            zt.close();
        } catch (Exception e) {
            e.printStackTrace();
            startGame();
            return;
        }
        // Only after every entry succeeds is the zip removed and server_vs recorded as the
        // installed version.
        file.delete();
        PreferenceUtil.putInt(this, collegeTW_version_key, server_vs);
        startGame();
    }


    /**
     * True when the target equals the base or lies beneath it; the separator suffix keeps a
     * sibling such as "game2" from matching a base ending in "game".
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String path = target.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    private void checkGameversion() {
        // 读取游戏版本
        int vs = PreferenceUtil.getInt(this, collegeTW_version_key);
        // Example with game_vs 3: a stored 5 makes game_vs 5, while a stored 2 is reset to 0, so
        // runGame ignores the older download.
        if (vs > 0) {
            if (game_vs < vs) {
                game_vs = vs;
            } else {//重新下载
                PreferenceUtil.putInt(this, collegeTW_version_key, 0);
            }
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(server_url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // The thrown error is caught below, so server_vs keeps its earlier value.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("HTTP GET Request Failed with Error code : " + urlConnection.getResponseCode());
            } else {
                //读取数据
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = is.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                is.close();
                //解析数据
                GversionVO gversionVO = GsonUtil.getInstance().jsonToBean(bos.toString(), GversionVO.class);
                // The msg field of the JSON reply carries the server version number.
                server_vs = gversionVO.getMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: game_vs 3 with server_vs 4 downloads; with server_vs 3 or a failed request (1)
        // it starts at once.
        if (game_vs >= server_vs) {
            Log.e("server_vs>>>", "startGame");
            startGame();
        } else {
            Log.e("server_vs>>>", "preloadGame");
            preloadGame();
        }
    }

    /**
     * 开启游戏
     */
    private void startGame() {
        // Called from the worker thread; runGame touches views, so it is posted to the UI thread.
        Log.e("startGame", "go");
        //游戏开始
        runOnUiThread(this::runGame);
    }

    /**
     * 通过资源Url替换路径
     */
    private static String getFileDirByUrl(String url) {
        //截取掉非路径部分
        int index = url.lastIndexOf('/');
        // Keeps everything up to and including the last '/', dropping the file name.
        String path = url.substring(0, index + 1);
        //替换
        path = path.replaceFirst("://", "/");
        // Each remaining colon, such as one before a port, becomes the literal text #0A.
        path = path.replace(":", "#0A");
        return path;
    }
}
