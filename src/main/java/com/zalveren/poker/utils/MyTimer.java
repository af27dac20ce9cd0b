package com.zalveren.poker.utils;

import com.zalveren.poker.server.GameServerListener;

import java.util.Timer;

/**
 * The time-out timer of one sent message: its id and the screen that sent it.
 */
public class MyTimer extends Timer {
	public String msgid;
	public boolean needCancellation = true;
	public GameServerListener callbackAct;

	public MyTimer(String msgid, GameServerListener callbackAct) {
		super("MyTimer-" + msgid, true);
		this.msgid = msgid;
		this.callbackAct = callbackAct;
	}
}
