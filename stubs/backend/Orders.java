package backend;

/** Addresses, centres and chemists, and prescription orders. */
final class Orders {

    static void register(Backend b) {
    }
}
