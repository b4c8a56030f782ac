/*
 * Orders contacts by the lowercased pinyin of their display names, with the id as a tiebreak. The
 * letters a to z sort before every other character, and other characters compare by char value. A
 * name that is a prefix of a longer one comes first, and equal names fall back to getId. If the
 * two objects are not both ContactPerson instances, or if the comparison throws, the result is -1.
 */
package com.sellarel.cloud.contact.sort;

import com.sellarel.framework.util.PinyinUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.Comparator;
import java.util.Locale;

public class ContactPersonComparator<T> implements Comparator<T> {


    @Override
    public int compare(T lhs, T rhs) {

        if ((lhs instanceof ContactPerson) && (rhs instanceof ContactPerson)) {

            ContactPerson lhsPerson = (ContactPerson) lhs;
            ContactPerson rhsPerson = (ContactPerson) rhs;

            try {

                String lhsStr   = lhsPerson.getDisplayName();
                String rhsStr   = rhsPerson.getDisplayName();

                // A null name counts as empty, which sends it into the empty-name branch below.
                if (lhsStr == null) {
                    lhsStr = "";
                }
                if (rhsStr == null) {
                    rhsStr = "";
                }

                lhsStr = PinyinUtil.getPinyin(lhsStr);
                rhsStr = PinyinUtil.getPinyin(rhsStr);

                // Lowercasing after the conversion puts uppercase Latin letters, whether typed or
                // produced by PinyinUtil, into the a-to-z range that compareChars puts first.
                lhsStr = lhsStr.toLowerCase(Locale.CHINA);
                rhsStr = rhsStr.toLowerCase(Locale.CHINA);

                // An empty name sorts first; two empty names are ordered by id.
                if (lhsStr.isEmpty() || rhsStr.isEmpty()) {
                    if (!rhsStr.isEmpty()) {
                        return -1;
                    }
                    if (!lhsStr.isEmpty()) {
                        return 1;
                    }
                    if (lhsPerson.getId() > rhsPerson.getId()) {
                        return 1;
                    }
                    if (lhsPerson.getId() < rhsPerson.getId()) {
                        return -1;
                    }
                    return 0;
                }

                int maxLength;

                if (lhsStr.length() > rhsStr.length()) {
                    maxLength = lhsStr.length();
                } else {
                    maxLength = rhsStr.length();
                }

                // The loop bound is the longer length, but the checks below return as soon as the
                // shorter string runs out. Empty names are handled above.
                for (int i = 0; i < maxLength;) {

                    char lhsChar = lhsStr.charAt(i);
                    char rhsChar = rhsStr.charAt(i);

                    // The index moves only after this comparison, so the checks below test whether
                    // either string has run out past the current character.
                    int result = compareChars(lhsChar, rhsChar);

                    i++;

                    if (result != 0) {
                        return result;
                    } else {

                        // Example: "lin" against "li". After the second character i is 2, lhs
                        // still has characters and rhs has none, so lhs sorts after.
                        if (i < lhsStr.length() && i >= rhsStr.length()) {
                            return 1;
                        }

                        if (i >= lhsStr.length() && i < rhsStr.length()) {
                            return -1;
                        }

                        // 判断名称完全一致
                        if (i >= lhsStr.length() && i >= rhsStr.length()) {

                            // Names equal in every character are ordered by ascending id, so
                            // contacts that share a name but have different ids still compare
                            // unequal.
                            if (lhsPerson.getId() > rhsPerson.getId()) {
                                return 1;
                            }
                            if (lhsPerson.getId() < rhsPerson.getId()) {
                                return -1;
                            }
                            return 0;
                        }
                    }
                }
                return 0;

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception puts lhs first.
                return -1;
            }

        } else {
            return -1;
        }
    }


    /**
     * Example: 'a' (97) against '1' (49) returns -1, because lowercase letters come first even
     * though '1' has the lower code. Two non-letters such as '1' and '#' (35) compare by code,
     * which gives 1.
     */
    private int compareChars(char lhs, char rhs) {

        if (isLowerLetter(lhs)) {

            if (isLowerLetter(rhs)) {
                return compareInts(lhs, rhs);
            } else {
                return -1;
            }

        } else {

            if (isLowerLetter(rhs)) {
                return 1;
            } else {
                return compareInts(lhs, rhs);
            }
        }
    }


    public int compareInts(int lhs, int rhs) {

        if (lhs > rhs) {
            return 1;
        } else if (lhs < rhs) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * True exactly for the codes 97 to 122, the ASCII letters a to z.
     */
    public boolean isLowerLetter(int test) {
        return test > 96 && test < 123;
    }

}
