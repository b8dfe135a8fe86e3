/*
 * Tests that a landscape survives a save and reload through ScrollableDiagram, and that load
 * errors report their line. The helper load parses a path and fails unless loadDiagram returns
 * null, save writes to memory and returns UTF-8 text, and file writes text into the per-test
 * temporary folder and returns its path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LandscapeFileTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static ScrollableDiagram load(String path) {
    ScrollableDiagram dg = new ScrollableDiagram(null, null, null);

    // loadDiagram returns null on success and an error message otherwise, so any load failure
    // stops the test here.
    assertNull(dg.loadDiagram(path, null));

    return dg;
  }

  static String save(ScrollableDiagram dg) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    dg.saveDiagram(os, false);

    return os.toString("UTF-8");
  }

  String file(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);

    Files.write(f.toPath(), text.getBytes("UTF-8"));

    return f.getPath();
  }

  @Test
  public void savedLandscapeLoadsBackTheSame() throws IOException {
    ScrollableDiagram dg = load("examples/sample.ta");
    EntityInstance kernel = (EntityInstance) dg.ids.get("kernel");

    // An id that needs quotes, and a description with quotes, a backslash and a comment mark
    dg.addEntity("my file", null, "say \"hi\" \\ // not a comment", new Layout(30,
        40, 5, 5), kernel, kernel.getEntityClass(), new Vector());

    String text = save(dg);
    ScrollableDiagram back = load(file("back.ta", text));

    // Saving the reloaded diagram must reproduce the first text exactly, so any lost quoting or
    // escaping shows up as a mismatch.
    assertEquals(text, save(back));

    EntityInstance fs = (EntityInstance) back.ids.get("fs.c");
    EntityInstance mine = (EntityInstance) back.ids.get("my file");
    RelationInstance bent = (RelationInstance) back.relations.elementAt(1);

    assertEquals("File system calls", fs.getDescription());
    assertEquals("storage", fs.parent.getId());
    assertEquals(400, fs.getLayout().x, 0);
    assertEquals(new Color(255, 255, 192), fs.getEntityClass().color);
    assertEquals(2, fs.getEntityClass().style);
    assertEquals("say \"hi\" \\ // not a comment", mine.getDescription());
    assertEquals("kernel", mine.parent.getId());
    assertEquals(250, bent.bend.y);
    assertEquals("fs.c", bent.dst.getId());
  }

  @Test
  public void loadErrorNamesTheLine() throws IOException {
    ScrollableDiagram dg = new ScrollableDiagram(null, null, null);

    assertEquals("line 4: unknown entity nowhere", dg.loadDiagram(file("bad.ta",
        "FACT TUPLE :\n// a comment\n$INSTANCE a cBox\ncall a nowhere\n"), null));
    assertEquals("line 3: expected = but found 5", dg.loadDiagram(file("bad2.ta",
        "FACT ATTRIBUTE :\na { description = \"two\nlines\" width 5 }\n"), null));
  }
}
