package cn.wch.blelib.ch583.ota;

/**
 * Stand-in (see CH583OTAManager): the image slot of a linked device. The stand-in cannot ask the
 * device, so it holds only the address of the device the update goes to.
 */
public class ImageInfo {
    final String mac;

    ImageInfo(String mac) {
        this.mac = mac;
    }
}
