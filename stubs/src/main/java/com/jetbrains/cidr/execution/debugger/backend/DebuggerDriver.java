// Stand-in for the native debugger platform's driver: launches, attaches to or opens a core dump of a program on this machine, reports its modules, stops and frames (see NativeTargets), and answers the commands of the helper scripts it has imported.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public abstract class DebuggerDriver {
  public enum TargetState { NOT_READY, RUNNING, SUSPENDED, DETACHED, EXITED }

  public enum DebuggerLanguage { C, ANY }

  /** Receives what happens in the debuggee. */
  public interface Handler {
    default void handleBreakpoint(@NotNull StopPlace stopPlace, int breakpointNumber) {}
    default void handleWatchpoint(@NotNull StopPlace stopPlace, int watchpointNumber) {}
    default void handleInterrupted(@NotNull StopPlace stopPlace) {}
    default void handleSignal(@NotNull StopPlace stopPlace, @NotNull String signal, @NotNull String meaning) {}
    default void handleException(@NotNull StopPlace stopPlace, @NotNull Address exceptionAddress, @Nullable String exceptionFile,
                                 @Nullable DebuggerSourceFileHash exceptionHash, int exceptionLine, @NotNull String description) {}
    default void handleRunning() {}
    default void handleAttached(int pid) {}
    default void handleLaunched(int pid) {}
    default void handleModulesLoaded(@NotNull List<LLModule> modules) {}
    default void handleModulesUnloaded(@NotNull List<LLModule> modules) {}
    default void handleTargetTerminated(int exitCode) {}
  }

  public static class StopPlace {
    private final LLThread thread;
    private final LLFrame frame;
    private final LLValue returnValue;

    public StopPlace(@NotNull LLThread thread, @NotNull LLFrame frame) { this(thread, frame, null); }

    public StopPlace(@NotNull LLThread thread, @NotNull LLFrame frame, @Nullable LLValue returnValue) {
      this.thread = thread;
      this.frame = frame;
      this.returnValue = returnValue;
    }

    public @NotNull LLThread getThread() { return thread; }
    public @NotNull LLFrame getFrame() { return frame; }
    public @Nullable LLValue getReturnValue() { return returnValue; }

    @Override public String toString() { return thread + " at " + frame; }
  }

  public static class ResultList<T> {
    private final List<T> list;
    private final boolean hasMore;

    public ResultList(@NotNull List<T> list, boolean hasMore) { this.list = list; this.hasMore = hasMore; }

    public @NotNull List<T> getList() { return list; }
    public boolean getHasMore() { return hasMore; }
  }

  public static class FrameVariables {
    private final List<LLValue> variables;

    public FrameVariables(@NotNull List<LLValue> variables) { this.variables = variables; }

    public @NotNull List<LLValue> getVariables() { return variables; }
  }

  public static class StateTransition {
    private volatile TargetState currentState = TargetState.NOT_READY;

    public @NotNull TargetState getCurrentState() { return currentState; }
  }

  /** The program being debugged: a launched or attached process, or a loaded core dump. */
  public class Inferior {
    private final @Nullable Process launched;

    Inferior(@Nullable Process launched) { this.launched = launched; }

    public @NotNull DebuggerDriver getDriver() { return DebuggerDriver.this; }
    /** Whether the driver started the program, so that ending the session ends it. */
    public boolean isLaunched() { return launched != null; }

    /** Lets the program run on without the debugger. */
    public void detach() {
      closeFrontend(true);
      myWatching = false;
      setState(TargetState.DETACHED);
    }

    /** Ends the program that was launched; a dump is closed. */
    public void destroy() {
      closeFrontend(true);
      if (launched != null) {
        launched.destroy();
        try {
          if (!launched.waitFor(5, TimeUnit.SECONDS)) launched.destroyForcibly().waitFor();
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      if (getState() != TargetState.EXITED) setState(TargetState.EXITED);
    }
  }

  private final Handler myHandler;
  private final StateTransition myStateTransition = new StateTransition();
  private final Set<Long> myFrozenThreads = new HashSet<>();
  private final Set<String> myImportedScripts = new HashSet<>();
  private volatile int myPid = -1;
  private volatile List<MappedModule> myModules = new ArrayList<>();
  private volatile boolean myWatching;
  private @Nullable GdbMi myFrontend;
  private List<LLThread> myThreads = new ArrayList<>();
  private Map<Long, List<LLFrame>> myFrames = new LinkedHashMap<>();

  protected DebuggerDriver(@NotNull Handler handler) { myHandler = handler; }

  public @NotNull Handler getHandler() { return myHandler; }

  public @NotNull TargetState getState() { return myStateTransition.currentState; }

  public void setState(@NotNull TargetState state) { myStateTransition.currentState = state; }

  public @NotNull StateTransition getStateTransition() { return myStateTransition; }

  /** The command line of the debugger frontend that reads stops and frames. */
  protected @NotNull GeneralCommandLine createFrontendCommandLine() throws ExecutionException {
    throw new ExecutionException("No debugger frontend is configured for " + getClass().getSimpleName());
  }

  /** The frontend's commands and the helper scripts' commands that this stand-in answers. */
  public @NotNull String executeInterpreterCommand(@NotNull String command) throws ExecutionException, DebuggerCommandException {
    String[] words = command.trim().split("\\s+", 2);
    String rest = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "command":
        if (!rest.startsWith("script import ")) break;
        String script = rest.substring("script import ".length()).trim().replace("\"", "");
        if (script.contains("/") && !new File(script).isFile()) throw new DebuggerCommandException("error: module importing failed: " + script + " does not exist");
        if (!script.contains("/") && !script.equals("mixed_mode.jb_mono_utils")) throw new DebuggerCommandException("error: module importing failed: no module named " + script);
        myImportedScripts.add(script.contains("/") ? new File(script).getName().replaceFirst("\\.py$", "") : script.substring(script.lastIndexOf('.') + 1));
        return "";
      case "jb_get_module_symbols_files":
        requireScript("jb_symbols_info", words[0]);
        List<String> lines = new ArrayList<>();
        for (String name : ParametersListUtil.parse(rest)) {
          MappedModule module = myModules.stream().filter(m -> m.getModule().getName().equals(name)).findFirst().orElse(null);
          String symbols = module == null ? null : NativeTargets.symbolFile(module.getPath());
          lines.add(name + (symbols != null ? "=FILE:" + symbols : module == null ? "=ERROR: no module " + name
                                                                   : "=ERROR: no .debug_info or .symtab in " + module.getPath() + " or its separate debug file"));
        }
        return String.join("\n", lines);
      case "jb_get_mono_module_name":
        requireScript("jb_mono_utils", words[0]);
        return myModules.stream().map(m -> m.getModule().getName()).filter(n -> n.toLowerCase(Locale.ROOT).contains("mono")).findFirst()
          .orElseThrow(() -> new DebuggerCommandException("No Mono runtime in process " + myPid + ": no module's name holds \"mono\""));
      case "jb_get_frame_description":
        requireScript("jb_mono_utils", words[0]);
        return "<error> no Mono method is known at " + rest.substring(rest.lastIndexOf(' ') + 1) + ": describing it needs a Mono runtime in process " + myPid;
      case "jb_stop_here_may_break_mixed_debug":
        requireScript("jb_mono_utils", words[0]);
        return "False";
    }
    throw new DebuggerCommandException("'" + command + "' is not run by this debugger: it answers stops, modules and the helper scripts' queries");
  }

  private void requireScript(String script, String command) throws DebuggerCommandException {
    if (!myImportedScripts.contains(script)) throw new DebuggerCommandException("error: '" + command + "' is not a valid command (" + script + " is not imported)");
  }

  public synchronized @NotNull List<LLThread> getThreads() throws ExecutionException, DebuggerCommandException {
    if (myFrontend != null || myPid < 0) return new ArrayList<>(myThreads);
    List<LLThread> threads = new ArrayList<>();
    File[] tasks = new File("/proc/" + myPid + "/task").listFiles();
    if (tasks == null) return threads;
    Arrays.sort(tasks, Comparator.comparingLong(f -> Long.parseLong(f.getName())));
    for (File task : tasks) {
      String name = null;
      try { name = Files.readString(new File(task, "comm").toPath()).trim(); } catch (IOException ignored) { }
      threads.add(new LLThread(threads.size() + 1, Long.parseLong(task.getName()), name));
    }
    return threads;
  }

  public @NotNull ResultList<LLFrame> getFrames(@NotNull LLThread thread, int from, int count) throws ExecutionException, DebuggerCommandException {
    return getFrames(thread, from, count, false);
  }

  /** The frames of a stopped thread, top first; a running thread shows none. */
  public synchronized @NotNull ResultList<LLFrame> getFrames(@NotNull LLThread thread, int from, int count, boolean untilFirstLineWithCode)
    throws ExecutionException, DebuggerCommandException {
    List<LLFrame> all = myFrames.getOrDefault(thread.getId(), Collections.emptyList());
    int to = Math.min(all.size(), from + count);
    List<LLFrame> part = from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
    return new ResultList<>(part, to < all.size());
  }

  public @NotNull FrameVariables getFrameVariables(@NotNull LLThread thread, @NotNull LLFrame frame) throws ExecutionException, DebuggerCommandException {
    return new FrameVariables(new ArrayList<>());
  }

  public @NotNull LLValueData getData(@NotNull LLValue value) throws ExecutionException, DebuggerCommandException {
    return new LLValueData(value.getValue());
  }

  public @Nullable String getDescription(@NotNull LLValue value, int maxLength) throws ExecutionException, DebuggerCommandException {
    String v = value.getValue();
    return v.length() > maxLength ? v.substring(0, maxLength) : v;
  }

  public int getChildrenCount(@NotNull LLValue value) throws ExecutionException, DebuggerCommandException { return 0; }

  public @NotNull ResultList<LLValue> getVariableChildren(@NotNull LLValue value, int from, int count) throws ExecutionException, DebuggerCommandException {
    return new ResultList<>(new ArrayList<>(), false);
  }

  public @NotNull List<LLValue> getRegisters(@NotNull LLThread thread, @NotNull LLFrame frame, @NotNull Set<String> registerNames)
    throws ExecutionException, DebuggerCommandException {
    return new ArrayList<>();
  }

  public @NotNull LLValue evaluate(long threadId, int frameIndex, @NotNull String expression, @Nullable DebuggerLanguage language)
    throws ExecutionException, DebuggerCommandException {
    return new LLValue(expression, null, executeInterpreterCommand("expression -- " + expression));
  }

  public @Nullable String getArchitecture() throws ExecutionException, DebuggerCommandException { return System.getProperty("os.arch"); }

  public synchronized void freezeThread(@NotNull LLThread thread) throws ExecutionException, DebuggerCommandException { myFrozenThreads.add(thread.getId()); }

  public synchronized void unfreezeThread(@NotNull LLThread thread) throws ExecutionException, DebuggerCommandException { myFrozenThreads.remove(thread.getId()); }

  /** Lets the stopped process run; with every thread frozen it stays stopped. A dump does not run. */
  public boolean resume() throws ExecutionException, DebuggerCommandException {
    if (getState() != TargetState.SUSPENDED || myPid < 0) return false;
    synchronized (this) {
      if (!myFrozenThreads.containsAll(myThreads.stream().map(LLThread::getId).toList())) {
        closeFrontend(true);
        myThreads = new ArrayList<>();
        myFrames = new LinkedHashMap<>();
      }
    }
    handleRunning();
    return true;
  }

  /** Stops the running process; the stop is reported on the thread the debugger stopped in. */
  public boolean interrupt() throws ExecutionException, DebuggerCommandException {
    if (getState() != TargetState.RUNNING || myPid < 0) return false;
    handleInterrupted(stopLive());
    return true;
  }

  private synchronized StopPlace stopLive() throws ExecutionException, DebuggerCommandException {
    if (myFrontend == null) {
      GdbMi frontend = new GdbMi(createFrontendCommandLine());
      try {
        frontend.command("-target-attach " + myPid);
      }
      catch (ExecutionException | DebuggerCommandException e) {
        frontend.close();
        throw e;
      }
      myFrontend = frontend;
    }
    return snapshot(NativeTargets.modules(myPid), null);
  }

  private StopPlace snapshot(List<MappedModule> modules, @Nullable Long stoppedTid) throws ExecutionException, DebuggerCommandException {
    kotlin.Pair<List<LLThread>, Map<Long, List<LLFrame>>> stop = myFrontend.stop(modules, 32);
    myThreads = stop.getFirst();
    myFrames = stop.getSecond();
    LLThread thread = myThreads.stream().filter(t -> stoppedTid != null && stoppedTid.equals(t.getTid())).findFirst()
      .orElse(myThreads.isEmpty() ? null : myThreads.get(0));
    if (thread == null) throw new DebuggerCommandException("The debuggee has no threads");
    List<LLFrame> frames = myFrames.getOrDefault(thread.getId(), Collections.emptyList());
    if (frames.isEmpty()) throw new DebuggerCommandException("Thread " + thread + " has no frames");
    return new StopPlace(thread, frames.get(0));
  }

  private synchronized void closeFrontend(boolean detach) {
    if (myFrontend == null) return;
    if (detach && myPid >= 0) {
      try { myFrontend.command("-target-detach", 30); } catch (Exception ignored) { }
    }
    myFrontend.close();
    myFrontend = null;
  }

  public void stepInto(@NotNull LLThread thread, boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { resume(); }
  public void stepInto(boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { resume(); }
  public void stepOver(boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { resume(); }
  public void stepOver(@NotNull LLThread thread, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { resume(); }
  public void stepOut(boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { resume(); }
  public void stepOut(@NotNull LLThread thread, boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { resume(); }
  public void runTo(@NotNull String path, int line) throws ExecutionException, DebuggerCommandException { resume(); }
  public void runTo(@NotNull Address address) throws ExecutionException, DebuggerCommandException { resume(); }

  public @NotNull StopPlace jumpToLine(@NotNull LLThread thread, @NotNull String path, int line, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --file " + path + " --line " + line);
    return topStopPlace(thread);
  }

  public @NotNull StopPlace jumpToAddress(@NotNull LLThread thread, @NotNull Address address, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --address " + address.getUnsignedLongValue());
    return topStopPlace(thread);
  }

  /**
   * Opens a core dump: its notes give the modules and the signalled thread, the frontend its frames. A module not at its
   * recorded path is looked for by name in [execSearchPaths].
   */
  public @NotNull Inferior loadCoreDump(@NotNull File coreFile, @Nullable File executableFile, @Nullable File sysroot,
                                        @NotNull List<String> pathMappings, @NotNull List<String> execSearchPaths) throws ExecutionException {
    if (!coreFile.isFile()) throw new ExecutionException("Core dump not found: " + coreFile);
    if (executableFile != null && !executableFile.isFile()) throw new ExecutionException("Executable not found: " + executableFile);
    NativeTargets.CoreDump dump = NativeTargets.readCore(coreFile);
    List<MappedModule> modules = new ArrayList<>();
    for (MappedModule m : dump.getModules()) {
      String path = m.getPath();
      for (String dir : execSearchPaths) {
        if (new File(path).isFile()) break;
        File candidate = new File(dir, new File(m.getPath()).getName());
        if (candidate.isFile()) path = candidate.getPath();
      }
      modules.add(new MappedModule(path, m.getStart(), m.getEnd()));
    }
    File program = executableFile != null ? executableFile
                   : modules.stream().map(m -> new File(m.getPath())).filter(File::isFile).findFirst().orElse(null);
    NativeTargets.CoreThread signalled = dump.getThreads().isEmpty() ? null : dump.getThreads().get(0);
    StopPlace stop;
    synchronized (this) {
      myFrontend = new GdbMi(createFrontendCommandLine());
      try {
        if (program != null) myFrontend.command("-file-exec-and-symbols " + quote(program.getPath()));
        if (!execSearchPaths.isEmpty()) myFrontend.command("-gdb-set solib-search-path " + String.join(":", execSearchPaths));
        myFrontend.command("-target-select core " + coreFile.getPath());
        stop = snapshot(modules, signalled == null ? null : signalled.getTid());
      }
      catch (DebuggerCommandException e) {
        closeFrontend(false);
        throw new ExecutionException("The core dump could not be read: " + e.getMessage(), e);
      }
      myModules = modules;
    }
    Inferior inferior = new Inferior(null);
    handleModulesLoaded(modules.stream().map(MappedModule::getModule).toList());
    kotlin.Pair<String, String> signal = NativeTargets.signal(signalled == null ? 0 : signalled.getSignal());
    handleSignal(stop, signal.getFirst(), signal.getSecond());
    return inferior;
  }

  private static String quote(String value) { return value.indexOf(' ') < 0 ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

  /** Starts the program; it runs by itself, its output goes to this host's console, and its modules are watched. */
  public @NotNull Inferior loadForLaunch(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    Process process = commandLine.createProcess();
    pump(process.getInputStream());
    pump(process.getErrorStream());
    int pid = (int) process.pid();
    long deadline = System.currentTimeMillis() + 5000;
    while (process.isAlive() && System.currentTimeMillis() < deadline && execName(pid).equals("jspawnhelper")) Thread.onSpinWait();
    myPid = pid;
    setState(TargetState.RUNNING);
    myHandler.handleLaunched(pid);
    watch(process.toHandle(), process);
    return new Inferior(process);
  }

  /** Attaches to a running process, which stops there, as under a debugger; its modules are watched. */
  public @NotNull Inferior attachTo(int pid) throws ExecutionException {
    if (!new File("/proc/" + pid + "/maps").canRead()) throw new ExecutionException("No process " + pid + " can be read here");
    myPid = pid;
    setState(TargetState.RUNNING);
    try {
      handleInterrupted(stopLive());
    }
    catch (DebuggerCommandException e) {
      throw new ExecutionException("Could not attach to process " + pid + ": " + e.getMessage(), e);
    }
    myHandler.handleAttached(pid);
    watch(ProcessHandle.of(pid).orElseThrow(() -> new ExecutionException("No process " + pid)), null);
    return new Inferior(null);
  }

  private static String execName(int pid) {
    try { return Path.of("/proc/" + pid + "/exe").toRealPath().getFileName().toString(); } catch (IOException e) { return ""; }
  }

  private static void pump(java.io.InputStream stream) {
    Thread pump = new Thread(() -> {
      try { stream.transferTo(System.out); } catch (IOException ignored) { }
    }, "debuggee output");
    pump.setDaemon(true);
    pump.start();
  }

  /** Reports the process's modules now, then each load and unload as its maps change, and the end of the process. */
  private void watch(ProcessHandle handle, @Nullable Process process) throws ExecutionException {
    try {
      myModules = NativeTargets.modules((int) handle.pid());
    }
    catch (Exception e) {
      throw new ExecutionException("The modules of process " + handle.pid() + " cannot be read: " + e.getMessage(), e);
    }
    handleModulesLoaded(myModules.stream().map(MappedModule::getModule).toList());
    myWatching = true;
    Thread watcher = new Thread(() -> {
      while (myWatching && handle.isAlive()) {
        try {
          Thread.sleep(100);
          List<MappedModule> now = NativeTargets.modules((int) handle.pid());
          Set<String> before = myModules.stream().map(MappedModule::getPath).collect(Collectors.toSet());
          Set<String> after = now.stream().map(MappedModule::getPath).collect(Collectors.toSet());
          List<LLModule> unloaded = myModules.stream().filter(m -> !after.contains(m.getPath())).map(MappedModule::getModule).toList();
          List<LLModule> loaded = now.stream().filter(m -> !before.contains(m.getPath())).map(MappedModule::getModule).toList();
          myModules = now;
          if (!unloaded.isEmpty() && myWatching) handleModulesUnloaded(unloaded);
          if (!loaded.isEmpty() && myWatching) handleModulesLoaded(loaded);
        }
        catch (InterruptedException e) {
          return;
        }
        catch (Exception ignored) {
          // the process ended while its maps were read
        }
      }
      if (!myWatching) return;
      int exitCode = -1;
      if (process != null) {
        try { exitCode = process.waitFor(); } catch (InterruptedException e) { return; }
      }
      closeFrontend(false);
      setState(TargetState.EXITED);
      myHandler.handleTargetTerminated(exitCode);
    }, "native modules of process " + handle.pid());
    watcher.setDaemon(true);
    watcher.start();
  }

  private StopPlace topStopPlace(LLThread thread) throws ExecutionException, DebuggerCommandException {
    List<LLFrame> frames = getFrames(thread, 0, 1).getList();
    if (frames.isEmpty()) throw new DebuggerCommandException("Thread " + thread + " has no frames");
    return new StopPlace(thread, frames.get(0));
  }

  protected void handleRunning() {
    setState(TargetState.RUNNING);
    myHandler.handleRunning();
  }

  protected void handleBreakpoint(@NotNull StopPlace stopPlace, int breakpointNumber) {
    setState(TargetState.SUSPENDED);
    myHandler.handleBreakpoint(stopPlace, breakpointNumber);
  }

  protected void handleWatchpoint(@NotNull StopPlace stopPlace, int watchpointNumber) {
    setState(TargetState.SUSPENDED);
    myHandler.handleWatchpoint(stopPlace, watchpointNumber);
  }

  protected void handleInterrupted(@NotNull StopPlace stopPlace) {
    setState(TargetState.SUSPENDED);
    myHandler.handleInterrupted(stopPlace);
  }

  protected void handleSignal(@NotNull StopPlace stopPlace, @NotNull String signal, @NotNull String meaning) {
    setState(TargetState.SUSPENDED);
    myHandler.handleSignal(stopPlace, signal, meaning);
  }

  protected void handleException(@NotNull StopPlace stopPlace, @NotNull Address exceptionAddress, @Nullable String exceptionFile,
                                 @Nullable DebuggerSourceFileHash exceptionHash, int exceptionLine, @NotNull String description) {
    setState(TargetState.SUSPENDED);
    myHandler.handleException(stopPlace, exceptionAddress, exceptionFile, exceptionHash, exceptionLine, description);
  }

  protected void handleModulesLoaded(@NotNull List<LLModule> modules) { myHandler.handleModulesLoaded(modules); }

  protected void handleModulesUnloaded(@NotNull List<LLModule> modules) { myHandler.handleModulesUnloaded(modules); }
}
