/*
 * Loads the refund list through TDSGlobalPaymentComponent, filters it for display, keeps polling
 * it, and starts repayment purchases, reporting each outcome to a RepayProductListView.
 * fetchRepayList does the first load and drives the loading overlay and the error panel. Every
 * result or error then calls the view's refreshRefundDelay, which leads back to
 * startUpdateRepayListTimer; that timer repeats the fetch quietly through updateRepayList.
 * repayProduct cancels pending work, pays for the chosen product and, on success, drops that order
 * from the shown list. Network calls run on the io scheduler and their results arrive on the main
 * thread; destroy cancels everything held in subscriptions and timerSubscription.
 */
package com.tds.xdg.core.component.payment.repay;

import android.app.Activity;
import android.content.Context;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.Subscription;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.RefundDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RepayProductListPresenter {

    /**
     * Holds every fetch subscription, including one for each timer tick; cancelPreTask
     * unsubscribes all of them and clears the list.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * The filtered list most recently sent to the view; repayProduct builds its updated list from
     * it.
     */
    private List<RefundDetails> oldUiRefundList = new ArrayList<>();

    private List<RefundDetails> originRefundList = new ArrayList<>();

    private RepayProductListView view;

    /**
     * The polling timer; while it is still subscribed, startUpdateRepayListTimer starts no second
     * timer.
     */
    private Subscription timerSubscription;

    /**
     * The user id from the last successful first fetch, or empty before one arrives; the fragment
     * passes it to openClientReport.
     */
    private String reportUserId = "";

    private RepayProductListPresenter() {
    }

    public RepayProductListPresenter(RepayProductListView view) {
        this.view = view;
    }

    private void addToSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void startUpdateRepayListTimer() {
        // Because refreshRefundDelay is called after every fetch, this early return keeps those
        // repeated calls from stacking up timers.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            return;
        }
        TDSLogger.i("startUpdateRepayListTimer");
        // The first tick comes after 1 second and later ticks every 6 seconds, at 1 s, 7 s, 13 s
        // and so on. Each tick calls updateRepayList.
        timerSubscription = Observable.interval(1, 6, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateRepayList());
    }

    public void fetchRepayList() {
        addToSubscription(TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when the subscription is made, before the request finishes,
                        // so the overlay appears and any earlier error panel is hidden.
                        view.showLoading(true);
                        view.showRefreshFailView(false);
                    }

                    @Override
                    public void onCompleted() {
                        view.showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading(false);
                        // On failure, polling is still requested and the retry panel is shown.
                        view.refreshRefundDelay();
                        view.showRefreshFailView(true);
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWarpper) {
                        // Example of the filter: from [A Android "refund", B iOS, C Android
                        // "supplying", D iOS] the list kept is [A, D]. A non-iOS record stays only
                        // with status "refund", and only the last iOS record is kept, appended at
                        // the end whatever its status.
                        reportUserId = refundDetailsWarpper.userId;
                        List<RefundDetails> refundDetailsList = refundDetailsWarpper.refundDetailsList;
                        // isEnd is based on the unfiltered list, so the dialog closes only when
                        // the server returns no records at all.
                        boolean isEnd = refundDetailsList.size() == 0;
                        int size = refundDetailsList.size();
                        List<RefundDetails> filterRefundList = new ArrayList<>();
                        // 如果是ios 只取最后一条记录，设置 containIos = true，添加到filterRefundList中。
                        boolean containIos = false;
                        RefundDetails iosDetails = null;

                        for (int i = 0; i < size; i++) {
                            RefundDetails refundDetails = refundDetailsList.get(i);
                            if (refundDetails.platform.equals("iOS")) {
                                iosDetails = refundDetails;
                                containIos = true;
                            } else if ("refund".equals(refundDetails.refundStatus)) {
                                filterRefundList.add(refundDetails);
                            }
                        }
                        if (containIos) {
                            filterRefundList.add(iosDetails);
                        }
                        view.updateView(filterRefundList, isEnd);

                        oldUiRefundList = filterRefundList;
                        originRefundList = refundDetailsList;

                        // Polling is requested after every result; the timer guard makes this a
                        // no-op once the timer runs.
                        view.refreshRefundDelay();
                    }
                }));
    }

    /**
     * Repeats the fetch and filter of fetchRepayList without touching the overlay, the error panel
     * or reportUserId; an error only asks again for polling.
     */
    private void updateRepayList() {
        addToSubscription(TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.refreshRefundDelay();
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWarpper) {
                        List<RefundDetails> refundDetailsList = refundDetailsWarpper.refundDetailsList;
                        boolean isEnd = refundDetailsList.size() == 0;
                        int size = refundDetailsList.size();
                        List<RefundDetails> filterRefundList = new ArrayList<>();
                        // 如果是ios 只取最后一条记录，设置 containIos = true，添加到filterRefundList中。
                        boolean containIos = false;
                        RefundDetails iosDetails = null;
                        for (int i = 0; i < size; i++) {
                            RefundDetails refundDetails = refundDetailsList.get(i);
                            if (refundDetails.platform.equals("iOS")) {
                                iosDetails = refundDetails;
                                containIos = true;
                            } else if ("refund".equals(refundDetails.refundStatus)) {
                                filterRefundList.add(refundDetails);
                            }
                        }
                        if (containIos) {
                            filterRefundList.add(iosDetails);
                        }

                        view.updateView(filterRefundList, isEnd);

                        oldUiRefundList = filterRefundList;
                        originRefundList = refundDetailsList;

                        view.refreshRefundDelay();
                    }
                }));
    }

    public void repayProduct(RefundDetails refundDetails) {
        // Cancels every fetch and the timer first, so that no poll replaces the list while the
        // payment is in progress. Polling resumes through refreshRefundDelay in the payment
        // callback.
        cancelPreTask();
        if (view == null || view.getContext() == null) {
            return;
        }
        OrderInfo orderInfo = new OrderInfo(
                refundDetails.orderId, refundDetails.productId, "", "", "", 1, 0, "", false
        );
        // The view's context is cast to Activity, so the view must return an Activity from
        // getContext.
        TDSGlobalPaymentComponent.getInstance().payWithProduct((Activity) view.getContext(),
                refundDetails.productId,
                new TDSGlobalPaymentCallback<Object>(orderInfo) {

                    @Override
                    public void onPaymentCallback(TDSGlobalPaymentResult tdsGlobalPaymentResult, Object data) {
                        // On code 0, records with the paid orderId are marked "supplying" and,
                        // together with any already "supplying", left out. Example: shown [A order
                        // 1, B order 2], paying order 2 leaves [A].
                        if (tdsGlobalPaymentResult.code == 0) {
                            // 本地界面的展示也要同步更新
                            List<RefundDetails> newRefundDetailsList = new ArrayList<>();

                            for (RefundDetails curDetails : oldUiRefundList) {
                                if (curDetails.orderId == refundDetails.orderId) {
                                    curDetails.refundStatus = "supplying";
                                }
                                if (!"supplying".equals(curDetails.refundStatus)) {
                                    newRefundDetailsList.add(curDetails);
                                }
                            }
                            // noRefund is passed as false even when the new list is empty, so the
                            // dialog stays open until a later poll gets an empty server list.
                            view.updateView(newRefundDetailsList, false);
                            oldUiRefundList = newRefundDetailsList;
                            view.refreshRefundDelay();
                            view.repaySuccess(refundDetails);
                        } else {
                            // 补款失败
                            TDSLogger.i("补款失败:" + tdsGlobalPaymentResult.code + "," + tdsGlobalPaymentResult.debugMessage);
                            // On failure, polling resumes and the result code chooses the message
                            // in showErrorView.
                            view.refreshRefundDelay();
                            view.showErrorView(new Throwable(tdsGlobalPaymentResult.debugMessage), tdsGlobalPaymentResult.code);
                        }
                    }
                });
    }

    /**
     * Cancels all fetches and the timer. The subscriptions list is cleared, so the presenter can
     * still start new fetches afterwards.
     */
    public void destroy() {
        cancelPreTask();
    }

    private void cancelPreTask() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // timerSubscription is unsubscribed but not reset to null; startUpdateRepayListTimer
        // treats an unsubscribed timer as absent and starts a new one.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    public String getReportUserId() {
        return reportUserId;
    }

    public interface RepayProductListView {
        Context getContext();

        void showLoading(boolean show);

        void updateView(List<RefundDetails> refundDetailsList, boolean noRefund);

        void showErrorView(Throwable throwable, int code);

        void showRefreshFailView(boolean show);

        void repaySuccess(RefundDetails refundDetails);

        void refreshRefundDelay();
    }
}
