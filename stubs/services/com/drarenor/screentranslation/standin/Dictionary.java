package com.drarenor.screentranslation.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The translation that the translator stand-ins answer with: no machine translator can be had
 * here, so each English word is looked up in the small word list stubs/services/words.txt, and a
 * word it lacks is left as it is.
 */
final class Dictionary {
    private static Map<String, String> words;

    private Dictionary() {
    }

    static synchronized String translate(String text) {
        if (words == null) {
            words = new HashMap<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/services/words.txt"), StandardCharsets.UTF_8)) {
                    String[] pair = line.trim().split("\\s+", 2);
                    if (pair.length == 2) {
                        words.put(pair[0], pair[1]);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StringBuilder translation = new StringBuilder();
        boolean lastKept = false;
        for (String token : text.trim().split("\\s+")) {
            String chinese = words.get(token.toLowerCase(Locale.ROOT).replaceAll("[^a-z']", ""));
            // Chinese runs together; a word kept in English stays apart from its neighbours.
            if (translation.length() > 0 && (chinese == null || lastKept)) {
                translation.append(' ');
            }
            translation.append(chinese == null ? token : chinese);
            lastKept = chinese == null;
        }
        return translation.toString();
    }
}
