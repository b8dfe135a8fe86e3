// Console output; debug lines only when started with -Ddebug=true
public class MsgOut {
  protected static boolean debug = Boolean.getBoolean("debug");

  public static void println(String s) {
    System.out.println(s);
  }

  public static void dprintln(String s) {
    if (debug)
      println(s);
  }
}
// EOF
