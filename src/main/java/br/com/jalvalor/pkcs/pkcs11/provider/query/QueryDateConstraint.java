package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

/**
 * Classe comum para restrições de ordenações temporal entre data e atributo do
 * objeto (chave ou certificado). A data desta restrição é especificada em forma
 * de string, e valores menores que um dia não são relevantes. Além disso, todo
 * tipo de comparação entre atributos e a data dada é feita com base na ordem
 * lexicográfica da representação decimal YYYYMMDD da data dada, acrescida de um
 * prefixo inicial, '#'.
 *
 */
public abstract class QueryDateConstraint extends QueryConstraint {
    public static final int FROM = 0;
    public static final int IS = 1;
    public static final int UNTIL = 2;
    private static final String[] optionName = { "from", "is", "until" };

    /** strValue está formatada como uma string do tipo #YYYYMMDD, */
    public String strValue;
    private int option;

    /**
     * value deve ter exatamente 8 caracteres, conforme discutido acima.
     */
    public QueryDateConstraint(String value, int option) {
        if (value.length() != 8)
            throw new IllegalArgumentException("Invalid date specified: '" + value + "'");

        strValue = "#" + value;
        this.option = option;
    }

    public QueryDateConstraint(Date value, int option) {
        strValue = format(value);
        this.option = option;
    }

    /** Deve retornar a data do atributo */
    public abstract Date getDateAttribute(TemplateAttributeMap attributes);

    public abstract String getConstraintName();

    private static String format(int num, int nd) {
        StringBuffer sb = new StringBuffer(nd);
        sb.append("" + num);
        while (sb.length() < nd)
            sb.insert(0, '0');
        if (sb.length() > nd)
            sb.setLength(nd);
        return sb.toString();
    }

    private static String format(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return "#"
                + format(cal.get(Calendar.YEAR), 4)
                + format(cal.get(Calendar.MONTH) + 1, 2)
                + format(cal.get(Calendar.DATE), 2);
    }

    public QueryAnswer check(TemplateAttributeMap attributes) {
        boolean res = false;

        Date date = getDateAttribute(attributes);
        if (date == null) return QueryAnswer.ANSWER_NONE;    
        
        String target = format(date);
        
        switch (option) {
        case FROM:
            res = checkFrom(target);
            break;
        case IS:
            res = checkIs(target);
            break;
        case UNTIL:
            res = checkUntil(target);
            break;
        }

        return res ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    /** target >= strValue? */
    private boolean checkFrom(String target) {
        return target.compareTo(strValue) >= 0;
    }

    /** target == strValue? */
    private boolean checkIs(String target) {
        return target.equals(strValue);
    }

    /** target <= strValue? */
    private boolean checkUntil(String target) {
        return target.compareTo(strValue) <= 0;
    }

    public String getExpression() {
        return getConstraintName() + ":" + optionName[option] + strValue;
    }

    public void getFilledAttributes(Set set) {
        Calendar cal = new GregorianCalendar();
        // strValue begins with '#', so the digits start at index 1
        cal.set(Calendar.YEAR, Integer.parseInt(strValue.substring(1, 5)));
        cal.set(Calendar.MONTH, Integer.parseInt(strValue.substring(5, 7)) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(strValue.substring(7, 9)));
        getFilledAttributes(set, cal.getTime());
    }

    public abstract void getFilledAttributes(Set set, Date value); 

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return false;
    }
}
