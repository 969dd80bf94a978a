// Stand-in for the host browser's bridge marker interface (what BdBridgeManager registers by name).
package com.baidu.browser.framework.listener;

public interface IBridge {
}
