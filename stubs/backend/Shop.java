package backend;

/** The shop. */
final class Shop {

    static void register(Backend b) {
    }
}
