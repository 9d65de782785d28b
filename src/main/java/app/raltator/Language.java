package app.raltator;

/**
 * Wraps a LanguageCode and renders it as a lowercase language name. The five constants hold codes
 * 0 to 4, and the constructors copy the code rather than keep the instance passed in.
 */
public final class Language
{
    public static final LanguageCode ENGLISH = new LanguageCode(0);

    public static final LanguageCode SPANISH = new LanguageCode(1);

    public static final LanguageCode BRAZILIAN = new LanguageCode(2);

    public static final LanguageCode ARABIC = new LanguageCode(3);

    public static final LanguageCode BENGALI = new LanguageCode(4);

    private LanguageCode code;

    public Language()
    {
        // Code defaults to 0, which toString renders as "english".
        this.code = new LanguageCode();
    }

    public Language(final LanguageCode code)
    {
        this.code = new LanguageCode(code);
    }

    @Override
    public final String toString()
    {
        return this.code.getName();
    }
}
