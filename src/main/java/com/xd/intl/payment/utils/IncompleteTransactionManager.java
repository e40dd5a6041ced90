/*
 * Keeps the order records of Google purchase flows that got no answer, in one shared list, and
 * replays them later. checkIncompleteTransaction4Upload asks the store for all purchases on an io
 * thread and matches each paid one to a kept record by product id. It then uploads the purchase
 * token with that record's order fields. Only when the server answers success is the record
 * removed and the purchase consumed. All list access is synchronized on the single instance, so Rx
 * callbacks and callers on other threads can share the list.
 */
package com.xd.intl.payment.utils;

import com.android.billingclient.api.Purchase;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Google purchase flows that were started and got no answer. checkIncompleteTransaction4Upload
 * looks for their paid purchases in the store, uploads each to the server for its order and
 * consumes it once the server has accepted it.
 */
public class IncompleteTransactionManager {
    private static final IncompleteTransactionManager INSTANCE = new IncompleteTransactionManager();

    /**
     * Guarded by the instance lock. The records' equality decides what counts as a duplicate in
     * addTransaction and what is removed in removeTransaction.
     */
    private final List<IncompleteTransactionBean> transactions = new ArrayList<>();

    public static IncompleteTransactionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        // Drops every kept record, including any not yet uploaded.
        transactions.clear();
    }

    public synchronized void addTransaction(IncompleteTransactionBean bean) {
        if (bean != null && !transactions.contains(bean)) {
            transactions.add(bean);
        }
    }

    public synchronized void removeTransaction(IncompleteTransactionBean bean) {
        transactions.remove(bean);
    }

    private synchronized IncompleteTransactionBean find(String productId) {
        for (IncompleteTransactionBean bean : transactions) {
            // The first record whose order has this product id wins, so if two records share a
            // product the one added earlier is used.
            if (bean.getOrderInfo() != null && productId.equals(bean.getOrderInfo().productId)) {
                return bean;
            }
        }
        return null;
    }

    public void checkIncompleteTransaction4Upload() {
        TDSGlobalPaymentComponent component = TDSGlobalPaymentComponent.getInstance();
        component.queryAllPurchase()
                .subscribeOn(Schedulers.io())
                .subscribe(purchases -> {
                    for (PurchaseDetails details : purchases) {
                        // Only paid purchases are uploaded, so a pending one waits for a later
                        // check. A purchase with a null product id could never match a record.
                        if (details.purchaseState != Purchase.PurchaseState.PURCHASED || details.productId == null) {
                            continue;
                        }
                        IncompleteTransactionBean bean = find(details.productId);
                        if (bean == null) {
                            continue;
                        }
                        XDGOrderInfo orderInfo = bean.getOrderInfo();
                        component.uploadPayCertificate(orderInfo.gameOrderId, orderInfo.productId, details.purchaseToken,
                                        bean.getXdTradeNo(), details.orderId, orderInfo.orderType, orderInfo.serverId, orderInfo.roleId, orderInfo.ext)
                                .subscribe(result -> {
                                    // A failed or null result keeps the record, so the next check
                                    // tries the upload again. The purchase is consumed only after
                                    // the server has accepted it.
                                    if (result != null && result.isSuccess) {
                                        removeTransaction(bean);
                                        component.consumeGooglePurchaseInBackground(bean.getXdTradeNo(), details.originPurchase);
                                    }
                                }, throwable -> XDLogger.w("upload incomplete transaction error: " + throwable.getMessage()));
                    }
                }, throwable -> XDLogger.w("checkIncompleteTransaction4Upload error: " + throwable.getMessage()));
    }
}
