/*
 * Checked exception declared by GameServer operations; its four constructors mirror Exception's,
 * so a message, a cause or both can be attached.
 */
package com.zalveren.poker.server;

public class GameServerException extends Exception{
	  public GameServerException() {
	    }
	    public GameServerException(String message) {
	        super(message);
	    }
	    public GameServerException(Throwable cause) {
	        super(cause);
	    }
	    public GameServerException(String message, Throwable cause) {
	        super(message, cause);
	    }
	    private static final long serialVersionUID = 1L;
	 
}
