package backend;

/** Cancer support. */
final class Cancer {

    static void register(Backend b) {
    }
}
