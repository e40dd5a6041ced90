/*
 * Tells a PhoneStatusListener when a phone call interrupts or releases audio, using one of three
 * sources picked at start. With READ_PHONE_STATE granted it uses telephony call-state callbacks.
 * Without it, SDK 31 and up gets an AudioManager mode listener registered by reflection, and older
 * versions get a main-thread timer polling the audio mode every second. stop re-runs the same
 * checks to undo the matching source. The mode-listener and timer paths share mInterrupt, while
 * the telephony path tracks mCurrentCallState instead.
 */
package com.lorriria.av.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

public class PhoneStateManager extends PhoneStateListener
{
    private static final String TAG = "PhoneStateManager";

    /**
     * 通知通话中断、恢复的接口
     */
    public interface PhoneStatusListener
    {
        void onInterruptedByPhoneCall();

        void onResumedByPhoneCall();
    }


    private PhoneStatusListener mAudioStateListener;
    private TelephonyManager mTelephonyManager;
    Context mContext;
    /**
     * Last state seen by onCallStateChanged. It starts at IDLE and is reset to IDLE, so an IDLE
     * report right after start is dropped as a duplicate.
     */
    private int mCurrentCallState = TelephonyManager.CALL_STATE_IDLE;
    Handler mMainHandler;
    /**
     * Set when an in-call mode is seen on the mode-listener or timer path. Resume is reported only
     * while it is true, and the timer also needs it false before reporting an interrupt.
     */
    private boolean mInterrupt = false;
    private Class<?> mOnModeChangedListenerClass;
    /**
     * The resolved type and the proxy are kept so stop can remove the exact proxy object that
     * start registered.
     */
    private Object mOnModeChangedListenerProxyInstance;

    public PhoneStateManager(Context context, PhoneStatusListener statusListener)
    {
        mContext = context;
        mAudioStateListener = statusListener;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void start()
    {
        if (checkPhonePermission()) {
            initPhoneStateListener();
        } else {
            if (ClientInfo.VERSION_SDK_INT >= 31) {
                addOnModeChangedListener();
            } else {
                startPhoneStateTimer();
            }
        }
    }

    public void stop()
    {
        if (checkPhonePermission()) {
            unInitPhoneStateListener();
        } else {
            if (ClientInfo.VERSION_SDK_INT >= 31) {
                removeOnModeChangedListener();
            } else {
                stopPhoneStateTimer();
            }
        }
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if (mAudioStateListener == null)
        {
            return;
        }

        // Repeated states are dropped, and RINGING is stored but not reported. So IDLE to RINGING
        // to IDLE, an unanswered call, yields one onResumedByPhoneCall with no interrupt before
        // it, while RINGING to OFFHOOK to IDLE yields an interrupt and then a resume.
        if (mCurrentCallState == state)
        {
            return;
        }
        else
        {
            mCurrentCallState = state;
        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK)
        {
            mAudioStateListener.onInterruptedByPhoneCall();
        } else if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            mAudioStateListener.onResumedByPhoneCall();

        }
    }

    private void initPhoneStateListener()
    {
        try {
            if (mTelephonyManager != null) {
                // Registers this object itself as the listener; any exception is logged and
                // swallowed, leaving no source active.
                mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                QLog.w(TAG, "TelephonyManager is null, start listen phone state failed.");
            }

        } catch (Throwable e) {
            QLog.e(TAG, "start listen phone state failed, " + e.getMessage());
        }
    }

    private void unInitPhoneStateListener()
    {
        try {
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
            // Reset so a later start compares against IDLE rather than a stale call state.
            mCurrentCallState = TelephonyManager.CALL_STATE_IDLE;
        } catch (Throwable e) {
            QLog.e(TAG, "stop listen phone state failed, " + e.getMessage());
        }
    }

