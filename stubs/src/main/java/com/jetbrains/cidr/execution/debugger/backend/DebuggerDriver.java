// Stand-in for the native debugger platform's driver: launches, attaches to or opens a core dump of a program on this machine through gdb (see NativeTargets), which stays attached and reports its modules, stops, threads and frames; steps, breakpoints and the commands of the helper scripts it has imported are handed on to gdb too.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
    private final boolean launched;

    Inferior(boolean launched) { this.launched = launched; }

    public @NotNull DebuggerDriver getDriver() { return DebuggerDriver.this; }
    /** Whether the driver started the program, so that ending the session ends it. */
    public boolean isLaunched() { return launched; }

    /** Lets the program run on without the debugger. */
    public void detach() {
      closeFrontend(true);
      setState(TargetState.DETACHED);
    }

    /** Ends the program that was launched (gdb ends what it started when it exits); a dump is closed. */
    public void destroy() {
      closeFrontend(false);
      if (getState() != TargetState.EXITED) setState(TargetState.EXITED);
    }
  }

  private final Handler myHandler;
  private final StateTransition myStateTransition = new StateTransition();
  private final Set<Long> myFrozenThreads = new HashSet<>();
  private final Set<String> myImportedScripts = new HashSet<>();
  private volatile int myPid = -1;
  /** The program's modules by path, in the order gdb reported them; the main program's has no address range. */
  private final Map<String, MappedModule> myModules = new LinkedHashMap<>();
  /** Whether gdb debugs a live process, whose end is reported. */
  private volatile boolean myLive;
  private volatile @Nullable GdbMi myFrontend;
  private volatile @Nullable LLThread myCurrentThread;
  private final List<String> myHistory = new java.util.concurrent.CopyOnWriteArrayList<>();

  protected DebuggerDriver(@NotNull Handler handler) { myHandler = handler; }

  public @NotNull Handler getHandler() { return myHandler; }

  public @NotNull TargetState getState() { return myStateTransition.currentState; }

  public void setState(@NotNull TargetState state) { myStateTransition.currentState = state; }

  public @NotNull StateTransition getStateTransition() { return myStateTransition; }

  /** The command line of the debugger frontend that reads stops and frames. */
  protected @NotNull GeneralCommandLine createFrontendCommandLine() throws ExecutionException {
    throw new ExecutionException("No debugger frontend is configured for " + getClass().getSimpleName());
  }

  private @NotNull GdbMi gdb() throws ExecutionException {
    GdbMi gdb = myFrontend;
    if (gdb == null) throw new ExecutionException("The debugger is not attached to a program");
    return gdb;
  }

  /** The frontend's commands and the helper scripts' commands that this stand-in answers, handed on to gdb. */
  public @NotNull String executeInterpreterCommand(@NotNull String command) throws ExecutionException, DebuggerCommandException {
    String[] words = command.trim().split("\\s+", 2);
    String rest = words.length > 1 ? words[1] : "";
    List<String> args = ParametersListUtil.parse(rest);
    switch (words[0]) {
      case "command":
        if (!rest.startsWith("script import ")) break;
        String script = rest.substring("script import ".length()).trim().replace("\"", "");
        if (script.contains("/") && !new File(script).isFile()) throw new DebuggerCommandException("error: module importing failed: " + script + " does not exist");
        if (!script.contains("/") && !script.equals("mixed_mode.jb_mono_utils")) throw new DebuggerCommandException("error: module importing failed: no module named " + script);
        // The Mono runtime stops and restarts its threads for its collector with these signals: they are passed on, not stops.
        if (!script.contains("/")) gdb().command("-interpreter-exec console \"handle SIGPWR SIGXCPU nostop noprint pass\"");
        myImportedScripts.add(script.contains("/") ? new File(script).getName().replaceFirst("\\.py$", "") : script.substring(script.lastIndexOf('.') + 1));
        return "";
      case "breakpoint":
      case "br":
        if (args.size() > 1 && args.get(0).equals("set")) return setBreakpoint(args);
        if (args.size() > 1 && args.get(0).equals("delete")) {
          for (String n : args.subList(1, args.size())) gdb().command("-break-delete " + n);
          return (args.size() - 1) + " breakpoints deleted; 0 breakpoint locations disabled.";
        }
        break;
      case "process":
        if (args.size() == 2 && args.get(0).equals("load")) {
          String handle = evaluateOn(stoppedThread(), "(void*)dlopen(\"" + args.get(1).replace("\"", "\\\"") + "\", 2)");
          if (isNull(handle)) throw new DebuggerCommandException("error: " + evaluateOn(stoppedThread(), "(char*)dlerror()"));
          // The library's own threads stop with the rest, as after any evaluation.
          gdb().command("-exec-interrupt --all");
          gdb().awaitStopped();
          return "Loading \"" + args.get(1) + "\"...ok\nImage 0 loaded.";
        }
        break;
      case "jb_get_module_symbols_files":
        requireScript("jb_symbols_info", words[0]);
        List<String> lines = new ArrayList<>();
        for (String name : args) {
          MappedModule module = modules().stream().filter(m -> m.getModule().getName().equals(name)).findFirst().orElse(null);
          String symbols = module == null ? null : NativeTargets.symbolFile(module.getPath());
          lines.add(name + (symbols != null ? "=FILE:" + symbols : module == null ? "=ERROR: no module " + name
                                                                   : "=ERROR: no .debug_info or .symtab in " + module.getPath() + " or its separate debug file"));
        }
        return String.join("\n", lines);
      case "jb_get_mono_module_name":
        requireScript("jb_mono_utils", words[0]);
        return monoModule();
      case "jb_get_frame_description": {
        requireScript("jb_mono_utils", words[0]);
        LLThread thread = threadOf(Long.parseLong(args.get(0)));
        try {
          if (args.get(1).equals("set_domain")) evaluateOn(thread, "mono_domain_set(mono_domain_get_by_id(" + args.get(2) + "), 0)");
          String description = evaluateOn(thread, "(char*)mono_pmip((void*)" + args.get(args.size() - 1) + ")");
          return isNull(description) ? "<error> the Mono runtime knows no method at " + args.get(args.size() - 1) : description;
        }
        catch (DebuggerCommandException e) {
          return "<error> " + e.getMessage();
        }
      }
      case "jb_stop_here_may_break_mixed_debug": {
        requireScript("jb_mono_utils", words[0]);
        List<LLFrame> top = frames(threadOf(Long.parseLong(args.get(0))), 0, 1).getList();
        return top.isEmpty() || monoModule().equals(top.get(0).getModule()) ? "True" : "False";
      }
    }
    throw new DebuggerCommandException("'" + command + "' is not run by this debugger: it answers stops, modules, breakpoints and the helper scripts' queries");
  }

  /** `breakpoint set --name F` (pending until a library defines F; gdb cannot keep it to the library of --shlib) or `--address A`, on one thread with `--thread-id T`. */
  private String setBreakpoint(List<String> args) throws ExecutionException, DebuggerCommandException {
    String location = null;
    String thread = "";
    for (int i = 1; i + 1 < args.size(); i += 2) {
      switch (args.get(i)) {
        case "--name" -> location = args.get(i + 1);
        case "--address" -> location = "*" + args.get(i + 1);
        case "--thread-id" -> thread = " -p " + threadOf(Long.parseLong(args.get(i + 1))).getId();
      }
    }
    if (location == null) throw new DebuggerCommandException("error: no breakpoint location in 'breakpoint set " + String.join(" ", args.subList(1, args.size())) + "'");
    Map<?, ?> breakpoint = (Map<?, ?>)gdb().command("-break-insert -f" + thread + " " + location).get("bkpt");
    Object address = breakpoint.get("addr");
    return "Breakpoint " + breakpoint.get("number") + ": " + (address == null || "<PENDING>".equals(address) ? "no locations (pending)."
                                                             : "where = " + breakpoint.get("at") + ", address = " + address);
  }

  private String monoModule() throws DebuggerCommandException {
    return modules().stream().map(m -> m.getModule().getName()).filter(n -> n.toLowerCase(Locale.ROOT).contains("mono")).findFirst()
      .orElseThrow(() -> new DebuggerCommandException("No Mono runtime in process " + myPid + ": no module's name holds \"mono\""));
  }

  private static boolean isNull(String value) { return value.equals("0x0") || value.startsWith("0x0 "); }

  /** gdb's value of [expression], evaluated on a stopped thread (a call runs on that thread alone). */
  private String evaluateOn(LLThread thread, String expression) throws ExecutionException, DebuggerCommandException {
    return gdb().command("-data-evaluate-expression --thread " + thread.getId() + " --frame 0 \"" + expression.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").get("value").toString();
  }

  private LLThread threadOf(long tid) throws ExecutionException, DebuggerCommandException {
    return threads().stream().filter(t -> t.getTid() != null && t.getTid() == tid).findFirst()
      .orElseThrow(() -> new DebuggerCommandException("error: no thread with tid " + tid));
  }

  private LLThread stoppedThread() throws DebuggerCommandException {
    LLThread thread = myCurrentThread;
    if (thread == null || getState() != TargetState.SUSPENDED) throw new DebuggerCommandException("error: the process is not stopped");
    return thread;
  }

  private void requireScript(String script, String command) throws DebuggerCommandException {
    if (!myImportedScripts.contains(script)) throw new DebuggerCommandException("error: '" + command + "' is not a valid command (" + script + " is not imported)");
  }

  private List<MappedModule> modules() {
    synchronized (myModules) { return new ArrayList<>(myModules.values()); }
  }

  /** The threads gdb knows, running or stopped. */
  public @NotNull List<LLThread> getThreads() throws ExecutionException, DebuggerCommandException {
    return threads();
  }

  private List<LLThread> threads() throws ExecutionException, DebuggerCommandException {
    return myFrontend == null ? new ArrayList<>() : new ArrayList<>(gdb().threads().getAll());
  }

  public @NotNull ResultList<LLFrame> getFrames(@NotNull LLThread thread, int from, int count) throws ExecutionException, DebuggerCommandException {
    return getFrames(thread, from, count, false);
  }

  /** The frames of a stopped thread, top first; a running thread shows none. */
  public @NotNull ResultList<LLFrame> getFrames(@NotNull LLThread thread, int from, int count, boolean untilFirstLineWithCode)
    throws ExecutionException, DebuggerCommandException {
    return frames(thread, from, count);
  }

  private ResultList<LLFrame> frames(LLThread thread, int from, int count) throws ExecutionException, DebuggerCommandException {
    if (count <= 0 || myFrontend == null || !gdb().threads().getStopped().contains(thread.getId())) return new ResultList<>(new ArrayList<>(), false);
    List<LLFrame> frames = gdb().frames(thread.getId(), from, from + count, this::moduleOf);
    boolean more = frames.size() > count;
    return new ResultList<>(new ArrayList<>(frames.subList(0, Math.min(count, frames.size()))), more);
  }

  /** The module of an address: the library gdb names or whose code holds it, else the main program where gdb knows the code's symbol. */
  private @Nullable String moduleOf(long pc, Map<?, ?> frame) {
    Object from = frame.get("from");
    if (from != null) return new File(from.toString()).getName();
    List<MappedModule> modules = modules();
    MappedModule library = NativeTargets.moduleAt(modules, pc);
    if (library != null) return library.getModule().getName();
    boolean known = frame.get("func") != null && !"??".equals(frame.get("func"));
    return known && !modules.isEmpty() ? modules.get(0).getModule().getName() : null;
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
    return new LLValue(expression, null, gdb().command("-data-evaluate-expression --thread " + threadId + " --frame " + frameIndex + " \"" +
                                                        expression.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").get("value").toString());
  }

  public @Nullable String getArchitecture() throws ExecutionException, DebuggerCommandException { return System.getProperty("os.arch"); }

  public synchronized void freezeThread(@NotNull LLThread thread) throws ExecutionException, DebuggerCommandException { myFrozenThreads.add(thread.getId()); }

  public synchronized void unfreezeThread(@NotNull LLThread thread) throws ExecutionException, DebuggerCommandException { myFrozenThreads.remove(thread.getId()); }

  /** What the driver did, in order: each stop it reported and each resume it performed (the threads, by tid, it let run). */
  public @NotNull List<String> getHistory() { return myHistory; }

  /** Lets the stopped process run, all but its frozen threads; with every thread frozen it stays stopped. A dump does not run. */
  public boolean resume() throws ExecutionException, DebuggerCommandException {
    return run(null, null);
  }

  /** Lets the threads that are not frozen run, [stepping] by [step] (a gdb command) if given. */
  private synchronized boolean run(@Nullable LLThread stepping, @Nullable String step) throws ExecutionException, DebuggerCommandException {
    if (getState() != TargetState.SUSPENDED || !myLive) return false;
    GdbMi.Threads threads = gdb().threads();
    List<LLThread> running = threads.getAll().stream().filter(t -> !myFrozenThreads.contains(t.getId()) || stepping != null && t.getId() == stepping.getId()).toList();
    List<Long> tids = running.stream().map(t -> t.getTid() == null ? t.getId() : t.getTid()).toList();
    myHistory.add(running.size() == threads.getAll().size() ? "resumed every thread" : running.isEmpty() ? "resumed no thread (every one frozen)"
                  : "resumed thread" + (tids.size() > 1 ? "s " : " ") + tids.stream().map(String::valueOf).collect(Collectors.joining(", ")) + " alone" +
                                         (step == null ? "" : ", thread " + tids.get(0) + " by " + step));
    handleRunning();
    if (step == null && running.size() == threads.getAll().size()) gdb().command("-exec-continue --all");
    else for (LLThread t : running) {
      if (threads.getStopped().contains(t.getId())) gdb().command((stepping != null && t.getId() == stepping.getId() ? step : "-exec-continue") + " --thread " + t.getId());
    }
    return true;
  }

  /**
   * Stops the running process; the stop is reported on the thread it last stopped in, as the exception of a break-in (the part's
   * mixed-mode driver swallows that exception when it stops the process for its own queries).
   */
  public synchronized boolean interrupt() throws ExecutionException, DebuggerCommandException {
    if (getState() != TargetState.RUNNING || myFrontend == null) return false;
    StopPlace place = stopAll(null);
    myHistory.add("stopped every thread");
    handleException(place, place.getFrame().getProgramCounter(), null, null, -1, "interrupted");
    return true;
  }

  /** Stops every thread and tells where: on [thread] (gdb's id), else the current one. */
  private StopPlace stopAll(@Nullable Long thread) throws ExecutionException, DebuggerCommandException {
    try { gdb().command("-exec-interrupt --all"); } catch (DebuggerCommandException ignored) { /* every thread had stopped */ }
    gdb().awaitStopped();
    GdbMi.Threads threads = gdb().threads();
    Long wanted = thread != null ? thread : myCurrentThread != null ? Long.valueOf(myCurrentThread.getId()) : threads.getCurrent();
    LLThread stopped = threads.getAll().stream().filter(t -> wanted != null && t.getId() == wanted).findFirst()
      .orElse(threads.getAll().isEmpty() ? null : threads.getAll().get(0));
    if (stopped == null) throw new DebuggerCommandException("The debuggee has no threads");
    myCurrentThread = stopped;
    List<LLFrame> frames = frames(stopped, 0, 1).getList();
    if (frames.isEmpty()) throw new DebuggerCommandException("Thread " + stopped + " has no frames");
    return new StopPlace(stopped, frames.get(0));
  }

  /** What gdb reports while the program runs: its libraries as they load and unload, its stops, its end. */
  private void onEvent(String kind, Map<String, ?> record) {
    try {
      switch (kind) {
        case "=library-loaded" -> {
          List<?> ranges = record.get("ranges") instanceof List<?> l ? l : List.of();
          long start = ranges.isEmpty() ? 0 : address(((Map<?, ?>)ranges.get(0)).get("from"));
          long end = ranges.isEmpty() ? 0 : address(((Map<?, ?>)ranges.get(ranges.size() - 1)).get("to"));
          MappedModule module = new MappedModule(record.get("host-name").toString(), start, end);
          reportProgram();
          synchronized (myModules) { myModules.put(module.getPath(), module); }
          handleModulesLoaded(List.of(module.getModule()));
        }
        case "=library-unloaded" -> {
          MappedModule module;
          synchronized (myModules) { module = myModules.remove(record.get("host-name").toString()); }
          if (module != null) handleModulesUnloaded(List.of(module.getModule()));
        }
        case "=thread-group-exited" -> {
          if (!myLive) return;
          myLive = false;
          Object code = record.get("exit-code");
          closeFrontend(false);
          setState(TargetState.EXITED);
          myHandler.handleTargetTerminated(code == null ? 0 : Integer.parseInt(code.toString(), 8));
        }
        case "*stopped" -> stopped(record);
      }
    }
    catch (ExecutionException | DebuggerCommandException e) {
      if (myLive) System.out.println("[native debugger] " + kind + " not followed: " + e.getMessage());
    }
  }

  private static long address(Object hex) { return Long.parseUnsignedLong(hex.toString().replaceFirst("^0x", ""), 16); }

  /** A thread stopped by itself (a breakpoint, a step's end, a signal): the other threads are stopped too, then the stop is told. */
  private synchronized void stopped(Map<String, ?> record) throws ExecutionException, DebuggerCommandException {
    Object reason = record.get("reason");
    boolean asked = reason == null || "signal-received".equals(reason) && "0".equals(record.get("signal-name"));
    if (asked || reason.toString().startsWith("exited") || getState() != TargetState.RUNNING || !myLive) return;
    StopPlace place = stopAll(Long.parseLong(record.get("thread-id").toString()));
    switch (reason.toString()) {
      case "breakpoint-hit" -> handleBreakpoint(place, Integer.parseInt(record.get("bkptno").toString()));
      case "watchpoint-trigger", "read-watchpoint-trigger", "access-watchpoint-trigger" -> {
        int number = 0;
        for (Object value : record.values()) if (value instanceof Map<?, ?> m && m.get("number") != null) number = Integer.parseInt(m.get("number").toString());
        handleWatchpoint(place, number);
      }
      case "signal-received" -> handleSignal(place, record.get("signal-name").toString(), String.valueOf(record.get("signal-meaning")));
      case "function-finished" -> {
        Object value = record.get("return-value");
        handleInterrupted(value == null ? place : new StopPlace(place.getThread(), place.getFrame(), new LLValue(String.valueOf(record.get("gdb-result-var")), null, value.toString())));
      }
      default -> handleInterrupted(place);
    }
  }

  /** The main program is the first module, reported before its libraries. */
  private void reportProgram() throws ExecutionException, DebuggerCommandException {
    synchronized (myModules) {
      if (!myModules.isEmpty()) return;
      List<?> groups = gdb().command("-list-thread-groups").get("groups") instanceof List<?> l ? l : List.of();
      Object executable = groups.isEmpty() ? null : ((Map<?, ?>)groups.get(0)).get("executable");
      if (executable == null) return;
      myModules.put(executable.toString(), new MappedModule(executable.toString(), 0, 0));
    }
    handleModulesLoaded(List.of(modules().get(0).getModule()));
  }

  private synchronized void closeFrontend(boolean detach) {
    GdbMi gdb = myFrontend;
    if (gdb == null) return;
    myLive = false;
    if (detach && myPid >= 0) {
      try {
        // gdb detaches every thread it has stopped, so none starts a thread while it does; they all run on after it.
        gdb.command("-exec-interrupt --all");
        gdb.awaitStopped();
        gdb.command("-target-detach", 30);
      }
      catch (Exception ignored) { }
    }
    myFrontend = null;
    gdb.close();
  }

  private void step(@Nullable LLThread thread, String command) throws ExecutionException, DebuggerCommandException {
    LLThread stepping = thread != null ? thread : myCurrentThread;
    if (stepping != null) run(stepping, command);
  }

  public void stepInto(@NotNull LLThread thread, boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException {
    stepIn(thread, forceStepIntoFramesWithNoDebugInfo, stepByInstruction);
  }
  public void stepInto(boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException {
    stepIn(null, forceStepIntoFramesWithNoDebugInfo, stepByInstruction);
  }
  private void stepIn(@Nullable LLThread thread, boolean force, boolean byInstruction) throws ExecutionException, DebuggerCommandException {
    if (myFrontend != null) gdb().command("-gdb-set step-mode " + (force ? "on" : "off"));
    step(thread, byInstruction ? "-exec-step-instruction" : "-exec-step");
  }
  public void stepOver(boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { step(null, stepByInstruction ? "-exec-next-instruction" : "-exec-next"); }
  public void stepOver(@NotNull LLThread thread, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { step(thread, stepByInstruction ? "-exec-next-instruction" : "-exec-next"); }
  public void stepOut(boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { step(null, "-exec-finish"); }
  public void stepOut(@NotNull LLThread thread, boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { step(thread, "-exec-finish"); }
  public void runTo(@NotNull String path, int line) throws ExecutionException, DebuggerCommandException { step(null, "-exec-until " + quote(path + ":" + line)); }
  public void runTo(@NotNull Address address) throws ExecutionException, DebuggerCommandException { step(null, "-exec-until *" + address); }

  public @NotNull StopPlace jumpToLine(@NotNull LLThread thread, @NotNull String path, int line, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --file " + path + " --line " + line);
    return topStopPlace(thread);
  }

  public @NotNull StopPlace jumpToAddress(@NotNull LLThread thread, @NotNull Address address, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --address " + address.getUnsignedLongValue());
    return topStopPlace(thread);
  }

  /**
   * Opens a core dump in gdb, which reads its threads, libraries and signal; a library not at its recorded path is looked for by name
   * in [execSearchPaths]. Without [executableFile] the program is the first file the dump maps, as gdb reads it.
   */
  public @NotNull Inferior loadCoreDump(@NotNull File coreFile, @Nullable File executableFile, @Nullable File sysroot,
                                        @NotNull List<String> pathMappings, @NotNull List<String> execSearchPaths) throws ExecutionException {
    if (!coreFile.isFile()) throw new ExecutionException("Core dump not found: " + coreFile);
    if (executableFile != null && !executableFile.isFile()) throw new ExecutionException("Executable not found: " + executableFile);
    StopPlace stop;
    String console;
    synchronized (this) {
      myFrontend = new GdbMi(createFrontendCommandLine(), this::onEvent);
      try {
        if (!execSearchPaths.isEmpty()) gdb().command("-gdb-set solib-search-path " + quote(String.join(":", execSearchPaths)));
        File program = executableFile != null ? executableFile : mappedProgram(coreFile, execSearchPaths);
        if (program != null) gdb().command("-file-exec-and-symbols " + quote(program.getPath()));
        console = gdb().console("-target-select core " + quote(coreFile.getPath()));
        stop = stopAll(null);
      }
      catch (DebuggerCommandException e) {
        closeFrontend(false);
        throw new ExecutionException("The core dump could not be read: " + e.getMessage(), e);
      }
      reportProgramNow();
    }
    java.util.regex.Matcher signal = java.util.regex.Pattern.compile("Program terminated with signal (\\w+), ([^.\\n]+)").matcher(console);
    if (signal.find()) handleSignal(stop, signal.group(1), signal.group(2));
    else handleInterrupted(stop);
    return new Inferior(false);
  }

  /** The first file a core dump maps, as gdb lists it, found by name in [searchPaths] when not at its path. */
  private @Nullable File mappedProgram(File coreFile, List<String> searchPaths) throws ExecutionException, DebuggerCommandException {
    gdb().command("-target-select core " + quote(coreFile.getPath()));
    String mappings = gdb().console("-interpreter-exec console \"info proc mappings\"");
    gdb().command("-interpreter-exec console \"core-file\"");
    java.util.regex.Matcher file = java.util.regex.Pattern.compile("^\\s*0x\\S+\\s+0x\\S+\\s+0x\\S+\\s+0x\\S+\\s+(?:\\S{4}\\s+)?(/\\S.*)$", java.util.regex.Pattern.MULTILINE).matcher(mappings);
    if (!file.find()) return null;
    File recorded = new File(file.group(1).trim());
    for (String dir : searchPaths) {
      if (recorded.isFile()) break;
      File candidate = new File(dir, recorded.getName());
      if (candidate.isFile()) return candidate;
    }
    return recorded.isFile() ? recorded : null;
  }

  /** Reports the main program where no library event has (a program without libraries). */
  private void reportProgramNow() {
    try { reportProgram(); } catch (ExecutionException | DebuggerCommandException ignored) { }
  }

  private static String quote(String value) { return value.indexOf(' ') < 0 ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

  /** Starts the program under gdb, in the command line's folder and environment; its output goes to this host's console. */
  public @NotNull Inferior loadForLaunch(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    GeneralCommandLine frontend = createFrontendCommandLine();
    if (commandLine.getWorkDirectory() != null) frontend.withWorkDirectory(commandLine.getWorkDirectory());
    frontend.getEnvironment().putAll(commandLine.getEnvironment());
    synchronized (this) {
      myFrontend = new GdbMi(frontend, this::onEvent);
      try {
        gdb().command("-file-exec-and-symbols " + quote(commandLine.getExePath()));
        String arguments = commandLine.getParametersList().getList().stream().map(a -> "'" + a.replace("'", "'\\''") + "'").collect(Collectors.joining(" "));
        gdb().command("-exec-arguments " + arguments + " < /dev/null");
        reportProgram();
        myLive = true;
        setState(TargetState.RUNNING);
        gdb().command("-exec-run");
        myPid = pid();
      }
      catch (DebuggerCommandException e) {
        closeFrontend(false);
        throw new ExecutionException("The program could not be started: " + e.getMessage(), e);
      }
    }
    myHandler.handleLaunched(myPid);
    return new Inferior(true);
  }

  private int pid() throws ExecutionException, DebuggerCommandException {
    List<?> groups = gdb().command("-list-thread-groups").get("groups") instanceof List<?> l ? l : List.of();
    Object pid = groups.isEmpty() ? null : ((Map<?, ?>)groups.get(0)).get("pid");
    if (pid == null) throw new ExecutionException("gdb started no process");
    return Integer.parseInt(pid.toString());
  }

  /** Attaches gdb to a running process, which stops there, as under a debugger. */
  public @NotNull Inferior attachTo(int pid) throws ExecutionException {
    myPid = pid;
    setState(TargetState.RUNNING);
    StopPlace stop;
    synchronized (this) {
      myFrontend = new GdbMi(createFrontendCommandLine(), this::onEvent);
      try {
        gdb().command("-target-attach " + pid);
        myLive = true;
        stop = stopAll(null);
      }
      catch (DebuggerCommandException e) {
        closeFrontend(false);
        throw new ExecutionException("Could not attach to process " + pid + ": " + e.getMessage(), e);
      }
      reportProgramNow();
    }
    handleInterrupted(stop);
    myHandler.handleAttached(pid);
    return new Inferior(false);
  }

  private StopPlace topStopPlace(LLThread thread) throws ExecutionException, DebuggerCommandException {
    List<LLFrame> frames = frames(thread, 0, 1).getList();
    if (frames.isEmpty()) throw new DebuggerCommandException("Thread " + thread + " has no frames");
    return new StopPlace(thread, frames.get(0));
  }

  protected void handleRunning() {
    setState(TargetState.RUNNING);
    myHandler.handleRunning();
  }

  protected void handleBreakpoint(@NotNull StopPlace stopPlace, int breakpointNumber) {
    myHistory.add("stopped (" + "breakpoint " + breakpointNumber + ") in " + stopPlace);
    setState(TargetState.SUSPENDED);
    myHandler.handleBreakpoint(stopPlace, breakpointNumber);
  }

  protected void handleWatchpoint(@NotNull StopPlace stopPlace, int watchpointNumber) {
    myHistory.add("stopped (" + "watchpoint " + watchpointNumber + ") in " + stopPlace);
    setState(TargetState.SUSPENDED);
    myHandler.handleWatchpoint(stopPlace, watchpointNumber);
  }

  protected void handleInterrupted(@NotNull StopPlace stopPlace) {
    myHistory.add("stopped (" + "interrupted" + ") in " + stopPlace);
    setState(TargetState.SUSPENDED);
    myHandler.handleInterrupted(stopPlace);
  }

  protected void handleSignal(@NotNull StopPlace stopPlace, @NotNull String signal, @NotNull String meaning) {
    myHistory.add("stopped (" + signal + ") in " + stopPlace);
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
