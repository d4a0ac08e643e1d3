/*
 * Edits an expression as a sequence of button indices and evaluates it. Number keys push the
 * button at that position on the current 12-key page, left and right move an insertion cursor, up
 * and down flip among four pages, fire shows the result under the expression, the right soft key
 * deletes at the cursor, and the left soft key opens MathboxCalculator's menu. Evaluation turns
 * the indices into their ButtonEntry names and passes them to ExpressionEvaluator; evaluate gives
 * the four-base results that the menu screens show. MathboxCalculator also calls pushButton to
 * type in constants.
 */
package midlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ExpressionEvaluator;

public final class StackCanvas extends Canvas //actually it's an expression calculator
{
    /**
     * Button indices, as Integers, in entry order; each one indexes buttons.
     */
    private Vector stack;
    /**
     * Position of the element the next entry goes after; -1 means the start, so the next push
     * inserts at index 0.
     */
    private int cursor;
    /**
     * Current key page, 0 to 3.
     */
    private int page;
    
    private ButtonEntry[] buttons;
    
    private int width, height;
    
    private Font font;
    
    private String resultText;
    
    private MathboxCalculator calculator;
    
    public StackCanvas( MathboxCalculator c ) 
    {
        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        
        calculator = c;
        
        stack = new Vector();
        cursor = -1; 
        
        // 48 buttons make four pages of 12 keys. buttonName must list exactly that many names in
        // index order, because key presses and MathboxCalculator push these indices.
        buttons = new ButtonEntry[ 48 ];
        
        final String[] buttonName =
        {
            "1",    "2",     "3",    "4",    "5",    "6",    "7",    "8",    "9",   "dot",
            "0",    "minus_sign",  "add",    "subtr",   "fd",   "divd", "mult", "mod", "p1",
            "p2",   "fact", "pow",  "sqrt", "sq",   "sin",  "asin", "ln",   "cos","acos",
            "exp",  "tan",  "atan", "xroot","cot",  "pi",   "log",  "abs", "exp10",
                                                    "exp2", "and", "or",  "gamma",
                                                    "xor", "bic", "im_unit", "lsh",
                                                    "rsh", "erfc"
        };
        
        for( int i = 0; i < buttons.length; i++ )
        {
            buttons[ i ] = new ButtonEntry( buttonName[ i ] );
        }
        
        resultText = new String();
        
        setFullScreenMode( true );
        
        // The size is read after full-screen mode is set, so it covers the whole screen.
        width = getWidth();
        height = getHeight();
        page = 0;
    }
    
    public final void paint( Graphics g )
    { 
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, width, height );
        
        int left = 0;
        
        final int offset = 10;
        
        // The width is split into three columns and the height below the expression, result and
        // label rows into four rows. For example a width of 240 gives (240 - 10) / 3 = 76 pixels
        // per tile, and each coloured tile is offset pixels smaller than its slot.
        final int tileWidth = ( width - offset ) / 3,
                 tileHeight = ( height - ( font.getHeight() << 1 ) - 17 - offset ) / 4;
        
        g.setColor( 0 );
        g.setFont( font );
        
        //draw stack
                
        if( stack.size() != 0 )
        {
            // With a non-empty stack, the images are laid out from the right edge leftwards, so
            // the newest entries stay visible.
            left = width;
        }
        
        // The walk runs from last element to first, and each image is drawn ending at left.
        for ( int i = stack.size() - 1; i != -1; i-- )
        {
            int itemnumber = ( ( Integer )stack.elementAt( i ) ).intValue();
    
            if ( i == cursor )
            {
                // The element at the cursor is underlined just above the divider line at y 16.
                g.drawLine( left, 15, 
                left - buttons[ itemnumber ].inputImage.getWidth(), 15 );
            }

            g.drawImage( buttons[ itemnumber ].inputImage, 
                    left - buttons[ itemnumber ].inputImage.getWidth(), 0, 0 );
            
            if( i > 0 )
                left -= buttons[ itemnumber ].inputImage.getWidth();
        }
        
        g.drawLine( 0, 16, width, 16 );
        // The result text is right-aligned just below the expression.
        g.drawString( resultText, width - font.stringWidth( resultText ), 17, 0 );
        
        //draw separator...
        
        g.setColor( 0xdbdbdb );
        
        g.drawLine( 0, 16 + font.getHeight(), width, 16 + font.getHeight() );
        
        int iconLeft, current = 0;
        
        //...and buttons
        
        for( int x = 0; x < 3; x++ )
        {
            for( int y = 0; y < 4; y++ )
            {
                // Index grows down a column, then across; for example page 1, row 2, column 1
                // gives 12 + 6 + 1 = 19, the "p2" key, which keypad key 8 also pushes.
                current = page * 12 + y * 3 + x;
                
                g.fillRect( x * tileWidth + offset, 
                            y * tileHeight + 16 + font.getHeight() + offset, 
                            tileWidth - offset, tileHeight - offset );
                
                // A tile's visible part starts offset pixels into its slot, so its centre is
                // tileWidth / 2 + 5 in; the extra - 8 centres a 16-pixel image there.
                iconLeft = x * tileWidth + tileWidth / 2 - 8 + 5;
                
                g.drawImage( buttons[ current ].buttonImage, iconLeft,
                        y * tileHeight + 16 + font.getHeight() + tileHeight / 2 - 8 + 5, 0 );
            }
        }
        
