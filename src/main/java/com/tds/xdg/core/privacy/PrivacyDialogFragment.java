/*
 * Shows a modal dialog with the service terms and the privacy policy in two embedded web views,
 * and requires checkbox consent before the user can confirm. newInstance packs the region and URLs
 * into the arguments Bundle. onViewCreated reads them back, binds the views, starts both page
 * loads and subscribes to a shared PublishSubject. Each page's completion callback pushes a marker
 * action into that subject, and the loading indicator is dismissed once both markers have arrived.
 * The region decides whether a third checkbox is shown or required, and confirming reports
 * agreement through a callback, then dismisses.
 */
package com.tds.xdg.core.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.models.Action;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.utils.HoloThemeHelper;
import com.tds.xdg.core.widget.TDSToastManager;

public class PrivacyDialogFragment extends SafeDialogFragment {
    public static final String TAG = "PrivacyDialogFragment";

    /**
     * Argument keys; newInstance stores only non-empty values, so an absent key reads back as ""
     * in initArguments.
     */
    public static final String ARGUMENT_REGION = "argument_region";
    public static final String ARGUMENT_SERVICE_TERM_URL = "argument_service_term_url";
    public static final String ARGUMENT_PRIVACY_POLICY_URL = "argument_privacy_policy_url";
    public static final String ARGUMENT_CARLIFORNIA_POLICY_URL = "argument_carlifornia_policy_url";

    /**
     * Any region other than "KR" or "NA" hides the extra checkbox row and needs only the two main
     * boxes ticked to confirm.
     */
    private String region = "";
    private String serviceTermUrl = "";
    private String privacyPolicyUrl = "";
    private String californiaPolicyUrl = "";
    /**
     * Agreement flags flip on each radiobox click, and viewAgreement redraws every box and the
     * confirm button from them.
     */
    boolean serviceTermArgreed = false;
    boolean privacyPolicyAgreed = false;
    /**
     * The extra box means push-notification consent for "KR" and adult confirmation for "NA"; it
     * is only required for "NA".
     */
    boolean extraArgreed = false;

    private LinearLayout extraAgreementLinearLayout;
    private TextView privacyTitleTextView;
    private TDSWebView serviceTermsTdsWebView;
    private TDSWebView privacyPolicyTDSWebView;
    private ImageView serviceTermRadioboxImageView;
    private ImageView privacyPolicyRadioboxImageView;
    private ImageView extraRadioboxImageView;
    private TextView serviceTermAgreementTextView;
    private TextView privacyPolicyArgreementTextView;
    private TextView extraArgreementTextView;
    private TextView confirmAgreementTextView;
    private TextView californiaPolicyTextView;

    private AgreePrivacyClaimCallback agreePrivacyClaimCallback;

    /**
     * Set from the subject's events; both must be true before the loading indicator is dismissed.
     */
    private boolean serviceTermLoaded = false;
    private boolean privacyPolicyLoaded = false;

    /**
     * A PublishSubject delivers only events emitted after subscription, and it carries the two
     * page-loaded markers to listenToServiceLoadedEvent.
     */
    private PublishSubject<Action> serviceLoadedPublishSubject = PublishSubject.create();


    public void setAgreePrivacyClaimCallback(AgreePrivacyClaimCallback agreePrivacyClaimCallback) {
        this.agreePrivacyClaimCallback = agreePrivacyClaimCallback;
    }

    /**
     * Marker types with no data, told apart with instanceof in the subscriber.
     */
    private static class ServiceTermLoadedAction extends Action {
    }

    private static class PrivacyPolicyLoadedAction extends Action {
    }

    /**
     * Values go in with putSerializable and come back with getString, which works because they are
     * Strings. For example, newInstance("NA", a, b, "") leaves the California key out, so
     * californiaPolicyUrl stays "".
     */
    public static PrivacyDialogFragment newInstance(String region, String serviceTermUrl, String privacyPolicyUrl, String californiaPolicyUrl) {
        Bundle bundle = new Bundle();
        PrivacyDialogFragment privacyDialogFragment = new PrivacyDialogFragment();
        if (!TextUtils.isEmpty(region)) {
            bundle.putSerializable(ARGUMENT_REGION, region);
        }
        if (!TextUtils.isEmpty(serviceTermUrl)) {
            bundle.putSerializable(ARGUMENT_SERVICE_TERM_URL, serviceTermUrl);
        }
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            bundle.putSerializable(ARGUMENT_PRIVACY_POLICY_URL, privacyPolicyUrl);
        }
        if (!TextUtils.isEmpty(californiaPolicyUrl)) {
            bundle.putSerializable(ARGUMENT_CARLIFORNIA_POLICY_URL, californiaPolicyUrl);
        }

