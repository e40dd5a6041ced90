/*
 * Sends fixed Adjust events for account and game milestones: registration, login, role creation,
 * reaching certain levels, and purchases. Each static method logs the call, builds an AdjustEvent
 * from a hard-coded token and passes it to Adjust.trackEvent, with no shared state and no required
 * call order.
 */
package com.soldevel.passport.xdsdk;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.soldevel.passport.xdsdk.utils.LogUtil;

public class AdjustHelper {

	private static final String TAG = "SDK AdjustHelper";
	
	public static void TrackRegisterEnvent(){
		LogUtil.d(TAG,"Adjust-TrackRegisterEnvent");
		String EventToken = "gv6ru1";
		LogUtil.v(TAG,"Adjust-TrackRegisterEnvent: "+EventToken);
		AdjustEvent event = new AdjustEvent(EventToken);
		Adjust.trackEvent(event);
	}
	
	public static void TrackLoginEnvent(){
		LogUtil.d(TAG,"Adjust-TrackLoginEnvent");
		String EventToken = "ooi8hf";
		LogUtil.v(TAG,"Adjust-TrackLoginEnvent: "+EventToken);
		AdjustEvent event = new AdjustEvent(EventToken);
		Adjust.trackEvent(event);
	}
	
	/**
	 * Only levels 1, 5 and 15 map to a token. Any other level is logged at debug level and sends
	 * nothing, and the Integer is unboxed for each comparison.
	 */
	public static void TrackLevelEnvent(Integer level){
		LogUtil.d(TAG,"Adjust-TrackLevelEnvent level:"+level);
		if(level == 1){
			String EventToken = "sjk8l5";
			LogUtil.v(TAG,"Adjust-TrackLevelEnvent: "+EventToken);
			AdjustEvent event = new AdjustEvent(EventToken);
			Adjust.trackEvent(event);
		}
		else if(level == 5){
			//五级
			String EventToken = "nzuxt3";
			LogUtil.v(TAG,"Adjust-TrackLevelEnvent: "+EventToken);
			AdjustEvent event = new AdjustEvent(EventToken);
			Adjust.trackEvent(event);
		}
		else if(level == 15){
			//15级
			String EventToken = "2h9h9t";
			LogUtil.v(TAG,"Adjust-TrackLevelEnvent: "+EventToken);
			AdjustEvent event = new AdjustEvent(EventToken);
			Adjust.trackEvent(event);
		}
		
	}
	
	public static void TrackCreateRoleEnvent(){
		LogUtil.d(TAG,"Adjust-TrackCreateRoleEnvent");
		String EventToken = "krqqyf";
		LogUtil.v(TAG,"Adjust-TrackCreateRoleEnvent: "+EventToken);
		AdjustEvent event = new AdjustEvent(EventToken);
		Adjust.trackEvent(event);
	}
	
	
	/**
	 * A purchase can send two events. When productID is non-empty it is itself used as an event
	 * token, and then a fixed revenue event carries the price and currency.
	 */
	public static void TrackPayEnvent(Integer price,String currency,String productID){
		LogUtil.d(TAG,"Adjust-TrackPayEnvent_price:"+price +"   currency:"+ currency);
		// Any exception is caught here, so the caller never sees a failure. A null productID
		// throws before either event is built, so neither event is sent and only the stack trace
		// is printed.
		try{
			if(productID.length()>0){
				LogUtil.v(TAG,"Adjust-TrackPayEnvent: "+productID );
				AdjustEvent event = new AdjustEvent(productID);
				Adjust.trackEvent(event);
			}
			LogUtil.v(TAG,"Adjust-TrackPayEnvent: iblqje"  );
			AdjustEvent event = new AdjustEvent("iblqje");
			// The price arrives as an Integer, so a whole amount such as 99 is reported as 99.0
			// and fractional amounts cannot be passed through this method.
			event.setRevenue(price, currency);
			Adjust.trackEvent(event);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}
}
