package my.silentmode.pentana.shared;

public final class R {
    private R() {}
}
