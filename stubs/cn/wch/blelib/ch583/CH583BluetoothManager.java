package cn.wch.blelib.ch583;

import android.content.Context;

/**
 * Stand-in for the Bluetooth manager of the BLE chip vendor's OTA SDK, which no registry serves
 * (see ota/CH583OTAManager). It only keeps the application context it is started with.
 */
public class CH583BluetoothManager {
    private static CH583BluetoothManager instance;
    private Context context;

    public static synchronized CH583BluetoothManager getInstance() {
        if (instance == null) {
            instance = new CH583BluetoothManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
