package com.zalveren.poker;

/**
 * Chat view callbacks for the table; outgoing messages go through the ChatSenderInterface given to
 * setChatSenderCallback.
 */
public interface ChatListener {

    //GIVES AN ADD CHAT MESSAGE, FILTERS IT ( ALSO TAKES THE PLAYERS CURRENT CHAIR NUMBER INTO CONSIDERATION FOR COLOR SELECTION)
    public void addChat(final String sender, final String message);

    //DISABLES CHAT STUFF SO THAT CHAT MESSAGE CANNOT BE SENT FROM BUTTON, BUT PRESET MESSAGES CAN BE SENT
    public void disableChatStuff();

    //ENABLES CHAT STUFF SO THAT CHAT MESSAGE CAN BE SENT FROM BUTTON,
    public void enableChatStuff();

    //SHOWS THE CHAT BOX ABOVE THE REQUIRED CHAIR NUMBER
    public void showChatBox();

    //HIDES THE CHAT BOX
    public void hideChatBox();

    //KEEPS THE SENDER CALLBACK SO THAT A MESSAGE CAN BE SENT
    public void setChatSenderCallback(final ChatSenderInterface  sentc);

	// SHOULD RESET THE CHAT
    public void cleanChat();
    
    //CALLED WHEN THE ROUND IS COMPLETED
    public void roundComplete();
}
