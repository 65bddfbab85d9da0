package cn.wch.blelib.ch583.callback;

/**
 * Stand-in (see CH583OTAManager): the outcome of {@code CH583OTAManager.connect}.
 */
public interface ConnectStatus {
    void OnError(Throwable t);

    void OnConnecting();

    void OnConnectSuccess(String mac);

    /** The device connected but shows no OTA service. */
    void onInvalidDevice(String mac);

    void OnConnectTimeout(String mac);

    /** A link that was up, or being made, went down. */
    void OnDisconnect(String mac, int status);
}
