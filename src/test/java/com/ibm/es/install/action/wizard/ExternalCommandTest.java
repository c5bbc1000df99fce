/*
 * Drives ExternalCommand against real shell commands and temporary files, with most tests building
 * one through command(), which captures the log and the wizard's user messages in the shared
 * fields. Progress-watcher arguments are a rules file, whose lines map a percent to a text,
 * followed by the logs to watch for that text. The tests cover return codes, password masking,
 * rule-driven progress, asynchronous completion and cancel, the duration warning, log copying,
 * runs that must not overlap, and script permissions.
 */
package com.ibm.es.install.action.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalCommandTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private final StringBuffer log = new StringBuffer();
  private final List<String> messages = new Vector<String>();

  /** An ExternalCommand built into a wizard as the installer does, with short intervals. */
  private ExternalCommand command(String commandLine, String... watcherArguments) {
    // Overriding logEvent sends every log message into log, which the tests search with regular
    // expressions.
    ExternalCommand command = new ExternalCommand() {
      public void logEvent(Object source, String type, Object message) {
        log.append(message).append('\n');
      }
    };
    command.setCommand(commandLine);
    if (watcherArguments.length > 0) {
      command.setProgressWatcherArguments(watcherArguments);
    }
    // These intervals are cut down so the watchers poll often enough to catch the half-second
    // steps of the commands below.
    command.progressUpdateInterval = 50;
    command.cancelCheckInterval = 50;
    command.outputBufferClearInterval = 50;
    Wizard wizard = new Wizard();
    wizard.setUI(new WizardUI() {
      public void displayUserMessage(String title, String message, int type) {
        messages.add(title + ": " + message);
      }
    });
    // Adding the bean to the wizard runs its build, starts the file service it asks for and links
    // it to the wizard, which getService and the UI messages rely on.
    wizard.add(command);
    return command;
  }

  private String path(String name) {
    return new File(tmp.getRoot(), name).getPath();
  }

  private String write(String name, String text) throws Exception {
    Files.write(new File(path(name)).toPath(), text.getBytes());
    return path(name);
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()));
  }

  @Test(timeout = 20000)
  public void synchronousCommandLogsItsOutputAndSetsTheReturnCode() {
    ExternalCommand command = command("echo out; echo err >&2; exit 3");
    command.execute(new WizardBeanEvent());
    assertEquals("3", command.getReturnCode());
    // Output not read before the command ends is logged as StdOut(end) and StdErr(end).
    assertTrue(Pattern.compile("StdOut(\\(end\\))?: out\n").matcher(log).find());
    assertTrue(Pattern.compile("StdErr(\\(end\\))?: err\n").matcher(log).find());
    assertEquals(100, command.getState().getPercentComplete());
  }

  @Test(timeout = 20000)
  public void passwordReachesTheProcessButNotTheLog() throws Exception {
    // The tags are stripped before the command runs, so the process writes s3cret, while the
    // logged command line shows PASSWORD_REMOVED in their place.
    ExternalCommand command = command("printf %s <pwd>s3cret</pwd> > " + path("out"));
    command.execute(new WizardBeanEvent());
    assertEquals("s3cret", read(path("out")));
    assertTrue(log.toString().contains("printf %s PASSWORD_REMOVED > "));
    assertFalse(log.toString().contains("s3cret"));
  }

  @Test(timeout = 20000)
  public void progressFollowsTheHighestRuleMetInAnyLogAndNeverGoesDown() throws Exception {
    String rules = write("rules.properties", "10=step one\n25=quarter\n50=halfway\n");
    String one = path("one.log");
    String two = path("two.log");
    // Trace: two.log gets quarter (25), then one.log gets halfway (50), then one.log is
    // overwritten with step one (10); since progress never falls, only 25 and 50 are logged.
    ExternalCommand command = command("echo quarter > " + two + "; sleep 0.5; echo halfway > " + one
        + "; sleep 0.5; echo step one > " + one + "; sleep 0.5", rules, one, two);
    command.execute(new WizardBeanEvent());
    List<Integer> states = new ArrayList<Integer>();
    // Each percent the command sets is logged as "Setting progress state to N", so the list holds
    // the states in the order they were reached.
    Matcher matcher = Pattern.compile("Setting progress state to (\\d+)").matcher(log);
    while (matcher.find()) {
      states.add(Integer.valueOf(matcher.group(1)));
    }
    assertEquals(Arrays.asList(25, 50), states);
  }

  @Test(timeout = 20000)
  public void asynchronousCommandEndsWhenARuleReportsCompletion() throws Exception {
    String rules = write("rules.properties", "100=all done\n");
    // exec makes the 30-second sleep the process in proc, so it is still running when execute
    // returns after the rule for 100 matched; the test then destroys it.
    ExternalCommand command = command("sleep 0.3; echo all done > " + path("run.log")
        + "; exec sleep 30 > /dev/null 2>&1", rules, path("run.log"));
    command.setSynchronousFlag(false);
    command.execute(new WizardBeanEvent());
    assertTrue(command.proc.isAlive());
    command.proc.destroy();
    assertEquals(100, command.getState().getPercentComplete());
  }

  @Test(timeout = 20000)
  public void canceledAsynchronousCommandIsStopped() throws Exception {
    String rules = write("rules.properties", "50=halfway\n");
    final ExternalCommand command = command("echo halfway > " + path("run.log") + "; exec sleep 30",
        rules, path("run.log"));
    command.setSynchronousFlag(false);
    command.setCancelable(true);
    // The progress watcher's next pass comes after execute has ended.
    command.progressUpdateInterval = 2000;
    // Sets the canceled flag as the Cancel button does, but only once the rule for 50 has been
    // met, so the cancel lands while the command is still sleeping.
    Thread cancel = new Thread() {
      public void run() {
        try {
          while (command.getState().getPercentComplete() != 50) {
            Thread.sleep(10);
          }
        } catch (InterruptedException e) {
          return;
        }
        command.getState().setCanceled(true);
      }
    };
    cancel.setDaemon(true);
    cancel.start();
    command.execute(new WizardBeanEvent());
    // Canceling destroys the process and resets progress to 0.
    assertFalse(command.proc.isAlive());
    assertEquals(0, command.getState().getPercentComplete());
  }

  @Test(timeout = 20000)
  public void maximumDurationWarningIsShownOnce() throws Exception {
    String rules = write("rules.properties", "100=all done\n");
    ExternalCommand command = command("sleep 2; echo all done > " + path("run.log"), rules, path("run.log"));
    command.setSynchronousFlag(false);
    command.setMaximumDurationInSecs("1");
    command.setApproximateDurationInSecs("10");
    command.setDescriptionText("Indexing");
    command.setDetailText("See the log.");
    command.execute(new WizardBeanEvent());
    // The one-second limit appears as 0 whole minutes, and the single message shows that the
    // warning is not repeated while the command runs on past the limit.
    assertEquals(Arrays.asList("Warning: Indexing has been running for more than 0 minutes and may be hung. See the log."),
        messages);
    assertEquals("0", command.getReturnCode());
  }

  @Test(timeout = 20000)
  public void largestWatchedLogIsCopiedToLocalLog() throws Exception {
    String big = write("big.log", "one\ntwo\n");
    String small = write("small.log", "one\n");
    // The rules file does not exist; big.log, at eight bytes, is larger than small.log at four, so
    // its text is what lands in copy.log.
    ExternalCommand command = command("exit 0", path("no-rules"), big, small);
    command.setLocalLog(path("copy.log"));
    command.execute(new WizardBeanEvent());
    assertEquals("one\ntwo\n", read(path("copy.log")));
  }

  @Test(timeout = 30000)
  public void instancesRunOneAfterTheOther() throws Exception {
    // Both commands append to one file with a pause between start and end, so start/end pairs that
    // never interleave show that the second execute waits for the first.
    String line = "echo start >> " + path("order") + "; sleep 0.5; echo end >> " + path("order");
    final ExternalCommand first = command(line);
    final ExternalCommand second = command(line);
    Thread one = new Thread() {
      public void run() {
        first.execute(new WizardBeanEvent());
      }
    };
    one.start();
    second.execute(new WizardBeanEvent());
    one.join();
    assertEquals("start\nend\nstart\nend\n", read(path("order")));
  }

  @Test(timeout = 20000)
  public void scriptWithoutExecuteBitIsMadeExecutable() throws Exception {
    // Files.write leaves the script without an execute bit under a usual umask, so this passes
    // only if the command sets one before running it.
    String script = write("run.sh", "#!/bin/sh\necho ran $1 > " + path("out") + "\n");
    ExternalCommand command = command(script + " now");
    command.execute(new WizardBeanEvent());
    assertEquals("ran now\n", read(path("out")));
    assertEquals("0", command.getReturnCode());
  }

  @Test
  public void buildRegistersTheFileServiceAndTheClassesLoadedByName() {
    WizardBuilderSupport support = new WizardBuilderSupport();
    // build needs no wizard: the support object just records the service name and the three class
    // names, with the nested watchers first.
    new ExternalCommand().build(support);
    assertEquals(Arrays.asList("fileService"), support.getRequiredServices());
    assertEquals(Arrays.asList(ExternalCommand.class.getName() + "$OutputWatcher",
        ExternalCommand.class.getName() + "$CancelWatcher", "com.installshield.wizardx.progress.StandardProgressRenderer"),
        support.getClasses());
  }

  @Test(timeout = 20000)
  public void asynchronousCommandStillEndsWithoutRulesFileNumericDurationOrBlank() {
    // false exits with 1, the rules file is missing and the approximate duration is not a number;
    // the command must still end with the right return code and log both problems.
    ExternalCommand command = command("false", path("missing.properties"));
    command.setSynchronousFlag(false);
    command.setApproximateDurationInSecs("soon");
    command.setMaximumDurationInSecs("60");
    command.execute(new WizardBeanEvent());
    assertEquals("1", command.getReturnCode());
    assertTrue(log.toString().contains("No rules"));
    assertTrue(log.toString().contains("Exception converting soon"));
  }
}
