/*
 * Builds and wires the application's object graph as Hilt components. A singleton component holds
 * one cached instance of each shared repository, HTTP client and engine. Child components for
 * retained activities, activities, fragments, views, ViewModels and services keep references back
 * to their parents. Control starts at builder().applicationContextModule(...).build(), after which
 * Hilt's runtime asks each component for builders of its children. Every binding comes from a
 * SwitchingProvider whose integer id selects one constructor call, so the id assigned in an
 * initialize method must match the case in the matching get(). Scoped objects are cached by
 * DoubleCheck or SingleCheck wrappers, while ViewModels and use cases are constructed anew on each
 * request.
 */
package work.siqi.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.KeepFieldType;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import work.siqi.app.MainActivity;
import work.siqi.app.MainViewModel;
import work.siqi.app.MainViewModel_HiltModules;
import work.siqi.app.SiqiApplication;
import work.siqi.app.SiqiApplication_HiltComponents;
import work.siqi.app.SiqiApplication_MembersInjector;
import work.siqi.app.core.DefaultDispatcherProvider;
import work.siqi.app.core.DefaultRootChecker;
import work.siqi.app.core.lan.LanDiscoveryEngine;
import work.siqi.app.core.plugin.PluginHost;
import work.siqi.app.core.root.RootToolsExecutor;
import work.siqi.app.core.security.AndroidKeystoreKeyProvider;
import work.siqi.app.core.security.KeystoreHelper;
import work.siqi.app.core.ssh.JschSshManager;
import work.siqi.app.core.toolcalling.ToolCallingEngine;
import work.siqi.app.core.workflow.WorkflowEngine;
import work.siqi.app.data.files.LocalFileManager;
import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.SettingsStore;
import work.siqi.app.data.local.dao.CalculatorHistoryDao;
import work.siqi.app.data.local.dao.ChatMessageDao;
import work.siqi.app.data.local.dao.ClipboardHistoryDao;
import work.siqi.app.data.local.dao.CompressedBackupDao;
import work.siqi.app.data.local.dao.HttpRequestHistoryDao;
import work.siqi.app.data.local.dao.ModelDao;
import work.siqi.app.data.local.dao.PluginDao;
import work.siqi.app.data.local.dao.ProjectDao;
import work.siqi.app.data.local.dao.ProviderDao;
import work.siqi.app.data.local.dao.QuickNoteDao;
import work.siqi.app.data.local.dao.RootAuditLogDao;
import work.siqi.app.data.local.dao.SessionDao;
import work.siqi.app.data.local.dao.SshHostDao;
import work.siqi.app.data.local.dao.TaskRecordDao;
import work.siqi.app.data.local.dao.ToolExecutionLogDao;
import work.siqi.app.data.local.dao.WorkflowDao;
import work.siqi.app.data.remote.ErrorMappingInterceptor;
import work.siqi.app.data.remote.OkHttpAiGatewayClient;
import work.siqi.app.data.remote.RetryInterceptor;
import work.siqi.app.data.remote.SseStreamParser;
import work.siqi.app.data.repository.DataStoreSettingsRepository;
import work.siqi.app.data.repository.RoomCalculatorHistoryRepository;
import work.siqi.app.data.repository.RoomChatRepository;
import work.siqi.app.data.repository.RoomClipboardHistoryRepository;
import work.siqi.app.data.repository.RoomHttpHistoryRepository;
import work.siqi.app.data.repository.RoomPluginRepository;
import work.siqi.app.data.repository.RoomProjectRepository;
import work.siqi.app.data.repository.RoomProviderRepository;
import work.siqi.app.data.repository.RoomQuickNoteRepository;
import work.siqi.app.data.repository.RoomRootAuditRepository;
import work.siqi.app.data.repository.RoomSshHostRepository;
import work.siqi.app.data.repository.RoomTaskRepository;
import work.siqi.app.data.repository.RoomToolExecutionLogRepository;
import work.siqi.app.data.repository.RoomWorkflowRepository;
import work.siqi.app.data.system.SystemInfoCollector;
import work.siqi.app.di.DataStoreModule_ProvidePreferencesDataStoreFactory;
import work.siqi.app.di.DatabaseModule_ProvideAppDatabaseFactory;
import work.siqi.app.di.DatabaseModule_ProvideCalculatorHistoryDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideChatMessageDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideClipboardHistoryDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideCompressedBackupDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideHttpRequestHistoryDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideModelDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvidePluginDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideProjectDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideProviderDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideQuickNoteDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideRootAuditLogDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideSessionDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideSshHostDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideTaskRecordDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideToolExecutionLogDaoFactory;
import work.siqi.app.di.DatabaseModule_ProvideWorkflowDaoFactory;
import work.siqi.app.di.NetworkModule_ProvideDevHttpOkHttpClientFactory;
import work.siqi.app.di.NetworkModule_ProvideErrorMappingInterceptorFactory;
import work.siqi.app.di.NetworkModule_ProvideJsonFactory;
import work.siqi.app.di.NetworkModule_ProvideOkHttpClientFactory;
import work.siqi.app.di.NetworkModule_ProvideProbeOkHttpClientFactory;
import work.siqi.app.di.NetworkModule_ProvideRetryInterceptorFactory;
import work.siqi.app.domain.usecase.DefaultCompressContextUseCase;
import work.siqi.app.domain.usecase.DefaultManageProjectUseCase;
import work.siqi.app.domain.usecase.DefaultManageProviderUseCase;
import work.siqi.app.domain.usecase.DefaultManageSettingsUseCase;
import work.siqi.app.domain.usecase.DefaultSendChatMessageUseCase;
import work.siqi.app.service.ClipboardMonitorService;
import work.siqi.app.service.ClipboardMonitorService_MembersInjector;
import work.siqi.app.service.TaskProgressForegroundService;
import work.siqi.app.service.TaskProgressForegroundService_MembersInjector;
import work.siqi.app.ui.chat.ChatViewModel;
import work.siqi.app.ui.chat.ChatViewModel_HiltModules;
import work.siqi.app.ui.dev.AdbWifiViewModel;
import work.siqi.app.ui.dev.AdbWifiViewModel_HiltModules;
import work.siqi.app.ui.dev.DevViewModel;
import work.siqi.app.ui.dev.DevViewModel_HiltModules;
import work.siqi.app.ui.dev.DeviceJsonViewModel;
import work.siqi.app.ui.dev.DeviceJsonViewModel_HiltModules;
import work.siqi.app.ui.dev.HttpTesterViewModel;
import work.siqi.app.ui.dev.HttpTesterViewModel_HiltModules;
import work.siqi.app.ui.dev.LogcatViewModel;
import work.siqi.app.ui.dev.LogcatViewModel_HiltModules;
import work.siqi.app.ui.files.FilesViewModel;
import work.siqi.app.ui.files.FilesViewModel_HiltModules;
import work.siqi.app.ui.home.HomeViewModel;
import work.siqi.app.ui.home.HomeViewModel_HiltModules;
import work.siqi.app.ui.lan.LanViewModel;
import work.siqi.app.ui.lan.LanViewModel_HiltModules;
import work.siqi.app.ui.more.MoreViewModel;
import work.siqi.app.ui.more.MoreViewModel_HiltModules;
import work.siqi.app.ui.plugins.PluginsViewModel;
import work.siqi.app.ui.plugins.PluginsViewModel_HiltModules;
import work.siqi.app.ui.projects.ProjectDetailViewModel;
import work.siqi.app.ui.projects.ProjectDetailViewModel_HiltModules;
import work.siqi.app.ui.projects.ProjectsViewModel;
import work.siqi.app.ui.projects.ProjectsViewModel_HiltModules;
import work.siqi.app.ui.providers.ProvidersViewModel;
import work.siqi.app.ui.providers.ProvidersViewModel_HiltModules;
import work.siqi.app.ui.root.RootViewModel;
import work.siqi.app.ui.root.RootViewModel_HiltModules;
import work.siqi.app.ui.settings.SettingsViewModel;
import work.siqi.app.ui.settings.SettingsViewModel_HiltModules;
import work.siqi.app.ui.ssh.SshViewModel;
import work.siqi.app.ui.ssh.SshViewModel_HiltModules;
import work.siqi.app.ui.system.SystemViewModel;
import work.siqi.app.ui.system.SystemViewModel_HiltModules;
import work.siqi.app.ui.tasks.TasksViewModel;
import work.siqi.app.ui.tasks.TasksViewModel_HiltModules;
import work.siqi.app.ui.toolcalling.ToolCallingViewModel;
import work.siqi.app.ui.toolcalling.ToolCallingViewModel_HiltModules;
import work.siqi.app.ui.tools.CalculatorViewModel;
import work.siqi.app.ui.tools.CalculatorViewModel_HiltModules;
import work.siqi.app.ui.tools.ClipboardHistoryViewModel;
import work.siqi.app.ui.tools.ClipboardHistoryViewModel_HiltModules;
import work.siqi.app.ui.tools.ToolsViewModel;
import work.siqi.app.ui.tools.ToolsViewModel_HiltModules;
import work.siqi.app.ui.widgets.WidgetsViewModel;
import work.siqi.app.ui.widgets.WidgetsViewModel_HiltModules;
import work.siqi.app.ui.workflow.WorkflowViewModel;
import work.siqi.app.ui.workflow.WorkflowViewModel_HiltModules;
import work.siqi.app.worker.FileOperationWorker;
import work.siqi.app.worker.FileOperationWorker_AssistedFactory;
import work.siqi.app.worker.SyncWorker;
import work.siqi.app.worker.SyncWorker_AssistedFactory;
import work.siqi.app.worker.TaskWorker;
import work.siqi.app.worker.TaskWorker_AssistedFactory;

