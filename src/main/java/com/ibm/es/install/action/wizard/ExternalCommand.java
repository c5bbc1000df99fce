/*
 * Runs an external command as an installer wizard action, echoing its output to the installer log,
 * driving the progress bar and recording its exit code. execute first queues itself so that only
 * one instance in the JVM runs at a time. It then resolves the command, removes password markers
 * for execution and masks the password for logging, and launches the process. It starts four
 * watcher threads in one thread group: a cancel watcher, a progress watcher that matches rule text
 * against log files, and one echo thread each for stdout and stderr. They coordinate through the
 * volatile flags commandFinished and cancelFlag; afterwards execute stores the return code, sets
 * the bar to 100 and copies the largest watched log to localLog.
 */
package com.ibm.es.install.action.wizard;

import com.ibm.es.install.EsConstants;
import com.ibm.es.install.util.Utils;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.progress.StandardProgressRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class ExternalCommand
  extends AsynchronousWizardAction {

  public static final String COPYRIGHT="Example Corp ConfidentialOCO Source Materials WebSphere Information Integrator OmniFind Edition Version 8.2 (Program Number:  5724-C74)(c ) Copyright Example Corp. 2003, 2004, 2005.  The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

  /**
   * Markers around a password inside the command: removePasskey deletes only the markers, so the
   * password reaches the process, while hidePassword replaces the whole marked span for log text.
   */
  public static final String PASSWORD_KEY="<pwd>";
  public static final String PASSWORD_KEY_END="</pwd>";

  protected String command="";
  /**
   * Element 0 is the path of the rules properties file and the remaining elements are log files to
   * watch; the progress watcher resolves them in place, so the field holds resolved paths after a
   * run.
   */
  protected String[] progressWatcherArguments={""};
  /**
   * Assigned from getState() at the start of execute; the setProgressBar* helpers and both
   * watchers use it, so they must not run before that assignment.
   */
  protected RunnableWizardBeanState progress;
  /**
   * String form of the exit code; when a cancel happens it stays
   * String.valueOf(Integer.MIN_VALUE), the sentinel set in execute.
   */
  protected String returnCode="";
  /**
   * True means execute blocks in waitFor and no cancel watcher runs; false means execute polls and
   * the command can be cancelled.
   */
  protected boolean synchronousFlag=true;
  protected String str_approximateDurationInSecs="";
  /**
   * Parsed from the string field in execute and used as the divisor of the progress extrapolation
   * term; falls back to 600 seconds when parsing fails.
   */
  protected int approximateDurationInSecs=10*60;
  protected String str_maximumDurationInSecs="";
  /**
   * Threshold for the one-time "may be hung" warning; the process is not stopped when it is
   * exceeded.
   */
  protected int maximumDurationInSecs=30*60;
  /**
   * The three intervals below are in milliseconds and are passed to Thread.sleep.
   */
  protected int progressUpdateInterval=4000;
  protected int cancelCheckInterval=300;
  protected int outputBufferClearInterval=300;
  protected String commandNameResolved="";
  /**
   * Shared with the cancel watcher, which calls destroy() on it when the user cancels.
   */
  protected Process proc=null;
  /**
   * Volatile because these flags are written by one thread and read by others: execute, the cancel
   * watcher, the progress watcher and the output watchers.
   */
  protected volatile boolean cancelFlag=false;
  protected volatile boolean commandFinished=false;
  /**
   * Both arrays stay null until the progress watcher calls setArguments; copyLog checks logFiles
   * for null for this reason.
   */
  protected ProgressRule[] rules=null;
  protected LogFile[] logFiles=null;
  /**
   * Target path for copyLog, resolved through "$N(...)"; null or empty turns the copy off.
   */
  private String localLog;

  protected String descriptionText="";
  protected String detailText="";

  public ExternalCommand() {
    super();
  };

  public boolean getSynchronousFlag() {
    return synchronousFlag;
  }

  public void setSynchronousFlag(boolean synchronousFlag) {
    this.synchronousFlag=synchronousFlag;
  }

  public String getApproximateDurationInSecs() {
    return str_approximateDurationInSecs;
  }

  public void setApproximateDurationInSecs(String approximateDurationInSecs) {
    this.str_approximateDurationInSecs=approximateDurationInSecs;
  }

  public String getMaximumDurationInSecs() {
    return str_maximumDurationInSecs;
  }

  public void setMaximumDurationInSecs(String maximumDurationInSecs) {
    this.str_maximumDurationInSecs=maximumDurationInSecs;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command=command;
  }

  public String getDescriptionText() {
    return descriptionText;
  }

  public void setDescriptionText(String descriptionText) {
    this.descriptionText=descriptionText;
  }

  public String getDetailText() {
    return detailText;
  }

  public void setDetailText(String detailText) {
    this.detailText=detailText;
  }

  public String[] getProgressWatcherArguments() {
    return progressWatcherArguments;
  }

  public void setProgressWatcherArguments(String[] progressWatcherArguments) {
    this.progressWatcherArguments=progressWatcherArguments;
  }

  public String getReturnCode() {
    return returnCode;
  }

  public void setReturnCode(String returnCode) {
    this.returnCode=returnCode;
  }

  /**
   * Polls the watched logs every progressUpdateInterval and pushes the highest rule percentage to
   * the bar. It stops on commandFinished, on interrupt, on a thrown exception, or once the measure
   * reaches 100.
   */
  protected class ProgressWatcherRunner
    implements Runnable
  {
    public ProgressWatcherRunner() {
      super();
    }

    public void run() {
        for (int i=0;i<progressWatcherArguments.length;i++) {
          progressWatcherArguments[i]=resolveString(progressWatcherArguments[i]);
        }
        setArguments(progressWatcherArguments);
        while (commandFinished==false) {
          if (Thread.interrupted()) {
            break;
          }
          int percentComplete=0;
          int maxPercentSoFar=0;
          int dupCount=0;
          int currentMeasure;
          try {
            // If reading the logs throws, the watcher logs the error and returns, and the bar
            // keeps its last value.
            currentMeasure=getCurrentProgress();
          }
          catch (Exception e) {
            logEvent(this,"msg2","ProgressWatcher threw exception: " + e);
          	return ;
          }
          // percentComplete is always 0 here and dupCount is never incremented, because all three
          // counters are redeclared on every loop pass. In practice the bar follows
          // currentMeasure, and the extrapolation term is 0.
          if (percentComplete == currentMeasure) {
            if ((maxPercentSoFar-percentComplete)<25) {
              int newComp = percentComplete + (dupCount * 100) / approximateDurationInSecs;
              maxPercentSoFar = (newComp > 99 ? 99 : newComp);
            }
          }
          else {
            maxPercentSoFar=currentMeasure;
            dupCount=0;
          }
          // Only a change is written, which keeps the log from getting one line per poll.
          if (progress.getPercentComplete()!=maxPercentSoFar) {
            logEvent(this,"msg2","Setting progress state to "+maxPercentSoFar);
            setProgressBarState(maxPercentSoFar);
          }
          try {
            Thread.sleep(progressUpdateInterval);
          }
          catch (Exception e) { }
          // A measure of 100 ends polling; in asynchronous mode setting commandFinished also ends
          // execute's polling loop and the output watchers.
          if (currentMeasure==100) {
            if (!synchronousFlag) {
              commandFinished=true; // Terminate cancel watcher
            }
            break;
          }
        }
      }
    }

  /**
   * Active only for a cancelable bean in asynchronous mode. When the wizard state reports a
   * cancel, it destroys the process and sets cancelFlag; execute then leaves its loop, skips
   * exitValue and leaves the bar at 0.
   */
  protected class CancelWatcher
    implements Runnable
  {

    public CancelWatcher() {
      super();
    }

    public void run() {
      if ( (!isCancelable()) || (synchronousFlag)) {
        return;
      }
      logEvent(this, "msg2", "Created Cancelwatcher");

      while ( (commandFinished==false) && (! Thread.interrupted())) {
        try {
          if (getState().isCanceled()) {
            logEvent(this,"msg2","Terminated "+commandNameResolved);
            proc.destroy();
            logEvent(this, "msg2", "Terminated  " + commandNameResolved);
            cancelFlag=true;
            setProgressBarState(0);

            break;
          }
          Thread.sleep(cancelCheckInterval);
        }
        catch (Exception e) {
          // Exceptions, including an interrupted sleep, are logged and the loop checks its
          // conditions again.
          logEvent(this, "err", e);
        }
      }
    }
  }

  /**
   * Tracks one watched log and caches its size and last computed progress, so the file is re-read
   * only when its length changes.
   */
  private class LogFile {
    private File file;
    protected String ruleDetail="";
    protected long lastSize=-1;
    protected int lastProgress=-1;

    public LogFile(String file) {
      this.file=new File(file);
      this.lastSize=0;
      this.lastProgress=0;
    }

    public String getDetail() {
      return ruleDetail;
    }

    public int getProgress(ProgressRule[] rules) throws Exception {
      // A missing file sets lastSize to -1, so once the file appears again any length differs and
      // forces a re-read.
      if (!file.isFile()) {
        lastSize=-1;
        return lastProgress;
      }
      long size=file.length();
      // A rewrite that keeps the same length is not re-read; the cached progress is returned.
      if (size == lastSize) {
        return lastProgress;
      }
      lastSize=size;
      int nextProgress=readProgress(rules, file.getAbsolutePath());
      lastProgress=nextProgress;
      return nextProgress;
    }

    /**
     * Reads the whole file each time and starts from lastProgress, so the result never goes down.
     * Example: with rules 30="Copying" and 80="Done", a line containing "Done" raises it to 80,
     * and a later "Copying" line leaves it at 80.
     */
    protected int readProgress(ProgressRule[] rules, String fileName)
        throws Exception {
      int progressSoFar=lastProgress;
      FileService fs=(FileService) getService("fileService");
      String[] lines=fs.readAsciiFile(fileName);
      for (int i=0; i < lines.length; i++) {
        for (int j=0; j < rules.length; j++) {
          if (lines[i].indexOf(rules[j].getSearchText()) >= 0) {
            int ruleProgress=rules[j].getProgress();
            if (ruleProgress > progressSoFar) {
              logEvent(this,"msg1","Hit higher rule: "+rules[j]);
              progressSoFar=ruleProgress;
            }
          }
        }
      } // end for
      return progressSoFar;
    }
  }

  /**
   * Returns the highest progress over all watched logs, or 0 when there are none; setArguments
   * must have run first.
   */
  public int getCurrentProgress() throws Exception {
    int max=0;
    for (int i=0;i<logFiles.length;i++) {
      int curr=logFiles[i].getProgress(rules);
      if (curr>max) max=curr;
    }
    return max;
  }

  /**
   * Echoes one process stream into the installer log under a tag. Reading both stdout and stderr
   * on their own threads keeps the child from blocking on a full pipe.
   */
  protected class OutputWatcher
    implements Runnable
  {

    InputStream stream=null;
    String tag;

    public OutputWatcher(InputStream is, String tag) {
      super();
      this.stream=is;
      this.tag=tag;
    }

    public void run() {
      logEvent(this, "msg2", "Created " + tag + " OutputWatcher");
      BufferedReader in=new BufferedReader(new InputStreamReader(stream));
      // Echo output from command to installer log

      while (true) {
        try {
          if (commandFinished) {
            break;
          }
          if (Thread.interrupted()) {
            break;
          }
          Thread.sleep(outputBufferClearInterval);
          String line=null;
          // readLine blocks until a line or end of stream arrives, so this inner loop usually ends
          // only when the process closes the stream.
          while ( (line=in.readLine()) != null) {
            logEvent(this, "msg2", tag + ": " + line);
          }
        }
        catch (Exception e) {
          logEvent(this, "msg2", "Error reading process output in waExternalCommand: " + tag + ": " + e);
          break;
        }
      }

      // Log any output still left in the buffer.
      try {
        // Drains whatever is still buffered in chunks of up to 1000 chars, tagged "(end)", then
        // closes the reader.
        while (in.ready()) {
          String line="";
          char[] buf=new char[1000];
          int size=in.read(buf, 0, 1000);
          line=new String(buf, 0, size);
          logEvent(this, "msg2", tag + "(end): " + line);
        }
        in.close();
      }
      catch (Exception e) {
        logEvent(this, "msg2", "Error reading process output in waExternalCommand: " + tag + ": " + e);
      }
    }
  }

  /**
   * Does nothing when there is no wizard or no UI, for example in a silent install; otherwise it
   * shows the text under a localized warning title.
   */
  public void displayMessage(String errorMessage) {
    if ((this.getWizard() == null)||(this.getWizard().getUI()==null)) {
      return;
    }
    String title = resolveString("$L("+ EsConstants.MSG_BUNDLE +", Simpletext.warning)");
    this.getWizard().getUI().displayUserMessage(title, errorMessage, 3);
  }


  /**
   * Splits the watcher arguments: {"rules.properties","a.log","b.log"} yields rules from
   * rules.properties and two LogFile entries.
   */
  public void setArguments(String[] args) {
    String rulesFile=args[0];
    logFiles=new LogFile[args.length-1];
    for (int i=0;i<(args.length-1);i++) {
      logFiles[i]=new LogFile(args[i+1]);
    }
    rules=createRules(rulesFile);
  }

  /**
   * Each property key is a percentage and its value is the text to search for: "50=Installing
   * files" becomes rule ("Installing files", 50). A missing or unreadable file gives zero rules,
   * so the progress stays at 0.
   */
  protected ProgressRule[] createRules(String ruleFileName) {
    logEvent(this,"msg1","rules file = "+ruleFileName);

    Properties props=new Properties();
    try (FileInputStream in=new FileInputStream(ruleFileName)) {
      props.load(in);
    }
    catch (Exception e) {
      logEvent(this,"msg1","No rules "+e);
      return new ProgressRule[0];
    }
    Enumeration names=props.propertyNames();
    Vector propNames=new Vector();
    while (names.hasMoreElements()) {
      propNames.add(names.nextElement());
    }
    ProgressRule[] rules=new ProgressRule[propNames.size()];
    logEvent(this,"msg1",""+propNames.size()+" rules found");
    for (int i=0;i<propNames.size();i++) {
      String progressStr=(String) propNames.elementAt(i);
        String searchText=props.getProperty(progressStr);
        // A key that is not an integer makes Integer.parseInt throw out of this method.
        int progress=Integer.parseInt(progressStr);
        rules[i]=new ProgressRule(searchText,progress);
    }
    return rules;
  }

  /**
   * One pairing of search text and the percentage it signals; percentages are unique because they
   * are property keys.
   */
  private class ProgressRule {
    protected String searchText="";
    protected int progress=-1;

    public ProgressRule(String searchText, int progress) {
      this.searchText=searchText;
      this.progress=progress;
    }

    public String getSearchText() {
      return searchText;
    }

    public int getProgress() {
      return progress;
    }

    public String toString() {
      return "("+searchText+", "+progress+")";
    }
  }

  /**
   * Static FIFO shared by every instance in the JVM; lock and unlock make executions run one at a
   * time in arrival order.
   */
  private static ArrayList queue=new ArrayList();
  private void lock() {
      try {
		      synchronized (queue) {
		        queue.add(this);
		        logEvent(this, "dbg", this.getBeanId() + " waiting " + queue);
		        // Each waiter appends itself, then sleeps until it is at the head; the head entry
		        // is compared with equals.
		        while (!queue.get(0).equals(this)) {
		          queue.wait();
		        }
		        logEvent(this, "dbg", this.getBeanId() + " execute");
		      }
	      } catch (InterruptedException e) {
	        logEvent(this,"msg2","interrupted");
	      	return;
	      }

  }
  /**
   * Removes the head entry and wakes all waiters so that each can check whether it is now first.
   */
  private void unlock() {
		 synchronized (queue) {
		    queue.remove(0);
		    logEvent(this,"dbg", this.getBeanId() + " notify " + queue);
		    queue.notifyAll();
		  }
  }
  /**
   * lock() runs before the try and unlock() sits in the finally, so the queue head is released
   * even when execution throws.
   */
  public void execute(WizardBeanEvent evt) {
				lock();
				try {
			    logEvent(this,"msg1","Executing "+this.getBeanId());
			    // Reset because the previous run's finally block left it true.
			    commandFinished=false;
			    double execTimeInSecs=0;
			    boolean didTimeout = false;
			    progress=this.getState();
			    try {
			      // If either value fails to parse, only approximateDurationInSecs is reset to
			      // 600; maximumDurationInSecs keeps the value it parsed or its earlier value
			      // (1800 by default).
			      maximumDurationInSecs=Integer.parseInt(str_maximumDurationInSecs);
			      approximateDurationInSecs=Integer.parseInt(str_approximateDurationInSecs);
				}
			    catch (Exception e) {
			      logEvent(this,"msg2","Exception converting "+str_approximateDurationInSecs+" or "+str_maximumDurationInSecs+" to an integer defaulting to 600");
			      approximateDurationInSecs=10*60;
			    }
			    String myCommand=resolveString(command);
			    // The marker-free text with the real password is used only for exec; the masked
			    // form is used for every log line.
			    String commandNameResolvedPasswd=this.removePasskey(myCommand);
			    this.commandNameResolved = this.hidePassword(myCommand);

			    try {
			      // On non-Windows the first word is taken as the executable. Example:
			      // "\"/opt/a/setup.sh\" -s" gives cmd /opt/a/setup.sh, and the command run
			      // becomes "/opt/a/setup.sh -s" without quotes.
			      if (!Utils.isWindows()) {
			        String cmd=myCommand;
						int firstBlank = myCommand.indexOf(" ");
						cmd = myCommand.substring(0, firstBlank);
						if (cmd.startsWith("\"") && cmd.endsWith("\"")) {
							cmd = cmd.substring(1, cmd.length()-1);
							commandNameResolvedPasswd = removePasskey(cmd + myCommand.substring(firstBlank));
						}
		        logEvent(this,"msg2","base cmd "+cmd);
		        FileService fs=(FileService) getService("fileService");
		        if (false==fs.fileExists(cmd)) {
		          logEvent(this,"msg1","Problem with the "+cmd+" command");
		        }
		        logEvent(this,"msg1","attributes = "+fs.getFileAttributes(cmd));
		        // Makes the file executable when the attribute text lacks "owner (rwx)"; failures
		        // in this block are logged and the launch still goes ahead.
		        if (fs.getFileAttributes(cmd).toString().indexOf("owner (rwx)")<0) {
	            logEvent(this,"msg2","giving execute permissions to " + cmd);
	            fs.setFileExecutable(cmd);
		        }
			    }
			    }
			    catch (Exception e) {
					  logEvent(this,"msg2","Unexpected error: "+e);
			    }

			    // Both the description and the detail are filled from descriptionText; detailText
			    // is used only in the timeout warning.
			    setProgressBarState(0);
			    setProgressBarDesc(resolveString(descriptionText));
			    setProgressBarDetail(resolveString(descriptionText));

			    logEvent(this, "msg2", "Executing command: " + commandNameResolved);
			    // Sentinel meaning no exit code has been obtained yet; it is checked before
			    // calling exitValue.
			    int returnCode=Integer.MIN_VALUE;

			    Thread cancelThread=null;
			    Thread progressWatcherThread=null;
			    Thread outputThread1=null;
			    Thread outputThread2=null;
			    // A single group lets the finally block count and interrupt all four watchers
			    // together.
			    ThreadGroup watchers = new ThreadGroup("execute");

			    try {
			      if (Utils.isWindows()) {
		          // On Windows, Runtime.exec splits the string itself; elsewhere /bin/sh -c runs
		          // it, so shell quoting and redirection apply.
		          proc=Runtime.getRuntime().exec(commandNameResolvedPasswd);
			      }
			      else {
		          proc=Runtime.getRuntime().exec(new String[] {"/bin/sh","-c", commandNameResolvedPasswd});
			      }
			      if (proc != null) {
					        cancelThread=new Thread(watchers,new CancelWatcher());
					        cancelThread.start();
				            progressWatcherThread=new Thread(watchers, new ProgressWatcherRunner());
				            progressWatcherThread.start();
					        outputThread1=new Thread(watchers,new OutputWatcher(proc.getInputStream(), "StdOut"));
					        outputThread2=new Thread(watchers,new OutputWatcher(proc.getErrorStream(),"StdErr"));

					        outputThread1.start();
					        outputThread2.start();

					        // wait for output threads to start.
					        while ( (!outputThread1.isAlive() || (!outputThread2.isAlive()))) {
					          Thread.yield();
					        }

            if (!synchronousFlag) {
              logEvent(this,"msg2","Asynchronous process - maximumDurationInSecs = "+maximumDurationInSecs);
            }

            setProgressBarDesc(resolveString(descriptionText));
            setProgressBarDetail(resolveString(descriptionText));
  					        // In synchronous mode this loop runs once: waitFor blocks, then the
  					        // break after the timeout check exits. In asynchronous mode it polls
  					        // every cancelCheckInterval until the process ends, the progress watcher
  					        // sets commandFinished or the cancel watcher sets cancelFlag.
  					        while (cancelFlag== false) {
  								  try {
  								    if (synchronousFlag) {
		  								    logEvent(this, "msg2", "Synchronous process");
			  						    try {
			                    returnCode=proc.waitFor();
			  						    } finally {
					                    logEvent(this, "msg2", "Synchronous Command finished");
			  						    }
  									}
  									else {
			  						    try {
			                            Thread.sleep(cancelCheckInterval);
			                            // Only sleep time is counted: each pass adds 0.3 s, so
			                            // with 1800 s the warning comes after about 6000 passes.
			                            // In synchronous mode time grows only after an interrupted
			                            // wait.
			                            execTimeInSecs+=cancelCheckInterval/1000.0;
			  						    }
			  						    catch (Exception e) { }
			  						    
			  						    // Also ends when the process has exited on its own, even
			  						    // if no rule ever reported 100.
			  						    if (commandFinished || !proc.isAlive()) {
				  		                    logEvent(this, "msg2", "Asynchronous Command finished");
				  		                    break;
			  						    }
			  						    
  									}
								  }
								  catch (InterruptedException e) {
				                    logEvent(this, "msg2", "InterruptedException: " + e);
								    try {
		                                Thread.sleep(cancelCheckInterval);
	                                    execTimeInSecs+=cancelCheckInterval/1000.0;
								    }
								    catch (Exception ee) { }
								  }
								  
								  // didTimeout makes the warning appear only once; its arguments
								  // are the description, the limit in whole minutes (1800/60 = 30)
								  // and the detail text.
								  if ((! didTimeout) && (execTimeInSecs>maximumDurationInSecs)) {
								    String detail = resolveString(this.getDetailText());
								    String descText = resolveString(this.getDescriptionText());
								    String i18NText = this.resolveString("$L(" + EsConstants.MSG_BUNDLE + ", warning.process.may.be.hung," + 
								                                      descText + ", " +
								                                      (maximumDurationInSecs/60) + ", " +
								                                      detail + ")");
				                    logEvent(this, "msg2", "Max exec time reached " + i18NText);
			                		displayMessage(i18NText);
			                		didTimeout = true;
  									}
			                    if (synchronousFlag) {
	                                break;
  			                    }
			                }
			      	}
			      } catch (Exception e) {
			        // Logs the exception and then each cause in its chain.
			        for (Throwable ee = e; ee != null; ee = ee.getCause()) {
			          logEvent(this, "err.internal", ee);
			        }
			      }
			      finally {
			        // Signals every watcher to stop, then waits up to ten one-second steps for the
			        // group to empty before interrupting the remaining threads.
			        commandFinished=true;
			        int killTime = 10;
			        try {
			          while (killTime-- > 0 && watchers.activeCount() > 0) {
			            Thread.sleep(1000);
			          }
			        }
					catch (InterruptedException e) {
					}
			        if (watchers.activeCount() > 0) {
			        	watchers.interrupt();
			        }
			      }
			      try {
			        // Asynchronous runs have no waitFor result, so the code is read here; after a
			        // cancel it is left as the sentinel.
			        if ((cancelFlag==false) && (proc != null) && (returnCode == Integer.MIN_VALUE)) {
			          returnCode=proc.exitValue();
			        }
			        setReturnCode(String.valueOf(returnCode));
			        logEvent(this, "msg2", "Return code = " + getReturnCode());

			        // A cancelled run keeps the bar at 0 and copies no log.
			        if (cancelFlag==false) {
			          setProgressBarState(100);
			          setProgressBarDesc(resolveString(descriptionText));
			          setProgressBarDetail(resolveString(descriptionText));
			          copyLog();
			        }
			      }
			      catch (Exception e) {
			        logEvent(this,"err.internal",e);
			      }
		    } finally {
		      this.unlock();
		    }
		    logEvent(this, "msg2", "Executing command: completed");

  }
  /**
   * Copies the largest existing watched log to localLog. Ties go to the later file because of >=:
   * with a.log and b.log both 2 KB, b.log is copied. Copy failures are logged and not rethrown.
   */
  private void copyLog() {
    if (logFiles == null || localLog == null || localLog.length() <= 0) {
      return;
    }
    long biggest = -1;
    File biggestLog = null;
    for (int i = 0; i < logFiles.length; i++) {
       File next = logFiles[i].file;
       if (next != null && next.isFile() && next.length() >= biggest) {
         biggest = next.length();
         biggestLog = next;
       }
    }
    if (biggestLog == null) {
      return;
    }
    String target = resolveString("$N(" + localLog + ")");
    logEvent(this, "msg1", "Copy log from " + biggestLog.getAbsolutePath() + " to " + target);
    try {
       FileService fs = (FileService) getService("fileService");
       fs.copyFile(biggestLog.getAbsolutePath(), target, true);
    } catch (ServiceException e) {
       logEvent(this, "err.internal", e);
    }
  }

  /**
   * These three wrappers write to the state captured in execute.
   */
  protected void setProgressBarState(int percentComplete) {
    progress.setPercentComplete(percentComplete);
  }

  protected void setProgressBarDesc(String statusDescription) {
    progress.setStatusDescription(statusDescription);

  }

  protected void setProgressBarDetail(String detail) {
    progress.setStatusDetail(detail);

  }

  /**
   * Deletes every start marker and then every end marker, keeping the text between them: "run
   * <pwd>abc</pwd> x" becomes "run abc x".
   */
  protected String removePasskey(String input)  {
      String output = input;
      while(output.indexOf(PASSWORD_KEY) > -1)  {
          output = output.substring(0, output.indexOf(PASSWORD_KEY))
          + output.substring(output.indexOf(PASSWORD_KEY) + PASSWORD_KEY.length());
      }
      while(output.indexOf(PASSWORD_KEY_END) > -1)  {
          output = output.substring(0, output.indexOf(PASSWORD_KEY_END))
          + output.substring(output.indexOf(PASSWORD_KEY_END) + PASSWORD_KEY_END.length());
      }
      return output;
  }

  protected String hidePassword(String input)  {
      // Replaces everything from each start marker through the next end marker with a fixed
      // placeholder, for logging only. For "run <pwd>abc</pwd> x" the result is "run
      // PASSWORD_REMOVED x". A start marker with no end marker after it hides the rest of the text.
      String output = input;
      while(output.indexOf(PASSWORD_KEY) > -1)  {
          int end = output.indexOf(PASSWORD_KEY_END, output.indexOf(PASSWORD_KEY));
          output = output.substring(0, output.indexOf(PASSWORD_KEY))
          + "PASSWORD_REMOVED"
          + (end < 0 ? "" : output.substring(end + PASSWORD_KEY_END.length()));
      }
      return output;
  }

	/**
	 * Declares at build time the file service and the classes the action needs at install time;
	 * failures are logged instead of aborting the build.
	 */
	public void build(WizardBuilderSupport support) {
	   try {
			support.putRequiredService("fileService");
			support.putClass(OutputWatcher.class.getName());
			support.putClass(CancelWatcher.class.getName());
			support.putClass(StandardProgressRenderer.class.getName());
	   }
	   catch (Exception e) {
		support.logEvent(this, "err", "Unable to build " + getClass().getName() + " :" + e);
	   }
	}

  public String getLocalLog() {
    return localLog;
  }

  public void setLocalLog(String localLog) {
    this.localLog = localLog;
  }
}
