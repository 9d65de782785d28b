/*
 * Holds an integer language code and maps it to a name. Codes 1 to 4 give spanish, brazilian,
 * arabic and bengali, and any other value, including the default 0, gives english.
 */
package app.raltator;

public final class LanguageCode
{
    int code;

    LanguageCode()
    {}

    LanguageCode(final int code)
    {
        this.code = code;
    }

    LanguageCode(final LanguageCode code)
    {
        // Copies the int, so the new code does not share state with the one passed in.
        this.code = code.code;
    }

    String getName()
    {
        final String strCode;

        switch (this.code)
        {
            case 1:
                strCode = "spanish";
                break;

            case 2:
                strCode = "brazilian";
                break;

            case 3:
                strCode = "arabic";
                break;

            case 4:
                strCode = "bengali";
                break;

            default:
                strCode = "english";
                break;
        }

        return strCode;
    }
}
