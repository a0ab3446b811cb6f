package asia.keepdata.httplibrary;

public final class R {
  private R() {}
}
