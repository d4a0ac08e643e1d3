/*
 * Runs the calculator: the constructor builds every screen once and opens on the StackCanvas
 * expression editor, and commandAction then moves between screens. The editor's left soft key
 * opens the main menu, whose entries show the decimal result in a text box, show binary, octal,
 * decimal and hexadecimal results in a form, open the constants menu, or exit. Picking a constant
 * types its characters into the editor as button presses and returns there. Back from the main
 * menu returns to the editor, and back from the other screens returns to the main menu.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MathboxCalculator extends MIDlet implements CommandListener 
{
    private StackCanvas stackCanvas;
    private MenuCanvas mainMenu;
    
    private Command backCommand;
    
    private TextBox resultBox;
    
    private Form basesForm;
    private TextField binField;
    private TextField octField;
    private TextField decField;
    private TextField hexField;
    
    private MenuCanvas constantsMenu;
    
    public MathboxCalculator()
    {
        stackCanvas = new StackCanvas( this );
        mainMenu = new MenuCanvas( "Mathbox Calculator" );
        
        // Item order fixes the indices that commandAction switches on: 0 is the result box, 1 the
        // bases form, 2 the constants menu and 3 exit.
        mainMenu.addItem( Labels.showResultLabel );
        mainMenu.addItem( Labels.resultFormTitle );
        mainMenu.addItem( Labels.constantsTitle );
        mainMenu.addItem( Labels.exitLabel );
        
        // backCommand is attached to the text box and the form, which commandAction recognises by
        // identity; the MenuCanvas screens send new commands on each key press, so those are
        // matched by label.
        backCommand = new Command( Labels.backLabel, Command.BACK, 2 );

        mainMenu.setCommandListener( this );
        
        // The editor is made current here in the constructor, since startApp is empty.
        Display.getDisplay( this ).setCurrent( stackCanvas );
        
        // Capacity is 0xfff (4095) characters.
        resultBox = new TextBox( Labels.resultTitle, new String(), 0xfff, TextField.ANY );
        resultBox.addCommand( backCommand );
        resultBox.setCommandListener( this );
        
        basesForm = new Form( Labels.resultFormTitle );
        basesForm.addCommand( backCommand );
        basesForm.setCommandListener( this );
        
        // Field order matches the order of evaluate's array, which commandAction copies index by
        // index: 0 binary, 1 octal, 2 decimal, 3 hexadecimal.
        binField = new TextField( "2 (Bin)", new String(), 0xfff, TextField.ANY );
        octField = new TextField( "8 (Oct)", new String(), 0xfff, TextField.ANY );
        decField = new TextField( "10 (Dec)", new String(), 0xfff, TextField.ANY );
        hexField = new TextField( "16 (Hex)", new String(), 0xfff, TextField.ANY );
        
        basesForm.append( binField );
        basesForm.append( octField );
        basesForm.append( decField );
        basesForm.append( hexField );
        
        //constants menu
        constantsMenu = new MenuCanvas( Labels.constantsTitle );
        
        // Entries are added in array order, so a menu index also indexes Constants.values.
        for( int i = 0; i < Constants.names.length; i++ )
        {
            constantsMenu.addItem( Constants.names[ i ] );
        }
        
        constantsMenu.setCommandListener( this );
    }
    
    public void startApp()
    {
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp( boolean unconditional )
    {
    }
    
    /**
     * StackCanvas calls this on its left soft key.
     */
    public void showMenu()
    {
        Display.getDisplay( this ).setCurrent( mainMenu );
    }
    
    /**
     * Dispatch depends on both the command and the screen it came from, because select and back
     * arrive from both MenuCanvas screens with the same labels.
     */
    public void commandAction( Command c, Displayable d )
    {
        if( c.getLabel().equals( Labels.selectLabel ) && d == mainMenu )
        {
            switch( mainMenu.selected )
            {
                case 0:
                {
                    // Index 2 is the value shown in the decimal field, so this box shows the
                    // decimal result.
                    resultBox.setString( stackCanvas.evaluate()[ 2 ] );
                
                    Display.getDisplay( this ).setCurrent( resultBox );
                    
                    break;
                }
                
                case 1:
                {
                    // evaluate returns four empty strings if evaluation throws, so indexing 0 to 3
                    // below does not fail.
                    String[] bases = stackCanvas.evaluate();
                    
                    binField.setString( bases[ 0 ] );
                    octField.setString( bases[ 1 ] );
                    decField.setString( bases[ 2 ] );
                    hexField.setString( bases[ 3 ] );
                    
                    Display.getDisplay( this ).setCurrent( basesForm );
                    
                    break;
                }
                
                case 2:
                {
                    Display.getDisplay( this ).setCurrent( constantsMenu );
                    
                    break;
                }
                
                case 3:
                {
                    // The MIDlet runs its own teardown first, then tells the platform it has
                    // ended.
                    destroyApp( true );
                    
                    notifyDestroyed();
                   
                    System.gc();
                    
                    break;
                }
            }
        }
        else if( c.getLabel().equals( Labels.backLabel ) && d == mainMenu )
        {
            // Full-screen mode is set again and a repaint requested so the editor is redrawn on
            // return.
            Display.getDisplay( this ).setCurrent( stackCanvas );
            
            stackCanvas.setFullScreenMode( true );
            
            stackCanvas.repaint();            
        }
        else if( c == backCommand && d == resultBox )
        {
            Display.getDisplay( this ).setCurrent( mainMenu );
        }
        else if( c == backCommand && d == basesForm )
        {
            Display.getDisplay( this ).setCurrent( mainMenu );
        }
        else if( c.getLabel().equals( Labels.backLabel ) && d == constantsMenu )
        {
            Display.getDisplay( this ).setCurrent( mainMenu );
        }
        else if( c.getLabel().equals( Labels.selectLabel ) && d == constantsMenu )
        {
            // The menu was filled from Constants.names in order, so its selected index picks the
            // matching value.
            String constant = Constants.values[ constantsMenu.selected ];
            
            // Each character is entered as if its key were pressed, inserting after the editor's
            // cursor; characters matching no branch are skipped.
            for( int i = 0; i < constant.length(); i++ )
            {
                char current = constant.charAt( i );
                
                //parse: map each character to its button index
                if( current == '0' )
                {
                    // In StackCanvas's table, index 10 is the "0" key, while digits 1 to 9 sit at
                    // indices 0 to 8.
                    stackCanvas.pushButton( 10 );
                }
                else if( current <= '9' && current >= '1' )
                {
                    // For example '7' - '1' gives 6, which is the "7" key.
                    stackCanvas.pushButton( current - '1' );
                }
                else if( current == '.' )
                {
                   // Index 9 is "dot".
                   stackCanvas.pushButton( 9 );
                }
                else if( current == 'e' )
                {
                    // An exponent becomes index 16 ("mult") then 37 ("exp10"), so "1e-29" is typed
                    // as 1, mult, exp10, minus_sign, 2, 9.
                    stackCanvas.pushButton( 16 );
                    stackCanvas.pushButton( 37 );
                }
                else if( current == '-' )
                {
                    // Index 11 is "minus_sign".
                    stackCanvas.pushButton( 11 );
                }
            }
            
            Display.getDisplay( this ).setCurrent( stackCanvas );
            
            stackCanvas.setFullScreenMode( true );
            
            stackCanvas.repaint();
        }
    }
}