/**
 * Entry point for creating the singleton component. It holds no state and only exposes builder().
 * Every component implementation is nested here as a private class, so their references to one
 * another stay inside this type.
 */
public final class DaggerSiqiApplication_HiltComponents_SingletonC {
  /**
   * Private, so builder() is the only way to start a graph.
   */
  private DaggerSiqiApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on every call. Two calls can therefore produce two independent
   * singleton graphs, each with its own DoubleCheck-cached database, DataStore and clients.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module before building. Only the application context module is
   * needed, because every other binding in the graph is created from it or takes no input.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null at once through checkNotNull with a NullPointerException, so a bad argument
     * fails here rather than at build(). Calling it twice keeps the last module passed.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if applicationContextModule(...) was never called. Otherwise it
     * constructs SingletonCImpl, which assigns all singleton providers before returning but
     * creates none of the objects until they are first requested.
     */
    public SiqiApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the retained-activity component that sits between the singleton component and the
   * activity and ViewModel components. It carries the singleton reference so its child can reach
   * shared bindings.
   */
  private static final class ActivityRetainedCBuilder implements SiqiApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input; build() refuses to run while this is still null.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Rejects null with NullPointerException. The holder is checked by build() but is not stored
     * in the component it creates.
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Each build() returns a new ActivityRetainedCImpl, so each retained scope gets its own cached
     * ActivityRetainedLifecycle.
     */
    @Override
    public SiqiApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds the per-activity component. The parent references are fixed when the builder is
   * created, and the activity itself must be supplied through activity(...) before build().
   */
  private static final class ActivityCBuilder implements SiqiApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws IllegalStateException when no activity was set, then creates an ActivityCImpl under
     * the same singleton and retained parents.
     */
    @Override
    public SiqiApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment component under a given activity. ActivityCImpl.fragmentComponentBuilder()
   * creates it with the full chain of ancestors already filled in.
   */
  private static final class FragmentCBuilder implements SiqiApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Throws IllegalStateException when no fragment was set, so a fragment component always has a
     * non-null fragment behind it.
     */
    @Override
    public SiqiApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds the component for a view hosted inside a fragment. It carries all four ancestor
   * components so the child can hold any of them.
   */
  private static final class ViewWithFragmentCBuilder implements SiqiApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SiqiApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds the component for a view hosted directly by an activity. Unlike
   * ViewWithFragmentCBuilder, it has no fragment ancestor.
   */
  private static final class ViewCBuilder implements SiqiApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SiqiApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds one ViewModel component. It needs both a SavedStateHandle and a ViewModelLifecycle. Its
   * parent is the retained-activity component rather than the activity component, so ViewModels
   * are wired without any activity-level component.
   */
  private static final class ViewModelCBuilder implements SiqiApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * The handle is kept as given and becomes the exact SavedStateHandle that ChatViewModel,
     * ProjectDetailViewModel and SshViewModel receive.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    /**
     * Rejects null with NullPointerException; build() also requires this value before it creates
     * ViewModelCImpl.
     */
    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Both inputs are checked in order, so when neither was set the IllegalStateException names
     * SavedStateHandle first.
     */
    @Override
    public SiqiApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a service component whose only parent is the singleton component. Services therefore
   * see singleton bindings but nothing from any activity scope.
   */
  private static final class ServiceCBuilder implements SiqiApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public SiqiApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for views hosted inside fragments. It declares no bindings of its own and only keeps
   * references to its ancestors.
   */
  private static final class ViewWithFragmentCImpl extends SiqiApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component. It adds no bindings and reuses the activity's ViewModel factory
   * wiring.
   */
  private static final class FragmentCImpl extends SiqiApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Alias of this that viewWithFragmentComponentBuilder() passes as the fragment ancestor.
     */
    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component. A fragment's Hilt ViewModels are therefore created from
     * the same key set, and under the same retained-activity parent, as the activity's.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Each call returns a new builder bound to this fragment and its ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Component for views hosted directly by an activity, with no bindings of its own.
   */
  private static final class ViewCImpl extends SiqiApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-activity component. It supplies the ViewModel factory parts and the builders for fragment
   * and view children, all rooted in the retained component it was created from.
   */
  private static final class ActivityCImpl extends SiqiApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Empty body: MainActivity receives no field injections from this component.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /**
     * Combines the ViewModel key map with a fresh ViewModelCBuilder. The resulting factory uses
     * the keys to decide whether a requested ViewModel class is handled by Hilt, and uses the
     * builder to create a ViewModelC component for each ViewModel it builds.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Maps each of the 26 ViewModel classes to the Boolean returned by its KeyModule. Keys are
     * stored as class-name strings and matched by name when looked up by Class, so a ViewModel
     * left out of this map is not treated as a Hilt ViewModel.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // The 26 passed to newMapBuilder is the entry count. A new ViewModel must be added here, to
      // both LazyClassKeyProvider classes, to getHiltViewModelMap and to a new SwitchingProvider
      // case, all together.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(26).put(LazyClassKeyProvider.work_siqi_app_ui_dev_AdbWifiViewModel, AdbWifiViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_tools_CalculatorViewModel, CalculatorViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_chat_ChatViewModel, ChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_tools_ClipboardHistoryViewModel, ClipboardHistoryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_dev_DevViewModel, DevViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_dev_DeviceJsonViewModel, DeviceJsonViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_files_FilesViewModel, FilesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_home_HomeViewModel, HomeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_dev_HttpTesterViewModel, HttpTesterViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_lan_LanViewModel, LanViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_dev_LogcatViewModel, LogcatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_MainViewModel, MainViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_more_MoreViewModel, MoreViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_plugins_PluginsViewModel, PluginsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_projects_ProjectDetailViewModel, ProjectDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_projects_ProjectsViewModel, ProjectsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_providers_ProvidersViewModel, ProvidersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_root_RootViewModel, RootViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_settings_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_ssh_SshViewModel, SshViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_system_SystemViewModel, SystemViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_tasks_TasksViewModel, TasksViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_toolcalling_ToolCallingViewModel, ToolCallingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_tools_ToolsViewModel, ToolsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_widgets_WidgetsViewModel, WidgetsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.work_siqi_app_ui_workflow_WorkflowViewModel, WorkflowViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Returns a new builder on each call, parented on the retained component, so every ViewModel
     * gets its own ViewModelCImpl and SavedStateHandle.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Creates a fragment builder that carries this activity and its ancestors.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Creates a builder for views hosted directly by this activity.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Holds the fully qualified class names used as LazyClassKeyMap keys. A string must match its
     * class name exactly, or lookups for that class find nothing.
     */
    private static final class LazyClassKeyProvider {
      /**
       * Field order here is independent of map insertion order and of SwitchingProvider ids; only
       * the string values matter.
       */
      static String work_siqi_app_ui_tools_CalculatorViewModel = "work.siqi.app.ui.tools.CalculatorViewModel";

