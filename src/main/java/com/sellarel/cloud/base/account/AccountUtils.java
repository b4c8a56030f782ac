package com.sellarel.cloud.base.account;

import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Checks of what is typed for an account. The checks answer 0 when the input is fine, else the
 * error code of the message to show.
 */
public final class AccountUtils {

    /** No account typed. */
    public static final int CODE_ACCOUNT_EMPTY = 10045;
    /** The account is neither a phone number nor an e-mail address. */
    public static final int CODE_ACCOUNT_ILLEGAL = 10046;
    /** No password typed. */
    public static final int CODE_PASSWORD_EMPTY = 10060;
    /** The password is not 6 to 16 characters. */
    public static final int CODE_PASSWORD_ILLEGAL = 10061;
    /** No nickname typed. */
    public static final int CODE_NICKNAME_EMPTY = 10070;
    /** No verification code typed. */
    public static final int CODE_VERIFY_EMPTY = 10203;

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private AccountUtils() {
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneValid(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isValidPhoneOrEmail(String text) {
        return isPhoneNumber(text) || isEmail(text);
    }

    /**
     * A phone number or an e-mail address.
     */
    public static int checkAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return CODE_ACCOUNT_EMPTY;
        }
        return isValidPhoneOrEmail(account) ? 0 : CODE_ACCOUNT_ILLEGAL;
    }

