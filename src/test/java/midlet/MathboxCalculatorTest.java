/*
 * Runs the whole MIDlet under MicroEmulator's headless launcher on a daemon thread, starting a
 * fresh instance before each test. Tests drive it by sending key press and release pairs through
 * DisplayAccess. They then poll, every 20 ms with a ten-second limit, for either a new current
 * Displayable or a non-empty value in the keypad's private resultText field. Digit keys use MIDP's
 * standard codes: 48 to 57 are 0 to 9, 42 is star and 35 is hash.
 */
package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Drives the MIDlet as MicroEmulator runs it, one fresh MIDlet a test, through the key codes
 * that the canvases read.
 */
public class MathboxCalculatorTest
{
    /**
     * Canvas.getKeyCode maps only game actions, so the soft key codes are written out here.
     */
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private MIDlet midlet;
    private DisplayAccess display;
    private StackCanvas keypad;
    /**
     * Looked up from the keypad after start-up because the device decides these codes.
     */
    private int up, down, left, right, fire;

    @Before
    public void startMidlet() throws Exception
    {
        // Remembered so the wait below needs a new MathboxCalculator, not one left over from an
        // earlier test.
        final MIDlet previous = MIDletBridge.getCurrentMIDlet();

        Thread host = new Thread()
        {
            public void run()
            {
                Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system",
                    "midlet.MathboxCalculator" } );
            }
        };

        // As a daemon, the launcher thread does not keep the JVM alive after the tests.
        host.setDaemon( true );
        host.start();

        for( long start = System.currentTimeMillis();
            !( MIDletBridge.getCurrentMIDlet() instanceof MathboxCalculator )
            || MIDletBridge.getCurrentMIDlet() == previous; )
        {
            step( start );
        }

        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
        // Passing null makes awaitChange wait for the first screen to be shown, which is the
        // keypad.
        keypad = ( StackCanvas ) awaitChange( null );
        up = keypad.getKeyCode( Canvas.UP );
        down = keypad.getKeyCode( Canvas.DOWN );
        left = keypad.getKeyCode( Canvas.LEFT );
        right = keypad.getKeyCode( Canvas.RIGHT );
        fire = keypad.getKeyCode( Canvas.FIRE );
    }

    private static void step( long start ) throws InterruptedException
    {
        // Fails the test once ten seconds have passed since start; otherwise sleeps before the
        // next poll.
        assertTrue( "timed out", System.currentTimeMillis() - start < 10000 );
        Thread.sleep( 20 );
    }

    private void press( int[] keyCodes )
    {
        for( int i = 0; i < keyCodes.length; i++ )
        {
            // Each key is released before the next is pressed, in array order.
            display.keyPressed( keyCodes[ i ] );
            display.keyReleased( keyCodes[ i ] );
        }
    }

    private Displayable awaitChange( Displayable from ) throws InterruptedException
    {
        // Waits until some screen other than from is current, skipping the null seen while screens
        // are switching.
        for( long start = System.currentTimeMillis();
            Display.getDisplay( midlet ).getCurrent() == from
            || Display.getDisplay( midlet ).getCurrent() == null; )
        {
            step( start );
        }

        return Display.getDisplay( midlet ).getCurrent();
    }

    /**
     * Presses keys on the current screen and returns the screen that follows.
     */
    private Displayable pressAndAwait( int[] keyCodes ) throws InterruptedException
    {
        // The current screen is captured before pressing, so a quick switch is not mistaken for no
        // change.
        Displayable from = Display.getDisplay( midlet ).getCurrent();

        press( keyCodes );

        return awaitChange( from );
    }

    private String awaitResult() throws Exception
    {
        // Reflection ties this to the private field name resultText. Polling ends once the field
        // is non-empty.
        Field field = StackCanvas.class.getDeclaredField( "resultText" );
        field.setAccessible( true );

        for( long start = System.currentTimeMillis();
            ( ( String ) field.get( keypad ) ).length() == 0; )
        {
            step( start );
        }

        return ( String ) field.get( keypad );
    }

    // What a soft button under a TextBox or Form does: it hands the screen's command on.
    private Displayable back( Displayable screen ) throws InterruptedException
    {
        // Requires the first command of the screen's UI to be labelled Labels.backLabel, then
        // invokes it directly.
        Command command = ( ( CommandUI ) display.getCurrentUI().getCommandsUI().elementAt( 0 ) )
            .getCommand();

        assertEquals( Labels.backLabel, command.getLabel() );
        display.commandAction( command, screen );

        return awaitChange( screen );
    }

    private Displayable openMenuRow( int row ) throws InterruptedException
    {
        // The left soft key opens the menu, down moves row times from the first row, and fire
        // opens that row.
        pressAndAwait( new int[] { LEFT_SOFT } );

        for( int i = 0; i < row; i++ )
        {
            press( new int[] { down } );
        }

        return pressAndAwait( new int[] { fire } );
    }

    @Test
    public void keypadPagesEnterButtons() throws Exception
    {
        // 2, add (page 1), 3, mult (page 1), 4: every input returns to page 0.
        press( new int[] { 50, down, 49, 51, down, 53, 52, fire } );

        // 2 + 3 × 4 shows that precedence holds through the keypad.
        assertEquals( "= 14", awaitResult() );
    }

    @Test
    public void starZeroHashAndWrappingPages() throws Exception
    {
        // 1 0 . 5, then mult on page 1 reached by UP three times, then minus_sign 2.
        press( new int[] { 49, 48, 42, 53, up, up, up, 53, 35, 50, fire } );

        // 10.5 × -2 = -21.
        assertEquals( "= -21", awaitResult() );
    }

    @Test
    public void failedEvaluationShowsError() throws Exception
    {
        // Fire with nothing typed gives an expression with no operand, and the keypad shows the
        // error label.
        press( new int[] { fire } );

        assertEquals( Labels.errorText, awaitResult() );
    }

    @Test
    public void cursorAndDelete() throws Exception
    {
        // After left moves the cursor before 3, the right soft key removes 2, leaving 13.
        press( new int[] { 49, 50, 51, left, RIGHT_SOFT, fire } );

        assertEquals( "= 13", awaitResult() );
    }

    @Test
    public void cursorStopsAtEitherEnd() throws Exception
    {
        // right at the end and the third left at the start are ignored, so 3 goes before 1 and 2.
        press( new int[] { 49, right, 50, left, left, left, 51, fire } );

        assertEquals( "= 312", awaitResult() );
    }

    @Test
    public void wideResultGoesToAlert() throws Exception
    {
        // 1 divd 3 add im_unit (page 3) divd 3
        Displayable alert = pressAndAwait( new int[] { 49, down, 52, 51, down, 49, up, 57, down,
            52, 51, fire } );

        // The full text goes to the Alert, and the keypad keeps only "... ".
        assertEquals( "= 0.3333333333333333+0.3333333333333333i", ( ( Alert ) alert ).getString() );
        assertEquals( "... ", awaitResult() );
    }

    @Test
    public void resultTextBoxAndBack() throws Exception
    {
        press( new int[] { 50, down, 49, 51 } );

        Displayable box = openMenuRow( 0 );

        // Row 0 shows the result, 2 + 3, as text.
        assertEquals( "5", ( ( TextBox ) box ).getString() );

        Displayable menu = back( box );

        assertTrue( menu instanceof MenuCanvas );

        // The left soft key has no label on a menu, and does nothing there.
        press( new int[] { LEFT_SOFT } );
        assertSame( menu, Display.getDisplay( midlet ).getCurrent() );
        assertSame( keypad, pressAndAwait( new int[] { RIGHT_SOFT } ) );
    }

    @Test
    public void resultInBasesFormAndBack() throws Exception
    {
        press( new int[] { 50, 53, 53 } );

        Form form = ( Form ) openMenuRow( 1 );
        String[] fields = new String[ form.size() ];

        for( int i = 0; i < fields.length; i++ )
        {
            fields[ i ] = ( ( TextField ) form.get( i ) ).getString();
        }

        // 255 shown in bases 2, 8, 10 and 16.
        assertArrayEquals( new String[] { "11111111", "377", "255", "FF" }, fields );
        assertTrue( back( form ) instanceof MenuCanvas );
    }

    @Test
    public void constantIsReplayedAsKeys() throws Exception
    {
        Displayable constants = openMenuRow( 2 );

        // Back returns to the main menu; row 2 opens the list again.
        assertTrue( pressAndAwait( new int[] { RIGHT_SOFT } ) instanceof MenuCanvas );
        assertSame( constants, pressAndAwait( new int[] { fire } ) );

        // Atm is row 6.
        assertSame( keypad, pressAndAwait( new int[] { down, down, down, down, down, down,
            fire } ) );
        press( new int[] { fire } );

        // The replayed keys enter the constant, and fire evaluates it to 101325.
        assertEquals( "= 101325", awaitResult() );
    }

    @Test
    public void constantWithExponent() throws Exception
    {
        openMenuRow( 2 );

        // G is row 2: 6.67428676767 mult exp10 minus_sign 1 1.
        assertSame( keypad, pressAndAwait( new int[] { down, down, fire } ) );
        press( new int[] { fire } );

        String result = awaitResult();

        // substring(2) drops the "= " prefix. The delta is about 1.5e-14 of the value.
        assertEquals( 6.67428676767e-11, Double.parseDouble( result.substring( 2 ) ), 1e-24 );
    }

    @Test
    public void exitDestroysMidlet() throws Exception
    {
        // UP wraps from the first row to the last, Exit.
        pressAndAwait( new int[] { LEFT_SOFT } );
        press( new int[] { up, fire } );

        // Waits until MicroEmulator no longer reports this MIDlet as current.
        for( long start = System.currentTimeMillis(); MIDletBridge.getCurrentMIDlet() == midlet; )
        {
            step( start );
        }
    }
}
