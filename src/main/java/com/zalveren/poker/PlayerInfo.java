/*
 * Carries the joining player's identity, image URL, cash, chips and highest worth, plus the table
 * or tournament limits they are joining with. Fields default to empty strings, zero and null, but
 * the constructor overwrites every one, so nulls passed in stay null.
 */
package com.zalveren.poker;

public class PlayerInfo {

	public String unAlteredRdsId = "";
	public String rdsid = "";
	public String playername = "";
	public String imgurl = "";
	public double playertotalcash = 0;
	public double highestWorth = 0;
	public double playertotalchips = 0;
	public JoiningTableInfo tableInfo = null;
	public JoiningTournamentInfo tournamentInfo = null;

		
	public PlayerInfo(final String unAlteredRdsId,
						final String rdsid, 
						final String playername, 
						final String imgurl, 
						final double playertotalcash,
						final double highestWorth, 
						final double playertotalchips,
						final JoiningTableInfo tableInfo,
						final JoiningTournamentInfo tournamentInfo
						){
		
		this.unAlteredRdsId = unAlteredRdsId;
		this.rdsid = rdsid;
		this.playername = playername;
		this.imgurl = imgurl;
		this.playertotalcash = playertotalcash;
		this.highestWorth = highestWorth;
		this.playertotalchips = playertotalchips;
		this.tableInfo = tableInfo;
		this.tournamentInfo = tournamentInfo;
	}
	
	
	
}
