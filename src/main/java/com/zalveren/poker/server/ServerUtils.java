package com.zalveren.poker.server;

/**
 * The protocol keys of ChannelUtils plus the keys of the session server's replies.
 */
public class ServerUtils extends ChannelUtils {
	public static final String TOURNAMENTS = "tournaments";
}
