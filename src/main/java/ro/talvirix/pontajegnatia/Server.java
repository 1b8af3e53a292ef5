package ro.talvirix.pontajegnatia;

/**
 * The company's server address, read in one place: the system property "pontaj.server" when it
 * is set (a run or a test points it at another server), else the address the caller names.
 */
public final class Server {
    public static String adresa(String implicit) {
        return System.getProperty("pontaj.server", implicit);
    }
}
