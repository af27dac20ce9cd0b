package com.zalveren.poker;

/**
 * Pairs a message id with its payload; the array is kept as passed, not copied.
 */
class UserData { 
    // int identifying the message
    private int message;
    
    // array of objects sent with the message
    private Object[] objects;

    // constructor
    public UserData(int message, Object[] objects) {
        this.message = message;
        this.objects = objects;
    }

    // accessors
    public int getMessage() {
        return message;
    }

    public Object[] getObjects() {
        return objects;
    }
}
