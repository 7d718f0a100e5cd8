// Stand-in for the host platform: loggers that write to standard error when TCTSA_LOG is set.
package kd.bos.logging;

public class LogFactory {
    private static final boolean ON = System.getenv("TCTSA_LOG") != null;

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void out(String level, String msg, Throwable t) {
                if (ON) {
                    System.err.println(level + " " + name + ": " + msg);
                    if (t != null) {
                        t.printStackTrace();
                    }
                }
            }

            public void info(String msg) {
                out("INFO", msg, null);
            }

            // The arguments are appended as a list rather than placed into the format's {}
            // placeholders, as the platform logger does.
            public void info(String format, Object... args) {
                out("INFO", format + " " + java.util.Arrays.toString(args), null);
            }

            public void error(String msg) {
                out("ERROR", msg, null);
            }

            public void error(String format, Object... args) {
                out("ERROR", format + " " + java.util.Arrays.toString(args), null);
            }
        };
    }
}
