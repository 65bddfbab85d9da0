package cn.wch.blelib.exception;

/**
 * Stand-in (see CH583OTAManager): thrown when a Bluetooth operation of the OTA SDK cannot be done,
 * such as disconnecting a device that has no link.
 */
public class BLELibException extends Exception {
    public BLELibException(String message) {
        super(message);
    }
}
