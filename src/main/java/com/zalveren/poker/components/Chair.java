/*
 * Represents one seat at a table: its fixed index, the table that owns it, the seated player, and
 * public screen positions for the seat's dealer chip, player, coins, gift and four buttons.
 * addPlayer and emptyChiar keep the link in both directions by calling back into Player. cleanUp
 * drops every reference, after which the getters return null and the position vectors can no
 * longer be used.
 */
package com.zalveren.poker.components;

import com.badlogic.gdx.math.Vector2;

public class Chair
{

    private Player player;
    private final int position;
    private Table table;
    /**
     * These vectors start at (0,0) and, being public, are written and read directly by callers
     * rather than through accessors.
     */
    public Vector2 dealerChipPos = new Vector2();
    public Vector2 playerPos = new Vector2();
    public Vector2 playerCoinPos = new Vector2();
    public Vector2 playerChairPos = new Vector2();
    public Vector2 playerGiftPos = new Vector2();
    public Vector2 button1pos = new Vector2();
    public Vector2 button2pos = new Vector2();
    public Vector2 button3pos = new Vector2();
    public Vector2 button4pos = new Vector2();

    public Chair(final int position, final Table table )
    {
        this.position = position;
        this.table = table;

    }

    /**
     * Player and table are nulled without calling leaveChair, so a seated player is not told it
     * has lost the chair.
     */
    public void cleanUp()
    {
        player = null;
        table = null;
        dealerChipPos = null;
        playerPos = null;
        playerCoinPos = null;
        playerChairPos = null;
        playerGiftPos = null;
        button1pos = null;
        button2pos = null;
        button3pos = null;
        button4pos = null;
    }

    public int getPosition()
    {
        return position;
    }

    public Table getTable()
    {
        return table;
    }

    public boolean hasPlayer()
    {
        return ( player != null );
    }

    /**
     * Precondition: a player must be seated; on an empty chair the leaveChair call throws a
     * NullPointerException.
     */
    public void emptyChiar()
    {
        player.leaveChair();
        player = null;
    }

    /**
     * The field is assigned before useChair, so the chair already reports the new player during
     * that callback; any previous occupant is overwritten without leaveChair.
     */
    public void addPlayer( Player player )
    {
        this.player = player;
        this.player.useChair( this );
    }

    public Player getPlayer()
    {
        return player;
    }


}
