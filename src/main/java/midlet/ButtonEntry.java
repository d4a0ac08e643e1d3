/*
 * Pairs a key name with its key-face and input images, loaded from resources named after the key.
 */
package midlet;

import javax.microedition.lcdui.Image;

public final class ButtonEntry
{
    Image inputImage,
          buttonImage;
    
    String name;
    
    public ButtonEntry( final String str )
    {
        name = str;
        
        // If a load fails, the trace is printed and any image not yet assigned stays null.
        try
        {
            buttonImage = Image.createImage( "/buttons/" + name + ".png" );
            inputImage = Image.createImage( "/inp/" + name + ".png" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }  
}
