/*
 * Holds SDK-wide static settings and resolves server hosts and partner values at run time. The
 * sign-in and payment listeners and the locale are public static fields that other code assigns
 * and reads, so they are shared across the process. Each host getter checks a system property,
 * then a third-party value read through XDHelper, then falls back to a string resource or, for the
 * push host, a built-in address.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.Locale;

public class CometOptions {
	
	public static int version = 8;
	 
    /**
     * Static and unsynchronised, so the last assignment wins for every later reader, and the same
     * holds for lang and m_payment_delegete.
     */
    public static SDKTxwyPassport.SignInDelegete m_signin_delegete;
    public static Locale lang;
    public static com.soldevel.passport.sdk.SDKTxwyPassport.PaymentListener m_payment_delegete;
    
    
    /**
     * A non-empty third-party value named txwysdk_host overrides the HOST string resource, and a
     * system property of that name overrides both. The other host getters follow the same rule
     * with their own keys.
     */
    public static String getHost(Activity ctx)
	{
    	// The third-party value is looked up first and passed as the default, so a set system
    	// property wins even when a third-party value exists. For example, property "a" and
    	// third-party "b" yield "a", and empty results from both fall through to the resource.
    	String host = System.getProperty("txwysdk_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_host"));
    	if(host.length()>0){
			return host;
		}
        // The resource is looked up by name at run time through XDHelper.getIdentifier, so the app
        // must define a string named HOST, and each later getter needs its own named string.
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "HOST", "string"));
	}

    public static String getForgetPasswordHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_forget_password_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_forget_password_host"));
        if(host.length()>0){
        	return host;
        }
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "FORGET_PASSWORD_HOST", "string"));
    }

    public static String getPayHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_pay_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_pay_host"));
    	if(host.length()>0){
			return host;
		}
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "PAY_HOST", "string"));
    }

    public static String getThirdPayHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_third_pay_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_third_pay_host"));
    	if(host.length()>0){
			return host;
		}
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "THIRD_PAY_HOST", "string"));
    }
    
    public static String getServiceCenterHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_service_center_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_service_center_host"));
    	if(host.length()>0){
			return host;
		}
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "SERVICE_CENTER_HOST", "string"));
    }
    
    public static String getUserCenterHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_user_center_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_user_center_host"));
    	if(host.length()>0){
			return host;
		}
        return  ctx.getResources().getString(com.soldevel.passport.xdsdk.XDHelper.getIdentifier(ctx, "USER_CENTER_HOST", "string"));
    }
    
    /** The push-content server, with its scheme; the same rule, falling back to the push host the passport always used. */
    public static String getPushHost(Activity ctx)
    {
    	String host = System.getProperty("txwysdk_push_host", com.soldevel.passport.xdsdk.XDHelper.getThirdParty(ctx,"txwysdk_push_host"));
    	// Unlike the other host getters, no resource is consulted, so an empty property together
    	// with an empty third-party value yields the built-in address.
    	return host.length() > 0 ? host : "http://push.passport-portal.example";
    }

    /**
     * Returns the third-party value for wegames_game_code, or an empty string when that value is
     * null or empty, so callers never receive null.
     */
    public static String getWegamesGameCode(Activity activity){
    	String wegames_game_code = XDHelper.getThirdParty(activity,"wegames_game_code");

        if(!TextUtils.isEmpty(wegames_game_code)){
        	return  wegames_game_code;
        }
        return  "";
    }
    
    /**
     * Follows the same rule for wegames_secret, where an empty string means the value is not set.
     */
    public static String getWegamesSecret(Activity activity){
    	String wegames_secret = XDHelper.getThirdParty(activity,"wegames_secret");
    	
        if(!TextUtils.isEmpty(wegames_secret)){
        	return  wegames_secret;
        }
        return  "";
    }
   
}
