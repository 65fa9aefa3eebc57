package coloring.ABC.eng.free;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
