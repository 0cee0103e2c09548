/*
 * Shares a link or an image to Facebook from the given activity and reports the outcome to
 * ShareCallback. facebookShare picks a path by share_type: 0 shows a link dialog, and any unknown
 * type shows a fixed link. Type 1 shares a Glide-loaded photo, either through the share dialog or,
 * when the dialog cannot show photos, directly through ShareApi if publish permission is held.
 * Without that permission it first requests it through a login. The caller's CallbackManager must
 * receive the activity's results, or the dialog and login callbacks never fire.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obvelix.three.R;
import com.obvelix.three.callback.ShareCallback;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareManager {

    /**
     * Package name that isAvailable looks for among installed apps.
     */
    private static final String fb_name = "com.facebook.katana";

    private Activity activity;
    private ShareCallback callback;

    public ShareManager(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void facebookShare(final CallbackManager manager, final int share_type, final String share_content) {
        final ShareDialog shareDialog = new ShareDialog(activity);

        // Used by the dialog, the direct ShareApi post and the login error path. Errors go to
        // onException with stage SHARE_FACEBOOK and code 209, then to shareFail.
        FacebookCallback facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.shareSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.cancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null && error != null) {
                    callback.onException(error.toString(), ParamBean.SHARE_FACEBOOK, 209);
                    callback.shareFail(HttpUtil.getErrorMsg(error));
                }
            }
        };
        shareDialog.registerCallback(manager, facebookCallback);

        switch (share_type) {
            // share_content is read as a URL in both cases: a page link for type 0 and an image
            // address for type 1.
            case 0:
                ShareLinkContent link = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(share_content))
                        .build();
                shareDialog.show(link);
                break;
            case 1:
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    sharePhoto(share_content, shareDialog);
                } else {
                    if (hasPublishPermission()) {
                        // With publish permission the photo is posted without a dialog, and the
                        // result is reported through facebookCallback.
                        Glide.with(activity)
                                .asBitmap()
                                .load(share_content).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setUserGenerated(true)
                                        .setBitmap(resource)
                                        .build();
                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();
                                ShareApi.share(content, facebookCallback);
                            }
                        });
                    } else if (isAvailable(activity)) {
                        // After a successful login, facebookShare runs again from the start. A login
                        // error is told as a share error.
                        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                        // Registered on the same CallbackManager after the login request starts;
                        // it only runs once the login result is delivered through that manager.
                        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                facebookShare(manager, share_type, share_content);
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.cancel();
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                facebookCallback.onError(error);
                            }
                        });
                    } else {
                        // Reached when the native app is absent and no publish permission is held.
                        if (callback != null) {
                            callback.needInstall(activity.getString(R.string.need_install));
                        }
                    }
                }
                break;
            default:
                shareDialog.show(new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://developers.facebook.com"))
                        .build());
                break;
        }
    }

    /**
     * Loads the image as a Bitmap asynchronously, so the dialog appears only after onResourceReady
     * delivers it.
     */
    private void sharePhoto(String url, ShareDialog shareDialog) {
        Glide.with(activity)
                .asBitmap()
                .load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setUserGenerated(true)
                        .setBitmap(resource)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareDialog.show(content);
            }
        });
    }

    /**
     * Collects the names of all installed packages and checks whether fb_name is among them; a
     * null list counts as not installed.
     */
    private boolean isAvailable(Context context) {

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                packageNames.add(packageName);
            }
        }
        return packageNames.contains(fb_name);
    }

    /**
     * The active-token check runs first, so with no current token the second part is never
     * evaluated and getCurrentAccessToken is not dereferenced.
     */
    private boolean hasPublishPermission() {
        return AccessToken.isCurrentAccessTokenActive() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }
}
