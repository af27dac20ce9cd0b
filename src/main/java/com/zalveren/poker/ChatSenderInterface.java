package com.zalveren.poker;

//INTERFACE TO SEND CHAT MESSAGES IN HOLDEM GAME
public interface ChatSenderInterface {

    //SENDS THE GIVEN CHAT MESSAGE
    public void sendChat(final String message);

    //	CALLS BACK TO UPDATE THE CHAT BAR
    public void updateUI(int newState);
}
