/*
 * Implements the channel's plug-in calls as empty bodies, except init, which at once reports init
 * as finished on the channel's state singleton.
 */
package com.lk.sdk;

/** A channel's plug-in interface over ChannelPlatformState. */
public class ChannelPluginInterface extends BasePluginInterface<ChannelPlatformState> {
	public void init(String json) {
		ChannelPlatformState.getInstance().onInitFinish();
	}

	public void login(String json) {
	}

	public void pay(String productId, String productName, String productDesc, String price, String orderId, String serverId,
			String roleId, String roleName, String ext) {
	}

	public void logout(String json) {
	}

	public void userCenter(String json) {
	}

	public void deinit() {
	}
}
