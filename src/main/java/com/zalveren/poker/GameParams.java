/*
 * Bundles everything a game session is started with: game type, server connection, player info,
 * statistics, listeners, image downloader and the invite and opponent details. Fields are public
 * and mutable, so other code (for example PokerGame.setScoreListener) changes them in place after
 * construction.
 */
package com.zalveren.poker;

import com.mw.commonutils.ImageDownloader;
import com.zalveren.poker.server.GameServer;

public class GameParams {

	public  GameType gameType;
	public  GameServer gameServer;
	public  PlayerInfo pinfo;
	public  GameStatistics stats;
	public  ScoreListener scoreListener;
	public  ChatListener chatListener;
	public  ImageDownloader imageDownloader;
	public  String channelName;
	public  boolean invited;
	public String opponentName;
	public String opponentDisplayName;
	public String opponentImgurl;
	public String reqid;

	/**
	 * Short form for games with no listeners or opponent: delegates to the full constructor with a
	 * null score listener, chat listener and image downloader, invited false, and empty strings
	 * for the channel and opponent fields.
	 */
	public GameParams(final GameType gameType,
		                                  final GameServer gameServer,
		                                  final PlayerInfo pinfo,
		                                  final GameStatistics stats){		
		this(gameType, gameServer, pinfo, stats, null, null, null,"", false,"","","","");
	}
	
	// null strings are stored as empty strings
		public GameParams(final GameType gameType,
			                                  final GameServer gameServer,
			                                  final PlayerInfo pinfo,
			                                  final GameStatistics stats,
			                                  final ScoreListener scorelistener,
			                                  final ChatListener chatListener,
			                                  final ImageDownloader imageDownloader,
			                                  final String channelName,
			                                  final boolean invited,
			                                  final String opponentName,
			                                  final String opponentDisplayName,
			                                  final String opponentImgurl,
			                                  final String reqid
			                                  ){
			this.gameType = gameType;
			this.gameServer = gameServer;
			this.pinfo = pinfo;
			this.stats = stats;
			this.scoreListener = scorelistener;
			this.chatListener = chatListener;
			this.imageDownloader = imageDownloader;
			// Each string argument is normalised here and below, so a null channel, opponent name,
			// display name, image URL or request id becomes "" and readers can call string methods
			// without null checks; the listener and downloader references are kept as given, null
			// included.
			if(channelName != null){
				this.channelName = channelName;
			}else {
				this.channelName = "";
			}
			this.invited = invited;
			if(opponentName != null){
				 this.opponentName = opponentName;
			}else {
				this.opponentName = "";
			}
			 if(opponentDisplayName != null){
				 this.opponentDisplayName = opponentDisplayName;
			 }else {
				 this.opponentDisplayName = "";
			 }
			 
			 if(opponentImgurl !=null){
				 this.opponentImgurl = opponentImgurl;
			 }else {
				 this.opponentImgurl = "";
			 }
			 
			 if(reqid != null){
				 this.reqid = reqid;
			 }else {
				 this.reqid = "";
			 }
		}
	
	
	
	

}
