/*
 * Captures a stack frame's short class name, method name and line number.
 */
package net.zalvovan.crash.impl;

final class CallSite {
   String className;
	 String methodName;
	 int lineNumber;
   
   CallSite(StackTraceElement element) {
        super();
        String fullName = element.getClassName();
        // Keeps only the text after the last dot, so "a.b.Foo" becomes "Foo"; a name without dots
        // is kept whole.
        int lastDot = fullName.lastIndexOf(".");
        if (lastDot == -1)
            className = fullName;
        else
            className = fullName.substring(lastDot + 1);
        methodName = element.getMethodName();
        lineNumber = element.getLineNumber();
    }
}
