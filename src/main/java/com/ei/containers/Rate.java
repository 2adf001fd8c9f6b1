package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.rate.parser.ClassicParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Simple implementation for containing a Rate.
 */
public class Rate extends Container implements Serializable {

    /**
     * Created lazily by getInstance with no locking, so two threads calling it at once can each
     * build their own Rate.
     */
    private static Rate instance;

    // List of parsers given for this type of container. Parsers will be tried in the given order and the first result will be
    // returned.
    // This way, we can add parsers to add parsing capabilities but we still use a common default one to allow transparent parsing
    private static ArrayList<Parser> parsers = new ArrayList<Parser>();
    /**
     * Holds a copy of the list taken before the last change, so add and clear leave it untouched.
     */
    private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

    /**
     * Kept in its own field so the default parser object is shared by every caller of Rate.parse.
     */
    private static final Parser classicRateParser = new ClassicParser();

	// Constants
	public static final Formatter WITH_PLUS_SIGN_FORMATTER;
    public static final Formatter WITHOUT_PLUS_SIGN_FORMATTER;
	public static final Formatter EDITABLE_FORMATTER;

    /**
     * Construct parsers list and defaults formatter.
     */
    static {

        // Parsers
        parsers.add(classicRateParser);

        // Formatters
        WITH_PLUS_SIGN_FORMATTER = new Formatter() {
            // Returns null for anything that is not a Rate. Zero gets a plus sign because
            // isPositive counts 0.0 as positive, e.g. 0 formats as "+0.00 %".
            @Override
            public String format(Object object, String... args) {
                String outStr = null;
                if (object instanceof Rate) {
                    Rate toFormat = (Rate) object;

                    // The cast to DecimalFormat throws ClassCastException rather than returning
                    // null when the locale's number format is another type. The grouping and
                    // decimal marks follow the locale, e.g. 1234.5 in a French locale formats as
                    // "1 234,50 %".
                    NumberFormat nFmt = NumberFormat.getNumberInstance(EIApplication.getLocale());
                    DecimalFormat df = (DecimalFormat) nFmt;
                    if (df != null) {
                        df.applyPattern("##,###,##0.00");
                        outStr = df.format(toFormat.rate) + " %";
                    } else {
                        outStr = Double.toString(toFormat.rate) + " %";
                    }

                    // Put sign (negative values already carry it)
                    if (toFormat.isPositive()) {
                        outStr = "+" + outStr;
                    } else if (toFormat.isNegative()) {
                    }
                }
                return outStr;
            }
        };
        // Same output as WITH_PLUS_SIGN_FORMATTER except that no plus sign is added. Negative
        // values keep the minus sign from DecimalFormat.
        WITHOUT_PLUS_SIGN_FORMATTER = new Formatter() {
            @Override
            public String format(Object object, String... args) {
                String outStr = null;
                if (object instanceof Rate) {
                    Rate toFormat = (Rate) object;

                    NumberFormat nFmt = NumberFormat.getNumberInstance(EIApplication.getLocale());
                    DecimalFormat df = (DecimalFormat) nFmt;
                    if (df != null) {
                        df.applyPattern("##,###,##0.00");
                        outStr = df.format(toFormat.rate) + " %";
                    } else {
                        outStr = Double.toString(toFormat.rate) + " %";
                    }
                }
                return outStr;
            }
        };
        // Returns the number alone, with no " %" suffix and no plus sign, e.g. 12.5 formats as
        // "12.50".
        EDITABLE_FORMATTER = new Formatter() {
            @Override
            public String format(Object object, String... args) {
                String outStr = null;
                if (object instanceof Rate) {
                    Rate toFormat = (Rate) object;

                    NumberFormat nFmt = NumberFormat.getNumberInstance(EIApplication.getLocale());
                    DecimalFormat df = (DecimalFormat) nFmt;
                    if (df != null) {
                        df.applyPattern("##,###,##0.00");
                        outStr = df.format(toFormat.rate);
                    } else {
                        outStr = Double.toString(toFormat.rate);
                    }
                }
                return outStr;
            }
        };
    }

	/**
     * For a singleton management.
     * @return a singleton instance of a Rate
     */
    protected static Rate getInstance() {
        if (instance == null) {
            instance = new Rate();
        }
        return instance;
    }

	// ---------------------------------------------------------------------
	// Object attributes and constructors
	// ---------------------------------------------------------------------

	// Object attributes
    protected double rate = 0.00;

	/**
	 * Protected empty constructor
	 */
	protected Rate() {
		super();
	}

	/**
	 * Create a rate from the given value
	 * @param val The value of rate
	 */
	public Rate(double val) {
		super();
		rate = val;
	}

	/**
	 * Zero counts as both positive and negative here, so callers that test isPositive first treat
	 * 0.0 as positive.
	 */
	public boolean isPositive() {
		return rate >= 0.0;
	}

	public boolean isNegative() {
		return rate <= 0.0;
	}

    public boolean isNull() { return rate == 0.0; }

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
			// Parsers are matched by exact class, not by instance or subclass, so a second object
			// of a class already in the list is ignored silently.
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
			// Walks the list backwards because each added parser is inserted at the front. This
			// keeps the list's own order, e.g. [A, B] ends up as A, B, then the old parsers.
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
			// The caller's list is kept by reference, so later changes to it change parsing. A
			// null list is ignored, but it still overwrites the backup.
			parsers = parsersList;
		}
	}

	/**
	 * Parse a string and try to create a rate from it.
	 *
	 * Given string will be parsed according to parsers list "priority"
	 *
	 * @param val The input string to parse
	 *
	 * @return Returns the rate found by the first matching parser, or null
	 */
	public static Rate parse(String val) {
		// The first parser that returns a Rate wins. Results of other Container types are skipped,
		// and null comes back when no parser matches.
		for (Parser parser : parsers) {
			Container tmp = parser.parse(val);
			if (tmp != null && tmp instanceof Rate) {
				return (Rate) tmp;
			}
		}
		return null;
	}
}
