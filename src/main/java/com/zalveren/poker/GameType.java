/*
 * Lists the three table modes and maps each to and from the same upper-case text.
 */
package com.zalveren.poker;

public enum GameType {
        RANDOMTABLE("RANDOMTABLE"),
        HOLDEMTABLES("HOLDEMTABLES"),
        TOURNAMENT("TOURNAMENT");          

        private String val;

        
        GameType(final String val){
        	this.val = val;	
        }

        public String getTypeDescription() {
                return this.val;
        }
        
        /**
         * Case-sensitive exact match against the descriptions; null, empty or unrecognised text
         * returns null, so callers must handle a null result.
         */
        public static GameType getGameType(final String type){
        	
        	if(type == null || type.length() <= 0){
        		return null;
        	}
        	
        	if(type.equals("RANDOMTABLE")){
        		return RANDOMTABLE; 
        	}else if(type.equals("HOLDEMTABLES")){
        		return  HOLDEMTABLES;
        	}else if(type.equals("TOURNAMENT")){
        		return  TOURNAMENT;
        	}else{
        		return null;
        	}
        }

}
