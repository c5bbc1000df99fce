/*
 * Runs a command through the inherited exec action while a background thread nudges the
 * installer's percent-complete upward, so the progress panel moves during a long command. install
 * resolves the command and its arguments, logs them with password values masked, starts a thread
 * on this object, then hands them to the inherited install. Setting done afterwards makes the
 * thread stop within about a second. replace just delegates to install.
 */
package com.ibm.es.install.action.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.actions.ExecAction;

public class UpdateProgress extends ExecAction implements Runnable {

public static final String COPYRIGHT = "IBM ConfidentialOCO Source Materials WebSphere Information Integrator OmniFind Edition Version 8.2 (Program Number:  5724-C74)(c ) Copyright IBM Corp. 2003, 2004, 2005.  The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office."; 

/**
 * run divides this by 10 to get its number of progress steps, clamped to 1..30; for example 150
 * gives 15 steps.
 */
private int totalTimeInTenths = 0;
private String displayStatus = "";
Thread progressThread = null;
ProductActionSupport support = null;
/**
 * Volatile so the progress thread sees the write made by install.
 */
volatile boolean done = false;

public void setEstimatedTimeToInstall(int totalTime) {
 totalTimeInTenths = totalTime;
}

public int getEstimatedTimeToInstall() {
 return totalTimeInTenths;
}

public int getEstimatedTimeToReplace() {
 return totalTimeInTenths;
}

public int getEstimatedTimeToUninstall() {
 return totalTimeInTenths;
}

public void setDisplayStatus(String d) {
 displayStatus = d;
}

public String getDisplayStatus() {
 return displayStatus;
}

/**
 * Asynchronous operation: increments the operation's %complete while the command runs
 */
public void run() {
 try {
   logEvent(this, "msg1", "Starting thread");
   if (support != null) {
     // Each step waits up to 12 seconds, so 150 allows about 3 minutes and adds at most 15
     // percent.
     int length = getEstimatedTimeToInstall() / 10 ;
     if ( length == 0 ) length = 1 ;
     if ( length > 30 ) length = 30 ;
     for (int i = 0; i < length; i++) {
       logEvent(this, "msg1", "Running thread - %complete = "
         +support.getOperationState().getProgress().getPercentComplete());
       int count = 12 ;
       // done is checked every second, so the thread ends soon after install finishes.
       try { while ( count-- > 0 && !done) Thread.sleep(1000) ; }
       catch (Exception ee) { logEvent(this, "msg1", "Stopping "
         + "thread - interruption"); return; }
       if (done) break;
       int percent = support.getOperationState().getProgress().getPercentComplete();
       // Capping at 99 before adding one keeps the value at 100 or below.
       if ( percent >= 99 ) percent = 99 ;
       support.getOperationState().setPercentComplete(percent+1);
     }
   }
 }
 catch (Exception e) {
   logEvent(this, "msg1", "Stopping thread");
 }
 logEvent(this, "msg1", "Ending thread");
}

public void install(ProductActionSupport s) {
 support = s ;
 try {
   s.getOperationState().setStatusDetail(resolveString(getDisplayStatus()));

   // to set the display title for the progress panel
   s.getOperationState().setTitle(resolveString(getDisplayStatus())); 
   logEvent(this, "msg1", "command "+getCommand()+" ");
   StringBuffer command = new StringBuffer();
   String resolvedCommand = resolveString( getCommand() ) ;
   command.append("Full command : ");
   // Quoting happens only in the logged text, never in the command that runs.
   if (resolvedCommand.indexOf(" ") > 0 ) command.append("\"");
   command.append( resolvedCommand );
   if (resolvedCommand.indexOf(" ") > 0 ) command.append("\"");
   String argv[] = getArguments();
   boolean blankOut = false ;
   for (int i = 0 ; i < argv.length ; i++) {
     // Keyword matching uses the unresolved argument text.
     String lowerCaseArg = argv[i].toLowerCase() ;
     // mask password
     if (!argv[i].startsWith("-") && ( lowerCaseArg.indexOf("password") >= 0 || lowerCaseArg.indexOf("of_pw") >= 0 ) ) blankOut = true ;
     String arg = resolveString(argv[i]) ;
     // Stored back so setArguments passes the resolved values.
     argv[i] = arg ;
     // As a regex, "." matches every character, so only the log shows asterisks of the same
     // length.
     if (blankOut) { arg = arg.replaceAll(".","*"); }
     command.append(" ").append(arg);
     // the value following a password option is masked as well
     blankOut = lowerCaseArg.endsWith("password") ;
   }
   logEvent(this, "msg1", command);
   setArguments(argv);
   setCommand(resolvedCommand);
   progressThread = new Thread(this);
   progressThread.start();
   super.install(s);
   s.getOperationState().setStatusDetail("");
 }
 catch (Exception e) {
   logEvent(this, "err", e);
 }
 // Set after the catch so the thread stops whether or not the command threw.
 done = true ;
 logEvent(this, "msg1", "command returns "+getReturnValue());
}

public void replace(ProductAction prdct, ProductActionSupport s) {
 install(s);
}

}
