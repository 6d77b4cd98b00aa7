// Stand-in for the native debugger platform's driver: the debuggee's state, threads and frames, and the commands a debugger backend answers.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public abstract class DebuggerDriver {
  public enum TargetState { NOT_READY, RUNNING, SUSPENDED, DETACHED, EXITED }

  public enum DebuggerLanguage { C, CPP, OBJC, SWIFT, ANY }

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
    private final @Nullable File coreDump;

    public Inferior(@Nullable File coreDump) { this.coreDump = coreDump; }

    public @NotNull DebuggerDriver getDriver() { return DebuggerDriver.this; }
    public @Nullable File getCoreDump() { return coreDump; }
    public void detach() { setState(TargetState.DETACHED); }
    public void destroy() { setState(TargetState.EXITED); }
  }

  private final Handler myHandler;
  private final StateTransition myStateTransition = new StateTransition();
  private final List<LLThread> myThreads = new ArrayList<>();
  private final Map<Long, List<LLFrame>> myFrames = new LinkedHashMap<>();
  private final Set<Long> myFrozenThreads = new HashSet<>();
  private volatile Function<String, String> myCommandHandler;

  protected DebuggerDriver(@NotNull Handler handler) { myHandler = handler; }

  public @NotNull Handler getHandler() { return myHandler; }

  public @NotNull TargetState getState() { return myStateTransition.currentState; }

  public void setState(@NotNull TargetState state) { myStateTransition.currentState = state; }

  public @NotNull StateTransition getStateTransition() { return myStateTransition; }

  /** The debugger backend that answers interpreter commands; with none, commands fail. */
  public void setCommandHandler(@Nullable Function<String, String> handler) { myCommandHandler = handler; }

  /** What the backend reports of the debuggee's threads and their frames, top first. */
  public synchronized void setThreads(@NotNull List<LLThread> threads) {
    myThreads.clear();
    myThreads.addAll(threads);
  }

  public synchronized void setFrames(@NotNull LLThread thread, @NotNull List<LLFrame> frames) { myFrames.put(thread.getId(), new ArrayList<>(frames)); }

  public synchronized boolean isFrozen(@NotNull LLThread thread) { return myFrozenThreads.contains(thread.getId()); }

  public @NotNull String executeInterpreterCommand(@NotNull String command) throws ExecutionException, DebuggerCommandException {
    Function<String, String> handler = myCommandHandler;
    if (handler == null) throw new ExecutionException("No debugger backend answers '" + command + "' here");
    String result = handler.apply(command);
    if (result == null) throw new DebuggerCommandException("Command failed: " + command);
    return result;
  }

  public synchronized @NotNull List<LLThread> getThreads() throws ExecutionException, DebuggerCommandException { return new ArrayList<>(myThreads); }

  public @NotNull ResultList<LLFrame> getFrames(@NotNull LLThread thread, int from, int count) throws ExecutionException, DebuggerCommandException {
    return getFrames(thread, from, count, false);
  }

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

  public boolean resume() throws ExecutionException, DebuggerCommandException {
    handleRunning();
    return true;
  }

  /** Stops the debuggee; the stop is reported on the first thread. */
  public boolean interrupt() throws ExecutionException, DebuggerCommandException {
    if (getState() != TargetState.RUNNING) return false;
    handleInterrupted(topStopPlace());
    return true;
  }

  public void stepInto(@NotNull LLThread thread, boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void stepInto(boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void stepOver(boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void stepOver(@NotNull LLThread thread, boolean stepByInstruction) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void stepOut(boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void stepOut(@NotNull LLThread thread, boolean stopInFramesWithNoDebugInfo) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void runTo(@NotNull String path, int line) throws ExecutionException, DebuggerCommandException { handleRunning(); }
  public void runTo(@NotNull Address address) throws ExecutionException, DebuggerCommandException { handleRunning(); }

  public @NotNull StopPlace jumpToLine(@NotNull LLThread thread, @NotNull String path, int line, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --file " + path + " --line " + line);
    return topStopPlace(thread);
  }

  public @NotNull StopPlace jumpToAddress(@NotNull LLThread thread, @NotNull Address address, boolean canLeaveFunction) throws ExecutionException, DebuggerCommandException {
    executeInterpreterCommand("thread jump --address " + address.getUnsignedLongValue());
    return topStopPlace(thread);
  }

  public @NotNull Inferior loadCoreDump(@NotNull File coreFile, @Nullable File executableFile, @Nullable File sysroot,
                                        @NotNull List<String> pathMappings, @NotNull List<String> execSearchPaths) throws ExecutionException {
    if (!coreFile.isFile()) throw new ExecutionException("Core dump not found: " + coreFile);
    if (executableFile != null && !executableFile.isFile()) throw new ExecutionException("Executable not found: " + executableFile);
    return new Inferior(coreFile);
  }

  /** Starts the program; this stand-in has no debugger backend to start it under, so it runs on its own. */
  public @NotNull Inferior loadForLaunch(@NotNull com.intellij.execution.configurations.GeneralCommandLine commandLine) throws ExecutionException {
    Process process = commandLine.createProcess();
    Inferior inferior = new Inferior(null);
    setState(TargetState.RUNNING);
    myHandler.handleLaunched((int) process.pid());
    return inferior;
  }

  public @NotNull Inferior attachTo(int pid) throws ExecutionException {
    if (!ProcessHandle.of(pid).isPresent()) throw new ExecutionException("No process " + pid);
    Inferior inferior = new Inferior(null);
    setState(TargetState.RUNNING);
    myHandler.handleAttached(pid);
    return inferior;
  }

  private StopPlace topStopPlace() throws ExecutionException, DebuggerCommandException {
    List<LLThread> threads = getThreads();
    if (threads.isEmpty()) throw new DebuggerCommandException("The debuggee has no threads");
    return topStopPlace(threads.get(0));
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
