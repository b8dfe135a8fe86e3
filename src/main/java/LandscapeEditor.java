// The start: java LandscapeEditor [landscape file or URL]
public class LandscapeEditor extends LandscapeEditorCore {
  public static void main(String[] args) {
    LandscapeEditor ls = new LandscapeEditor();

    if (args.length > 0)
      ls.lsPath = args[0];

    ls.lsSavePath = System.getProperty("lsSavePath");
    ls.lsSaveSuffix = System.getProperty("lsSaveSuffix");
    ls.lsSaveCmd = System.getProperty("lsSaveCmd");

    ls.init();
  }
}
// EOF
