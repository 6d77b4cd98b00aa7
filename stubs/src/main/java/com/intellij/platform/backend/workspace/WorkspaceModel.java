// Stand-in for the platform's workspace model of a project: a current snapshot of entities, replaced whole by each update.
package com.intellij.platform.backend.workspace;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.platform.workspace.storage.EntityStorage;
import com.intellij.platform.workspace.storage.ImmutableEntityStorage;
import com.intellij.platform.workspace.storage.MutableEntityStorage;
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager;
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManagerImpl;
import java.util.Map;
import java.util.WeakHashMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Service(Service.Level.PROJECT)
public final class WorkspaceModel {
  private static final Map<EntityStorage, Project> owners = new WeakHashMap<>();
  private final Project project;
  private final VirtualFileUrlManager urls = new VirtualFileUrlManagerImpl();
  private volatile ImmutableEntityStorage snapshot = ImmutableEntityStorage.empty();
  private long version;

  public WorkspaceModel(Project project) {
    this.project = project;
    register(snapshot);
  }

  public static WorkspaceModel getInstance(Project project) { return project.getService(WorkspaceModel.class); }

  /** The project whose model holds this snapshot, or null for a storage made apart. */
  public static Project projectOf(EntityStorage storage) {
    synchronized (owners) { return owners.get(storage); }
  }

  public Project getProject() { return project; }
  public EntityStorage getCurrentSnapshot() { return snapshot; }
  public VirtualFileUrlManager getVirtualFileUrlManager() { return urls; }
  public synchronized long getModificationCount() { return version; }

  public synchronized void updateProjectModel(String description, Function1<MutableEntityStorage, Unit> updater) {
    MutableEntityStorage builder = MutableEntityStorage.from(snapshot);
    updater.invoke(builder);
    ImmutableEntityStorage next = builder.toSnapshot();
    register(next);
    snapshot = next;
    version++;
  }

  private void register(EntityStorage storage) {
    synchronized (owners) { owners.put(storage, project); }
  }
}
