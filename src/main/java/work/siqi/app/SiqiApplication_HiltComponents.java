/*
 * Declares the dependency-injection component tree for the app. SingletonC is the root; each
 * builder module names one subcomponent and binds its Builder to the matching Hilt builder
 * interface, which fixes the parent chain: SingletonC holds ActivityRetainedC and ServiceC,
 * ActivityRetainedC holds ActivityC and ViewModelC, ActivityC holds FragmentC and ViewC, and
 * FragmentC holds ViewWithFragmentC. A child sees every binding of its ancestors, but a parent
 * never sees a child's. Each view model is split across two components, with its key module in
 * ActivityRetainedC and its binds module in ViewModelC.
 */
package work.siqi.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import work.siqi.app.di.DataStoreModule;
import work.siqi.app.di.DatabaseModule;
import work.siqi.app.di.NetworkModule;
import work.siqi.app.di.RepositoryModule;
import work.siqi.app.service.ClipboardMonitorService_GeneratedInjector;
import work.siqi.app.service.TaskProgressForegroundService_GeneratedInjector;
import work.siqi.app.ui.chat.ChatViewModel_HiltModules;
import work.siqi.app.ui.dev.AdbWifiViewModel_HiltModules;
import work.siqi.app.ui.dev.DevViewModel_HiltModules;
import work.siqi.app.ui.dev.DeviceJsonViewModel_HiltModules;
import work.siqi.app.ui.dev.HttpTesterViewModel_HiltModules;
import work.siqi.app.ui.dev.LogcatViewModel_HiltModules;
import work.siqi.app.ui.files.FilesViewModel_HiltModules;
import work.siqi.app.ui.home.HomeViewModel_HiltModules;
import work.siqi.app.ui.lan.LanViewModel_HiltModules;
import work.siqi.app.ui.more.MoreViewModel_HiltModules;
import work.siqi.app.ui.plugins.PluginsViewModel_HiltModules;
import work.siqi.app.ui.projects.ProjectDetailViewModel_HiltModules;
import work.siqi.app.ui.projects.ProjectsViewModel_HiltModules;
import work.siqi.app.ui.providers.ProvidersViewModel_HiltModules;
import work.siqi.app.ui.root.RootViewModel_HiltModules;
import work.siqi.app.ui.settings.SettingsViewModel_HiltModules;
import work.siqi.app.ui.ssh.SshViewModel_HiltModules;
import work.siqi.app.ui.system.SystemViewModel_HiltModules;
import work.siqi.app.ui.tasks.TasksViewModel_HiltModules;
import work.siqi.app.ui.toolcalling.ToolCallingViewModel_HiltModules;
import work.siqi.app.ui.tools.CalculatorViewModel_HiltModules;
import work.siqi.app.ui.tools.ClipboardHistoryViewModel_HiltModules;
import work.siqi.app.ui.tools.ToolsViewModel_HiltModules;
import work.siqi.app.ui.widgets.WidgetsViewModel_HiltModules;
import work.siqi.app.ui.workflow.WorkflowViewModel_HiltModules;
import work.siqi.app.worker.FileOperationWorker_HiltModule;
import work.siqi.app.worker.SyncWorker_HiltModule;
import work.siqi.app.worker.TaskWorker_HiltModule;

/**
 * Serves only as a namespace for the nested modules and components; the private constructor keeps
 * it from being instantiated.
 */
public final class SiqiApplication_HiltComponents {
  private SiqiApplication_HiltComponents() {
  }

