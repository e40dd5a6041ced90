/*
 * Drives the app end to end the way the Unity game would, and prints every step with a "[Unity]"
 * prefix instead of asserting anything. `run` launches `OverSeaActivity` and calls its C#-facing
 * methods by name. It then plays the passport, share, review and pay screens by tapping their
 * views. The helper methods cover the download services, both bridges and moments. Each section
 * starts its own local servers and system properties and clears them before the next begins, so
 * their order matters. `UnityPlayer.sentMessages()` is shared across all sections, so the final
 * count covers the whole run.
 */
package com.belnoro.ro.and;

import static com.belnoro.ro.and.PassportHost.GAME;
import static com.belnoro.ro.and.PassportHost.KEY;
import static com.belnoro.ro.and.PassportHost.id;
import static com.belnoro.ro.and.PassportHost.launch;
import static com.belnoro.ro.and.PassportHost.passportScreen;
import static com.belnoro.ro.and.PassportHost.settle;
import static com.belnoro.ro.and.PassportHost.tap;
import static com.belnoro.ro.and.PassportHost.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;

import app.util.FileUtil;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.server.PassportServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.jallatec.oversea.TDSGCore;
import com.tds.common.bridge.Bridge;
import com.tds.moment.TapTapMomentSdk;
import com.tds.moment.server.MomentServer;
import com.tds.tapdb.sdk.TapDB;
import com.tds.xdg.core.bridge.TDSGlobalCoreServiceImpl;
import com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl;
import com.tds.xdg.core.bridge.TDSGlobalLoginServiceImpl;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.server.XDGServer;
import com.unity3d.player.UnityPlayer;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;
import com.zenlelix.Download.DownloadHandlerForCSharp;
import com.zenlelix.Download.UnzipHandlerForCSharp;
import com.zenlelix.RODevelop.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import intlserver.IntlSdkServer;
import resserver.ResourceFileServer;
import tool113server.Tool113Server;

