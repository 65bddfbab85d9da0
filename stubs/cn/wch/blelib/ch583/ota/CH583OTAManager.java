package cn.wch.blelib.ch583.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.wch.blelib.ch583.callback.ConnectStatus;
import cn.wch.blelib.ch583.ota.callback.IProgress;
import cn.wch.blelib.ch583.ota.exception.CH583OTAException;
import cn.wch.blelib.exception.BLELibException;

/**
 * Stand-in for the OTA manager of the BLE chip vendor's SDK, which no registry serves; it is not
 * that SDK and does not speak the chip's update protocol. What it does for real: it connects by
 * MAC through the phone's Bluetooth adapter (GATT, LE transport) and takes a device that shows the
 * OTA service fee0 with characteristic fee1 as one it can update; it reads Intel HEX image files
 * for their erase address (the lowest data address) and their image bytes, and reports erasing,
 * programming and verifying that image block by block through IProgress. The blocks are not sent
 * to the device. Start it with init(context); tests drive the device through Robolectric's
 * Bluetooth shadows.
 */
public class CH583OTAManager {
    private static final UUID OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    private static final UUID OTA_CHARACTERISTIC = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /** Bytes reported per progress step. */
    static final int BLOCK_SIZE = 256;

    private static CH583OTAManager instance;
    private Context context;
    private final Map<String, BluetoothGatt> links = new ConcurrentHashMap<>();
    private volatile String lastMac;
    private volatile boolean cancelled;

