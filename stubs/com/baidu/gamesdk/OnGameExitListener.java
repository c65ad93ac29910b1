/* Stand-in for the Baidu game SDK's exit callback (the SDK is not to be had here). */
package com.baidu.gamesdk;

public interface OnGameExitListener {
	void onGameExit();
}
