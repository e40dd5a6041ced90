/*
 * Bridges a Unity game to the TDS global SDK: initialization, login, sharing, payments, product
 * lookup, analytics tracking, user center, bug reports, store review and push settings.
 * Asynchronous results go back to Unity through UnitySendMessage to the object "TDSG", with a
 * separate method name and a string payload for each feature. The only state is the static
 * userInfo string. It is written as "access_token|mac_key" after a successful login, emptied when
 * init fails or on SignOut, and read by GetUser. Most other methods pass their arguments straight
 * to TDSGlobalSDK or its TrackerManager.
 */
package com.jallatec.oversea;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.core.TDSGlobalInitCallback;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.TDSGlobalUserStatusChangeCallback;
import com.tds.xdg.core.constants.Constants;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class TDSGCore {
    //初始化
    public void InitSDK(Activity context, int lang)
    {
        // The language is applied only inside the success branch, so a failed init leaves it
        // unset. A failed init also empties the cached token before Unity hears "failed".
        TDSGlobalSDK.init(context, new TDSGlobalInitCallback() {
            @Override
            public void initCallback(boolean success) {
                if (success) {
                    // initial success
                    TDSGlobalSDK.setLanguage(lang);
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGInitResult", "success");
                } else {
                    // initial failed
                    ClearUser();
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGInitResult", "failed");
                }
            }
        });
    }
    
    //设置语言
    public void SetLang(int lang)
    {
        TDSGlobalSDK.setLanguage(lang);
    }
    
    //登录sdk
    public void SignIn()
    {
        TDSGlobalSDK.login(new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser result, TDSGlobalError error) {
                if (error != null) {
                    // failed
                    Log.d("tdsg", "tdsg login failed");
                    // Failure and success both report to TDSGDidPassport, so the Unity side must
                    // tell an error message from a token string by its content.
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGDidPassport", error.getMessage());
                } else {
                    // success
                    Log.d("tdsg", "tdsg login success");
                    // access token字段拼接 access_token|mac_key
                    TDSAccessToken token = result.getAccessToken();
                    // With access token "abc" and mac key "xyz", userInfo becomes "abc|xyz". It is
                    // kept in the static field so GetUser can return it later without calling the
                    // SDK.
                    userInfo=String.format("%s|%s",token.getAccessToken(),token.getMacKey());
                    //回调的数据
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGDidPassport", userInfo);

                    //添加用户状态监听
                    TDSGlobalSDK.addUserStatusChangeCallback(new TDSGlobalUserStatusChangeCallback() {
                        @Override
                        public void userStatusChange(int status, String userJson) {
                            Log.d("tdsg","bind :"+status);
                            // Status codes are mapped to strings for Unity: bind change gives "1",
                            // unbind gives "2", logout gives "3". Any other code stays "-1".
                            String result="-1";
                            if (Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE == status){
                                result="1";
                            }else if (Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE == status){
                                result="2";
                            }else if (Constants.USER_STATUS_RESULT.LOGOUT_CODE == status) {
                                result="3";
                            }
                            Log.d("tdsg", "TDSGPassportUpdated :"+result);                                    
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGPassportUpdated", result);
                        }
                        });
                }
            }
        });
    }
    
    //登出
    public void SignOut(Activity context)
    {
        // The cache is emptied before logout, so GetUser returns "" while the fresh SignIn below
        // is still pending.
        ClearUser();
        //注销登录
        TDSGlobalSDK.logout();                
        //重新登录
        SignIn();
    }
    
	//清除user缓存
    public void ClearUser()
    {
        userInfo="";
    }

    /**
     * The field is static, so every TDSGCore instance shares one cached token. It stays null until
     * the first login or ClearUser, and GetUser maps that null to "".
     */
    static String userInfo;
    //获取当前登录的用户信息 返回token字段，token拼接 access_token|mac_key
    public String GetUser()
    {
        return userInfo==null?"":userInfo;
    }

    //用户中心
    public void UserCenter()
    {
        //打开用户中心
		TDSGlobalSDK.openUserCenter();
    }

    //问题反馈
    public void ReportBug(String content, String token, String serverId)
    {
        TDSGlobalSDK.report(content, token, serverId);
    }

    //数数事件
    public void TrackEvent(String event)
    {
        TrackerManager.getInstance().trackEvent(event);
    }
    
    //数数用户信息
    public void TrackUser(String userId, String name,String server,int level)
    {
       Log.d("tdsg","track User "+userId+" name :"+name+" server :"+server+"" +
               " level"+level);
        TrackerManager.getInstance().trackUser(userId,name,server,level);
    }

    public void TrackAccount(String user)
    {
        Log.d("tdsg","track account "+user);
        TrackerManager.getInstance().trackUser(user);

    }

    public void TrackAchievement()
    {
        Log.d("tdsg","track Achievement");
        TrackerManager.getInstance().trackAchievement();
    }

    public void TrackTutorial()
    {
        Log.d("tdsg","track tutorial");
        TrackerManager.getInstance().eventCompletedTutorial();
    }

    public void TrackCreateRole()
    {
        Log.d("tdsg","track create role");
        TrackerManager.getInstance().eventCreateRole();
    }
    
    //url分享
    public void ShareURL(String title, String url)
    {
		//URL分享
		TDSGlobalSDK.share(0, url, title, new TDSGlobalShareCallback() {
			// The three outcomes share TDSGShareResult: "1" for success, "0" for cancel, or the
			// SDK's failure text otherwise. A failure text of "0" or "1" would be
			// indistinguishable.
			@Override
			public void shareSuccess() {
				//分享成功回调
				UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
			}

			@Override
			public void shareCancel() {
				//取消分享回调
				UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
			}

			@Override
			public void shareFailed(String s) {
				//分享错误回调
				UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", s);
			}
		});
    }
    
    //图片分享
    public void ShareImage(String bitmapPath)
    {
		 //BitmapFactory 工具类将 bmp 图片转成 Bitmap
		 final Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);

		 //图片分享
		 TDSGlobalSDK.share(0, bitmap, new TDSGlobalShareCallback() {
			 @Override
			 public void shareSuccess() {
				 // Every outcome recycles the decoded bitmap before reporting, so its pixel memory
				 // is released however the share ends.
				 ImageGC(bitmap);
				 //分享成功回调
				 UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
			 }

			 @Override
			 public void shareCancel() {
				 ImageGC(bitmap);
				 //取消分享回调
				 UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
			 }

			 @Override
			 public void shareFailed(String s) {
				 ImageGC(bitmap);
				 //分享错误回调
				 UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", s);
			 }
		 });
    }

	/**
	 * BitmapFactory.decodeFile returns null when the file cannot be decoded. The null check keeps
	 * that case, and an already recycled bitmap, from being recycled.
	 */
	private void ImageGC(Bitmap bp)
	{
		if (bp != null && !bp.isRecycled()) {
			bp.recycle();
		}
	}
    
    //H5支付
    public void WebPay(String productId, String extraData)
    {
		 //Web 支付
		 TDSGlobalSDK.payWithWeb(productId, extraData, new TDSGlobalPaymentCallback<Object>() {
			 // Any nonzero result code, whether a real failure or a user cancel, is reported as
			 // TDSGPayCancel. Both messages carry an empty payload.
			 @Override
			 public void onPaymentCallback(TDSGlobalPaymentResult tdsGlobalPaymentResult, Object o) {
				 //支付结果回调。result.code == 0 表示支付成功。debugMessage 表示支付结果提示文本，仅供开发调试使用
				 if (tdsGlobalPaymentResult.code == 0){
					 UnityPlayer.UnitySendMessage("TDSG", "TDSGPaySuccess", "");
				 }else{
					 //支付失败
					 UnityPlayer.UnitySendMessage("TDSG", "TDSGPayCancel", "");
				 }
			 }
		 });
    }

    //商店支付
    public void GooglePay(String productId, String price, String currencyCode, String txid, String extraData)
    {
		 //google Play 支付
		 TDSGlobalSDK.payWithChannel(txid, productId, price, currencyCode, extraData, new TDSGlobalPaymentCallback<Object>() {
			 // The SDK receives txid first, ahead of productId, price and currencyCode, which
			 // differs from this method's own parameter order.
			 @Override
			 public void onPaymentCallback(TDSGlobalPaymentResult tdsGlobalPaymentResult, Object o) {
				 //支付结果回调。result.code == 0 表示支付成功。debugMessage 表示支付结果提示文本，仅供开发调试使用
				 if (tdsGlobalPaymentResult.code == 0){
					 UnityPlayer.UnitySendMessage("TDSG", "TDSGPaySuccess", "");
				 }else{
					 // 支付失败
					 UnityPlayer.UnitySendMessage("TDSG", "TDSGPayCancel", "");
				 }
			 }
		 });
    }

    public void QueryProducts(List<String> productIds)
    {
        Log.d("TDSG","QueryProducts Start");
        TDSGlobalSDK.queryWithProductIds(productIds, new TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult tdsGlobalPaymentResult, List<TDSGlobalSkuDetails> details) {
				// Each detail appends "|id|price", followed by "#" unless it is the last one. For
				// A at 1.99 and B at 2.99, res goes "" → "|A|1.99" → "|A|1.99#" →
				// "|A|1.99#|B|2.99", keeping a leading "|". An empty list sends "".
				String res = "";
				// Results are sent only when debugMessage is empty; on other results nothing
				// reaches Unity.
				if("".equals(tdsGlobalPaymentResult.debugMessage)){
					int i=0;
					for (TDSGlobalSkuDetails detail:details) {
						res = String.format("%s|%s",res,String.format("%s|%s",detail.productId,detail.price));
						i++;
						// i counts the details handled so far, so "#" is added only while more
						// remain. This makes "#" a separator, never a trailer.
						if(i<details.size()){
							res = String.format("%s#",res);
						}
					}
					Log.d("TDSG","Query Products Result " + res);
					UnityPlayer.UnitySendMessage("TDSG", "TDSGProductResult", res);
			}
            }
        });
    }
    
    //商店评论
    public void StoreReview()
    {
        TDSGlobalSDK.storeReview();
    }

    public void SetCurrentUserPushServiceEnable(boolean enable)
    {
         TDSGlobalSDK.setCurrentUserPushServiceEnable(enable);
    }

    public boolean GetIsCurrentUserPushServiceEnable()
    {
        return TDSGlobalSDK.isCurrentUserPushServiceEnable();
    }
}
