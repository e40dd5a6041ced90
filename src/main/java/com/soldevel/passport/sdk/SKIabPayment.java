/*
 * Runs a single in-app purchase through the IapPlugin billing plugin and the game's pay server.
 * The static payWithProductID builds an instance, stores the order parameters and calls
 * startPayment. The chain then runs in order: perperPay picks the plugin mode, requestProductInfo
 * looks up the product, getOrderID fetches an order id, requestPayment opens the plugin purchase,
 * submit posts the receipt to the server, and finishPay reports the result. Each step fills fields
 * that later steps read from worker threads or plugin callbacks: mDetails, mProductName, mOrderID
 * and mPlugin. The listed failure branches end in invoke(false), which notifies the listener on
 * the UI thread.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKIabPayment {
    private Activity mActivity;
    private  SDKTxwyPassport.PaymentListener mListener;
    private SkuDetails mDetails;
    static final String TAG = "SKIabPayment";
    /**
     * Points at the most recently constructed instance; the constructor sets it, and invoke and
     * finalize clear it.
     */
    private static SKIabPayment ourInstance=null;

    public static SKIabPayment getInstance() {
        return ourInstance;
    }

    public SKIabPayment(Activity activity) {
        ourInstance = this;
        mActivity = activity;
    }

    @Override
    protected void finalize(){
        if (ourInstance == this) ourInstance = null;
    }

    private String mSvrID;
    private String mMark;
    private int mLevel;
    private String mProductID;
    /**
     * Each call creates a fresh instance, so concurrent calls do not share order state. The fields
     * must be set before startPayment because the whole chain reads them later from other threads
     * and callbacks.
     */
    public static void payWithProductID(Activity activity, String productID, String svrId, String mark, int level,SDKTxwyPassport.PaymentListener listener) {
        final SKIabPayment instance = new SKIabPayment(activity);
        instance.mListener = listener;
        instance.mSvrID = svrId;
        instance.mMark = mark;
        instance.mLevel = level;
        instance.mProductID = productID;
        instance.startPayment();
    }
    private IapPlugin mPlugin;
    /**
     * mPlugin must be assigned here before requestProductInfo and requestPayment use it; the mode
     * string passed to getPlugin is the only difference between the two branches.
     */
    public void perperPay(){
    	SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(mActivity);
		// Test accounts are routed to the development billing server
		if (info.uname.equals("tester01") || info.uname.equals("tester02") || info.uname.equals("tester03") || info.uname.equals("tester04") || info.uname.equals("tester05") || info.uname.equals("tester06") || info.uname.equals("tester07")) {
    		LogUtil.d(TAG, "this is development");
    		sandbox="yes";
    		mPlugin=IapPlugin.getPlugin(mActivity, "development");
    	}else {
    		LogUtil.d(TAG, "this is release");
    		mPlugin=IapPlugin.getPlugin(mActivity, "release");
    	}

    	requestProductInfo();
    }
	private String sandbox="no";
    /**
     * A null or empty product id shows error code "10" and reports failure without touching the
     * plugin or the server.
     */
    public void startPayment() {
    	if (mProductID==null || mProductID.length()==0){
    		showFail("10");
			invoke(false);
        	return;
    	}
        LogUtil.d("SDK", "Getting Order ID.");
        perperPay();
    }
    
	/**
	 * The HTTP call runs on a new thread so the caller is not blocked. The currency comes from
	 * mDetails, so this must run only after requestProductInfo has built it.
	 */
	public void getOrderID() {
        new Thread() {
	        public void run() {
				String postData = String.format(CometOptions.lang,
					"amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=73&mark=%s&level=%s&device_id=%s&adid=%s&pid=%s&l=%s",
					1,
				        CometUtility.urlencode(mDetails.getCur()),
					SP.getString(mActivity, Constants.APPID,""),
					CometUtility.urlencode(mSvrID),
					SP.getInt(mActivity, Constants.UID,0)+"",
					CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
					SP.getString(mActivity, Constants.XD_UNAME, ""),
					CometUtility.urlencode(mMark),
					mLevel,
					CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID,"")),
					CometUtility.urlencode(SP.getString(mActivity, Constants.ADVERTISING_ID,"")),
					CometUtility.urlencode(mProductID),
					CometUtility.urlencode(SP.getString(mActivity, Constants.LANGUAGE,"")));
				String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));
				// One specific app id switches the request to the sandbox order path over plain
				// http.
				if(SP.getString(mActivity, Constants.APPID,"").equals("10000000")){
					url = String.format("http://%s/pay/sandbox/getorder.ashx?", CometOptions.getPayHost(mActivity));
				}
				JSONObject data = HttpHelper.get(url + postData, mActivity);
				LogUtil.d("SDK", url + postData);
				LogUtil.d("SDK", data.toString());
				int ret=0;
				String msg="";
				// A "code" key overrides "ret" when both are present, and "Msg" overrides "msg";
				// missing keys leave ret at 0 and msg empty.
				if (data.has("ret")) {
					try {
					    ret = data.getInt("ret");
					} catch (JSONException e) {
					    e.printStackTrace();
					}catch (Exception e) {
					    e.printStackTrace();
					}
				}
				if (data.has("code")) {
					try {
					    ret = data.getInt("code");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				if (data.has("msg")) {
					try {
					    msg = data.getString("msg");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				if (data.has("Msg")) {
					try {
					    msg = data.getString("Msg");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				// A nonzero status shows the server's message as a toast and reports failure.
				if (ret != 0){
					if(ret!=0){
						XDHelper.showToast(mActivity, msg);
						invoke(false);
					}
					return;
				}
				
				// On success the message field carries the order id, and an empty id counts as
				// failure.
				mOrderID = msg;
				if (mOrderID.isEmpty()) {
					invoke(false);
					return;
				}
				// requestPayment reports its own failures through invoke, so nothing more is
				// needed here.
				if(!requestPayment()){
					return;
				}
			}
		}.start();
    }
    private String mOrderID;
	private String mProductName;
    private String mRequestId = null;
    /**
     * Looks up the ERROR_INFO string resource by name and formats the code into it, so "10" is
     * inserted wherever the resource's format placeholder sits.
     */
    private void showFail(String code) {
		String error_info = mActivity.getResources().getString(
				XDHelper.getIdentifier(mActivity, "ERROR_INFO", "string"));
		XDHelper.showToast(mActivity, String.format(error_info, code));
	}

    /**
     * Posts the plugin receipt and transaction id on a worker thread, then parses ret and msg with
     * the same override rules as getOrderID. A present "price" is passed on as its string, or as
     * "" if reading it fails; an absent one becomes "ok". finishPay runs back on the UI thread.
     */
    private void submit(final String sign_data,final String tx_id) {
    	new Thread() {
	        public void run() {
	        	final String postData=String.format(CometOptions.lang,"signdata=%s&txid=%s&appid=%s",
	        			CometUtility.urlencode(sign_data),CometUtility.urlencode(tx_id),CometUtility.urlencode(XDHelper.getThirdParty(mActivity,"txwysdk_sk")));
	        	String url=String.format(CometOptions.lang,"https://%s/pay/tstore/callback.ashx",CometOptions.getPayHost(mActivity));
				JSONObject data=HttpHelper.post(url, postData, mActivity);
	        	LogUtil.d("SDK", url+postData);
				LogUtil.d("SDK", data.toString());
				int ret = 0;
				String msg="";
				String price="";
				if (data.has("ret")) {
					try {
					    ret = data.getInt("ret");
					} catch (JSONException e) {
					    e.printStackTrace();
					}catch (Exception e) {
					    e.printStackTrace();
					}
				}
				if (data.has("code")) {
					try {
					    ret = data.getInt("code");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				if (data.has("msg")) {
					try {
					    msg = data.getString("msg");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				if (data.has("Msg")) {
					try {
					    msg = data.getString("Msg");
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				if(ret!=0){
					XDHelper.showToast(mActivity, msg);
					invoke(false);
					return;
				}
				if (data.has("price")) {
					try {
						price = data.getString("price");
					} catch (JSONException e) {
						price="";
					    e.printStackTrace();
					}
				}else{
					price="ok";
				}
				final String price_ui=price;
				mActivity.runOnUiThread(new Runnable() {
	    			 @Override  
			            public void run() {  
	    				 finishPay(price_ui);
			            }  
			        });
				}
	    	}.start();
    }
    public void finishPay(String price){
    	// An empty price means the price could not be read, and it is reported as failure.
    	if (price.equals("")) {
			invoke(false);
			return;
		}
		invoke(true);
		// "ok" means the server sent no price, so only the listener is told. Otherwise the price
		// is parsed, so " 1100 " becomes 1100, while non-numeric text becomes 0 and is still sent
		// to ThirdParty with KRW.
		if (!price.equals("ok")) {
			int amount = 0;
			try {
				amount = Integer.parseInt(price.trim());
			} catch (NumberFormatException e) {
				amount = 0;
			}
			 ThirdParty.paymentSuccess(mActivity, mProductID, amount, mOrderID, "KRW", "");
		}
    }
    /**
     * Posts to the UI thread, clears the static instance, and then calls onPayment with mDetails
     * or onCancel. mListener is dereferenced without a null check.
     */
    private void invoke(final boolean success) {
    	mActivity.runOnUiThread(new Runnable() {  
            @Override  
            public void run() {  
					ourInstance = null;  
			    	if(success){
			    		LogUtil.d("sdk", "onPayment start");
			    		mListener.onPayment(mDetails);
			    		 LogUtil.d("sdk", "onPayment end");
			    	}else {
			    		LogUtil.d("sdk", "onCancel start");
			    		mListener.onCancel();
			    		 LogUtil.d("sdk", "onCancel end");
					}
            }  
        });  
    }
    /**
     * Returns true only when the plugin gives back a Bundle with a non-empty "req.id"; the
     * purchase result arrives later in the callback. A false return has already reported failure.
     */
    private boolean requestPayment() {
        Bundle req = mPlugin.sendPaymentRequest(XDHelper.getThirdParty(mActivity, "txwysdk_sk"), mProductID, mProductName, mOrderID, mMark, new IapPlugin.RequestCallback() {
		@Override
			public void onResponse(IapResponse data) {
				if (data == null || data.getContentLength() <= 0) {
					Log.d(TAG, "onResponse() response data is null");
					invoke(false);
					return;
				}

				try {
					Log.d(TAG, "data:" + data.getContentToString());
					JSONObject jsonResult = new JSONObject(data.getContentToString()).getJSONObject("result");
					String code = jsonResult.getString("code");
					// Only result code "0000" moves on to the server; the receipt and txid fields
					// must both exist or the JSONException path reports failure.
					if (code.equals("0000")) {
						String receipt = jsonResult.getString("receipt");
						String tx_id = jsonResult.getString("txid");
						submit(receipt, tx_id);
					} else {
						Log.d(TAG, "code is fail");
						invoke(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					invoke(false);
				}
			}

			@Override
			public void onError(String identifier, String code, String msg) {
				Log.d(TAG, "onError() identifier:" + identifier + " code:" + code
				+ " msg:" + msg);
				invoke(false);
			}
		});
        if (req == null) {
        	Log.d(TAG, "req is null");
			invoke(false);
			return false;
        } else {
        	Log.d(TAG, req.toString());
		}
        mRequestId = req.getString("req.id");
        if (mRequestId == null || mRequestId.length() == 0) {
        	Log.d(TAG, "mRequestId is null");
			invoke(false);
			return false;
        }
        return true;
    }
    
    /**
     * Builds key=value pairs joined by "&". ConcurrentHashMap does not keep insertion order, so
     * the pair order is unspecified, and a null argument makes put throw NullPointerException.
     */
    private String makeRequest(String orderID,String mark,String productID,String productName)
    {
    	ConcurrentHashMap<String, String> mParams = new ConcurrentHashMap<String, String>();
    	mParams.put("appid", XDHelper.getThirdParty(mActivity, "txwysdk_sk"));
		mParams.put("product_id", productID);
		mParams.put("product_name", productName);
		mParams.put("tid",orderID);
		mParams.put("bpinfo",mark);
		Log.i("SDK", mParams.toString());
		StringBuffer result = new StringBuffer();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}

			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}
		return result.toString();
    }

    /**
     * Sends a product-info command. On code "0000" it scans the returned products for an id equal
     * to mProductID, stores its name and builds SkuDetails from it, then starts getOrderID. If no
     * product matches, or the code differs, the request fails.
     */
    private void requestProductInfo() {
    	String postData = makeRequestProductInfo();
    	Log.d(TAG, postData);
		Bundle req = mPlugin.sendCommandRequest(postData, new IapPlugin.RequestCallback(){
		@Override
			public void onResponse(IapResponse data) {
				if (data == null || data.getContentLength() <= 0) {
					Log.d(TAG, "onResponse() response data is null");
					invoke(false);
					return;
				}

				try {
					Log.d(TAG, "data:" + data.getContentToString());
					JSONObject jsonResult = new JSONObject(data.getContentToString()).getJSONObject("result");
					String code = jsonResult.getString("code");
					if (code.equals("0000")) {
						Log.d(TAG, "result:" + jsonResult.toString());
						JSONArray result = jsonResult.getJSONArray("product");
						for(int i = 0;i < result.length();i++){
                            Log.d(TAG, "product:" + jsonResult.toString());
                            JSONObject o = result.getJSONObject(i);
                            String productID = o.getString("id");
                            if(productID.equals(mProductID)){
                                Log.d(TAG, "productID:" + jsonResult.toString());
                                mProductName = o.getString("name");
          
                                JSONObject jo = new JSONObject();
                                jo.put("productId", mProductID);
                                jo.put("type", "inapp");
                                jo.put("price", o.getString("price"));
                                jo.put("title",o.getString("name"));
                                jo.put("description","");

                                // price_amount_micros is the integer price times 100000, so a
                                // price of "1100" gives 110000000.
                                int p = Integer.valueOf(o.getString("price")).intValue();
                                jo.put("price_amount_micros", (p * 100000));
                                jo.put("price_currency_code", "KRW");

                                mDetails = new SkuDetails(jo.toString());

                                getOrderID();
                                return;
                            }
                         }
						Log.d(TAG, "product not find");
						invoke(false);
					}else {
						Log.d(TAG, "code is fail");
						invoke(false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					invoke(false);
				}
			}

			@Override
			public void onError(String identifier, String code, String msg) {
				Log.d(TAG, "onError() identifier:" + identifier + " code:" + code
				+ " msg:" + msg);
				invoke(false);
			}
		});
        // A null Bundle or an empty "req.id" means the plugin did not accept the command, so
        // failure is reported at once.
        if (req == null) {
        	Log.d(TAG, "req is null");
			invoke(false);
			return;
        } else {
        	Log.d(TAG, req.toString());
		}
        mRequestId = req.getString("req.id");
        if (mRequestId == null || mRequestId.length() == 0) {
        	Log.d(TAG, "mRequestId is null");
			invoke(false);
        }
    }

    private String makeRequestProductInfo()
    {
    	// Sends an empty product_id list together with the app id; requestProductInfo then picks
    	// the wanted product out of the returned array by id.
    	return "{\"method\":\"request_product_info\",\"param\":{\"appid\":\"" + XDHelper.getThirdParty(mActivity, "txwysdk_sk") + "\",\"product_id\":[]}}";
    }
    
    /**
     * Resolves a resource id by name and type within the app's package; Resources.getIdentifier
     * returns 0 when nothing matches.
     */
    private static int getIdentifier(Activity ctx, String name, String defType)  {
		return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
	}
}
