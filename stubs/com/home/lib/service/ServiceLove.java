// Stand-in for the maker's library service that the free version starts: it does nothing.
package com.home.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceLove extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
