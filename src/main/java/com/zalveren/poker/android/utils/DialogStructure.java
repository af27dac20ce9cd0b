package com.zalveren.poker.android.utils;

import android.app.Activity;
import android.app.Dialog;

import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.GameMessage;

/**
 * Bundles a dialog with its timestamp, player, request id, owning activity and messages into one
 * object. GameRequestsHandler receives it as Message.obj for REMOVE_DIALOG and passes it to
 * AbstractMasterActivity.dismissDialog. Its public fields are assigned here only by the
 * constructor.
 */
public class DialogStructure
{
	public long time;
	public Dialog dialog;
	public PlayerDetails pd;
	public String reqid;
	public Activity act;
	public ServerMessage serverMsg;
	public GameMessage gameMsg;

	
	public DialogStructure(long time, Dialog dialog, PlayerDetails pd, String reqid, Activity act, ServerMessage serverMsg, GameMessage gameMsg) 
	{
		this.time = time;
		this.dialog = dialog;
		this.pd = pd;
		this.reqid = reqid;
		this.act = act;
		this.serverMsg = serverMsg;
		this.gameMsg = gameMsg;
	}

}
