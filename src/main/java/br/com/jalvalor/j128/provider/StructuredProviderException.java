/*
 * Checked exception that can carry a cause: the two-argument constructor appends the cause's
 * message to its own, for example "load failed (nested message:bad key)". It needs a non-null
 * cause, since it calls getMessage() on it. Both printStackTrace overrides print the cause's trace
 * before this one's.
 */
package br.com.jalvalor.j128.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

public class StructuredProviderException extends Exception {

   private final Exception nestedException;

   public StructuredProviderException(
      String msg) {
      super(msg);
      nestedException = null;
   }

   public StructuredProviderException(
      String msg,
      Exception nested) {
      super(msg + " (nested message:" + nested.getMessage() + ")");
      this.nestedException = nested;
   }

   public void printStackTrace(PrintStream s) {
      if (nestedException != null) {
         nestedException.printStackTrace(s);
      }
      super.printStackTrace(s);
   }

   public void printStackTrace(PrintWriter s) {
      if (nestedException != null) {
         nestedException.printStackTrace(s);
      }
      super.printStackTrace(s);
   }

}
