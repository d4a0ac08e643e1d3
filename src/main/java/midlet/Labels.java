/*
 * Holds the user-visible texts shared by the screens. MenuCanvas builds commands from selectLabel
 * and backLabel, and MathboxCalculator dispatches by comparing command labels with these same
 * fields, so both sides follow any change.
 */
package midlet;

public final class Labels 
{
    public static String   exitLabel = "Выход";
    public static String   menuLabel = "Меню";
    public static String   showResultLabel = "Показать результат";
    public static String   resultFormTitle = "Результат в систему счисления";
    public static String   constantsTitle = "Константы";
    public static String   backLabel = "Назад";
    public static String   selectLabel = "Выбор";
    public static String   equalsSign = "=";
    public static String   lessSign = "< ";
    public static String   errorText = "Ошибка";
    public static String   resultTitle = "Результат";
    public static String   noMeaningText = "Не имеет смысла";

}
