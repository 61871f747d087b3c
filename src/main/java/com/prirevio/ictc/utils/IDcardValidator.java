/*
 * Checks an ID number's shape and its embedded birth date and, for 18 characters, the weighted
 * check character. isDate parses strictly and refuses dates later than now.
 */
package com.prirevio.ictc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mainland ID numbers: 15 digits (yyMMdd birth date, 1900s), or 18 with a yyyyMMdd birth date and
 * a check digit over the first 17.
 */
public class IDcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // Fifteen digits carry no check character, so only the date at positions 6 to 11 is
        // tested, with "19" in front.
        if (idcard.matches("\\d{15}")) {
            return isDate("19" + idcard.substring(6, 12));
        }
        if (!idcard.matches("\\d{17}[0-9Xx]") || !isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum that leaves 2 mod 11 selects CHECK_DIGITS.charAt(2), which is
        // 'X'; a lowercase x also passes through toUpperCase.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }

    private boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects a date like 19990230 instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
