/*
 * Wraps an error raised while parsing a query, keeping the underlying exception in its own field
 * rather than as the standard cause. Each printStackTrace overload prints this trace and then the
 * nested one to the same destination.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import java.io.PrintStream;
import java.io.PrintWriter;

public class QueryConstraintChainParserException
    extends Exception {
    private Exception nestedException;

    public QueryConstraintChainParserException(String message, Exception nested){
        super(message);
        this.nestedException = nested;
    }

    public void printStackTrace() {
        super.printStackTrace();
        nestedException.printStackTrace();
    }

    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        nestedException.printStackTrace(out);
    }

    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        nestedException.printStackTrace(out);
    }

}
