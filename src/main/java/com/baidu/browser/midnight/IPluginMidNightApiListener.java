package com.baidu.browser.midnight;

/**
 * Callbacks from the midnight plug-in to the host. The plug-in stores the listener but makes no
 * calls on it yet.
 */
public interface IPluginMidNightApiListener {

}