  /**
   * Listing ActivityRetainedC under subcomponents makes it a child of whichever component installs
   * this module, here SingletonC, and makes its Builder injectable there.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * The binding lets library code that asks only for ActivityRetainedComponentBuilder receive
     * this app's concrete builder; the other builder modules follow the same pattern for their own
     * subcomponents.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each activity component is created under an
   * activity-retained one.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, so view model components are siblings of ActivityC and
   * cannot see activity-scoped bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, placing ViewC beneath an activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, placing FragmentC beneath an activity.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in SingletonC, so services get a direct child of the root and no activity bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in FragmentC, so ViewWithFragmentC can see fragment bindings as well as activity and
   * singleton ones.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Each BindsModule adds one view model to a class-keyed map in this component, and
   * HiltWrapper_HiltViewModelFactory_ViewModelModule exposes that map to the factory. The factory
   * checks the keys held in ActivityRetainedC and then takes the instance from here, so a view
   * model added to the app must appear both in this list and in the KeyModule list of
   * ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          AdbWifiViewModel_HiltModules.BindsModule.class,
          CalculatorViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ClipboardHistoryViewModel_HiltModules.BindsModule.class,
          DevViewModel_HiltModules.BindsModule.class,
          DeviceJsonViewModel_HiltModules.BindsModule.class,
          FilesViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          HttpTesterViewModel_HiltModules.BindsModule.class,
          LanViewModel_HiltModules.BindsModule.class,
          LogcatViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MoreViewModel_HiltModules.BindsModule.class,
          PluginsViewModel_HiltModules.BindsModule.class,
          ProjectDetailViewModel_HiltModules.BindsModule.class,
          ProjectsViewModel_HiltModules.BindsModule.class,
          ProvidersViewModel_HiltModules.BindsModule.class,
          RootViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SshViewModel_HiltModules.BindsModule.class,
          SystemViewModel_HiltModules.BindsModule.class,
          TasksViewModel_HiltModules.BindsModule.class,
          ToolCallingViewModel_HiltModules.BindsModule.class,
          ToolsViewModel_HiltModules.BindsModule.class,
          WidgetsViewModel_HiltModules.BindsModule.class,
          WorkflowViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // The empty body means every seed and build method comes from ViewModelComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DataStoreModule.class,
          DatabaseModule.class,
          FileOperationWorker_HiltModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SyncWorker_HiltModule.class,
          TaskWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      SiqiApplication_GeneratedInjector {
  }

  /**
   * Installs no modules, so it offers only what its ancestors and the inherited component
   * interfaces supply.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Its only module creates ViewWithFragmentC; the entry-point interfaces let library managers
   * fetch the default view model factories and that child builder from a fragment component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A leaf with no modules that sees activity and singleton bindings only, not fragment ones.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Activity-level component: its modules supply the activity and default view model factory
   * bindings and create FragmentC and ViewC. Implementing MainActivity_GeneratedInjector makes
   * injectMainActivity a method here, so MainActivity's fields can draw on activity,
   * activity-retained and singleton bindings.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    // Seed and build methods come from ActivityComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Survives configuration changes of one activity. The KeyModules fill the map of view model keys
   * that the Hilt view model factory checks before it builds a view model in ViewModelC, and the
   * lifecycle and saved-state modules supply retained-lifecycle and SavedStateHandle support.
   * Because both ActivityC and ViewModelC are created from here, a view model and a recreated
   * activity share this component's bindings.
   */
  @Subcomponent(
      modules = {
          AdbWifiViewModel_HiltModules.KeyModule.class,
          CalculatorViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ClipboardHistoryViewModel_HiltModules.KeyModule.class,
          DevViewModel_HiltModules.KeyModule.class,
          DeviceJsonViewModel_HiltModules.KeyModule.class,
          FilesViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          HttpTesterViewModel_HiltModules.KeyModule.class,
          LanViewModel_HiltModules.KeyModule.class,
          LogcatViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MoreViewModel_HiltModules.KeyModule.class,
          PluginsViewModel_HiltModules.KeyModule.class,
          ProjectDetailViewModel_HiltModules.KeyModule.class,
          ProjectsViewModel_HiltModules.KeyModule.class,
          ProvidersViewModel_HiltModules.KeyModule.class,
          RootViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          SshViewModel_HiltModules.KeyModule.class,
          SystemViewModel_HiltModules.KeyModule.class,
          TasksViewModel_HiltModules.KeyModule.class,
          ToolCallingViewModel_HiltModules.KeyModule.class,
          ToolsViewModel_HiltModules.KeyModule.class,
          WidgetsViewModel_HiltModules.KeyModule.class,
          WorkflowViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Seed and build methods come from ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC; implementing the two service injectors gives this component the methods
   * that fill fields of ClipboardMonitorService and TaskProgressForegroundService.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      ClipboardMonitorService_GeneratedInjector,
      TaskProgressForegroundService_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
