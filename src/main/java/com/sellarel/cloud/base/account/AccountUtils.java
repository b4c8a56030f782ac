package com.sellarel.cloud.base.account;

import android.text.TextUtils;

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
}
