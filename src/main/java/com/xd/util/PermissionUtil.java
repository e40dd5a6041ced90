/*
 * Checks, requests and reports Android runtime permissions for UnityPlayer.currentActivity, using
 * one request code per permission. A RequestPermissionsXxx call reports an already granted
 * permission straight to the static listener, or shows a blocking explanation dialog whose OK
 * button asks the system for it. The system's answer must be fed back into
 * onRequestPermissionsResult one permission at a time. It maps the code back to its permission and
 * then notifies the listener, shows a settings hint before notifying, or explains again and
 * re-requests. All state is static, and initListener must run first or outcomes are dropped.
 */
package com.xd.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * Holds only static members, so every caller shares the same listener and strings, and no instance
 * is needed.
 */
public class PermissionUtil {
    /**
     * Request codes passed to ActivityCompat.requestPermissions and switched on in
     * onRequestPermissionsResult; each must stay distinct so a result maps back to exactly one
     * permission, and Android requires them to be non-negative.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 123;
    private final static int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 234;
    private final static int REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT = 345;
    private final static int REQUEST_CODE_ASK_PERMISSIONS_AUDIO = 456;
    private final static int REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE = 678;
    private final static int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 789;

    /**
     * Outcomes of GetPermissionState: 1 when granted, 2 when denied but the system may still
     * prompt, 3 when the system would not show a rationale; the RequestPermissionsXxx methods
     * compare only against the granted value.
     */
    private static int PERMISSIONS_STATE_OK = 1;
    private static int PERMISSIONS_STATE_CANCEL = 2;
    private static int PERMISSIONS_STATE_DONTASK = 3;

    /**
     * Title used by every dialog below; gotoSettingStr is appended to a permission's text only
     * after a denial flagged with bNoRemind.
     */
    private static String titleStr = "提示";
    private static String gotoSettingStr = " 想要打開許可權請至手機設置中開放";

    /**
     * Each permission has a body text and a suffix: body plus suffix is shown before a request and
     * after an ordinary denial, body plus gotoSettingStr after a denial flagged with bNoRemind.
     */
    private static String openCameraStr = "你需要開啟攝像機的許可證，才能保存拍攝的照片哦，";
    private static String openCameraStrAdd = "點擊保存按鈕可再次打開許可權限申請";

    private static String openStorageStr = "你需要開啟儲存權限的許可證，才能儲存遊戲數據，";
    private static String openStoregeStrAdd = "再次打開遊戲可開啟許可權限申請";

    private static String openAccountStr = "你需要開啟允許訪問通訊錄的許可證，才能更好的體驗遊戲樂趣，";
    private static String openAccountStrAdd = "再次打開遊戲可開啟許可權限申請";

    private static String openAudioStr = "你需要開啟錄製音訊的許可證，才能使用語音聊天功能哦，";
    private static String openAudioStrAdd = "點擊語音按鈕可再次打開許可權限申請";

    private static String openPhoneStateStr = "你需要開啟允許獲得手機狀態的許可證，才能獲得更好的體驗遊戲樂趣，";
    private static String openPhoneStateStrAdd = "再次打開遊戲可開啟許可權限申請";

    private static String openLocationStr = " 你需要開啟允許獲得訪問位置服務的許可證，才能更好的體驗遊戲樂趣，";
    private static String openLocationStrAdd = " 再次打開遊戲可開啟許可權限申請";

    /**
     * Single shared receiver of every outcome; while it is null all grant and denial notifications
     * are skipped, and assigning a new one replaces the previous receiver for all permissions.
     */
    public static PermissionUtilListener permissionUtilListener;

    /**
     * Overwrites any earlier listener, so the last caller wins; call it before the first request,
     * because results arriving earlier find a null listener and are not reported.
     */
    public static void initListener(PermissionUtilListener plistener) {
        permissionUtilListener = plistener;
    }

