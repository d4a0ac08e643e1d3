/*
 * Unit tests for ExpressionEvaluator that write each expression as space-separated button names.
 * The tests check exact result text, precedence and binding, complex results, special functions,
 * no-meaning results and the base conversions. assertFail expects IllegalArgumentException from
 * every expression it is given, and assertNear compares numbers with a relative tolerance of
 * 1e-10.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import midlet.Labels;

import org.junit.Test;

public class ExpressionEvaluatorTest
{
    private static String[] names( String expression )
    {
        // "".split(" ") gives one empty name, so empty input is mapped to an empty array instead.
        return expression.length() == 0 ? new String[ 0 ] : expression.split( " " );
    }

    private static String eval( String expression )
    {
        return ExpressionEvaluator.evaluate( names( expression ) );
    }

    private static void assertFail( String[] expressions )
    {
        for( int i = 0; i < expressions.length; i++ )
        {
            try
            {
                // fail throws AssertionError, which the catch does not take, so only an expression
                // that evaluates reaches it.
                fail( expressions[ i ] + " gave " + eval( expressions[ i ] ) );
            }
            catch( IllegalArgumentException e )
            {
            }
        }
    }

    private static void assertNear( double expected, String expression )
    {
        // The tolerance is relative to expected, so an expected value of zero would need an exact
        // match.
        assertEquals( expression, expected, Double.parseDouble( eval( expression ) ),
            Math.abs( expected ) * 1e-10 );
    }

    @Test
    public void numbersAndErrors()
    {
        assertEquals( "1.5", eval( "1 dot 5" ) );
        assertEquals( "0.5", eval( "dot 5" ) );
        assertEquals( "299792458", eval( "2 9 9 7 9 2 4 5 8" ) );

        // These cover an empty input, two dots, a missing operand on either side, a name after a
        // complete operand, an unclosed or unopened parenthesis, a digit after a postfix, an
        // unknown name and a prefix with no operand.
        String[] wrong = { "", "1 dot 2 dot 3", "add 1", "1 add", "pi 2", "2 p1 3 p2", "p1 2",
            "2 p2", "1 fact 2", "foo", "sqrt" };

        assertFail( wrong );
    }

    @Test
    public void precedenceAndAssociativity()
    {
        assertEquals( "14", eval( "2 add 3 mult 4" ) );
        assertEquals( "20", eval( "p1 2 add 3 p2 mult 4" ) );
        assertEquals( "5", eval( "1 0 subtr 3 subtr 2" ) );
        // Powers group to the right: 2^(3^2).
        assertEquals( "512", eval( "2 pow 3 pow 2" ) );
        assertEquals( "2", eval( "3 xroot 8" ) );
        assertEquals( "-2", eval( "3 xroot minus_sign 8" ) );
        assertEquals( "-4", eval( "minus_sign 7 fd 2" ) );
        assertEquals( "1", eval( "minus_sign 7 mod 2" ) );
        assertEquals( "4", eval( "1 lsh 1 add 1" ) );
        assertEquals( "-2", eval( "minus_sign 8 rsh 2" ) );
        // lsh binds tighter than and: 6 & (3 << 1) = 6 & 6 = 6.
        assertEquals( "6", eval( "6 and 3 lsh 1" ) );
        assertEquals( "4", eval( "6 bic 3" ) );
        // and binds tighter than xor: 1 ^ (1 & 2) = 1 ^ 0 = 1.
        assertEquals( "1", eval( "1 xor 1 and 2" ) );
        // xor binds tighter than or: 1 | (1 ^ 1) = 1.
        assertEquals( "1", eval( "1 or 1 xor 1" ) );
        assertEquals( "7", eval( "7 dot 9 or 1" ) );
    }

    @Test
    public void prefixAndPostfixBinding()
    {
        assertEquals( "0.5", eval( "2 pow minus_sign 1" ) );
        // The prefix takes the whole "minus_sign 1 9", and a non-whole result prints in Java's
        // double form.
        assertEquals( "1.0E-19", eval( "exp10 minus_sign 1 9" ) );
        assertEquals( "-4", eval( "minus_sign 2 pow 2" ) );
        assertEquals( String.valueOf( Math.sin( 4 ) ), eval( "sin 2 pow 2" ) );
        assertEquals( "-6", eval( "minus_sign 3 fact" ) );
        assertEquals( "7", eval( "sqrt 4 add 5" ) );
        assertEquals( "81", eval( "3 sq sq" ) );
        assertEquals( "8", eval( "exp2 3" ) );
        assertEquals( "3", eval( "abs minus_sign 3" ) );
    }

    @Test
    public void complexResultsAndRealOnlyOperations()
    {
        assertEquals( "3+4i", eval( "3 add 4 mult im_unit" ) );
        assertEquals( "1-2i", eval( "1 subtr 2 mult im_unit" ) );
        assertEquals( "2i", eval( "sqrt minus_sign 4" ) );
        assertEquals( "3.141592653589793i", eval( "ln minus_sign 1" ) );
        assertEquals( "-1", eval( "im_unit pow 2" ) );
        assertEquals( "-1", eval( "im_unit sq" ) );
        assertEquals( "5", eval( "abs p1 3 add 4 mult im_unit p2" ) );
        assertEquals( "0.5-0.5i", eval( "1 divd p1 1 add im_unit p2" ) );
        assertEquals( Math.PI / Math.log( 10 ) + "i", eval( "log minus_sign 1" ) );

        // Each passes a complex operand to an operation that works on real values only.
        String[] realOnly = { "sin im_unit", "atan im_unit", "im_unit fact", "gamma im_unit",
            "erfc im_unit", "im_unit mod 2", "7 fd im_unit", "im_unit and 1", "1 lsh im_unit" };

        assertFail( realOnly );
    }

    @Test
    public void specialFunctions()
    {
        assertEquals( "24", eval( "gamma 5" ) );
        assertEquals( "1", eval( "0 fact" ) );
        assertNear( Math.sqrt( Math.PI ), "gamma 0 dot 5" );
        assertNear( -2 * Math.sqrt( Math.PI ), "gamma minus_sign 0 dot 5" );
        assertNear( 11.631728396567446, "3 dot 5 fact" );
        assertNear( 0.15729920705028513, "erfc 1" );
        assertNear( 1.842700792949715, "erfc minus_sign 1" );
        assertNear( 2.2090496998585438e-5, "erfc 3" );
        // 0.1 and 0.3 are not exact in binary, so the quotient is not the double nearest 1/3.
        assertEquals( "0.33333333333333337", eval( "0 dot 1 divd 0 dot 3" ) );
        assertEquals( "1024", eval( "2 pow 1 0" ) );
        assertEquals( "3", eval( "log 1 0 0 0" ) );
    }

    @Test
    public void textFormsAndNoMeaning()
    {
        // 2^64 is past long range and prints as a double.
        assertEquals( "1.8446744073709552E19", eval( "2 pow 6 4" ) );
        assertEquals( "1i", eval( "im_unit" ) );

        // Each yields NaN or an infinity: 1 / 0, asin 2, (-1)! = gamma(0), ln 0 and gamma 0.
        String[] meaningless = { "1 divd 0", "asin 2", "p1 minus_sign 1 p2 fact", "ln 0",
            "gamma 0" };

        for( int i = 0; i < meaningless.length; i++ )
        {
            assertEquals( meaningless[ i ], Labels.noMeaningText, eval( meaningless[ i ] ) );
        }
    }

    @Test
    public void bases()
    {
        String no = Labels.noMeaningText;

        assertArrayEquals( new String[] { "11111111", "377", "255", "FF" },
            ExpressionEvaluator.evaluateInBases( names( "2 5 5" ) ) );
        // Negative values keep a minus sign ahead of the magnitude in every base.
        assertArrayEquals( new String[] { "-1010", "-12", "-10", "-A" },
            ExpressionEvaluator.evaluateInBases( names( "minus_sign 1 0" ) ) );
        assertArrayEquals( new String[] { no, no, "2.5", no },
            ExpressionEvaluator.evaluateInBases( names( "2 dot 5" ) ) );
        assertArrayEquals( new String[] { no, no, "3+4i", no },
            ExpressionEvaluator.evaluateInBases( names( "3 add 4 mult im_unit" ) ) );
    }
}
