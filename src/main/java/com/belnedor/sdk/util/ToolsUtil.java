package com.belnedor.sdk.util;

/** Input rules, as the UI strings state them. */
public class ToolsUtil {

    private static final int[] SFZ_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String SFZ_CHECK = "10X98765432";

    /** 6-20 letters or digits, starting with a letter. */
    public static boolean checkAccount(String account) {
        return account.matches("[a-zA-Z][a-zA-Z0-9]{5,19}");
    }

    /** 6-20 letters, digits or underscores. */
    public static boolean checkPassword(String password) {
        return password.matches("[a-zA-Z0-9_]{6,20}");
    }

    /** An 11-digit mainland mobile number starting with 1, or an email address. */
    public static boolean checkPhoneAndEmail(String s) {
        return s.matches("1[0-9]{10}")
                || s.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /** 18-character mainland ID number with its ISO 7064 MOD 11-2 check character. */
    public static boolean checkSfz(String sfz) {
        if (!sfz.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (sfz.charAt(i) - '0') * SFZ_WEIGHTS[i];
        }
        return SFZ_CHECK.charAt(sum % 11) == Character.toUpperCase(sfz.charAt(17));
    }
}
