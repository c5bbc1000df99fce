package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the installer framework: the product action that runs a command with its arguments,
 * its output on standard output, and waits for it.
 */
public class ExecAction extends ProductAction {
  private String command = "";
  private String[] arguments = new String[0];
  private int returnValue;

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String[] getArguments() {
    return arguments;
  }

  public void setArguments(String[] arguments) {
    this.arguments = arguments;
  }

  public int getReturnValue() {
    return returnValue;
  }

  public void install(ProductActionSupport support) {
    List<String> commandLine = new ArrayList<String>();
    commandLine.add(command);
    commandLine.addAll(Arrays.asList(arguments));
    try {
      Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
      BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
      for (String line = output.readLine(); line != null; line = output.readLine()) {
        System.out.println(line);
      }
      returnValue = process.waitFor();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
