package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

/**
 * Stand-in of the installer framework: the file service on java.io and java.nio.
 */
public class FileServiceImpl implements FileService {

  public String[] readAsciiFile(String name) throws ServiceException {
    try {
      List<String> lines = Files.readAllLines(Paths.get(name), StandardCharsets.ISO_8859_1);
      return lines.toArray(new String[lines.size()]);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
  }

  public boolean fileExists(String name) {
    return new File(name).exists();
  }

  public String getFileAttributes(String name) throws ServiceException {
    try {
      String rwx = PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(name)));
      return "owner (" + rwx.substring(0, 3) + ") group (" + rwx.substring(3, 6) + ") others (" + rwx.substring(6) + ")";
    } catch (IOException e) {
      throw new ServiceException(e);
    }
  }

  public void setFileExecutable(String name) throws ServiceException {
    if (!new File(name).setExecutable(true)) {
      throw new ServiceException(new IOException("cannot make " + name + " executable"));
    }
  }

  public void copyFile(String source, String target, boolean overwrite) throws ServiceException {
    try {
      if (overwrite) {
        Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
      } else {
        Files.copy(Paths.get(source), Paths.get(target));
      }
    } catch (IOException e) {
      throw new ServiceException(e);
    }
  }
}
