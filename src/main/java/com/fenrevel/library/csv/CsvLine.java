/*
 * Holds the tokens of one parsed line together with its line number. The tokens are handed out by
 * index, as a head and tail, or as copies. Every list and array accessor returns a new container,
 * so callers cannot change the stored tokens through it.
 */
package com.fenrevel.library.csv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

public final class CsvLine {

    private final List<String> tokens;
    private final int lineNumber;

    CsvLine(List<String> tokens, int lineNumber) {
        // The list itself is kept, not copied, so whoever built it still shares it.
        this.tokens = Objects.requireNonNull(tokens);
        this.lineNumber = lineNumber;
    }

    public int lineNumber() {
        return lineNumber;
    }

    public int size() {
        return tokens.size();
    }

    public boolean isEmpty() {
        return tokens.isEmpty();
    }

    /**
     * An empty line has no head, so check isEmpty first.
     */
    public String head() {
        return tokens.get(0);
    }

    public List<String> tail() {
        // An empty line cannot yield a tail, because subList(1, 0) is rejected.
        return new ArrayList<>(tokens.subList(1, tokens.size()));
    }

    public String[] tailArray() {
        return tokens.subList(1, tokens.size()).toArray(String[]::new);
    }

    public List<String> list() {
        return new ArrayList<>(tokens);
    }

    public List<String> subList(int start, int end) {
        return new ArrayList<>(tokens.subList(start, end));
    }

    public String[] array() {
        return tokens.toArray(String[]::new);
    }

    public String get(int index) {
        return tokens.get(index);
    }

    /**
     * The size is passed to the constructor so that a constructor such as ArrayList::new can
     * presize; the collection then receives every token.
     */
    public <C extends Collection<? super String>> C collectTo(IntFunction<C> constructor) {
        var result = constructor.apply(size());
        result.addAll(tokens);
        return result;
    }
}