      static String work_siqi_app_ui_dev_AdbWifiViewModel = "work.siqi.app.ui.dev.AdbWifiViewModel";

      static String work_siqi_app_ui_chat_ChatViewModel = "work.siqi.app.ui.chat.ChatViewModel";

      static String work_siqi_app_ui_lan_LanViewModel = "work.siqi.app.ui.lan.LanViewModel";

      static String work_siqi_app_ui_toolcalling_ToolCallingViewModel = "work.siqi.app.ui.toolcalling.ToolCallingViewModel";

      static String work_siqi_app_ui_plugins_PluginsViewModel = "work.siqi.app.ui.plugins.PluginsViewModel";

      static String work_siqi_app_ui_dev_LogcatViewModel = "work.siqi.app.ui.dev.LogcatViewModel";

      static String work_siqi_app_ui_tools_ToolsViewModel = "work.siqi.app.ui.tools.ToolsViewModel";

      static String work_siqi_app_ui_ssh_SshViewModel = "work.siqi.app.ui.ssh.SshViewModel";

      static String work_siqi_app_ui_settings_SettingsViewModel = "work.siqi.app.ui.settings.SettingsViewModel";

      static String work_siqi_app_ui_dev_HttpTesterViewModel = "work.siqi.app.ui.dev.HttpTesterViewModel";

      static String work_siqi_app_ui_tasks_TasksViewModel = "work.siqi.app.ui.tasks.TasksViewModel";

      static String work_siqi_app_ui_root_RootViewModel = "work.siqi.app.ui.root.RootViewModel";

      static String work_siqi_app_ui_home_HomeViewModel = "work.siqi.app.ui.home.HomeViewModel";

      static String work_siqi_app_ui_more_MoreViewModel = "work.siqi.app.ui.more.MoreViewModel";

      static String work_siqi_app_ui_widgets_WidgetsViewModel = "work.siqi.app.ui.widgets.WidgetsViewModel";

      static String work_siqi_app_MainViewModel = "work.siqi.app.MainViewModel";

      static String work_siqi_app_ui_dev_DeviceJsonViewModel = "work.siqi.app.ui.dev.DeviceJsonViewModel";

      static String work_siqi_app_ui_workflow_WorkflowViewModel = "work.siqi.app.ui.workflow.WorkflowViewModel";

      static String work_siqi_app_ui_providers_ProvidersViewModel = "work.siqi.app.ui.providers.ProvidersViewModel";

      static String work_siqi_app_ui_dev_DevViewModel = "work.siqi.app.ui.dev.DevViewModel";

      static String work_siqi_app_ui_files_FilesViewModel = "work.siqi.app.ui.files.FilesViewModel";

      static String work_siqi_app_ui_tools_ClipboardHistoryViewModel = "work.siqi.app.ui.tools.ClipboardHistoryViewModel";

      static String work_siqi_app_ui_projects_ProjectDetailViewModel = "work.siqi.app.ui.projects.ProjectDetailViewModel";

      static String work_siqi_app_ui_projects_ProjectsViewModel = "work.siqi.app.ui.projects.ProjectsViewModel";

      static String work_siqi_app_ui_system_SystemViewModel = "work.siqi.app.ui.system.SystemViewModel";

      @KeepFieldType
      CalculatorViewModel calculatorViewModel;

      @KeepFieldType
      AdbWifiViewModel adbWifiViewModel;

      @KeepFieldType
      ChatViewModel chatViewModel;

      @KeepFieldType
      LanViewModel lanViewModel;

      @KeepFieldType
      ToolCallingViewModel toolCallingViewModel;

      @KeepFieldType
      PluginsViewModel pluginsViewModel;

      @KeepFieldType
      LogcatViewModel logcatViewModel;

      @KeepFieldType
      ToolsViewModel toolsViewModel;

      @KeepFieldType
      SshViewModel sshViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      HttpTesterViewModel httpTesterViewModel;

      @KeepFieldType
      TasksViewModel tasksViewModel;

      @KeepFieldType
      RootViewModel rootViewModel;

      @KeepFieldType
      HomeViewModel homeViewModel;

      @KeepFieldType
      MoreViewModel moreViewModel;

      @KeepFieldType
      WidgetsViewModel widgetsViewModel;

      @KeepFieldType
      MainViewModel mainViewModel;

      @KeepFieldType
      DeviceJsonViewModel deviceJsonViewModel;

      @KeepFieldType
      WorkflowViewModel workflowViewModel;

      @KeepFieldType
      ProvidersViewModel providersViewModel;

      @KeepFieldType
      DevViewModel devViewModel;

      @KeepFieldType
      FilesViewModel filesViewModel;

      @KeepFieldType
      ClipboardHistoryViewModel clipboardHistoryViewModel;

      @KeepFieldType
      ProjectDetailViewModel projectDetailViewModel;

      @KeepFieldType
      ProjectsViewModel projectsViewModel;

