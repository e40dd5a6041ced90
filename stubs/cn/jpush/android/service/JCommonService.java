// Stand-in for JPush's JCommonService (cn.jpush.android.service): the service the push library
// runs its connection in, which the app subclasses under its own package. No push server is
// reachable here, so the service only starts and stops as Android asks.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
