// Stand-in for the platform's OS process handler: reads stdout and stderr on threads and reports the exit.
package com.intellij.execution.process;

import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class BaseOSProcessHandler extends BaseProcessHandler<Process> {
  public BaseOSProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset == null ? Charset.defaultCharset() : charset);
  }

  protected BaseOutputReader.Options readerOptions() { return new BaseOutputReader.Options(); }

  @Override public void startNotify() {
    boolean first = !isStartNotified();
    super.startNotify();
    if (!first) return;
    Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int code = myProcess.waitFor();
        out.join();
        err.join();
        onOSProcessTerminated(code);
      } catch (InterruptedException ignored) {
        Thread.currentThread().interrupt();
      }
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  protected void onOSProcessTerminated(int exitCode) { notifyProcessTerminated(exitCode); }

  private Thread reader(InputStream stream, com.intellij.openapi.util.Key type) {
    boolean keepSeparators = readerOptions().withSeparators();
    Thread t = new Thread(() -> {
      try (Reader r = new InputStreamReader(stream, myCharset)) {
        char[] buf = new char[8192];
        StringBuilder line = new StringBuilder();
        int n;
        while ((n = r.read(buf)) > 0) {
          if (!readerOptions().splitToLines()) { notifyTextAvailable(new String(buf, 0, n), type); continue; }
          for (int i = 0; i < n; i++) {
            char c = buf[i];
            if (c == '\n') {
              if (keepSeparators) line.append(c);
              notifyTextAvailable(line.toString(), type);
              line.setLength(0);
            } else line.append(c);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      } catch (IOException ignored) {
      }
    }, "output reader: " + myCommandLine);
    t.setDaemon(true);
    t.start();
    return t;
  }

  public long getPid() { return myProcess.pid(); }
}