/**
 * The README's start command: plays Unity's part. Android launches OverSeaActivity from the
 * manifest; then the C# side's calls are made by name, as Unity makes them, and every
 * UnitySendMessage is printed (the Unity stand-in prints each as object.method(text)); the
 * passport's own screen is played as the player would. Not a test: no assertions. Run with
 * mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * The flow is strictly sequential: each call is followed by a pause so the activity's queued
     * and background work can land before the next step reads its results.
     */
    @Test
    public void run() throws Exception {
        // The servers the code calls are local stand-ins; InitSdks' game id and key are the passport's game.
        PassportServer server = new PassportServer();
        // The game id and key are registered before `start()`, so the first request after
        // `InitSdks` already finds them.
        server.addGame(GAME, KEY);
        // The server is kept running until the request log is printed near the end, so every
        // passport call of the run is captured.
        server.start();
        Tool113Server tool = new Tool113Server();
        // The property carries the tool server's URL for the code under test; it is cleared again
        // before `tool.stop()`.
        System.setProperty("assistant113.server", tool.url());
        // The microphone: a 440 Hz tone, 16 kHz 16-bit samples, in real time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // A sample counter kept across reads, so the tone's phase continues smoothly from one
            // buffer to the next instead of restarting at zero.
            private int t;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // The buffer view starts at `offsetInBytes` and writes little-endian 16-bit
                // samples; each `putShort` advances two bytes.
                ByteBuffer b = ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN);
                // Each sample is 8000·sin(2π·440·t/16000), a 440 Hz wave at 16 kHz with peak 8000,
                // well inside the short range of ±32767.
                for (int i = 0; i < sizeInBytes / 2; i++, t++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0)));
                // Sleeping sizeInBytes/32 ms keeps real time: 3200 bytes are 1600 samples, which
                // is 0.1 s at 16 kHz, and 3200/32 = 100 ms.
                sleep(sizeInBytes / 32);
                // Reports only whole samples written: an odd 3201 gives 3201/2·2 = 3200.
                return sizeInBytes / 2 * 2;
            }
        });

        // The activity is created first; every later call goes to this one instance.
        say("Android launches OverSeaActivity");
        OverSeaActivity activity = launch(OverSeaActivity.class);
        say("InitSdks()");
        activity.InitSdks();
        // Initialisation finishes asynchronously, so the pause comes before `BlueStacksIsEmulator`
        // and the level log.
        settle(1500);
        say("BlueStacksIsEmulator() = " + activity.BlueStacksIsEmulator());
        say("addLevelLog(\"level 10\")");
        activity.addLevelLog("level 10");

        // The recording goes into the app's files directory; the `.mp3` checked below is looked up
        // beside it under the same name.
        File wav = new File(activity.getFilesDir(), "voice.wav");
        say("InitSpeechRecognizer(" + wav + "), startRecognizerHandler(), 1 s, stopRecognizerHandler()");
        activity.InitSpeechRecognizer(wav.getPath());
        activity.startRecognizerHandler();
        // About one second of tone is recorded; at the source's rate that is roughly 32000 bytes
        // of samples.
        sleep(1000);
        activity.stopRecognizerHandler();
        // A size of 0 means that file was not written, since `File.length()` returns 0 for a
        // missing file.
        say("wav " + wav.length() + " bytes, mp3 " + new File(wav.getPath().replace(".wav", ".mp3")).length() + " bytes");

        say("onKeyDown(KEYCODE_BACK)");
        // The key event is passed straight to the handler, without going through the window's
        // dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        say("AndroidNativeKill(): the exit dialog, answered with its negative button");
        activity.AndroidNativeKill();
        settle(0);
        // Robolectric's record of the most recent `AlertDialog` shown, cast back so its buttons
        // can be reached.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        say("dialog shown: " + exit.isShowing());
        // Pressing the negative button should leave the activity running, which the next line
        // prints.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        say("dialog shown after cancel: " + exit.isShowing() + ", activity finishing: " + activity.isFinishing());
        say("onRequestPermissionsResult(RECORD_AUDIO granted)");
        activity.onRequestPermissionsResult(7, new String[]{android.Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The passport: sign-in opens its own screen; the player agrees to the terms, tries an
        // empty form, registers, and later signs in again with a wrong and the right password.
        say("TXSignIn()");
        activity.TXSignIn();
        // The passport opens its own activity; the helper returns that screen so its views can be
        // driven directly.
        MainActivity screen = passportScreen(activity);
        ((CheckBox) screen.findViewById(id("cbTerms1"))).setChecked(true);
        ((CheckBox) screen.findViewById(id("cbTerms2"))).setChecked(true);
        // Both terms boxes are checked before the agree button is tapped.
        tap(screen, "btnAgree");
        tap(screen, "iv_login");
        // Submitting with both fields empty should only raise a toast, whose text is printed next.
        tap(screen, "btn_submit");
        say("empty form: " + ShadowToast.getTextOfLatestToast());
        type(screen, "et_input_username", "player1");
        type(screen, "et_input_password", "secret1");
        say("register player1 / secret1");
        tap(screen, "btn_register");
        // Registration talks to the local passport server, so the pause must cover that round trip
        // before the info is read.
        settle(1500);
        say("TXGetPassPortInfo() = " + activity.TXGetPassPortInfo());
        activity.TXSignOut();
        // The info is wrapped in quotes so an empty result after sign-out still shows up in the
        // output.
        say("TXSignOut(); TXGetPassPortInfo() = \"" + activity.TXGetPassPortInfo() + "\"");

        SDKTxwyPassport.lastClick = 0; // as if 3 s had passed since the last TXSignIn
        say("TXSignIn(): a wrong password, then the right one");
        activity.TXSignIn();
        screen = passportScreen(activity);
        // The second sign-in starts from a fresh screen; the terms were already agreed in the
        // first pass.
        tap(screen, "iv_login");
        type(screen, "et_input_username", "player1");
        type(screen, "et_input_password", "wrong");
        tap(screen, "btn_submit");
        // The wrong password's answer must arrive before the toast is read, or the previous toast
        // would be printed.
        settle(1500);
        say("wrong password: " + ShadowToast.getTextOfLatestToast());
        type(screen, "et_input_password", "secret1");
        tap(screen, "btn_submit");
        // After the right password the passport is signed in again, which `TrackAccount` and the
        // user center below rely on.
        settle(1500);

        say("TrackAccount(\"s1\", 10), AddCreateRoleEvent()");
        activity.TrackAccount("s1", 10);
        activity.AddCreateRoleEvent();
        say("TXEnterUserCenter(\"s1\", \"r1\", \"Hero\")");
        activity.TXEnterUserCenter("s1", "r1", "Hero");
        // The user center opens as another passport screen; its web view is read after a short
        // pause so the load has been recorded.
        MainActivity page = passportScreen(activity);
        settle(300);
        // Robolectric's WebView shadow reports the last URL passed to `loadUrl`, which shows which
        // page the user center requested.
        say("user center page: " + shadowOf((WebView) page.findViewById(id("wv_webview_show"))).getLastLoadedUrl());

        say("TXTryPay(\"mark1\", 30, \"gem1\", \"\", 300): no store on this device");
        // The empty fourth argument and the absent billing store are the conditions this step
        // shows.
        activity.TXTryPay("mark1", 30, "gem1", "", 300);
        settle(1000);

        say("StoreReview(): the player picks \"later\"");
        activity.StoreReview();
        // The review dialog is found as the latest dialog and its "later" view is clicked by id.
        ShadowDialog.getLatestDialog().findViewById(id("TXWY_REVIEW_WAIT")).performClick();

        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 transparent PNG, only so a real image file exists at the given path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both packages are registered with Robolectric's package manager, so lookups of these
        // names during the share calls find them installed.
        for (String app : new String[]{"com.kakao.story", "com.facebook.katana"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(p);
        }
        say("TXShareImg(\"Look!\", \"https://game.example/i.png\", \"kakao\", " + picture + ")");
        activity.TXShareImg("Look!", "https://game.example/i.png", "kakao", picture.getPath());
        // The share result is reported through a toast, read right after.
        settle(0);
        say("toast: " + ShadowToast.getTextOfLatestToast());
        say("TXShareSimpleMsg(\"Join me!\", \"https://game.example/i.png\")");
        activity.TXShareSimpleMsg("Join me!", "https://game.example/i.png");
        settle(300);

        // Read after every passport step, so this prints the full list of requests the server saw,
        // in arrival order.
        for (String line : server.requests()) say("passport server got: " + line);
        say("113 tool server got: " + tool.events());
        // The property is cleared before the tool server stops, so nothing later in the run is
        // pointed at a closed server.
        System.clearProperty("assistant113.server");
        tool.stop();
        server.stop();

        // These sections run after the passport servers are stopped; each one starts whatever
        // servers it needs itself.
        playDownloads(activity);
        playIntlBridge(activity);
        playTdsg(activity);
        playMoments(activity);
        // Counts every message sent to Unity during the whole run, including those from the helper
        // sections.
        say("Unity received " + UnityPlayer.sentMessages().size() + " message(s)");
    }

    /** The resource download services that Unity binds and drives. */
    private static void playDownloads(OverSeaActivity activity) throws Exception {
        // A cache folder holds the files the local resource server serves.
        File served = new File(activity.getCacheDir(), "served");
        served.mkdirs();
        // The zip holds a single entry, `data/level1.txt`; after unzipping into `files/res` it is
        // expected at `res/data/level1.txt`, as checked below.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(served, "res.zip")))) {
            zos.putNextEntry(new ZipEntry("data/level1.txt"));
            zos.write("level one".getBytes());
        }
        ResourceFileServer files = new ResourceFileServer(served);
        say("bind DownloadService, setDownloadHandler, setUnzipHandler, initDownload, startDownload(res.zip)");
        // Robolectric creates the service and runs its lifecycle; `onBind` is then called by hand,
        // as a binding client would cause.
        DownloadService download = Robolectric.setupService(DownloadService.class);
        download.onBind(new Intent(activity, DownloadService.class));
        download.setDownloadHandler(new DownloadHandlerForCSharp() {
            public void handleStart() { say("download.handleStart()"); }
            public void progress(int percent, String size) { say("download.progress(" + percent + ", " + size + ")"); }
            // The download's completion chains straight into unzipping the downloaded path, so one
            // `settle` covers both stages.
            public void complete(String path) { say("download.complete(" + path + "); startUnzip"); download.startUnzip(path, 1); }
            public void failure(int state, String msg, int code) { say("download.failure(" + state + ", " + msg + ", " + code + ")"); }
        });
        download.setUnzipHandler(new UnzipHandlerForCSharp() {
            public void handleStart() { say("unzip.handleStart()"); }
            public void progress(int percent) { say("unzip.progress(" + percent + ")"); }
            public void complete() { say("unzip.complete()"); }
            public void failure(String msg, int code) { say("unzip.failure(" + msg + ", " + code + ")"); }
        });
        download.initDownload(activity.getFilesDir() + "/dl", activity.getFilesDir() + "/res", 1);
        // The MD5 of the served zip is passed with its URL, computed from the same file the server
        // sends.
        download.startDownload(files.url("res.zip"), FileUtil.computeMd5(new File(served, "res.zip")), "", 1, 0);
        settle(1500);
        // Both checks print `false` if either stage failed; the failure callbacks above would have
        // printed the reason.
        say("isAllDownloadDone() = " + download.isAllDownloadDone() + ", unzipped: " + new File(activity.getFilesDir(), "res/data/level1.txt").exists());
        // Destroyed before the second service starts, so the two pipelines never run at the same
        // time.
        download.onDestroy();

        // Robolectric's `StatFs` is told the external storage directory has 1000000 blocks total,
        // free and available, so free-space checks see plenty of room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        say("bind com.xd.ro.download.DownloadService, callbacks, initDownload, addDownload(res.zip), startDownload()");
        // A second download service class; it queues downloads with `addDownload` and starts them
        // all at once with `startDownload()`.
        com.xd.ro.download.DownloadService pipeline = Robolectric.setupService(com.xd.ro.download.DownloadService.class);
        pipeline.onBind(new Intent(activity, com.xd.ro.download.DownloadService.class));
        pipeline.setDownloadCallback(new com.xd.ro.download.DownloadService.DownloadCallback() {
            public void progress(String url, float progress, String speed) { say("pipeline.progress(" + url + ", " + progress + ", " + speed + ")"); }
            public void complete(String url, String filePath) { say("pipeline.complete(" + url + ", " + filePath + ")"); }
            // This callback prints the url, scope and code only.
            public void failure(String url, int scope, String msg, int code) { say("pipeline.failure(" + url + ", " + scope + ", " + code + ")"); }
            public void downloadDone(String errorMsg) { say("pipeline.downloadDone(" + errorMsg + ")"); }
        });
        pipeline.setUnzipCallback(new com.xd.ro.download.DownloadService.UnzipCallback() {
            public void progress(String zip, float progress) { say("pipeline.unzipProgress(" + zip + ", " + progress + ")"); }
            public void complete(String zip) { say("pipeline.unzipComplete(" + zip + ")"); }
            public void failure(String zip, String msg, int scope) { say("pipeline.unzipFailure(" + zip + ", " + msg + ", " + scope + ")"); }
            public void unzipDone() { say("pipeline.unzipDone()"); }
        });
        pipeline.initDownload(activity.getFilesDir() + "/res2", activity.getCacheDir().getPath(), 2);
        // The download size passed is the zip's actual length on disk.
        pipeline.addDownload(files.url("res.zip"), "", new File(served, "res.zip").length(), activity.getFilesDir() + "/dl2", 1, 1, 0);
        pipeline.startDownload();
        // One pause covers the download and unzip callbacks before the service is destroyed.
        settle(1500);
        pipeline.onDestroy();
        // The resource server stops only after both services have finished with it.
        files.stop();
    }

    /** The global SDK through TDSGCore, called by name and answering to "TDSG", and its bridge services. */
    private static void playTdsg(OverSeaActivity activity) throws Exception {
        // The server is started here and its order map is read after payment.
        XDGServer server = XDGServer.start();
        // The product must exist in the billing store before `QueryProducts` and `GooglePay`
        // reference `gem_60`.
        BillingStore.addProduct("gem_60", BillingClient.SkuType.INAPP, "60 gems", 990000, "USD", "$0.99");
        TDSGCore tdsg = new TDSGCore();
        say("TDSGCore.InitSDK(activity, 2)");
        tdsg.InitSDK(activity, 2);
        // Initialisation answers Unity asynchronously; sign-in waits for it.
        settle(1500);
        say("TDSGCore.SignIn(): the player taps Guest");
        tdsg.SignIn();
        settle(1000);
        // The sign-in fragment is found by its tag and the view tagged "Guest" is clicked, as the
        // player would tap it.
        activity.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG).getView().findViewWithTag("Guest").performClick();
        settle(1500);
        say("TDSGCore.GetUser() = " + tdsg.GetUser());
        say("TDSGCore.QueryProducts([gem_60, unknown])");
        // `unknown` is not in the store, so the answer shows how a missing product is reported
        // next to a real one.
        tdsg.QueryProducts(Arrays.asList("gem_60", "unknown"));
        settle(1500);
        say("TDSGCore.TrackUser(role-404, Knight, eu-9, 12)");
        tdsg.TrackUser("role-404", "Knight", "eu-9", 12);
        say("TDSGCore.GooglePay(gem_60, 0.99, USD, order-1, \"\"), then the player pays");
        tdsg.GooglePay("gem_60", "0.99", "USD", "order-1", "");
        settle(1500);
        // The purchase stays pending until this call completes it in the store, after the pay flow
        // has started.
        BillingStore.payPendingPurchase("gem_60");
        settle(2000);
        // Each order the server recorded is printed with the role and server ids it carries.
        for (XDGServer.Order order : server.orders.values()) {
            say("server order " + order.gameOrderId + ": role " + order.gameRoleId + ", server " + order.gameServerId);
        }
        say("TDSGCore.TrackEvent(level_up), ShareURL(Security, https://game.example/)");
        tdsg.TrackEvent("level_up");
        tdsg.ShareURL("Security", "https://game.example/");
        settle(500);
        say("TDSGCore.UserCenter()");
        tdsg.UserCenter();
        settle(1500);
        // The bridge was set up in `playIntlBridge` with other services; it is initialised again
        // here and given the global SDK's three services.
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new TDSGlobalCoreServiceImpl());
        Bridge.getInstance().register(new TDSGlobalLoginServiceImpl());
        Bridge.getInstance().register(new TDSGlobalIAPServiceImpl());
        // The second argument receives the answer; `null` below means nothing is printed for that
        // command.
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"getUser\"}", r -> say("bridge getUser: " + r));
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalIAPService\",\"method\":\"querySKUWithProductIds\",\"args\":{\"queryWithProductIds\":[\"gem_60\"]}}",
                r -> say("bridge querySKUWithProductIds: " + r));
        settle(1500);
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalCoreService\",\"method\":\"trackRoleWithRoleId\",\"args\":"
                + "{\"serverId\":\"eu-9\",\"trackRoleWithRoleId\":\"role-404\",\"roleName\":\"Knight\",\"level\":12}}", null);
        // Prints the last two TapDB events recorded after the tracking command; this needs at
        // least two events in the list.
        say("bridge trackRoleWithRoleId(eu-9, role-404, Knight, 12): TapDB got " + TapDB.events().subList(TapDB.events().size() - 2, TapDB.events().size()));
    }

    /** TapTap moments, as the game's C# side opens and publishes them. */
    private static void playMoments(OverSeaActivity activity) throws Exception {
        // The server's base URL reaches the SDK through `tds.moment.server`, set before `initSdk`
        // and cleared after `closeMoment`.
        MomentServer momentServer = new MomentServer();
        System.setProperty("tds.moment.server", momentServer.baseUrl());
        // A notice is posted before `getNoticeData` runs, so the fetch has something to return.
        momentServer.postNotice("moment-client", "welcome");
        // The callback is set first so every code from init, publish, notice and close is printed.
        TapTapMomentSdk.setCallback((code, message) -> say("TapTapMomentSdk.onCallback(" + code + ", " + message + ")"));
        say("TapTapMomentSdk.initSdk(activity, moment-client), publishMoment(\"hello\"), getNoticeData(), closeMoment()");
        TapTapMomentSdk.initSdk(activity, "moment-client", false);
        TapTapMomentSdk.publishMoment(new TapTapMomentSdk.Config(), new String[0], "hello");
        settle(500);
        TapTapMomentSdk.getNoticeData();
        settle(1500);
        TapTapMomentSdk.closeMoment();
        settle(300);
        System.clearProperty("tds.moment.server");
        momentServer.stop();
    }

    /** The global SDK v2 through TapTap's bridge, as Unity calls its services by name. */
    private static void playIntlBridge(OverSeaActivity activity) throws Exception {
        IntlSdkServer intl = new IntlSdkServer();
        // `start()` returns the host, which is handed to the SDK as `xd.intl.host` and cleared at
        // the end of this method.
        System.setProperty("xd.intl.host", intl.start());
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        // The commands run in this order because later ones depend on earlier state: `initSDK`
        // comes before login, and login before `getUser`, `bindByType` and `showUserCenter`.
        String[] commands = {
            "{\"service\":\"XDGCoreService\",\"method\":\"setExitHandler\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"initSDK\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"isInitialized\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"getSDKVersionName\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"getRegionInfo\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"setLanguage\",\"args\":{\"langType\":2}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"addUserStatusChangeCallback\",\"args\":{}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"loginByType\",\"args\":{\"typeName\":\"Guest\"}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"getUser\",\"args\":{}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"syncTDSAccount\",\"args\":{}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"bindByType\",\"args\":{\"typeName\":\"Facebook\"}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"showUserCenter\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"report\",\"args\":{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"logout\",\"args\":{}}",
        };
        for (String command : commands) {
            say("bridge " + command);
            // Some services return a value directly, while others answer later through the
            // callback; both are printed.
            String returned = Bridge.getInstance().execCommand(command, answer -> say("bridge answer: " + answer));
            if (returned != null) say("bridge returned: " + returned);
            settle(1000);
        }
        // The user center fragment may be absent or have no view yet, so its rows are read only
        // when both exist.
        android.app.Fragment center = activity.getFragmentManager().findFragmentByTag(com.xd.intl.account.ui.AccountSafeFragment.TAG);
        if (center != null && center.getView() != null) {
            android.view.ViewGroup rows = center.getView().findViewById(com.xd.intl.account.R.id.ll_bind_container);
            for (int i = 0; i < rows.getChildCount(); i++) {
                android.view.View row = rows.getChildAt(i);
                say("account-safe row: " + ((android.widget.TextView) row.findViewById(com.xd.intl.account.R.id.tv_login_type_title)).getText()
                        + " -> " + ((android.widget.TextView) row.findViewById(com.xd.intl.account.R.id.btn_handle_bind)).getText());
            }
        }
        // the report page's script: it calls the web functions through "xd_jsbridge" and gets the answers back
        android.webkit.WebView reportPage = activity.getFragmentManager().findFragmentByTag(com.xd.intl.web.XDWebBridgeFragment.TAG)
                .getView().findViewById(com.xd.intl.common.R.id.containerWebView);
        // The object the report page's web view registered under `xd_jsbridge`, fetched from the
        // WebView shadow's record of JavaScript interfaces.
        com.xd.intl.web.bridge.WebBridgeJavascriptImpl script = (com.xd.intl.web.bridge.WebBridgeJavascriptImpl)
                org.robolectric.Shadows.shadowOf(reportPage).getJavascriptInterface("xd_jsbridge");
        String[][] pageCalls = {
            {"httpRequest", "{\"requestType\":\"GET\",\"url\":\"api/init/v1/config\"}"},
            {"put", "{\"key\":\"level\",\"value\":\"7\"}"},
            {"get", "{\"key\":\"level\"}"},
            {"trackEvent", "{\"trackEvent\":\"open_report\",\"eventsMap\":{\"from\":\"menu\"}}"},
            {"navigation", "{\"visible\":true,\"title\":\"Report\"}"},
            {"closePage", "{}"},
        };
        for (int i = 0; i < pageCalls.length; i++) {
            say("page " + pageCalls[i][0] + " " + pageCalls[i][1]);
            // The last evaluated script is saved before each call, so only a new answer is
            // printed; an answer identical to the previous one is not shown.
            String before = org.robolectric.Shadows.shadowOf(reportPage).getLastEvaluatedJavascript();
            script.handler(pageCalls[i][0], pageCalls[i][1], "page-" + i);
            settle(1000);
            String js = org.robolectric.Shadows.shadowOf(reportPage).getLastEvaluatedJavascript();
            if (js != null && !js.equals(before)) {
                // The answer payload is taken from between the first `('` and the last `')` of the
                // script and Base64-decoded with default flags.
                say("page answer: " + new String(android.util.Base64.decode(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")), 0)));
            }
        }
        // The payment service joins the bridge only now, after the core and login services have
        // run.
        Bridge.getInstance().register(new XDGPaymentServiceImpl());
        intl.addProduct("gem_60", "60 gems", "0.99", "USD");
        // The same product is registered both on the SDK server and in the billing store, so the
        // lookup and the store purchase both find it.
        BillingStore.addProduct("gem_60", BillingClient.SkuType.INAPP, "60 gems", 990000L, "USD", "$0.99");
        String[] payments = {
            "{\"service\":\"XDGLoginService\",\"method\":\"loginByType\",\"args\":{\"typeName\":\"Guest\"}}",
            "{\"service\":\"XDGPaymentService\",\"method\":\"queryWithProductIds\",\"args\":{\"productIds\":[\"gem_60\",\"gem_999\"]}}",
            "{\"service\":\"XDGPaymentService\",\"method\":\"queryProductList\",\"args\":{\"productIds\":[\"gem_60\"]}}",
            "{\"service\":\"XDGPaymentService\",\"method\":\"payWithProduct\",\"args\":{\"orderId\":\"game-1\",\"productId\":\"gem_60\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}}",
        };
        // `gem_999` exists in neither place, so the query answer shows how an unknown id is
        // reported.
        bridge(payments);
        say("the player closes the store's pay sheet");
        // The pending purchase started by `payWithProduct` is cancelled, not paid.
        BillingStore.cancelPendingPurchase("gem_60");
        settle(1000);
        // CN region: the game picks its CN config, then pays through the checkout (payWithUI)
        intl.addProduct("gem_cn_6", "6 gems", "6", "CNY");
        // The config file is switched and the agreement UI disabled before the second `initSDK`,
        // so the CN init runs with them.
        String[] cn = {
            "{\"service\":\"XDGCoreService\",\"method\":\"updateConfigFileName\",\"args\":{\"updateConfigFileName\":\"XDConfig-CN.json\"}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"disableAgreementUI\",\"args\":{}}",
            "{\"service\":\"XDGCoreService\",\"method\":\"initSDK\",\"args\":{}}",
            "{\"service\":\"XDGLoginService\",\"method\":\"loginByType\",\"args\":{\"typeName\":\"Guest\"}}",
            "{\"service\":\"XDGPaymentService\",\"method\":\"payWithUI\",\"args\":{\"orderId\":\"game-cn\",\"productId\":\"gem_cn_6\",\"productName\":\"6 gems\",\"payAmount\":6,\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}}",
        };
        bridge(cn);
        // The checkout is a `DialogFragment` found by its tag; its dialog holds the channel name
        // and the confirm button.
        android.app.Dialog checkout = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("CheckoutDialog")).getDialog();
        say("the player confirms the checkout's first channel: "
                + ((android.widget.TextView) checkout.findViewById(com.xd.intl.payment.R.id.tv_pay_channel_name)).getText());
        checkout.findViewById(com.xd.intl.payment.R.id.btn_pay_confirm).performClick();
        settle(1500);
        java.util.Map<String, Object> qrOrder = null;
        // Keeps whichever order the map yields last in iteration.
        for (java.util.Map<String, Object> order : intl.orders.values()) qrOrder = order;
        say("the player scans the QR code and pays order " + qrOrder.get("tradeNo") + " (the pay server marks it paid)");
        // The server's order map is changed directly; the following pause lets the SDK see the
        // order as paid.
        qrOrder.put("status", 1);
        settle(2500);
        // Printed after both payment flows, so the log covers every request this method caused.
        for (String line : intl.requests()) say("intl server got: " + line);
        System.clearProperty("xd.intl.host");
        intl.stop();
    }

    /**
     * Restores the interrupt flag instead of throwing, so the audio source and the main flow keep
     * going after an interrupt.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Unity's bridge commands, one after another, each answer printed. */
    private static void bridge(String[] commands) {
        // Unlike the loop in `playIntlBridge`, return values are ignored here; only callback
        // answers are printed, each with a fixed 1500 ms pause.
        for (String command : commands) {
            say("bridge " + command);
            Bridge.getInstance().execCommand(command, answer -> say("bridge answer: " + answer));
            settle(1500);
        }
    }

    /**
     * Every line of output uses one prefix, so this run's output can be picked out of the test
     * log.
     */
    private static void say(String line) {
        System.out.println("[Unity] " + line);
    }
}
