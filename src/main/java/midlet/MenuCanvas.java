/*
 * Draws a full-screen scrolling list with a title bar and a bottom bar showing the select and back
 * labels, and reports key presses to one CommandListener. Up and down move the selection with
 * wrap-around; fire sends a command labelled selectLabel, and the right soft key sends one
 * labelled backLabel. The listener reads the selected field to learn which item was chosen, so
 * setCommandListener must be called before keys are pressed.
 */
package midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas
{
    private Vector items;
    
    /**
     * Index of the highlighted item; it is package-visible because MathboxCalculator reads it when
     * a select command arrives.
     */
    int selected;
    
    private Font font;
    
    private int lineHeight;
    
    /**
     * The size is read once in the constructor, after full-screen mode is set.
     */
    private int width, height, visibleRows, halfRows;
    
    private String title;
    
    private CommandListener listener;
    
    /**
     * Labels drawn in the bottom bar and used for the commands keyPressed creates; a null
     * leftLabel means the left soft key sends nothing.
     */
    private String  leftLabel = null,
                        selectLabel = null, 
                        backLabel = null;

    public MenuCanvas( final String menuTitle )
    {
        setFullScreenMode( true );
        
        width = getWidth();
        height = getHeight();
        
        items = new Vector();
        
        selected = 0;
        
        title = menuTitle;
        
        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        lineHeight = font.getHeight();
        // The title bar and the label bar each take one font height, and one more pixel separates
        // the list; for example a height of 320 and a font of 16 gives (320 - 32 - 1) / 16 = 17
        // rows and halfRows 8.
        visibleRows = ( height - font.getHeight() - font.getHeight() - 1 ) / lineHeight;
        halfRows = visibleRows / 2;
        
        selectLabel = Labels.selectLabel;
        backLabel = Labels.backLabel;
    }
    
    public final void addItem( String item )
    {
        // A null item is stored as an empty string, so drawItems can cast and draw every element.
        if( item == null )
        {
            item = new String();
        }
        
        items.addElement( item );
        
        repaint();
    }
    
    public final void setCommandListener( CommandListener commandListener )
    {
        listener = commandListener;
    }
    
    public final void paint( Graphics g )
    {
        setFullScreenMode( true );
        
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, width, height );
        
        //title
        
        g.setColor( 0xdbdbdb );
        g.fillRect( 0, 0, width, font.getHeight() );
        
        g.setColor( 0 );
        g.setFont( font );
        
        g.drawString( title, 5, 1, 0 );
        
        //draw menu items
        
        if( items.size() <= visibleRows )
        {
            drawItems( 0, items.size(), g );
        }
        else if( selected < halfRows )
        {
            drawItems( 0, visibleRows, g );
        }
        else if( selected + halfRows >= items.size() )
        {
            drawItems( items.size() - visibleRows, items.size(), g );
        }
        else
        {
            drawItems( selected - halfRows, selected - halfRows + visibleRows, g );
        }
        
        //labels
        
        g.setColor( 0xc1c1c1 );
        g.fillRect( 0, height - font.getHeight(), width, font.getHeight() );
        
        g.setColor( 0 );
        
        // Select is centred and back is right-aligned on the bottom bar.
        int labelY = height - font.getHeight();
        
        if( selectLabel != null )
        {
            g.drawString( selectLabel,  width / 2 - 
                font.stringWidth( selectLabel ) / 2, labelY, 0 );
        }
        
        if( backLabel != null )
        {
            g.drawString( backLabel, width - font.stringWidth ( backLabel ), labelY, 0 );
        }
    }
    
    private void drawItems( int from, int to, Graphics g )
    {
        // Rows start one pixel below the title bar.
        int y = font.getHeight() + 1;
        
        for( int i = from; i < to; i++ )
        {
            g.setColor( 0 );
            
            // The selected row gets a grey band behind its text.
            if( i == selected )
            {
                g.setColor( 0xc1c1c1 );
                g.fillRect( 0, y, width, lineHeight );
                g.setColor( 0 );
            }
            
            g.drawString( ( String ) items.elementAt( i ), 1, y, 0 );
                   
            y += lineHeight;
        }
    }
    
    public final void keyPressed( final int keyCode )
    {
        switch( getGameAction( keyCode ) )
        {
            // Moving past either end wraps to the other end.
            case UP:
                selected--;
                
                if( selected < 0 )
                {
                    selected = items.size() - 1;
                }
                
                break;
                
            case DOWN:
                selected++;
                
                if( selected == items.size() )
                {
                    selected = 0;
                }
                
                break;
                
            case FIRE:
                // A new Command is made on each press, so the listener has to match by label, not
                // by identity.
                listener.commandAction( new Command( selectLabel, Command.SCREEN, 1 ), this );
                
                break;
        }
               
        // The raw code -6, or a key the device names SOFT1, counts as the left soft key, and -7 or
        // SOFT2 as the right one.
        if( leftLabel != null && ( keyCode == -6 || getKeyName( keyCode ).equals( "SOFT1" ) ) )
        {
            listener.commandAction( new Command( leftLabel, Command.SCREEN, 2 ), this );
        }
        
        if( keyCode == -7 || getKeyName( keyCode ).equals( "SOFT2" ) )
        {
            listener.commandAction( new Command( backLabel, Command.SCREEN, 3 ), this );
        }
        
        // Repainting after any key keeps the highlight and the scroll window in step with
        // selected.
        repaint();
    }
    
    /**
     * Full-screen mode is reapplied each time the menu is shown.
     */
    public final void showNotify()
    {
        setFullScreenMode( true );
        
        repaint();
    }
}
