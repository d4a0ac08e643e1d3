/*
 * Parses and evaluates an array of keypad button names in one recursive-descent pass, computing
 * each value as it is parsed instead of building a tree. The static entry points create a parser
 * whose only mutable state is the read position. binary climbs the precedence table down to unary,
 * then primary, then number, and each arithmetic step goes through operate or function on
 * immutable Complex values. Malformed input throws IllegalArgumentException, while NaN or infinite
 * results are formatted as Labels.noMeaningText rather than thrown.
 */
package unnamed;

import midlet.Labels;

/**
 * Evaluates an expression given as keypad button names in input order. Values are complex;
 * real operands give exactly Java's double results.
 */
public final class ExpressionEvaluator
{
    // Binary operators from loosest to tightest; each level is left-associative.
    private static final String[][] levels =
    {
        { "or" }, { "xor" }, { "and", "bic" }, { "lsh", "rsh" }, { "add", "subtr" },
        { "mult", "divd", "fd", "mod" }
    };

    /**
     * Prefixes are applied by unary to a recursively parsed operand, so they cover any power after
     * them: "minus_sign 2 pow 2" gives -4 and "sin 2 pow 2" gives sin 4.
     */
    private static final String[] prefixes =
    {
        "minus_sign", "sqrt", "sin", "cos", "tan", "cot", "asin", "acos", "atan", "ln", "log",
        "exp", "exp10", "exp2", "abs", "gamma", "erfc"
    };

    /**
     * Postfixes are applied repeatedly to the primary just read, so "3 sq sq" is (3²)² = 81.
     */
    private static final String[] postfixes = { "fact", "sq" };

    /**
     * A unary operand takes at most one power name, and its right side is another unary, so chains
     * group to the right: "2 pow 3 pow 2" is 2^9 = 512.
     */
    private static final String[] powers = { "pow", "xroot" };

    /**
     * The caller's array is read in place and never changed.
     */
    private final String[] names;
    /**
     * Index of the next unread name; it only moves forward, when a name is consumed.
     */
    private int position;

    private ExpressionEvaluator( String[] names )
    {
        this.names = names;
    }

    /**
     * Throws IllegalArgumentException for input that does not parse.
     */
    public static String evaluate( String[] names )
    {
        return text( value( names ) );
    }

    /**
     * The value in bases 2, 8, 10 and 16; base 10 is the text that evaluate gives.
     */
    public static String[] evaluateInBases( String[] names )
    {
        Complex v = value( names );
        String[] result = { Labels.noMeaningText, Labels.noMeaningText, text( v ),
            Labels.noMeaningText };

        // Only a real whole value in long range gets the other bases. Long.toString writes a
        // negative value as a minus sign and the magnitude, so -10 gives "-1010", "-12" and "-A".
        if( v.im == 0 && isLong( v.re ) )
        {
            long n = ( long ) v.re;

            result[ 0 ] = Long.toString( n, 2 );
            result[ 1 ] = Long.toString( n, 8 );
            result[ 3 ] = Long.toString( n, 16 ).toUpperCase();
        }

        return result;
    }

    private static Complex value( String[] names )
    {
        ExpressionEvaluator parser = new ExpressionEvaluator( names );
        Complex v = parser.binary( 0 );

        // binary(0) stops at the first name it cannot use. A leftover name, such as "p2" in "2 p2"
        // or the "2" in "pi 2", is reported here. Empty input has already failed in primary with
        // "missing operand".
        if( parser.position != names.length )
        {
            throw new IllegalArgumentException( "unexpected " + names[ parser.position ] );
        }

        return v;
    }

    /**
     * Consumes the current name only if it equals one of choices and returns that choice;
     * otherwise returns null and leaves position unchanged, including at the end of input.
     */
    private String next( String[] choices )
    {
        for( int i = 0; position < names.length && i < choices.length; i++ )
        {
            if( choices[ i ].equals( names[ position ] ) )
            {
                position++;

                return choices[ i ];
            }
        }

        return null;
    }

