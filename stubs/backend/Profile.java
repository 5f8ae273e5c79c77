package backend;

/** The profile's endpoints. */
final class Profile {

    static void register(Backend b) {
    }
}
