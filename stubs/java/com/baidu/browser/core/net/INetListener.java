// Stand-in for the host browser's HTTP event listener, called by BdNet on its worker threads.
package com.baidu.browser.core.net;

public interface INetListener {
    void onNetDownloadComplete(BdNet aNet);

    void onNetDownloadError(BdNet aNet, BdNetTask aTask, BdNet.NetError aError, int aErrorCode);

    void onNetReceiveData(BdNet aNet, BdNetTask aTask, byte[] aData, int aLength);

    void onNetReceiveHeaders(BdNet aNet, BdNetTask aTask);

    boolean onNetRedirect(BdNet aNet, BdNetTask aTask, int aRedirectCount);

    void onNetResponseCode(BdNet aNet, BdNetTask aTask, int aResponseCode);

    void onNetStateChanged(BdNet aNet, BdNetTask aTask, BdNet.NetState aState, int aStateValue);

    void onNetTaskComplete(BdNet aNet, BdNetTask aTask);

    void onNetTaskStart(BdNet aNet, BdNetTask aTask);

    void onNetUploadComplete(BdNet aNet, BdNetTask aTask);

    void onNetUploadData(BdNet aNet, BdNetTask aTask, int aUploaded, int aTotal);
}
