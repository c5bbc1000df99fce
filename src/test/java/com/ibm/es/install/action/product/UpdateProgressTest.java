/*
 * Runs UpdateProgress through both install and replace against a real /bin/sh, with an overridden
 * logEvent capturing its log. Each pass checks that the command got the real argument values, that
 * its exit code became the return value, that the logged command line hides the password values,
 * and how much progress the run added.
 */
package com.ibm.es.install.action.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.product.ProductActionSupport;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateProgressTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test(timeout = 40000)
  public void installAndReplaceRunTheCommandAndMaskPasswordsInTheLog() throws Exception {
    for (boolean replace : new boolean[] {false, true}) {
      final StringBuffer log = new StringBuffer();
      UpdateProgress action = new UpdateProgress() {
        public void logEvent(Object source, String type, Object message) {
          log.append(message).append('\n');
        }
      };
      File out = new File(tmp.getRoot(), "out-" + replace);
      // The script sees sh as $0, so $2 and $3 are the two secret values written to the output
      // file, $4 is the path resolved from $N(...), and $5 is the sleep length: 13 seconds for
      // install and 0 for replace.
      action.setCommand("/bin/sh");
      action.setArguments(new String[] {"-c", "printf '%s %s' \"$2\" \"$3\" > \"$4\"; sleep $5; exit 4", "sh",
          "-password", "s3cret", "dbpassword=xyz", "$N(" + out + ")", replace ? "0" : "13"});
      // Two steps of 12 seconds: only the one that ends while the command runs adds a percent.
      action.setEstimatedTimeToInstall(20);
      ProductActionSupport support = new ProductActionSupport();
      if (replace) {
        action.replace(action, support);
      } else {
        action.install(support);
      }
      // Joining the progress thread makes the percent asserted below final rather than a snapshot
      // of a running count.
      action.progressThread.join();
      assertEquals("s3cret dbpassword=xyz", new String(Files.readAllBytes(out.toPath())));
      assertEquals(4, action.getReturnValue());
      // Each masked value keeps its length: s3cret becomes six stars and dbpassword=xyz becomes
      // fourteen.
      assertTrue(log.toString().contains(" sh -password ****** ************** " + out + (replace ? " 0\n" : " 13\n")));
      assertFalse(log.toString().contains("s3cret"));
      assertFalse(log.toString().contains("xyz"));
      assertEquals(replace ? 0 : 1, support.getOperationState().getProgress().getPercentComplete());
    }
  }
}
