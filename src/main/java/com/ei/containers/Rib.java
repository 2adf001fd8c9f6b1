package com.ei.containers;

import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.rib.formatter.ClassicRibFormatter;
import com.ei.containers.rib.formatter.FullRibFormatter;
import com.ei.containers.rib.formatter.LiteRibFormatter;
import com.ei.containers.rib.parser.ClassicRibParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the raw string unchecked. Parsing and display are handled by the static parser list and
 * the formatter constants.
 */
public class Rib extends Container implements Serializable {

	// List of parsers given for this type of container. Parsers will be tried in the given order and the first result will be
	// returned.
	// This way, we can add parsers to add parsing capabilities but we still use a common default one to allow transparent parsing
	private static ArrayList<Parser> parsers = new ArrayList<Parser>();
	/**
	 * Holds a copy of the list taken before the last change, so add and clear leave it untouched.
	 */
	private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

    private static final Parser classicParser = new ClassicRibParser();

	/**
	 * Construct parsers list.
	 */
	static {
		parsers.add(classicParser);
	}

	/* Commons formatters */
	public static final Formatter CLASSIC_RIB_FORMATTER;
	public static final Formatter LITE_RIB_FORMATTER;
	public static final Formatter FULL_RIB_FORMATTER;

	/**
	 * Construct defaults formatters.
	 */
	static {
		CLASSIC_RIB_FORMATTER = new ClassicRibFormatter();
		LITE_RIB_FORMATTER = new LiteRibFormatter();
        FULL_RIB_FORMATTER = new FullRibFormatter();
	}

	// Inner attributes
    private String rib = null;

	/**
	 * The constructor
	 */
	public Rib(String input) {
		super();
        // Stored as given with no validation. Null or malformed input is only caught if a parser
        // checks for it.
        rib = input;
	}

	// ---------------------------------------------------------------------
	// Parsers and formatters
	// ---------------------------------------------------------------------

	/** Backup of parsers list */
	private static void saveParsers() { backupParsers = new ArrayList<Parser>(parsers); }

	/**
	 * Restore a backup of last parsers list given
	 *
	 * This can be used to reset parsers quickly.
	 */
	public static void restoreParsers() { parsers = backupParsers; }

	/**
	 * Add given parser to common parsers
	 * @param parser The parser to use
	 */
	public static void addParser(Parser parser) {
		// Backup
		saveParsers();

		// Check if parsers doesn't contain a parser with same family
		for (Parser p : parsers) {
			// Only the exact class is compared, so a parser whose class is already in the list is
			// dropped without notice.
			if (p.getClass().equals(parser.getClass())) {
				// So we've found an already existing parser with same type
				// Do nothing to keep existing parser (no duplication of treatment and explicitly removing previous parsers)
				return;
			}
		}

		// Add the parser
		parsers.add(0, parser);
	}
	/**
	 * Add given parser to common parsers
	 * @param parsersList The list of parsers to use
	 */
	public static void addParser(ArrayList<Parser> parsersList) {
		// Backup
		saveParsers();
		ArrayList<Parser> saved = backupParsers;
		// Add parsers
		if (parsersList != null) {
			// Reverse order combined with front insertion keeps parsersList's order at the head of
			// the list.
			for (int i = parsersList.size() - 1 ; i >= 0 ; i--) {
				addParser(parsersList.get(i));
			}
		}
		backupParsers = saved;
	}

	/**
	 * Reset parsers list and add given parser
	 * @param parser The new parser to put in parsers list
	 */
	public static void setParser(Parser parser) {
		// Backup
		saveParsers();
		// Reset parsers list with given parser
		parsers.clear();
		// The saved backup is a separate copy, so restoring brings back the old parsers.
		parsers.add(parser);
	}
	/**
	 * Replace arbitrarily id parsers list by given list
	 * @param parsersList The list of parsers to use
	 */
	public static void setParsers(ArrayList<Parser> parsersList) {
		// Backup
		saveParsers();
		// Reset parsers
		if (parsersList != null) {
			// Keeps the caller's list by reference. A null list leaves the parsers unchanged but
			// still rewrites the backup.
			parsers = parsersList;
		}
	}

	/**
	 * Parse a string and try to create a rib from it.
	 *
	 * Given string will be parsed according to parsers list "priority"
	 *
	 * @param val The input string to parse
	 *
	 * @return Returns the rib found by the first matching parser, or null
	 */
	public static Rib parse(String val) {
		// Parsers are tried in list order. Non-Rib results are skipped, and null is returned when
		// nothing matches.
		for (Parser parser : parsers) {
			Container tmp = parser.parse(val);
			if (tmp != null && tmp instanceof Rib) {
				return (Rib) tmp;
			}
		}
		return null;
	}

    public String getRib() { return rib; }

}
