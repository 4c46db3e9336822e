/*
 * Maps locales and countries to their codes and fixed numbers through two enums, each constant
 * holding both. The two static lookups compare codes ignoring case, and the locale lookup also
 * accepts a hyphen. Null or unknown input falls back to EN_US or UnitedStates, so neither lookup
 * returns null. Locale and country numbers are counted separately: Germany is 14 as a country, but
 * DE_DE is 15.
 */
package com.callalin.core.locale;

/**
 * The languages and countries the SDK knows, with their codes ("ko_KR", "KR") and the numbers
 * Unity receives.
 */
public class NXLocale {

    /**
     * Numbered 1 to 26 with no repeats. A number belongs to this enum only and is not a COUNTRY
     * number.
     */
    public enum LOCALE {
        KO_KR("ko_KR", 1),
        EN_US("en_US", 2),
        JA_JP("ja_JP", 3),
        ZH_CN("zh_CN", 4),
        EN_GB("en_GB", 5),
        FR_FR("fr_FR", 6),
        IT_IT("it_IT", 7),
        NL_NL("nl_NL", 8),
        PT_BR("pt_BR", 9),
        DA_DK("da_DK", 10),
        TR_TR("tr_TR", 11),
        EN_SG("en_SG", 12),
        NL_BE("nl_BE", 13),
        FR_BE("fr_BE", 14),
        DE_DE("de_DE", 15),
        ES_ES("es_ES", 16),
        EN_AU("en_AU", 17),
        CS_CZ("cs_CZ", 18),
        HU_HU("hu_HU", 19),
        PL_PL("pl_PL", 20),
        FI_FI("fi_FI", 21),
        SV_SE("sv_SE", 22),
        RU_RU("ru_RU", 23),
        MS_MY("ms_MY", 24),
        NO_NO("no_NO", 25),
        // Spanish (Argentina); the name is kept as its callers spell it.
        ET_AR("es_AR", 26);

        private final String localeCode;
        private final int localeCodeNumber;

        LOCALE(String localeCode, int localeCodeNumber) {
            this.localeCode = localeCode;
            this.localeCodeNumber = localeCodeNumber;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public int getLocaleCodeNumber() {
            return localeCodeNumber;
        }
    }

    /**
     * Numbered 1 to 25 with no repeats.
     */
    public enum COUNTRY {
        Korea("KR", 1),
        UnitedStates("US", 2),
        Japan("JP", 3),
        China("CN", 4),
        UnitedKingdom("GB", 5),
        France("FR", 6),
        Italy("IT", 7),
        Netherlands("NL", 8),
        Brazil("BR", 9),
        Denmark("DK", 10),
        Turkey("TR", 11),
        Singapore("SG", 12),
        Belgium("BE", 13),
        Germany("DE", 14),
        Spain("ES", 15),
        Australia("AU", 16),
        CzechRepublic("CZ", 17),
        Hungary("HU", 18),
        Poland("PL", 19),
        Finland("FI", 20),
        Sweden("SE", 21),
        Russia("RU", 22),
        Malaysia("MY", 23),
        Norway("NO", 24),
        Argentina("AR", 25);

        private final String countryCode;
        private final int countryCodeNumber;

        COUNTRY(String countryCode, int countryCodeNumber) {
            this.countryCode = countryCode;
            this.countryCodeNumber = countryCodeNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getCountryCodeNumber() {
            return countryCodeNumber;
        }
    }

    /** The LOCALE of a "ko_KR" (or "ko-KR") code; EN_US for one it does not know. */
    public static LOCALE getLocaleCode(String localeCode) {
        if (localeCode != null) {
            // "en-gb" becomes "en_gb", which matches EN_GB ignoring case. A bare language such as
            // "ko" matches nothing and gives EN_US.
            String code = localeCode.replace('-', '_');
            for (LOCALE locale : LOCALE.values()) {
                if (locale.getLocaleCode().equalsIgnoreCase(code)) {
                    return locale;
                }
            }
        }
        return LOCALE.EN_US;
    }

    /** The COUNTRY of a "KR" code; UnitedStates for one it does not know. */
    public static COUNTRY getCountryCode(String countryCode) {
        // The whole string is compared, so "KOR" matches nothing and gives UnitedStates.
        if (countryCode != null) {
            for (COUNTRY country : COUNTRY.values()) {
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    return country;
                }
            }
        }
        return COUNTRY.UnitedStates;
    }
}
