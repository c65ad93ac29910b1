package com.lk.sdk;

/** A channel's platform state, as a channel would write it (the caller hands these in). */
public class ChannelPlatformState extends BasePlatformState {
	private static final ChannelPlatformState instance = new ChannelPlatformState();

	public static ChannelPlatformState getInstance() {
		return instance;
	}

	@Override
	public String getPlatform() {
		return Platform_duoku;
	}
}