    public static int checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return CODE_PASSWORD_EMPTY;
        }
        return password.length() >= 6 && password.length() <= 16 ? 0 : CODE_PASSWORD_ILLEGAL;
    }

    /**
     * The account, the password and the verification code of a registration.
     */
    public static int checkRegisterInput(String account, String password, String code) {
        int error = checkAccount(account);
        if (error == 0) {
            error = checkPassword(password);
        }
        if (error == 0 && TextUtils.isEmpty(code)) {
            error = CODE_VERIFY_EMPTY;
        }
        return error;
    }

    /**
     * The account and the password of a sign-in.
     */
    public static int checkLoginInput(String account, String password) {
        int error = checkAccount(account);
        if (error == 0 && TextUtils.isEmpty(password)) {
            error = CODE_PASSWORD_EMPTY;
        }
        return error;
    }

    /**
     * A file on the device rather than a URL.
     */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:"));
    }

    private static final Pattern TAG = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");

    /** The length of a tag (a label the user gives, e.g. an alarm's). */
    public static int getTagLength(String tag) {
        return tag == null ? 0 : tag.length();
    }

    /** A tag holds only Chinese characters, letters and digits. */
    public static boolean isTagValid(String tag) {
        return tag != null && TAG.matcher(tag).matches();
    }

    /** A name (nickname, contact name, tag) too long. */
    public static final int CODE_NAME_TOO_LONG = 10072;
    /** A name holding other characters than Chinese ones, letters, digits, '_' and '·'. */
    public static final int CODE_NAME_ILLEGAL = 10071;
    /** A remark too long. */
    public static final int CODE_REMARK_TOO_LONG = 10069;
    /** A remark holding other characters than those of a name and spaces. */
    public static final int CODE_REMARK_ILLEGAL = 10074;
    /** No ID card number typed. */
    public static final int CODE_ID_CARD_EMPTY = 13128;
    /** The ID card number is not one of 15 or 18 characters with a valid birth date and check digit. */
    public static final int CODE_ID_CARD_ILLEGAL = 13108;

    /** The longest name, tag or remark. */
    public static final int NAME_MAX_LENGTH = 20;

    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_\\u00b7]+$");
    private static final Pattern REMARK = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_\\u00b7 ]*$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dX])$");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_DIGITS = "10X98765432";

    /** The number of characters of a text; null counts as empty. */
    public static int getTextLength(String text) {
        return text == null ? 0 : text.length();
    }

    /** A phone number or e-mail address as searched and stored: no spaces or dashes, lower case. */
    public static String normalizeAccount(String account) {
        if (account == null) {
            return "";
        }
        String text = account.trim().replaceAll("[\\s-]", "").toLowerCase();
        // a phone number given with the country code
        if (text.startsWith("+86")) {
            text = text.substring(3);
        }
        return text;
    }

    /** A nickname: 0, or 10070 empty, 10071 illegal characters, 10072 too long. */
    public static int validateNickname(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return CODE_NICKNAME_EMPTY;
        }
        if (name.length() > NAME_MAX_LENGTH) {
            return CODE_NAME_TOO_LONG;
        }
        return NAME.matcher(name).matches() ? 0 : CODE_NAME_ILLEGAL;
    }

    /** A contact's name, by the nickname rules. */
    public static int checkName(String name) {
        return validateNickname(name);
    }

    /** A tag's name, by the nickname rules. */
    public static int checkTagName(String name) {
        return validateNickname(name);
    }

    /** The length of a remark: 0, or 10069 too long. An empty remark clears it. */
    public static int checkRemarkFormat(String remark) {
        return getTextLength(remark) > NAME_MAX_LENGTH ? CODE_REMARK_TOO_LONG : 0;
    }

    /** The characters of a remark: 0, or 10074. */
    public static int checkRemarkContent(String remark) {
        return remark == null || REMARK.matcher(remark).matches() ? 0 : CODE_REMARK_ILLEGAL;
    }

    /** An ID card number without spaces, its check letter in upper case. */
    public static String formatIdCard(String idCard) {
        return idCard == null ? "" : idCard.replaceAll("\\s", "").toUpperCase();
    }

    /** An ID card number: 0, or 13128 empty, 13108 illegal. */
    public static int validateIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return CODE_ID_CARD_EMPTY;
        }
        if (!ID_CARD.matcher(idCard).matches() || getBirthday(idCard) == null) {
            return CODE_ID_CARD_ILLEGAL;
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            if (ID_CARD_CHECK_DIGITS.charAt(sum % 11) != idCard.charAt(17)) {
                return CODE_ID_CARD_ILLEGAL;
            }
        }
        return 0;
    }

    /** The birth date in an ID card number as yyyy-MM-dd; empty when it holds none. */
    public static String getBirthdayFromIdCard(String idCard) {
        int[] date = getBirthday(idCard);
        return date == null ? "" : String.format(java.util.Locale.US, "%04d-%02d-%02d", date[0], date[1], date[2]);
    }

    /** The age in whole years today of the holder of an ID card number, in decimal; "0" when it holds no birth date. */
    public static String getAgeFromIdCard(String idCard) {
        int[] date = getBirthday(idCard);
        if (date == null) {
            return "0";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - date[0];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < date[1] || (month == date[1] && now.get(Calendar.DAY_OF_MONTH) < date[2])) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }

    /** The text (a string resource) of the holder's gender: odd sequence digit male, even female. */
    public static int getGenderFromIdCard(String idCard) {
        int index = idCard != null && idCard.length() == 15 ? 14 : 16;
        boolean male = idCard != null && idCard.length() > index && (idCard.charAt(index) - '0') % 2 == 1;
        return male ? R.string.start_person_male : R.string.start_person_female;
    }

    /** Year, month, day of the birth date in an ID card number of 15 or 18 characters; null when there is none. */
    private static int[] getBirthday(String idCard) {
        String text;
        if (idCard != null && idCard.length() == 18) {
            text = idCard.substring(6, 14);
        } else if (idCard != null && idCard.length() == 15) {
            text = "19" + idCard.substring(6, 12);
        } else {
            return null;
        }
        if (!text.matches("\\d{8}")) {
            return null;
        }
        int year = Integer.parseInt(text.substring(0, 4));
        int month = Integer.parseInt(text.substring(4, 6));
        int day = Integer.parseInt(text.substring(6, 8));
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        try {
            calendar.set(year, month - 1, day);
            calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new int[]{year, month, day};
    }

    /** The labor levels of a profile, stored under "labor" as "1" light, "2" moderate, "3" heavy. */
    public static String getLaborValue(int index) {
        return String.valueOf(index + 1);
    }

    /** The index in labor_setting_values of a stored labor level; -1 when there is none. */
    public static int getLaborIndex(String labor) {
        if (labor == null || !labor.matches("\\d+")) {
            return -1;
        }
        return Integer.parseInt(labor) - 1;
    }

    /** Two entries differ (a password typed twice). */
    public static final int CODE_NOT_SAME = 10073;

    /** The phone number and the SMS code of a binding. */
    public static int checkAccountInput(String account, String code) {
        int error = checkAccount(account);
        if (error == 0 && TextUtils.isEmpty(code)) {
            error = CODE_VERIFY_EMPTY;
        }
        return error;
    }

    /** Whether the number is that of the account already held on this device. */
    public static boolean isAccountRegistered(String phone) {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        return account != null && !TextUtils.isEmpty(phone)
                && TextUtils.equals(normalizeAccount(phone), normalizeAccount(account.getPhone()));
    }

    /** The person info of a registration: the nickname by its rules. */
    public static int validateProfile(String nickname, String birthday, String gender) {
        return validateNickname(nickname);
    }

    /** The person info and the password, typed twice, of a registration. */
    public static int register(String nickname, String birthday, String gender, String password, String passwordAgain) {
        int error = validateProfile(nickname, birthday, gender);
        if (error == 0) {
            error = checkPassword(password);
        }
        if (error == 0 && !TextUtils.equals(password, passwordAgain)) {
            error = CODE_NOT_SAME;
        }
        return error;
    }
}
