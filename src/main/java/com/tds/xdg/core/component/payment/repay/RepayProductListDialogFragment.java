/*
 * Shows a dialog that the user cannot cancel, listing refund records that still need to be paid.
 * The user can pay for an entry from the list, and the dialog closes itself once the server
 * reports none left. onCreate creates a RepayProductListPresenter with this fragment as its view.
 * onViewCreated binds the views, reads the region, builds the list and its subscriptions, and then
 * asks the presenter for the first fetch. The presenter calls back through the
 * RepayProductListView methods. RepayAction items that the adapter posts on eventsSubject start a
 * payment, and each refreshRefundDelay call travels through refreshRefundListSubject to start the
 * presenter's polling timer.
 */
package com.tds.xdg.core.component.payment.repay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.models.Action;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.core.component.payment.repay.adapter.RefundListAdapter;
import com.tds.xdg.core.component.payment.repay.models.RefreshRefundListAction;
import com.tds.xdg.core.component.payment.repay.models.RepayAction;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.RefundDetails;

import java.io.Serializable;
import java.util.List;

public class RepayProductListDialogFragment extends SafeDialogFragment implements RepayProductListPresenter.RepayProductListView {

    public static final String ARGS_REPORT_INFO = "report_info";
    public static final int REFRESH_REFUNDS_PEROID = 5 * 1000;
    public static final String TAG = RepayProductListDialogFragment.class.getSimpleName();

    public static final String ARGUMENT_SHOW_CUSTOMER_SERVICE = "argument_show_customer_service";
    public static final String ARGUMENT_REGION = "argument_region";

    private RefundListAdapter refundListAdapter;

    private TextView titleTextView;
    private TextView subTitleTextView;

    private TextView customServiceTextView;

    private RecyclerView refundListrecyclerView;

    private LinearLayout netErrorView;

    private TextView netErrorTextView;

    private RepayCompleteCallback repayCompleteCallback;

    private RepayProductListPresenter presenter;

    /**
     * Carries the presenter's refresh requests. Each item starts the presenter's timer, which
     * ignores the request while a timer is already running. onDestroy completes this subject.
     */
    private PublishSubject<RefreshRefundListAction> refreshRefundListSubject = PublishSubject.create();

    /**
     * Empty by default, so the region.equals call in initView never runs on null when no region
     * argument is given; the value "JP" hides the customer service line.
     */
    private String region = "";

    /**
     * Passed to the adapter through bindSubject. RepayAction items posted on it carry the refund
     * details that listenToAdapterEvent hands to presenter.repayProduct.
     */
    private final PublishSubject<RepayAction> eventsSubject = PublishSubject.create();

    public void setRepayCompleteCallback(RepayCompleteCallback repayCompleteCallback) {
        this.repayCompleteCallback = repayCompleteCallback;
    }

    public RepayProductListDialogFragment() {
    }

    /**
     * Removes each OrderInfo emitted on the given subject from the adapter. refundListAdapter is
     * created in initView, so items must only arrive after the view is set up. Errors go to an
     * empty handler and are ignored.
     */
    public void bindUpdateRepaySubject(PublishSubject<OrderInfo> updateRepaySubject) {
        updateRepaySubject.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfo>() {
                               @Override
                               public void call(OrderInfo orderInfo) {
                                   refundListAdapter.reomveItem(orderInfo);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );
    }

    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_REGION, region);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void bindView(View rootView) {
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        subTitleTextView = (TextView) rootView.findViewById(R.id.subTitleTextView);
        customServiceTextView = rootView.findViewById(R.id.customServiceTextView);
        refundListrecyclerView = (RecyclerView) rootView.findViewById(R.id.refundListRecyclerView);
        netErrorView = (LinearLayout) rootView.findViewById(R.id.netErrorView);
        netErrorTextView = (TextView) rootView.findViewById(R.id.netErrorTextView);
        // Tapping the network error panel retries the full fetch; the fetch's onStart hides the
        // panel again and shows the loading overlay.
        netErrorView.setOnClickListener(v -> presenter.fetchRepayList());
    }

