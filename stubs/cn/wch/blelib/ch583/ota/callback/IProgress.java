package cn.wch.blelib.ch583.ota.callback;

/**
 * Stand-in (see CH583OTAManager): the steps of one firmware update; progress counts image bytes.
 */
public interface IProgress {
    void onEraseStart();

    void onEraseFinish();

    void onProgramStart();

    void onProgramProgress(int current, int total);

    void onProgramFinish();

    void onVerifyStart();

    void onVerifyProgress(int current, int total);

    void onVerifyFinish();

    void onEnd();

    void onCancel();

    void onError(String message);
}
