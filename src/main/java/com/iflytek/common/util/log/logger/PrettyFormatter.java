/*
 * Builder collects the settings, build() supplies a LogcatWriter when none was given, and the
 * private constructor copies them into immutable fields. Each print call then computes one tag and
 * writes, through that writer, an optional thread line, then caller frames found by
 * firstOutsideLogger, then the message one line at a time.
 */
package com.iflytek.common.util.log.logger;

import static com.iflytek.common.util.log.logger.LogUtils.checkNotNull;

/**
 * Formats a log message for reading: optionally the thread's name and the calling methods (a
 * number of stack frames past an offset), then the message, each line handed to the writer under
 * the formatter's tag (with the message's own tag after a "-").
 */
public class PrettyFormatter implements LogFormatter {

    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final LogWriter writer;
    private final String tag;

    public static Builder newBuilder() {
        return new Builder();
    }

    private PrettyFormatter(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        // build() always sets a writer first, so this check only matters if that step changes.
        writer = checkNotNull(builder.writer);
        tag = builder.tag;
    }

    @Override
    public void print(int priority, String onceTag, String message) {
        checkNotNull(message);
        // With tag "PRETTY_LOGGER" and onceTag "net" the lines go out as "PRETTY_LOGGER-net". An
        // empty onceTag, or one equal to tag, keeps tag alone.
        String computedTag = LogUtils.isEmpty(onceTag) || LogUtils.equals(tag, onceTag) ? tag : tag + "-" + onceTag;
        if (showThreadInfo) {
            writer.write(priority, computedTag, "Thread: " + Thread.currentThread().getName());
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // The trace begins inside getStackTrace and this logger. With offset 0 and count 2,
            // the two frames just above the last logger frame are written.
            int start = firstOutsideLogger(trace) + methodOffset;
            // Both bounds are checked, so a large offset or count simply writes fewer frames or
            // none.
            for (int i = start; i < trace.length && i < start + methodCount; i++) {
                StackTraceElement e = trace[i];
                writer.write(priority, computedTag, e.getClassName() + "." + e.getMethodName()
                        + " (" + e.getFileName() + ":" + e.getLineNumber() + ")");
            }
        }
        // String.split drops trailing empty strings, so a final newline adds no blank line. An
        // empty message still writes one empty line.
        for (String line : message.split(System.getProperty("line.separator"))) {
            writer.write(priority, computedTag, line);
        }
    }

    private static int firstOutsideLogger(StackTraceElement[] trace) {
        String pkg = PrettyFormatter.class.getPackage().getName();
        int i = 0;
        // Skips the frames above this formatter, such as getStackTrace itself.
        while (i < trace.length && !trace[i].getClassName().equals(PrettyFormatter.class.getName())) {
            i++;
        }
        for (; i < trace.length; i++) {
            String cls = trace[i].getClassName();
            // From there, the first frame whose class is neither in this package nor under the
            // LogUtil prefix is taken as the caller.
            if (!cls.startsWith(pkg) && !cls.startsWith("com.iflytek.common.util.log.LogUtil")) {
                return i;
            }
        }
        // No caller found, so print writes no frame lines.
        return trace.length;
    }

    public static final class Builder {
        /**
         * Defaults: thread line on, two caller frames, no offset.
         */
        boolean showThreadInfo = true;
        int methodCount = 2;
        int methodOffset = 0;
        LogWriter writer;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder withThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder withMethodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder withMethodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder withWriter(LogWriter writer) {
            this.writer = writer;
            return this;
        }

        public Builder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatter build() {
            if (writer == null) {
                writer = new LogcatWriter();
            }
            return new PrettyFormatter(this);
        }
    }
}