        privacyDialogFragment.setArguments(bundle);
        return privacyDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View privacyView = inflater.inflate(R.layout.tds_view_privacy, container, false);
        return privacyView;
    }

    /**
     * Bails out if the activity is gone or the dialog has no window. Otherwise it makes the window
     * background transparent, applies a fixed width from resources and blocks back-press and
     * outside-touch cancel, so the confirm button is the only way to close the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        final Dialog dialog = getDialog();
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.tds_privacy_dialog_width);
        dialog.getWindow().setAttributes(params);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initArguments must run before initView, which reads region and the URLs, and bindView
        // must run before it, since initView uses every bound field.
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        bindView(view);
        initView();
        listenToServiceLoadedEvent();
    }


    /**
     * Records which page finished, then rechecks whether both are done; errors from the subject
     * are ignored.
     */
    private void listenToServiceLoadedEvent() {
        serviceLoadedPublishSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(action -> {
            if (action instanceof ServiceTermLoadedAction) {
                serviceTermLoaded = true;
            } else if (action instanceof PrivacyPolicyLoadedAction) {
                privacyPolicyLoaded = true;
            }
            updateWebViewLoadingStatus();
        }, e -> {
        });
    }

    /**
     * Example: the service terms finish first, so nothing happens; when the privacy policy
     * finishes, both flags are true and the indicator closes. Repeat completions leave the flags
     * true and just dismiss again.
     */
    private void updateWebViewLoadingStatus() {
        if (serviceTermLoaded && privacyPolicyLoaded) {
            TDSToastManager.instance().dismiss();
        }
    }


    /**
     * With no arguments at all, every field keeps its "" default.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            region = bundle.getString(ARGUMENT_REGION, "");
            serviceTermUrl = bundle.getString(ARGUMENT_SERVICE_TERM_URL, "");
            privacyPolicyUrl = bundle.getString(ARGUMENT_PRIVACY_POLICY_URL, "");
            californiaPolicyUrl = bundle.getString(ARGUMENT_CARLIFORNIA_POLICY_URL, "");
        }
    }

    private void bindView(View rootView) {
        extraAgreementLinearLayout = rootView.findViewById(R.id.extraAgreementLinearLayout);
        privacyTitleTextView = rootView.findViewById(R.id.titleTextView);
        serviceTermsTdsWebView = rootView.findViewById(R.id.serviceTermTDSWebView);
        privacyPolicyTDSWebView = rootView.findViewById(R.id.privacyPolicyTDSWebView);
        serviceTermRadioboxImageView = rootView.findViewById(R.id.serviceTermRadioboxImageView);
        privacyPolicyRadioboxImageView = rootView.findViewById(R.id.privacyPolicyRadioboxImageView);
        extraRadioboxImageView = rootView.findViewById(R.id.extraRadioboxImageView);
        serviceTermAgreementTextView = rootView.findViewById(R.id.serviceTermAgreementTextView);
        privacyPolicyArgreementTextView = rootView.findViewById(R.id.privacyPolicyArgreementTextView);
        extraArgreementTextView = rootView.findViewById(R.id.extraArgreementTextView);
        confirmAgreementTextView = rootView.findViewById(R.id.confirmAgreementTextView);
        californiaPolicyTextView = rootView.findViewById(R.id.californiaPolicyTextView);
    }

    /**
     * Returns before setting any text, listeners or the loading indicator if the activity is no
     * longer alive.
     */
    private void initView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        privacyTitleTextView.setText(Res.getStringValue(activity, "tds_terms_agreement"));

        // Of this delegate's methods, only onPageLoadingCompleted does anything; it emits the
        // service-term marker when that page finishes.
        serviceTermsTdsWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void showErrorView() {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onPageLoadingCompleted() {
                serviceLoadedPublishSubject.onNext(new ServiceTermLoadedAction());
            }
        });
        // Clears the view color and sets its background drawable's alpha to 0 so the page shows
        // over the dialog's own background.
        serviceTermsTdsWebView.setBackgroundColor(Color.TRANSPARENT);
        serviceTermsTdsWebView.getBackground().setAlpha(0);
        serviceTermsTdsWebView.loadUrl(serviceTermUrl);

        // Same wiring as the service-term view, but it emits the privacy-policy marker.
        privacyPolicyTDSWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void showErrorView() {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onPageLoadingCompleted() {
                serviceLoadedPublishSubject.onNext(new PrivacyPolicyLoadedAction());
            }
        });
        privacyPolicyTDSWebView.setBackgroundColor(Color.TRANSPARENT);
        privacyPolicyTDSWebView.getBackground().setAlpha(0);
        privacyPolicyTDSWebView.loadUrl(privacyPolicyUrl);

        serviceTermAgreementTextView.setText(Res.getStringValue(activity, "tds_service_terms_agreement"));
        privacyPolicyArgreementTextView.setText(Res.getStringValue(activity, "tds_terms_agreement"));
        extraArgreementTextView.setText(Res.getStringValue(activity, "tds_push_agreement"));
        confirmAgreementTextView.setText(Res.getStringValue(activity, "tds_confirm_agreement"));

        // "KR" keeps the push-consent label, and "NA" swaps in the adult label. INVISIBLE, unlike
        // GONE, keeps the hidden row's space in the layout.
        if (region.equals("KR")) {
            extraArgreementTextView.setText(Res.getStringValue(activity, "tds_push_agreement"));
        } else if (region.equals("NA")) {
            extraArgreementTextView.setText(Res.getStringValue(activity, "tds_is_adult_agreement"));
        } else {
            extraAgreementLinearLayout.setVisibility(View.INVISIBLE);
        }

        // First render, with every flag false, so confirm starts disabled and gray.
        viewAgreement();

        serviceTermRadioboxImageView.setOnClickListener(v -> {
            serviceTermArgreed = !serviceTermArgreed;
            viewAgreement();
        });

        privacyPolicyRadioboxImageView.setOnClickListener(v -> {
            privacyPolicyAgreed = !privacyPolicyAgreed;
            viewAgreement();
        });

        extraRadioboxImageView.setOnClickListener(v -> {
            extraArgreed = !extraArgreed;
            viewAgreement();
        });

        // For "KR", the push preference is saved from the extra box before the callback fires;
        // other regions ignore the extra flag here.
        confirmAgreementTextView.setOnClickListener(v -> {
            if (region.equals("KR")) {
                TDSGlobalSDK.setCurrentUserPushServiceEnable(extraArgreed);
            }

            // The callback is one-shot; a repeated click before dismissal must not reuse it
            if (agreePrivacyClaimCallback != null) {
                agreePrivacyClaimCallback.onAgreed();
            }
            agreePrivacyClaimCallback = null;

            dismiss();
        });

        // The California policy link is shown only for "NA". A click opens the URL through an
        // ACTION_VIEW intent, and any exception, such as no app being able to handle the intent,
        // is only logged.
        californiaPolicyTextView.setVisibility(region.equals("NA") ? View.VISIBLE : View.GONE);
        californiaPolicyTextView.setOnClickListener(v -> {
            try {
                Uri uri = Uri.parse(californiaPolicyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (ActivityUtils.isActivityAlive(activity)) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        });

        // Uses a duration of Integer.MAX_VALUE so the indicator stays up until
        // updateWebViewLoadingStatus dismisses it after both pages load.
        TDSToastManager.instance().showLoading(activity, Integer.MAX_VALUE);
    }

    /**
     * Example: with region "NA", the service and privacy boxes ticked and the extra box not
     * ticked, canConfirm is false and the button stays disabled and gray. Ticking the extra box
     * makes it true. Any other region needs only the first two boxes.
     */
    private void viewAgreement() {
        serviceTermRadioboxImageView.setImageResource(serviceTermArgreed ? R.drawable.tds_radiobox_selected : R.drawable.tds_radiobox_unselected);
        privacyPolicyRadioboxImageView.setImageResource(privacyPolicyAgreed ? R.drawable.tds_radiobox_selected : R.drawable.tds_radiobox_unselected);
        extraRadioboxImageView.setImageResource(extraArgreed ? R.drawable.tds_radiobox_selected : R.drawable.tds_radiobox_unselected);
        boolean canConfirm;
        if (region.equals("NA")) {
            canConfirm = serviceTermArgreed && privacyPolicyAgreed && extraArgreed;
        } else {
            canConfirm = serviceTermArgreed && privacyPolicyAgreed;
        }
        confirmAgreementTextView.setEnabled(canConfirm);
        confirmAgreementTextView.setBackgroundResource(canConfirm ? R.drawable.tds_alert_positive_bg : R.drawable.tds_alert_negative_gray_bg);
    }


    /**
     * Called on confirm; because the fragment clears its reference right after, each registered
     * callback fires at most once.
     */
    public interface AgreePrivacyClaimCallback {
        void onAgreed();
    }
}