    public static synchronized CH583OTAManager getInstance() {
        if (instance == null) {
            instance = new CH583OTAManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Connects to mac; the outcome goes to status once: success, invalid device, timeout or
     * disconnect. A timeout is counted on the main looper.
     */
    public void connect(final String mac, long timeout, final ConnectStatus status) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            status.OnError(new BLELibException("cannot connect " + mac));
            return;
        }
        status.OnConnecting();
        final Handler handler = new Handler(Looper.getMainLooper());
        final AtomicBoolean settled = new AtomicBoolean();
        final BluetoothGatt[] pending = new BluetoothGatt[1];
        final Runnable timeoutTask = () -> {
            if (settled.compareAndSet(false, true)) {
                if (pending[0] != null) {
                    pending[0].close();
                }
                status.OnConnectTimeout(mac);
            }
        };
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int st, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && st == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean linked = links.remove(mac) != null;
                    boolean connecting = settled.compareAndSet(false, true);
                    handler.removeCallbacks(timeoutTask);
                    gatt.close();
                    if (linked || connecting) {
                        status.OnDisconnect(mac, st);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int st) {
                if (!settled.compareAndSet(false, true)) {
                    return;
                }
                handler.removeCallbacks(timeoutTask);
                BluetoothGattService service = gatt.getService(OTA_SERVICE);
                if (st == BluetoothGatt.GATT_SUCCESS && service != null
                        && service.getCharacteristic(OTA_CHARACTERISTIC) != null) {
                    links.put(mac, gatt);
                    lastMac = mac;
                    status.OnConnectSuccess(mac);
                } else {
                    gatt.close();
                    status.onInvalidDevice(mac);
                }
            }
        };
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        pending[0] = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(timeoutTask, timeout);
    }

    public boolean isConnected(String mac) {
        return mac != null && links.containsKey(mac);
    }

    public void disconnect(String mac, boolean force) throws BLELibException {
        BluetoothGatt gatt = mac == null ? null : links.remove(mac);
        if (gatt == null) {
            throw new BLELibException("not connected: " + mac);
        }
        gatt.disconnect();
        gatt.close();
    }

    /**
     * The image slot of the device linked last, or null when it has no link.
     */
    public ImageInfo getCurrentImageInfo() {
        String mac = lastMac;
        return isConnected(mac) ? new ImageInfo(mac) : null;
    }

    /**
     * The lowest data address of an Intel HEX image file, where erasing starts.
     */
    public int getHexFileEraseAddr(File file) throws CH583OTAException {
        return (int) readHex(file)[0][0];
    }

    /**
     * Runs one update of the image in file on the calling thread; cancel() ends it at the next
     * block.
     */
    public void start(int eraseAddr, File file, ImageInfo info, IProgress progress) {
        cancelled = false;
        byte[] image;
        try {
            long[][] hex = readHex(file);
            if (hex[0][0] != eraseAddr) {
                throw new CH583OTAException("erase address 0x" + Integer.toHexString(eraseAddr)
                        + " is not the image start 0x" + Long.toHexString(hex[0][0]));
            }
            image = toImage(hex);
        } catch (CH583OTAException e) {
            progress.onError(e.getMessage());
            return;
        }
        if (info == null || !isConnected(info.mac)) {
            progress.onError("device not connected");
            return;
        }
        progress.onEraseStart();
        progress.onEraseFinish();
        progress.onProgramStart();
        if (!steps(image.length, progress, false)) {
            return;
        }
        progress.onProgramFinish();
        progress.onVerifyStart();
        if (!steps(image.length, progress, true)) {
            return;
        }
        progress.onVerifyFinish();
        progress.onEnd();
    }

    public void cancel() {
        cancelled = true;
    }

    private boolean steps(int total, IProgress progress, boolean verify) {
        for (int done = 0; done < total; ) {
            if (cancelled) {
                progress.onCancel();
                return false;
            }
            done = Math.min(done + BLOCK_SIZE, total);
            if (verify) {
                progress.onVerifyProgress(done, total);
            } else {
                progress.onProgramProgress(done, total);
            }
        }
        return true;
    }

    /**
     * Parses an Intel HEX file: row 0 holds the lowest and the end data address, each further row
     * the address and the bytes of one data record, as {address, byte, byte...}.
     */
    private static long[][] readHex(File file) throws CH583OTAException {
        List<long[]> records = new ArrayList<>();
        long upper = 0, low = Long.MAX_VALUE, end = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                int[] b = decodeRecord(line, lineNo);
                int type = b[3];
                if (type == 1) {
                    break;
                } else if (type == 2 || type == 4) {
                    upper = (long) ((b[4] << 8) | b[5]) << (type == 2 ? 4 : 16);
                } else if (type == 0) {
                    long address = upper + ((b[1] << 8) | b[2]);
                    long[] record = new long[b[0] + 1];
                    record[0] = address;
                    for (int i = 0; i < b[0]; i++) {
                        record[i + 1] = b[4 + i];
                    }
                    records.add(record);
                    low = Math.min(low, address);
                    end = Math.max(end, address + b[0]);
                }
            }
        } catch (IOException e) {
            throw new CH583OTAException("cannot read " + file + ": " + e.getMessage());
        }
        if (records.isEmpty()) {
            throw new CH583OTAException("no data in " + file);
        }
        if (end - low > 16 * 1024 * 1024) {
            throw new CH583OTAException("image too large in " + file);
        }
        records.add(0, new long[]{low, end});
        return records.toArray(new long[0][]);
    }

    private static int[] decodeRecord(String line, int lineNo) throws CH583OTAException {
        if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
            throw new CH583OTAException("line " + lineNo + " is no HEX record");
        }
        int[] b = new int[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(line.charAt(1 + 2 * i), 16);
            int lo = Character.digit(line.charAt(2 + 2 * i), 16);
            if (hi < 0 || lo < 0) {
                throw new CH583OTAException("line " + lineNo + " is not hex");
            }
            b[i] = (hi << 4) | lo;
            sum += b[i];
        }
        if (b.length != b[0] + 5 || (sum & 0xFF) != 0) {
            throw new CH583OTAException("line " + lineNo + " has a bad length or checksum");
        }
        return b;
    }

    /** The image from its lowest to its end address, gaps filled with 0xFF (erased flash). */
    private static byte[] toImage(long[][] hex) {
        long low = hex[0][0];
        byte[] image = new byte[(int) (hex[0][1] - low)];
        java.util.Arrays.fill(image, (byte) 0xFF);
        for (int r = 1; r < hex.length; r++) {
            for (int i = 1; i < hex[r].length; i++) {
                image[(int) (hex[r][0] - low) + i - 1] = (byte) hex[r][i];
            }
        }
        return image;
    }
}
