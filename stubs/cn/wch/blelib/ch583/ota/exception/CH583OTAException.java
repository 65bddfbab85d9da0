package cn.wch.blelib.ch583.ota.exception;

/**
 * Stand-in (see CH583OTAManager): thrown when a firmware image file cannot be read as Intel HEX.
 */
public class CH583OTAException extends Exception {
    public CH583OTAException(String message) {
        super(message);
    }
}