    /**
     * level indexes levels, and one past the last level drops to unary. Parsing each right operand
     * at level + 1 inside the loop makes every level left-associative: "1 0 subtr 3 subtr 2" is
     * (10 - 3) - 2 = 5.
     */
    private Complex binary( int level )
    {
        if( level == levels.length )
        {
            return unary();
        }

        Complex left = binary( level + 1 );
        String op;

        while( ( op = next( levels[ level ] ) ) != null )
        {
            left = operate( op, left, binary( level + 1 ) );
        }

        return left;
    }

    // A prefix takes the whole operand after it, powers and postfixes included.
    private Complex unary()
    {
        // Prefixes are tried before the operand, and the recursion lets them stack, as in "abs
        // minus_sign 3".
        String op = next( prefixes );

        if( op != null )
        {
            return function( op, unary() );
        }

        Complex left = primary();

        while( ( op = next( postfixes ) ) != null )
        {
            left = function( op, left );
        }

        // Powers are checked only after the postfixes, so "3 fact pow 2" raises 3! to the power 2.
        op = next( powers );

        // Right-associative: the right operand is parsed as a whole unary operand.
        return op == null ? left : operate( op, left, unary() );
    }

    private Complex primary()
    {
        if( position == names.length )
        {
            throw new IllegalArgumentException( "missing operand" );
        }

        if( isNumeral( names[ position ] ) )
        {
            return number();
        }

        // The name is consumed before it is checked, so an unknown name is the one quoted in the
        // error.
        String name = names[ position++ ];

        if( name.equals( "pi" ) )
        {
            return new Complex( Math.PI, 0 );
        }

        if( name.equals( "im_unit" ) )
        {
            return new Complex( 0, 1 );
        }

        if( !name.equals( "p1" ) )
        {
            throw new IllegalArgumentException( "unexpected " + name );
        }

        // Restarting at level 0 lets the full precedence table apply again inside p1 ... p2.
        Complex inner = binary( 0 );

        // The end-of-input test comes first so the index stays in range, and the position++
        // consumes the p2.
        if( position == names.length || !names[ position++ ].equals( "p2" ) )
        {
            throw new IllegalArgumentException( "missing p2" );
        }

        return inner;
    }

    // Consecutive digits and dots form one decimal number.
    private Complex number()
    {
        StringBuffer number = new StringBuffer();
        int dots = 0;

        // The loop stops at the first name that is neither a digit nor dot, so "dot 5" reads ".5",
        // which gives 0.5.
        for( ; position < names.length && isNumeral( names[ position ] ); position++ )
        {
            if( names[ position ].equals( "dot" ) )
            {
                dots++;
                number.append( '.' );
            }
            else
            {
                number.append( names[ position ] );
            }
        }

        if( dots > 1 )
        {
            throw new IllegalArgumentException( "two dots in " + number );
        }

        // A lone dot builds ".", which Double.parseDouble rejects with NumberFormatException,
        // itself an IllegalArgumentException.
        return new Complex( Double.parseDouble( number.toString() ), 0 );
    }

    /**
     * True only for "dot" or a single ASCII digit.
     */
    private static boolean isNumeral( String name )
    {
        return name.equals( "dot" ) || name.length() == 1 && name.charAt( 0 ) >= '0'
            && name.charAt( 0 ) <= '9';
    }

