public class Util {
  // Replace each %f in cmd by file
  public static String expand(String cmd, String file, LandscapeViewerCore ls) {
    return cmd.replace("%f", file);
  }
}
// EOF
