package ru.zalnoto.visuals.relay;

import java.security.SecureRandom;

public final class RelayMain {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh password of 12 characters from [A-Za-z0-9_-] (72 random bits), the only form
     * RadminDiscovery accepts in a reply.
     */
    public static String password() {
        final char[] password = new char[12];

        for (int i = 0; i < password.length; i++) {
            password[i] = ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length()));
        }

        return new String(password);
    }

    private RelayMain() {
    }
}
