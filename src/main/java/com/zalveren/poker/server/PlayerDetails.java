/*
 * Holds the local player's and the opponent's id, display name and image URL, passed to
 * GameServer's game-request, room and chat methods; the constructor stores each argument unchanged
 * in a public, mutable field.
 */
package com.zalveren.poker.server;

public class PlayerDetails {

	
	public String myrdsid;
	public String mydisplayname;
	public String myimgurl;
	
	
	public String opponentrdsid;
	public String opponentdisplayname;
	public String opponentimgurl;

	public PlayerDetails(String myrdsid,String mydisplayname, String myimgurl,
		String opponentrdsid, String opponentdisplayname,String opponentimgurl){

		//Me
		this.myrdsid = myrdsid;
		this.mydisplayname = mydisplayname;
		this.myimgurl = myimgurl;
		
		//Opponent
		this.opponentrdsid = opponentrdsid;
		this.opponentdisplayname = opponentdisplayname;
		this.opponentimgurl = opponentimgurl;
	}
	
}
