package tmpprobe;
import android.graphics.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.*;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void probe() throws Exception {
    File f = File.createTempFile("xxx", ".png");
    System.out.println("PROBE empty " + BitmapFactory.decodeFile(f.getPath()));
    f.delete(); f.mkdir();
    System.out.println("PROBE dir " + BitmapFactory.decodeFile(f.getPath()));
    File g = File.createTempFile("xxx", ".png");
    try (FileWriter w = new FileWriter(g)) { w.write("\u0089PNG\r\n\u001a\nshort"); }
    System.out.println("PROBE trunc " + BitmapFactory.decodeFile(g.getPath()));
  }
}
