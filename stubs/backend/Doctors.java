package backend;

/** Doctors, appointments and blogs. */
final class Doctors {

    static void register(Backend b) {
    }
}