    /***
     * 查詢擁有的許可權狀態
     */
    public static int GetPermissionState(String strPermission) {
        // Granted permissions yield OK. Otherwise shouldShowRequestPermissionRationale separates
        // the two denied states: true means the user refused before and may be prompted again
        // (CANCEL). False covers both a permission never requested and one refused with
        // don't-ask-again (DONTASK), so DONTASK alone does not prove a permanent refusal.
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                strPermission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
                    strPermission)) {
                return PERMISSIONS_STATE_DONTASK;
            } else {
                return PERMISSIONS_STATE_CANCEL;
            }
        }
        return PERMISSIONS_STATE_OK;
    }

    /**
     * 請求許可權
     *
     * @param _strPermission 申請的許可權
     * @param _nResult       結果碼
     */
    public static void RequestPermissions(String _strPermission, int _nResult) {
        // Wraps the single permission in a one-element array; the answer arrives later through the
        // activity's permission-result callback, so _nResult should be one of the codes above for
        // onRequestPermissionsResult to recognise it.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                new String[]{_strPermission},
                _nResult);
    }


    /**
     * 判斷是否申請了某許可權
     *
     * @return 判斷結果
     */
    public static boolean hasPermission(String permisson) {
        // Before API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // checkCallingOrSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when
        // the permission is held and PERMISSION_DENIED otherwise, so any non-zero value means
        // missing.
        if (UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permisson) != 0) {
            return false;
        }
        return true;
    }

    public static void openSetting() {
    }

    /***
     * 許可權處理回調
     *
     * @param requestCode  請求進入碼
     * @param permissions  請求許可權
     * @param grantResults 是否允許
     * @param bNoRemind    是否不再提示
     */
    public static void onRequestPermissionsResult(final int requestCode, final String permissions, final int grantResults,
                                                  final boolean bNoRemind) {
        // Dispatches on the request code; a code not listed here matches no case and is ignored
        // without any dialog or listener call. Every case follows one pattern. For example, code
        // 456 with grantResults -1 and bNoRemind false shows the audio text plus its suffix, and
        // tapping OK re-requests RECORD_AUDIO with 456. The result then returns here again until
        // it is granted or arrives with bNoRemind true.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_CAMERA:
                // A grant goes straight to the listener with the arguments unchanged; no dialog is
                // shown.
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        // bNoRemind is forwarded as received, unlike the RequestPermissionsXxx
                        // shortcuts, which always pass true with a grant.
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    // A denial flagged bNoRemind first shows the settings hint. The listener
                    // receives the denial only when OK is tapped, because the call sits inside the
                    // click handler, which runs on the main thread.
                    showMessage(titleStr, openCameraStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Passes the original denied grantResults and bNoRemind true,
                                    // captured as final parameters, so the listener can tell this
                                    // refusal from a grant.
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    // An ordinary denial is never reported to the listener; tapping OK issues a
                    // fresh camera request under the same code, so the caller hears nothing until
                    // a later result ends the cycle.
                    showMessage(titleStr, openCameraStr + openCameraStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Re-requesting from the click handler keeps the
                                    // explain-then-request order: the system prompt appears only
                                    // after the user has read the dialog and tapped OK.
                                    RequestPermissions(
                                            Manifest.permission.CAMERA,
                                            REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                                }
                            });
                }
                break;
            // Storage is requested as READ_EXTERNAL_STORAGE, matching what
            // RequestPermissionsStorage checks.
            case REQUEST_CODE_ASK_PERMISSIONS_STORAGE:
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    showMessage(titleStr, openStorageStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    showMessage(titleStr, openStorageStr + openStoregeStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The retry uses code 234, so the next answer lands in this
                                    // same case.
                                    RequestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
                                }
                            });
                }
                break;
            // Account access maps to GET_ACCOUNTS, the same permission RequestPermissionsAccount
            // checks.
            case REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT:
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    showMessage(titleStr, openAccountStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    showMessage(titleStr, openAccountStr + openAccountStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    RequestPermissions(
                                            Manifest.permission.GET_ACCOUNTS,
                                            REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT);
                                }
                            });
                }
                break;
            // Audio maps to RECORD_AUDIO; the retry dialog here uses the same text as
            // RequestPermissionsAudio.
            case REQUEST_CODE_ASK_PERMISSIONS_AUDIO:
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    showMessage(titleStr, openAudioStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    showMessage(titleStr, openAudioStr + openAudioStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    RequestPermissions(
                                            Manifest.permission.RECORD_AUDIO,
                                            REQUEST_CODE_ASK_PERMISSIONS_AUDIO);
                                }
                            });
                }
                break;
            // Phone state maps to READ_PHONE_STATE.
            case REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE:
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    showMessage(titleStr, openPhoneStateStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    showMessage(titleStr, openPhoneStateStr + openPhoneStateStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The retry uses code 678, looping back into this case.
                                    RequestPermissions(
                                            Manifest.permission.READ_PHONE_STATE,
                                            REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE);
                                }
                            });
                }
                break;
            // Location maps to ACCESS_FINE_LOCATION, the same permission
            // RequestPermissionsLocation tests.
            case REQUEST_CODE_ASK_PERMISSIONS_LOCATION:
                if (grantResults == PackageManager.PERMISSION_GRANTED) {
                    if (permissionUtilListener != null) {
                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions, grantResults, bNoRemind);
                    }
                } else if (bNoRemind) {
                    showMessage(titleStr, openLocationStr + gotoSettingStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (permissionUtilListener != null) {
                                        permissionUtilListener.onRequestPermissionsResult(requestCode, permissions,
                                                grantResults, bNoRemind);
                                    }
                                }
                            });
                } else {
                    showMessage(titleStr, openLocationStr + openLocationStrAdd,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The retry uses code 789, looping back into this case.
                                    RequestPermissions(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            REQUEST_CODE_ASK_PERMISSIONS_LOCATION);
                                }
                            });
                }
                break;
        }
    }

    /***
     * 原生消息提示框
     *
     * @param title      標題
     * @param message    內容
     * @param okListener 按鈕點擊回調
     */
    public static void showMessage(final String title, final String message,
                                   final DialogInterface.OnClickListener okListener) {
        // Posting to the main looper lets callers on any thread use this, since dialogs must be
        // built on the UI thread; the method returns before the dialog appears.
        // setCancelable(false) means back presses and outside taps cannot dismiss it, so
        // okListener runs whenever the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // UnityPlayer.currentActivity is read when the posted runnable executes, not when
                // showMessage was called, so the dialog attaches to whichever activity is current
                // at that moment.
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("確定", okListener).create().show();
            }
        });
    }

    /***
     * 原生消息提示框
     *
     * @param title   標題
     * @param message 內容
     */
    public static void showMessageOK(final String title, final String message) {
        // Uses the same main-thread posting and non-cancelable dialog as showMessage, but the OK
        // button has no listener and only dismisses the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("確定", null).create().show();
            }
        });
    }

    /**
     * 請求攝像機許可權
     *
     * @return 是否有許可權
     */
    public static boolean RequestPermissionsCamera(final boolean bNoRemind) {
        // Returns true and notifies the listener synchronously, always with bNoRemind true, only
        // when CAMERA is already granted. Otherwise it returns false at once and the dialog shows
        // later. The real outcome arrives only after OK is tapped, the system answers and that
        // answer is passed to onRequestPermissionsResult.
        if (GetPermissionState(Manifest.permission.CAMERA) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_CAMERA,
                        Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED, true);
            }
            // Returning true tells the caller the feature may be used now; no dialog or system
            // prompt follows.
            return true;
        }
        // The explanation is shown whatever the denied state is, including DONTASK.
        showMessage(titleStr, openCameraStr + openCameraStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Either branch requests CAMERA for the current activity under code 123,
                        // one directly and one through RequestPermissions.
                        if (bNoRemind) {
                            ActivityCompat.requestPermissions(
                                    UnityPlayer.currentActivity,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                        } else {
                            RequestPermissions(Manifest.permission.CAMERA,
                                    REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                        }
                    }
                });
        // False means only that a dialog has been queued; the caller should wait for the listener
        // rather than retry.
        return false;
    }

    /**
     * 請求定位的許可權
     *
     * @return 是否有許可權
     */

    public static boolean RequestPermissionsLocation(final boolean bNoRemind) {
        // Same flow as RequestPermissionsCamera for ACCESS_FINE_LOCATION under code 789; a true
        // result means the listener has already been told of the grant.
        if (GetPermissionState(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED, true);
            }
            return true;
        }
        showMessage(titleStr, openLocationStr + openLocationStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // bNoRemind here only picks how the same location request is issued; it
                        // does not change the permission or the code.
                        if (bNoRemind) {
                            ActivityCompat.requestPermissions(
                                    UnityPlayer.currentActivity,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_ASK_PERMISSIONS_LOCATION);
                        } else {
                            RequestPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                    REQUEST_CODE_ASK_PERMISSIONS_LOCATION);
                        }
                    }
                });
        return false;
    }

    /***
     * 請求獲取讀取電話狀態的許可權
     *
     * @return 是否有許可權
     */
    public static boolean RequestPermissionsPhoneState(final boolean bNoRemind) {
        // Same flow for READ_PHONE_STATE under code 678; when the permission is not granted, the
        // text shown is the phone-state body plus its suffix.
        if (GetPermissionState(Manifest.permission.READ_PHONE_STATE) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE,
                        Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED, true);
            }
            return true;
        }
        showMessage(titleStr, openPhoneStateStr + openPhoneStateStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (bNoRemind) {
                            ActivityCompat
                                    .requestPermissions(
                                            UnityPlayer.currentActivity,
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE);
                        } else {
                            RequestPermissions(Manifest.permission.READ_PHONE_STATE,
                                    REQUEST_CODE_ASK_PERMISSIONS_PHONE_STATE);
                        }
                    }
                });
        return false;
    }

    /***
     * 請求儲存許可權
     *
     * @return 是否有許可權
     */
    public static boolean RequestPermissionsStorage(final boolean bNoRemind) {
        // Same flow for READ_EXTERNAL_STORAGE under code 234, the only storage permission this
        // class touches.
        if (GetPermissionState(Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED, true);
            }
            return true;
        }
        showMessage(titleStr, openStorageStr + openStoregeStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (bNoRemind) {
                            ActivityCompat.requestPermissions(
                                    UnityPlayer.currentActivity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
                        } else {
                            RequestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
                        }
                    }
                });
        return false;
    }

    /***
     * 請求獲取通訊錄許可權
     *
     * @return 是否有許可權
     */
    public static boolean RequestPermissionsAccount(final boolean bNoRemind) {
        // Same flow for GET_ACCOUNTS under code 345.
        if (GetPermissionState(Manifest.permission.GET_ACCOUNTS) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT,
                        Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED, true);
            }
            return true;
        }
        showMessage(titleStr, openAccountStr + openAccountStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (bNoRemind) {
                            // Code 345 routes the answer to the account case.
                            ActivityCompat.requestPermissions(
                                    UnityPlayer.currentActivity,
                                    new String[]{Manifest.permission.GET_ACCOUNTS},
                                    REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT);
                        } else {
                            RequestPermissions(Manifest.permission.GET_ACCOUNTS,
                                    REQUEST_CODE_ASK_PERMISSIONS_ACCOUNT);
                        }
                    }
                });
        return false;
    }

    /***
     * 請求語音許可權
     *
     * @return 是否有許可權
     */
    public static boolean RequestPermissionsAudio(final boolean bNoRemind) {
        // Same flow for RECORD_AUDIO under code 456; a false return only means a request is
        // pending, not that it was refused.
        if (GetPermissionState(Manifest.permission.RECORD_AUDIO) == PERMISSIONS_STATE_OK) {
            if (permissionUtilListener != null) {
                permissionUtilListener.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED, true);
            }
            return true;
        }

        showMessage(titleStr, openAudioStr + openAudioStrAdd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (bNoRemind) {
                            // Code 456 routes the eventual answer to the audio case of
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(
                                    UnityPlayer.currentActivity,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    REQUEST_CODE_ASK_PERMISSIONS_AUDIO);
                        } else {
                            RequestPermissions(Manifest.permission.RECORD_AUDIO,
                                    REQUEST_CODE_ASK_PERMISSIONS_AUDIO);
                        }
                    }
                });
        return false;
    }
}
