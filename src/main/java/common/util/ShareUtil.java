/*
 * Shares text, a link and the app icon to Sina Weibo, WeChat Moments or a WeChat friend through
 * ShareSDK. Each share method first writes the icon drawable to a PNG file with saveShareIcon. It
 * then builds the platform params, stores the application context in the static field and
 * registers the one shared listener before calling share. The listener reads that context, so the
 * context must be assigned before share runs. Only errors are reported, as a SHARELINK event.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.jallano.sidepurchase.R;

import com.evritro.bean.UmengEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareUtil {
    /**
     * Application context of the most recent share call, kept for the listener; each share
     * overwrites it, and it is null before the first.
     */
    static Context context = null;
    static PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            UmengEvent.getInstance().Event(context, UmengEvent.getInstance().SHARELINK);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    public static void shareToSinaWeibo(Activity activity, String content, String shareUrl) {
        //新浪微博分享
        SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
        // Content and URL are joined with no separator, so any spacing has to be included in
        // content already.
        String text = content + shareUrl;
        params.setText(text);
        //替换小图标
        String imagePath = saveShareIcon(activity, R.drawable.icon3, "share_icon.png");
        params.setImagePath(imagePath);//设置分享图片
        Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        context = activity.getApplicationContext();
        weibo.setPlatformActionListener(shareListener);
        weibo.share(params);
    }

    public static void shareToWechatMoments(Activity activity, String content, String url) {
        //微信朋友圈分享
        Platform.ShareParams wechatParams = new Platform.ShareParams();
        wechatParams.setText(content);
        wechatParams.setTitleUrl(url); // 标题的超链接
        // SHARE_WEBPAGE shares a web page pointing at the URL set next; the same URL is also used
        // as the title link.
        wechatParams.setShareType(Platform.SHARE_WEBPAGE);
        wechatParams.setUrl(url);
        //替换小图标
        String imagePath = saveShareIcon(activity, R.drawable.icon3, "share_icon.png");
        wechatParams.setImagePath(imagePath);//设置分享图片
        Platform wechatmoments = ShareSDK.getPlatform(activity, WechatMoments.NAME);
        context = activity.getApplicationContext();
        wechatmoments.setPlatformActionListener(shareListener); // 设置分享事件回调
        // 执行图文分享
        wechatmoments.share(wechatParams);
    }

    /**
     * Same as the Moments share except for the platform, so the post goes to a single WeChat chat
     * instead of the timeline.
     */
    public static void shareToWechat(Activity activity, String content, String shareUrl) {
        //微信好友分享
        Platform.ShareParams wxParams = new Platform.ShareParams();
        wxParams.setText(content);
        wxParams.setTitleUrl(shareUrl); // 标题的超链接
        wxParams.setShareType(Platform.SHARE_WEBPAGE);
        wxParams.setUrl(shareUrl);
        //替换小图标
        String imagePath = saveShareIcon(activity, R.drawable.icon3, "share_icon.png");
        wxParams.setImagePath(imagePath);//设置分享图片
        Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
        context = activity.getApplicationContext();
        wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
        // 执行图文分享
        wechat.share(wxParams);
    }


    /**
     * 保存分享界面的小图标
     * @param activity
     * @return
     */
    private static String saveShareIcon(Activity activity, int resourcesId, String fileName) {
        String imagePath;
        try {
            String dirPath = "";
            // The icon goes under the external storage root when storage is mounted and that root
            // exists; otherwise it goes under the app's private files directory. In either case
            // the file is SidePurchase/share_icon.png for the current callers.
            boolean bool = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (bool) {
                File file = Environment.getExternalStorageDirectory();
                if (file.exists()) {
                    dirPath = file.getAbsolutePath() + "/";
                } else {
                    dirPath = activity.getApplication().getFilesDir().getAbsolutePath() + "/";
                }
            } else {
                dirPath = activity.getApplication().getFilesDir().getAbsolutePath() + "/";
            }

            dirPath += "SidePurchase";
            imagePath = dirPath + "/" + fileName;

            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates only the last directory, which is enough because its parent is one
                // of the directories checked above.
                dir.mkdir();
            }
            File file = new File(imagePath);
            // Any earlier file is deleted, so the PNG is rewritten from the drawable on every
            // share.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(activity.getResources(), resourcesId);
                FileOutputStream fos = new FileOutputStream(file);
                // The quality value of 100 is ignored for PNG, which is lossless.
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch(Throwable t) {
            // Any failure, including storage or decoding errors, yields a null path, which the
            // callers pass straight to setImagePath.
            imagePath = null;
        }

        return imagePath;
    }
}
