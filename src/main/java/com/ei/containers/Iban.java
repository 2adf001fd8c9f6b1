/*
 * Wraps an IBAN string and keeps a static, ordered list of parsers that turn text into Iban
 * instances. parse asks each parser in list order and returns the first Iban it gets, or null.
 * Each mutator first snapshots the list with saveParsers, so restoreParsers can go back to the
 * state before the last change.
 */
package com.ei.containers;

import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.iban.formatter.ClassicIbanFormatter;
import com.ei.containers.iban.formatter.FullIbanFormatter;
import com.ei.containers.iban.formatter.LiteIbanFormatter;
import com.ei.containers.iban.parser.ClassicIbanParser;

import java.io.Serializable;
import java.util.ArrayList;

public class Iban extends Container implements Serializable {

    private static ArrayList<Parser> parsers = new ArrayList<>();
    private static ArrayList<Parser> backupParsers = new ArrayList<>();

    private static final Parser classicParser = new ClassicIbanParser();

    public static final Formatter CLASSIC_IBAN_FORMATTER = new ClassicIbanFormatter();
    public static final Formatter LITE_IBAN_FORMATTER = new LiteIbanFormatter();
    public static final Formatter FULL_IBAN_FORMATTER = new FullIbanFormatter();

    static {
        parsers.add(classicParser);
    }

    private String iban = null;

    public Iban(String iban) {
        this.iban = iban;
    }

    private static void saveParsers() {
        // This keeps a copy of the list, so in-place changes do not change the backup.
        backupParsers = new ArrayList<>(parsers);
    }

    public static void restoreParsers() {
        parsers = backupParsers;
    }

    public static void addParser(Parser parser) {
        saveParsers();
        // A parser whose class is already registered is skipped, so each parser class appears at
        // most once; new ones go to the front and are tried first.
        for (Parser p : parsers)
            if (p.getClass().equals(parser.getClass())) {
                return;
            }
        parsers.add(0, parser);
    }

    public static void addParser(ArrayList<Parser> parserList) {
        saveParsers();
        ArrayList<Parser> saved = backupParsers;
        if (parserList != null) {
            // Walking backwards while inserting at index 0 keeps the given order ahead of existing
            // parsers: with [C] registered and [A, B] given, B gives [B, C], then A gives [A, B,
            // C].
            for (int i = parserList.size() - 1 ; i >= 0 ; i--)
                addParser(parserList.get(i));
        }
        // Each nested addParser overwrote the backup, so the snapshot from before the whole batch
        // is put back for restoreParsers.
        backupParsers = saved;
    }

    public static void setParser(Parser parser) {
        saveParsers();
        parsers.clear();
        parsers.add(parser);
    }

    public static void setParsers(ArrayList<Parser> parserList) {
        saveParsers();
        if (parserList != null) {
            parsers = parserList;
        }
    }

    public static Iban parse(String s) {
        for (Parser parser : parsers) {
            Container container = parser.parse(s);
            if (container != null && container instanceof Iban) {
                return (Iban) container;
            }
        }
        return null;
    }

    public String getIban() {
        return iban;
    }
}
