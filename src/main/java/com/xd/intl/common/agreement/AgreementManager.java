/*
 * Keeps the region's agreement config fetched at init and decides whether the agreement dialog
 * must show. checkAgreement fetches the config into the shared field, and check compares its
 * version with the one stored in private preferences. show runs the dialog, storing the version on
 * agreement or offering a tips dialog on refusal. The list and address lookups read the same field
 * and are empty before a fetch succeeds.
 */
package com.xd.intl.common.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfigV2;
import com.xd.intl.common.entities.AgreementConfigV2Wrapper;
import com.xd.intl.common.entities.SubAgreement;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.ui.AgreementDialogFragment;
import com.xd.intl.common.ui.UncheckAgreementTipsDialogFragment;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The agreements of the player's region: fetched from the server at init, shown until the player
 * agrees to the current version, which is then kept.
 */
public final class AgreementManager {
    private static final String PREFS = "xdg_agreement";
    private static final String KEY_AGREED_VERSION = "agreed_version";

    public interface AgreementListener {
        /**
         * agreed is false when the player chose to leave the game instead.
         */
        void onResult(boolean agreed);
    }

    /**
     * Volatile for double-checked locking: the null test outside the lock is repeated inside it so
     * only one instance is built.
     */
    private static volatile AgreementManager sInstance;
    /**
     * Null until a fetch succeeds; each successful fetch replaces it.
     */
    private AgreementConfigV2 config;

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        if (sInstance == null) {
            synchronized (AgreementManager.class) {
                if (sInstance == null) {
                    sInstance = new AgreementManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches the region's agreement and shows it when needed; without an answer from the server
     * nothing is shown.
     */
    public void checkAgreement(final Activity activity, final AgreementListener listener) {
        // The fetch runs on the io thread and the listener is called on the main thread, where
        // dialogs can be shown.
        Api.getInstance().getCommonApiService().fetchAgreementConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfigV2>() {
                    @Override
                    public void onSuccess(AgreementConfigV2 data) {
                        config = data;
                        AgreementCheckResult result = check();
                        // When the agreement UI is turned off in the environment, an outdated
                        // agreement counts as agreed without a dialog.
                        if (result.getNeedShow() && EnvHelper.isAgreementUIEnable()) {
                            show(activity, result.getFirstCheck(), listener);
                        } else {
                            listener.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        XDLogger.w("fetch agreement failed: " + error.getMessage());
                        // A failed fetch counts as agreed, so init goes on without an agreement.
                        listener.onResult(true);
                    }
                }));
    }

    /**
     * Shown when the region has an agreement whose version the player has not agreed to yet;
     * firstCheck when the player never agreed to any.
     */
    public AgreementCheckResult check() {
        // No stored version reads as the empty string.
        String agreed = prefs().getString(KEY_AGREED_VERSION, "");
        boolean has = config != null && !TextUtils.isEmpty(config.getAgreementVersion());
        // Shows only when the server has a version and it differs from the stored one; e.g. stored
        // "2" and server "3" shows with firstCheck false, and nothing stored shows with firstCheck
        // true.
        return new AgreementCheckResult(has && !config.getAgreementVersion().equals(agreed), TextUtils.isEmpty(agreed));
    }

    public List<SubAgreement> getAgreementList() {
        if (config == null || config.getAgreements() == null) {
            return Collections.emptyList();
        }
        // A copy, so callers cannot change the config's list.
        return new ArrayList<>(config.getAgreements());
    }

    /**
     * The address of the agreement of that type, or null.
     */
    public String getAgreementUrl(String type) {
        for (SubAgreement agreement : getAgreementList()) {
            // The first agreement of that type wins; entries without a type never match.
            if (agreement.getType() != null && agreement.getType().equals(type)) {
                return agreement.getUrl();
            }
        }
        return null;
    }

    private void show(final Activity activity, final boolean first, final AgreementListener listener) {
        // A first-time check prefers the first-time title, summary and prompt, falling back to the
        // usual ones when the server gives none.
        AgreementConfigV2Wrapper wrapper = new AgreementConfigV2Wrapper(
                config.getAgreementRegion(),
                first && config.getTitleFirst() != null ? config.getTitleFirst() : config.getTitle(),
                first && config.getSummaryFirst() != null ? config.getSummaryFirst() : config.getSummary(),
                first && config.getPromptFirst() != null ? config.getPromptFirst() : config.getPrompt(),
                config.getAgree(), config.getDisagree(), config.getAgreeAll(), config.getOptions());
        AgreementDialogFragment.newInstance(wrapper, new AgreementDialogFragment.IAgreementListener() {
            @Override
            public void onAgree() {
                // The version is stored before the listener runs, so a later check sees it agreed.
                prefs().edit().putString(KEY_AGREED_VERSION, config.getAgreementVersion()).apply();
                listener.onResult(true);
            }

            @Override
            public void onDisagree() {
                UncheckAgreementTipsDialogFragment.Companion.newInstance(isPositiveButton -> {
                    if (isPositiveButton) {
                        // Going back reopens the same dialog with the same texts; the listener
                        // still gets only the final answer.
                        show(activity, first, listener);
                    } else {
                        listener.onResult(false);
                    }
                }).show(activity.getFragmentManager(), UncheckAgreementTipsDialogFragment.TAG);
            }
        }).show(activity.getFragmentManager(), AgreementDialogFragment.TAG);
    }

    private SharedPreferences prefs() {
        // Reads through the application context from LifeUtil, so LifeUtil must be initialized
        // first, as init does.
        return LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
