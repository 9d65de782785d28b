package app.raltator;

public final class Language
{
    public static final LanguageCode ENGLISH = new LanguageCode(0, (byte) 0);

    public static final LanguageCode SPANISH = new LanguageCode(1, (byte) 0);

    public static final LanguageCode BRAZILIAN = new LanguageCode(2, (byte) 0);

    public static final LanguageCode ARABIC = new LanguageCode(3, (byte) 0);

    public static final LanguageCode BENGALI = new LanguageCode(4, (byte) 0);

    private LanguageCode code;

    public Language()
    {
        this.code = new LanguageCode((byte) 0);
    }

    public Language(final LanguageCode code)
    {
        this.code = new LanguageCode(code, (byte) 0);
    }

    @Override
    public final String toString()
    {
        return LanguageCode.getName(this.code);
    }
}
