/*
 * Three-valued result of a constraint check. The constructor is private, so the three shared
 * constants are the only instances and can be compared by reference.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

public class QueryAnswer {
	public static final int DENY  =0;
	public static final int ACCEPT=1;
	public static final int NONE  =2;

	public static final QueryAnswer ANSWER_DENY=new QueryAnswer(DENY);
	public static final QueryAnswer ANSWER_ACCEPT=new QueryAnswer(ACCEPT);
	public static final QueryAnswer ANSWER_NONE=new QueryAnswer(NONE);

	private static final String[] desc=new String[]{"DENY","ACCEPT","NONE"};

	private int type;

	private QueryAnswer(int type) {
		this.type=type;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		// type indexes desc, so ACCEPT (1) prints as "[QueryAnswer answer:ACCEPT]".
		return "[QueryAnswer answer:"+desc[type]+"]";
	}

}
