/*
 * Loads the refund list for the region given to newInstance, draws one row per entry, and removes
 * a row each time its product is repaid. A repay counts when one started here returns code 0, or
 * when the subject bound through bindUpdateRepaySubject emits an order. The refunds list is the
 * state all of these share; showRefundsOrComplete redraws it and, once a load has succeeded and
 * nothing is left, calls the completion callback and dismisses. All subscriptions go into one
 * CompositeDisposable that onDestroy clears.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.R;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's refunded orders that must be paid back, one row each with a repay button. A row
 * goes when its product is paid again (through the pay flow, or an earlier purchase the server has
 * now accepted); when no row is left the repay is complete.
 */
public class RepayProductListDialogFragment extends DialogFragment {
    public static final String TAG = "RepayProductListDialogFragment";
    private static final String ARG_REGION = "region";

    public interface RepayCompleteCallback {
        void onComplete();
    }

    /**
     * Rows in display order; a load replaces the whole list and each repay removes one entry.
     */
    private final List<RefundDetails> refunds = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays false until a load succeeds, so an empty list before then never counts as a finished
     * repay.
     */
    private boolean refundsLoaded;
    private RepayCompleteCallback repayCompleteCallback;
    private LinearLayout listView;

    /**
     * The region goes in the arguments Bundle so it survives the framework recreating the
     * fragment.
     */
    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REGION, region);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRepayCompleteCallback(RepayCompleteCallback repayCompleteCallback) {
        this.repayCompleteCallback = repayCompleteCallback;
    }

    public void bindUpdateRepaySubject(PublishSubject<XDGOrderInfo> subject) {
        // Observed on the main thread because onRepaid redraws views; an error is logged and ends
        // this subscription, so later orders are no longer seen.
        disposables.add(subject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderInfo -> onRepaid(orderInfo.productId), e -> XDLogger.e("repay update error: " + e.getMessage())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(Res.getStringValue(activity, "tds_repay_title"));
        root.addView(title);
        listView = new LinearLayout(activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView);
        // listView is assigned first so the load's callbacks have a container; every new view
        // starts a fresh load.
        loadRefunds();
        return root;
    }

    private void loadRefunds() {
        // Only "CN", in any case, picks the CN component; any other region, or none, uses the
        // global one.
        Observable<RefundDetailsWrapper> observable = "CN".equalsIgnoreCase(getArguments().getString(ARG_REGION))
                ? CNPaymentComponent.queryRefundList()
                : TDSGlobalPaymentComponent.getInstance().fetchRefundList();
        NetRespObserver<RefundDetailsWrapper> observer = new NetRespObserver<>(new OnNetReqResultListener<RefundDetailsWrapper>() {
            @Override
            public void onSuccess(RefundDetailsWrapper data) {
                // The reply replaces the list instead of merging with it; a null reply or a null
                // list leaves it empty, which completes at once.
                refunds.clear();
                if (data != null && data.refundDetailsList != null) {
                    refunds.addAll(data.refundDetailsList);
                }
                refundsLoaded = true;
                // Orders repaid while the list loaded leave it empty: the repay is complete.
                showRefundsOrComplete();
            }

            @Override
            public void onFailure(int code, XDGError error) {
                XDLogger.e("load repay list error: " + error.getMessage());
                if (listView != null) {
                    listView.removeAllViews();
                    TextView retryView = new TextView(getActivity());
                    retryView.setText(Res.getStringValue(getActivity(), "tds_network_error_retry"));
                    // Each retry starts a new load with its own observer added to disposables.
                    retryView.setOnClickListener(v -> loadRefunds());
                    listView.addView(retryView);
                }
            }
        });
        // Adding the observer lets onDestroy dispose a request that is still in flight.
        disposables.add(observer);
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // they touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void showRefunds() {
        if (listView == null) {
            return;
        }
        // Rows are rebuilt from scratch on every call, so the screen always matches refunds.
        listView.removeAllViews();
        Activity activity = getActivity();
        for (RefundDetails details : refunds) {
            // Inflated without attaching so the row gets listView's layout params, then added
            // explicitly.
            View row = LayoutInflater.from(activity).inflate(R.layout.xdg_pay_itemview_refund_product, listView, false);
            ((TextView) row.findViewById(R.id.orderIdTextView)).setText(details.productName == null ? details.productId : details.productName);
            ((TextView) row.findViewById(R.id.priceTextView)).setText(details.price);
            row.findViewById(R.id.repayTextView).setOnClickListener(v -> repay(details));
            listView.addView(row);
        }
    }

    private void repay(RefundDetails details) {
        // Only this refund's trade number and product are passed; the three empty strings fill the
        // remaining arguments.
        XDGPayment.payWithProduct(details.tradeNo, details.productId, "", "", "", new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Only code 0 removes the row; any other result leaves it for another try.
                if (result.code == 0) {
                    onRepaid(details.productId);
                }
            }
        });
    }

    private void onRepaid(String productId) {
        for (int i = 0; i < refunds.size(); i++) {
            // Removes just the first match: with two refunds for product p1, one repay leaves one
            // row. Rows with a null productId never match, and an unknown id only triggers a
            // redraw.
            if (refunds.get(i).productId != null && refunds.get(i).productId.equals(productId)) {
                refunds.remove(i);
                break;
            }
        }
        showRefundsOrComplete();
    }

    private void showRefundsOrComplete() {
        showRefunds();
        // The callback runs before the dismiss, and dismissAllowingStateLoss does not throw when
        // the state has already been saved.
        if (refundsLoaded && refunds.isEmpty()) {
            if (repayCompleteCallback != null) {
                repayCompleteCallback.onComplete();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription, so no callback redraws a destroyed view.
        disposables.clear();
        super.onDestroy();
    }
}
