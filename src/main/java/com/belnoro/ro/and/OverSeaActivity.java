/*
 * Unity host activity for the overseas build. InitSdks starts Tool113Helper, TXWYSDK and Firebase,
 * and thin wrapper methods pass login, payment, sharing, tracking and review calls to TXWYSDK with
 * this activity as context. Activity results and permission results go to SDKTxwyPassport first.
 * Back-key presses and finished voice recordings are reported to Unity through UnitySendMessage.
 * Voice capture needs InitSpeechRecognizer, then startRecognizerHandler, then
 * stopRecognizerHandler, all sharing mRecorder and mPath.
 */
package com.belnoro.ro.and;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.unity3d.player.UnityPlayer;
import com.xd.util.PermissionUtil;
import com.zenlelix.RODevelop.UnitySavePicActivity;
import com.zenlelix.androidlame.Encode;

import java.io.File;
import java.net.MalformedURLException;

import org.json.JSONException;

public class OverSeaActivity extends UnitySavePicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialises the SDKs in order: Tool113Helper, then TXWYSDK, then Firebase. Firebase is set
     * up only when no FirebaseApp exists yet, because creating a second default app throws. Any
     * exception from Firebase is logged and not rethrown.
     */
    public void InitSdks() {
        Log.v("Oversea", "initsdks");
        Tool113Helper.initSDK(this);
        TXInitSDK("YOUR_TXWY_GAME_ID", "YOUR_TXWY_SECRET_KEY", "wegames_ro_gp", "tw");
        try {
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
            }
        } catch (Exception e) {
            Log.v("firebase", e.toString());
        }
    }

    public void addLevelLog(String str) { Tool113Helper.AddLevelLog(str); }

    public void TXInitSDK(String gameId, String secretKey, String channel, String marketUrl) {
        TXWYSDK.initSDK(this, gameId, secretKey, channel, marketUrl);
    }

    public void TXSignIn() { TXWYSDK.signIn(this); }

    public void TXSignOut() { TXWYSDK.signOut(this); }

    /**
     * Returns an empty string instead of passing on a JSONException from the passport SDK.
     */
    public String TXGetPassPortInfo() {
        try {
            return TXWYSDK.getPassPortInfo(this);
        } catch (JSONException e) {

        }
        return "";
    }

    public void TXEnterUserCenter(String serverId, String roleId, String roleName) { TXWYSDK.enterUserCenter(this, serverId, roleId, roleName); }

    public void TXEnterBugReport(String serverId, String roleId, String roleName) { TXWYSDK.enterBugReport(this, serverId, roleId, roleName); }

    public void TXTryPay(String userData, int productMoney, String productId, String productUrl, int zmoney) { TXWYSDK.tryPay(this, userData, productMoney, productId, productUrl, zmoney); }

    public void TXShareSimpleMsg(String text, String imgUrl) throws MalformedURLException { TXWYSDK.shareSimpleMsg(this, text, imgUrl); }

    public void TXShareImg(String text, String imgUrl, String sharePlatform, String pathStr) throws MalformedURLException { TXWYSDK.shareImg(this, text, imgUrl, sharePlatform, pathStr); }

    public void AddCreateRoleEvent() { TXWYSDK.AddCreateRoleEvent(this); }

    public void TrackAccount(String pid, int role) { TXWYSDK.TrackAccount(this, pid, role); }

    public void StoreReview() { TXWYSDK.StoreReview(this); }

    public String BlueStacksIsEmulator() { return new Bluestacks().isEmulator(this); }

    /**
     * Posts to the main looper because the dialog must be built and shown on the UI thread. The
     * positive button finishes this activity, and the negative button only closes the dialog.
     */
    public void AndroidNativeKill(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog exitDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).  create();
                exitDialog.setTitle("提示");
                exitDialog.setMessage("確定退出遊戲？");
                exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                exitDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The passport SDK gets the result first. Only when it returns false is the result logged
        // and passed to the superclass; dataUri is "" when the intent or its Uri is null.
        if( !SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data) ) {
            String dataUri = (data!=null && data.getData() != null) ?  data.getData().toString() : "";
            Log.v("Overseas", String.format("requestCode = %d, resultCode = %d, tmp = %s",requestCode,resultCode,dataUri));
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and result are forwarded to PermissionUtil; empty arrays
        // (an interrupted request) are not forwarded to it.
        if (permissions.length > 0 && grantResults.length > 0) {
            boolean isForbid=!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);  // 注意，这里的意义和方法名称刚好相反！当权限被禁止时，返回true! 其他情况下，都是返回false。
            PermissionUtil.onRequestPermissionsResult(requestCode, permissions[0], grantResults[0], isForbid);
        }
        // The passport SDK always receives the full arrays, including empty ones.
        SDKTxwyPassport.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    /**
     * Returns false for every key, so no event is consumed here; a back press is also reported to
     * Unity object "TXWY" as "TXWYKeyDownBack".
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityPlayer.UnitySendMessage("TXWY","TXWYKeyDownBack","");
        }
        return false;
    }
    /**
     * Recorder and output path are set by InitSpeechRecognizer and used by the start and stop
     * handlers.
     */
    private WavAudioRecorder mRecorder;
    private String mPath;
    @Override
    public void InitSpeechRecognizer(String path)
    {
        Log.v("OverSeaActivity","InitSpeechRecognizer path = "+path);
        mPath = path;
        mRecorder = WavAudioRecorder.getInstanse();
    }
    @Override
    public void startRecognizerHandler() {
        Log.v("OverSeaActivity","startRecognizerHandler");
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
    }

    @Override
    public void stopRecognizerHandler() {
        mRecorder.stop();
        mRecorder.reset();
        // The file length, a long, is turned into a String and parsed as an int, so a file larger
        // than Integer.MAX_VALUE bytes makes parseInt throw NumberFormatException.
        int preLen = Integer.parseInt(String.valueOf(new File(mPath).length()));
        String mp3Path = mPath.replaceAll(".wav",".mp3");
        Encode.convertomp3(mPath,mp3Path);
        int afterLen = Integer.parseInt(String.valueOf(new File(mp3Path).length()));
        // An MP3 that is not smaller than its WAV source counts as a failed conversion; it is
        // deleted and the conversion runs once more. For example, a WAV of 320000 bytes with an
        // MP3 of 330000 bytes triggers the retry.
        if( afterLen >= preLen){
            // delete and re convert
            File errFile = new File(mp3Path);
            errFile.delete();
            Encode.convertomp3(mPath,mp3Path);
            afterLen = Integer.parseInt(String.valueOf(new File(mp3Path).length()));
        }
        else
        {
            Log.e("OverSeaActivity","第一次转换失败");
        }

        // Unity is told "[voice]" only when the final MP3 is smaller than the WAV; otherwise only
        // an error is logged and Unity gets no message.
        if(afterLen < preLen){
            Log.v("OverSeaActivity","mp3Path = "+mp3Path);
            UnityPlayer.UnitySendMessage("SpeechRecognizer", "SetResult", "[voice]");
        }else{
            Log.e("OverSeaActivity","第二次转换失败");
        }
    }
}
