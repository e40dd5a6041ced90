/*
 * Shows a full-screen dialog that asks the user whether a purchase is finished. Cancel reports
 * result code 1 and closes the dialog. Confirm queries the order through TDSGlobalPaymentComponent
 * and maps the returned order status to a TDSGlobalPaymentResult code for the callback set in
 * newInstance, then shows a toast and closes. If the first query fails or is still pending, a
 * second query runs 3 seconds later through a PublishSubject that onViewCreated creates and
 * subscribes, and queryResultReqCount decides whether a result is final. onDestroyView ends both
 * subscriptions and completes the subject.
 */
package com.tds.xdg.core.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taptap.reactor.Subscription;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.models.InlineWebPayQueryResultRetryAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;

import java.util.concurrent.TimeUnit;

/**
 * 支付后的结果确认对话框
 */

public class DialogPaymentResultConfirm extends SafeDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores the ids and handleIntentExtra reads them back.
     */
    private static final String KEY_CLIENT_ID = "key_for_game_client_id";
    private static final String KEY_ORDER_ID = "key_for_order_id";

    private String clientId;
    private String orderId;

    /**
     * Counts queries started, whether by a click or by a retry, and is never reset. A failed or
     * pending result is final only when this is above 1. For example, a first query that returns
     * "pending" has count 1 and schedules a retry; if the retry also returns "pending", the count
     * is 2 and code 2 is reported.
     */
    private int queryResultReqCount = 0 ;

    //支付结果查询重试action
    private PublishSubject<InlineWebPayQueryResultRetryAction> retryActionPublishSubject = null;

    //支付结果查询订阅
    private Subscription fetchPaymentResultSubscription;

    //支付结果查询重试订阅
    private Subscription retryActionSubscription;

    /**
     * Receives code 0 for paid or charged, 1 for a user cancel or a banned order, 2 for still
     * pending after a retry, -1 for a failed query and -2 for any other status.
     */
    private TDSGlobalPaymentCallback<Object> paymentCallback;

    /**
     * A null id is left out of the Bundle, so it reads back as null. The callback is kept in a
     * field, not in the arguments.
     */
    public static DialogPaymentResultConfirm newInstance(String clientId, String orderId, TDSGlobalPaymentCallback<Object> callback) {
        final DialogPaymentResultConfirm confirm = new DialogPaymentResultConfirm();
        Bundle args = new Bundle();
        if(clientId != null){
            args.putString(KEY_CLIENT_ID, clientId);
        }
        if(orderId != null){
            args.putString(KEY_ORDER_ID, orderId);
        }
        confirm.setArguments(args);
        confirm.setPaymentCallback(callback);
        return confirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title and applies the full-screen theme; onStart then sets the window
        // to full screen.
        int style = STYLE_NO_TITLE;
        int theme = R.style.theme_full_screen_dialog;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        setupDialogFullScreen();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_result_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the ids before the buttons are wired, so any query started from a click already
        // has them.
        handleIntentExtra();
        TextView titleTv = view.findViewById(R.id.tv_title);
        titleTv.setText(R.string.xdg_purchase_result_confirm);
        TextView contentTextView = view.findViewById(R.id.tv_content);
        contentTextView.setText(R.string.xdg_confirm_purchase_complete);
        TextView cancelButton = view.findViewById(R.id.tv_cancel_button);
        cancelButton.setText(R.string.tds_cancel);
        cancelButton.setOnClickListener(this);
        TextView confirmButton = view.findViewById(R.id.tv_confirm_button);
        confirmButton.setText(R.string.xdg_purchase_completed);
        confirmButton.setOnClickListener(this);

        // A new subject is made for each view, because onDestroyView completes and clears the
        // previous one. listenRetryAction must run after this line because it subscribes to this
        // field.
        retryActionPublishSubject = PublishSubject.create();
        listenRetryAction();
    }


    /**
     * 初始化时接收数据
     */
    private void handleIntentExtra(){
        final Bundle args = getArguments();
        if(args != null){
            clientId = args.getString(KEY_CLIENT_ID, null);
            orderId = args.getString(KEY_ORDER_ID, null);
        }
    }

    /**
     * 监听重试，延迟3秒后重新查询
     */
    private void listenRetryAction() {
        // Each action is held for 3 seconds, then handled on the main thread by repeating the
        // query with retry=true. An error is only logged, and it ends this subscription, so no
        // further retries are delivered.
        retryActionSubscription = retryActionPublishSubject
                .delay(3,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InlineWebPayQueryResultRetryAction>() {
                    @Override
                    public void call(InlineWebPayQueryResultRetryAction inlineWebPayQueryResultRetryAction) {
                        fetchPaymentResultInfo(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSLogger.e("retry to fetch payment result info throws an error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * 查询支付结果
     */
    private void fetchPaymentResultInfo(final boolean retry){
        // Skips the query when the click helper reports a fast repeat. The delayed retry passes
        // through this same check.
        if(CheckClickHelper.isFastDoubleClick()){
            return;
        }

        // Incremented before the request, so the callback sees a count that includes this query.
        ++queryResultReqCount;
        // The request runs on the io scheduler and its callback runs on the main thread, where the
        // toasts and the dialog are handled.
        fetchPaymentResultSubscription = TDSGlobalPaymentComponent.getInstance()
                .queryOrderInfo(clientId,orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<InlineWebPayResultInfo>(new CallbackStub<InlineWebPayResultInfo>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only a query started by a click shows the loading indicator. A retry
                        // reuses the indicator from the first query, which stays up while the
                        // retry is pending.
                        if(!retry){
                            TDSToastManager.instance().showLoading(getActivity());
                        }

                    }

                    @Override
                    public void onCallback(InlineWebPayResultInfo applyVerifyInfo, TDSGlobalError error) {
                        // Shadows the parameter. It is set to true only when another query has
                        // just been scheduled, which keeps the loading indicator and the dialog
                        // open.
                        boolean retry = false;
                        String toastMessage = "";
                        // A null result and a reported error are both treated as a failed query.
                        if(applyVerifyInfo == null || error != null){
                            //查询失败
                            if(queryResultReqCount > 1){
                                // On a second or later query the failure is final. The callback
                                // gets -1 with the error message, or a fixed text when only the
                                // data was null.
                                toastMessage = Res.getStringValue(getActivity(), "tds_pay_fail");
                                if(paymentCallback != null){
                                    if(error != null){
                                        paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(-1, error.getMessage()), null);
                                    }else {
                                        paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(-1, "query inline pay order result info is null"), null);
                                    }
                                }else {
                                    TDSLogger.e("PaymentCallback is null, can't notify the result");
                                }

                            }else {
                                // The first query failed, so one delayed retry is queued instead
                                // of reporting.
                                retry = true;
                                retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                            }
                        }else {
                            // Statuses are compared without regard to case, so "PAID" counts as
                            // paid. A null status matches none of them and falls through to -2.
                            String orderStatus = applyVerifyInfo.orderStatus;
                            if(paymentCallback != null){
                                if ("paid".equalsIgnoreCase(orderStatus) || "charged".equalsIgnoreCase(orderStatus)) {
                                    toastMessage = Res.getStringValue(getActivity(), "tds_pay_success");
                                    //支付成功
                                    paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(0, "payment success and order status is: " + orderStatus), null);
                                } else if ("pending".equalsIgnoreCase(orderStatus) || "applied".equalsIgnoreCase(orderStatus)) {
                                    //支付进行中
                                    if(queryResultReqCount > 1){
                                        // Still pending or applied after the retry: reports code 2
                                        // with the incomplete-purchase message.
                                        toastMessage = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                        paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(2, "payment result status is: " + orderStatus), null);
                                    }else {
                                        retry = true;
                                        retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                                    }
                                }else if("banned".equalsIgnoreCase(orderStatus)){
                                    //被禁止
                                    toastMessage = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                    // A banned order is reported as code 1, the same code as a
                                    // user cancel.
                                    paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(1, "payment cancel due to order status is: " + orderStatus), null);
                                }else {
                                    //支付失败
                                    toastMessage = Res.getStringValue(getActivity(), "tds_pay_fail");
                                    // Any status not matched above, null included, is reported as
                                    // -2.
                                    paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(-2, "order status error: " + orderStatus), null);
                                }
                            }else {
                                // With no callback, toastMessage stays empty, so the dialog closes
                                // without a toast.
                                TDSLogger.e("PaymentCallback is null, can't notify the result");
                            }
                        }

                        // When no retry is pending, the loading indicator is removed, a toast is
                        // shown only if a message was set, and the dialog closes.
                        // dismissAllowingStateLoss lets it close even after the activity has saved
                        // its state.
                        if(!retry){
                            TDSToastManager.instance().dismiss();
                            if(!TextUtils.isEmpty(toastMessage)){
                                TDSToastManager.instance().showShortMessage(getActivity(), toastMessage);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel_button) {
            //取消结果确认
            if(paymentCallback != null){
                // A null callback still closes the dialog, but no result is reported.
                paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(1, "payment cancel by user"), null);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_confirm_button) {
            //确认已经完成购买，发起支付结果查询
            fetchPaymentResultInfo(false);
        }
    }


    @Override
    public void onDestroyView() {
        // Unsubscribing the retry listener stops any delayed retry from being delivered after the
        // view is gone. Setting the subject to null lets onViewCreated build a fresh subject if the
        // view is created again.
        if(retryActionSubscription != null && !retryActionSubscription.isUnsubscribed()){
            retryActionSubscription.unsubscribe();
        }
        if(retryActionPublishSubject != null){
            retryActionPublishSubject.onCompleted();
            retryActionPublishSubject = null;
        }
        // Unsubscribing the request in flight stops its callback from running against the removed
        // view.
        if(fetchPaymentResultSubscription != null && !fetchPaymentResultSubscription.isUnsubscribed()){
            fetchPaymentResultSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Set by newInstance. When it is null, query results are only logged and the cancel button
     * reports nothing.
     */
    public void setPaymentCallback(TDSGlobalPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }
}
