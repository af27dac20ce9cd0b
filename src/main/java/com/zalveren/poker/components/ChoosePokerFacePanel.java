/*
 * Builds a scene2d panel of nine rounded avatar images laid out three per row, decoded from
 * Android drawables and sized from Assets.RATIO. showchooseAvatar fades the panel in, anchors it
 * to a point using an align code and adds it to a stage. hidePanel hides and detaches it, then
 * asks the platform layer to show its alert button. The isVisible flag is kept apart from the
 * actor's own visibility and changes only through setVisible.
 */
package com.zalveren.poker.components;

import aurelienribon.tweenengine.Tween;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.activity.R;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.utils.ErrorHandler;

public class ChoosePokerFacePanel
{
    /**
     * Fully qualified because the package's own Table type would otherwise be the one named.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Table playerPanel;
    private PokerGame game;
    Activity act;
    private int tag;
    private boolean isVisible = false;
    private RoundedCornerImage playerImage;
    
    public RoundedCornerImage pokerface1;
    public RoundedCornerImage pokerface2;
    public RoundedCornerImage pokerface3;
    public RoundedCornerImage pokerface4;
    public RoundedCornerImage pokerface5;
    public RoundedCornerImage pokerface6;
    public RoundedCornerImage pokerface7;
    public RoundedCornerImage pokerface8;
    public RoundedCornerImage pokerface9;
    
    public ChoosePokerFacePanel( PokerGame game, Skin skin, Activity act )
    {
        this.game = game;
        this.act = act;
        playerPanel = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        playerPanel.pad( 4 );
        // All nine loads share one try, so a failure skips that face and every later one, leaving
        // their fields null, while faces already added stay in the panel.
        try
        {
            // Each face gets the size argument 50 * RATIO truncated to int, e.g. a RATIO of 1.5
            // gives 75.
            pokerface1 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_1 ) );
            playerPanel.add( pokerface1 ).left();
            pokerface2 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_2 ) );
            playerPanel.add( pokerface2 ).left();
            pokerface3 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_3 ) );
            playerPanel.add( pokerface3 ).left();
            // Starting a row after every third face produces the 3 by 3 grid.
            playerPanel.row();
            pokerface4 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_4 ) );
            playerPanel.add( pokerface4 ).left();
            pokerface5 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_5 ) );
            playerPanel.add( pokerface5 ).left();
            pokerface6 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_6 ) );
            playerPanel.add( pokerface6 ).left();  
            playerPanel.row();
            pokerface7 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_7 ) );
            playerPanel.add( pokerface7 ).left();
            pokerface8 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_8 ) );
            playerPanel.add( pokerface8 ).left();
            pokerface9 = new RoundedCornerImage( game, ( int ) ( 50 * Assets.RATIO ), BitmapFactory.decodeResource( this.act.getResources(), R.drawable.pokerface_9 ) );
            playerPanel.add( pokerface9 ).left();           
        }
        catch (Throwable ex)
        {
            // faces that fail to load are left out of the panel
        }
        // Runs even when loading failed, so pack sizes the panel to whatever cells were added;
        // showchooseAvatar relies on that width and height for its offsets.
        playerPanel.row();
        playerPanel.pack();
        playerPanel.setBackground( skin.getDrawable( "ccountbg" ) );
    }

    public com.badlogic.gdx.scenes.scene2d.ui.Table getChooseAvatarPanel()
    {
        return playerPanel;
    }

    /**
     * A null or recycled bitmap falls back to the fbtmp drawable; invalidateHierarchy then forces
     * the panel's layout to be recomputed.
     */
    public void setPlayerImage( final Bitmap bitmap )
    {
        if ( bitmap == null || bitmap.isRecycled() )
        {
            final Bitmap tmpBitmap = BitmapFactory.decodeResource( act.getResources(), com.zalveren.poker.android.R.drawable.fbtmp );
            playerImage.setBitmap( tmpBitmap );
            tmpBitmap.recycle();
        }
        else
        {
            playerImage.setBitmap( bitmap );
        }
        playerPanel.invalidateHierarchy();
    }

    /**
     * Only detaches the panel from its parent; the images themselves are left as they are.
     */
    public void dispose()
    {
        playerPanel.remove();
    }

    /**
     * Clears the flag on the panel held in Assets.choosePokerFacePanel, then hides and detaches
     * this panel's table.
     */
    public void hidePanel()
    {
        Assets.choosePokerFacePanel.setVisible( false );
        playerPanel.setVisible( false );
        playerPanel.remove();
        try
        {
            // Errors from the platform call go to ErrorHandler, so hiding still completes.
            game.platFormSpecific.showAlertButton();
        }
        catch (Throwable ex)
        {
            ErrorHandler.handleException( ex );
        }
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setVisible( final boolean isVisible )
    {
        this.isVisible = isVisible;
    }

    public void setClickListener( ClickListener clickListener )
    {
        playerPanel.addListener( clickListener );
    }

    public void setTag( int tag )
    {
        this.tag = tag;
    }

    public int getTag()
    {
        return tag;
    }

    /**
     * Placement is relative to the panel's bottom-left origin: 0 puts its top-right corner at (x,
     * y), 1 its bottom-right, 2 centres it horizontally with its bottom edge on y, 3 its
     * bottom-left, 4 its top-left; any other code keeps the previous position. For example, with a
     * 180-wide panel, x 400, y 300 and align 2, it lands at (310, 300).
     */
    public void showchooseAvatar( final Stage stage, final float x, final float y, final int align )
    {
        Assets.choosePokerFacePanel.setVisible( true );
        playerPanel.setVisible( true );
        // Keeps the colour but drops alpha to 0.1, and the tween raises it to 1 over 0.3 seconds,
        // advancing only while PlayingScreen.manager is updated.
        playerPanel.setColor( playerPanel.getColor().r, playerPanel.getColor().g, playerPanel.getColor().b, 0.1f );
        Tween.to( playerPanel, ActorAccessor.OPACITY, 0.3f ).target( 1 ).start( PlayingScreen.manager );
        if ( align == 0 )
        {
            playerPanel.setPosition( x - playerPanel.getWidth(), y - playerPanel.getHeight() );
        } else if ( align == 1 )
        {
            playerPanel.setPosition( x - playerPanel.getWidth(), y );
        } else if ( align == 2 )
        {
            playerPanel.setPosition( x - playerPanel.getWidth() / 2f, y );
        } else if ( align == 3 )
        {
            playerPanel.setPosition( x, y );
        } else if ( align == 4 )
        {
            playerPanel.setPosition( x, y - playerPanel.getHeight() );
        }
        // Added on every call, which re-parents the panel if it is already on a stage.
        stage.addActor( playerPanel );
    }
}
