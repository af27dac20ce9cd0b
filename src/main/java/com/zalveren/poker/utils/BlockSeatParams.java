package com.zalveren.poker.utils;

import com.zalveren.poker.server.ServerMessage;

/**
 * What a seat-block request keeps until its reply comes.
 */
public class BlockSeatParams {
	public long timestamp;
	public double opponentScore;
	public ServerMessage msg;

	public BlockSeatParams(long timestamp, double opponentScore, ServerMessage msg) {
		this.timestamp = timestamp;
		this.opponentScore = opponentScore;
		this.msg = msg;
	}
}
