/*
 * Shows an animated loading screen, asks for storage write permission where needed, and then
 * compares a locally stored game version with one fetched from a server. If the server reports a
 * newer version, a worker thread downloads a zip into a directory under preloadPath built from
 * gameUrl. It unzips the archive next to itself, records the new version in preferences and
 * deletes the zip. Otherwise, or after any failure, it opens MainActivity with the preload path.
 * server_vs is static state written by the version check and read by the download and unzip steps,
 * so the check always runs before them.
 */
package com.drarotia.collegeTW;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.PreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LaunchActivity extends Activity {

    private final String gameUrl = "https://cdn.gamehost.example/collegeTW/game/index.html";
    private final String zipUrl = "https://cdn.gamehost.example/collegeTW/game/game.zip";
    /**
     * Preference key holding the last version that was fully extracted; it is public static so
     * other classes can read the same entry.
     */
    public static String collegeTW_version_key = "collegeTW_version";

    private static String server_url = "https://login.gamehost.example/egret/school/gameversion";


    //预加载后的存放路径
    private final String preloadPath = "/sdcard/collegeTW/";
    private final String zipFileName = "game.zip";
    /**
     * Baseline version, raised to the stored version when that one is higher; a download happens
     * only when the server value exceeds it.
     */
    private int game_vs=2;
    /**
     * Static and overwritten by the server reply; if the request fails it keeps its previous
     * value, e.g. 1, and since game_vs starts at 2 the download is skipped.
     */
    private static int server_vs=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ImageView imageView = findViewById(R.id.iv_loading);
        Glide.with(this)
                .asGif()
                .load(R.drawable.loading)
                .into(imageView);
        // Runtime permission requests exist only from API 23; on older devices the version check
        // runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // 如果沒有给予权限，那么我们就需要调用requestPermissions
                //第二个参数是一个字符串数组，里面是你需要申请的权限 可以设置申请多个权限
                requestPermissions(permissions, 111);
                // Returning here means the version check runs once, from
                // onRequestPermissionsResult, instead of also running now.
                return;
            }
        }
        checkGameversion();
    }

    /**
     * 申请权限后再检查版本，游戏包下载到共享存储
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the check whatever grantResults holds, so a denial still proceeds; writing the zip
        // may then throw, and that path falls back to startGame.
        checkGameversion();
    }

    private void startGame() {
        Log.e("startGame","go");
        // Callers are worker threads, so the activity launch is posted to the UI thread; this
        // activity stays on the back stack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                startActivity(intent);
            }
        });
    }

    private void preloadGame() {
        String filePath = preloadPath + getFileDirByUrl(gameUrl);
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The query parameter carries the server version, so each version requests a distinct URL;
        // preloadGame depends on server_vs already being set by the check.
        downloadGameRes(zipUrl+"?v="+server_vs, filePath);
    }
    /**
     * 使用HttpURLConnection下载文件
     *
     * @param url 压缩包地址
     * @param targetFileDir 保存目录
     */
    private void downloadGameRes(final String url, final String targetFileDir) {
        String filePath = targetFileDir + zipFileName;
        final File targetFile = new File(filePath);
        Log.e("step 0001>>>>>", targetFile.exists()+ url);
        Runnable downRunnable = new Runnable() {
            // Field of the anonymous Runnable, cleared on a non-200 reply, on any exception while
            // copying, and on a failure while closing.
            boolean isSucc = true;

            @Override
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                    // Any other status leaves targetFile untouched and leads straight to startGame
                    // without extraction.
                    if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = httpUrlConnection.getInputStream();
                        out = new FileOutputStream(targetFile);

                        // Copies in 4 KB chunks; FileOutputStream truncates, so a zip left by an
                        // earlier failed run is overwritten.
                        byte[] buffer = new byte[1024 * 4];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } else {
                        isSucc = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucc = false;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (httpUrlConnection != null) {
                            httpUrlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSucc = false;
                    }
                }
                //下载完成后解压
                if (isSucc) {
                    // Runs on the download thread, so extraction also stays off the UI thread.
                    unzip(targetFile);
                } else {
                    startGame();
                }
            }
        };
        new Thread(downRunnable).start();
    }
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private void unzip(File zipFile) {
        // Entries are extracted into the zip's own directory, which is the preload directory built
        // in preloadGame.
        String zipExtrToDir = zipFile.getParent() + "/";
        try {
            FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    int size = 0;
                    byte[] buffer = new byte[4 * 1024];

                    String zipEntryName = zipEntry.getName();
                    File extractedFile = new File(zipExtrToDir + zipEntryName);

                    // 跳过解压目录之外的条目
                    if (!extractedFile.getCanonicalPath().startsWith(
                            new File(zipExtrToDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    // Directory entries end with "/" and only need creating; they have no data to
                    // copy.
                    if (zipEntryName.endsWith("/")) {
                        extractedFile.mkdirs();
                        continue;
                    }

                    // Parent folders are created because a file entry can come before its
                    // directory entry, or have none at all.
                    File parentDir = new File(extractedFile.getParent());
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(extractedFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }

                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // One failed entry abandons extraction: the zip and stored version stay
                    // unchanged, so the next launch downloads again, while files already written
                    // remain.
                    startGame();
                    return;
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            startGame();
            return;
        }
        // Reached only after every entry succeeds; the version is saved after the files, so a
        // partial extraction is never recorded as current.
        zipFile.delete();
        PreferenceUtil.putInt(LaunchActivity.this,collegeTW_version_key,server_vs);
        startGame();
    }

    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    // 网络请求，获取版本内容，然后分别进入 startGame() , preloadGame()
    private void checkGameversion() {

        int gversion = PreferenceUtil.getInt(LaunchActivity.this,collegeTW_version_key);
        Log.e("apkddddddsfs",""+gversion);
        // Stored version 3 with game_vs 2 makes game_vs 3; stored 1 or 2 is not greater, so the
        // key is reset to 0 and the baseline stays 2.
        if (gversion > 0) {
            if(game_vs<gversion){
                game_vs=gversion;
            }else{
                PreferenceUtil.putInt(LaunchActivity.this,collegeTW_version_key,0);
            }
        }
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                try {
                    httpUrlConnection = (HttpURLConnection) new URL(server_url).openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.setRequestProperty("Accept", "application/json");
                    // A non-200 status is thrown into the catch below, so server_vs keeps its
                    // earlier value and the decision uses that.
                    if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new RuntimeException("HTTP GET Request Failed with Error code : "
                                + httpUrlConnection.getResponseCode());
                    }
                    InputStream inputStream = httpUrlConnection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buf= new byte[1024];
                    int read;
                    while ((read = inputStream.read(buf)) != -1) {
                        output.write(buf, 0, read);
                    }
                    inputStream.close();
                    // The whole body is buffered in memory before parsing, and the version number
                    // is read from the msg field of the reply.
                    GversionVO gversionVO = GsonUtil.getInstance().jsonToBean(output.toString(),GversionVO.class);
                    server_vs = gversionVO.getMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (httpUrlConnection != null) {
                            httpUrlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Inside finally, the decision runs after success or failure, e.g. game_vs 3
                    // with server 4 starts a download, while server 3 starts the game.
                    if(game_vs>=server_vs){
                        Log.e("server_vs>>>","startGame");
                        startGame();
                    }else{
                        Log.e("server_vs>>>","preloadGame");
                        preloadGame();
                    }
                }
            }
        };
        new Thread(checkRunnable).start();
    }

    /**
     * 暂时什么也不做
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // The check and download threads are not tied to the lifecycle; they keep running until
        // they reach startGame.
        super.onDestroy();

    }

}