        //labels
        
        g.setColor( 0 );
        
        g.drawLine( 0, height - font.getHeight(), width, height - font.getHeight() );
        // The bottom labels mark the left soft key (menu), fire (evaluate) and the right soft key
        // (delete).
        g.drawString( Labels.menuLabel, 0, height - font.getHeight(), 0 );
        g.drawString( Labels.equalsSign, ( width >> 1 ) - ( font.stringWidth( Labels.equalsSign ) >> 1 ),
                height - font.getHeight(), 0 );
        g.drawString( Labels.lessSign, width - font.stringWidth ( Labels.lessSign ),
                height - font.getHeight(), 0 );
    }
    
    public final void pushButton( int idx )
    {
        try
        {
            // Inserts after the cursor and moves the cursor onto the new element. For example with
            // stack [a, b] and cursor 0, pushing c gives [a, c, b] with cursor 1.
            cursor++;
            
            stack.insertElementAt( new Integer( idx ), cursor );
        }
        catch( Exception e )
        {
            // If insertion throws, the cursor is put back so it still matches the stack.
            cursor--;
        }
        
        // Page 0 holds the digits, dot and minus_sign, so the next key press enters a number
        // again.
        page = 0;
    }
           
    public final void keyPressed( int keyCode )
    {
        // The keys '1' to '9' give indices 0 to 8 on the current page. The keys '*', '0' and '#'
        // give 9, 10 and 11.
        if( keyCode <= KEY_NUM9 && keyCode >= KEY_NUM1 )
        {
            // Key codes are checked before game actions, so a key that a device also maps to a
            // game action is taken as a digit.
            pushButton( page * 12 + keyCode - KEY_NUM1 );
        }
        else if( keyCode == KEY_NUM0 )
        {
            pushButton( page * 12 + 10 );
        }
        else if( keyCode == KEY_STAR )
        {
            pushButton( page * 12 + 9 );
        }
        else if( keyCode == KEY_POUND )
        {
            pushButton( page * 12 + 11 );
        }
        else if ( getGameAction( keyCode ) == LEFT && cursor > -1 )
        {
            // The cursor can move down to -1, so the next entry goes at the start.
            cursor--;
        }
        else if ( getGameAction( keyCode ) == RIGHT && cursor < stack.size() - 1 )
        {
            cursor++;
        }
        else if ( getGameAction( keyCode ) == FIRE )
        {
            try 
            {
                // Any Throwable from evaluation, not only exceptions, shows the error label
                // instead of a result.
                resultText = "= " + ExpressionEvaluator.evaluate( buttonNames() );
            } 
            catch ( Throwable e )
            {
                    e.printStackTrace();
                    resultText = Labels.errorText;
            }      
                
            // A result too wide for one line is shown in a modal alert, and the line shows "... "
            // instead.
            if( font.stringWidth( resultText ) > width )
            {
                Alert alert = new Alert( Labels.resultTitle, resultText, null, null );
                    
                alert.setTimeout( Alert.FOREVER );
                    
                Display.getDisplay( calculator ).setCurrent( alert, this );
                    
                setFullScreenMode( true );
                    
                resultText = "... ";
            }
        }
        else if ( getGameAction( keyCode ) == UP )
        {
            // Pages cycle 0 to 3 in both directions.
            page--;
                
            if ( page < 0 )
            {
                page = 3;
            }
        }
        else if ( getGameAction( keyCode ) == DOWN )
        {
            page++;
                
            if ( page > 3 )
            {
                page = 0;
            }
        }
        else if ( keyCode == -6 || getKeyName( keyCode ).equals( "SOFT1" ) )
        {
            calculator.showMenu();
        }
        else if ( keyCode == -7 || keyCode == -8 || getKeyName( keyCode ).equals( "SOFT2" ) )
        {
            // This removes the element under the cursor and moves the cursor back one. When the
            // cursor is -1, removeElementAt throws ArrayIndexOutOfBoundsException, which is
            // caught, so nothing changes.
            try 
            {
                stack.removeElementAt( cursor );
                    
                cursor--;
            }
            catch( Exception e )
            {
                    
            }
        }

        // Every key repaints, whether or not it changed anything.
        repaint();
    }
    
    private String[] buttonNames()
    {
        // Maps each stored index to its ButtonEntry name, keeping entry order, for
        // ExpressionEvaluator.
        String[] nameList = new String[ stack.size() ];

        for( int i = 0; i < stack.size(); i++ )
        {
            int current = ( ( Integer )stack.elementAt( i ) ).intValue();

            nameList[ i ] = buttons[ current ].name;
        }   
        
        return nameList;
    }
    
    public final String[] evaluate()
    {
        try 
        {
            // MathboxCalculator reads the four entries in binary, octal, decimal, hexadecimal
            // order.
            return ExpressionEvaluator.evaluateInBases( buttonNames() );
        } 
        catch ( Throwable thr ) 
        {
            thr.printStackTrace();
        }

        // If anything is thrown, four empty strings are returned so callers can index 0 to 3.
        return new String[] { new String(), new String(),
            new String(), new String() };
    }
}
