/*
 * Keeps the inline web payment choices (channel, payment type and selected region) as strings in
 * one named SP store, so they outlast this object. getInstance builds the single shared object on
 * first use, and every setter writes under its public key while the matching getter reads that key
 * back, giving null if nothing was stored.
 */
package com.tds.xdg.core.entities;

import com.tds.xdg.architecture.utils.SP;

public class InlineWebPayConfig {
    /**
     * Set once by getInstance; the outer null check lets later calls skip the class lock.
     */
    private static InlineWebPayConfig INSTANCE;
    private static final String SP_CONFIG_NAME = "xd_intl_sp_inline_web_pay_name";
    public static final String SP_KEY_PAYMENT_CHANNEL = "sp_key_payment_channel";
    public static final String SP_KEY_PAYMENT_TYPE = "sp_key_payment_type";
    public static final String SP_KEY_SELECTED_REGION = "sp_key_selected_region";
    private final SP mSP;

    private InlineWebPayConfig(){
        // Every key below lives in this one store, named by SP_CONFIG_NAME.
        mSP = SP.getSP(SP_CONFIG_NAME);
    }

    public static InlineWebPayConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (InlineWebPayConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InlineWebPayConfig();
                }
            }
        }
        return INSTANCE;
    }

    public void setPaymentChannel(String paymentChannel){
        mSP.putString(SP_KEY_PAYMENT_CHANNEL, paymentChannel);
    }

    public String getPaymentChannel(){
        return mSP.getString(SP_KEY_PAYMENT_CHANNEL, null);
    }

    public void setPaymentType(String payType){
        mSP.putString(SP_KEY_PAYMENT_TYPE, payType);
    }

    public String getPaymentType(){
        return mSP.getString(SP_KEY_PAYMENT_TYPE, null);
    }

    public void setSelectedRegion(String selectedRegion){
        mSP.putString(SP_KEY_SELECTED_REGION, selectedRegion);
    }

    public String getSelectedRegion(){
        return mSP.getString(SP_KEY_SELECTED_REGION, null);
    }
}
