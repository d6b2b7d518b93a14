/*
 * Matches one date attribute of a template against a fixed day, using one of three operations: on
 * or after, equal, or on or before. The fixed day is held as "#" followed by eight digits for
 * year, month and day. check formats the template's date the same way and compares the two
 * strings. Because every field is zero-padded to a fixed width, string order equals calendar
 * order. Subclasses choose which attribute is read, the name used in the expression, and how the
 * day is written back into a template.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

public abstract class QueryDateConstraint extends QueryConstraint {

    public static final int FROM = 0;
    public static final int IS = 1;
    public static final int UNTIL = 2;

    private static final String[] OPERATION_NAMES = new String[]{
        "from",    // FROM
        "is",      // IS
        "until"   // UNTIL
    };
    private int type;
    public String strValue;

    /**
     * Only the length is checked here. If the eight characters are not all digits,
     * getFilledAttributes later fails with NumberFormatException.
     */
    public QueryDateConstraint(String val, int c) {
        if (val.length() != 8) {
            throw new IllegalArgumentException("Invalid date specified: '" + val + "'");
        }
        strValue = "#" + val;
        type = c;
    }

    public QueryDateConstraint(Date date, int c) {
        strValue = toDateString(date);
        type = c;
    }

    public abstract Date getDateAttribute(TemplateAttributeMap tmpl);

    public abstract String getConstraintName();

    /**
     * Left-pads with zeros, then cuts to the first length characters. For example, pad(7, 2) gives
     * "07" and pad(12345, 4) gives "1234".
     */
    private static String pad(int n, int length) {
        StringBuffer sb = new StringBuffer(length);
        sb.append(""+n);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        if (sb.length() > length) {
            sb.setLength(length);
        }
        return sb.toString();
    }

    // Formats the date as "#yyyyMMdd"
    private static String toDateString(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar.MONTH counts from zero, so 1 is added. Month index 2 becomes "03".
        return "#" + pad(cal.get(Calendar.YEAR), 4)
                   + pad(cal.get(Calendar.MONTH) + 1, 2)
                   + pad(cal.get(Calendar.DAY_OF_MONTH), 2);
    }

    /**
     * A missing date gives ANSWER_NONE. A type outside the three constants leaves result false,
     * which gives ANSWER_DENY.
     */
    public QueryAnswer check(TemplateAttributeMap tmpl) {
        Date date = getDateAttribute(tmpl);

        if (date == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        String strDate = toDateString(date);
        boolean result = false;

        switch (type) {
            case FROM: result = isFrom(strDate); break;
            case IS: result = isIs(strDate); break;
            case UNTIL: result = isUntil(strDate); break;
            default: break;
        }

        return result ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    private boolean isFrom(String val) {
        // Both strings have the same "#" prefix and the same width, so this lexical comparison is
        // a chronological one. The bound is inclusive.
        if (val.compareTo(this.strValue) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isIs(String val) {
        return val.equals(this.strValue);
    }

    private boolean isUntil(String val) {
        if (val.compareTo(this.strValue) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The operation name runs straight into the '#' of strValue. A type outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException here.
     */
    public String getExpression() {
        return getConstraintName() + ":" +
               OPERATION_NAMES[type] +
               strValue;
    }

    /**
     * Only year, month and day are set, so the rebuilt Date keeps the current time of day.
     */
    public void getFilledAttributes(Set s) {
        // strValue starts with '#', followed by yyyyMMdd
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, Integer.parseInt(strValue.substring(1, 5)));
        cal.set(Calendar.MONTH, Integer.parseInt(strValue.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strValue.substring(7, 9)));
        getFilledAttributes(s, cal.getTime());
    }

    public abstract void getFilledAttributes(Set s, Date date);

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return false;
    }
}
