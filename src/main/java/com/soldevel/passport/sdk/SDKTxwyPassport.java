/*
 * Static facade that a game calls for account sign-in, payments, product queries, event tracking,
 * social sharing and permission prompts, mostly by forwarding to helper classes. Stored settings
 * read through SP choose the payment and product-query routes: THIRD_PAY picks between the in-app
 * billing flow, an activity-based third-party flow, pay options or web payment, and a level
 * threshold gates two of those routes. Static click timestamps throttle repeated calls, and
 * CometOptions.m_payment_delegete holds the listener for the activity-based payment flows. The
 * host must route onActivityResult through handleActivityResult so billing and login results reach
 * their handlers.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.AdjustHelper;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.zenlelix.tyrantdb.TyrantdbGameTracker;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDKTxwyPassport {
    public static final String TAG = "SDKTxwyPassport SDK";

    /**
     * Epoch seconds of the last accepted call, shared by signIn, feedWithLink and both
     * feedWithImage overloads. An accepted call to any of them blocks the others for 3 seconds.
     * Example: signIn at second 100, then feedWithImage at second 102, and the feed call returns
     * silently.
     */
    public static long lastClick=0;
    /**
     * Epoch milliseconds of the last accepted payWithProductID call. It is separate from
     * lastClick.
     */
    private static long mClickTime = 0;

    //设置 AppID，AppKey,和用户 ID.
    public static final void setAppInfo(Activity ctx, String appId, String AppKey, String fuid) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, AppKey, fuid));
        CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
    }
    /**
     * This and the two lifecycle methods below reach the tracker only when
     * ThirdParty.hasTyrantdbID reports an ID for this context.
     */
    public static final void onRequestPermissionsResult(Activity ctx ,int requestCode, String[] permissions, int[] grantResults){
        if(!ThirdParty.hasTyrantdbID(ctx))
            return;
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    public static final void onResume(Activity ctx){
        if(!ThirdParty.hasTyrantdbID(ctx)){
            return;
        }
        TyrantdbGameTracker.onResume(ctx);
    }
    public static final void onStop(Activity ctx){
        if(!ThirdParty.hasTyrantdbID(ctx)){
            return;
        }
        TyrantdbGameTracker.onStop(ctx);
    }
    //登录帐户
    public interface SignInDelegete {
        void txwyDidPassport();
    }

    /**
     * Calls within 3 seconds of the last accepted one call the delegate at once without showing
     * sign-in, and they leave lastClick unchanged. Seconds are truncated, so the real gap can be
     * between about 2 and 4 seconds. Example: 100.9s becomes 100 and 102.1s becomes 102, a
     * difference of 2, so the call is rejected.
     */
    public static final void signIn(Activity ctx,SignInDelegete delegete) {
        LogUtil.d(TAG, "*** signIn() ***");
        LogUtil.d(TAG, "signIn-onclick");
        long nowtime = System.currentTimeMillis() / 1000;
        if(nowtime - lastClick < 3){
            LogUtil.d(TAG, "3秒内不允许重复调用");
            LogUtil.d(TAG, "signIn()--> 小于3秒，回调start");
            delegete.txwyDidPassport();
            LogUtil.d(TAG, "signIn()--> 小于3秒，回调end");
            return;
        }
        lastClick = nowtime;
        CometPassport.model().showSignIn(ctx,delegete,false);
    }

    /**
     * Not throttled. It passes true where signIn passes false.
     */
    public static final void signInWithReviewMode(Activity ctx,SignInDelegete delegete) {
        LogUtil.d(TAG, "signInWithReviewMode");
        CometPassport.model().showSignIn(ctx,delegete,true);
    }

    //注销帐户
    public static final void signOut(Activity ctx)
    {
        LogUtil.d(TAG, "signOut");
        CometPassport.model().signOut(ctx);
    }

    // 获取当前登陆的帐户信息
    public static final SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfo");
        return CometPassport.model().getPassportInfo(ctx);
    }

    //必须实现在主 Activity （e.g: com.android.MainActivity）的 onActivityResult 中被调用。
    public static final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "handleActivityResult");
        // The handlers run in order and the first to return true consumes the result. The Kakao
        // handler runs only when a kakao_app_key is configured, and its result is ignored.
        // Anything it throws is caught and printed, so the method still returns false.
        if (FacebookHelper.model().onActivityResult(activity, requestCode, resultCode, data)) {return true;}
        if (IabPayment.getInstance() != null && IabPayment.getInstance().onActivityResult(requestCode, resultCode, data)){return true;}
        String kakaoAppKey = XDHelper.getThirdParty(activity, "kakao_app_key");
        if(!TextUtils.isEmpty(kakaoAppKey))
        { try {
            KakaoHelper.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        }
        return false;
    }

    public static void storeReview(Activity activity,storeReviewListener listener) {
        // The listener is registered before the alert is shown, so clicks in the alert can reach
        // it.
        XDHelper.setStoreReviewListener(listener);
        XDHelper.showReviewAlert(activity,true);
    }

    public interface storeReviewListener {
        void onClickReview();
        void onClickRefuse();
        void onClickWait();
    }

    //回调接口
    public interface PaymentListener {
        void onPayment(SkuDetails skuDetail);
        void onCancel();
    }

    //    支付,传入商品 ID,游戏服务器 ID,玩家 ID（标记字段）,玩家等级
    public static final void payWithProductID(Activity ctx,String productid,String svrId,String mark,int level,PaymentListener delegete) {
        //限制支付时间间隔  5s
        if(System.currentTimeMillis()-mClickTime < 5000){return;}
        // The timestamp is recorded before routing. Calls that end in the no-op branch below still
        // start a new 5-second window, and rejected calls get no callback.
        mClickTime = System.currentTimeMillis();
        LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google",productid,svrId, mark,level));
        // The routes are checked in order. A non-empty txwysdk_sk setting wins. Then come
        // THIRD_PAY values 2, 1 and 3, where 1 and 3 also need level above THIRD_PAY_LEVEL.
        // Example: THIRD_PAY 1, THIRD_PAY_LEVEL 10, level 10 is not above the threshold and falls
        // through to the in-app billing branches.
        if (XDHelper.getThirdParty(ctx, "txwysdk_sk").length() > 0 ) {
            LogUtil.d(TAG, "passportSKPay");
            // 强制使用ＳＫ支付
            SKIabPayment.payWithProductID(ctx, productid, svrId, mark, level, delegete);
        } else if (SP.getInt(ctx, Constants.THIRD_PAY,0) == 2) {
            // 使用webPayment的listener
            CometOptions.m_payment_delegete = delegete;
            // The listener is stored in the shared CometOptions field before the activity starts.
            // The purchase parameters travel as intent extras, with request code 1.
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("type", "thirdPay");
            intent.putExtra("productid", productid);
            intent.putExtra("svrId", svrId);
            intent.putExtra("mark", mark);
            intent.putExtra("level", level);
            ctx.startActivityForResult(intent, 1);
        } else if (SP.getInt(ctx, Constants.THIRD_PAY,0) == 1 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL,0)) {
            CometUtility.passportShowPayOptions(ctx, productid, svrId, mark, level, delegete);
        } else if (SP.getInt(ctx, Constants.THIRD_PAY,0) == 3 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL,0)) {
            // Adapts the web-payment delegate back to PaymentListener. A completed pay reports an
            // empty SkuDetails, a cancel maps to onCancel, and the other two callbacks are
            // ignored.
            payWithWeb(ctx, svrId, mark, level, new PassportPayDelegete() {
                @Override
                public void txwyWillPay(String productID, Number price, String Currency, Number transctionID) {

                }

                @Override
                public void txwyDidPay(String productID, Number price, String Currency, Number transctionID, String orderID) {
                    delegete.onPayment(new SkuDetails());
                }

                @Override
                public void txwyDidBindAdExchange(String productID, Number price, String Currency, Number transctionID) {

                }

                @Override
                public void txwyPayCancelled(String mark) {
                    delegete.onCancel();
                }
            });
        } else if (IabPayment.getInstance() != null) {
            // Payment is processing
        } else {
            // This runs only when no IabPayment instance exists. While one exists, the branch
            // above drops the call without any callback.
            IabPayment.payWithProductID(ctx, productid, svrId, mark, level, delegete);
        }
    }

    public static void evtCreateRole(Activity ctx) {
          AdjustHelper.TrackCreateRoleEnvent();
    }

    public static void trackAccount(Activity ctx, String svrId, Integer levle) {
        LogUtil.d(TAG, String.format("trackAccount(%s, %s)",svrId,levle));
        // Stores the constant 1 under ROLE_LEVEL and passes the given level to ThirdParty.
        SP.putInt(ctx, Constants.ROLE_LEVEL, 1);
        ThirdParty.trackAccount(ctx, svrId, levle);
    }

    public static void evtCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "evtCompletedTutorial");
       ThirdParty.eventCompletedTutorial(ctx);
    }

    public static void evtUnlockedAchievement(Activity ctx) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        ThirdParty.eventUnlockedAchievement(ctx);
    }

    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrack -- evtName : "+evtName);
        ThirdParty.evtTrack(ctx, evtName);
    }
    public interface PassportPayDelegete {
        void txwyWillPay(String productID, Number price, String Currency, Number transctionID);
        void txwyDidPay(String productID, Number price, String Currency, Number transctionID, String orderID);
        void txwyDidBindAdExchange(String productID, Number price, String Currency, Number transctionID);
        void txwyPayCancelled(String mark);
    }


    public static final void payWithProductIDv2(Activity ctx, String productid, String svrId, String mark, int level, final PassportPayDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", productid, svrId, mark, level));
        // Wraps the v2 delegate. A payment is reported with the SkuDetails' ID, amount and
        // currency, a fixed transaction ID of 1 and the caller's mark. Throttling and routing are
        // those of payWithProductID.
        payWithProductID(ctx, productid, svrId, mark, level, new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                delegete.txwyDidPay(skuDetail.getSku(), skuDetail.getAmount(), skuDetail.getCur(), 1, mark);
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        });
    }

    public static void setLanguage(Activity ctx, String langID) {
        LogUtil.d(TAG, String.format("setLanguage(%s)", langID));
        CometUtility.setLanguage(ctx, langID);
        // Only the "kr" language ID re-initialises the cafe SDK. Any Throwable there, including a
        // missing class, is only logged, so the language change still stands.
        if (TextUtils.equals(langID,"kr")){
            LogUtil.d(TAG,"set Language:kr && initCafeSdk");
            // 重新初始化cafesdk
            try{
                CometPassport.initCafeSdk(ctx);
            }
            catch (Throwable o) {
                LogUtil.d(TAG,"cafe exception :" + o.toString());
            }

        }
    }

    //产品查询
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> skus);
    }

    public static final void queryWithProducts(Activity context, List<String> products, final ProductQueringListener delegete) {
        LogUtil.d("SDK", String.format("queryWithProducts(%s)", products));

        // 如果运营使用第三方支付 则只执行第三方商品查询，其他省略
        if(SP.getInt(context, Constants.THIRD_PAY, 0) == 2) {
            LogUtil.d("SDK", "getThirdInventory");
            ProductQuery.getThirdInventory(context,SP.getString(context,Constants.APPID,""),delegete);
            return;
        }

        ProductQuery.queryProducts(context, products, new ProductQuery.ProductQueryListener() {
            @Override
            public void onQuery(List<SkuDetails> skus) {
                // A null from ProductQuery is replaced with an empty list, so the delegate gets a
                // non-null list on both paths of this method.
                List<SkuDetails> s = skus;
                if(skus == null) {
                    s = new ArrayList<SkuDetails>();
                }

                delegete.onQuery(s);
            }
        });
    }

    //弹出 web 购买页面
    public static final void payWithWeb(Activity activity,String svrID) {
        LogUtil.d("SDK", String.format("payWithWeb(%s)", svrID));
        // Fixed extras: no product ID, an empty mark, level 1 and request code 1.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrID);
        intent.putExtra("mark", "");
        intent.putExtra("level", 1);
        activity.startActivityForResult(intent, 1);
    }

    //查询该等级是否支持 web 支付
    public static final boolean isSupportWebPayment(Activity context, Integer level) {
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));
        // True when level is at least the stored threshold. Example: threshold 5 and level 5 gives
        // true. The default threshold 0 accepts any non-negative level.
        return  level >= SP.getInt(context, Constants.WEB_PAYMENT_LEVEL,0);
    }

    public static final void payWithWeb(Activity ctx, String svrID, final String mark,Integer level, final PassportPayDelegete delegete) {
        LogUtil.d("SDK", "payWithWeb");
        // Replaces whatever listener the shared field held. A success is reported with an empty
        // product ID, price 0, an empty currency, transaction 1 and the caller's mark.
        CometOptions.m_payment_delegete = new SDKTxwyPassport.PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                delegete.txwyDidPay("", 0, "", 1, mark);
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        };
        payWithWeb(ctx, svrID);
    }

    public interface InventoryDelegete {
        void txwyDidInventory(List<SkuDetails> skus);
        void txwyDidInventory();
    }

    //查询产品列表
    public static final void googleInventory(Activity ctx, String svrId, List<String> sku ,String mark, final InventoryDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google",svrId,sku, mark));
        // Depends on queryWithProducts never passing null. An empty result selects the no-argument
        // callback.
        SDKTxwyPassport.queryWithProducts(ctx, sku, new ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> skus) {
                if (skus.isEmpty()) {
                    delegete.txwyDidInventory();
                } else {
                    delegete.txwyDidInventory(skus);
                }
            }
        });
    }

    public static void shareToLine(Activity ctx, String message, URL link) {
    }
    public interface feedDelegete {
        void txwyDidFeed(String post_id);
    }
    public static final void feedWithLink(Activity ctx,String image,final feedDelegete delegete) {
        // Shares the 3-second window with signIn. Unlike signIn, a rejected call returns without
        // calling the delegate.
        LogUtil.d(TAG, "feedWithImage-onclick");
        long nowtime = System.currentTimeMillis() / 1000;
        if(nowtime - lastClick < 3){
            return;
        }
        lastClick = nowtime;
        FacebookHelper.model().feedWithLink(ctx, image, delegete);
        return;
    }
    @Deprecated
    public static final void feedWithImage(Activity ctx, URL link, String message, Bitmap image, final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long nowtime = System.currentTimeMillis() / 1000;
        if(nowtime - lastClick < 3){
            return;
        }
        lastClick = nowtime;
        FacebookHelper.model().feedWithImage(ctx, image, delegete);
        return;
    }
    public static final void feedWithImage(Activity ctx, Bitmap image, final feedDelegete delegete){
        LogUtil.d(TAG, "feedWithImage-onclick");
        long nowtime = System.currentTimeMillis() / 1000;
        if(nowtime - lastClick < 3){
            return;
        }
        lastClick = nowtime;
        FacebookHelper.model().feedWithImage(ctx, image, delegete);
        return;
    }

    public static final void inviteWithTitle(Activity ctx, String appLinkUrl,String previewImageUrl) {
        LogUtil.d(TAG, "inviteWithTitle appLinkUrl:"+appLinkUrl);
        LogUtil.d(TAG, "inviteWithTitle previewImageUrl:"+previewImageUrl);
        FacebookHelper.inviteWithTitle(ctx, appLinkUrl, previewImageUrl);
    }

    public static void twitterFeed(Activity act,String msg, URL url,Bitmap bitmap) {
        LogUtil.d(TAG, "twitterFeed-onclick");
        // 未开启 twitter 分享时直接返回
        String twitterNeedOpen = XDHelper.getThirdParty(act,"twitter_need_open");
        // Requires the third-party setting to equal exactly "true". When the app package is not
        // installed, a toast shows the MSG_SHARED_ERROR string, looked up by name.
        if(!TextUtils.equals("true",twitterNeedOpen)) {
            return;
        }
        if (Utils.isInstalled(act,"com.twitter.android")) {
            LogUtil.d(TAG, "twitterFeed");
            ShareHelper.shareToTwitter(act,msg,url,bitmap);
        } else {
            LogUtil.d(TAG, "twitter no installed");
            String alert = act.getString(act.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", act.getPackageName()));
            XDHelper.showToast(act, alert);
        }
    }

    public static void kakaoFeed(Activity act, String content, Bitmap bitmap) {
        LogUtil.d(TAG, "kakaoFeed-onclick");
        String kakaoAppKey = XDHelper.getThirdParty(act,"kakao_app_key");
        // Does nothing unless a kakao_app_key is configured. The install check and toast fallback
        // match twitterFeed.
        if(TextUtils.isEmpty(kakaoAppKey)){
            return;
        }
        if (Utils.isInstalled(act, "com.kakao.story")) {
            LogUtil.d(TAG, "kakaoFeed");
            ShareHelper.shareToKakao(act, bitmap,content);
        } else {
            LogUtil.d(TAG, "Kakaostory no installed");
            String alert = act.getString(act.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", act.getPackageName()));
            XDHelper.showToast(act, alert);
        }
    }
    public static void chatroom(Activity activity){
    }
    // 一次性弹出权限申请框
    public static void startPermissionsAlert(Activity activity){
        PermissionsChecker checker  = new PermissionsChecker(activity);
        // Prompts only when the stored flag is false and at least one listed permission is
        // missing. This method does not set the flag. It passes true to PermissionsActivity, while
        // the single-permission request below passes false.
        boolean hasShowPermissionAler = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT,false);
        String[] permissions = checker.GetPermissionsList();
        if (!hasShowPermissionAler && checker.lacksPermissions(permissions)){
            PermissionsActivity.startActivityForResult(activity,true,permissions);
        }
    }
    // 申请单个权限
    public static void requstPermissionForResult(Activity activity,String permission){
        PermissionsChecker checker = new PermissionsChecker(activity);
        String[] permissions = new String[]{ permission};
        if (checker.lacksPermissions(permissions)){
            PermissionsActivity.startActivityForResult(activity,false,permissions);
        }
    }
}