    /**
     * add, subtr, mult, divd, pow and xroot work on complex values. Every other operator first
     * passes both operands through real, which throws for a nonzero imaginary part. Any name that
     * reaches the final line is treated as or.
     */
    private static Complex operate( String op, Complex a, Complex b )
    {
        if( op.equals( "add" ) )
        {
            return new Complex( a.re + b.re, a.im + b.im );
        }

        if( op.equals( "subtr" ) )
        {
            return new Complex( a.re - b.re, a.im - b.im );
        }

        if( op.equals( "mult" ) )
        {
            return multiply( a, b );
        }

        if( op.equals( "divd" ) )
        {
            return divide( a, b );
        }

        if( op.equals( "pow" ) )
        {
            return power( a, b );
        }

        if( op.equals( "xroot" ) )
        {
            // An odd root of a negative real number is real.
            if( a.im == 0 && b.im == 0 && b.re < 0 && Math.abs( a.re % 2 ) == 1 )
            {
                return new Complex( -Math.pow( -b.re, 1 / a.re ), 0 );
            }

            // Otherwise the root is computed as b^(1/a) through power.
            return power( b, divide( new Complex( 1, 0 ), a ) );
        }

        double x = real( a ), y = real( b );

        if( op.equals( "fd" ) )
        {
            // Floor division rounds toward negative infinity: -7 / 2 = -3.5 gives -4.
            return new Complex( Math.floor( x / y ), 0 );
        }

        if( op.equals( "mod" ) )
        {
            // The result takes the sign of y: -7 - 2 × floor(-3.5) = -7 + 8 = 1.
            return new Complex( x - y * Math.floor( x / y ), 0 );
        }

        // The casts truncate toward zero, so "7 dot 9 or 1" works on 7 and gives 7.
        long m = ( long ) x, n = ( long ) y;

        if( op.equals( "lsh" ) )
        {
            // Java long shifts use only the low six bits of n.
            return new Complex( m << n, 0 );
        }

        if( op.equals( "rsh" ) )
        {
            // An arithmetic shift keeps the sign: -8 >> 2 = -2.
            return new Complex( m >> n, 0 );
        }

        if( op.equals( "and" ) )
        {
            return new Complex( m & n, 0 );
        }

        if( op.equals( "bic" ) )
        {
            return new Complex( m & ~n, 0 );
        }

        if( op.equals( "xor" ) )
        {
            return new Complex( m ^ n, 0 );
        }

        return new Complex( m | n, 0 );
    }

    /**
     * minus_sign, sq, abs, sqrt, ln, log and the exp family accept complex input. Every later
     * branch sits behind real(a), which throws for complex input.
     */
    private static Complex function( String op, Complex a )
    {
        boolean isReal = a.im == 0;
        double x = a.re;

        if( op.equals( "minus_sign" ) )
        {
            return new Complex( -a.re, -a.im );
        }

        if( op.equals( "sq" ) )
        {
            return multiply( a, a );
        }

        if( op.equals( "abs" ) )
        {
            return new Complex( Math.hypot( a.re, a.im ), 0 );
        }

        if( op.equals( "sqrt" ) )
        {
            if( isReal && x >= 0 )
            {
                return new Complex( Math.sqrt( x ), 0 );
            }

            // Principal square root with t = sqrt((|a| + |x|) / 2). For -4, t = sqrt((4 + 4) / 2)
            // = 2. Because x < 0 the result is (0 / 4, 2), which prints as "2i".
            double t = Math.sqrt( ( Math.hypot( a.re, a.im ) + Math.abs( x ) ) / 2 );

            return x >= 0 ? new Complex( t, a.im / ( 2 * t ) )
                : new Complex( Math.abs( a.im ) / ( 2 * t ), a.im < 0 ? -t : t );
        }

        if( op.equals( "ln" ) || op.equals( "log" ) )
        {
            boolean natural = op.equals( "ln" );

            if( isReal && x >= 0 )
            {
                return new Complex( natural ? Math.log( x ) : Math.log10( x ), 0 );
            }

            // Dividing by ln 10 turns the natural log into log10. For -1, hypot is 1 and atan2(0,
            // -1) = π, so ln gives πi. A zero real argument takes the real branch, and Math.log(0)
            // = -∞ prints as no meaning.
            double base = natural ? 1 : Math.log( 10 );

            return new Complex( Math.log( Math.hypot( a.re, a.im ) ) / base,
                Math.atan2( a.im, x ) / base );
        }

        if( op.equals( "exp" ) || op.equals( "exp10" ) || op.equals( "exp2" ) )
        {
            double base = op.equals( "exp" ) ? Math.E : op.equals( "exp10" ) ? 10 : 2;

            if( isReal )
            {
                // A real argument stays on Math.exp or Math.pow, so "exp2 3" is exactly 8.
                return new Complex( op.equals( "exp" ) ? Math.exp( x ) : Math.pow( base, x ), 0 );
            }

            // base^a = exp(a · ln base) for a complex exponent.
            return exp( multiply( a, new Complex( Math.log( base ), 0 ) ) );
        }

        x = real( a );

        if( op.equals( "fact" ) )
        {
            // x! is computed as gamma(x + 1), so "3 dot 5 fact" is gamma(4.5) and -1 fact is
            // gamma(0), which is NaN.
            return new Complex( gamma( x + 1 ), 0 );
        }

        if( op.equals( "gamma" ) )
        {
            return new Complex( gamma( x ), 0 );
        }

        if( op.equals( "erfc" ) )
        {
            return new Complex( erfc( x ), 0 );
        }

        if( op.equals( "sin" ) )
        {
            return new Complex( Math.sin( x ), 0 );
        }

        if( op.equals( "cos" ) )
        {
            return new Complex( Math.cos( x ), 0 );
        }

        if( op.equals( "tan" ) )
        {
            return new Complex( Math.tan( x ), 0 );
        }

        if( op.equals( "cot" ) )
        {
            return new Complex( 1 / Math.tan( x ), 0 );
        }

        if( op.equals( "asin" ) )
        {
            return new Complex( Math.asin( x ), 0 );
        }

        if( op.equals( "acos" ) )
        {
            return new Complex( Math.acos( x ), 0 );
        }

        // atan is the only prefix left by this point.
        return new Complex( Math.atan( x ), 0 );
    }

