/*
 * Holds twelve constants in two parallel arrays. names gives the menu text of each entry, and
 * values, at the same index, gives the characters typed into the expression when that entry is
 * picked.
 */
package midlet;

public final class Constants 
{
  static String[] names = 
  {
      "c=299792458", "Z0=376.73031346177",
      "G=6.67428676767e-11",  "el=1.602176487404040e-19",
      "magn=12.5663706143592e-7", "em=9.10938215454545e-31",
      "Atm=101325", "Gn=9.80665",
      "Gold=1.61803398874989", "e=2.71828182845904523536",
      "Epsilon=1.0e-29", "Ap=1.20205690315959"  
  },
              values = 
  {
      "299792458",  "376.73031346177",
      "6.67428676767e-11", "1.602176487404040e-19",
      "12.5663706143592e-7", "9.10938215454545e-31",
      "101325", "9.80665",
      "1.61803398874989", "2.71828182845904523536",
      "1e-29", "1.20205690315959"
  };
}
