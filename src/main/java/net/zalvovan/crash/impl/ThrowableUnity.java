/*
 * Rebuilds a C# exception from Unity as a Java Throwable. The array constructor turns parallel
 * per-frame arrays into Java frames. The string constructor keeps the C# stack as text, which
 * printStackTrace prints after the name and message.
 */
package net.zalvovan.crash.impl;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception thrown in Unity's C# side, rebuilt from the name, message and stack that the plug-in passes.
 */
final class ThrowableUnity extends Throwable {
	private final String name;
	private final String unityStackTrace;

	ThrowableUnity(String name, String message, String[] classNames, String[] methodNames, String[] fileNames, int[] lineNumbers) {
		super(message);
		this.name = name;
		this.unityStackTrace = null;
		// classNames sets the frame count; a shorter or null array elsewhere gives "" or line -1,
		// so three classes with two line numbers make frame 3 line -1.
		StackTraceElement[] trace = new StackTraceElement[classNames.length];
		for (int i = 0; i < trace.length; i++) {
			trace[i] = new StackTraceElement(String.valueOf(classNames[i]), at(methodNames, i), at(fileNames, i),
					lineNumbers != null && i < lineNumbers.length ? lineNumbers[i] : -1);
		}
		setStackTrace(trace);
	}

	ThrowableUnity(String name, String message, String unityStackTrace) {
		super(message);
		this.name = name;
		this.unityStackTrace = unityStackTrace;
		// An empty Java stack, so only the C# text is printed.
		setStackTrace(new StackTraceElement[0]);
	}

	private static String at(String[] values, int index) {
		return values != null && index < values.length && values[index] != null ? values[index] : "";
	}

	@Override
	public final String toString() {
		return name + ": " + getMessage();
	}

	@Override
	public final void printStackTrace(PrintWriter writer) {
		if (unityStackTrace == null) {
			super.printStackTrace(writer);
		} else {
			writer.println(this);
			writer.println(unityStackTrace);
		}
	}

	@Override
	public final void printStackTrace(PrintStream stream) {
		PrintWriter writer = new PrintWriter(stream);
		printStackTrace(writer);
		writer.flush();
	}
}