    private static double real( Complex a )
    {
        if( a.im != 0 )
        {
            throw new IllegalArgumentException( "complex operand" );
        }

        return a.re;
    }

    private static Complex multiply( Complex a, Complex b )
    {
        return new Complex( a.re * b.re - a.im * b.im, a.re * b.im + a.im * b.re );
    }

    /**
     * The real case keeps plain double division, so 1 / 0 gives infinity and 0.1 / 0.3 gives
     * 0.33333333333333337.
     */
    private static Complex divide( Complex a, Complex b )
    {
        if( a.im == 0 && b.im == 0 )
        {
            return new Complex( a.re / b.re, 0 );
        }

        // Multiplying by the conjugate over |b|². For 1 / (1 + i), d = 2, giving ((1 + 0) / 2, (0
        // - 1) / 2) = 0.5 - 0.5i.
        double d = b.re * b.re + b.im * b.im;

        return new Complex( ( a.re * b.re + a.im * b.im ) / d, ( a.im * b.re - a.re * b.im ) / d );
    }

    /**
     * Uses Euler's formula: e^(re) · (cos im + i sin im).
     */
    private static Complex exp( Complex a )
    {
        double r = Math.exp( a.re );

        return new Complex( r * Math.cos( a.im ), r * Math.sin( a.im ) );
    }

    private static Complex power( Complex a, Complex b )
    {
        if( a.im == 0 && b.im == 0 )
        {
            double r = Math.pow( a.re, b.re );

            // Math.pow returns NaN from non-NaN inputs for a negative base with a fractional
            // exponent, and that case falls through to the complex paths below.
            if( !Double.isNaN( r ) || Double.isNaN( a.re ) || Double.isNaN( b.re ) )
            {
                return new Complex( r, 0 );
            }
        }

        // Whole exponents multiply, so that im_unit pow 2 is exactly -1.
        if( b.im == 0 && b.re == Math.floor( b.re ) && Math.abs( b.re ) <= 64 )
        {
            Complex result = new Complex( 1, 0 );

            for( int i = 0; i < Math.abs( b.re ); i++ )
            {
                result = multiply( result, a );
            }

            // A negative exponent takes the reciprocal of the positive power.
            return b.re < 0 ? divide( new Complex( 1, 0 ), result ) : result;
        }

        // Otherwise the principal value exp(b · ln a) is used.
        Complex log = function( "ln", a );

        return exp( multiply( b, log ) );
    }