    /**
     * Time of the last customer service tap that was accepted, or -1 before the first one. The
     * link's onClick uses it to drop repeated taps.
     */
    private long lastClickTime = -1L;

    private void initView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Each text is looked up by resource name through Res.
        titleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_title"));
        subTitleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_sub_title"));
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));

        String gray1Text = Res.getStringValue(activity, "tds_refund_custom_service_tip");
        String gray2Text = Res.getStringValue(activity, "tds_refund_contact_custom_service");
        String gray3Text = Res.getStringValue(activity, "tds_refund_custom_service_tip_tail");

        SpannableString lightSpan = new SpannableString(gray1Text);
        int lightColor = Color.GRAY;
        // The first segment is painted gray across its whole length.
        lightSpan.setSpan(new ForegroundColorSpan(lightColor), 0, lightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The tail segment is optional; when its string is empty, only the gray lead-in and the
        // link are joined.
        SpannableString blueSpans = !TextUtils.isEmpty(gray3Text) ? new SpannableString(gray3Text) : null;

        // 超链接
        SpannableStringBuilder blueSpan2 = new SpannableStringBuilder(gray2Text);
        // The middle segment becomes a black link. Its click calls openClientReport with
        // presenter.getReportUserId(), which stays empty until a fetch has delivered a user id.
        blueSpan2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.BLACK);
            }

            @Override
            public void onClick(@NonNull View widget) {
                if (customServiceTextView.getVisibility() == View.INVISIBLE) {
                    // 客服入口隐藏时不响应点击
                    return;
                }
                // 优化连续点击问题
                if (lastClickTime == -1 || (System.currentTimeMillis() - lastClickTime) > 200) {
                    // Only the time of an accepted tap is stored. Example: taps at 1000 and 1150
                    // ms give the second one a gap of 150, which is not over 200, so it is
                    // dropped. A tap at 1250 gives a gap of 250 from 1000, so it is accepted.
                    TDSGlobalPaymentComponent.getInstance().getComponentConfig().openClientReport(presenter.getReportUserId());
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }, 0, blueSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 合并 SpannableString
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(lightSpan).append(blueSpan2);
        // The tail is appended as a plain string; blueSpans is used only to decide whether to
        // append it.
        if (blueSpans != null) {
            sb.append(gray3Text);
        }

        // In region "JP" the view is INVISIBLE, so it keeps its space but cannot be seen, and the
        // check in onClick ignores taps on it.
        customServiceTextView.setVisibility(region.equals("JP") ? View.INVISIBLE : View.VISIBLE);
        // The transparent highlight removes the pressed background on the link. LinkMovementMethod
        // is what routes touches to the ClickableSpan, so without it the link would not respond.
        customServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        customServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceTextView.setText(sb);

        refundListAdapter = new RefundListAdapter();
        refundListAdapter.bindSubject(eventsSubject);
        // Predictive item animations are turned off for this list's layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        refundListrecyclerView.setLayoutManager(linearLayoutManager);
        refundListrecyclerView.setAdapter(refundListAdapter);
        if (refundListrecyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) refundListrecyclerView.getItemAnimator()).setSupportsChangeAnimations(false); //消除change动画
        }
        // These subscriptions are made before onViewCreated calls fetchRepayList. A PublishSubject
        // delivers nothing to late subscribers, so the first refresh request and adapter events
        // must find a listener already in place.
        listenToAdapterEvent();
        listenToRefreshReFundListEvent();
    }

    private void listenToAdapterEvent() {
        // Only RepayAction items start a payment; other Action types are ignored, and errors go to
        // an empty handler.
        eventsSubject.subscribe(new Action1<Action>() {
            @Override
            public void call(Action action) {
                if (action instanceof RepayAction) {
                    RepayAction repayAction = (RepayAction) action;
                    presenter.repayProduct(repayAction.refundDetails);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    private void listenToRefreshReFundListEvent() {
        // Refresh requests are handled on the main thread by starting the presenter's timer. If
        // the subject signals an error, the loading overlay is shown only when the list is empty.
        refreshRefundListSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshRefundListAction>() {
                               @Override
                               public void call(RefreshRefundListAction refreshRefundListAction) {
                                   presenter.startUpdateRepayListTimer();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   showLoading(refundListAdapter.getItemCount() == 0);
                               }
                           }
                );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onViewCreated and the click handlers use it.
        presenter = new RepayProductListPresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Window setup is skipped when the activity is null or destroyed, or when the dialog or
        // its window is missing.
        if (activity == null || activity.isDestroyed() ||
                dialog == null ||
                dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is 360 dp wide; its height is left as the window attributes already give it.
        int width = Res.dip2px(activity, 360);
        // 设置窗口宽度
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        dialog.getWindow().setAttributes(layoutParams);
        // Back presses and outside taps do not close the dialog; the code here dismisses it from
        // updateView when no refunds remain.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tds_view_repay_list, container, false);
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to "", which keeps region non-null.
            region = bundle.getString(ARGUMENT_REGION, "");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initView writes into the views that bindView looks up, and it reads
        // the region that initArguments sets. The first fetch comes last, after the subjects have
        // subscribers.
        bindView(view);
        initArguments();
        initView();
        presenter.fetchRepayList();
    }

    @Override
    public void showLoading(boolean show) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (show) {
            // Integer.MAX_VALUE is passed as the duration, so the overlay stays until a
            // showLoading(false) or dismiss() call.
            TDSToastManager.instance().showLoading(activity, Integer.MAX_VALUE);
        } else {
            TDSToastManager.instance().dismiss();
        }
    }

    @Override
    public void updateView(List<RefundDetails> refundDetailsList, boolean noRefund) {
        // noRefund is true when the server's unfiltered list was empty. In that case the callback
        // runs and is then cleared, so it cannot fire twice. After that the dialog is dismissed
        // and the presenter's fetches and timer are cancelled.
        if (noRefund) {
            TDSLogger.i("updateView: no refund");
            if (repayCompleteCallback != null) {
                repayCompleteCallback.onComplete();
            }
            this.repayCompleteCallback = null;
            dismiss();
            presenter.destroy();
            return;
        }
        // The loading overlay stays up while the filtered list is empty. For example, a server
        // list holding only non-iOS records whose status is not "refund" gives noRefund false and
        // an empty adapter, so the spinner keeps showing.
        refundListAdapter.updateRefundDetailsList(refundDetailsList);
        showLoading(refundListAdapter.getItemCount() == 0);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        TDSLogger.i("RepayProductListDialogFragment dismiss");
    }

    @Override
    public void showErrorView(Throwable throwable, int code) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        String msg = Res.getStringValue(activity, "tds_refund_fail");
        if (code == -1) {
            msg = Res.getStringValue(activity, "tds_refund_fail");
        } else if (code == -2) {
            msg = Res.getStringValue(activity, "tds_refund_net_fail");
        } else if (code == -3) {
            msg = Res.getStringValue(activity, "tds_network_error_safe_retry");
        } else if (code == 1) {
            msg = Res.getStringValue(activity, "tds_refund_cancel");
        } else if (code == 2) {
            msg = Res.getStringValue(activity, "tds_purchase_processing");
        } else if (code == -4) {
            msg = Res.getStringValue(activity, "tds_payment_fatal_error");
        }
        TDSToastManager.instance().showShortMessage(activity, msg);
        if (refundListAdapter.getItemCount() == 0) {
            showLoading(true);
        }
    }

    @Override
    public void showRefreshFailView(boolean show) {
        if (show) {
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void repaySuccess(RefundDetails refundDetails) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_refund_success"));
    }

    @Override
    public void refreshRefundDelay() {
        // The refresh request goes through the subject, so the presenter's timer is started by the
        // main-thread subscriber set up in listenToRefreshReFundListEvent.
        refreshRefundListSubject.onNext(new RefreshRefundListAction());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's fetches and timer, completes the refresh subject so no new timer
        // can be requested, and hides the loading overlay.
        presenter.destroy();
        refreshRefundListSubject.onCompleted();
        TDSToastManager.instance().dismiss();
    }

    /**
     * updateView invokes this once, when the server reports no refunds left.
     */
    public interface RepayCompleteCallback extends Serializable {
        void onComplete();
    }
}