      @KeepFieldType
      SystemViewModel systemViewModel;
    }
  }

  /**
   * Component created for each ViewModel request. It holds that ViewModel's SavedStateHandle and
   * one unscoped provider per ViewModel type.
   */
  private static final class ViewModelCImpl extends SiqiApplication_HiltComponents.ViewModelC {
    /**
     * Stored because cases 2, 14 and 19 of SwitchingProvider.get() read it; the other ViewModels
     * do not take a handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck, so each get() builds a new ViewModel.
     * Keeping one instance per screen is left to whoever calls the map.
     */
    private Provider<AdbWifiViewModel> adbWifiViewModelProvider;

    private Provider<CalculatorViewModel> calculatorViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<ClipboardHistoryViewModel> clipboardHistoryViewModelProvider;

    private Provider<DevViewModel> devViewModelProvider;

    private Provider<DeviceJsonViewModel> deviceJsonViewModelProvider;

    private Provider<FilesViewModel> filesViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<HttpTesterViewModel> httpTesterViewModelProvider;

    private Provider<LanViewModel> lanViewModelProvider;

    private Provider<LogcatViewModel> logcatViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<MoreViewModel> moreViewModelProvider;

    private Provider<PluginsViewModel> pluginsViewModelProvider;

    private Provider<ProjectDetailViewModel> projectDetailViewModelProvider;

    private Provider<ProjectsViewModel> projectsViewModelProvider;

    private Provider<ProvidersViewModel> providersViewModelProvider;

    private Provider<RootViewModel> rootViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SshViewModel> sshViewModelProvider;

    private Provider<SystemViewModel> systemViewModelProvider;

    private Provider<TasksViewModel> tasksViewModelProvider;

    private Provider<ToolCallingViewModel> toolCallingViewModelProvider;

    private Provider<ToolsViewModel> toolsViewModelProvider;

    private Provider<WidgetsViewModel> widgetsViewModelProvider;

    private Provider<WorkflowViewModel> workflowViewModelProvider;

    /**
     * Assigns every provider before returning. Providers only read fields when get() runs, so no
     * ViewModel is constructed here.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Assigns ids 0 through 24 in alphabetical order of ViewModel name. Each id must equal the
     * case in SwitchingProvider.get() that builds that type; for example, id 9 here and case 9
     * both mean LanViewModel.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.adbWifiViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.calculatorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.clipboardHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.devViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.deviceJsonViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.filesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.httpTesterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.lanViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.logcatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.moreViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.pluginsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.projectDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.projectsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.providersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.rootViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.sshViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.systemViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.tasksViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.toolCallingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.toolsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.widgetsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Assigns the last id, 25, to WorkflowViewModel; together with initialize, every one of the 26
     * ViewModels has a provider.
     */
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.workflowViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
    }

    /**
     * Maps each ViewModel class name to its provider. The raw Provider casts widen
     * Provider<SpecificViewModel> to Provider<ViewModel>, which holds because every entry's
     * provider returns exactly the class it is keyed by.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(26).put(LazyClassKeyProvider.work_siqi_app_ui_dev_AdbWifiViewModel, ((Provider) adbWifiViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_tools_CalculatorViewModel, ((Provider) calculatorViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_chat_ChatViewModel, ((Provider) chatViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_tools_ClipboardHistoryViewModel, ((Provider) clipboardHistoryViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_dev_DevViewModel, ((Provider) devViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_dev_DeviceJsonViewModel, ((Provider) deviceJsonViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_files_FilesViewModel, ((Provider) filesViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_home_HomeViewModel, ((Provider) homeViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_dev_HttpTesterViewModel, ((Provider) httpTesterViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_lan_LanViewModel, ((Provider) lanViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_dev_LogcatViewModel, ((Provider) logcatViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_MainViewModel, ((Provider) mainViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_more_MoreViewModel, ((Provider) moreViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_plugins_PluginsViewModel, ((Provider) pluginsViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_projects_ProjectDetailViewModel, ((Provider) projectDetailViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_projects_ProjectsViewModel, ((Provider) projectsViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_providers_ProvidersViewModel, ((Provider) providersViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_root_RootViewModel, ((Provider) rootViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_settings_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_ssh_SshViewModel, ((Provider) sshViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_system_SystemViewModel, ((Provider) systemViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_tasks_TasksViewModel, ((Provider) tasksViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_toolcalling_ToolCallingViewModel, ((Provider) toolCallingViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_tools_ToolsViewModel, ((Provider) toolsViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_widgets_WidgetsViewModel, ((Provider) widgetsViewModelProvider)).put(LazyClassKeyProvider.work_siqi_app_ui_workflow_WorkflowViewModel, ((Provider) workflowViewModelProvider)).build());
    }

    /**
     * No ViewModel here uses assisted injection, so this map is always empty.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One provider class serves all 26 ViewModels. The id picks the constructor call, and
     * dependencies are fetched from the singleton component at get() time, so every ViewModel
     * receives the shared singleton instances.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed per instance. An id with no matching case does not fail at construction; it throws
       * AssertionError only when get() is called.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * Builds a new ViewModel on every call. The unchecked cast is correct only while each id is
       * paired with the provider field of the matching type.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // work.siqi.app.ui.dev.AdbWifiViewModel 
          // Example: id 0 builds AdbWifiViewModel from the application context and the cached
          // SystemInfoCollector and DefaultRootChecker. SystemViewModel and RootViewModel receive
          // those same two instances.
          return (T) new AdbWifiViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.systemInfoCollectorProvider.get(), singletonCImpl.defaultRootCheckerProvider.get());

          case 1: // work.siqi.app.ui.tools.CalculatorViewModel 
          return (T) new CalculatorViewModel(singletonCImpl.roomCalculatorHistoryRepositoryProvider.get());

          case 2: // work.siqi.app.ui.chat.ChatViewModel 
          // ChatViewModel receives two separate DefaultCompressContextUseCase instances: one
          // passed directly, and another built inside defaultSendChatMessageUseCase(), because
          // neither use-case method caches. The chat repository, provider repository and gateway
          // client beneath both are the same singletons.
          return (T) new ChatViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.roomChatRepositoryProvider.get(), singletonCImpl.roomProjectRepositoryProvider.get(), singletonCImpl.defaultManageProviderUseCase(), singletonCImpl.defaultManageSettingsUseCase(), singletonCImpl.defaultSendChatMessageUseCase(), singletonCImpl.defaultCompressContextUseCase());

          case 3: // work.siqi.app.ui.tools.ClipboardHistoryViewModel 
          return (T) new ClipboardHistoryViewModel(singletonCImpl.roomClipboardHistoryRepositoryProvider.get());

          case 4: // work.siqi.app.ui.dev.DevViewModel 
          return (T) new DevViewModel(singletonCImpl.roomHttpHistoryRepositoryProvider.get());

          case 5: // work.siqi.app.ui.dev.DeviceJsonViewModel 
          return (T) new DeviceJsonViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.systemInfoCollectorProvider.get(), singletonCImpl.localFileManagerProvider.get());

          case 6: // work.siqi.app.ui.files.FilesViewModel 
          return (T) new FilesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.localFileManagerProvider.get());

          case 7: // work.siqi.app.ui.home.HomeViewModel 
          // Receives the same chat and project repository objects as ChatViewModel, and the same
          // task repository as TasksViewModel and the workers.
          return (T) new HomeViewModel(singletonCImpl.roomChatRepositoryProvider.get(), singletonCImpl.defaultManageProviderUseCase(), singletonCImpl.roomProjectRepositoryProvider.get(), singletonCImpl.roomTaskRepositoryProvider.get());

          case 8: // work.siqi.app.ui.dev.HttpTesterViewModel 
          // Uses the OkHttpClient from case 25, whose provide method receives neither of the
          // interceptors passed to the main client in case 19.
          return (T) new HttpTesterViewModel(singletonCImpl.provideDevHttpOkHttpClientProvider.get(), singletonCImpl.roomHttpHistoryRepositoryProvider.get());

          case 9: // work.siqi.app.ui.lan.LanViewModel 
          return (T) new LanViewModel(singletonCImpl.lanDiscoveryEngineProvider.get());

          case 10: // work.siqi.app.ui.dev.LogcatViewModel 
          return (T) new LogcatViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // work.siqi.app.MainViewModel 
          return (T) new MainViewModel(singletonCImpl.defaultManageSettingsUseCase());

          case 12: // work.siqi.app.ui.more.MoreViewModel 
          // Has no dependencies, so this is a plain constructor call.
          return (T) new MoreViewModel();

          case 13: // work.siqi.app.ui.plugins.PluginsViewModel 
          return (T) new PluginsViewModel(singletonCImpl.roomPluginRepositoryProvider.get(), singletonCImpl.pluginHostProvider.get());

          case 14: // work.siqi.app.ui.projects.ProjectDetailViewModel 
          // ProjectDetailViewModel and ProjectsViewModel each get their own
          // DefaultManageProjectUseCase, but both wrap the same project, chat and provider
          // repositories.
          return (T) new ProjectDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.defaultManageProjectUseCase(), singletonCImpl.roomChatRepositoryProvider.get());

          case 15: // work.siqi.app.ui.projects.ProjectsViewModel 
          return (T) new ProjectsViewModel(singletonCImpl.defaultManageProjectUseCase(), singletonCImpl.roomChatRepositoryProvider.get());

          case 16: // work.siqi.app.ui.providers.ProvidersViewModel 
          return (T) new ProvidersViewModel(singletonCImpl.defaultManageProviderUseCase());

          case 17: // work.siqi.app.ui.root.RootViewModel 
          return (T) new RootViewModel(singletonCImpl.defaultRootCheckerProvider.get(), singletonCImpl.rootToolsExecutorProvider.get(), singletonCImpl.roomRootAuditRepositoryProvider.get());

          case 18: // work.siqi.app.ui.settings.SettingsViewModel 
          return (T) new SettingsViewModel(singletonCImpl.defaultManageSettingsUseCase(), singletonCImpl.defaultManageProviderUseCase());

          case 19: // work.siqi.app.ui.ssh.SshViewModel 
          // Third and last reader of savedStateHandle. JschSshManager and this ViewModel share the
          // same RoomSshHostRepository instance.
          return (T) new SshViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.roomSshHostRepositoryProvider.get(), singletonCImpl.jschSshManagerProvider.get());

          case 20: // work.siqi.app.ui.system.SystemViewModel 
          return (T) new SystemViewModel(singletonCImpl.systemInfoCollectorProvider.get());

          case 21: // work.siqi.app.ui.tasks.TasksViewModel 
          return (T) new TasksViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.roomTaskRepositoryProvider.get());

          case 22: // work.siqi.app.ui.toolcalling.ToolCallingViewModel 
          // ToolCallingViewModel and the ToolCallingEngine it receives share the same quick-note
          // and tool-log repositories, because case 24 builds the engine from those same
          // singletons.
          return (T) new ToolCallingViewModel(singletonCImpl.toolCallingEngineProvider.get(), singletonCImpl.roomToolExecutionLogRepositoryProvider.get(), singletonCImpl.roomQuickNoteRepositoryProvider.get(), singletonCImpl.defaultManageSettingsUseCase());

          case 23: // work.siqi.app.ui.tools.ToolsViewModel 
          return (T) new ToolsViewModel(singletonCImpl.roomCalculatorHistoryRepositoryProvider.get(), singletonCImpl.roomClipboardHistoryRepositoryProvider.get());

          case 24: // work.siqi.app.ui.widgets.WidgetsViewModel 
          return (T) new WidgetsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.roomQuickNoteRepositoryProvider.get());

          case 25: // work.siqi.app.ui.workflow.WorkflowViewModel 
          return (T) new WorkflowViewModel(singletonCImpl.roomWorkflowRepositoryProvider.get(), singletonCImpl.workflowEngineProvider.get());

          // Reached only for an id not assigned in initialize or initialize2; the AssertionError
          // carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Holds the same class-name strings as ActivityCImpl's LazyClassKeyProvider. The two copies
     * must stay identical so that both maps key the same classes.
     */
    private static final class LazyClassKeyProvider {
      static String work_siqi_app_ui_tools_CalculatorViewModel = "work.siqi.app.ui.tools.CalculatorViewModel";

      static String work_siqi_app_ui_dev_AdbWifiViewModel = "work.siqi.app.ui.dev.AdbWifiViewModel";

      static String work_siqi_app_ui_chat_ChatViewModel = "work.siqi.app.ui.chat.ChatViewModel";

      static String work_siqi_app_ui_lan_LanViewModel = "work.siqi.app.ui.lan.LanViewModel";

      static String work_siqi_app_ui_toolcalling_ToolCallingViewModel = "work.siqi.app.ui.toolcalling.ToolCallingViewModel";

      static String work_siqi_app_ui_plugins_PluginsViewModel = "work.siqi.app.ui.plugins.PluginsViewModel";

      static String work_siqi_app_ui_dev_LogcatViewModel = "work.siqi.app.ui.dev.LogcatViewModel";

      static String work_siqi_app_ui_tools_ToolsViewModel = "work.siqi.app.ui.tools.ToolsViewModel";

      static String work_siqi_app_ui_ssh_SshViewModel = "work.siqi.app.ui.ssh.SshViewModel";

      static String work_siqi_app_ui_settings_SettingsViewModel = "work.siqi.app.ui.settings.SettingsViewModel";

      static String work_siqi_app_ui_dev_HttpTesterViewModel = "work.siqi.app.ui.dev.HttpTesterViewModel";

      static String work_siqi_app_ui_tasks_TasksViewModel = "work.siqi.app.ui.tasks.TasksViewModel";

      static String work_siqi_app_ui_root_RootViewModel = "work.siqi.app.ui.root.RootViewModel";

      static String work_siqi_app_ui_home_HomeViewModel = "work.siqi.app.ui.home.HomeViewModel";

      static String work_siqi_app_ui_more_MoreViewModel = "work.siqi.app.ui.more.MoreViewModel";

      static String work_siqi_app_ui_widgets_WidgetsViewModel = "work.siqi.app.ui.widgets.WidgetsViewModel";

      static String work_siqi_app_MainViewModel = "work.siqi.app.MainViewModel";

      static String work_siqi_app_ui_dev_DeviceJsonViewModel = "work.siqi.app.ui.dev.DeviceJsonViewModel";

      static String work_siqi_app_ui_workflow_WorkflowViewModel = "work.siqi.app.ui.workflow.WorkflowViewModel";

      static String work_siqi_app_ui_providers_ProvidersViewModel = "work.siqi.app.ui.providers.ProvidersViewModel";

      static String work_siqi_app_ui_dev_DevViewModel = "work.siqi.app.ui.dev.DevViewModel";

      static String work_siqi_app_ui_files_FilesViewModel = "work.siqi.app.ui.files.FilesViewModel";

      static String work_siqi_app_ui_tools_ClipboardHistoryViewModel = "work.siqi.app.ui.tools.ClipboardHistoryViewModel";

      static String work_siqi_app_ui_projects_ProjectDetailViewModel = "work.siqi.app.ui.projects.ProjectDetailViewModel";

      static String work_siqi_app_ui_projects_ProjectsViewModel = "work.siqi.app.ui.projects.ProjectsViewModel";

      static String work_siqi_app_ui_system_SystemViewModel = "work.siqi.app.ui.system.SystemViewModel";

      /**
       * Same type-keeping markers as in ActivityCImpl, here covering the keys of
       * getHiltViewModelMap.
       */
      @KeepFieldType
      CalculatorViewModel calculatorViewModel;

      @KeepFieldType
      AdbWifiViewModel adbWifiViewModel;

      @KeepFieldType
      ChatViewModel chatViewModel;

      @KeepFieldType
      LanViewModel lanViewModel;

      @KeepFieldType
      ToolCallingViewModel toolCallingViewModel;

      @KeepFieldType
      PluginsViewModel pluginsViewModel;

      @KeepFieldType
      LogcatViewModel logcatViewModel;

      @KeepFieldType
      ToolsViewModel toolsViewModel;

      @KeepFieldType
      SshViewModel sshViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      HttpTesterViewModel httpTesterViewModel;

      @KeepFieldType
      TasksViewModel tasksViewModel;

      @KeepFieldType
      RootViewModel rootViewModel;

      @KeepFieldType
      HomeViewModel homeViewModel;

      @KeepFieldType
      MoreViewModel moreViewModel;

      @KeepFieldType
      WidgetsViewModel widgetsViewModel;

      @KeepFieldType
      MainViewModel mainViewModel;

      @KeepFieldType
      DeviceJsonViewModel deviceJsonViewModel;

      @KeepFieldType
      WorkflowViewModel workflowViewModel;

      @KeepFieldType
      ProvidersViewModel providersViewModel;

      @KeepFieldType
      DevViewModel devViewModel;

      @KeepFieldType
      FilesViewModel filesViewModel;

      @KeepFieldType
      ClipboardHistoryViewModel clipboardHistoryViewModel;

      @KeepFieldType
      ProjectDetailViewModel projectDetailViewModel;

      @KeepFieldType
      ProjectsViewModel projectsViewModel;

      @KeepFieldType
      SystemViewModel systemViewModel;
    }
  }

  /**
   * Service component whose only parent is the singleton component. It injects fields into the two
   * services and has no bindings of its own.
   */
  private static final class ServiceCImpl extends SiqiApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Forwards to the helper that assigns the service's field from the singleton component.
     */
    @Override
    public void injectTaskProgressForegroundService(
        TaskProgressForegroundService taskProgressForegroundService) {
      injectTaskProgressForegroundService2(taskProgressForegroundService);
    }

    @Override
    public void injectClipboardMonitorService(ClipboardMonitorService clipboardMonitorService) {
      injectClipboardMonitorService2(clipboardMonitorService);
    }

    /**
     * Sets the service's clipboard history repository to the singleton instance, the same object
     * ToolsViewModel, PluginHost and WorkflowEngine receive. The returned instance may be ignored.
     */
    @CanIgnoreReturnValue
    private ClipboardMonitorService injectClipboardMonitorService2(
        ClipboardMonitorService instance) {
      ClipboardMonitorService_MembersInjector.injectClipboardHistoryRepository(instance, singletonCImpl.roomClipboardHistoryRepositoryProvider.get());
      return instance;
    }

    /**
     * Injects the singleton RoomTaskRepository, which the three workers and TasksViewModel also
     * use, so the service and the workers share one repository instance.
     */
    @CanIgnoreReturnValue
    private TaskProgressForegroundService injectTaskProgressForegroundService2(
        TaskProgressForegroundService instance) {
      TaskProgressForegroundService_MembersInjector.injectTaskRepository(instance, singletonCImpl.roomTaskRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Root component. It owns the application context module and every shared provider; its DAO and
   * use-case helpers are reached only by the components in this class.
   */
  private static final class SingletonCImpl extends SiqiApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context for every binding that needs one;
     * ApplicationContextModule_ProvideContextFactory reads it on each use.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Cached by DoubleCheck, so the database is created at most once per component, on the first
     * request made through any DAO method.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<DefaultDispatcherProvider> defaultDispatcherProvider;

    private Provider<RoomTaskRepository> roomTaskRepositoryProvider;

    /**
     * The three worker factory providers are wrapped in SingleCheck rather than DoubleCheck when
     * assigned in initialize.
     */
    private Provider<FileOperationWorker_AssistedFactory> fileOperationWorker_AssistedFactoryProvider;

    private Provider<SyncWorker_AssistedFactory> syncWorker_AssistedFactoryProvider;

    private Provider<TaskWorker_AssistedFactory> taskWorker_AssistedFactoryProvider;

    private Provider<SystemInfoCollector> systemInfoCollectorProvider;

    private Provider<DefaultRootChecker> defaultRootCheckerProvider;

    private Provider<RoomCalculatorHistoryRepository> roomCalculatorHistoryRepositoryProvider;

    private Provider<Json> provideJsonProvider;

    private Provider<RoomChatRepository> roomChatRepositoryProvider;

    private Provider<RoomProjectRepository> roomProjectRepositoryProvider;

    private Provider<AndroidKeystoreKeyProvider> androidKeystoreKeyProvider;

    private Provider<KeystoreHelper> keystoreHelperProvider;

    private Provider<RoomProviderRepository> roomProviderRepositoryProvider;

    private Provider<DataStore<Preferences>> providePreferencesDataStoreProvider;

    private Provider<SettingsStore> settingsStoreProvider;

    private Provider<DataStoreSettingsRepository> dataStoreSettingsRepositoryProvider;

    private Provider<RetryInterceptor> provideRetryInterceptorProvider;

    private Provider<ErrorMappingInterceptor> provideErrorMappingInterceptorProvider;

    /**
     * Three OkHttpClient providers exist side by side: this one uses case 19,
     * provideProbeOkHttpClientProvider uses case 22 and provideDevHttpOkHttpClientProvider uses
     * case 25. Each is cached separately, so they are three different client instances.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<OkHttpClient> provideProbeOkHttpClientProvider;

    private Provider<SseStreamParser> sseStreamParserProvider;

    private Provider<OkHttpAiGatewayClient> okHttpAiGatewayClientProvider;

    private Provider<OkHttpClient> provideDevHttpOkHttpClientProvider;

    private Provider<RoomQuickNoteRepository> roomQuickNoteRepositoryProvider;

    private Provider<RoomToolExecutionLogRepository> roomToolExecutionLogRepositoryProvider;

    private Provider<ToolCallingEngine> toolCallingEngineProvider;

    private Provider<RoomClipboardHistoryRepository> roomClipboardHistoryRepositoryProvider;

    private Provider<RoomHttpHistoryRepository> roomHttpHistoryRepositoryProvider;

    private Provider<LocalFileManager> localFileManagerProvider;

    private Provider<LanDiscoveryEngine> lanDiscoveryEngineProvider;

    private Provider<RoomPluginRepository> roomPluginRepositoryProvider;

    private Provider<PluginHost> pluginHostProvider;

    private Provider<RootToolsExecutor> rootToolsExecutorProvider;

    private Provider<RoomRootAuditRepository> roomRootAuditRepositoryProvider;

    private Provider<RoomSshHostRepository> roomSshHostRepositoryProvider;

    private Provider<JschSshManager> jschSshManagerProvider;

    private Provider<RoomWorkflowRepository> roomWorkflowRepositoryProvider;

    private Provider<WorkflowEngine> workflowEngineProvider;

    /**
     * Runs initialize and then initialize2. Every provider field is assigned before the
     * constructor returns, which must hold because providers dereference these fields lazily from
     * other threads and callers.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Each DAO method asks the cached database's provide method again on every call instead of
     * storing the DAO. Repository cases obtain their DAOs through these methods; sessionDao() is
     * requested by both RoomChatRepository and RoomProjectRepository.
     */
    private SessionDao sessionDao() {
      return DatabaseModule_ProvideSessionDaoFactory.provideSessionDao(provideAppDatabaseProvider.get());
    }

    private ChatMessageDao chatMessageDao() {
      return DatabaseModule_ProvideChatMessageDaoFactory.provideChatMessageDao(provideAppDatabaseProvider.get());
    }

    private CompressedBackupDao compressedBackupDao() {
      return DatabaseModule_ProvideCompressedBackupDaoFactory.provideCompressedBackupDao(provideAppDatabaseProvider.get());
    }

    private ProjectDao projectDao() {
      return DatabaseModule_ProvideProjectDaoFactory.provideProjectDao(provideAppDatabaseProvider.get());
    }

    private ProviderDao providerDao() {
      return DatabaseModule_ProvideProviderDaoFactory.provideProviderDao(provideAppDatabaseProvider.get());
    }

    private ModelDao modelDao() {
      return DatabaseModule_ProvideModelDaoFactory.provideModelDao(provideAppDatabaseProvider.get());
    }

    private TaskRecordDao taskRecordDao() {
      return DatabaseModule_ProvideTaskRecordDaoFactory.provideTaskRecordDao(provideAppDatabaseProvider.get());
    }

    private QuickNoteDao quickNoteDao() {
      return DatabaseModule_ProvideQuickNoteDaoFactory.provideQuickNoteDao(provideAppDatabaseProvider.get());
    }

    private ToolExecutionLogDao toolExecutionLogDao() {
      return DatabaseModule_ProvideToolExecutionLogDaoFactory.provideToolExecutionLogDao(provideAppDatabaseProvider.get());
    }

    private CalculatorHistoryDao calculatorHistoryDao() {
      return DatabaseModule_ProvideCalculatorHistoryDaoFactory.provideCalculatorHistoryDao(provideAppDatabaseProvider.get());
    }

    private ClipboardHistoryDao clipboardHistoryDao() {
      return DatabaseModule_ProvideClipboardHistoryDaoFactory.provideClipboardHistoryDao(provideAppDatabaseProvider.get());
    }

    private HttpRequestHistoryDao httpRequestHistoryDao() {
      return DatabaseModule_ProvideHttpRequestHistoryDaoFactory.provideHttpRequestHistoryDao(provideAppDatabaseProvider.get());
    }

    private PluginDao pluginDao() {
      return DatabaseModule_ProvidePluginDaoFactory.providePluginDao(provideAppDatabaseProvider.get());
    }

    private RootAuditLogDao rootAuditLogDao() {
      return DatabaseModule_ProvideRootAuditLogDaoFactory.provideRootAuditLogDao(provideAppDatabaseProvider.get());
    }

    private SshHostDao sshHostDao() {
      return DatabaseModule_ProvideSshHostDaoFactory.provideSshHostDao(provideAppDatabaseProvider.get());
    }

    private WorkflowDao workflowDao() {
      return DatabaseModule_ProvideWorkflowDaoFactory.provideWorkflowDao(provideAppDatabaseProvider.get());
    }

    /**
     * Not cached: each call builds a new use case over the singleton DataStoreSettingsRepository.
     * MainViewModel, SettingsViewModel, ChatViewModel and ToolCallingViewModel therefore each hold
     * their own instance.
     */
    private DefaultManageSettingsUseCase defaultManageSettingsUseCase() {
      return new DefaultManageSettingsUseCase(dataStoreSettingsRepositoryProvider.get());
    }

    /**
     * New instance per call, combining the provider repository, the settings repository and the AI
     * gateway client. The first call anywhere triggers creation of the OkHttp chain behind
     * okHttpAiGatewayClientProvider.
     */
    private DefaultManageProviderUseCase defaultManageProviderUseCase() {
      return new DefaultManageProviderUseCase(roomProviderRepositoryProvider.get(), dataStoreSettingsRepositoryProvider.get(), okHttpAiGatewayClientProvider.get());
    }

    /**
     * Fresh per call, sharing the chat repository, provider repository and gateway client
     * singletons.
     */
    private DefaultCompressContextUseCase defaultCompressContextUseCase() {
      return new DefaultCompressContextUseCase(roomChatRepositoryProvider.get(), roomProviderRepositoryProvider.get(), okHttpAiGatewayClientProvider.get());
    }

    /**
     * Builds its own DefaultCompressContextUseCase and also pulls the cached ToolCallingEngine. A
     * first call can therefore cascade into creating the engine, the dev OkHttpClient, and the
     * quick-note and tool-log repositories.
     */
    private DefaultSendChatMessageUseCase defaultSendChatMessageUseCase() {
      return new DefaultSendChatMessageUseCase(roomChatRepositoryProvider.get(), roomProviderRepositoryProvider.get(), roomProjectRepositoryProvider.get(), dataStoreSettingsRepositoryProvider.get(), okHttpAiGatewayClientProvider.get(), defaultCompressContextUseCase(), toolCallingEngineProvider.get());
    }

    /**
     * Fresh per call over the project, chat and provider repositories.
     */
    private DefaultManageProjectUseCase defaultManageProjectUseCase() {
      return new DefaultManageProjectUseCase(roomProjectRepositoryProvider.get(), roomChatRepositoryProvider.get(), roomProviderRepositoryProvider.get());
    }

    /**
     * Keys are worker class names as strings, matched against the class name the worker factory is
     * asked for; a worker missing or misspelt here is not handled by the HiltWorkerFactory. The
     * map is rebuilt on each call, but its providers are the cached fields.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return MapBuilder.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(3).put("work.siqi.app.worker.FileOperationWorker", ((Provider) fileOperationWorker_AssistedFactoryProvider)).put("work.siqi.app.worker.SyncWorker", ((Provider) syncWorker_AssistedFactoryProvider)).put("work.siqi.app.worker.TaskWorker", ((Provider) taskWorker_AssistedFactoryProvider)).build();
    }

    /**
     * Wraps the worker factory map. A new HiltWorkerFactory is made on each call, and only
     * injectSiqiApplication2 calls it.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * Assignment order follows dependencies, such as database and dispatcher before
     * RoomTaskRepository. Since get() runs later, correctness depends only on each field receiving
     * the id whose case builds its type; for example, roomTaskRepositoryProvider gets id 1, and
     * case 1 builds RoomTaskRepository.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 2));
      this.defaultDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 3));
      this.roomTaskRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 1));
      // SingleCheck caches the first result without locking. Concurrent first calls may each build
      // a factory, but afterwards one cached instance is returned. The anonymous factories keep no
      // state of their own.
      this.fileOperationWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, 0));
      this.syncWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, 4));
      this.taskWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, 5));
      this.systemInfoCollectorProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 6));
      this.defaultRootCheckerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 7));
      this.roomCalculatorHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 8));
      // Json (id 10) is assigned before RoomChatRepository (id 9), which reads it when built; the
      // Json instance is also shared with the interceptor, the SSE parser and the gateway client.
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 10));
      this.roomChatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 9));
      this.roomProjectRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 11));
      this.androidKeystoreKeyProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 14));
      this.keystoreHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 13));
      this.roomProviderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 12));
      this.providePreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 17));
      this.settingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 16));
      this.dataStoreSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 15));
      this.provideRetryInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 20));
      this.provideErrorMappingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 21));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 19));
      this.provideProbeOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 22));
      this.sseStreamParserProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 23));
      // The gateway client (id 18) depends on ids 19, 22, 23, 10 and 3, all assigned above it.
      this.okHttpAiGatewayClientProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 18));
      this.provideDevHttpOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 25));
    }

    /**
     * Continues with ids 24 and 26 to 39. ToolCallingEngine (id 24) is assigned here, after the
     * quick-note and tool-log repositories it depends on.
     */
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.roomQuickNoteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 26));
      this.roomToolExecutionLogRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 27));
      this.toolCallingEngineProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 24));
      this.roomClipboardHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 28));
      this.roomHttpHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 29));
      this.localFileManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 30));
      this.lanDiscoveryEngineProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 31));
      this.roomPluginRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 32));
      this.pluginHostProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 33));
      this.roomRootAuditRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 35));
      this.rootToolsExecutorProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 34));
      this.roomSshHostRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 36));
      this.jschSshManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 37));
      this.roomWorkflowRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 38));
      this.workflowEngineProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, 39));
    }

    /**
     * Field injection for the application; it sets the worker factory and nothing else.
     */
    @Override
    public void injectSiqiApplication(SiqiApplication siqiApplication) {
      injectSiqiApplication2(siqiApplication);
    }

    /**
     * Always returns an empty set, because nothing in this component contributes to it.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Each call returns a new builder, so each retained scope is separate from the others.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Returns a new service builder on each call, parented only on this component.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Hands a new HiltWorkerFactory to SiqiApplication_MembersInjector.injectWorkerFactory.
     * Injecting twice replaces the factory with another one built over the same cached assisted
     * factories.
     */
    @CanIgnoreReturnValue
    private SiqiApplication injectSiqiApplication2(SiqiApplication instance) {
      SiqiApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      return instance;
    }

    /**
     * Single provider class for all 40 singleton bindings. get() switches on id and reads sibling
     * providers through singletonCImpl, so each dependency comes from its cached wrapper rather
     * than being rebuilt.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * Runs at most once per id under DoubleCheck. The SingleCheck ids 0, 4 and 5 may run more
       * than once on concurrent first access.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // work.siqi.app.worker.FileOperationWorker_AssistedFactory 
          // Returns a factory whose create() builds a new FileOperationWorker on every call, using
          // WorkManager's context and parameters plus the shared RoomTaskRepository; the
          // repository is fetched at create() time, not when the factory is made.
          return (T) new FileOperationWorker_AssistedFactory() {
            @Override
            public FileOperationWorker create(Context appContext, WorkerParameters workerParams) {
              return new FileOperationWorker(appContext, workerParams, singletonCImpl.roomTaskRepositoryProvider.get());
            }
          };

          case 1: // work.siqi.app.data.repository.RoomTaskRepository 
          // Needs the database through taskRecordDao() and the dispatcher, so the first use opens
          // the database through case 2.
          return (T) new RoomTaskRepository(singletonCImpl.taskRecordDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 2: // work.siqi.app.data.local.AppDatabase 
          // Creates the database from the application context; the DoubleCheck in initialize
          // ensures this runs once.
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // work.siqi.app.core.DefaultDispatcherProvider 
          return (T) new DefaultDispatcherProvider();

          case 4: // work.siqi.app.worker.SyncWorker_AssistedFactory 
          return (T) new SyncWorker_AssistedFactory() {
            @Override
            public SyncWorker create(Context appContext, WorkerParameters workerParams) {
              return new SyncWorker(appContext, workerParams, singletonCImpl.roomTaskRepositoryProvider.get());
            }
          };

          case 5: // work.siqi.app.worker.TaskWorker_AssistedFactory 
          return (T) new TaskWorker_AssistedFactory() {
            @Override
            public TaskWorker create(Context appContext, WorkerParameters workerParams) {
              return new TaskWorker(appContext, workerParams, singletonCImpl.roomTaskRepositoryProvider.get());
            }
          };

          case 6: // work.siqi.app.data.system.SystemInfoCollector 
          return (T) new SystemInfoCollector(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.defaultDispatcherProvider.get());

          case 7: // work.siqi.app.core.DefaultRootChecker 
          return (T) new DefaultRootChecker(singletonCImpl.defaultDispatcherProvider.get());

          case 8: // work.siqi.app.data.repository.RoomCalculatorHistoryRepository 
          return (T) new RoomCalculatorHistoryRepository(singletonCImpl.calculatorHistoryDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 9: // work.siqi.app.data.repository.RoomChatRepository 
          return (T) new RoomChatRepository(singletonCImpl.sessionDao(), singletonCImpl.chatMessageDao(), singletonCImpl.compressedBackupDao(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 10: // kotlinx.serialization.json.Json 
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          case 11: // work.siqi.app.data.repository.RoomProjectRepository 
          return (T) new RoomProjectRepository(singletonCImpl.projectDao(), singletonCImpl.sessionDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 12: // work.siqi.app.data.repository.RoomProviderRepository 
          // Uses KeystoreHelper (case 13), which in turn needs AndroidKeystoreKeyProvider (case
          // 14). The same helper is shared with RoomSshHostRepository in case 36.
          return (T) new RoomProviderRepository(singletonCImpl.providerDao(), singletonCImpl.modelDao(), singletonCImpl.keystoreHelperProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 13: // work.siqi.app.core.security.KeystoreHelper 
          return (T) new KeystoreHelper(singletonCImpl.androidKeystoreKeyProvider.get());

          case 14: // work.siqi.app.core.security.AndroidKeystoreKeyProvider 
          return (T) new AndroidKeystoreKeyProvider();

          case 15: // work.siqi.app.data.repository.DataStoreSettingsRepository 
          // The settings chain runs from the repository (15) through SettingsStore (16) to the
          // preferences DataStore (17), each cached once.
          return (T) new DataStoreSettingsRepository(singletonCImpl.settingsStoreProvider.get());

          case 16: // work.siqi.app.data.local.SettingsStore 
          return (T) new SettingsStore(singletonCImpl.providePreferencesDataStoreProvider.get());

          case 17: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          // Built from the application context and cached, so one preferences DataStore exists per
          // component.
          return (T) DataStoreModule_ProvidePreferencesDataStoreFactory.providePreferencesDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // work.siqi.app.data.remote.OkHttpAiGatewayClient 
          // Takes two distinct OkHttpClients, the main one (case 19) and the probe one (case 22),
          // plus the SSE parser and the shared Json.
          return (T) new OkHttpAiGatewayClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideProbeOkHttpClientProvider.get(), singletonCImpl.sseStreamParserProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 19: // okhttp3.OkHttpClient 
          // The main client receives both the retry and the error-mapping interceptors.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideRetryInterceptorProvider.get(), singletonCImpl.provideErrorMappingInterceptorProvider.get());

          case 20: // work.siqi.app.data.remote.RetryInterceptor 
          return (T) NetworkModule_ProvideRetryInterceptorFactory.provideRetryInterceptor();

          case 21: // work.siqi.app.data.remote.ErrorMappingInterceptor 
          // One ErrorMappingInterceptor instance, built with the shared Json, is handed to both
          // the main and the probe clients.
          return (T) NetworkModule_ProvideErrorMappingInterceptorFactory.provideErrorMappingInterceptor(singletonCImpl.provideJsonProvider.get());

          case 22: // okhttp3.OkHttpClient 
          // The probe client receives only the error-mapping interceptor, not RetryInterceptor.
          return (T) NetworkModule_ProvideProbeOkHttpClientFactory.provideProbeOkHttpClient(singletonCImpl.provideErrorMappingInterceptorProvider.get());

          case 23: // work.siqi.app.data.remote.SseStreamParser 
          return (T) new SseStreamParser(singletonCImpl.provideJsonProvider.get());

          case 24: // work.siqi.app.core.toolcalling.ToolCallingEngine 
          // The engine uses the dev OkHttpClient from case 25 rather than the main client,
          // together with the quick-note and tool-log repositories.
          return (T) new ToolCallingEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDevHttpOkHttpClientProvider.get(), singletonCImpl.roomQuickNoteRepositoryProvider.get(), singletonCImpl.roomToolExecutionLogRepositoryProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 25: // okhttp3.OkHttpClient 
          // Takes no injected arguments, unlike the clients in cases 19 and 22.
          return (T) NetworkModule_ProvideDevHttpOkHttpClientFactory.provideDevHttpOkHttpClient();

          case 26: // work.siqi.app.data.repository.RoomQuickNoteRepository 
          return (T) new RoomQuickNoteRepository(singletonCImpl.quickNoteDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 27: // work.siqi.app.data.repository.RoomToolExecutionLogRepository 
          return (T) new RoomToolExecutionLogRepository(singletonCImpl.toolExecutionLogDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 28: // work.siqi.app.data.repository.RoomClipboardHistoryRepository 
          return (T) new RoomClipboardHistoryRepository(singletonCImpl.clipboardHistoryDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 29: // work.siqi.app.data.repository.RoomHttpHistoryRepository 
          return (T) new RoomHttpHistoryRepository(singletonCImpl.httpRequestHistoryDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 30: // work.siqi.app.data.files.LocalFileManager 
          return (T) new LocalFileManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.defaultDispatcherProvider.get());

          case 31: // work.siqi.app.core.lan.LanDiscoveryEngine 
          return (T) new LanDiscoveryEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.defaultDispatcherProvider.get());

          case 32: // work.siqi.app.data.repository.RoomPluginRepository 
          return (T) new RoomPluginRepository(singletonCImpl.pluginDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 33: // work.siqi.app.core.plugin.PluginHost 
          // PluginHost shares the plugin, clipboard-history and quick-note repository singletons
          // with the ViewModels that also receive them.
          return (T) new PluginHost(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.roomPluginRepositoryProvider.get(), singletonCImpl.roomClipboardHistoryRepositoryProvider.get(), singletonCImpl.roomQuickNoteRepositoryProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 34: // work.siqi.app.core.root.RootToolsExecutor 
          // RootToolsExecutor and RootViewModel receive the same DefaultRootChecker and
          // RoomRootAuditRepository instances.
          return (T) new RootToolsExecutor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.defaultRootCheckerProvider.get(), singletonCImpl.roomRootAuditRepositoryProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 35: // work.siqi.app.data.repository.RoomRootAuditRepository 
          return (T) new RoomRootAuditRepository(singletonCImpl.rootAuditLogDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 36: // work.siqi.app.data.repository.RoomSshHostRepository 
          return (T) new RoomSshHostRepository(singletonCImpl.sshHostDao(), singletonCImpl.keystoreHelperProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 37: // work.siqi.app.core.ssh.JschSshManager 
          // JschSshManager receives the same RoomSshHostRepository that SshViewModel receives.
          return (T) new JschSshManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.roomSshHostRepositoryProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          case 38: // work.siqi.app.data.repository.RoomWorkflowRepository 
          return (T) new RoomWorkflowRepository(singletonCImpl.workflowDao(), singletonCImpl.defaultDispatcherProvider.get());

          case 39: // work.siqi.app.core.workflow.WorkflowEngine 
          // WorkflowEngine has the widest fan-out. Its first creation can trigger the gateway
          // client chain, the provider repository with its keystore helper, ToolCallingEngine, and
          // the clipboard-history and quick-note repositories.
          return (T) new WorkflowEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.okHttpAiGatewayClientProvider.get(), singletonCImpl.roomProviderRepositoryProvider.get(), singletonCImpl.toolCallingEngineProvider.get(), singletonCImpl.roomClipboardHistoryRepositoryProvider.get(), singletonCImpl.roomQuickNoteRepositoryProvider.get(), singletonCImpl.defaultDispatcherProvider.get());

          // Unreachable while ids 0 to 39 are the only ones assigned; any other id fails with
          // AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component retained across an activity's configuration changes. It is the parent of both the
   * activity component and the ViewModel components.
   */
  private static final class ActivityRetainedCImpl extends SiqiApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Cached with DoubleCheck, so getActivityRetainedLifecycle() returns the same object for the
     * life of this component.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only binding in this component's SwitchingProvider.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call, so each activity instance gets its own ActivityCImpl
      // under the same retained parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switching pattern as the other components, with a single case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Obtains the lifecycle from Hilt's lifecycle module; the DoubleCheck in initialize
          // caches it.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