    private static double gamma( double x )
    {
        // Whole arguments are exact: zero and negative ones are poles and give NaN, and a positive
        // x gives (x - 1)!, e.g. 5 gives 2·3·4 = 24. The loop stops once the product overflows to
        // infinity.
        if( x == Math.floor( x ) )
        {
            if( x <= 0 )
            {
                return Double.NaN;
            }

            double product = 1;

            for( double i = 2; i < x && product < Double.POSITIVE_INFINITY; i++ )
            {
                product *= i;
            }

            return product;
        }

        if( x < 0.5 )
        {
            // Reflection formula: gamma(-0.5) = π / (sin(-π/2) · gamma(1.5)) = -2√π.
            return Math.PI / ( Math.sin( Math.PI * x ) * gamma( 1 - x ) );
        }

        // Raises x to 20 or more, then Stirling's series for ln(gamma).
        double divisor = 1;

        // gamma(x) = gamma(x + n) / (x(x + 1)…(x + n - 1)); divisor collects that product while x
        // is raised.
        for( ; x < 20; x++ )
        {
            divisor *= x;
        }

        // w = 1/x², and the nested coefficients form the Stirling correction series, divided once
        // by x.
        double w = 1 / ( x * x ),
            series = ( 1 / 12.0 + w * ( -1 / 360.0 + w * ( 1 / 1260.0 + w * ( -1 / 1680.0
                + w * ( 1 / 1188.0 + w * ( -691 / 360360.0 + w / 156 ) ) ) ) ) ) / x;

        // ln gamma(x) ≈ (x - ½) ln x - x + ½ ln 2π + series, then the shift product is divided
        // out.
        return Math.exp( ( x - 0.5 ) * Math.log( x ) - x + 0.5 * Math.log( 2 * Math.PI ) + series )
            / divisor;
    }

    private static double erfc( double x )
    {
        if( x < 0 )
        {
            // Uses erfc(-x) = 2 - erfc(x), so the later branches only see x ≥ 0.
            return 2 - erfc( -x );
        }

        // Below 2 the Taylor series of erf; above it the continued fraction of erfc.
        if( x < 2 )
        {
            double term = x, sum = x;

            for( int n = 1; n < 100; n++ )
            {
                // term holds (-1)^n x^(2n+1) / n!, and dividing it by 2n + 1 gives the nth series
                // term of erf. The sum runs for a fixed 99 steps.
                term *= -x * x / n;
                sum += term / ( 2 * n + 1 );
            }

            return 1 - 2 / Math.sqrt( Math.PI ) * sum;
        }

        double fraction = 0;

        for( int k = 80; k > 0; k-- )
        {
            // Evaluated bottom-up from depth 80: erfc(x) = e^(-x²)/√π / (x + (1/2)/(x + 1/(x +
            // (3/2)/(x + …)))).
            fraction = k / 2.0 / ( x + fraction );
        }

        return Math.exp( -x * x ) / Math.sqrt( Math.PI ) / ( x + fraction );
    }

    private static boolean isLong( double x )
    {
        // -(double) Long.MIN_VALUE is exactly 2^63. The upper bound is strict so the long cast
        // never saturates.
        return x == Math.floor( x ) && x >= Long.MIN_VALUE && x < -( double ) Long.MIN_VALUE;
    }

    private static String text( double x )
    {
        // Whole values in long range print without ".0", e.g. "14". Larger ones, like 2^64, fall
        // back to "1.8446744073709552E19".
        return isLong( x ) ? String.valueOf( ( long ) x ) : String.valueOf( x );
    }

    private static String text( Complex v )
    {
        if( Double.isNaN( v.re ) || Double.isNaN( v.im ) || Double.isInfinite( v.re )
            || Double.isInfinite( v.im ) )
        {
            return Labels.noMeaningText;
        }

        if( v.im == 0 )
        {
            return text( v.re );
        }

        String imaginary = text( v.im ) + "i";

        if( v.re == 0 )
        {
            return imaginary;
        }

        // A negative imaginary part brings its own minus sign, so "+" is added only for a positive
        // one. A unit imaginary part prints as "1i".
        return text( v.re ) + ( v.im > 0 ? "+" : "" ) + imaginary;
    }

    private static final class Complex
    {
        final double re, im;

        Complex( double re, double im )
        {
            this.re = re;
            // Keeps -0.0 out of the imaginary part, so that a negated real stays on the real axis.
            this.im = im == 0 ? 0 : im;
        }
    }
}