    /**
     * A null application context counts as no permission. If checkPermission throws, has stays
     * true and the telephony path is chosen.
     */
    private boolean checkPhonePermission() {
        Context context = mContext.getApplicationContext();
        if (context == null) {
            return false;
        }
        boolean has = true;
        try {
            has = PackageManager.PERMISSION_GRANTED ==
                    context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid());
        } catch (Throwable e) {
            QLog.e(TAG, "check permission exception, " + e.getMessage());
        }
        return has;
    }

    private void addOnModeChangedListener() {
        try {
            // The interface is looked up by name and wrapped in a dynamic proxy, so no class here
            // implements it directly; both are built once and reused on later starts.
            if (mOnModeChangedListenerClass == null) {
                mOnModeChangedListenerClass = Class.forName("android.media.AudioManager$OnModeChangedListener");
            }
            if (mOnModeChangedListenerProxyInstance == null) {
                InvocationHandler invocationHandler = new AudioModeChangedListener(this);
                mOnModeChangedListenerProxyInstance = Proxy.newProxyInstance(mOnModeChangedListenerClass.getClassLoader(),
                        new Class[] {mOnModeChangedListenerClass},
                        invocationHandler);
            }
            Method addOnModeChangedListener = AudioManager.class.getMethod("addOnModeChangedListener",
                    Executor.class,
                    mOnModeChangedListenerClass);
            // The executor posts each callback onto mMainHandler, so notifyAudioStateChanged runs
            // on the main thread.
            addOnModeChangedListener.invoke(mAudioManager, new Executor() {
                @Override
                public void execute(Runnable command) {
                    mMainHandler.post(command);
                }
            }, mOnModeChangedListenerProxyInstance);
        } catch (Throwable e) {
            QLog.e(TAG, "add mode changed listener failed, " + e.getMessage());
        }

    }

    private void removeOnModeChangedListener() {
        try {
            if (mOnModeChangedListenerClass != null && mOnModeChangedListenerProxyInstance != null) {
                Method removeOnModeChangedListener = AudioManager.class.getMethod("removeOnModeChangedListener",
                        mOnModeChangedListenerClass);
                removeOnModeChangedListener.invoke(mAudioManager, mOnModeChangedListenerProxyInstance);
            }
        } catch (Throwable e) {
            QLog.e(TAG, "remove mode changed listener failed, " + e.getMessage());
        }
    }

    /**
     * Receives every method call made on the proxy but acts only on onModeChanged.
     */
    static class AudioModeChangedListener implements InvocationHandler {

        /**
         * Held weakly so the proxy registered with AudioManager does not keep the manager
         * reachable.
         */
        private final WeakReference<PhoneStateManager> mPhoneStateManagerWeakReference;

        AudioModeChangedListener(PhoneStateManager phoneStateManager) {
            mPhoneStateManagerWeakReference = new WeakReference<>(phoneStateManager);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                String methodName = method.getName();
                if ("onModeChanged".equals(methodName)) {
                    // args[0] is the new mode, unboxed from Integer; a wrong type throws and is
                    // logged by the catch below.
                    int mode = (int) args[0];
                    this.notifyAudioStateChanged(mode);
                }
            } catch (Throwable e) {
                QLog.e(TAG, "notify mode changed failed, " + e.getMessage());
            }
            return proxy;
        }

        private void notifyAudioStateChanged(final int mode) {
            QLog.i(TAG, "Audio mode changed. mode=" + mode);
            PhoneStateManager phoneStateManager = mPhoneStateManagerWeakReference.get();
            if (phoneStateManager == null) {
                return;
            }
            PhoneStatusListener statusListener = phoneStateManager.mAudioStateListener;
            if (statusListener == null) {
                return;
            }
            // Only MODE_IN_CALL counts as interrupted. Going from IN_CALL to NORMAL reports one
            // resume and clears the flag, while NORMAL to RINGTONE with no earlier interrupt
            // reports nothing.
            if (mode == AudioManager.MODE_IN_CALL) {
                phoneStateManager.mInterrupt = true;
                statusListener.onInterruptedByPhoneCall();
            } else {
                if (phoneStateManager.mInterrupt) {
                    phoneStateManager.mInterrupt = false;
                    statusListener.onResumedByPhoneCall();
                }
            }
        }

    }



    

    /**
     * Used only to log each mode change once; the interrupt logic relies on mInterrupt instead.
     */
    private int mLastMode = AudioManager.MODE_NORMAL;

    /**
     * Poll period in milliseconds, so a call can be noticed up to about one second late.
     */
    private final long TIMER_INTERVAL = 1000;
    /**
     * The guard in startPhoneStateTimer keeps repeated start calls from queuing extra runnables
     * while this is set.
     */
    private boolean mTimerRunning = false;
    private void startPhoneStateTimer() {
        if (!mTimerRunning) {
            mTimerRunning = true;
            mMainHandler.postDelayed(mRunnable, TIMER_INTERVAL);
            QLog.i(TAG, "startPhoneStateTimer");
        }
    }

    private AudioManager mAudioManager;

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            PhoneStatusListener statusListener = mAudioStateListener;
            // A tick that finds the timer stopped returns without reposting, which is how
            // stopPhoneStateTimer ends the loop without removing the pending callback.
            if (!mTimerRunning || statusListener == null) {
                return;
            }

            // If getMode throws, the last known mode is reused, so that tick changes nothing.
            int mode = mLastMode;
            try {
                mode = mAudioManager.getMode();
            } catch (Throwable e) {
            }

            if (mLastMode != mode) {
                mLastMode = mode;
                QLog.i(TAG, "Audio mode changed. mode=" + mode);
            }

            // Example: ticks reading NORMAL, IN_CALL, IN_CALL, NORMAL report one interrupt on the
            // second tick and one resume on the fourth.
            if (mode == AudioManager.MODE_IN_CALL && !mInterrupt) {
                mInterrupt = true;
                statusListener.onInterruptedByPhoneCall();
            } else if (mode != AudioManager.MODE_IN_CALL && mInterrupt) {
                mInterrupt = false;
                statusListener.onResumedByPhoneCall();
            }

            mMainHandler.postDelayed(this, TIMER_INTERVAL);
        }
    };

    /**
     * Only clears the flag; the tick already queued runs once more and then stops.
     */
    private void stopPhoneStateTimer() {
        if (mTimerRunning) {
            QLog.i(TAG, "stoPhoneStateTimer");
            mTimerRunning = false;
        }
    }
}
