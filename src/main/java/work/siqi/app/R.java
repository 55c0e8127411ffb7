package work.siqi.app;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2131165222;

    public static int ic_launcher_foreground = 2131165223;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131623937;

    public static int widget_note_description = 2131624037;

    public static int widget_note_label = 2131624038;

    public static int widget_pomodoro_description = 2131624039;

    public static int widget_pomodoro_label = 2131624040;

    public static int widget_quick_description = 2131624041;

    public static int widget_quick_label = 2131624042;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_SiqiWork = 2131689514;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131820544;

    public static int siqi_pomodoro_widget_info = 2131820545;

    public static int siqi_quick_note_widget_info = 2131820546;

    public static int siqi_quick_widget_info = 2131820547;

    private xml() {
    }
  }
}
